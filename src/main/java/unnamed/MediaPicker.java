/*
 * Launches another handler on the device to take a camera image or choose a file, through the
 * content handler registry. The single shared instance stores the caller's listener before each
 * request and registers itself for the response. When the response arrives,
 * invocationResponseNotify clears the stored listener.
 */
package unnamed;

import com.sonyericsson.ms.MsMIDlet;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.ResponseListener;

public final class MediaPicker implements ResponseListener {
  private MessageListener listener;
  private static MediaPicker instance = null;

  public static MediaPicker getInstance() {
    if (instance == null) {
      instance = new MediaPicker();
    }
    return instance;
  }

  public final void pickImage(MessageListener listener) {
    this.listener = listener;
    invoke("com.sonyericsson.camera", "image/jpg", null);
  }

  public final void pickFile(String extension, MessageListener listener) {
    this.listener = listener;
    invoke("com.sonyericsson.filemanager.fileselector", "public.file", extension);
  }

  /**
   * Builds a "get" invocation that needs a response. A failed registry lookup leaves registry
   * null, and any exception from setListener or invoke is swallowed, so the caller never learns of
   * a failure.
   */
  private void invoke(String id, String type, String url) {
    Registry registry = null;

    try {
      registry = Registry.getRegistry(MsMIDlet.getInstance().getClass().getName());
    } catch(IllegalArgumentException iae) {
    } catch(NullPointerException npe) {
    }

    Invocation invocation = new Invocation();
    invocation.setAction("get");
    invocation.setID(id);
    invocation.setType(type);
    if (url != null)
    invocation.setURL(url);
    invocation.setResponseRequired(true);
    try {
      registry.setListener(this);
      registry.invoke(invocation);
    } catch (Exception e) {
    }
  }

  /**
   * getResponse(true) waits for a response. The listener is cleared only when both the listener
   * and the response are non-null.
   */
  public final void invocationResponseNotify(Registry registry) {
    Invocation response = registry.getResponse(true);

    if (listener != null && response != null) {
      response.getURL();
      listener = null;
    }
  }
}
