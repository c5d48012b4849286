package unnamed;

/**
 * Uploads the picture with its caption and shows how far it got; back to the feed when the upload
 * is done or cancelled.
 */
final class UploadPage extends ScrollView implements Scheduler {
    private final String filePath;
    private final String contentType;
    private final String caption;
    private ScrollingLabel label;
    private long total;
    private long sent;

    UploadPage(String filePath, String contentType, String caption, BaseScreen screen) {
        super(screen, (byte) 0);
        this.filePath = filePath;
        this.contentType = contentType;
        this.caption = caption;
        hasPendingAction = true;
    }

    protected final void buildLayout() {
        StretchBitmapSprite background = new StretchBitmapSprite(owner, ResourceRegistry.getResource("BlueBackground"));
        background.setSize(owner.width, owner.height);
        addChild(background);
        label = new ScrollingLabel(owner, Localization.getString(15), TextStyles.boldSmallFont, 0xFFFFFF);
        addChild(label);
        try {
            SessionHandler.getInstance().uploadImage(filePath, contentType, caption, this);
        } catch (SessionException e) {
            label.setText(Localization.getString(9));
        }
    }

    public final void handleKey(KeyStateTracker keys) {
    }

    protected final void visit(CommandDispatcher dispatcher) {
        dispatcher.addCommand(0, Localization.getString(70), 3, 0, this);
    }

    public final void onSelect(CommandDispatcher dispatcher, int commandId) {
        if (commandId == 0) {
            SessionHandler.getInstance().cancelRequests();
            PageController.getInstance().logout();
        }
    }

    public final void onStart(long size) {
        total = size;
        sent = 0;
    }

    public final void onProgress(long bytes) {
        sent += bytes;
        label.setText(Localization.getString(15) + " " + (total > 0 ? sent * 100 / total : 100) + "%");
    }

    /** The server has answered: the upload is done. */
    public final void onDone() {
        PageController.getInstance().logout();
    }

    /** The upload failed (see ImageUpload): Cancel leads back to the feed. */
    public final void onFailed() {
        label.setText(Localization.getString(9));
    }
}
