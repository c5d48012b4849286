package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * Worker loop: takes queued requests, fetches each with GET and reports through
 * DownloadManager.complete. Status is 0 on success and 2 on any exception.
 */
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
    this.buffer = new StreamData();

    try
    {
      while (this.queue.started)
      {
        // Blocks until the queue holds a request.
        while (this.queue.completed.isEmpty())
        {
          this.queue.awaitTurn();
        }

        OAuthSigner request;
        int status;
        String url;

        // takeFirst can return null; the loop then simply waits again.
        if ((request = (OAuthSigner)this.queue.takeFirst(this.queue.completed)) != null)
        {
          status = 0;
          url = request.signingKey;
          HttpConnection connection = null;
          InputStream stream = null;
          // Clears data so a failed request does not report the previous request's bytes.
          this.buffer.data = null;

          try
          {
            (connection = (HttpConnection)Connector.open(url)).setRequestMethod("GET");
            connection.setRequestProperty("Connection", "close");
            // Buffer fields hold: byteCount the content length (-1 when unknown), length the HTTP
            // status code, contentType the response message, name the MIME type.
            this.buffer.byteCount = ((ContentConnection)connection).getLength();
            this.buffer.length = connection.getResponseCode();
            this.buffer.contentType = connection.getResponseMessage();
            this.buffer.name = ((ContentConnection)connection).getType();
            connection.getLastModified();

            // Only 200 and 201 count as success; any other code goes through the failure path with
            // status 2.
            if (this.buffer.length != 200 && this.buffer.length != 201)
            {
              throw new IOException(new StringBuffer().append("HTTP connection to URL: \'").append(connection.getURL()).append("\' returned response: ").append(this.buffer.length).append(" ").append(this.buffer.contentType).toString());
            }

            stream = ((InputConnection)connection).openInputStream();

            // without a known length the stream is read until its end
            if (this.buffer.byteCount != -1L)
            {
              this.buffer.data = StreamData.readFully(stream, (int)this.buffer.byteCount);
            }
            else
            {
              this.buffer.data = this.buffer.readAll(stream);
            }

            stream.close();
            ((Connection)connection).close();
            this.queue.lastTime += this.buffer.byteCount;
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

          DownloadManager.complete(this.queue, url, this.buffer.data, status, this.buffer.name);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
