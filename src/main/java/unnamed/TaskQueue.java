package unnamed;

import java.util.Vector;

/**
 * Runs the queued requests one at a time, in order, on one worker thread (started when a request
 * arrives, ended when the queue is empty): execute, then notifyCallback. Before each request
 * the host is asked whether the network may be used (it may ask the user while roaming); a no
 * cancels that request and the queued ones. A request cancelled before its turn is reported
 * without being run.
 */
final class TaskQueue implements Runnable, ImageCacheView {
    public Vector messageListeners = new Vector();
    private final Vector queue = new Vector();
    private final CacheHost host;
    private ApiRequest running;
    private Thread worker;
    private int answer;

    TaskQueue(CacheHost host) {
        this.host = host;
    }

    public final synchronized void setEnabled(boolean enabled) {
        answer = enabled ? 1 : 2;
        if (!enabled) {
            cancelAll();
        }
        notifyAll();
    }

    /**
     * May be called from a request's callback on the worker thread.
     */
    final synchronized void enqueue(ApiRequest request) {
        queue.addElement(request);
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
    }

    /**
     * Marks the running and the queued requests cancelled and returns at once.
     */
    final synchronized void cancelAll() {
        if (running != null) {
            running.cancel();
        }
        for (int i = 0; i < queue.size(); i++) {
            ((ApiRequest) queue.elementAt(i)).cancel();
        }
        notifyAll();
    }

    public final void run() {
        while (true) {
            ApiRequest request;
            synchronized (this) {
                running = null;
                if (queue.isEmpty()) {
                    worker = null;
                    return;
                }
                request = running = (ApiRequest) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                if (!request.cancelled && allowed(request)) {
                    request.execute();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            try {
                request.notifyCallback();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Registers with the host (not under the lock: it may answer at once) and waits for the answer. */
    private boolean allowed(ApiRequest request) {
        synchronized (this) {
            answer = 0;
        }
        host.register(this);
        synchronized (this) {
            while (answer == 0 && !request.cancelled) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return !request.cancelled;
        }
    }
}
