package javax.microedition.media;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.media.control.VideoControl;

/**
 * Stand-in for the JSR-135 camera player that Manager.createPlayer("capture://video") gives on a phone
 * (MicroEmulator 2.0.4 has none), with its VideoControl. The camera is drawn, not filmed: getSnapshot paints a
 * frame (a gradient with the time and the last GPS fix) and encodes it with javax.imageio, as the image type
 * asks ("encoding=jpeg|png&width=W&height=H", default JPEG at the source size). No viewfinder is drawn on the
 * Canvas, so the display mode, location and visibility only take the calls. Runs on the emulator's class path.
 */
class CapturePlayer implements Player, VideoControl {

    private static final int SOURCE_WIDTH = 640;
    private static final int SOURCE_HEIGHT = 480;

    private int state = UNREALIZED;
    private int displayWidth = SOURCE_WIDTH;
    private int displayHeight = SOURCE_HEIGHT;

    public void realize() {
        if (state == UNREALIZED)
            state = REALIZED;
    }

    public void prefetch() {
        realize();
        if (state == REALIZED)
            state = PREFETCHED;
    }

    public void start() {
        prefetch();
        if (state == PREFETCHED)
            state = STARTED;
    }

    public void stop() {
        if (state == STARTED)
            state = PREFETCHED;
    }

    public void deallocate() {
        if (state == PREFETCHED || state == STARTED)
            state = REALIZED;
    }

    public void close() {
        state = CLOSED;
    }

    public int getState() {
        return state;
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("a camera has no media time");
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/x-raw";
    }

    public void setLoopCount(int count) {
    }

    /** No player events are sent. */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control getControl(String type) {
        return type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setVisible(boolean visible) {
    }

    public int getSourceWidth() {
        return SOURCE_WIDTH;
    }

    public int getSourceHeight() {
        return SOURCE_HEIGHT;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        String encoding = param(imageType, "encoding", "jpeg");
        int w = Integer.parseInt(param(imageType, "width", "" + SOURCE_WIDTH));
        int h = Integer.parseInt(param(imageType, "height", "" + SOURCE_HEIGHT));
        BufferedImage frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x2a5caa), w, h, new Color(0xf0a030)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 16)));
        g.drawString(new Date().toString(), w / 20, h / 3);
        Location fix = LocationProvider.getLastKnownLocation();
        g.drawString(fix == null ? "no GPS fix" : fix.getQualifiedCoordinates().getLatitude() + ", "
                + fix.getQualifiedCoordinates().getLongitude(), w / 20, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(frame, encoding, out))
                throw new MediaException("no snapshot encoding " + encoding);
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
        return out.toByteArray();
    }

    /** The value of key in a "key=value&key=value" image type, or dflt. */
    private static String param(String imageType, String key, String dflt) {
        String s = "&" + imageType + "&";
        int i = imageType == null ? -1 : s.indexOf("&" + key + "=");
        if (i < 0)
            return dflt;
        i += key.length() + 2;
        return s.substring(i, s.indexOf('&', i));
    }
}
