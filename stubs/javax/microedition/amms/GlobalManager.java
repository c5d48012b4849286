// Stand-in for the advanced multimedia API (JSR-234): makes the image processor, which scales and
// encodes through the desktop's javax.imageio.
package javax.microedition.amms;

import javax.microedition.media.MediaException;

public class GlobalManager {
    private GlobalManager() {
    }

    public static MediaProcessor createMediaProcessor(String contentType) throws MediaException {
        if (!contentType.startsWith("image/")) throw new MediaException("no processor for " + contentType);
        return new ImageProcessor();
    }
}
