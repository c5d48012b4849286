// Stand-in for the phone's application manager. getApplication(null, null) is the calling
// application, which is running; this stand-in knows no other. installApplication downloads the
// descriptor and the archive into c:/other/installed/ under the emulator's file-system root
// (<user.home>/.microemulator/filesystem); the new version is what a later start would run.
package com.sonyericsson.ams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApplicationManager {
    private static ApplicationManager manager;
    private final Application self = new Application();

    private ApplicationManager() {
    }

    public static synchronized ApplicationManager getApplicationManager() {
        if (manager == null) manager = new ApplicationManager();
        return manager;
    }

    public Application getApplication(String name, String vendor) throws NoSuchApplicationException {
        if (name != null || vendor != null) throw new NoSuchApplicationException(name + " by " + vendor);
        return self;
    }

    public void installApplication(String jadUrl, String jarUrl, boolean force) throws IOException {
        File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c:/other/installed");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        fetch(jadUrl, dir);
        fetch(jarUrl, dir);
    }

    private static void fetch(String url, File dir) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (c.getResponseCode() != 200) throw new IOException(url + ": HTTP " + c.getResponseCode());
            String name = c.getURL().getPath();
            File f = new File(dir, name.substring(name.lastIndexOf('/') + 1));
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(f);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            c.disconnect();
        }
    }
}
