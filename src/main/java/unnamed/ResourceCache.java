/*
 * Caches byte data and optional image sets by URL under a size limit. When adding an entry would
 * push the total over maxSize, it evicts the entry whose timestamp is oldest. An entry's size is
 * its byte length plus two per pixel of each image, and totalSize holds the sum over stored
 * entries. Both reads and stores refresh an entry's timestamp, so eviction picks the one least
 * recently used. Every public method is synchronized on the cache.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceCache {
  private static volatile ResourceCache instance = null;
  private Hashtable entries = new Hashtable();
  private Vector keys = new Vector();
  private int totalSize = 0;
  /**
   * A negative value, the default -1, turns off the limit and all eviction.
   */
  private int maxSize = -1;
  
  public final synchronized void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
    // Lowering the limit evicts straight away until the total fits.
    evictUntil(0);
  }
  
  public final synchronized byte[] getData(String url) {
    PixelBuffer entry = (PixelBuffer)entries.get(url);
    if (entry == null)
      return null;
    // Refreshing the time on a read keeps entries in recent use from being evicted.
    entry.created = System.currentTimeMillis();
    return entry.data;
  }
  
  public final synchronized ImageHistory getImages(String url) {
    PixelBuffer entry = (PixelBuffer)entries.get(url);
    if (entry == null)
      return null;
    entry.created = System.currentTimeMillis();
    return entry.source;
  }
  
  public final synchronized void putData(String url, byte[] data) {
    putEntry(url, null, data);
  }
  
  private static int computeSize(byte[] data, ImageHistory sourceImg) {
    int totalSize = data.length;
    if (sourceImg != null) {
      Image img;
      for (int i = 0, len = sourceImg.images.size(); i < len; i++)
        totalSize += (img = (Image)sourceImg.images.elementAt(i)).getWidth() * img.getHeight() << 1;
    }
    return totalSize;
  }
  
  public final synchronized void putEntry(String url, ImageHistory sourceImg, byte[] data) {
    PixelBuffer entry = (PixelBuffer)entries.get(url);
    int newEntrySize = computeSize(data, sourceImg);
    // An item larger than the whole cache is never stored, and any older value under the same key
    // is dropped.
    if (maxSize >= 0 && newEntrySize > maxSize) {
      if (entry != null)
        removeEntry(url);
      return;
    }
    if (entry == null) {
      evictUntil(newEntrySize);
      entry = new PixelBuffer(sourceImg, data);
      totalSize += newEntrySize;
      entries.put(url, entry);
      keys.addElement(url);
    } else {
      // A replacement only needs room for the size difference. A negative difference evicts
      // nothing. The key is left out of the eviction, so it keeps its entry.
      int newOldDiff = newEntrySize - computeSize(entry.data, entry.source);
      keys.removeElement(url);
      evictUntil(newOldDiff);
      keys.addElement(url);
      totalSize += newOldDiff;
      entry.source = sourceImg;
      entry.data = data;
      entry.created = System.currentTimeMillis();
    }
  }
  
  private synchronized void evictUntil(int requiredRoomFor) {
    // With maxSize 1000, totalSize 900 and 200 needed, the oldest entries are removed until the
    // total is 800 or less. Each pass scans every key for the smallest timestamp, treating 0 as
    // "none found yet".
    while (maxSize >= 0 && totalSize + requiredRoomFor > maxSize) {
      long oldestTime = 0L;
      String oldestKey = null;
      for (int i = 0; i < keys.size(); i++) {
        String k1 = (String)keys.elementAt(i);
        PixelBuffer entry;
        if ((entry = (PixelBuffer)entries.get(k1)) != null && (oldestTime == 0L || entry.created < oldestTime)) {
          oldestTime = entry.created;
          oldestKey = k1;
        }
      }
      // With no keys left, the loop stops even if the limit is still exceeded.
      if (oldestKey == null)
        return;
      removeEntry(oldestKey);
    }
  }
  
  private synchronized void removeEntry(String url) {
    PixelBuffer entry = (PixelBuffer)entries.get(url);
    if (entry != null) {
      totalSize -= computeSize(entry.data, entry.source);
      entries.remove(url);
      keys.removeElement(url);
    }
  }
  
  public final synchronized boolean containsKey(String url) {
    return entries.containsKey(url);
  }
}
