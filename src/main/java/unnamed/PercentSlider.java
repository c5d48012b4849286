/*
 * A PersistentCounter built with the number 20 that accepts only values from 0 to 100 and defaults
 * to 0.
 */
package unnamed;

final class PercentSlider extends PersistentCounter {
  public PercentSlider(SettingsStore settings) {
    super(settings, 20);
  }
  
  @Override
  public final int getDefaultValue() {
    return 0;
  }
  
  @Override
  public final boolean isValid(int value) {
    return value >= 0 && value <= 100;
  }
}
