/*
 * Loads an image into a BitmapSprite, taking it from the memory cache, then the file cache, and
 * downloading it only when both miss. Each load first cancels any earlier request for the same
 * target in the ImageDownloader queue, the waiting list and the active list. Waiting requests move
 * to the active list only when setEnabled(true) runs, which asks DownloadManager for each url not
 * already active. storeData then takes the result for a url, decodes it once and hands it to every
 * active request for that url. The busy flag follows whether the active list is empty. getInstance
 * throws until the static instance field is assigned, and this constructor does not assign it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads images, taking them from the memory or file cache when possible and
 * downloading them otherwise.
 */
public final class ImageCache implements ImageCacheView, ResourceListener {

    /**
     * Notified when requests are waiting to be downloaded.
     */
    private CacheHost loader = null;

    /**
     * Requests waiting until downloading is enabled.
     * Cleared when setEnabled(false) is called.
     */
    private Vector waitingRequests = null;

    /**
     * 1 while at least one request is being downloaded, else 0.
     */
    private int busy;

    /**
     * Requests that have been sent to the downloader.
     */
    private Vector activeRequests = null;

    private Vector listeners;

    /**
     * In-memory cache of image data and decoded images.
     */
    ResourceCache memoryCache = null;

    private ImageDownloader requestQueue;
    public static volatile ImageCache instance;

    public static ImageCache getInstance() {
        if (instance == null) {
            throw new RuntimeException("Image Cache not created!");
        }
        return instance;
    }

    public ImageCache(CacheHost loader) {
        this.memoryCache = new ResourceCache();
        // The memory cache limit is 512 * 1024 = 524288, in whatever unit ResourceCache measures
        // sizes.
        this.memoryCache.setMaxSize(512 * 1024);
        this.waitingRequests = new Vector();
        this.activeRequests = new Vector();
        this.listeners = new Vector();
        this.busy = 0;
        this.loader = loader;
        this.requestQueue = new ImageDownloader(this);
    }

    /**
     * Loads an image, downloading or pulling from disk cache as necessary.
     */
    public final void load(final BitmapSprite target, final String url,
            final ResultListener callback, final int savePriority,
            final int fileCategory, final boolean enableFileCache) {
        // A later load for the same sprite replaces the earlier one. Each of the three searches
        // removes only the first request whose view is this target.
        ImageDownloader downloader = this.requestQueue;
        synchronized (downloader.queue) {
            for (int i = 0; i < downloader.queue.size(); ++i) {
                if (((PayloadRequest) downloader.queue.elementAt(i)).view == target) {
                    downloader.queue.removeElementAt(i);
                    break;
                }
            }
        }

        synchronized (this.waitingRequests) {
            for (int i = 0; i < this.waitingRequests.size(); ++i) {
                if (((ImageRequest) this.waitingRequests.elementAt(i)).view == target) {
                    this.waitingRequests.removeElementAt(i);
                    break;
                }
            }
        }

        String previousUrl = null;
        synchronized (this.activeRequests) {
            for (int i = 0; i < this.activeRequests.size(); ++i) {
                ImageRequest entry;
                if ((entry = (ImageRequest) this.activeRequests
                        .elementAt(i)).view == target) {
                    previousUrl = entry.label;
                    this.activeRequests.removeElementAt(i);
                    break;
                }
            }

            if (previousUrl != null) {
                // Stop listening only if no other request wants the same url.
                boolean unused = true;
                for (int i = 0; i < this.activeRequests.size(); ++i) {
                    if (((ImageRequest) this.activeRequests.elementAt(i)).label
                            .equals(previousUrl)) {
                        unused = false;
                        break;
                    }
                }

                if (unused) {
                    DownloadManager.getInstance().removeListener(previousUrl,
                            this);
                }
            }
        }

        // Busy can only drop to 0 when an active request was removed, so the check is skipped
        // otherwise.
        if (previousUrl != null) {
            this.updateBusy();
        }

        byte[] data;
        // On a memory hit, the bytes go to the downloader queue along with any decoded images kept
        // for the url, or null when there are none.
        if ((data = this.memoryCache.getData(url)) != null) {
            Vector images = null;
            ImageHistory history;
            if ((history = this.memoryCache.getImages(url)) != null) {
                images = history.images;
            }

            this.requestQueue
                    .enqueue(new PayloadRequest(data, images, url, target, callback, enableFileCache));
            return;
        }

        byte[] fileData;
        // On a file cache hit, no decoded images are passed, since only memory holds them.
        if ((fileData = FileCache.getInstance().load(url)) != null) {
            this.requestQueue
                    .enqueue(new PayloadRequest(fileData, null, url, target, callback, enableFileCache));
            return;
        }

        // On a miss, the request waits until setEnabled(true) moves it to activeRequests. The host
        // is told on every miss, not only the first.
        ImageRequest request = new ImageRequest(url, target, callback, enableFileCache);
        synchronized (this.waitingRequests) {
            this.waitingRequests.addElement(request);
        }

        this.loader.register(this);
    }

