/*
 * Screen layer that shows itself through an open transition and hides through a close transition,
 * tracked by animationState (0 idle, 1 open, 2 close). Closing adds a timed task to the owner
 * screen's affector manager according to animationType. stopAnimation cancels that task and
 * finishes whichever transition is under way. While active, the view registers its commands with
 * the screen's dispatcher through the subclass's visit, and accept removes them. Positions are
 * fixed point with 8 fractional bits, so pixel sizes are shifted left by 8 before use.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollView extends ScreenLayer implements LocaleListener, CommandHandler {
    public boolean hasPendingAction = false;
    public boolean active = false;
    public boolean enabled;
    private int animationDuration = 300;
    public int animationType = 0;
    private int animationState = 0;
    private int startPos;
    private int startCoord;
    public Vector listeners = new Vector();
    TimedTask currentAnimation = null;
    public static final int INVALID_TYPE = 0;
    public static final int EXPAND_TYPE = 1;
    public static final int SLIDE_H_IN_TYPE = 2;
    public static final int SLIDE_H_OUT_TYPE = 3;
    public static final int SLIDE_V_UP_TYPE = 4;
    public static final int SLIDE_V_DOWN_TYPE = 5;
    public static final int STATE_IDLE = 0;
    public static final int STATE_OPEN = 1;
    public static final int STATE_CLOSE = 2;

    protected void onLayoutComplete() {
    }

    protected abstract void visit(CommandDispatcher dispatcher);

    protected void accept(CommandDispatcher visitor) {
        visitor.removeListener(this);
    }

    public ScrollView(BaseScreen parent, byte marker) {
        this(parent);
    }

    /**
     * Starts inactive and hidden. It stays registered with Localization until dispose.
     */
    private ScrollView(BaseScreen parent) {
        super(parent);
        setActive(false);
        setVisible(false);
        Localization.addListener(this);
    }

    /**
     * Opening is immediate: state 1 is set, and onAnimationEnd at once returns it to 0 and
     * activates the view, which registers its commands.
     */
    public void startAnimation() {
        stopAnimation();
        ScrollView animSprite = this;
        animSprite.animationState = 1;
        animSprite.active = true;
        animSprite.setVisible(true);
        animSprite.startPos = ((LayoutNode)animSprite).x;
        animSprite.startCoord = ((LayoutNode)animSprite).y;
        synchronized(animSprite.listeners) {
            for(int i = 0; i < animSprite.listeners.size(); ++i) {
                animSprite.listeners.elementAt(i);
            }

        }
        animSprite.onAnimationEnd();
    }

    /**
     * Closing deactivates first, which unregisters the commands, and records the start position
     * that resetAnimation restores later.
     */
    public void startMoveAnimation() {
        stopAnimation();
        ScrollView animSprite = this;
        animSprite.animationState = 2;
        animSprite.setActive(false);
        animSprite.startPos = ((LayoutNode)animSprite).x;
        animSprite.startCoord = ((LayoutNode)animSprite).y;
        synchronized(animSprite.listeners) {
            for(int i = 0; i < animSprite.listeners.size(); ++i) {
                animSprite.listeners.elementAt(i);
            }

        }

        switch(animSprite.animationType) {
            case 1:
                animSprite.currentAnimation = new SimpleTask(animSprite, animSprite.owner, animSprite.animationDuration);
                animSprite.getAffectors().add(animSprite.currentAnimation);
                return;
            case 2:
            case 3:
                int target;
                if(animSprite.animationType == SLIDE_H_IN_TYPE) {
                    // Horizontal slides move x by the screen width in fixed point. Example: a
                    // width of 240 gives 240 << 8 = 61440, which is added for SLIDE_H_IN and
                    // subtracted for SLIDE_H_OUT.
                    target = animSprite.startPos + (animSprite.owner.width << 8);
                } else {
                    target = animSprite.startPos - (animSprite.owner.width << 8);
                }

                animSprite.currentAnimation = new SecondaryValueTask(animSprite, animSprite.owner, animSprite.startPos, target, animSprite.animationDuration);
                animSprite.getAffectors().add(animSprite.currentAnimation);
                return;
            case 4:
            case 5:
                int target2;
                if(animSprite.animationType == SLIDE_V_UP_TYPE) {
                    // Vertical slides move y by the screen height, subtracting it for up and
                    // adding it for down.
                    target2 = animSprite.startCoord - (animSprite.owner.height << 8);
                } else {
                    target2 = animSprite.startCoord + (animSprite.owner.height << 8);
                }

                animSprite.currentAnimation = new PrimaryValueTask(animSprite, animSprite.owner, animSprite.startCoord, target2, animSprite.animationDuration);
                animSprite.getAffectors().add(animSprite.currentAnimation);
                return;
            default:
                // INVALID_TYPE, or any unknown type, skips the animation and hides the view at
                // once.
                animSprite.resetAnimation();
        }
    }

    public final void stopAnimation() {
        if(currentAnimation != null) {
            // The task is flagged finished and cancelled and then dropped. The transition in
            // progress is then completed directly: an open ends with the view active, and a close
            // ends with it hidden at its start position.
            currentAnimation.finished = true;
            currentAnimation.cancelled = true;
            currentAnimation = null;
        }

        switch(animationState) {
            case 1:
                onAnimationEnd();
                break;
            case 2:
                resetAnimation();
        }

    }

    private void onAnimationEnd() {
        animationState = 0;
        setActive(true);
        synchronized(listeners) {
            for(int i = 0; i < listeners.size(); ++i) {
                listeners.elementAt(i);
            }

        }
    }

    protected final void resetAnimation() {
        animationState = 0;
        active = false;
        setVisible(false);
        setPosition(startPos, startCoord);
        synchronized(listeners) {
            for(int i = 0; i < listeners.size(); ++i) {
                listeners.elementAt(i);
            }

        }

        // A pending action set while closing runs only once the view is hidden and back at its
        // start position.
        if(hasPendingAction) {
            performPendingAction();
        }

    }

    public void paint(Graphics g) {
        boolean animating = animationState != 0;
        if (animating) {
            // record current clip
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();

            // The clip is narrowed to a screen-sized box at the view's pixel position, which is
            // its absolute fixed-point coordinates shifted right by 8, so sliding content does not
            // draw outside it. The saved clip is restored afterwards because clipRect can only
            // shrink the clip.
            g.clipRect(getAbsoluteX() >> 8, getAbsoluteY() >> 8, owner.width, owner.height);
            super.paint(g);

            // restore clip
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        } else {
            super.paint(g);
        }
    }

    public void dispose() {
        super.dispose();
        Localization.removeListener(this);
        // Unregistering from Localization balances the registration made in the constructor.
        setReleased(true);
    }

    private void registerCommands() {
        visit(owner.getDispatcher());
    }

    public final void unregisterCommands() {
        accept(owner.getDispatcher());
    }

    public final void reregisterCommands() {
        // Unregistering first means visit starts with no commands registered.
        this.unregisterCommands();
        registerCommands();
    }

    public void setActive(boolean activeState) {
        super.setActive(activeState);
        if (activeState) {
            registerCommands();
        } else {
            unregisterCommands();
        }
    }

    /** The affectors of the screen this view is on. */
    public final AffectorManager getAffectors() {
        return owner.affectorManager;
    }

    public final void refresh() {
        unregisterCommands();
        // Commands are registered again only when activated is set; onLayoutComplete runs either
        // way.
        if (activated) {
            registerCommands();
        }
        onLayoutComplete();
    }

    final int toFixedX(int widgetWidth) {
        // Subtraction binds tighter than the shift, so this computes (value - originX) << 8.
        // Example: 50 with originX 10 gives 40 << 8 = 10240.
        return widgetWidth - owner.originX << 8;
    }

    final int toFixedY(int widgetHeight) {
        return widgetHeight - owner.originY << 8;
    }
}
