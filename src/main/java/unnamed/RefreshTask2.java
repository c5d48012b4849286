package unnamed;

/**
 * Moves a SliderPanel's thumb to the eased value of its model.
 */
final class RefreshTask2 extends ValueSmoother {
    private final SliderPanel panel;

    RefreshTask2(SliderPanel panel, BaseScreen screen) {
        super(screen);
        this.panel = panel;
    }

    public final void update() {
        panel.label.setPosition(panel.label.x, pixels[0]);
    }
}
