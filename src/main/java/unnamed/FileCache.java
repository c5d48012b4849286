/*
 * Caches downloaded bytes as ".db" files in the device's private file directory, naming each file
 * after a sanitized form of its URL. load returns a file's bytes only while its last-modified time
 * lies within maxAge of now, and deletes the file once it is stale. save writes in the background
 * on a FileSaveTask thread. A worker thread started by start sweeps the directory and deletes
 * stale ".db" files, waiting on lock between files. stop clears running and wakes the worker
 * through lock, then waits until run's finally block clears worker.
 */
package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileCache implements Runnable
{
    /**
     * Read from the fileconn.dir.private system property once, when the single instance is built.
     */
    private String basePath;
    private Thread worker;
    private boolean running;
    private Object lock;
    /**
     * Milliseconds. It is 0 until setMaxAge runs, and with 0 isStale treats any timestamp earlier
     * than the current millisecond as stale.
     */
    private long maxAge;
    private static volatile FileCache instance;

    static
    {
        "+".getBytes();
        "\n".getBytes();
        " ".getBytes();
        instance = null;
    }

    private FileCache()
    { this.worker = null;
      this.running = false;
      this.lock = new Object();
      this.basePath = System.getProperty("fileconn.dir.private");
    }

    /**
     * Multiplying by 1000L keeps the product in long, so 86400 seconds become 86,400,000 ms
     * without int overflow.
     */
    public final void setMaxAge(int ageSeconds)
    {
      this.maxAge = ageSeconds * 1000L;
    }

    public static FileCache getInstance()
    {
      if (instance == null)
        {
          instance = new FileCache();
        }
      return instance;
    }

    /**
     * A running worker is stopped first, and stop blocks until it has exited, so start leaves a
     * single sweep thread.
     */
    public final void start()
    {
      if (this.worker != null)
        {
          stop();
        }
      this.running = true;
      this.worker = new Thread(this);
      this.worker.start();
    }

    /**
     * Loops until run's finally block sets worker to null. Each pass notifies lock to end the
     * worker's one-second wait early, then sleeps 100 ms. With no worker it returns at once.
     */
    public final void stop()
    {
      this.running = false;
      while (this.worker != null)
        { try
            {
              synchronized (this.lock)
                {
                  this.lock.notify();
                }
            }
          catch (Exception e)
            {
            }
          try
            {
              Thread.sleep(100L);
            }
          catch (Exception e)
            {
            }
        }
    }

    // removes stale cache files from the private directory, one per second
    public final void run()
    {
      try
        {
          Thread.yield();
          FileConnection fconn = null;
          try
            {
              // If the open fails, the sweep ends at once.
              fconn = (FileConnection) Connector.open(this.basePath, Connector.READ);
            }
          catch (Exception e)
            {
            }
          if (fconn != null)
            {
              // Names are gathered and the directory connection is closed before any file is
              // opened or deleted.
              Vector pending = new Vector();
              try
                {
                  if (fconn.exists())
                    {
                      Enumeration entries = fconn.list();
                      while (this.running && entries.hasMoreElements())
                        {
                          String entry;
                          // Only ".db" names are taken, which is the suffix toFilePath gives every
                          // cache file.
                          if (((entry = (String) entries.nextElement()) != null) && (entry.endsWith(".db")))
                            {
                              pending.addElement(entry);
                            }
                        }
                    }
                }
              catch (Exception e)
                {
                }
              try
                {
                  fconn.close();
                }
              catch (Exception e)
                {
                }
              int i = 0;
              while (this.running && i < pending.size())
                {
                  String filePath = new StringBuffer().append(this.basePath).append((String) pending.elementAt(i)).toString();
                  long modified = -1L;
                  FileConnection fileConnection = null;
                  // stale becomes true only after the open succeeds. If lastModified then throws,
                  // stale stays true with modified at -1, and deleteIfStale deletes without the
                  // timestamp match.
                  boolean stale = false;
                  try
                    {
                      fileConnection = (FileConnection) Connector.open(filePath, Connector.READ);
                      stale = true;
                      modified = fileConnection == null ? -1L : fileConnection.lastModified();
                      if (!(isStale(modified)))
                        {
                          stale = false;
                        }
                    }
                  catch (Exception e)
                    {
                    }
                  if (fileConnection != null)
                    {
                      try
                        {
                          fileConnection.close();
                        }
                      catch (Exception e)
                        {
                        }
                    }
                  if (stale)
                    {
                      deleteIfStale(filePath, modified);
                    }
                  // A notify from stop ends the wait early. i still advances, and the loop test
                  // then sees running false.
                  synchronized (this.lock)
                    {
                      try
                        {
                          this.lock.wait(1000L);
                        }
                      catch (InterruptedException interruptedException)
                        {
                        }
                      catch (Exception exception)
                        {
                        }
                      i += 1;
                    }
                }
            }
        }
      finally
        {
          // Runs on every exit, including exceptions, and is the signal stop polls for.
          this.worker = null;
        }
    }

    /**
     * Opens the file read-write. A positive timestamp must still match the file's, so a
     * file rewritten since it was judged stale is kept.
     */
    private static boolean deleteIfStale(String path, long modificationTime)
    { FileConnection fc = null;
      boolean deleted = false;
      try
        {
          fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
          if ((fc != null) && (fc.exists()))
            {
              boolean allow = true;
              if ((modificationTime > 0L) && (fc.lastModified() != modificationTime))
                {
                  allow = false;
                }
              if (allow)
                {
                  fc.delete();
                  deleted = true;
                }
            }
        }
      catch (Exception exception)
        {
        }
      finally
        {
          if (fc != null)
            {
              try
                {
                  fc.close();
                }
              catch (Exception e)
                {
                }
            }
        }
      return deleted;
    }

    /**
     * Returns null when the file is missing or stale, when its size is unknown or zero, or when it
     * cannot be read in full. A stale file is not opened for reading. It is deleted after the read
     * connection closes, and the timestamp just read is passed along.
     */
    public final byte[] load(String url)
    { byte[] buffer = null;
      String filePath = toFilePath(url);
      FileConnection fc = null;
      InputStream is = null;
      boolean stale = false;
      long modificationTime = -1L;
      try

        { fc = (FileConnection) Connector.open(filePath, Connector.READ);
          if ((fc != null) && (fc.exists()))

            { modificationTime = fc.lastModified();
              if (isStale(modificationTime))
                {
                  stale = true;
                }

              else
                { is = fc.openInputStream();
                }
            }
        }

      catch (Exception exception)
        {
        }

      if (is != null)

        { buffer = readFully(fc, is);
          try
            {
              is.close();
            }
          catch (Exception e)
            {
            }
        }

      if (fc != null)

        { try
            {
              fc.close();
            }
          catch (Exception e)
            {
            }
        }


      if (stale)
        {
          deleteIfStale(filePath, modificationTime);
        }
      return buffer;
    }

    /**
     * Returns null for an unknown or zero size, and also if the stream ends early or a read fails.
     */
    private static byte[] readFully(FileConnection fc, InputStream is)
    { byte[] resultBuffer = null;
      new Profiler();
      System.currentTimeMillis();
      // Stays -1 if fileSize throws, and then the method returns null.
      int fileSize = -1;
      try

        { fileSize = (int) fc.fileSize();
        }

      catch (Exception e)
        {
        }

      if (fileSize > 0)

        { resultBuffer = new byte[fileSize];
          int sizeRead = 0;
          // read may return fewer bytes than requested, so it is called until the buffer is full.
          // For example, a 1000-byte file may arrive as 600 bytes and then 400.
          while (sizeRead < fileSize)

            { try
                {
                  int bytesRead = is.read(resultBuffer, sizeRead, fileSize - sizeRead);
                  if (bytesRead < 0)
                    {
                      return null;
                    }
                  sizeRead += bytesRead;
                }
              
              catch (Exception exception)
                {
                  return null;
                }
          }
        }
      return resultBuffer;
    }

    /**
     * A null or empty url or data is ignored. The write runs on its own thread, so a load right
     * after save may not find the file yet.
     */
    public final void save(String url, byte[] data)
    { if ((url != null) && (url.length() > 0) && (data != null) && (data.length > 0))
        {
          new Thread(new FileSaveTask(this, url, data)).start();
        }
    }

    private String toFilePath(String url)
    { String trimmed = url;
      if (url.indexOf("http://") == -1)
        {
          if (url.indexOf("https://") != -1)
            {
              trimmed = url.substring(8);
            }
        }

      else
        {
          trimmed = url.substring(7);
        }
      String sanitized = trimmed.replace('/', '-').replace('\\', '-').replace('?', '-').replace(':', '-').replace('@', '-');
      return new StringBuffer().append(this.basePath).append("/").append(sanitized).append(".db").toString();
    }

    /**
     * Stale when the timestamp is unknown (0 or less), lies in the future, or is older than
     * maxAge. With maxAge 60000 and a timestamp of 1000, the file turns stale once the clock
     * passes 61000.
     */
    private boolean isStale(long timestamp)
    { if (timestamp <= 0L)
        {
          return true;
        }
      long currentTime = System.currentTimeMillis();
      if (currentTime < timestamp || currentTime > timestamp + this.maxAge)
        {
          return true;
        }
      return false;
    }

    /**
     * Static access to toFilePath, so other code in the package maps a url to the same file name
     * that load reads.
     */
    static String resolvePath(FileCache cache, String url)
    {
      return cache.toFilePath(url);
    }
}
