/*
 * Screen that previews a chosen image file and collects a caption before handing both to an upload
 * page. buildLayout creates the background, photo, frame, logo, title and caption sprites once.
 * The first paint afterwards starts a thread that scales the image and, if that succeeds, shows it
 * and moves the title and caption below it. Command 0 opens an UploadPage with the path, content
 * type and caption; command 1, or a pause while the text box is closed, logs out. The backlight is
 * on from startAnimation until the screen moves away, logs out or uploads.
 */
package unnamed;

import com.sonyericsson.ms.MsMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Screen for uploading a photo.
 * Shows a preview of the photo and a caption input.
 */
public final class PhotoUploadScreen extends ScrollView implements Confirmable, Runnable, MenuListener {

    private Carousel captionList;
    private BackgroundLayer backgroundLayer = null;
    private BitmapSprite logoImage = null;
    private BitmapSprite photoImage = null;
    private StretchBitmapSprite photoFrame = null;
    private TextInputField captionField;
    private TextItem titleBar;
    private String filePath = "";
    private Thread loaderThread;
    private boolean loading;
    private String contentType = "";
    /**
     * Field initializers run after the superclass constructor, so this reads owner as that
     * constructor left it; the width is fixed at construction and onSizeChanged does not change
     * it.
     */
    private final int contentWidth = owner.width - 20;

    public PhotoUploadScreen(String filePath, String contentType, BaseScreen parent) {
        super(parent, (byte) 0);
        this.filePath = filePath;
        this.contentType = contentType;
    }

    @Override
    protected final void visit(CommandDispatcher cmdDispatcher) {
        // Both commands come back to onSelect with ids 0 and 1.
        cmdDispatcher.addCommand(0, Localization.getString(83), 4, 0, this);
        cmdDispatcher.addCommand(1, Localization.getString(70), 2, 0, this);
    }

    @Override
    public final void onSelect(CommandDispatcher cmdDispatcher, int param) {
        switch (param) {
            default:
                break;
            case 0: {
                owner.releaseKeys();
                PageController pageController = MsMIDlet.getInstance().pageController;
                String filePath = this.filePath;
                String contentType = this.contentType;
                // The caption is read at selection time, so whatever is typed at that moment is
                // uploaded.
                String comment = captionField.getText();
                UploadPage base = new UploadPage(filePath, contentType, comment, pageController.gameCanvas);
                base.show();
                pageController.showPage(base, 0, false);
                MsMIDlet.getInstance().game.backlight.stop();
                break;
            }
            case 1:
                owner.releaseKeys();
                MsMIDlet.getInstance().pageController.logout();
                break;
        }
    }

    @Override
    public final void buildLayout() {
        // These resets run on every call, before the guard below, so a rebuilt screen loads the
        // photo again on its next paint.
        active = true;
        loaderThread = null;
        loading = false;
        // Children are created only on the first call; later calls keep the existing sprites and
        // do not register the listeners a second time.
        if (backgroundLayer != null || photoImage != null || photoFrame != null || logoImage != null) {
            return;
        }
        owner.addListener(this);
        backgroundLayer = new BackgroundLayer(owner);
        addChild(backgroundLayer);
        photoImage = new BitmapSprite(owner);
        photoImage.setFlags(20);
        // Margins use the same scaled units as the << 8 values computed in run and onSizeChanged;
        // run replaces the title and caption margins once the photo height is known.
        photoImage.setMarginsWithPad(-26368, -32000, 10);
        addChild(photoImage);
        photoFrame = new StretchBitmapSprite(owner, ResourceRegistry.getResource("UploadPhotoSquare"));
        photoFrame.setFlags(20);
        photoFrame.setMargins(-26369, -32001);
        photoFrame.setSize(206, 157);
        addChild(photoFrame);

        Image logo = UrlResource.loadImage("/logo_bubble.png");
        // The logo is scaled to 28 by 28 before it is wrapped in a sprite.
        ImageScaler imgScaler = new ImageScaler(null);
        imgScaler.setImage(logo);
        imgScaler.setSize(28, 28);
        imgScaler.apply();
        Image logo2 = imgScaler.toImage();
        logoImage = new BitmapSprite(owner, logo2);
        logoImage.setFlags(20);
        logoImage.setMarginsWithPad(-30720, -34048, 15);
        addChild(logoImage);

        titleBar = new TextItem(owner, Localization.getString(49), TextStyles.plainSmallFont, TextStyles.plainSmallFont, 10, contentWidth);
        titleBar.setTextColor(16777215);
        titleBar.textBox.forceLayout();
        titleBar.setTextFlags(6);
        titleBar.setMarginsWithPad(7168, 14336, 10);
        addChild(titleBar);
        captionField = new TextInputField(owner, owner.width - 68, "", 1024, TextStyles.plainSmallFont, (byte) 0);
        captionList = new Carousel(owner, getAffectors());
        captionList.addItem(captionField);
        captionList.rootGroup.setMarginsWithPad(0, 19456, 10);
        addChild(captionList.rootGroup);
        // The caption field takes focus so that handleKey input reaches it straight away.
        captionField.setFocused(true);
        // Paired with the removal in dispose, as is owner.addListener above.
        MsMIDlet.getInstance().addLifecycleListener(this);
    }

