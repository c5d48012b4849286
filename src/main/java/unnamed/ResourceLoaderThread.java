package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Worker that sorts queued requests, http ones to httpQueue and others to waiting, then loads
 * waiting ones as resources.
 */
final class ResourceLoaderThread extends Thread {

  private final DownloadManager loader;


  ResourceLoaderThread(DownloadManager loader) {
    this.loader = loader;
  }

  public final void run() {
    try {
      while (this.loader.started) {
        while (this.loader.queue.isEmpty() && this.loader.waiting.isEmpty()) {
          this.loader.awaitTurn();
        }
        OAuthSigner queued = null;
        if ((queued = (OAuthSigner) this.loader.takeFirst(this.loader.queue)) != null) {
          if (queued.uri.startsWith("http://")) {
            this.loader.addEntry(queued, this.loader.httpQueue);
          } else {
            this.loader.addEntry(queued, this.loader.waiting);
          }
          // signal runs only when a request was actually moved out of the queue.
          this.loader.signal();
        }
        OAuthSigner local = null;
        if ((local = (OAuthSigner) this.loader.takeFirst(this.loader.waiting)) != null) {
          int status = 0;
          String path = local.uri;
          byte[] data = null;
          try {
            InputStream in;
            if ((in = this.getClass().getResourceAsStream(path)) != null) {
              // Read to the end: available() and a single read may both come short of the size.
              ByteArrayOutputStream out = new ByteArrayOutputStream();
              byte[] chunk = new byte[1024];
              for (int n; (n = in.read(chunk)) != -1;) {
                out.write(chunk, 0, n);
              }
              data = out.toByteArray();
            } else {
              // Status 1 marks a failed load, and data stays null.
              status = 1;
            }
            in.close();
          } catch (Exception e) {
            e.printStackTrace();
            status = 1;
          }
          // complete is called for each request taken from waiting, whether it loaded or failed,
          // always with null as the last argument.
          DownloadManager.complete(this.loader, path, data, status, null);
        }
      }
    } catch (Exception e) {
      // An exception that escapes the loop ends the thread.
      e.printStackTrace();
    }
  }
}
