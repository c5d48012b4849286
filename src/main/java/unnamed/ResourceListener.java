package unnamed;

public interface ResourceListener {
  /**
   * Receives the bytes stored for url along with a size value.
   */
  public void storeData(String url, byte[] data, int size);
}
