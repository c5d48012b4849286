package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Result codes are 1 initially, 2000 for a server error, 2001 for a protocol error, 2002 for I/O
 * and 2004 for cancelled. These methods never set 0, which isSuccess() tests for.
 */
public abstract class ApiRequest {
   static final String UPLOAD_HOST = "opensocial.myspace.com";
   public ContactEntry credentials = null;
   // Callback interface for handling completion notifications
   private CallbackHandler callback;

   // Operation result code
   public int resultCode = 1;

   public long expectedLength = -1;
   // Whether this operation has been cancelled
   public boolean cancelled = false;

   // Low-level HTTP transfer reader, once connection is established
   private HttpReader transfer;

   public ApiRequest(ContactEntry credentials, CallbackHandler callback) {
      this.callback = null;
      this.callback = callback;
      this.transfer = null;
      this.credentials = credentials;
   }

   // Override to implement result parsing
   public abstract void execute();

   public final boolean isSuccess() {
      return this.resultCode == 0;
   }

   /**
    * Notifies the registered callback, if any, that the operation has completed.
    */
   public final void notifyCallback() {
      if(this.callback != null) {
         this.callback.onRequestComplete(this);
      }
   }

   /**
    * Cancels the ongoing operation.
    * Sets result code to cancelled and aborts the low-level transfer.
    */
   public final void cancel() {
      // The reader flag stops the upload loop between 2048-byte chunks.
      this.resultCode = 2004;               // Internal code for "cancelled"
      this.cancelled = true;

      // If transfer is in progress, cancel the inner reader
      if(this.transfer != null) {
         this.transfer.cancelled = true;
      }
   }

   /**
    * Uploads a local file with a POST request and parses the response.
    *
    * @param url API endpoint URL
    * @param filePath path to the local file to upload
    * @param contentType MIME type of the file
    * @param progressListener receiver of upload progress, may be null
    * @return parsed XmlNode from server response, or null on failure
    */
   public final XmlNode postFile(String url, String filePath, String contentType, Scheduler progressListener) {
      XmlNode result = null;
      String httpMethod = "POST";
      FileConnection file = null;
      InputStream in = null;

      try {
         // STAGE 1: Build signed URL
         String signedUrl = OAuthSigner.signRequest(this.credentials, httpMethod, url, null);

         // STAGE 2: Open HTTP connection and prepare reader
         HttpConnection connection = (HttpConnection) Connector.open(signedUrl, Connector.READ_WRITE, true);
         this.transfer = new HttpReader(connection, progressListener);

         // STAGE 3: Stream the file contents as the request body
         file = (FileConnection) Connector.open(filePath);
         long fileSize = file.fileSize();
         // fileSize() returns -1 when the file is missing or not readable. That ends as result
         // code 2002.
         if(fileSize == -1L) {
            file.close();
            throw new IOException();
         }
         this.transfer.requestLength = (int) fileSize;
         this.transfer.connection.setRequestMethod(httpMethod);
         this.transfer.connection.setRequestProperty("Host", UPLOAD_HOST);
         this.transfer.connection.setRequestProperty("Accept", "*/*");
         this.transfer.connection.setRequestProperty("Content-Type", contentType);
         this.transfer.connection.setRequestProperty("Content-Length", String.valueOf(this.transfer.requestLength));
         this.transfer.connection.setRequestProperty("Connection", "keep-alive");
         int remaining = this.transfer.requestLength;
         if(this.transfer.progressListener != null) {
            this.transfer.progressListener.onStart(remaining);
         }
         if(remaining > 0) {
            OutputStream out = this.transfer.connection.openOutputStream();
            in = file.openInputStream();
            byte[] buffer = new byte[2048];
            while(remaining > 0 && !this.transfer.cancelled) {
               // Sends at most 2048 bytes per write. A read of -1 before remaining hits 0 means
               // the file is shorter than its reported size. A read of 0 simply loops again.
               int requested = (int) Math.min(2048L, remaining);
               int read;
               if((read = in.read(buffer, 0, requested)) < 0) {
                  throw new IOException("MsAPIRequest.execute(): read requested(" + requested + ") != actually read(" + read + ").");
               }
               if(read > 0) {
                  out.write(buffer, 0, read);
                  remaining -= read;
                  if(this.transfer.progressListener != null) {
                     this.transfer.progressListener.onProgress(read);
                  }
               }
            }
            // The full request length is counted here, and only for a non-empty body.
            NetworkStats.addSent(this.transfer.requestLength);
         }

         // STAGE 4: Handle HTTP response and parse XML
         InputStream responseStream = this.transfer.openStream(this.transfer.connection);
         byte[] responseBytes;
         // A content length of -1 means unknown, so the response is read to end of stream.
         if(this.transfer.contentLength != -1L) {
            responseBytes = this.transfer.readFully(responseStream, (int)this.transfer.contentLength);
         } else {
            responseBytes = this.transfer.readAll(responseStream);
         }

         if(this.transfer.progressListener != null) {
            this.transfer.progressListener.onDone();
         }

         // A null body leaves the result null and the result code unchanged.
         if(responseBytes != null) {
            // Parse XML response
            ByteArrayInputStream byteStream = new ByteArrayInputStream(responseBytes);
            result = XmlParser.getInstance().parse(byteStream);
         }
      } catch (ServerException e) {
         // On any of these failures the returned node is null.
         this.resultCode = 2000;
      } catch (IOException e) {
         this.resultCode = 2002;
      } catch (ProtocolException e) {
         this.resultCode = 2001;
      } finally {
         // Clean up transfer and file resources regardless of success or failure
         if(this.transfer != null) {
            try {
               this.transfer.close();
            } catch (IOException e) {
               // Ignore closure errors
            }
         }
         try {
            if(in != null) {
               in.close();
            }
            if(file != null) {
               file.close();
            }
         } catch (IOException e) {
         }

      }

      return result;
   }