    final void storeInMemory(String url, byte[] data, Image image) {
        Logger.logInfo(this, "Storing image in memory cache. "
                + data.length + " bytes. url: " + url);
        ImageHistory history;
        // Decoded images are kept only when small. For example, 50x70 = 3500 pixels qualifies but
        // 60x60 = 3600 does not. Larger or null images store only the bytes, and only when the url
        // has no entry yet.
        if (image != null && image.getWidth() * image.getHeight()
                <= 3500) {
            if ((history = this.memoryCache.getImages(url))
                    == null) {
                history = new ImageHistory(this, image);
                this.memoryCache.putEntry(url, history, data);
            } else {
                // The existing history is copied, extended and stored again under the url instead
                // of being changed in place.
                ImageHistory copy = history.copy();
                copy.addImage(image);
                this.memoryCache.putEntry(url, copy, data);
            }
        } else {
            if (!this.memoryCache.containsKey(url)) {
                this.memoryCache.putData(url, data);
            }

        }
    }

    public final void storeData(String url, byte[] data, int errorCode) {
        boolean success = errorCode == 0;
        Logger.logInfo(this, "ImageCache dataReceived. errorCode: "
                + errorCode + ", url: " + url);
        Vector finished = new Vector();
        synchronized (this.activeRequests) {
            // Walking backwards keeps removeElementAt from skipping the next element. Every
            // request for the url is collected, because setEnabled can leave several active
            // requests for one url.
            for (int i = this.activeRequests.size() - 1; i >= 0; --i) {
                ImageRequest entry;
                if ((entry = (ImageRequest) this.activeRequests.elementAt(i))
                        .label.equals(url)) {
                    finished.addElement(entry);
                    this.activeRequests.removeElementAt(i);
                }
            }
        }

        Image image = null;
        if (success) {
            try {
                // The bytes are decoded once for all waiting views. A decode failure leaves image
                // null, so every callback then gets onFailure.
                image = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
                Logger.logException(this, e,
                        "Failed to create image for url: " + url);
            }
        }

        for (int i = 0; i < finished.size(); ++i) {
            ImageRequest entry = (ImageRequest) finished
                    .elementAt(i);

            if (image != null) {
                image.getWidth();
                image.getHeight();
                entry.view.setImage(image);

                // The file cache write happens at most once per url, and only when the first
                // collected request has enabled set.
                if (i == 0 && entry.enabled) {
                    FileCache.getInstance().save(url, data);
                }

                this.storeInMemory(url, data, image);
            }

            // Callback exceptions are logged, so one failing callback does not stop delivery to
            // the remaining requests.
            if (entry.callback != null) {
                try {
                    if (image == null) {
                        entry.callback.onFailure();
                    } else {
                        entry.callback.onResult(url);
                    }
                } catch (Exception e) {
                    Logger.logException(this, e,
                            "Exception when calling ImageCacheResponseListener: " + entry.callback + ", " + image);
                }
            }
        }

        finished.removeAllElements();
        this.updateBusy();
    }


    /**
     * The busy flag becomes 1 when any request is active and 0 otherwise. The listener loop runs
     * only when the value changes.
     */
    private void updateBusy() {
        int newBusy;
        synchronized (this.activeRequests) {
            newBusy = this.activeRequests.isEmpty() ? 0 : 1;
        }

        if (this.busy != newBusy) {
            this.busy = newBusy;
            synchronized (this.listeners) {
                for (int i = 0; i < this.listeners.size(); ++i) {
                    this.listeners.elementAt(i);
                }
            }
        }
    }


    /** True while a download is running. */
    public final boolean isBusy() {
        return this.busy != 0;
    }

    /**
     * Asks the host again for the requests still waiting, as load does for a new one.
     */
    public final void start() {
        // This reads the waiting list without its lock, so a request added at the same moment may
        // only be registered by its own load call.
        if (!this.waitingRequests.isEmpty()) {
            this.loader.register(this);
        }
    }

    public final void setEnabled(boolean enabled) {
        // Disabling drops waiting requests. Requests already in activeRequests stay, and storeData
        // still completes them.
        if (!enabled) {
            synchronized (this.waitingRequests) {
                this.waitingRequests.removeAllElements();
            }
            return;
        } else {
            // Both locks are held, waiting list first, so no load can slip a request in between
            // the move and the clear.
            synchronized (this.waitingRequests) {
                synchronized (this.activeRequests) {
                    int size = this.waitingRequests.size();

                    boolean alreadyRequested;
                    for (int i = 0; i < size; ++i) {
                        ImageRequest entry = (ImageRequest) this.waitingRequests
                                .elementAt(i);
                        alreadyRequested = false;

                        for (int j = 0; j < this.activeRequests.size(); ++j) {
                            if (((ImageRequest) this.activeRequests.elementAt(j))
                                    .label.equals(entry.label)) {
                                alreadyRequested = true;
                                break;
                            }
                        }

                        // When a url is already being downloaded, the entry only joins the active
                        // list. For example, two sprites loading one url cause one DownloadManager
                        // request, and storeData serves both.
                        if (alreadyRequested) {
                            this.activeRequests.addElement(entry);
                        } else {
                            this.activeRequests.addElement(entry);
                            DownloadManager.getInstance().request(entry.label, this);
                        }
                    }

                    this.waitingRequests.removeAllElements();
                }
            }
        }

        this.updateBusy();
    }
}
