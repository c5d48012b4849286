/*
 * Reads HTTP response bodies and adds every byte received to NetworkStats. openStream checks the
 * status, opens a stream only for 200 or 201, and otherwise throws an IOException naming the URL
 * and the status. readFully or readAll then pulls the body, either a known number of bytes or
 * until end of stream. Both stop early and return null once the public cancelled flag is set.
 * close releases the held connection. Checked exceptions from openStream and close pass through
 * rethrowUnchecked, so those methods need not declare them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class HttpReader {

    public int requestLength;

    private int responseCode;

    private String responseMessage;

    public long contentLength;

    public boolean cancelled;

    public HttpConnection connection;

    public Scheduler progressListener;

    public HttpReader(HttpConnection connection, Scheduler listener) {
        this.requestLength = 0;
        this.responseCode = -1;
        this.responseMessage = "";
        // -1 means no length is known yet; openStream overwrites it with the connection's length,
        // and readAll overwrites it with the number of bytes actually read.
        this.contentLength = -1;
        this.cancelled = false;
        this.connection = connection;
        this.progressListener = listener;
    }

    /**
     * Fields keep Java defaults here, so responseCode is 0 and responseMessage null rather than -1
     * and "".
     */
    public HttpReader() {}

    public final InputStream openStream(HttpConnection connection) {
        try {
            if (connection != null) {
                this.responseCode = connection.getResponseCode();
                this.responseMessage = connection.getResponseMessage();
                // ContentConnection.getLength returns -1 when the server sends no length.
                this.contentLength = ((ContentConnection) connection).getLength();

                if (this.responseCode == 200
                        || this.responseCode == 201) {
                    return ((InputConnection) connection).openInputStream();
                }

                throw new IOException(new StringBuffer().append("HTTP connection to URL: '")
                        .append(connection.getURL())
                        .append("' returned response: ")
                        .append(this.responseCode)
                        .append(" ")
                        .append(this.responseMessage)
                        .toString());
            }

            // A null connection gives a null stream rather than an exception, so callers must
            // check the result.
            return null;
        } catch (Throwable cause) {
            throw rethrowUnchecked(cause);
        }
    }

    /**
     * Returns null if cancelled, but the full length is counted in NetworkStats either way. Throws
     * an EOFException when the stream ends before length bytes.
     */
    public final byte[] readFully(InputStream input, int length) throws IOException {
        byte[] data = new byte[length];
        int received = 0;

        while (received < length && !this.cancelled) {
            // read may return fewer bytes than asked, so each pass fills from the current offset
            // onward.
            int chunk = input.read(data, received, length - received);
            // A stream that ends short of the length is an I/O error.
            if (chunk < 0) {
                throw new EOFException();
            }

            received += chunk;
        }

        NetworkStats.addReceived(data.length);

        if (this.cancelled) {
            return null;
        }

        return data;
    }

    public final byte[] readAll(InputStream input) throws IOException {
        byte[] chunk = new byte[2048];
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int count;

        // cancelled is checked before each read, so a cancel takes effect at the next 2048-byte
        // chunk boundary at most.
        while (!this.cancelled && (count = input.read(chunk)) != -1) {
            output.write(chunk, 0, count);
        }

        output.flush();

        byte[] result = output.toByteArray();

        output.close();

        this.contentLength = result.length;

        NetworkStats.addReceived(result.length);

        if (this.cancelled) {
            return null;
        }

        return result;
    }

    public final void close() throws IOException {
        try {
            if (this.connection != null) {
                ((Connection) this.connection).close();
                // Dropping the reference turns a second close into a no-op.
                this.connection = null;
            }
        } catch (Throwable cause) {
            throw rethrowUnchecked(cause);
        }
    }

    // Passes a checked exception on without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to the type parameter is erased, so a checked exception is thrown without being
        // declared. The RuntimeException return type lets callers write "throw
        // rethrowUnchecked(cause)", which tells the compiler the method ends there.
        throw (T) thrown;
    }
}
