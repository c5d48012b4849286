/*
 * Pinned scroll indicator built from a label image loaded by URL and a stretched slider resource n
 * - 18 pixels tall. updateValue maps a value within a range onto a thumb offset between minScroll
 * and maxScroll and stores it in the SliderThumbSmoother. That smoother exists only while the
 * panel has a parent. The panel shows only when the caller wants it and a valid value has arrived.
 */
package unnamed;

public final class SliderPanel extends ComponentGroup
{
    public BitmapSprite label;
    public StretchBitmapSprite slider;
    public ValueSmoother model;
    public int maxScroll;
    public int minScroll;
    private boolean wantVisible;
    private boolean hasValue;
    private AffectorManager listener;

    public SliderPanel(final BaseScreen owner, final AffectorManager listener, final int n, final String s, final String s2) {
        super(owner);
        this.listener = listener;
        this.label = new BitmapSprite(this.owner, UrlResource.loadImage(s));
        this.slider = new StretchBitmapSprite(this.owner, ResourceRegistry.getResource(s2));
        this.slider.setSize(this.slider.getTemplateWidth(), n - 18);
        this.label.setFlags(10);
        this.slider.setFlags(10);
        final int width2;
        final int width3;
        // Center the narrower of label and slider on the wider one
        if((width2 = this.label.getWidth()) > (width3 = this.slider.width)) {
            this.label.setMargins(this.owner.right - 2 << 8, 0);
            this.slider.setMargins(this.owner.right - 2 - (width2 - width3) / 2 << 8, 0);
        }
        else {
            this.label.setMargins((this.owner.right - 2 - (width3 - width2) / 2) << 8, 0);
            this.slider.setMargins(this.owner.right - 2 << 8, 0);
        }
        this.addChild(this.slider);
        this.addChild(this.label);
        this.setPinned(true);
        // Travel limits in 8-bit fixed point, symmetric about 0: with n = 100 and a 20-pixel
        // label, (92 / 2 - 10) << 8 = 9216 and the minimum is -9216.
        this.maxScroll = (n - 8) / 2 - this.label.getHeight() / 2 << 8;
        this.minScroll = -(n - 8) / 2 + this.label.getHeight() / 2 << 8;
        this.model = null;
        this.wantVisible = true;
        this.hasValue = false;
    }

    public final void updateValue(final int n, final int[] array) {
        if(this.model != null) {
            // An empty or inverted range hides the panel and clears hasValue, which also keeps
            // setVisible from showing it.
            if(array[1] <= array[0]) {
                this.hasValue = false;
                super.setVisible(false);
                return;
            }
            int n2;
            // Linear map, then clamp: a range of 0 to 200 and a value of 50 give 0.25 * 18432 -
            // 9216 = -4608. A value of 250 would give 13824, which is clamped to 9216.
            if((n2 = (int)((n - array[0]) / (float)(array[1] - array[0]) * (this.maxScroll - this.minScroll) + this.minScroll)) > this.maxScroll) {
                n2 = this.maxScroll;
            }
            else if(n2 < this.minScroll) {
                n2 = this.minScroll;
            }
            this.model.values[0] = n2;
            this.hasValue = true;
            super.setVisible(this.wantVisible);
        }
    }

    @Override
    public final void setParent(final LayoutNode parent) {
        super.setParent(parent);
        // Detaching marks the old smoother finished and cancelled before dropping it. Reattaching
        // builds a new one, registered with the listener when one was given.
        if(parent == null) {
            if(this.model != null) {
                this.model.finished = true;
                this.model.cancelled = true;
                this.model = null;
            }
        }
        else if(this.model == null) {
            this.model = new SliderThumbSmoother(this, this.owner);
            if(this.listener != null) {
                this.listener.add(this.model);
            }
            this.model.rate = 10;
        }
    }

    @Override
    public final void setVisible(final boolean wantVisible) {
        this.wantVisible = wantVisible;
        super.setVisible(wantVisible && this.hasValue);
    }
}
