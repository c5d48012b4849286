/*
 * Asks an update server, by HTTP GET, whether a newer build exists, and installs it through the
 * platform application manager. run builds a query with network codes, locale, platform, model and
 * revision, and follows redirects until it reaches a .jad or .jar address. It stores that address
 * in resolvedUrl and in each queued entry's endpoint, then tells the listener once whether any
 * address was found. installUpdates reads those stored addresses, so it must be called only after
 * run has finished, because resolvedUrl stays null until then.
 */
package unnamed;

import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.ams.NoSuchApplicationException;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Checks for application updates from a remote server.
 * Queries multiple URLs and installs new versions if available.
 */
public final class AppUpdateChecker implements Runnable
{
    /** Callback listener for update check completion */
    public StateListener listener;
    
    private String baseUrl;
    private String updateType;
    private String resolvedUrl;
    /**
     * Queued NetworkStats entries; run fills each entry's endpoint and installUpdates installs
     * from it.
     */
    private Vector entries;

    public AppUpdateChecker(String baseUrl, String updateType)
    {
        this.listener = null;
        this.baseUrl = baseUrl;
        this.updateType = updateType;
        this.resolvedUrl = null;
        this.entries = new Vector();
    }

    /**
     * Installs every non-empty entry endpoint first, then the main resolvedUrl. Returns false at
     * the first failed entry without trying the rest, and returns true only when the main install
     * also succeeds.
     */
    public final boolean installUpdates()
    {
        for (int i = 0; i < entries.size(); i++)
        {
            NetworkStats entry = (NetworkStats)entries.elementAt(i);

            if (entry.endpoint.length() > 0)
            {
                try
                {
                    // Before each entry install, the application returned for null arguments is
                    // stopped when its status is 3; any exception here is ignored, so the install
                    // still goes ahead.
                    Application app = ApplicationManager.getApplicationManager().getApplication(null, null);

                    if (app != null && app.getStatus() == 3)
                    {
                        app.stop();
                    }
                }
                catch (NoSuchApplicationException e) {}
                catch (IllegalStateException e) {}
                catch (Exception e) {}

                if (!installFromUrl(entry.endpoint))
                {
                    return false;
                }
            }
        }

        // An empty resolvedUrl means the server gave no installable address, and it yields false
        // even when every entry install succeeded.
        if (resolvedUrl.length() > 0 && installFromUrl(resolvedUrl))
        {
            return true;
        }

        return false;
    }

    public final void run()
    {
        // The main query uses updateType; entries are queried with a null type, which
        // StringBuffer.append writes as the text null.
        resolvedUrl = buildQueryUrl(baseUrl, updateType);
        boolean hasUpdate = resolvedUrl.length() > 0;

        for (int i = 0; i < entries.size(); i++)
        {
            NetworkStats entry = (NetworkStats)entries.elementAt(i);

            entry.endpoint = buildQueryUrl(baseUrl, null);

            if (entry.endpoint.length() > 0)
            {
                hasUpdate = true;
            }
        }

        // The listener is dropped after its single callback, so a later run reports only if a new
        // listener is set.
        if (listener != null)
        {
            listener.onResult(this, hasUpdate);
            listener = null;
        }
    }

    /**
     * Query parameters come from network and locale system properties plus application constants.
     * The finished URL goes through resolveRedirects, so the return is either an installable
     * .jad/.jar address or an empty string.
     */
    private String buildQueryUrl(String baseUrl, String type)
    {
        String mcc = System.getProperty("com.sonyericsson.net.mcc");
        String mnc = System.getProperty("com.sonyericsson.net.mnc");
        String cmcc = System.getProperty("com.sonyericsson.net.cmcc");
        String cmnc = System.getProperty("com.sonyericsson.net.cmnc");
        String locale = System.getProperty("microedition.locale");

        StringBuffer url = new StringBuffer().append(baseUrl);
        url.append("?plf=").append(LocaleInfo.platform);
        url.append("&locale=").append(locale);
        url.append("&model=").append(LocaleInfo.platformFamily);
        url.append("&mcc=").append(mcc);
        url.append("&mnc=").append(mnc);
        url.append("&cmcc=").append(cmcc);
        url.append("&cmnc=").append(cmnc);
        url.append("&revision=").append(AppInfo.version);
        url.append("&type=").append(type);

        return resolveRedirects(url.toString());
    }

    /**
     * Returns the installable address the server points to, or an empty string. A 200 reply or any
     * failure leaves the result empty, and a 301 is always followed. A 302 is followed only when
     * its Location starts with http and ends in neither .jad nor .jar; otherwise that Location
     * becomes the result. Each hop opens a new connection through recursion.
     */
    private String resolveRedirects(String url)
    {
        String result = "";
        HttpConnection connection = null;

        try
        {
            connection = (HttpConnection)Connector.open(url);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "*/*");

            int responseCode = connection.getResponseCode();

            if (responseCode != 200)
            {
                if (responseCode == 301)
                {
                    String location = connection.getHeaderField("Location");

                    try
                    {
                        // The connection is closed and set to null before recursing, so the
                        // finally block does not close it a second time.
                        connection.close();
                        connection = null;
                    }
                    catch (IOException e) {}

                    return resolveRedirects(location);
                }

                if (responseCode == 302)
                {
                    String location = connection.getHeaderField("Location");

                    // Example: a 302 whose Location starts with http and ends in .jar stops here
                    // and becomes the result, while one ending in .html is followed.
                    if (!location.endsWith(".jad") && !location.endsWith(".jar") && location.startsWith("http"))
                    {
                        try
                        {
                            connection.close();
                            connection = null;
                        }
                        catch (IOException e) {}

                        return resolveRedirects(location);
                    }
                    else
                    {
                        result = location;
                    }
                }
            }
        }
        catch (Throwable e) {}
        finally
        {
            try
            {
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (Throwable e) {}
        }

        // Final filter: the result must start with http and end in .jad or .jar, or it is replaced
        // by an empty string.
        if (!result.startsWith("http") || (!result.endsWith(".jad") && !result.endsWith(".jar")))
        {
            result = "";
        }

        return result;
    }

    /**
     * Derives the paired descriptor and archive address by swapping the extension, so an address
     * ending app.jad also yields app.jar, and asks the application manager to install both. An
     * address with neither extension, or an exception during install, gives false.
     */
    private static boolean installFromUrl(String url)
    {
        String jadUrl;
        String jarUrl;

        if (url.endsWith(".jad"))
        {
            jadUrl = url;
            StringBuffer sb = new StringBuffer();
            sb.append(url.substring(0, jadUrl.length() - ".jad".length()));
            sb.append(".jar");
            jarUrl = sb.toString();
        }
        else if (url.endsWith(".jar"))
        {
            jarUrl = url;
            StringBuffer sb = new StringBuffer();
            sb.append(url.substring(0, jarUrl.length() - ".jar".length()));
            sb.append(".jad");
            jadUrl = sb.toString();
        }
        else
        {
            return false;
        }

        try
        {
            ApplicationManager.getApplicationManager().installApplication(jadUrl, jarUrl, true);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
