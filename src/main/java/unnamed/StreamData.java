package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds data read from a stream together with its metadata.
 */
public final class StreamData
{
    String contentType;
    
    String responseMessage;
    
    /** Raw data bytes */
    byte[] data;
    
    int responseCode;
    
    /** Number of bytes read by readAll */
    long byteCount;

    /**
     * Reads exactly the specified number of bytes from input stream; an EOFException if it ends first.
     */
    public static byte[] readFully(InputStream in, int length) throws IOException
    {
        byte[] result = new byte[length];
        
        for (int bytesRead = 0, read; bytesRead < length; bytesRead += read)
        {
            // keep reading until we have the full length
            if ((read = in.read(result, bytesRead, length - bytesRead)) < 0)
                throw new EOFException();
        }
        
        NetworkStats.addReceived(result.length);
        return result;
    }

    /**
     * Reads all available data from input stream.
     */
    public final byte[] readAll(InputStream in) throws IOException
    {
        byte[] buffer = new byte[2048];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int read;

        while ((read = in.read(buffer)) != -1)
        {
            bos.write(buffer, 0, read);
        }

        bos.flush();

        byte[] result = bos.toByteArray();

        bos.close();

        byteCount = result.length;

        NetworkStats.addReceived((int)byteCount);

        return result;
    }
}
