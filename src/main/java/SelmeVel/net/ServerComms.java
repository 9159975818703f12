/*
 * Every request goes through send, which opens an HttpConnection, attaches the cached session
 * cookie when talking to the app's own server, writes a body when one is given, keeps any
 * Set-Cookie that comes back and returns the raw bytes of a 200 reply. The text paths decode those
 * bytes as UTF-8 and pass them to checkError, which turns a server-reported exception into
 * FentarelServerException or UserChangedException. The cookie field is shared by the calling
 * thread and every async worker, so it is read and written only through synchronized accessors.
 * Uploads are built whole in memory before sending, and advert packages are unpacked from a
 * MultiFileStream into folders created as needed.
 */
package SelmeVel.net;

import SelmeVel.Settings;
import SelmeVel.TourismRadioMIDlit;
import SelmeVel.net.Exceptions.FentarelServerException;
import SelmeVel.net.Exceptions.UserChangedException;
import SelmeVel.net.Listeners.AsyncServerResultListener;
import SelmeVel.net.login.LoginAgent;
import SelmeVel.trfs.MultiFileStream;
import SelmeVel.trfs.MultiFileStreamImpl;
import SelmeVel.util.Properties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * HTTP transport to the Fentarel server. Requests are GET BASE?query, file uploads are a multipart POST to the
 * same URL. Replies are "props" text; a non-200 status or an Exception.Type key becomes a FentarelServerException.
 * The async methods run each request on a new thread and call the listener back exactly once.
 */
public class ServerComms {

    /**
     * Used by login(); a null record or one that is not logged in counts as a refused log-in.
     */
    private LoginAgent loginAgent;
    /**
     * Null until the first getCookie call loads it from the RMS manager (or sets it to an empty
     * string when there is none); afterwards it holds the name=value part of the last Set-Cookie
     * seen.
     */
    private String cookie = null;

    public ServerComms(LoginAgent loginAgent) {
        this.loginAgent = loginAgent;
    }

    /** GET BASE?query on the calling thread; returns the props body unchanged. */
    public String httpRequest(String query) throws FentarelServerException {
        // The query is appended as given, so the caller must already have encoded its values;
        // ownServer is true, so the cookie is sent and props errors are thrown.
        return httpRequestFull(Settings.getFootprintBaseURL() + Settings.getUrlExtension() + "?" + query, true);
    }

    /**
     * GET an absolute URL and return the body. ownServer sends the session cookie and turns a props error into
     * an exception; it is false for third-party URLs.
     */
    public String httpRequestFull(String url, boolean ownServer) throws FentarelServerException {
        // With ownServer, a reply with status 200 still throws when its body carries an
        // Exception.Type key.
        String body = toText(send(url, ownServer, null, null));
        if (ownServer) checkError(body);
        return body;
    }

