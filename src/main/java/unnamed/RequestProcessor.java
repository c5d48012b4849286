package unnamed;

/**
 * Handles the content-handler requests that were announced, off the notifying thread.
 */
final class RequestProcessor extends Thread {
    private final ContentRequestHandler handler;

    RequestProcessor(ContentRequestHandler handler) {
        this.handler = handler;
    }

    public final void run() {
        handler.processRequests();
    }
}
