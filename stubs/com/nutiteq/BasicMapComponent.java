package com.nutiteq;

import com.nutiteq.components.Label;
import com.nutiteq.components.Line;
import com.nutiteq.components.MapPos;
import com.nutiteq.components.Place;
import com.nutiteq.components.PlaceIcon;
import com.nutiteq.components.WgsBoundingBox;
import com.nutiteq.components.WgsPoint;
import com.nutiteq.listeners.MapListener;
import com.nutiteq.task.TasksRunner;
import com.nutiteq.utils.Utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.Task;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * The map view. There are no map tiles (the tile servers can't be had): it paints a plain background
 * with a light grid, then the lines, the place icons and the balloon (Label) of the selected place,
 * all at their Web-Mercator pixel positions (256-pixel tiles, 2^zoom tiles across the world).
 * The selected place is the labelled place nearest the middle of the view, within 12 pixels.
 */
public class BasicMapComponent {
    public static final int MIN_ZOOM = 1;
    public static final int MAX_ZOOM = 18;
    private static final int SELECT_RADIUS = 12;

    private int width;
    private int height;
    private int zoom;
    /** Middle of the view in pixels at the current zoom. */
    private MapPos middle;
    private final Vector places = new Vector();
    /** Line to its points in pixels at the current zoom (x, y pairs). */
    private final Hashtable lines = new Hashtable();
    private final TasksRunner runner = new TasksRunner(null, null);
    private boolean mapping = false;
    private MapListener listener = null;

    public BasicMapComponent(WgsPoint middlePoint, int width, int height, int zoom) {
        this.width = width;
        this.height = height;
        this.zoom = limit(zoom);
        middle = toPixels(middlePoint, this.zoom);
    }

    public synchronized void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setMapListener(MapListener listener) {
        this.listener = listener;
    }

    /** Starts the task thread; tasks handed over before wait for it. */
    public synchronized void startMapping() {
        if (!mapping) {
            mapping = true;
            runner.start();
        }
    }

    public synchronized void stopMapping() {
        if (mapping) {
            mapping = false;
            runner.quit();
        }
    }

    public synchronized void setMiddlePoint(WgsPoint point, int zoom) {
        this.zoom = limit(zoom);
        middle = toPixels(point, this.zoom);
        project();
    }

    /** Changes the zoom around the middle of the view. */
    public synchronized void setZoom(int zoom) {
        zoom = limit(zoom);
        int x = middle.getX();
        int y = middle.getY();
        if (zoom > this.zoom) {
            x <<= zoom - this.zoom;
            y <<= zoom - this.zoom;
        } else {
            x >>= this.zoom - zoom;
            y >>= this.zoom - zoom;
        }
        this.zoom = zoom;
        middle = new MapPos(x, y, zoom);
        project();
    }

    public synchronized int getZoom() {
        return zoom;
    }

    public synchronized void zoomIn() {
        setZoom(zoom + 1);
    }

    public synchronized void zoomOut() {
        setZoom(zoom - 1);
    }

    /** Moves the view by dx, dy pixels (positive: right, down). */
    public synchronized void panMap(int dx, int dy) {
        middle = new MapPos(middle.getX() + dx, middle.getY() + dy, zoom);
    }

    /** Centres the box and takes the highest zoom at which it fills at most 3/4 of the view. */
    public synchronized void setBoundingBox(WgsBoundingBox box) {
        int z = MAX_ZOOM;
        MapPos min = toPixels(box.getWgsMin(), z);
        MapPos max = toPixels(box.getWgsMax(), z);
        while (z > MIN_ZOOM && (Math.abs(max.getX() - min.getX()) > width * 3 / 4
                || Math.abs(max.getY() - min.getY()) > height * 3 / 4)) {
            z--;
            min = toPixels(box.getWgsMin(), z);
            max = toPixels(box.getWgsMax(), z);
        }
        zoom = z;
        middle = new MapPos((min.getX() + max.getX()) / 2, (min.getY() + max.getY()) / 2, z);
        project();
    }

    public synchronized void addPlace(Place place) {
        place.a = toPixels(place.getWgs(), zoom);
        places.addElement(place);
    }

    public synchronized void removePlace(Place place) {
        places.removeElement(place);
    }

    public void addPlaces(Place[] places) {
        a(places, true);
    }

    /** Adds the places; repaintNow is false when a removal follows, which repaints then. */
    public synchronized void a(Place[] places, boolean repaintNow) {
        for (int i = 0; i < places.length; i++) {
            addPlace(places[i]);
        }
        if (repaintNow) {
            needRepaint();
        }
    }

    public synchronized void removePlaces(Place[] places) {
        for (int i = 0; i < places.length; i++) {
            this.places.removeElement(places[i]);
        }
        needRepaint();
    }

    public synchronized void addLine(Line line) {
        lines.put(line, project(line));
    }

    public synchronized void removeLine(Line line) {
        lines.remove(line);
    }

    /** The labelled place nearest the middle of the view, within 12 pixels, or null. */
    public synchronized Place getSelectedPlace() {
        Place best = null;
        int bestDistance = SELECT_RADIUS + 1;
        for (int i = 0; i < places.size(); i++) {
            Place p = (Place) places.elementAt(i);
            int d = p.a.a(middle);
            if (p.getLabel() != null && d < bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /**
     * The place at view pixel x, y: the selected place when its balloon is hit (the balloon is told
     * of the click), else the topmost place whose icon covers the point, else null.
     */
    public synchronized Place getPlaceAt(int x, int y) {
        Place selected = getSelectedPlace();
        if (selected != null) {
            Label label = selected.getLabel();
            int px = selected.a.getX() - left();
            int py = iconTop(selected);
            if (label.pointOnLabel(px, py, width, height, x, y)) {
                label.labelClicked(px, py, width, height, x, y);
                return selected;
            }
        }
        for (int i = places.size() - 1; i >= 0; i--) {
            Place p = (Place) places.elementAt(i);
            PlaceIcon icon = p.getIcon();
            int px = p.a.getX() - left();
            int py = p.a.getY() - top();
            if (icon == null ? Utils.rectanglesIntersect(px - 4, py - 4, 8, 8, x, y, 1, 1)
                    : Utils.rectanglesIntersect(px - icon.getAnchorX(), py - icon.getAnchorY(),
                            icon.getWidth(), icon.getHeight(), x, y, 1, 1)) {
                return p;
            }
        }
        return null;
    }

    public synchronized void paint(Graphics g) {
        int left = left();
        int top = top();
        g.setColor(0xF2EFE9);
        g.fillRect(0, 0, width, height);
        g.setColor(0xDCDAD5);
        for (int x = (64 - left % 64) % 64; x < width; x += 64) {
            g.drawLine(x, 0, x, height);
        }
        for (int y = (64 - top % 64) % 64; y < height; y += 64) {
            g.drawLine(0, y, width, y);
        }
        for (Enumeration e = lines.keys(); e.hasMoreElements();) {
            Line line = (Line) e.nextElement();
            int[] xy = (int[]) lines.get(line);
            g.setColor(line.getColour());
            for (int i = 2; i < xy.length; i += 2) {
                g.drawLine(xy[i - 2] - left, xy[i - 1] - top, xy[i] - left, xy[i + 1] - top);
                g.drawLine(xy[i - 2] - left + 1, xy[i - 1] - top, xy[i] - left + 1, xy[i + 1] - top);
            }
        }
        for (int i = 0; i < places.size(); i++) {
            Place p = (Place) places.elementAt(i);
            int px = p.a.getX() - left;
            int py = p.a.getY() - top;
            if (px < -32 || py < -32 || px > width + 32 || py > height + 32) {
                continue;
            }
            if (p.getIcon() == null) {
                g.setColor(0x000000);
                g.fillArc(px - 4, py - 4, 8, 8, 0, 360);
            } else {
                p.getIcon().paint(g, px, py, zoom);
            }
        }
        Place selected = getSelectedPlace();
        if (selected != null) {
            selected.getLabel().paint(g, selected.a.getX() - left, iconTop(selected), width, height);
        }
    }

    public MapPos d() {
        return middle;
    }

    /** Hands a task to the task thread. */
    public void a(Task task) {
        runner.a(task);
    }

    /** Asks the owner to repaint after a task changed the map. */
    public void c() {
        needRepaint();
    }

    /** Periodic refresh: places and lines are projected again and the owner asked to repaint. */
    public synchronized void e() {
        project();
        needRepaint();
    }

    private void needRepaint() {
        MapListener l = listener;
        if (l != null) {
            l.needRepaint(true);
        }
    }

    private int left() {
        return middle.getX() - width / 2;
    }

    private int top() {
        return middle.getY() - height / 2;
    }

    /** View y of the top of the place's icon, where its balloon points. */
    private int iconTop(Place p) {
        return p.a.getY() - top() - (p.getIcon() == null ? 4 : p.getIcon().getAnchorY());
    }

    /** Projects every place and line again for the current zoom. */
    private void project() {
        for (int i = 0; i < places.size(); i++) {
            Place p = (Place) places.elementAt(i);
            p.a = toPixels(p.getWgs(), zoom);
        }
        for (Enumeration e = lines.keys(); e.hasMoreElements();) {
            Line line = (Line) e.nextElement();
            lines.put(line, project(line));
        }
    }

    private int[] project(Line line) {
        WgsPoint[] points = line.getPoints();
        int[] xy = new int[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            MapPos m = toPixels(points[i], zoom);
            xy[2 * i] = m.getX();
            xy[2 * i + 1] = m.getY();
        }
        return xy;
    }

    private static int limit(int zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Web-Mercator: x = (lon + 180) / 360 * size, y = (1/2 - ln((1 + sin lat) / (1 - sin lat)) / 4pi) * size. */
    private static MapPos toPixels(WgsPoint p, int zoom) {
        double size = 256.0 * (1 << zoom);
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, p.getLat()))));
        double x = (p.getLon() + 180.0) / 360.0 * size;
        double y = (0.5 - ln((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
        return new MapPos((int) x, (int) y, zoom);
    }

    /** Natural logarithm for v > 0 (CLDC has none): v = m * 2^k with m in [1, 2), ln m by the atanh series. */
    private static double ln(double v) {
        int k = 0;
        while (v >= 2) {
            v /= 2;
            k++;
        }
        while (v < 1) {
            v *= 2;
            k--;
        }
        double t = (v - 1) / (v + 1);
        double t2 = t * t;
        double term = t;
        double sum = 0;
        for (int i = 1; i < 40; i += 2) {
            sum += term / i;
            term *= t2;
        }
        return 2 * sum + k * 0.6931471805599453;
    }
}
