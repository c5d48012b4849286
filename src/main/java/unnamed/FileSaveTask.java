/*
 * Writes a byte array to a file URL resolved from a FileCache and replaces any existing content.
 * The constructor resolves the path, and run does the I/O and catches every Exception. If the
 * write did not finish, the file is deleted.
 */
package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileSaveTask implements Runnable {
  String url;
  byte[] data;
  
  public FileSaveTask(FileCache cache, String path, byte[] data) {
    url = FileCache.resolvePath(cache, path);
    this.data = data;
  }
  
  @Override
  public final void run() {
    Profiler profiler = new Profiler();
    long lastRun = System.currentTimeMillis();
    FileConnection connection = null;
    OutputStream os = null;
    boolean condition = false;
    try {
      if((connection = (FileConnection)Connector.open(url, Connector.READ_WRITE)) != null) {
        if(connection.exists()) {
          // An existing file is cut to zero length, so no old bytes remain past the end of the new
          // data.
          connection.truncate(0);
        } else {
          connection.create();
        }
        if((os = connection.openOutputStream()) != null) {
          os.write(data);
          // condition becomes true only after write returns, so an exception or a null stream
          // leaves it false and the finally block deletes the file.
          condition = true;
        }
      }
    } catch(Exception e) {
      // an incomplete file is deleted below
    } finally {
      if(os != null) {
        try {
          os.flush();
        } catch(Exception e2) {}
        try {
          os.close();
        } catch(Exception e2) {}
      }
      if(connection != null) {
        try {
          if(!condition && connection.exists())
            connection.delete();
        } catch(Exception e2) {}
        try {
          connection.close();
        } catch(Exception e2) {}
      }
    }
    lastRun = System.currentTimeMillis();
  }
}
