package unnamed;

/**
 * Single-method interface for objects that accept a reset call.
 */
public interface Resettable {

  public abstract void reset();
}
