/*
 * Runs a keyed download queue shared by one ResourceLoaderThread and two HttpFetcher threads, all
 * started from the constructor and handed this manager. request registers a listener for a key
 * and, the first time the key is seen, queues an OAuthSigner entry for it. complete hands the
 * loaded bytes to every listener registered for the key and forgets the key. Workers coordinate
 * through awaitTurn and signal on this object's monitor. removeListener drops a key's entries from
 * queue, waiting and httpQueue once its last listener leaves.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class DownloadManager {

    /**
     * Entries in all three lists are OAuthSigner objects, matched by their uri field in enqueue
     * and removeListener.
     */
    Vector queue = new Vector(3);
    Vector waiting = new Vector(3);
    Vector httpQueue = new Vector();
    /**
     * A key's presence means a request is outstanding: enqueue queues an entry only when the key
     * is absent, and complete removes the key.
     */
    private Hashtable listeners = new Hashtable(); // key -> list of ResourceListener
    private Vector workers = new Vector(3);
    long bytesLoaded;
    boolean started;
    private static volatile DownloadManager instance;
    /**
     * Set by awaitTurn and cleared by signal; while it is true, the next awaitTurn caller waits up
     * to 500 ms.
     */
    private boolean busy;

    public DownloadManager() {
        startWorkers(2);
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * The started flag makes a second call do nothing. The loop counts down with a pre-decrement,
     * so count 2 starts exactly two HttpFetchers.
     */
    private void startWorkers(int count) {
        if (!started) {
            started = true;
            ResourceLoaderThread loader = new ResourceLoaderThread(this);
            loader.start();
            for (int i = count; --i >= 0;) {
                HttpFetcher fetcher = new HttpFetcher(this);
                new Thread(fetcher).start();
                workers.addElement(fetcher);
            }
        }
    }

    public final void request(String key, ResourceListener callback) {
        enqueue(key, null, 0, callback);
    }

    /**
     * A key that is already in queue is moved to the back rather than added twice. A key not yet
     * in listeners gets a fresh listener list and one queue entry, while a known key only gains
     * the callback. signal runs last, after the entry and the listener are in place.
     */
    private synchronized void enqueue(String uri, byte[] resourceBytes, int index, ResourceListener callback) {
        // Move any existing queue entries with the same key to the end
        for (int i = 0; i < queue.size(); i++) {
            if (uri.equals(((OAuthSigner) queue.elementAt(i)).uri)) {
                queue.removeElementAt(i);
                addEntry(new OAuthSigner(uri), queue);
            }
        }

        // Register the callback
        synchronized (listeners) {
            if (!listeners.containsKey(uri)) {
                listeners.put(uri, new Vector(1));
                addEntry(new OAuthSigner(uri), queue);
            }
            addListener(uri, callback);
        }

        signal();
    }

    public final synchronized void removeListener(String key, ResourceListener callback) {
        synchronized (listeners) {
            if (listeners.containsKey(key)) {
                Vector l = (Vector) listeners.get(key);
                if (l != null) {
                    l.removeElement(callback);
                    if (l.size() == 0) {
                        listeners.remove(key);
                    }
                }
            }
            // Entries for the key stay while other listeners remain for it.
            if (listeners.containsKey(key)) {
                return;
            }
        }

        // Otherwise they leave all three lists.
        for (int i = httpQueue.size() - 1; i >= 0; i--) {
            if (key.equals(((OAuthSigner) httpQueue.elementAt(i)).uri)) {
                httpQueue.removeElementAt(i);
            }
        }

        for (int i = waiting.size() - 1; i >= 0; i--) {
            if (key.equals(((OAuthSigner) waiting.elementAt(i)).uri)) {
                waiting.removeElementAt(i);
            }
        }

        for (int i = queue.size() - 1; i >= 0; i--) {
            if (key.equals(((OAuthSigner) queue.elementAt(i)).uri)) {
                queue.removeElementAt(i);
            }
        }
    }

    /**
     * A null receiver is ignored, and the key must already have a list, which enqueue creates just
     * before calling this.
     */
    private void addListener(String key, ResourceListener receiver) {
        synchronized (listeners) {
            if (receiver != null && listeners.containsKey(key)) {
                ((Vector) listeners.get(key)).addElement(receiver);
            }
        }
    }

    /**
     * Puts entry after the current last element; enqueue uses this to send a re-requested key to
     * the back of queue.
     */
    final synchronized void addEntry(OAuthSigner entry, Vector queue) {
        int last = queue.size();
        if (--last >= 0) {
            queue.elementAt(last);
        }
        if (queue.size() != 0 && last != queue.size() - 1) {
            queue.insertElementAt(entry, last + 1);
            return;
        }
        queue.addElement(entry);
    }

    /**
     * Removes and returns the head of list under this object's lock, or returns null when the list
     * is empty.
     */
    final synchronized Object takeFirst(Vector list) {
        if (list.isEmpty()) {
            return null;
        }
        Object first = list.elementAt(0);
        list.removeElementAt(0);
        return first;
    }

    /**
     * Wakes every thread waiting in awaitTurn and frees the turn, so the next awaitTurn caller
     * proceeds without waiting.
     */
    final synchronized void signal() {
        notifyAll();
        busy = false;
    }

    /**
     * Blocks only while busy, then claims the turn. A single wakeup is enough, and an interrupt is
     * logged and the turn claimed anyway. The wait ends after half a second without one: the
     * three workers share the turn, so a signal can be taken by one that has nothing to do.
     */
    final synchronized void awaitTurn() {
        if (busy) {
            try {
                boolean waiting = true;
                while (waiting) {
                    wait(500);
                    waiting = false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        busy = true;
    }

    /**
     * The listener list is detached from the map under the lock and called outside it. A callback
     * can therefore request the same key again, which starts a new list and queues a fresh entry.
     * A key with no listeners calls nothing.
     */
    static void complete(DownloadManager manager, String key, byte[] data, int status, String contentType) {
        Vector callbacks = null;
        synchronized (manager.listeners) {
            if (manager.listeners.containsKey(key)) {
                callbacks = (Vector) manager.listeners.get(key);
                manager.listeners.remove(key);
            }
        }
        for (int i = 0; callbacks != null && i < callbacks.size(); i++) {
            ((ResourceListener) callbacks.elementAt(i)).storeData(key, data, status);
        }
    }
}
