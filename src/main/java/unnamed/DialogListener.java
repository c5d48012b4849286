/*
 * Callback that receives a dialog's result together with its source code and an extra value.
 */
package unnamed;

public interface DialogListener {
  public abstract void onDialogResult(int result, int source, int extra);
}
