/*
 * Checks page lifecycle on a TestScreen with a minimal ScrollView subclass. An opened page sits
 * visible and active at the position set, and a closing slide hides it; the slide advances when
 * the screen's clock is set and its affector manager is updated. Whether the page is then disposed
 * and removed from both snapshots depends on its pending-action flag. Two smaller cases cover a
 * listener removing itself during a size notification and a ScrollList built with no viewport.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Where a page ends up after opening and after its closing slide, run by the screen's affectors;
 * pages told of a new screen size; a list built without a viewport.
 */
public class PageSlideTest {
    /**
     * Empty hooks keep the page inert, and dispose records its call after the base disposal has
     * run.
     */
    static final class Page extends ScrollView {
        boolean disposed;

        Page(BaseScreen screen) {
            super(screen, (byte) 0);
        }

        protected void buildLayout() {
        }

        public void handleKey(KeyStateTracker keys) {
        }

        protected void visit(CommandDispatcher dispatcher) {
        }

        public void onSelect(CommandDispatcher dispatcher, int commandId) {
        }

        public void dispose() {
            super.dispose();
            disposed = true;
        }
    }

    @BeforeClass
    public static void start() {
        Logger.init("");
    }

    private static Page openPage(TestScreen screen) {
        Page page = new Page(screen);
        page.show();
        // Positions are given shifted left by 8, so 5 << 8 is 1280 and 7 << 8 is 1792.
        page.setPosition(5 << 8, 7 << 8);
        page.startAnimation();
        return page;
    }

    @Test
    public void openedPageIsVisibleAndActiveInPlace() {
        TestScreen screen = new TestScreen(240, 320);
        Page page = openPage(screen);
        assertTrue(page.isVisibleInTree());
        assertTrue(page.activated);
        assertEquals(5 << 8, page.x);
        assertEquals(7 << 8, page.y);
        assertTrue(screen.snapshot.snapshotPrimary().contains(page));
        assertTrue(screen.snapshot.snapshotSecondary().contains(page));
    }

    @Test
    public void closedPageIsHiddenAndItsPendingActionRuns() {
        TestScreen screen = new TestScreen(240, 320);
        Page page = openPage(screen);
        page.animationType = ScrollView.SLIDE_H_OUT_TYPE;
        page.hasPendingAction = true;
        page.startMoveAnimation();
        assertFalse("a closing page takes no input", page.activated);
        // At clock 150 the slide is under way, so x lies between its start and one screen width
        // (240) further left; at 400 it has finished.
        screen.now = 150;
        screen.affectorManager.update(screen.now);
        assertTrue(page.isVisibleInTree());
        assertTrue("half way out to the left", page.x < 5 << 8 && page.x > (5 - 240) << 8);
        screen.now = 400;
        screen.affectorManager.update(screen.now);
        assertFalse(page.isVisibleInTree());
        assertEquals("back at its place once hidden", 5 << 8, page.x);
        assertTrue(page.disposed);
        assertFalse(screen.snapshot.snapshotPrimary().contains(page));
        assertFalse(screen.snapshot.snapshotSecondary().contains(page));
    }

    @Test
    public void closedPageWithoutPendingActionStays() {
        TestScreen screen = new TestScreen(240, 320);
        Page page = openPage(screen);
        // A downward slide without a pending action ends hidden with y restored, but the page is
        // neither disposed nor dropped from the primary snapshot.
        page.animationType = ScrollView.SLIDE_V_DOWN_TYPE;
        page.startMoveAnimation();
        screen.now = 400;
        screen.affectorManager.update(screen.now);
        assertFalse(page.isVisibleInTree());
        assertEquals(7 << 8, page.y);
        assertFalse(page.disposed);
        assertTrue(screen.snapshot.snapshotPrimary().contains(page));
    }

    @Test
    public void aPageLeavingWhileTheScreenTellsOfANewSizeSkipsNoOther() {
        final TestScreen screen = new TestScreen(240, 320);
        final int[] told = new int[1];
        screen.addListener(new MenuListener() {
            public void onSizeChanged() {
                // This listener removes itself during notification; the count shows that the
                // listener after it is still told exactly once.
                screen.removeListener(this);
            }
        });
        screen.addListener(new MenuListener() {
            public void onSizeChanged() {
                told[0]++;
            }
        });
        screen.notifyListeners();
        assertEquals(1, told[0]);
    }

    @Test
    public void aListWithoutViewportStartsEmpty() {
        TestScreen screen = new TestScreen(240, 320);
        // Passing null as the viewport must leave the list empty with a scroll maximum of 0.
        ScrollList list = new ScrollList(screen, null, screen.affectorManager, 0);
        assertTrue(list.list.isEmpty());
        assertEquals(0, list.scrollMax);
    }
}
