/*
 * Worker loop that serves queued HTTP GET requests one at a time until the queue's started flag
 * clears. When the queue is empty it blocks in awaitTurn, then takes the first request and fetches
 * its uri. The body is read into one StreamData buffer that is reused for every request. Each
 * request is reported through DownloadManager.complete with the data, content type and a status of
 * 0 on success or 2 on failure.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

final class HttpFetcher implements Runnable
{
  private StreamData buffer;
  private DownloadManager queue;

  HttpFetcher(DownloadManager queue)
  {
    this.queue = queue;
  }

  public final void run()
  {
    // The buffer is created once per run and reused, so every field is overwritten or reset for
    // each request.
    this.buffer = new StreamData();

    try
    {
      // started is checked only between requests, so a request already taken is always finished
      // before the loop stops.
      while (this.queue.started)
      {
        while (this.queue.httpQueue.isEmpty())
        {
          this.queue.awaitTurn();
        }

        OAuthSigner request;
        int status;
        String url;

        // A null take is skipped without calling complete.
        if ((request = (OAuthSigner)this.queue.takeFirst(this.queue.httpQueue)) != null)
        {
          status = 0;
          url = request.uri;
          HttpConnection connection = null;
          InputStream stream = null;
          // Cleared first so a request that fails before its body is read reports null data.
          this.buffer.data = null;

          try
          {
            (connection = (HttpConnection)Connector.open(url)).setRequestMethod("GET");
            connection.setRequestProperty("Connection", "close");
            // byteCount holds the content length (-1 when unknown).
            this.buffer.byteCount = ((ContentConnection)connection).getLength();
            this.buffer.responseCode = connection.getResponseCode();
            this.buffer.responseMessage = connection.getResponseMessage();
            this.buffer.contentType = ((ContentConnection)connection).getType();
            connection.getLastModified();

            // Only 200 and 201 are accepted; any other code throws into the catch below and is
            // reported with status 2.
            if (this.buffer.responseCode != 200 && this.buffer.responseCode != 201)
            {
              throw new IOException(new StringBuffer().append("HTTP connection to URL: \'").append(connection.getURL()).append("\' returned response: ").append(this.buffer.responseCode).append(" ").append(this.buffer.responseMessage).toString());
            }

            stream = ((InputConnection)connection).openInputStream();

            // without a known length the stream is read until its end
            if (this.buffer.byteCount != -1L)
            {
              // With a known length the body is read as exactly that many bytes, after the long
              // length is cast to int.
              this.buffer.data = StreamData.readFully(stream, (int)this.buffer.byteCount);
            }
            else
            {
              this.buffer.data = this.buffer.readAll(stream);
            }

            stream.close();
            ((Connection)connection).close();
            this.queue.bytesLoaded += this.buffer.byteCount;
          }
          catch (Exception e)
          {
            e.printStackTrace();
            status = 2;
            // A failed request closes what it opened, too.
            try
            {
              if (stream != null)
                stream.close();
              if (connection != null)
                ((Connection)connection).close();
            }
            catch (IOException ignored)
            {
            }
          }

          // Reached on both success and failure, so every request taken from the queue gets
          // exactly one completion call.
          DownloadManager.complete(this.queue, url, this.buffer.data, status, this.buffer.contentType);
        }
      }
    }
    catch (Exception e)
    {
      // An exception outside the per-request handling ends the thread.
      e.printStackTrace();
    }
  }
}
