package unnamed;

/**
 * Moves a SliderPanel's thumb to the eased value of its model.
 */
final class SliderThumbSmoother extends ValueSmoother {
    private final SliderPanel panel;

    SliderThumbSmoother(SliderPanel panel, BaseScreen screen) {
        super(screen);
        this.panel = panel;
    }

    public final void update() {
        panel.label.setPosition(panel.label.x, pixels[0]);
    }
}
