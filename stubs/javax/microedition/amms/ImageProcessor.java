// Stand-in for the advanced multimedia API (JSR-234): an image processor that decodes its input,
// crops it to the source rectangle, scales it (bilinear) to the target size and writes JPEG or
// PNG, all through javax.imageio and java.awt.image. Rotation is not supported.
package javax.microedition.amms;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

final class ImageProcessor implements MediaProcessor, ImageFormatControl, ImageTransformControl {
    private BufferedImage source;
    private OutputStream output;
    private boolean enabled;
    private int x, y, w, h, tw, th;
    private String format = "image/jpeg";
    private int quality = 75;

    /**
     * In JSR-234 the length argument bounds how many bytes are read unless it is UNKNOWN. This
     * stub ignores length and lets ImageIO read as much of the stream as it needs.
     */
    public void setInput(InputStream input, int length) throws MediaException {
        try {
            source = ImageIO.read(input);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        if (source == null) throw new MediaException("input is no image");
        w = tw = source.getWidth();
        h = th = source.getHeight();
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    public Control getControl(String name) {
        return name.equals("javax.microedition.amms.control.ImageFormatControl")
                || name.equals("javax.microedition.amms.control.imageeffect.ImageTransformControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public void setFormat(String format) {
        if (!format.equals("image/jpeg") && !format.equals("image/png")) throw new IllegalArgumentException(format);
        this.format = format;
    }

    public int setParameter(String parameter, int value) {
        if (!parameter.equals("quality")) throw new IllegalArgumentException(parameter);
        return quality = Math.max(1, Math.min(100, value));
    }

    public void setEnabled(boolean enable) { enabled = enable; }
    public int getSourceWidth() { return source.getWidth(); }
    public int getSourceHeight() { return source.getHeight(); }

    public void setSourceRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        w = width;
        h = height;
    }

    public void setTargetSize(int width, int height, int rotation) {
        tw = width;
        th = height;
    }

    /**
     * The JSR-234 MediaProcessor works only after start() and reports progress to its
     * MediaProcessorListeners. This stub has neither, and does all of its work inside complete().
     */
    public void complete() throws MediaException {
        if (source == null || output == null) throw new MediaException("no input or output");
        BufferedImage out = source;
        if (enabled) {
            out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, tw, th, x, y, x + w, y + h, null);
            g.dispose();
        }
        try {
            if (format.equals("image/png")) {
                ImageIO.write(out, "png", output);
                return;
            }
            ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam p = writer.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(quality / 100f);
            ImageOutputStream ios = ImageIO.createImageOutputStream(output);
            writer.setOutput(ios);
            writer.write(null, new IIOImage(out, null, null), p);
            ios.close();
            writer.dispose();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
    }
}
