package unnamed;

/**
 * Integer geometry helpers for the polygon fill in TileCache.
 */
public final class GeometryUtils {
  private GeometryUtils() {
  }

  /**
   * True if (px,py) lies inside the triangle or on one of its edges, whatever the triangle's orientation.
   */
  public static boolean isInTriangle(int px, int py, int x0, int y0, int x1, int y1, int x2, int y2) {
    final long d0 = cross(px, py, x0, y0, x1, y1);
    final long d1 = cross(px, py, x1, y1, x2, y2);
    final long d2 = cross(px, py, x2, y2, x0, y0);
    final boolean hasNeg = d0 < 0 || d1 < 0 || d2 < 0;
    final boolean hasPos = d0 > 0 || d1 > 0 || d2 > 0;
    return !(hasNeg && hasPos);
  }

  private static long cross(int px, int py, int ax, int ay, int bx, int by) {
    return (long) (bx - ax) * (py - ay) - (long) (by - ay) * (px - ax);
  }

  public static int minOfThree(int a, int b, int c) {
    return Math.min(a, Math.min(b, c));
  }

  public static int maxOfThree(int a, int b, int c) {
    return Math.max(a, Math.max(b, c));
  }
}
