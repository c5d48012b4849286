/*
 * Callback that receives a result string, or a failure notice.
 */
package unnamed;

public interface ResultListener
{
  void onResult(String result);

  void onFailure();
}