    // Loads the chosen photo, scales it to fit 205x156 and shows it above the caption field.
    @Override
    public final void run() {
        Thread.yield();
        String resizePath = this.filePath;
        PhotoUploadScreen self = this;
        Image targetImage = null;
        block18:
        {
            // An empty path skips loading and leaves the preview blank; loaderThread is still
            // cleared at the end.
            if (resizePath.length() > 0) {
                Connection fileConn = null;
                InputStream in = null;
                try {
                    try {
                        FileConnection fc = (FileConnection) Connector.open(resizePath);
                        fileConn = fc;
                        InputStream in2 = in = fc.openInputStream();
                        ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                        MediaProcessor ap2 = GlobalManager.createMediaProcessor("image/jpeg");
                        // The whole file is fed to a JPEG media processor, which writes the scaled
                        // result into bos2.
                        ap2.setInput(in2, in2.available());
                        ap2.setOutput(bos2);
                        ImageTransformControl itc = (ImageTransformControl) ap2.getControl("javax.microedition.amms.control.imageeffect.ImageTransformControl");
                        ImageFormatControl ifc = (ImageFormatControl) ap2.getControl("javax.microedition.amms.control.ImageFormatControl");
                        itc.setEnabled(true);
                        int sourceWidth = itc.getSourceWidth();
                        int sourceHeight = itc.getSourceHeight();
                        int targetWidth = 205;
                        int targetHeight = 156;
                        // Keeps the aspect ratio inside 205x156: landscape fixes the width,
                        // anything else fixes the height. Example: 1600x1200 gives 205x153 and
                        // 1200x1600 gives 117x156; a square source takes the else branch and gives
                        // 156x156.
                        if (sourceWidth > sourceHeight) {
                            targetHeight = (int) (205 * ((float) sourceHeight / (float) sourceWidth));
                        } else {
                            targetWidth = (int) (156 * ((float) sourceWidth / (float) sourceHeight));
                        }
                        itc.setSourceRect(0, 0, sourceWidth, sourceHeight);
                        itc.setTargetSize(targetWidth, targetHeight, 0);
                        ifc.setFormat("image/jpeg");
                        ifc.setParameter("quality", 95);
                        ap2.complete();
                        // The re-encoded bytes are decoded into an lcdui Image for the photo
                        // sprite.
                        Image scaledImg = Image.createImage(new ByteArrayInputStream(bos2.toByteArray()));
                        targetImage = scaledImg;
                    } catch (IOException ex) {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException _ex) {
                        }
                        try {
                            if (fileConn != null) {
                                fileConn.close();
                            }
                        } catch (IOException _ex) {
                        }
                        break block18;
                    } catch (MediaException ex) {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException _ex) {
                        }
                        try {
                            if (fileConn != null) {
                                fileConn.close();
                            }
                        } catch (IOException _ex) {
                        }
                        break block18;
                    }
                } catch (Throwable safeExec) {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException _ex) {
                    }
                    if (fileConn != null) {
                        try {
                            fileConn.close();
                        } catch (IOException _ex) {
                        }
                    }

                    throw safeExec;
                }
                // On success, both resources are closed here as well.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException _ex) {
                }
                if (fileConn != null) {
                    try {
                        fileConn.close();
                    } catch (IOException _ex) {
                    }
                }

            }
        }
        if (targetImage != null) {
            Image thumbImg = targetImage;
            self.photoImage.setImage(thumbImg);
            int thumbWidth = thumbImg.getWidth();
            int thumbHeight = thumbImg.getHeight();
            // The frame is one unit larger than the image in each direction and its margins sit
            // one unit above and left of the photo's.
            self.photoFrame.setSize(thumbWidth + 1, thumbHeight + 1);
            // Places the title below the photo, with the image height shifted by 8 into the scaled
            // margin units. Example: height 153 gives -32000 + 39168 + 7680 = 14848, and the
            // caption list goes 5120 lower, at 19968.
            int imgPadX = -32000 + (thumbHeight << 8) + 7680;
            self.titleBar.setMargins(7168, imgPadX);
            self.captionList.rootGroup.setMarginsWithPad(0, imgPadX + 5120, 10);
        }
        // loading stays true, so later paints do not restart the loader until buildLayout runs
        // again.
        loaderThread = null;
    }

    @Override
    public final void handleKey(KeyStateTracker keyTracker) {
        // Keys the caption field does not consume are ignored.
        if (captionField.handleKey(keyTracker)) {
            return;
        }
    }

    @Override
    public final boolean onLifecycleChange(boolean paused) {
        // A pause while the system text box is closed stops the backlight, logs out and returns
        // true; in any other case this returns false.
        if (paused && !captionField.textBoxActive) {
            MsMIDlet.getInstance().game.backlight.stop();
            MsMIDlet.getInstance().pageController.logout();
            return true;
        }
        return false;
    }

    @Override
    public final void startMoveAnimation() {
        // The backlight is stopped while the screen moves out; startAnimation turns it back on.
        MsMIDlet.getInstance().game.backlight.stop();
        super.startMoveAnimation();
    }

    @Override
    public final void dispose() {
        // Unregisters both listeners added in buildLayout and removes every child.
        MsMIDlet.getInstance().removeLifecycleListener(this);
        owner.removeListener(this);
        removeAllChildren(true);
    }

    @Override
    public final void startAnimation() {
        MsMIDlet.getInstance().game.backlight.start();
        super.startAnimation();
    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        // loading stops later paints from starting a second loader thread.
        if (loading) {
            return;
        }
        // filePath is checked only for null; an empty path still starts a thread, which finishes
        // without an image.
        if (filePath != null) {
            loading = true;
            loaderThread = new Thread(this);
            loaderThread.start();
        }
    }

    @Override
    public final void onSizeChanged() {
        // Recentres the view on the screen origin and stretches the background to the new size;
        // its position is shifted by 8 into the scaled coordinates used for margins.
        viewState.setCenter(owner.originX, owner.originY);
        if (backgroundLayer != null) {
            backgroundLayer.setSize(owner.width, owner.height);
            backgroundLayer.setPosition(owner.left << 8, owner.top << 8);
        }
    }
}
