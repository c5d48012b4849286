package unnamed;

/**
 * Progress of an upload: its start with the total size, each chunk sent, the server's answer, or a failure.
 */
public interface Scheduler {
  public abstract void onStart(long total);
  public abstract void onProgress(long bytes);
  public abstract void onDone();
  public abstract void onFailed();
}
