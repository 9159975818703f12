/*
 * Stands in for the app's backend HTTP server (the front controller JsonFrontController.ashx with its
 * op= operations, CaptchaImageController.ashx, Thumbnail.ashx, Image.ashx, the advert package download)
 * and for the outside reverse geocoder that the client calls at http://maps.google.com/maps/geo.
 * Protocol: ../shared/reference/server.md, from the repository root. Plain Java SE 8, com.sun.net.httpserver,
 * all state in memory (static fields below; lost when the process stops).
 *
 * Run:  java [-Dserver.latestVersion=1.0.1] [-Dserver.jadUrl=URL] [-Dserver.jarUrl=URL] [-Dserver.archiveUrl=URL]
 *            [-Dserver.advertDir=DIR] -cp target/classes fentarelserver.FentarelServer PORT [LATEST_VERSION]
 *       PORT 0 picks a free port; "listening on PORT" is printed at start. Point the JAD property
 *       Fentarel-FootprintBaseURL at http://127.0.0.1:PORT/JsonFrontController.ashx, and the phone JVM's HTTP proxy
 *       (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT) here for the geocoder (absolute-URI requests are served).
 * Update check: answers only when LATEST_VERSION (arg 2 or server.latestVersion) is newer than FromVersion; the
 *       jar/archive URLs default to the JAD URL with .jar/.zip.
 * Adverts: server.advertDir holds <id>.trfs packages and adverts.txt, one trip a line:
 *       id;name;swLat,swLon;neLat,neLon   (# starts a comment). LastModifiedOn = the .trfs file's mtime.
 *       Download: BASE?op=GetAdvertisementTripPackage&TripId=<id> (as ServerComms.getMultipartFile asks),
 *       MultiFileStream framing: UTF package name (= trip id), int file count, then per file long size, UTF name,
 *       bytes: "<id>.trfs" and every file of the package's data folder <id>/ (Manifest, <clip>.snd, <image>.img).
 * Errors: an op error is HTTP 200 with Exception.Type/Message/Detail props (ServerComms checks 200 bodies for
 *       Exception.Type; MicroEmulator's HttpConnection cannot read the body of a 4xx/5xx reply, so a 500 would lose
 *       the type and message). Image/package errors are a 404 with the same props body.
 * Captcha: CaptchaImageController.ashx draws a fresh 5-digit code into a PNG and remembers it for the caller's
 *       session (cookie FentarelSession, set here; or ss= if given). Register requires the Captcha to match it.
 */
package fentarelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class FentarelServer implements HttpHandler {

    static class Fail extends Exception {
        final String type, detail;
        Fail(String type, String msg, String detail) { super(msg); this.type = type; this.detail = detail; }
        Fail(String msg) { this("ServerException", msg, ""); }
    }
    static class User { long id; String name, pass, email, full, status = "", pos = "", loc = "", flags = "", publicity = "FriendsOnly"; int country; long imageId; }
    static class Fp { long id, owner; String guid, name, desc = "", tags = "", publicity, city = "", cc = ""; long tz; boolean fin;
        TreeMap<Integer, double[]> pts = new TreeMap<Integer, double[]>();
        int end() { return pts.isEmpty() ? 0 : pts.lastKey().intValue(); } }
    static class Media { long id, owner; byte[] data; String type, file; int w, h, created; }
    static class Photo { long id, fp, media, owner; int takenOn; String pos, desc; }
    static class Crumb { long id, owner, imageId, lang; int created, cat; String name, pos, loc, tags, desc, city, cc, publicity; }
    static class Msg { long id, author; int created; String content; }
    static class Conv { long id; String subject; List<Long> members = new ArrayList<Long>(); List<Msg> msgs = new ArrayList<Msg>();
        Map<Long, Long> read = new HashMap<Long, Long>(); Msg last() { return msgs.get(msgs.size() - 1); } }
    static class Notif { long id, to, actor, crumb, fp; int on; String type, crumbName = "", fpName = "", photoDesc = "", str = ""; }
    static class Signal { String name; long about; List<Notif> items = new ArrayList<Notif>(); }

    static final Object LOCK = new Object();
    static final Map<Long, User> users = new LinkedHashMap<Long, User>();
    static final Map<String, Long> sessions = new HashMap<String, Long>();
    static final Map<String, String> captchas = new HashMap<String, String>();
    static final Set<String> friends = new HashSet<String>();
    static final Map<Long, Fp> fps = new LinkedHashMap<Long, Fp>();
    static final Map<Long, Media> media = new HashMap<Long, Media>();
    static final List<Photo> photos = new ArrayList<Photo>();
    static final Map<Long, Crumb> crumbs = new LinkedHashMap<Long, Crumb>();
    static final Map<Long, Conv> convs = new LinkedHashMap<Long, Conv>();
    static final List<Notif> notifs = new ArrayList<Notif>();
    static final Map<Long, List<Signal>> signals = new HashMap<Long, List<Signal>>();
    static long nextUser = 1001, nextFp = 501, nextMedia = 9001, nextPhoto = 7001, nextCrumb = 301, nextConv = 41, nextMsg = 601, nextNotif = 88;
    static String latestVersion;
    static final Random rnd = new Random();

    static final String[] CATEGORIES = {"Food and drink", "Sights", "Shopping", "Nightlife", "Accommodation", "Transport", "Other"};
    // id, name, ISO code, south, west, north, east (ids as in the client's Friend country table)
    static final Object[][] COUNTRIES = {
        {253, "United Kingdom", "GB", 49.8, -8.7, 60.9, 1.8}, {116, "Ireland", "IE", 51.4, -10.7, 55.4, -5.9},
        {81, "France", "FR", 41.3, -5.2, 51.1, 9.6}, {90, "Germany", "DE", 47.2, 5.8, 55.1, 15.1},
        {225, "Spain", "ES", 35.9, -9.4, 43.8, 4.4}, {196, "Portugal", "PT", 36.9, -9.6, 42.2, -6.2},
        {119, "Italy", "IT", 36.6, 6.6, 47.1, 18.6}, {173, "Netherlands", "NL", 50.7, 3.3, 53.6, 7.3},
        {24, "Belgium", "BE", 49.5, 2.5, 51.5, 6.4}, {233, "Switzerland", "CH", 45.8, 5.9, 47.9, 10.5},
        {15, "Austria", "AT", 46.4, 9.5, 49.0, 17.2}, {223, "South Africa", "ZA", -34.9, 16.4, -22.1, 32.9},
        {1005, "USA, California", "US-CA", 32.5, -124.5, 42.0, -114.1}, {1034, "USA, New York", "US-NY", 40.5, -79.8, 45.0, -71.8},
        {1043, "USA, Texas", "US-TX", 25.8, -106.7, 36.5, -93.5}, {1009, "USA, Florida", "US-FL", 24.5, -87.6, 31.0, -80.0}};
    // place, city, lat, lon: the geocoder names the nearest one (within 100 km)
    static final Object[][] PLACES = {
        {"Westminster", "London", 51.4995, -0.1248}, {"Soho", "London", 51.5136, -0.1365}, {"City of London", "London", 51.5155, -0.0922},
        {"Temple Bar", "Dublin", 53.3454, -6.2637}, {"Louvre", "Paris", 48.8606, 2.3376}, {"Mitte", "Berlin", 52.52, 13.405},
        {"Sol", "Madrid", 40.4168, -3.7038}, {"Baixa", "Lisbon", 38.7107, -9.1365}, {"Centro Storico", "Rome", 41.8986, 12.4769},
        {"Centrum", "Amsterdam", 52.3731, 4.8922}, {"City Bowl", "Cape Town", -33.9249, 18.4241}, {"Sandton", "Johannesburg", -26.1076, 28.0567},
        {"Manhattan", "New York", 40.7831, -73.9712}, {"Union Square", "San Francisco", 37.7879, -122.4075}, {"Hollywood", "Los Angeles", 34.0928, -118.3287}};

    public static void main(String[] args) throws IOException {
        latestVersion = args.length > 1 ? args[1] : System.getProperty("server.latestVersion");
        HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        server.createContext("/", new FentarelServer());
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    // ---------------------------------------------------------------- HTTP
    Map<String, List<String>> params;
    byte[] file;
    String fileName = "", session;

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), op = "";
        int code = 200;
        boolean props = false;
        byte[] out;
        String type = "text/plain; charset=utf-8";
        try {
            synchronized (LOCK) {
                FentarelServer r = new FentarelServer();
                r.read(ex);
                String p = path.toLowerCase();
                op = r.get("op") == null ? "" : r.get("op");
                if (p.endsWith("/maps/geo")) { out = utf8(geocodeXml(r.get("q"))); type = "text/xml; charset=utf-8"; }
                else if (p.endsWith("captchaimagecontroller.ashx")) { out = r.captcha(ex); type = "image/png"; }
                else if (p.endsWith("thumbnail.ashx") || p.endsWith("image.ashx")) {
                    Media m = media.get(Long.valueOf(r.num("MediaId")));
                    if (m == null) throw new Fail("NotFoundException", "No image " + r.get("MediaId"), "");
                    out = m.data; type = m.type;
                    if (p.endsWith("thumbnail.ashx")) { byte[] t = thumb(m.data); if (t != null) { out = t; type = "image/png"; } }
                }
                else if (op.equalsIgnoreCase("GetAdvertisementTripPackage")) { out = advertPackage(r.num("TripId")); type = "application/octet-stream"; }
                else { props = true; out = utf8(r.op(op)); }
            }
        } catch (Fail f) {
            code = props ? 200 : 404;
            out = utf8(new P().a("Exception.Type", f.type).a("Exception.Message", f.getMessage()).a("Exception.Detail", f.detail).toString());
        } catch (Exception e) {
            e.printStackTrace();
            code = props ? 200 : 500;
            out = utf8(new P().a("Exception.Type", "ServerException").a("Exception.Message", "Server error: " + e).a("Exception.Detail", "").toString());
        }
        System.out.println(ex.getRequestMethod() + " " + path + (op.length() > 0 ? " op=" + op : "") + " -> " + code + " (" + out.length + " bytes)");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    void read(HttpExchange ex) throws IOException {
        params = new HashMap<String, List<String>>();
        parseForm(ex.getRequestURI().getRawQuery());
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) for (String c : cookie.split(";")) if (c.trim().startsWith("FentarelSession=")) session = c.trim().substring(16);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        byte[] body = bo.toByteArray();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        if (body.length == 0) return;
        if (ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, "ISO-8859-1"));
        else if (ct.toLowerCase().startsWith("multipart/")) parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
        else file = body;
    }

    void parseForm(String s) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.length() == 0) continue;
            int i = kv.indexOf('=');
            add(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    void add(String k, String v) {
        k = k.toLowerCase();
        if (!params.containsKey(k)) params.put(k, new ArrayList<String>());
        params.get(k).add(v);
    }

    void parseMultipart(byte[] b, String boundary) throws IOException {
        byte[] sep = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(b, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int next = indexOf(b, sep, start);
            if (next < 0) break;
            int hEnd = indexOf(b, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (hEnd < 0 || hEnd > next) break;
            String head = new String(b, start, hEnd - start, "UTF-8");
            byte[] part = Arrays.copyOfRange(b, hEnd + 4, Math.max(hEnd + 4, next - 2));
            String name = attr(head, "name"), fn = attr(head, "filename");
            if (fn == null && !head.toLowerCase().contains("content-type:")) add(name == null ? "" : name, new String(part, "UTF-8"));
            else if (file == null) { file = part; fileName = fn == null ? "" : fn; }
            pos = next;
        }
    }

    static String attr(String head, String a) {
        int i = head.indexOf(" " + a + "=\"");
        if (i < 0) i = head.indexOf(";" + a + "=\"");
        if (i < 0) return null;
        i += a.length() + 3;
        return head.substring(i, head.indexOf('"', i));
    }

    static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** %XX and + decoding: the bytes as UTF-8, or ISO-8859-1 where they are not valid UTF-8. */
    static String decode(String s) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') bo.write(' ');
            else if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) { bo.write(Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
            else { byte[] u = String.valueOf(c).getBytes(Charset.forName("UTF-8")); bo.write(u, 0, u.length); }
        }
        byte[] b = bo.toByteArray();
        try {
            return Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, Charset.forName("ISO-8859-1"));
        }
    }

    static boolean isHex(String s, int i) { return i < s.length() && Character.digit(s.charAt(i), 16) >= 0; }

    static byte[] utf8(String s) { return s.getBytes(Charset.forName("UTF-8")); }

    /** Builds a "props" reply: Key: value CR LF, CR/LF inside values turned into spaces. */
    static class P {
        final StringBuilder b = new StringBuilder();
        P a(String k, Object v) {
            b.append(k).append(": ").append(v == null ? "" : String.valueOf(v).replace('\r', ' ').replace('\n', ' ')).append("\r\n");
            return this;
        }
        public String toString() { return b.toString(); }
    }

    String get(String k) { List<String> l = params.get(k.toLowerCase()); return l == null ? null : l.get(0); }
    String str(String k) { String v = get(k); return v == null ? "" : v; }
    /** All values of a repeated or comma-separated parameter, in order. */
    List<String> list(String k) {
        List<String> r = new ArrayList<String>(), l = params.get(k.toLowerCase());
        if (l != null) for (String v : l) for (String x : v.split(",")) if (x.trim().length() > 0) r.add(x.trim());
        return r;
    }
    long num(String k) throws Fail {
        String v = get(k);
        try { return v == null || v.length() == 0 ? 0 : Long.parseLong(v.trim()); }
        catch (NumberFormatException e) { throw new Fail("ArgumentException", "Bad number for " + k + ": " + v, ""); }
    }
    static double[] pos(String v) {
        try {
            int c = v.indexOf(',');
            return new double[]{Double.parseDouble(v.substring(0, c).trim()), Double.parseDouble(v.substring(c + 1).trim())};
        } catch (Exception e) { return null; }
    }
    static String fmt(double d) { return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString(); }
    static int now() { return (int) (System.currentTimeMillis() / 1000); }

    /** The caller: the user bound to ss, else the user named by idKey (u or UserId), else null. */
    User me(String idKey) throws Fail {
        Long s = get("ss") == null ? null : sessions.get(get("ss"));
        if (s != null && users.containsKey(s)) return users.get(s);
        return idKey == null ? null : users.get(Long.valueOf(num(idKey)));
    }
    User need(String idKey) throws Fail {
        User u = me(idKey);
        if (u == null) throw new Fail("AuthenticationException", "Please log in first", "ss=" + get("ss") + " " + idKey + "=" + get(idKey));
        return u;
    }
    static boolean isFriend(long a, long b) { return friends.contains(Math.min(a, b) + ":" + Math.max(a, b)); }
    static List<User> friendsOf(long a) {
        List<User> r = new ArrayList<User>();
        for (User u : users.values()) if (u.id != a && isFriend(a, u.id)) r.add(u);
        return r;
    }
    static boolean visible(User viewer, long owner, String publicity) {
        long v = viewer == null ? 0 : viewer.id;
        return v == owner || "Public".equalsIgnoreCase(publicity) || ("FriendsOnly".equalsIgnoreCase(publicity) && isFriend(v, owner));
    }
    int[] page(String list) {
        List<String> p = list("__pg_" + list);
        try { return new int[]{Integer.parseInt(p.get(0)), Integer.parseInt(p.get(1))}; } catch (Exception e) { return new int[]{0, 50}; }
    }
    static <T> List<T> slice(List<T> l, int[] pg) { return l.subList(Math.min(pg[0], l.size()), Math.min(pg[0] + pg[1], l.size())); }

    // ---------------------------------------------------------------- operations
    String op(String op) throws Exception {
        P p = new P();
        String o = op.toLowerCase();
        if (o.equals("getsession")) {
            if (get("ss") != null && !sessions.containsKey(get("ss"))) sessions.put(get("ss"), Long.valueOf(0));
            p.a("Categories._count", CATEGORIES.length);
            for (int i = 0; i < CATEGORIES.length; i++) p.a("Categories." + i + ".CategoryId", i + 1).a("Categories." + i + ".Name", CATEGORIES[i]);
        } else if (o.equals("login")) {
            User u = byName(str("Username"));
            if (u == null || !u.pass.equals(str("Password"))) return p.a("LoginResult", "false").toString();
            if (get("ss") != null) sessions.put(get("ss"), Long.valueOf(u.id));
            p.a("LoginResult", "true").a("User.UserId", u.id).a("User.UserName", u.name).a("User.FullName", u.full).a("User.Status", u.status)
             .a("User.Flags", u.flags).a("User.DefaultFootprintPublicity", u.publicity).a("User.CountryId", u.country).a("User.ImageId", u.imageId);
        } else if (o.equals("register")) {
            register(p);
        } else if (o.equals("getcountrybyposition")) {
            double[] ll = pos(str("Position"));
            Object[] c = ll == null ? null : country(ll[0], ll[1]);
            if (c != null) p.a("Country.CountryId", c[0]).a("Country.Name", c[1]).a("Country.Iso3166", c[2]);
        } else if (o.equals("checkforapplicationupgrade")) {
            if (latestVersion != null && compareVersions(latestVersion, str("FromVersion")) > 0) {
                String jad = System.getProperty("server.jadUrl", "http://www.server.example/download/app.jad");
                String stem = jad.endsWith(".jad") ? jad.substring(0, jad.length() - 4) : jad;
                p.a("Application.Version", latestVersion).a("Application.JadUrl", jad)
                 .a("Application.JarUrl", System.getProperty("server.jarUrl", stem + ".jar")).a("Application.ArchiveUrl", System.getProperty("server.archiveUrl", stem + ".zip"));
            }
        } else if (o.equals("savefootprint") || o.equals("addfootprintpoints")) {
            saveFootprint(o.equals("savefootprint"), p);
        } else if (o.equals("getfootprints")) {
            User me = me("u");
            List<Fp> l = new ArrayList<Fp>();
            for (Fp f : fps.values()) if (f.owner == num("UserId") && visible(me, f.owner, f.publicity)) l.add(f);
            Collections.sort(l, new Comparator<Fp>() { public int compare(Fp a, Fp b) { return b.end() != a.end() ? Integer.compare(b.end(), a.end()) : Long.compare(b.id, a.id); } });
            l = slice(l, page("Footprints"));
            p.a("Footprints._count", l.size());
            for (int i = 0; i < l.size(); i++) fpProps(p, "Footprints." + i, l.get(i));
        } else if (o.equals("getfootprintlevelpoints")) {
            Fp f = fps.get(Long.valueOf(num("FootprintId")));
            List<Map.Entry<Integer, double[]>> pts = new ArrayList<Map.Entry<Integer, double[]>>();
            if (f != null && visible(me("u"), f.owner, f.publicity)) pts.addAll(f.pts.entrySet());
            p.a("LevelPoints.Points._count", pts.size());
            for (int i = 0; i < pts.size(); i++) p.a("LevelPoints.Points." + i, fmt(pts.get(i).getValue()[0]) + "," + fmt(pts.get(i).getValue()[1]));
            for (int i = 0; i < pts.size(); i++) p.a("LevelPoints.Times." + i, pts.get(i).getKey());
            for (int i = 0; i < pts.size(); i++) p.a("LevelPoints.Flags." + i, (int) pts.get(i).getValue()[2]);
        } else if (o.equals("uploadfootprintimage")) {
            User me = need("u");
            Fp f = fps.get(Long.valueOf(num("FootprintId")));
            if (f == null) throw new Fail("NotFoundException", "This footprint is not on the server", "FootprintId=" + get("FootprintId"));
            if (f.owner != me.id) throw new Fail("AccessDeniedException", "You cannot add photos to somebody else's footprint", "FootprintId=" + f.id + " OwnerId=" + f.owner + " RequesterId=" + me.id);
            Media m = storeMedia(me);
            Photo ph = new Photo();
            ph.id = nextPhoto++; ph.fp = f.id; ph.media = m.id; ph.owner = me.id; ph.takenOn = (int) num("TakenOn"); ph.desc = str("Description"); ph.pos = "";
            long best = Long.MAX_VALUE;
            for (Map.Entry<Integer, double[]> e : f.pts.entrySet())
                if (Math.abs((long) e.getKey() - ph.takenOn) < best) { best = Math.abs((long) e.getKey() - ph.takenOn); ph.pos = fmt(e.getValue()[0]) + "," + fmt(e.getValue()[1]); }
            photos.add(ph);
            mediaProps(p, m);
            p.a("FootprintPhoto.FootprintPhotoId", ph.id).a("FootprintPhoto.FootprintId", f.id).a("FootprintPhoto.UserId", me.id).a("FootprintPhoto.TakenOn", ph.takenOn)
             .a("FootprintPhoto.Position", ph.pos).a("FootprintPhoto.Description", ph.desc).a("FootprintPhoto.TimeZoneOffset", f.tz);
            if (!"Private".equalsIgnoreCase(f.publicity)) {
                for (User fr : friendsOf(me.id)) { Notif n = notify(fr.id, me, "NewFootprintPhoto"); n.fp = f.id; n.fpName = f.name; n.photoDesc = ph.desc; }
            }
        } else if (o.equals("getfootprintphotos")) {
            Fp f = fps.get(Long.valueOf(num("FootprintId")));
            List<Photo> l = new ArrayList<Photo>();
            if (f != null && visible(me("u"), f.owner, f.publicity)) for (Photo ph : photos) if (ph.fp == f.id) l.add(ph);
            p.a("FootprintPhotos._count", l.size());
            for (int i = 0; i < l.size(); i++) {
                Photo ph = l.get(i);
                String k = "FootprintPhotos." + i + ".";
                p.a(k + "FootprintPhotoId", ph.id).a(k + "FootprintId", ph.fp).a(k + "TakenOn", ph.takenOn).a(k + "MediaId", ph.media).a(k + "Position", ph.pos).a(k + "Description", ph.desc);
            }
        } else if (o.equals("uploadimage")) {
            mediaProps(p, storeMedia(need("u")));
        } else if (o.equals("savebreadcrumb")) {
            saveBreadcrumb(p);
        } else if (o.equals("getbreadcrumbs")) {
            User me = me("u");
            List<Crumb> l = new ArrayList<Crumb>();
            for (Crumb c : crumbs.values()) if (c.owner == num("UserId") && visible(me, c.owner, c.publicity)) l.add(0, c);
            l = slice(l, page("Breadcrumbs"));
            p.a("Breadcrumbs._count", l.size());
            for (int i = 0; i < l.size(); i++) {
                Crumb c = l.get(i);
                String k = "Breadcrumbs." + i + ".";
                p.a(k + "BreadcrumbId", c.id).a(k + "UserId", c.owner).a(k + "CreatedOn", c.created).a(k + "Name", c.name).a(k + "Position", c.pos).a(k + "Location", c.loc)
                 .a(k + "ImageId", c.imageId).a(k + "CategoryId", c.cat).a(k + "Tags", c.tags).a(k + "Description", c.desc).a(k + "City.Name", c.city).a(k + "Country.Iso3166", c.cc)
                 .a(k + "Publicity", c.publicity);
            }
        } else if (o.equals("saveuserstatus")) {
            User me = need("UserId");
            me.status = str("Status");
            for (User fr : friendsOf(me.id)) { statusSignal(fr.id, me.id); notify(fr.id, me, "StatusChanged").str = me.status; }
            p.a("User.UserId", me.id).a("User.Status", me.status);
        } else if (o.equals("saveuserposition")) {
            User me = need("UserId");
            double[] ll = pos(str("Position"));
            if (ll == null) throw new Fail("ArgumentException", "The position is missing or not readable", "Position=" + get("Position"));
            me.pos = fmt(ll[0]) + "," + fmt(ll[1]);
            me.loc = (String) geocode(ll[0], ll[1])[0];
            for (User fr : friendsOf(me.id)) statusSignal(fr.id, me.id);
            p.a("User.UserId", me.id).a("User.CurrentPosition", me.pos).a("User.CurrentLocation", me.loc);
        } else if (o.equals("getuserrelations")) {
            User me = me("UserId");
            List<User> l = me == null ? new ArrayList<User>() : friendsOf(me.id);
            p.a("Relations._count", l.size());
            for (int i = 0; i < l.size(); i++) userProps(p, "Relations." + i + ".User2.", l.get(i));
        } else if (o.equals("getusers")) {
            User me = me("u");
            String t = str("Text").toLowerCase();
            List<User> l = new ArrayList<User>();
            for (User u : users.values()) {
                if (me != null && (u.id == me.id || ("true".equals(get("ExcludeFriends")) && isFriend(me.id, u.id)))) continue;
                if (u.name.toLowerCase().contains(t) || u.full.toLowerCase().contains(t) || u.email.toLowerCase().contains(t)) l.add(u);
            }
            l = slice(l, new int[]{0, 50});
            p.a("Users._count", l.size());
            for (int i = 0; i < l.size(); i++) userProps(p, "Users." + i + ".", l.get(i));
        } else if (o.equals("inviteusers")) {
            User me = need("u");
            List<String> ids = list("UserIds");
            int n = 0;
            for (String id : ids) {
                User u = users.get(Long.valueOf(Long.parseLong(id)));
                if (u == null) throw new Fail("NotFoundException", "There is no user " + id, "UserIds=" + id);
                if (u.id == me.id || isFriend(me.id, u.id)) continue;
                friends.add(Math.min(me.id, u.id) + ":" + Math.max(me.id, u.id));
                notify(u.id, me, "FriendInvitation");
                p.a("InvitedUsers." + n++ + ".UserId", u.id);
            }
            p.a("InvitedUsers._count", n);
        } else if (o.equals("getnotifications")) {
            User me = me("u");
            List<Notif> l = new ArrayList<Notif>();
            if (me != null) for (Notif n : notifs) if (n.to == me.id) l.add(0, n);
            l = slice(l, page("Notifications"));
            p.a("Notifications._count", l.size());
            for (int i = 0; i < l.size(); i++) notifProps(p, "Notifications." + i + ".", l.get(i));
        } else if (o.equals("getsignals")) {
            User me = me("u");
            List<Signal> l = me == null ? null : signals.remove(Long.valueOf(me.id));
            if (l == null) l = new ArrayList<Signal>();
            p.a("Signals._count", l.size());
            for (int i = 0; i < l.size(); i++) {
                Signal s = l.get(i);
                String k = "Signals." + i + ".Data";
                p.a("Signals." + i + ".Name", s.name);
                if (s.name.equals("status")) {
                    User u = users.get(Long.valueOf(s.about));
                    p.a(k + ".UserId", u.id).a(k + ".FullName", u.full).a(k + ".Status", u.status).a(k + ".CurrentLocation", u.loc).a(k + ".CurrentPosition", u.pos).a(k + ".ImageId", u.imageId);
                } else if (s.name.equals("notifications")) {
                    p.a(k + "._count", s.items.size());
                    for (int j = 0; j < s.items.size(); j++) notifProps(p, k + "." + j + ".", s.items.get(j));
                } else headers(p, k, me, new int[]{0, 50});
            }
        } else if (o.equals("getconversationheaders")) {
            headers(p, "Conversations", need("u"), page("Conversations"));
        } else if (o.equals("getconversation")) {
            convProps(p, conv(need("u")));
        } else if (o.equals("createconversation")) {
            User me = need("u");
            Conv c = new Conv();
            c.subject = str("Subject");
            c.members.add(Long.valueOf(me.id));
            for (String id : list("UserIds")) {
                User u = users.get(Long.valueOf(Long.parseLong(id)));
                if (u == null) throw new Fail("NotFoundException", "There is no user " + id, "UserIds=" + id);
                if (!c.members.contains(Long.valueOf(u.id))) c.members.add(Long.valueOf(u.id));
            }
            if (c.members.size() < 2) throw new Fail("ArgumentException", "Please choose at least one recipient", "");
            c.id = nextConv++;
            convs.put(Long.valueOf(c.id), c);
            post(c, me);
            convProps(p, c);
        } else if (o.equals("addtoconversation")) {
            User me = need("u");
            Conv c = conv(me);
            post(c, me);
            convProps(p, c);
        } else if (o.equals("markconversationasread")) {
            User me = need("u");
            Conv c = conv(me);
            Long old = c.read.get(Long.valueOf(me.id));
            c.read.put(Long.valueOf(me.id), Long.valueOf(Math.max(old == null ? 0 : old.longValue(), num("LastMessageId"))));
            p.a("Result", "true");
        } else if (o.equals("getadvertisementtripbyposition")) {
            double[] ll = pos(str("Position"));
            String[] t = ll == null ? null : advert(ll[0], ll[1], -1);
            if (t != null) p.a("Trip.TripId", t[0]).a("Trip.Name", t[1]).a("Trip.LastModifiedOn", t[4]).a("Trip.BoundingBox.SouthWest", t[2]).a("Trip.BoundingBox.NorthEast", t[3]);
        } else throw new Fail("UnknownOperationException", "Unknown operation: " + op, "op=" + op);
        return p.toString();
    }

    static User byName(String name) {
        for (User u : users.values()) if (u.name.equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    void register(P p) throws Fail {
        String name = str("UserName").trim(), cap = str("Captcha").trim();
        if (name.length() == 0) throw new Fail("ValidationException", "Please enter a user name", "UserName");
        if (byName(name) != null) throw new Fail("ValidationException", "The user name " + name + " is already taken", "UserName=" + name);
        if (str("EmailAddress").trim().length() == 0) throw new Fail("ValidationException", "Please enter your email address", "EmailAddress");
        if (str("Password").length() == 0) throw new Fail("ValidationException", "Please enter a password", "Password");
        if (!str("Password").equals(str("Confirm"))) throw new Fail("ValidationException", "The password and its confirmation do not match", "Confirm");
        if (!"true".equals(get("AcceptTaC"))) throw new Fail("ValidationException", "You must accept the terms and conditions", "AcceptTaC");
        String key = get("ss") != null ? get("ss") : session, code = key == null ? null : captchas.get(key);
        if (code == null || !code.equalsIgnoreCase(cap))
            throw new Fail("ValidationException", "The code does not match the picture, please try again", "Captcha=" + cap);
        if (key != null) captchas.remove(key);
        User u = new User();
        u.id = nextUser++; u.name = name; u.pass = str("Password"); u.email = str("EmailAddress").trim(); u.country = (int) num("CountryId");
        u.full = (str("FirstName").trim() + " " + str("LastName").trim()).trim();
        if (u.full.length() == 0) u.full = name;
        users.put(Long.valueOf(u.id), u);
        p.a("RegisterResult", "true").a("User.UserId", u.id).a("User.UserName", u.name);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("-")[0].split("\\."), y = b.split("-")[0].split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = vpart(x, i) - vpart(y, i);
            if (d != 0) return d;
        }
        return 0;
    }
    static int vpart(String[] v, int i) { try { return i < v.length ? Integer.parseInt(v[i].trim()) : 0; } catch (NumberFormatException e) { return 0; } }

    void saveFootprint(boolean save, P p) throws Fail {
        User me = need("UserId");
        Fp f = null;
        if (save) {
            for (Fp x : fps.values()) if (x.owner == me.id && x.guid.equals(str("Guid"))) f = x;
            if (str("Guid").length() == 0) throw new Fail("ArgumentException", "The footprint has no Guid", "");
            boolean isNew = f == null;
            if (isNew) { f = new Fp(); f.id = nextFp++; f.owner = me.id; f.guid = str("Guid"); fps.put(Long.valueOf(f.id), f); }
            f.name = str("Name"); f.publicity = get("Publicity") == null ? me.publicity : get("Publicity"); f.tz = num("TimeZoneOffset");
            if (get("Description") != null) f.desc = get("Description");
            if (get("Tags") != null) f.tags = get("Tags");
            if (get("CityName") != null) f.city = get("CityName");
            if (get("CountryCode") != null) f.cc = get("CountryCode");
            if (isNew && !"Private".equalsIgnoreCase(f.publicity))
                for (User fr : friendsOf(me.id)) { Notif n = notify(fr.id, me, "NewFootprint"); n.fp = f.id; n.fpName = f.name; }
        } else {
            f = fps.get(Long.valueOf(num("FootprintId")));
            if (f == null) throw new Fail("NotFoundException", "This footprint is not on the server", "FootprintId=" + get("FootprintId"));
            if (f.owner != me.id) throw new Fail("AccessDeniedException", "You cannot add points to somebody else's footprint", "FootprintId=" + f.id + " OwnerId=" + f.owner + " RequesterId=" + me.id);
            if ("true".equals(get("IsFinal"))) f.fin = true;
        }
        List<String> ll = list("Points"), t = list("Times"), fl = list("Flags");
        try {
            for (int i = 0; i < t.size() && 2 * i + 1 < ll.size(); i++) {
                Integer time = Integer.valueOf(t.get(i));
                if (!f.pts.containsKey(time))
                    f.pts.put(time, new double[]{Double.parseDouble(ll.get(2 * i)), Double.parseDouble(ll.get(2 * i + 1)), i < fl.size() ? Integer.parseInt(fl.get(i)) : 0});
            }
        } catch (NumberFormatException e) { throw new Fail("ArgumentException", "The footprint points are not readable", e.getMessage()); }
        fpProps(p, "Footprint", f);
    }

    static void fpProps(P p, String k, Fp f) {
        p.a(k + ".FootprintId", f.id).a(k + ".UserId", f.owner).a(k + ".Name", f.name).a(k + ".Guid", f.guid).a(k + ".TimeZoneOffset", f.tz).a(k + ".EndTime", f.end())
         .a(k + ".Publicity", f.publicity).a(k + ".Description", f.desc).a(k + ".Tags", f.tags).a(k + ".CityName", f.city).a(k + ".CountryCode", f.cc).a(k + ".IsFinal", f.fin);
    }

    Media storeMedia(User me) throws Fail {
        if (file == null || file.length < 4) throw new Fail("ArgumentException", "No image was received", "");
        Media m = new Media();
        int b0 = file[0] & 0xFF, b1 = file[1] & 0xFF;
        m.type = b0 == 0xFF && b1 == 0xD8 ? "image/jpeg" : b0 == 0x89 && b1 == 'P' ? "image/png" : b0 == 'G' && b1 == 'I' ? "image/gif" : null;
        if (m.type == null) throw new Fail("ArgumentException", "The uploaded file is not a JPEG, PNG or GIF image", "");
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(file));
            if (img != null) { m.w = img.getWidth(); m.h = img.getHeight(); }
        } catch (IOException e) { /* size stays 0 */ }
        String fn = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        m.file = fn.lastIndexOf('.') > 0 ? fn.substring(0, fn.lastIndexOf('.')) : fn;
        m.id = nextMedia++; m.owner = me.id; m.data = file; m.created = now();
        media.put(Long.valueOf(m.id), m);
        return m;
    }

    static void mediaProps(P p, Media m) {
        p.a("MediaImage.MediaId", m.id).a("MediaImage.Type", "Image").a("MediaImage.ContentType", m.type).a("MediaImage.FileName", m.file).a("MediaImage.FileSize", m.data.length)
         .a("MediaImage.Width", m.w).a("MediaImage.Height", m.h).a("MediaImage.CreatedOn", m.created);
    }

    static byte[] thumb(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null) return null;
            double s = Math.min(1.0, 64.0 / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) Math.round(img.getWidth() * s)), h = Math.max(1, (int) Math.round(img.getHeight() * s));
            BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = t.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(t, "png", bo);
            return bo.toByteArray();
        } catch (IOException e) { return null; }
    }

    void saveBreadcrumb(P p) throws Fail {
        User me = need("u");
        double[] ll = pos(str("Position"));
        if (str("Name").trim().length() == 0) throw new Fail("ValidationException", "Please give the breadcrumb a name", "Name");
        if (ll == null) throw new Fail("ValidationException", "The breadcrumb has no position", "Position=" + get("Position"));
        long img = num("ImageId");
        if (img != 0 && !media.containsKey(Long.valueOf(img))) throw new Fail("NotFoundException", "The breadcrumb's picture is not on the server", "ImageId=" + img);
        Crumb c;
        if (num("BreadcrumbId") != 0) {
            c = crumbs.get(Long.valueOf(num("BreadcrumbId")));
            if (c == null) throw new Fail("NotFoundException", "There is no breadcrumb " + get("BreadcrumbId"), "");
            if (c.owner != me.id) throw new Fail("AccessDeniedException", "You cannot change somebody else's breadcrumb", "BreadcrumbId=" + c.id);
        } else {
            c = new Crumb();
            c.id = nextCrumb++; c.owner = me.id;
            crumbs.put(Long.valueOf(c.id), c);
        }
        c.created = now(); c.name = str("Name"); c.pos = fmt(ll[0]) + "," + fmt(ll[1]); c.loc = str("Location"); c.imageId = img;
        c.cat = (int) num("CategoryId"); c.tags = str("Tags"); c.desc = str("Description"); c.city = str("CityName"); c.cc = str("CountryCode");
        c.lang = get("LanguageId") == null ? 1 : num("LanguageId"); c.publicity = get("Publicity") == null ? "FriendsOnly" : get("Publicity");
        if (num("BreadcrumbId") == 0 && !"Private".equalsIgnoreCase(c.publicity))
            for (User fr : friendsOf(me.id)) { Notif n = notify(fr.id, me, "NewBreadcrumb"); n.crumb = c.id; n.crumbName = c.name; }
        p.a("Breadcrumb.BreadcrumbId", c.id).a("Breadcrumb.UserId", c.owner).a("Breadcrumb.CreatedOn", c.created).a("Breadcrumb.Name", c.name)
         .a("Breadcrumb.Position", c.pos).a("Breadcrumb.Location", c.loc).a("Breadcrumb.ImageId", c.imageId).a("Breadcrumb.CategoryId", c.cat).a("Breadcrumb.Publicity", c.publicity);
    }

    static void userProps(P p, String k, User u) {
        p.a(k + "UserId", u.id).a(k + "UserName", u.name).a(k + "CountryId", u.country).a(k + "ImageId", u.imageId).a(k + "Status", u.status)
         .a(k + "CurrentPosition", u.pos).a(k + "CurrentLocation", u.loc).a(k + "FullName", u.full);
    }

    // ---------------------------------------------------------------- notifications, signals, conversations
    static Signal pending(long to, String name, long about) {
        List<Signal> q = signals.get(Long.valueOf(to));
        if (q == null) signals.put(Long.valueOf(to), q = new ArrayList<Signal>());
        for (Signal s : q) if (s.name.equals(name) && s.about == about) return s;
        Signal s = new Signal();
        s.name = name; s.about = about;
        q.add(s);
        return s;
    }
    static void statusSignal(long to, long about) { pending(to, "status", about); }

    static Notif notify(long to, User actor, String type) {
        Notif n = new Notif();
        n.id = nextNotif++; n.to = to; n.actor = actor.id; n.type = type; n.on = now();
        notifs.add(n);
        pending(to, "notifications", 0).items.add(n);
        return n;
    }

    static void notifProps(P p, String k, Notif n) {
        User a = users.get(Long.valueOf(n.actor));
        p.a(k + "NotificationId", n.id).a(k + "UserId", n.to).a(k + "Type", n.type).a(k + "HappenedOn", n.on).a(k + "ParamUserId", n.actor)
         .a(k + "ParamUserImageId", a.imageId).a(k + "ParamUserName", a.full);
        if (n.crumb != 0) p.a(k + "ParamBreadcrumbId", n.crumb);
        if (n.fp != 0) p.a(k + "ParamFootprintId", n.fp);
        if (n.crumb != 0) p.a(k + "ParamBreadcrumbName", n.crumbName);
        if (n.fp != 0) p.a(k + "ParamFootprintName", n.fpName);
        if (n.photoDesc.length() > 0) p.a(k + "ParamFootprintPhotoDescription", n.photoDesc);
        if (n.str.length() > 0) p.a(k + "ParamString", n.str);
    }

    Conv conv(User me) throws Fail {
        Conv c = convs.get(Long.valueOf(num("ConversationId")));
        if (c == null || !c.members.contains(Long.valueOf(me.id)))
            throw new Fail("NotFoundException", "This conversation does not exist or you are not in it", "ConversationId=" + get("ConversationId") + " UserId=" + me.id);
        return c;
    }

    void post(Conv c, User me) throws Fail {
        if (str("Content").trim().length() == 0) throw new Fail("ValidationException", "Please write a message", "Content");
        Msg m = new Msg();
        m.id = nextMsg++; m.author = me.id; m.created = now(); m.content = str("Content");
        c.msgs.add(m);
        c.read.put(Long.valueOf(me.id), Long.valueOf(m.id));
        for (Long id : c.members) if (id.longValue() != me.id) pending(id.longValue(), "conversations", 0);
    }

    static void headers(P p, String k, User me, int[] pg) {
        List<Conv> l = new ArrayList<Conv>();
        for (Conv c : convs.values()) if (c.members.contains(Long.valueOf(me.id))) l.add(c);
        Collections.sort(l, new Comparator<Conv>() { public int compare(Conv a, Conv b) { return Long.compare(b.last().id, a.last().id); } });
        l = slice(l, pg);
        p.a(k + "._count", l.size());
        for (int i = 0; i < l.size(); i++) {
            Conv c = l.get(i);
            Msg m = c.last();
            User s = users.get(Long.valueOf(m.author));
            Long r = c.read.get(Long.valueOf(me.id));
            String x = k + "." + i + ".";
            p.a(x + "ConversationId", c.id).a(x + "CreatedOn", m.created).a(x + "Subject", c.subject).a(x + "Sender.UserId", s.id).a(x + "Sender.ImageId", s.imageId)
             .a(x + "Sender.FullName", s.full).a(x + "IsRead", m.author == me.id || (r != null && r.longValue() >= m.id));
        }
    }

    static void convProps(P p, Conv c) {
        p.a("Conversation.ConversationId", c.id).a("Conversation.Subject", c.subject).a("Conversation.Members._count", c.members.size());
        for (int i = 0; i < c.members.size(); i++) {
            User u = users.get(c.members.get(i));
            p.a("Conversation.Members." + i + ".UserId", u.id).a("Conversation.Members." + i + ".User.ImageId", u.imageId).a("Conversation.Members." + i + ".User.FullName", u.full);
        }
        p.a("Conversation.Messages._count", c.msgs.size());
        for (int i = 0; i < c.msgs.size(); i++) {
            Msg m = c.msgs.get(c.msgs.size() - 1 - i);
            String k = "Conversation.Messages." + i + ".";
            p.a(k + "ConversationMessageId", m.id).a(k + "ConversationId", c.id).a(k + "UserId", m.author).a(k + "CreatedOn", m.created).a(k + "Content", m.content);
        }
    }

    // ---------------------------------------------------------------- places, captcha, adverts
    /** The smallest country box holding the point, or null. */
    static Object[] country(double lat, double lon) {
        Object[] best = null;
        double area = Double.MAX_VALUE;
        for (Object[] c : COUNTRIES) {
            double s = (Double) c[3], w = (Double) c[4], n = (Double) c[5], e = (Double) c[6];
            if (lat >= s && lat <= n && lon >= w && lon <= e && (n - s) * (e - w) < area) { best = c; area = (n - s) * (e - w); }
        }
        return best;
    }

    /** {address, city or null, country row or null} for a point. */
    static Object[] geocode(double lat, double lon) {
        Object[] place = null;
        double best = 100;
        for (Object[] pl : PLACES) {
            double dy = ((Double) pl[2] - lat) * 111.2, dx = ((Double) pl[3] - lon) * 111.2 * Math.cos(Math.toRadians(lat)), d = Math.sqrt(dx * dx + dy * dy);
            if (d < best) { best = d; place = pl; }
        }
        Object[] c = country(lat, lon);
        String cn = c == null ? "" : ", " + (((String) c[2]).startsWith("US-") ? ((String) c[2]).substring(3) + ", USA" : c[1]);
        return new Object[]{place == null ? fmt(lat) + ", " + fmt(lon) + cn : place[0] + ", " + place[1] + cn, place == null ? null : place[1], c};
    }

    /**
     * Only a "lat,lon" query gets a Placemark in this stub; its name comes from the fixed PLACES
     * and COUNTRIES tables, and a point with no place within 100 km gets the coordinates
     * themselves as its address. Google's geocoder also resolves address text, but here any other
     * q, or none, gets a reply with no Placemark.
     */
    static String geocodeXml(String q) {
        double[] ll = q == null ? null : pos(q);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<kml xmlns=\"http://earth.google.com/kml/2.0\"><Response><name>");
        b.append(xml(q == null ? "" : q)).append("</name><Status><code>").append(ll == null ? "602" : "200").append("</code><request>geocode</request></Status>");
        if (ll != null) {
            Object[] g = geocode(ll[0], ll[1]), c = (Object[]) g[2];
            b.append("<Placemark id=\"p1\"><address>").append(xml((String) g[0])).append("</address><AddressDetails Accuracy=\"4\">");
            if (c != null) {
                String cc = (String) c[2];
                b.append("<Country><CountryNameCode>").append(cc.startsWith("US-") ? "US" : cc).append("</CountryNameCode><CountryName>")
                 .append(xml(cc.startsWith("US-") ? "USA" : (String) c[1])).append("</CountryName><AdministrativeArea><AdministrativeAreaName>")
                 .append(xml(cc.startsWith("US-") ? cc.substring(3) : (String) c[1])).append("</AdministrativeAreaName>");
                if (g[1] != null) b.append("<Locality><LocalityName>").append(xml((String) g[1])).append("</LocalityName></Locality>");
                b.append("</AdministrativeArea></Country>");
            } else if (g[1] != null) b.append("<Locality><LocalityName>").append(xml((String) g[1])).append("</LocalityName></Locality>");
            b.append("</AddressDetails><Point><coordinates>").append(fmt(ll[1])).append(",").append(fmt(ll[0])).append(",0</coordinates></Point></Placemark>");
        }
        return b.append("</Response></kml>\n").toString();
    }

    static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static final String[] DIGITS = {"0E11131519110E", "040C040404040E", "0E11010204081F", "1F02040201110E", "02060A121F0202", "1F101E0101110E",
        "0608101E11110E", "1F010204080808", "0E11110E11110E", "0E11110F01020C"};

    byte[] captcha(HttpExchange ex) throws IOException {
        String key = get("ss") != null ? get("ss") : session;
        if (key == null) {
            key = Long.toString(rnd.nextLong() & Long.MAX_VALUE, 36);
            ex.getResponseHeaders().add("Set-Cookie", "FentarelSession=" + key + "; Path=/");
        }
        String code = "";
        for (int i = 0; i < 5; i++) code += rnd.nextInt(10);
        captchas.put(key, code);
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, rnd.nextInt(8) == 0 ? 0xB0B0C0 : 0xF4F4EC);
        for (int i = 0; i < 5; i++) {
            String rows = DIGITS[code.charAt(i) - '0'];
            int ox = 8 + i * 22, oy = 4 + rnd.nextInt(6), col = 0x202060 + rnd.nextInt(0x60) * 0x10000;
            for (int r = 0; r < 7; r++) {
                int bits = Integer.parseInt(rows.substring(r * 2, r * 2 + 2), 16);
                for (int c = 0; c < 5; c++)
                    if ((bits & (0x10 >> c)) != 0) for (int dy = 0; dy < 4; dy++) for (int dx = 0; dx < 3; dx++) img.setRGB(ox + c * 3 + dx + (6 - r) / 3, oy + r * 4 + dy, col);
            }
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    /** {id, name, sw, ne, lastModifiedOn} of the smallest advert trip box holding the point (or of trip id when id >= 0). */
    static String[] advert(double lat, double lon, long id) {
        String dir = System.getProperty("server.advertDir");
        File idx = new File(dir == null ? "." : dir, "adverts.txt");
        String[] best = null;
        double area = Double.MAX_VALUE;
        if (dir == null || !idx.isFile()) return null;
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(idx), "UTF-8"));
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.trim().split(";");
                if (line.trim().startsWith("#") || f.length < 4) continue;
                double[] sw = pos(f[2]), ne = pos(f[3]);
                File pkg = new File(dir, f[0].trim() + ".trfs");
                if (sw == null || ne == null || !pkg.isFile()) continue;
                boolean hit = id >= 0 ? f[0].trim().equals(String.valueOf(id)) : lat >= sw[0] && lat <= ne[0] && lon >= sw[1] && lon <= ne[1];
                double a = (ne[0] - sw[0]) * (ne[1] - sw[1]);
                if (hit && a < area) { area = a; best = new String[]{f[0].trim(), f[1].trim(), fmt(sw[0]) + "," + fmt(sw[1]), fmt(ne[0]) + "," + fmt(ne[1]), String.valueOf(pkg.lastModified() / 1000)}; }
            }
            r.close();
        } catch (IOException e) { return null; }
        return best;
    }

    static byte[] advertPackage(long id) throws Exception {
        String[] t = advert(0, 0, id);
        if (t == null) throw new Fail("NotFoundException", "There is no advert package " + id, "TripId=" + id);
        File dir = new File(System.getProperty("server.advertDir"));
        File[] own = new File(dir, t[0]).listFiles(); // the package's data folder: Manifest, clips, images
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        d.writeUTF(t[0]);
        d.writeInt(1 + (own == null ? 0 : own.length));
        for (int i = -1; i < (own == null ? 0 : own.length); i++) {
            byte[] data = java.nio.file.Files.readAllBytes((i < 0 ? new File(dir, t[0] + ".trfs") : own[i]).toPath());
            d.writeLong(data.length);
            d.writeUTF(i < 0 ? t[0] + ".trfs" : t[0] + "/" + own[i].getName());
            d.write(data);
        }
        d.flush();
        return bo.toByteArray();
    }
}
