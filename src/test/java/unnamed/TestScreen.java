package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * A BaseScreen for tests: fixed size, a clock the test sets, and a dispatcher bound to nothing.
 */
final class TestScreen extends BaseScreen {
    long now;
    final CommandDispatcher dispatcher = new CommandDispatcher((Displayable) null, false);

    TestScreen(int w, int h) {
        width = w;
        height = h;
        originX = w / 2;
        originY = h / 2;
    }

    public CommandDispatcher getDispatcher() {
        return dispatcher;
    }

    public long getElapsedTime() {
        return now;
    }
}
