/*
 * A BoolRecord built with the number 11 whose computeValue always returns false.
 */
package unnamed;

final class ReadOnlySlot extends BoolRecord {
  public ReadOnlySlot(SettingsStore settings) {
    super(settings, 11);
  }
  
  @Override
  public final boolean computeValue() {
    return false;
  }
}
