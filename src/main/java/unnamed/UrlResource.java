package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class UrlResource {
  public String method;
  public String url;
  public Hashtable params;
  
  /**
   * Stores the first string as given and splits the query parameters
   * off the second one into <code>params</code>.
   * 
   * @param method The HTTP method.
   * 
   * @param url The url that may include parameters (i.e "?q=java&w=100&h=100").
   */
  public UrlResource(String method, String url) {
    // Keeps a URL whose query string has been moved into params.
    this.method = "";
    this.url = "";
    params = new Hashtable();
    this.method = method;
    this.url = url;
    // params must exist before this call because stripParams fills it.
    this.url = stripParams(this.url);
  }
  
  /**
   * @param url The full url including parameters (i.e
   * "?q=java&w=100&h=100").
   */
  private String stripParams(String url) {
    int i;
    if((i = url.indexOf("?")) == -1) {
      return url;
    }
    Hashtable query;
    Enumeration e = (query = UrlCodec.parseQuery(url)).keys();
    while(e.hasMoreElements()) {
      Object key = e.nextElement();
      Object value = query.get(key);
      params.put(key.toString(), value.toString());
    }
    // For example, "/a.png?w=100" gives "/a.png" and params {w=100}.
    return url.substring(0, i);
  }
  
  public UrlResource() {}
  
  /**
   * Returns null when name is null or the image cannot be created.
   */
  public static Image loadImage(String name) {
    try {
      if(name != null) {
        return Image.createImage(name);
      }
    } catch(Exception e) {
      Logger.logWarning("com.sonyericsson.uiengine.tools.Tools", new StringBuffer().append("LoadImage - Image not found '").append(name).append("'").toString());
    }
    return null;
  }
}
