/*
 * Starts one worker thread when constructed; it takes PayloadRequests from the queue in order and
 * waits while the queue is empty. For each request it uses the first ready image in items, or else
 * decodes data. It sets that image on the sprite and stores the bytes and image in the cache's
 * memory. The listener then gets onResult with the url, or onFailure if anything in that step
 * threw.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Decode queue of an ImageCache: a worker thread turns cached bytes (or images already decoded
 * for the url) into the sprite's image and tells the request's listener.
 */
final class ImageDownloader implements Runnable {
    final Vector queue = new Vector();
    private final ImageCache cache;

    ImageDownloader(ImageCache cache) {
        this.cache = cache;
        // The thread starts in the constructor, so requests are served as soon as the object
        // exists.
        new Thread(this).start();
    }

    final void enqueue(PayloadRequest request) {
        synchronized (queue) {
            queue.addElement(request);
            // Wakes the worker if it is waiting on an empty queue.
            queue.notifyAll();
        }
    }

    public final void run() {
        while (true) {
            PayloadRequest r;
            synchronized (queue) {
                // The check is repeated after each wake, so the worker never takes from an empty
                // queue.
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the worker; requests queued after that are never
                        // served.
                        return;
                    }
                }
                r = (PayloadRequest) queue.elementAt(0);
                // The request is taken off under the lock, and decoding happens outside it, so
                // enqueue does not wait for a decode.
                queue.removeElementAt(0);
            }
            Image image = null;
            try {
                image = r.items != null && !r.items.isEmpty() ? (Image) r.items.elementAt(0)
                        : Image.createImage(r.data, 0, r.data.length);
                r.view.setImage(image);
                cache.storeInMemory(r.label, r.data, image);
            } catch (Exception e) {
                Logger.logException(this, e, "Failed to create image for url: " + r.label);
                // A throw from setImage or storeInMemory also counts as failure, even when
                // decoding worked.
                image = null;
            }
            // A separate try block means an exception from a listener is logged and the loop keeps
            // going.
            try {
                if (r.callback != null) {
                    if (image == null) {
                        r.callback.onFailure();
                    } else {
                        r.callback.onResult(r.label);
                    }
                }
            } catch (Exception e) {
                Logger.logException(this, e, "Exception when calling ImageCacheResponseListener: " + r.callback);
            }
        }
    }
}
