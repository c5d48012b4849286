/*
 * Stand-in for the service's API, image, update and usage-report servers: computes every reply from the
 * state in the work folder (a copy of stubs/server/data made at first start, re-read on each request).
 *
 * State, all UTF-8 text:
 *   users/<login>.properties  key=value lines: id, password, name, avatar (file in images/), status, mood (an
 *                             icon name the client knows, e.g. happy), moodId, moodTime, updated, newMail,
 *                             friends (logins, comma-separated); times are yyyy-MM-ddTHH:mm:ssZ (UTC)
 *   users/<login>.activities  what the user did, one tab-separated line each, shown in the friends' feeds:
 *                             BlogAdd time blogId title body
 *                             StatusMoodUpdate time objectId text mood
 *                             PhotoAdd|MobilePhotoUpload time photoId albumId albumName paths (space-separated,
 *                             e.g. images/p1.png or uploads/1.jpg)
 *   users/<login>.comments    comments on the user's profile: id time authorLogin body (tab-separated)
 *   update.properties         version (newest offered), name, vendor, midlet (the MIDlet-1 value), jar (optional
 *                             file to serve; otherwise a jar holding only the manifest is built)
 *   tokens.properties         token=userId secret, one per login; uploads/, reports.txt: written here
 * Admin path (no token): GET http://<any host>/standin/status?user=bob&text=...&mood=... sets bob's status
 * and/or mood, mood time = now, and adds the matching status activity.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import server.StandInServer.Reply;
import server.StandInServer.Request;

final class Api {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern USER_CALL = Pattern.compile("/v1/users/(\\d+)/(profile|indicators|status|comments|friends/activities)(\\.atom)?");
    private static final String UPLOAD = "/roa/09/mediaitems/@me/@self/@defaultalbum";
    private static final String[] REPORT_KEYS = {"IMEI", "app", "appversion", "model", "mcc", "mnc", "cmcc", "cmnc", "dataReceived", "dataSent"};
    private final SecureRandom random = new SecureRandom();
    private final File work, users, uploads;

    Api(File dataDir, File workDir) throws IOException {
        work = workDir;
        users = new File(workDir, "users");
        uploads = new File(workDir, "uploads");
        if (!users.exists()) copy(dataDir, workDir);
        uploads.mkdirs();
    }

    Reply handle(Request r) throws IOException {
        String p = r.path, base = "http://" + r.host;
        if (p.equals("/roa/09/messaging/login")) return login(r);
        if (p.startsWith("/images/")) return file(new File(work, "images"), p);
        if (p.startsWith("/uploads/")) return file(uploads, p);
        if (p.equals("/standin/status")) return setStatus(r, base);
        if (p.endsWith("/datareceive.php")) return report(r);
        if (p.endsWith("/app")) return checkUpdate(r, base);
        if (p.startsWith("/app/") && (p.endsWith(".jad") || p.endsWith(".jar"))) return update(p, base);
        Matcher m = USER_CALL.matcher(p);
        if (!m.matches() && !p.equals(UPLOAD)) return text(404, "not found");
        // Only the oauth_token query parameter is looked up here. Unlike an OAuth 1.0 server, this
        // stub checks no request signature, nonce or timestamp, so any request that carries a
        // token issued by login gets through.
        Map<String, String> me = byToken(r.query.get("oauth_token"));
        if (me == null) return text(401, "unknown token");
        Reply reply;
        if (!m.matches()) {
            reply = upload(r, me, base);
        } else {
            Map<String, String> u = byId(m.group(1));
            String call = m.group(2);
            if (u == null) reply = text(404, "no such user");
            else if (call.equals("profile")) reply = xml(200, "<user>" + el("userid", u.get("id")) + el("displayname", u.get("name"))
                    + el("imageuri", base + "/images/" + u.get("avatar")) + el("lastupdateddate", u.get("updated")) + "</user>");
            else if (call.equals("indicators")) reply = xml(200, "<user>" + el("userid", u.get("id")) + "<indicators>"
                    + el("countnewmail", u.get("newMail")) + el("mailurl", base + "/mail/" + u.get("id")) + "</indicators></user>");
            else if (call.equals("status")) reply = xml(200, "<user>" + el("userid", u.get("id")) + el("moodId", u.get("moodId"))
                    + el("mood", u.get("mood")) + el("moodimageurl", base + "/moods/" + u.get("mood") + ".gif")
                    + el("status", u.get("status")) + el("moodlastupdated", u.get("moodTime")) + "</user>");
            else if (call.equals("comments")) reply = comments(u, base);
            else if (!u.get("id").equals(me.get("id"))) reply = text(403, "not your feed");
            else reply = feed(u, base);
        }
        reply.who = me.get("login");
        return reply;
    }

    private Reply login(Request r) throws IOException {
        String body = new String(r.body, UTF8);
        Map<String, String> u = user(unescape(tag(body, "username")));
        String pw = unescape(tag(body, "password"));
        if (u == null || pw == null || !pw.equals(u.get("password"))) {
            return xml(200, "<loginresult>" + el("error", "Invalid") + "</loginresult>");
        }
        String token = hex(), secret = hex();
        synchronized (this) {
            append(new File(work, "tokens.properties"), token + "=" + u.get("id") + " " + secret);
        }
        Reply reply = xml(200, "<loginresult>" + el("token", token) + el("tokenSecret", secret) + el("userId", u.get("id")) + "</loginresult>");
        reply.who = u.get("login");
        return reply;
    }

    /** Atom feed of what the user's friends did, newest first. */
    private Reply feed(Map<String, String> me, String base) throws IOException {
        List<String> entries = new ArrayList<String>();
        for (String login : String.valueOf(me.get("friends")).split(",")) {
            Map<String, String> f = user(login.trim());
            if (f == null) continue;
            String uid = f.get("id");
            String actor = "<activity:actor>" + el("id", base + "/users/" + uid) + el("title", f.get("name"))
                    + "<link rel=\"avatar\" href=\"" + esc(base + "/images/" + f.get("avatar")) + "\"/>"
                    + "<link rel=\"alternate\" href=\"" + esc(base + "/profile/" + uid) + "\"/></activity:actor>";
            for (String[] a : rows(new File(users, login.trim() + ".activities"))) {
                String term = a[0], head = "<updated>" + esc(a[1]) + "</updated><category term=\"" + esc(term) + "\"/>" + actor;
                String id = base + "/activity/" + uid + "/" + term + "/";
                String e;
                if (term.equals("BlogAdd") && a.length >= 5) {
                    e = el("id", id + a[2]) + head + "<activity:object>" + el("id", base + "/blog/" + uid + "/" + a[2])
                            + el("title", a[3]) + "</activity:object>" + el("content", a[4]);
                } else if (term.equals("StatusMoodUpdate") && a.length >= 5) {
                    e = el("id", id + a[2]) + head + "<activity:object>" + el("title", a[3]) + "</activity:object>"
                            + "<mood icon=\"" + esc(base + "/moods/" + a[4] + ".gif") + "\">" + esc(a[4]) + "</mood>";
                } else if ((term.equals("PhotoAdd") || term.equals("MobilePhotoUpload")) && a.length >= 6) {
                    StringBuilder o = new StringBuilder("<activity:object>").append(el("id", base + "/photos/" + a[2]))
                            .append("<source>").append(el("title", a[4])).append("</source>");
                    for (String path : a[5].split(" ")) {
                        if (path.length() > 0) o.append("<link rel=\"preview\" href=\"").append(esc(base + "/" + path)).append("\"/>");
                    }
                    e = el("id", id + a[3] + "/" + a[2]) + head + o + "</activity:object>";
                } else {
                    continue;
                }
                entries.add(a[1] + "\t<entry>" + e + "</entry>");
            }
        }
        Collections.sort(entries, Collections.reverseOrder());
        StringBuilder x = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:activity=\"http://activitystrea.ms/spec/1.0/\">");
        x.append(el("title", "Friends' activities of " + me.get("name"))).append(el("updated", now()));
        for (String e : entries) x.append('\n').append(e.substring(e.indexOf('\t') + 1));
        return xml(200, x.append("\n</feed>").toString());
    }

    private Reply comments(Map<String, String> u, String base) throws IOException {
        StringBuilder x = new StringBuilder("<user>").append(el("userid", u.get("id"))).append("<comments>");
        for (String[] c : rows(new File(users, u.get("login") + ".comments"))) {
            Map<String, String> a = c.length < 4 ? null : user(c[2]);
            if (a == null) continue;
            x.append("<comment>").append(el("id", c[0])).append(el("body", c[3])).append(el("author_name", a.get("name")))
                    .append(el("author_id", a.get("id"))).append(el("author_imageurl", base + "/images/" + a.get("avatar")))
                    .append(el("author_weburi", base + "/profile/" + a.get("id"))).append(el("created_date", pacific(c[1])))
                    .append("</comment>");
        }
        return xml(200, x.append("</comments></user>").toString());
    }

    private synchronized Reply upload(Request r, Map<String, String> me, String base) throws IOException {
        String caption = clean(r.query.containsKey("caption") ? r.query.get("caption") : "");
        String ext = String.valueOf(r.headers.get("content-type")).contains("png") ? "png" : "jpg";
        int n = 1;
        while (new File(uploads, n + ".txt").exists()) n++;
        Files.write(new File(uploads, n + "." + ext).toPath(), r.body);
        Files.write(new File(uploads, n + ".txt").toPath(), caption.getBytes(UTF8));
        append(new File(users, me.get("login") + ".activities"), "MobilePhotoUpload\t" + now() + "\t" + n + "\t0\tMobile uploads\tuploads/" + n + "." + ext);
        return xml(201, "<mediaItem>" + el("id", "" + n) + el("caption", caption) + el("url", base + "/uploads/" + n + "." + ext) + "</mediaItem>");
    }

    private synchronized Reply setStatus(Request r, String base) throws IOException {
        Map<String, String> u = user(String.valueOf(r.query.get("user")));
        if (u == null) return text(404, "no such user");
        Map<String, String> set = new LinkedHashMap<String, String>();
        if (r.query.containsKey("text")) set.put("status", clean(r.query.get("text")));
        if (r.query.containsKey("mood")) set.put("mood", clean(r.query.get("mood")));
        set.put("moodTime", now());
        File f = new File(users, u.get("login") + ".properties");
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(f.toPath(), UTF8)) {
            int e = line.indexOf('=');
            String key = e > 0 && !line.startsWith("#") ? line.substring(0, e).trim() : null;
            lines.add(set.containsKey(key) ? key + "=" + set.remove(key) : line);
        }
        for (Map.Entry<String, String> e : set.entrySet()) lines.add(e.getKey() + "=" + e.getValue());
        Files.write(f.toPath(), lines, UTF8);
        u = user(u.get("login"));
        append(new File(users, u.get("login") + ".activities"), "StatusMoodUpdate\t" + u.get("moodTime") + "\t"
                + System.currentTimeMillis() / 1000 + "\t" + u.get("status") + "\t" + u.get("mood"));
        Reply reply = text(200, u.get("login") + ": " + u.get("status") + " (" + u.get("mood") + ")");
        reply.who = u.get("login");
        return reply;
    }

    private synchronized Reply report(Request r) throws IOException {
        StringBuilder line = new StringBuilder(now());
        for (String k : REPORT_KEYS) line.append(' ').append(k).append('=').append(clean(String.valueOf(r.query.get(k))));
        append(new File(work, "reports.txt"), line.toString());
        return text(200, "ok");
    }

    private Reply checkUpdate(Request r, String base) throws IOException {
        String newest = kv(new File(work, "update.properties")).get("version");
        if (compare(newest, String.valueOf(r.query.get("revision"))) <= 0) return text(200, "");
        Reply reply = text(302, "");
        reply.location = base + "/app/" + newest + ".jad";
        return reply;
    }

    private Reply update(String p, String base) throws IOException {
        Map<String, String> u = kv(new File(work, "update.properties"));
        byte[] jar;
        if (u.get("jar") != null && u.get("jar").length() > 0) {
            jar = Files.readAllBytes(new File(work, u.get("jar")).toPath());
        } else {
            // Without a jar entry in update.properties, the jar built here holds only a manifest.
            // An update installed from it carries the MIDlet attributes but, unlike a real
            // release, no classes to run.
            Manifest mf = new Manifest();
            Attributes a = mf.getMainAttributes();
            a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
            a.putValue("MIDlet-Name", u.get("name"));
            a.putValue("MIDlet-Version", u.get("version"));
            a.putValue("MIDlet-Vendor", u.get("vendor"));
            a.putValue("MIDlet-1", u.get("midlet"));
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            new JarOutputStream(b, mf).close();
            jar = b.toByteArray();
        }
        if (p.endsWith(".jar")) return new Reply(200, "application/java-archive", jar);
        String jad = "MIDlet-Name: " + u.get("name") + "\nMIDlet-Version: " + u.get("version") + "\nMIDlet-Vendor: " + u.get("vendor")
                + "\nMIDlet-Jar-URL: " + base + "/app/" + u.get("version") + ".jar\nMIDlet-Jar-Size: " + jar.length
                + "\nMIDlet-1: " + u.get("midlet") + "\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n";
        return new Reply(200, "text/vnd.sun.j2me.app-descriptor", jad.getBytes(UTF8));
    }

    private static Reply file(File dir, String p) throws IOException {
        String name = p.substring(p.lastIndexOf('/') + 1);
        File f = new File(dir, name);
        if (name.length() == 0 || name.startsWith(".") || !f.isFile()) return text(404, "not found");
        return new Reply(200, name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg",
                Files.readAllBytes(f.toPath()));
    }

    // --- state ---

    private Map<String, String> user(String login) throws IOException {
        if (login == null || !login.matches("[A-Za-z0-9_.-]+")) return null;
        File f = new File(users, login + ".properties");
        if (!f.isFile()) return null;
        Map<String, String> u = kv(f);
        u.put("login", login);
        return u;
    }

    private Map<String, String> byId(String id) throws IOException {
        String[] names = users.list();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].endsWith(".properties")) {
                Map<String, String> u = user(names[i].substring(0, names[i].length() - ".properties".length()));
                if (u != null && id.equals(u.get("id"))) return u;
            }
        }
        return null;
    }

    private Map<String, String> byToken(String token) throws IOException {
        String v = token == null ? null : kv(new File(work, "tokens.properties")).get(token);
        return v == null ? null : byId(v.split(" ")[0]);
    }

    private static Map<String, String> kv(File f) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String line : f.isFile() ? Files.readAllLines(f.toPath(), UTF8) : new ArrayList<String>()) {
            int e = line.indexOf('=');
            if (e > 0 && !line.startsWith("#")) m.put(line.substring(0, e).trim(), line.substring(e + 1).trim());
        }
        return m;
    }

    private static List<String[]> rows(File f) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : f.isFile() ? Files.readAllLines(f.toPath(), UTF8) : new ArrayList<String>()) {
            if (line.trim().length() > 0 && !line.startsWith("#")) rows.add(line.split("\t"));
        }
        return rows;
    }

    private static void append(File f, String line) throws IOException {
        Writer w = new OutputStreamWriter(new FileOutputStream(f, true), UTF8);
        try { w.write(line + "\n"); } finally { w.close(); }
    }

    private static void copy(File from, File to) throws IOException {
        to.mkdirs();
        File[] files = from.listFiles();
        if (files == null) throw new IOException("no data folder: " + from);
        for (File f : files) {
            if (f.isDirectory()) copy(f, new File(to, f.getName()));
            else Files.copy(f.toPath(), new File(to, f.getName()).toPath());
        }
    }

    // --- formats ---

    private static String now() {
        return format(new Date(), "UTC") + "Z";
    }

    /** Comment dates go out in UTC-8 without a zone: the client adds 8 hours to them, and to no other date. */
    private static String pacific(String utc) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format(f.parse(utc), "GMT-08:00");
        } catch (java.text.ParseException e) {
            return utc;
        }
    }

    private static String format(Date d, String zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(d);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String unescape(String s) {
        return s == null ? null : s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String clean(String s) {
        return s.replaceAll("[\\x00-\\x1f]", " ");
    }

    private static String el(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    private String hex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    private static Reply xml(int code, String body) {
        return new Reply(code, "application/xml; charset=UTF-8", body.getBytes(UTF8));
    }

    private static Reply text(int code, String body) {
        return new Reply(code, "text/plain; charset=UTF-8", body.getBytes(UTF8));
    }
}