   /**
    * Sends an XML request to the given endpoint using HTTP.
    *
    * @param httpMethod HTTP method (GET, POST, etc.)
    * @param url API endpoint URL
    * @param requestBody raw XML payload
    * @return parsed XMLNode from server response, or null on failure
    */
   public final XmlNode postXml(String httpMethod, String url, String requestBody) {
      XmlNode result = null;

      try {
         // STAGE 1: Build signed URL
         String signedUrl = OAuthSigner.signRequest(this.credentials, httpMethod, url, null);

         // STAGE 2: Open HTTP connection
         HttpConnection connection = (HttpConnection) Connector.open(signedUrl, Connector.READ_WRITE, true);
         this.transfer = new HttpReader(connection, null);

         // STAGE 3: Send XML body
         byte[] body = requestBody != null ? requestBody.getBytes("UTF-8") : null;
         this.transfer.requestLength = body != null ? body.length : 0;
         this.transfer.connection.setRequestMethod(httpMethod);
         this.transfer.connection.setRequestProperty("Content-Type", "application/xml");
         this.transfer.connection.setRequestProperty("Content-Length", String.valueOf(this.transfer.requestLength));
         this.transfer.connection.setRequestProperty("Connection", "keep-alive");
         if(this.transfer.requestLength > 0) {
            this.transfer.connection.openOutputStream().write(body);
            NetworkStats.addSent(this.transfer.requestLength);
         }

         // STAGE 4: Read server response
         InputStream responseStream = this.transfer.openStream(this.transfer.connection);
         byte[] responseBytes;
         if(this.transfer.contentLength != -1L) {
            responseBytes = this.transfer.readFully(responseStream, (int)this.transfer.contentLength);
         } else {
            responseBytes = this.transfer.readAll(responseStream);
         }

         // STAGE 5: Parse XML response if available
         if(responseBytes != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(responseBytes);
            result = XmlParser.getInstance().parse(byteStream);
         }

      } catch (ServerException e) {
         this.resultCode = 2000;
      } catch (IOException e) {
         this.resultCode = 2002;
      } catch (ProtocolException e) {
         this.resultCode = 2001;
      } finally {
         // Close transfer resources regardless of success or failure
         if(this.transfer != null) {
            try {
               this.transfer.close();
            } catch (IOException e) {
               // Ignore cleanup exceptions
            }
         }
      }
      return result;
   }
}