    public Image httpRequestImageFull(String url) throws FentarelServerException {
        // The bytes are not decoded as text, so no props error check happens here; a body that is
        // not an image surfaces as the IllegalArgumentException caught below.
        byte[] data = send(url, true, null, null);
        try {
            return Image.createImage(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            throw new FentarelServerException("Unable to read the image from the server");
        }
    }

    /** Multipart POST of a JSR-75 file to BASE?query, after a log-in when loginRequired. */
    public String sendFileRequest(String query, boolean loginRequired, String fileUrl, String mimeType) throws FentarelServerException {
        // Log-in comes first, so a refused log-in never opens the file or the connection.
        if (loginRequired && !login()) {
            throw new FentarelServerException("You need to log in to do this");
        }
        return postFile(query, fileUrl, mimeType);
    }

    /**
     * Returns at once; the listener is called from the worker thread started in startAsync, not
     * from this caller's thread.
     */
    public void asyncServerRequest(String query, int requestId, boolean loginRequired, AsyncServerResultListener l, Object bindInfo) {
        startAsync(query, requestId, loginRequired, null, null, l, bindInfo);
    }

    public void asyncSendFileRequest(String query, int requestId, boolean loginRequired, String fileUrl, String mimeType,
            AsyncServerResultListener l, Object bindInfo) {
        startAsync(query, requestId, loginRequired, fileUrl, mimeType, l, bindInfo);
    }

    /**
     * Downloads advert package packageId (GET BASE?op=GetAdvertisementTripPackage&TripId=id, a MultiFileStream)
     * and writes its files into the advert folder. Returns the package name, or "" for an empty reply.
     */
    public String getMultipartFile(long packageId) throws FentarelServerException {
        // The whole reply is held in memory before any file is written.
        byte[] data = send(Settings.getFootprintBaseURL() + Settings.getUrlExtension()
                + "?op=GetAdvertisementTripPackage&TripId=" + packageId, true, null, null);
        // An empty body means there is no package, and nothing is created on disk.
        if (data.length == 0) return "";
        String folder = Settings.getAdvertFolder();
        try {
            MultiFileStream mfs = new MultiFileStreamImpl(new ByteArrayInputStream(data));
            makeDir(folder);
            while (mfs.readNextFile()) {
                // Skipped entries are passed over without writing anything.
                if (mfs.isSkippedFile()) continue;
                String name = mfs.getFileName();
                // Creates each parent folder of the entry in turn so it exists before the file is
                // opened: for a/b/c.mp3 it makes folder+a/ and then folder+a/b/. A slash at index
                // 0 ends the loop at once, so it makes no folder.
                for (int i = name.indexOf('/'); i > 0; i = name.indexOf('/', i + 1)) {
                    makeDir(folder + name.substring(0, i + 1));
                }
                FileConnection fc = (FileConnection) Connector.open(folder + name, Connector.READ_WRITE);
                try {
                    // An existing file is truncated to zero rather than left as it is, so a
                    // shorter new version leaves none of the old bytes behind.
                    if (fc.exists()) fc.truncate(0);
                    else fc.create();
                    OutputStream os = fc.openOutputStream();
                    copy(mfs.getInputStream(), os);
                    os.close();
                } finally {
                    fc.close();
                }
            }
            mfs.close();
            return mfs.getPackageName();
        } catch (IOException e) {
            // Any IOException, from reading the stream or from a file operation, ends the
            // unpacking; files already written stay on disk.
            throw new FentarelServerException("Unable to store the advert package: " + e.getMessage());
        }
    }

    /**
     * The worker catches Throwable so the listener is still called when log-in or the request
     * fails. ok is true only on success. result is the reply text, the Exception that was thrown,
     * or null after an Error or a refused log-in. message is the reply text, "Login cancelled" or
     * the failure text. An exception thrown by the listener is only printed.
     */
    private void startAsync(final String query, final int requestId, final boolean loginRequired, final String fileUrl,
            final String mimeType, final AsyncServerResultListener l, final Object bindInfo) {
        new Thread(new Runnable() {
            public void run() {
                boolean ok = false;
                Object result = null;
                String message;
                try {
                    if (loginRequired && !login()) {
                        message = "Login cancelled";
                    } else {
                        // A null fileUrl selects a plain GET; otherwise the file is uploaded as
                        // multipart.
                        message = fileUrl == null ? httpRequest(query) : postFile(query, fileUrl, mimeType);
                        result = message;
                        ok = true;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    // An Error is not an Exception, so only its message is passed on and result
                    // stays null.
                    result = t instanceof Exception ? t : null;
                    message = t.getMessage() != null ? t.getMessage() : t.toString();
                }
                try {
                    l.asyncServerResult(requestId, ok, result, message, bindInfo);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }).start();
    }

    private boolean login() throws FentarelServerException {
        UserRecord r = loginAgent.login("Please login");
        return r != null && r.isLoggedIn();
    }

    private String postFile(String query, String fileUrl, String mimeType) throws FentarelServerException {
        // The current time in the boundary makes it differ between uploads.
        String boundary = "----FentarelBoundary" + System.currentTimeMillis();
        // The body is built fully in memory so its exact length can go into Content-Length before
        // anything is sent.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            FileConnection fc = (FileConnection) Connector.open(fileUrl, Connector.READ);
            try {
                // The part's filename is the text after the last '/' of the file URL.
                bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + fileUrl.substring(fileUrl.lastIndexOf('/') + 1) + "\"\r\nContent-Type: " + mimeType
                        + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = fc.openInputStream();
                copy(in, bos);
                in.close();
                bos.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            } finally {
                fc.close();
            }
        } catch (IOException e) {
            throw new FentarelServerException("Unable to read the file " + fileUrl + ": " + e.getMessage());
        }
        // A file that cannot be read is reported before any connection is made.
        String body = toText(send(Settings.getFootprintBaseURL() + Settings.getUrlExtension() + "?" + query, true,
                bos.toByteArray(), "multipart/form-data; boundary=" + boundary));
        checkError(body);
        return body;
    }

    /** One HTTP exchange: GET, or POST of post when it is not null. Returns the body of a 200 reply. */
    private byte[] send(String url, boolean ownServer, byte[] post, String contentType) throws FentarelServerException {
        System.out.println("ServerComms: " + (post == null ? "GET " : "POST ") + url);
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(url);
            c.setRequestMethod(post == null ? HttpConnection.GET : HttpConnection.POST);
            // An empty cookie is not sent, so a request with no stored session carries no Cookie
            // header.
            if (ownServer && getCookie().length() > 0) c.setRequestProperty("Cookie", getCookie());
            if (post != null) {
                c.setRequestProperty("Content-Type", contentType);
                c.setRequestProperty("Content-Length", "" + post.length);
                OutputStream os = c.openOutputStream();
                os.write(post);
                os.close();
            }
            int status = c.getResponseCode();
            String setCookie = c.getHeaderField("Set-Cookie");
            if (ownServer && setCookie != null) {
                // Only the text before the first ';' is kept, dropping attributes: "SID=ab12;
                // Path=/" is saved as "SID=ab12".
                int semi = setCookie.indexOf(';');
                saveCookie(semi < 0 ? setCookie : setCookie.substring(0, semi));
            }
            // For the app's own server the error body is checked first, so the server's own
            // exception is thrown in preference to the status text; an unreadable body is ignored
            // and the status message is thrown instead.
            if (status != HttpConnection.HTTP_OK) {
                if (ownServer) {
                    try {
                        // Some stacks give no body with an error status
                        checkError(toText(readAll(c.openInputStream())));
                    } catch (IOException e) {
                    }
                }
                throw new FentarelServerException("The server replied with an error (" + status + " " + c.getResponseMessage() + ")");
            }
            return readAll(c.openInputStream());
        } catch (IOException e) {
            // Failures from Connector.open, writing the body or reading the reply all end up with
            // this message.
            throw new FentarelServerException("Unable to contact the server: " + e.getMessage());
        } finally {
            // The connection is closed on every path, and a failure to close is ignored.
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Throws the server error carried by a props body (Exception.Type/Message/Detail), if there is one. */
    private static void checkError(String body) throws FentarelServerException {
        // A props body without Exception.Type counts as success.
        String type = Properties.getProperty(body, "Exception.Type");
        if (type == null) return;
        String message = Properties.getProperty(body, "Exception.Message");
        String detail = Properties.getProperty(body, "Exception.Detail");
        // The type stands in as the message when the server gives none.
        if (message == null) message = type;
        // This one type gets its own exception class, so callers can catch it apart from other
        // server errors.
        if (type.equals("UserChangedException")) throw new UserChangedException(message, detail);
        throw new FentarelServerException(type, message, detail);
    }

    /**
     * Also runs from async workers, hence synchronized; the lazy load happens only once, on
     * whichever thread asks first.
     */
    private synchronized String getCookie() {
        if (cookie == null) {
            cookie = TourismRadioMIDlit.rmsManager != null ? TourismRadioMIDlit.rmsManager.getCookie() : "";
        }
        return cookie;
    }

    private synchronized void saveCookie(String c) {
        // An unchanged cookie is not written back, so a reply that repeats it causes no store
        // write.
        if (c.equals(getCookie())) return;
        cookie = c;
        if (TourismRadioMIDlit.rmsManager != null) TourismRadioMIDlit.rmsManager.saveCookie(c);
    }

    /**
     * If UTF-8 is not supported, the platform default encoding is used instead.
     */
    private static String toText(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return new String(data);
        }
    }

    /**
     * The stream is closed even when copying fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            copy(in, bos);
        } finally {
            in.close();
        }
        return bos.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int n;
        // Copying stops at end of stream, and also on a read that returns 0 bytes.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Creates a single folder only when it is missing; an existing one is left as it is.
     */
    private static void makeDir(String url) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(url, Connector.READ_WRITE);
        try {
            if (!fc.exists()) fc.mkdir();
        } finally {
            fc.close();
        }
    }
}
