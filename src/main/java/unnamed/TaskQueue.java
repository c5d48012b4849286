package unnamed;

import java.util.Vector;

/**
 * Runs the queued requests one at a time, in order, on one worker thread (started when a request
 * arrives, ended when the queue is empty): onResponse, then notifyCallback. A request cancelled
 * before its turn is reported without being run.
 */
final class TaskQueue implements Runnable {
    public Vector messageListeners = new Vector();
    private final Vector queue = new Vector();
    private ApiRequest running;
    private Thread worker;

    TaskQueue(CacheHost host) {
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
                if (!request.cancelled) {
                    request.onResponse();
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
}
