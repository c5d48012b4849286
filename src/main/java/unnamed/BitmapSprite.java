/*
 * Sprite drawn from one image or from frames cut out of a sprite sheet, with an optional
 * ImageFilter overlay. When the overlay is set and enabled, it replaces the frame both for
 * painting and for the reported size. frames2 holds the frame images, while Actor keeps the frame
 * count and the current frame index. Every change requests a redraw from the owning screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapSprite extends Actor {
    private Image[] frames2;
    private ImageFilter overlay;
    private boolean useOverlay = true;

    public BitmapSprite(BaseScreen parent) {
        super(parent);
    }

    public BitmapSprite(BaseScreen parent, Image sprite) {
        super(parent);
        setImage(sprite);
    }

    public BitmapSprite(BaseScreen parent, Image sprite, int w, int h) {
        super(parent);
        // Frames are cut row by row, left to right. Example: a 70x64 sheet with 32x32 frames gives
        // n = 2 * 2 = 4. x runs 0 and then 32, and then 64 exceeds 70 - 32 = 38, so the error is
        // logged and the method returns before setFrames, leaving the sprite with no frames.
        int n = sprite.getWidth() / w * (sprite.getHeight() / h);
        Image[] frames = new Image[n];
        int x = 0;
        int y = 0;

        for(int i = 0; i < n; ++i) {
            if (x > sprite.getWidth() - w) {
                Logger.logError(this, "Image width not dividable by frame width");
                return;
            }

            frames[i] = Image.createImage(sprite, x, y, w, h, 0);
            // The cut wraps to the next row only when x lands exactly on the last frame column.
            if (x == sprite.getWidth() - w) {
                x = 0;
                y += h;
            } else {
                x += w;
            }
        }

        setFrames(frames);
    }

    public final void setImage(Image sprite) {
        if(sprite == null) {
            frames2 = null;
            setFrameCount(0);
        } else {
            setFrames(new Image[]{sprite});
        }

        // The overlay is given the new current frame, which is null after clearing.
        if(overlay != null) {
            overlay.setImage(getCurrentImage());
        }

        owner.requestRedraw();
    }

    private void setFrames(Image[] frames) {
        this.frames2 = frames;
        setFrameCount(frames.length);
        owner.requestRedraw();
    }

    public final Image getCurrentImage() {
        return this.frames2 != null? this.frames2[getFrame()]: null;
    }

    public final int getWidth() {
        return this.useOverlay && this.overlay != null?this.overlay.getWidth():(this.frames2 != null?this.frames2[getFrame()].getWidth():0);
    }

    public final int getHeight() {
        return this.useOverlay && this.overlay != null?this.overlay.getHeight():(this.frames2 != null?this.frames2[getFrame()].getHeight():0);
    }

    public final void setOverlay(ImageFilter filter) {
        this.overlay = filter;
        if(filter != null) {
            filter.setImage(this.getCurrentImage());
        }

        this.owner.requestRedraw();
    }

    public final void enableOverlay() {
        this.useOverlay = true;
        this.owner.requestRedraw();
    }

    public final void paint(Graphics g) {
        // When the overlay is in use it is painted; otherwise the current frame is drawn at (x2,
        // y2) anchored top-left. Nothing is drawn while the sprite is off screen.
        if (frames2 == null && overlay == null) {
            Logger.logWarning(this, "BitmapSprite " + this + " displayed with no image");
        } else if (isOnScreen()) {
            int offsetX = x2;
            int offsetY = y2;
            if (useOverlay && overlay != null) {
                overlay.paint(g, offsetX, offsetY);
            } else {
                int currentFrame = getFrame();
                if (currentFrame >= 0) {
                    g.drawImage(frames2[currentFrame], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                }
            }

        }
    }
}
