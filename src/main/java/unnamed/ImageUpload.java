package unnamed;

/**
 * Uploads a picture file with its caption to the user's default album; the progress receiver
 * hears the upload's start, each chunk sent and its end.
 */
public final class ImageUpload extends ApiRequest {
    private String filePath;
    private String contentType;
    private String caption;
    private Scheduler progress;

    public ImageUpload(ContactEntry credentials, String filePath, String contentType, String caption, CallbackHandler handler, Scheduler progress) {
        super(credentials, handler);
        this.filePath = filePath;
        this.contentType = contentType;
        this.caption = caption;
        this.progress = progress;
    }

    /**
     * resultCode becomes 0 only when the server answers with the stored media item; otherwise the
     * progress receiver hears onFailed, the one call postFile itself never makes.
     */
    public final void execute() {
        XmlNode item = postFile("http://" + UPLOAD_HOST + "/roa/09/mediaitems/@me/@self/@defaultalbum?caption=" + UrlCodec.encode(caption), filePath, contentType, progress);
        if (item != null && item.getName().equals("mediaItem")) {
            resultCode = 0;
        } else if (progress != null) {
            progress.onFailed();
        }
    }
}
