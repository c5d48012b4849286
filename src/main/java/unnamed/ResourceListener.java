package unnamed;

public interface ResourceListener {
  /**
   * Receives the bytes stored for url along with an error code (0 for success).
   */
  public void storeData(String url, byte[] data, int errorCode);
}
