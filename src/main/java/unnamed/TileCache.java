package unnamed;

import com.nutiteq.components.MapPos;
import com.nutiteq.components.MapTile;
import com.nutiteq.components.Rectangle;
import com.nutiteq.maps.GeoMap;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fixed-size slot cache. tiles, images and valid share indices, and a slot's tile and image mean
 * something only while valid is true.
 */
public class TileCache {
  public MapTile[] tiles;
  private int count;
  private boolean[] valid;

  public Image[] images;

  public TileCache(int i_count) {
    resize(i_count);
  }

  /**
   * Keeps the slots below the smaller of the old and new counts. Growing adds empty invalid slots
   * and shrinking drops the highest ones. Copying only when i_copy > 0 also keeps arraycopy away
   * from the null arrays on the first call.
   */
  public final void resize(int i_count) {
    int i_copy = Math.min(count, i_count);
    count = i_count;
    boolean b_copy = (i_copy > 0);

    boolean[] a_valid = valid;
    valid = new boolean[count];
    if (b_copy) {
      System.arraycopy(a_valid, 0, valid, 0, i_copy);
    }

    Image[] a_images = images;
    images = new Image[count];
    if (b_copy) {
      System.arraycopy(a_images, 0, images, 0, i_copy);
    }

    MapTile[] a_tiles = tiles;
    tiles = new MapTile[count];
    if (b_copy) {
      System.arraycopy(a_tiles, 0, tiles, 0, i_copy);
    }
  }

  /**
   * Leaves count at 0 and the arrays null, so indexOf returns -1 and put finds no slot until
   * resize is called.
   */
  public TileCache() {
  }

  public final int indexOf(final MapTile mapTile) {
    for (int i = 0; i < count; i++) {
      // valid is tested first because invalid slots hold null tiles.
      if (valid[i] && tiles[i].equals(mapTile)) {
        return i;
      }
    }
    return -1;
  }

  public final int put(
      final MapTile mapTile,
      final MapPos mapPos,
      final GeoMap geoMap,
      final int i_width,
      final int i_height,
      final boolean replaceExisting) {

    // A tile that fails this check is never cached and yields -1.
    if (!mapTile.a(mapPos, geoMap, i_width, i_height)) {
      return -1;
    }

    // Слоты с тайлами, которые больше не нужны, освобождаются.
    // Если такой тайл уже есть, то вернуть его индекс.
    // Иначе тайл помещается в первый свободный слот.
    int i_add = -1;
    for (int i = 0; i < count; i++) {
      if (valid[i]) {
        if (tiles[i].equals(mapTile)) {
          i_add = i;
          continue;
        }
        // Other valid tiles that fail the same check are evicted. The equal tile is skipped, so it
        // is never evicted here.
        if (!tiles[i].a(mapPos, geoMap, i_width, i_height)) {
          valid[i] = false;
          tiles[i] = null;
          images[i] = null;
        }
      }
    }
    // An equal tile already cached is reused unless replaceExisting asks for it to be stored again
    // with a new image.
    if ((i_add >= 0) && !replaceExisting) {
      return i_add;
    }

    // Takes the slot of the equal tile when there is one, otherwise the lowest free slot. Returns -1
    // when every slot holds a different valid tile.
    for (int i = (i_add >= 0) ? i_add : 0; i < count; i++) {
      if (valid[i] && !mapTile.equals(tiles[i])) {
        continue;
      }
      valid[i] = true;
      tiles[i] = mapTile;
      images[i] = mapTile.b();
      return i;
    }

    return -1;
  }

  /**
   * Разбивает многоугольник, отсекая треугольники у вершины с наименьшей
   * координатой X. Если внутри отсекаемого треугольника лежит другая вершина,
   * многоугольник делится на две части, обе помещаются в стек и обработка
   * прекращается.
   *
   * @param a_mapPosResult вершины многоугольника
   * @param vector стек для частей многоугольника
   * @param i_width координата X проверяемой точки
   * @param i_height координата Y проверяемой точки
   * @return <code>true</code>, если точка попала хотя бы в один отсечённый
   * треугольник
   */
  static public boolean triangulate(MapPos[] a_mapPosResult, final Stack vector,
      final int i_width, final int i_height) {
    boolean b_changed = false;
    do {
      // Two or fewer vertices enclose no area, so nothing is left to clip.
      if (a_mapPosResult.length <= 2) {
        break;
      }

      // найти минимальный и два соседа
      int i_index = 0;
      int i_leftX = a_mapPosResult[0].getX();
      for (int i = 1; i < a_mapPosResult.length; i++) {
        final int i_x = a_mapPosResult[i].getX();
        if (i_x < i_leftX) {
          i_index = i;
          i_leftX = a_mapPosResult[i].getX();
        }
      }
      // Ties on X keep the first index. For a simple polygon the leftmost vertex is a convex
      // corner, so it and its two neighbours form an ear unless another vertex lies inside.
      int i_index0 = i_index;
      int i_index1 = (i_index0 + 1) % a_mapPosResult.length;
      int i_index2 = (i_index0 > 0) ? (i_index0 - 1) : (a_mapPosResult.length - 1);

      // ищем вершину внутри треугольника с наименьшей координатой X
      int i_indexL = -1;
      boolean b_found = false;
      // A triangle has no other vertices to test.
      if (a_mapPosResult.length > 3) {
        for (int i = 0; i < a_mapPosResult.length; i++) {
          if ((i == i_index0) || (i == i_index1) || (i == i_index2)) {
            continue;
          }

          final boolean b_inTriangle = GeometryUtils.isInTriangle(
              a_mapPosResult[i].getX(),
              a_mapPosResult[i].getY(),
              a_mapPosResult[i_index0].getX(),
              a_mapPosResult[i_index0].getY(),
              a_mapPosResult[i_index1].getX(),
              a_mapPosResult[i_index1].getY(),
              a_mapPosResult[i_index2].getX(),
              a_mapPosResult[i_index2].getY());

          if (!b_inTriangle) {
            continue;
          }

          // Among the vertices inside the ear the leftmost is taken, so the diagonal from the
          // corner to it stays inside the outline.
          if (!b_found || (a_mapPosResult[i].getX() < a_mapPosResult[i_indexL].getX())) {
            b_found = true;
            i_indexL = i;
          }
        }
      }

      if (b_found) {
        // внутри треугольника есть вершина - делим многоугольник на два
        // по диагонали от минимальной вершины до найденной
        int i_length0 = 0, i_length1 = 0;
        // Part 0 runs from the corner to the found vertex, wrapping past the end. Both parts
        // include the two diagonal ends, hence the +2. Example: 6 vertices, corner 4, found 1 give
        // part 0 = 4,5,0,1 (6-4+1+1=4) and part 1 = 1,2,3,4 (6-4+2=4).
        if (i_indexL < i_index0) {
          i_length0 = a_mapPosResult.length - i_index0 + i_indexL + 1;
        }
        else {
          i_length0 = i_indexL - i_index0 + 1;
        }
        i_length1 = a_mapPosResult.length - i_length0 + 2;

        MapPos[] a_mapPos0 = new MapPos[i_length0];
        MapPos[] a_mapPos1 = new MapPos[i_length1];
        for (int i = 0; i < i_length0; i++) {
          a_mapPos0[i] = a_mapPosResult[(i_index0 + i) % a_mapPosResult.length];
        }
        for (int i = 0; i < i_length1; i++) {
          a_mapPos1[i] = a_mapPosResult[(i_indexL + i) % a_mapPosResult.length];
        }

        MapPos[][] a_mapPosResult0 = new MapPos[][] {a_mapPos0, a_mapPos1};

        // Part 1 is pushed first, so part 0 is popped first.
        vector.push(a_mapPosResult0[1]);
        vector.push(a_mapPosResult0[0]);
        break;
      }

      int i_minX = GeometryUtils.minOfThree(
          a_mapPosResult[i_index0].getX(), a_mapPosResult[i_index1].getX(), a_mapPosResult[i_index2].getX());
      int i_minY = GeometryUtils.minOfThree(
          a_mapPosResult[i_index0].getY(), a_mapPosResult[i_index1].getY(), a_mapPosResult[i_index2].getY());
      int i_maxX = GeometryUtils.maxOfThree(
          a_mapPosResult[i_index0].getX(), a_mapPosResult[i_index1].getX(), a_mapPosResult[i_index2].getX());
      int i_maxY = GeometryUtils.maxOfThree(
          a_mapPosResult[i_index0].getY(), a_mapPosResult[i_index1].getY(), a_mapPosResult[i_index2].getY());

      // Accumulates over every clipped ear, so true can still be returned when the loop later ends
      // in a split.
      b_changed |= GeometryUtils.isInTriangle(
          i_width, i_height,
          a_mapPosResult[i_index0].getX(),
          a_mapPosResult[i_index0].getY(),
          a_mapPosResult[i_index1].getX(),
          a_mapPosResult[i_index1].getY(),
          a_mapPosResult[i_index2].getX(),
          a_mapPosResult[i_index2].getY());

      // удалить точку "i_index0" и перейти к началу
      MapPos[] a_mapPosResultNew = new MapPos[a_mapPosResult.length - 1];
      for (int i = 0, j = 0; i < a_mapPosResult.length; i++) {
        if (i == i_index0) {
          continue;
        }
        a_mapPosResultNew[j++] = a_mapPosResult[i];
      }
      a_mapPosResult = a_mapPosResultNew;
    } while (true);

    return b_changed;
  }

  /**
   * Заливает многоугольник, отсекая треугольники у вершины с наименьшей
   * координатой X. Если внутри треугольника лежит другая вершина,
   * многоугольник делится на две части, массивы координат обеих частей
   * помещаются в стек и заливка прекращается. Треугольники заливаются
   * полосами высотой 1 пиксель с шагом 5 по оси Y.
   *
   * @param g графический контекст
   * @param a_x координаты X вершин многоугольника
   * @param a_y координаты Y вершин многоугольника
   * @param vector стек для частей многоугольника
   * @param i_width ширина области рисования
   * @param i_height высота области рисования
   * @param i_startY координата Y, с которой начинается заливка
   * @param rectangle не используется
   */
  public static void fillPolygon(
      final Graphics g,
      int[] a_x, int[] a_y,
      final Stack vector,
      final int i_width, final int i_height,
      final int i_startY,
      final Rectangle rectangle) {
    do {
      if (a_x.length <= 2) {
        break;
      }

      // найти минимальный и два соседа
      int i_index = 0;
      // Same search as in triangulate, on parallel arrays; a_x and a_y must have the same length.
      int i_leftX = a_x[0];
      for (int i = 1; i < a_x.length; i++) {
        if (a_x[i] < i_leftX) {
          i_index = i;
          i_leftX = a_x[i];
        }
      }
      int i_index0 = i_index;
      int i_index1 = (i_index0 + 1) % a_x.length;
      int i_index2 = (i_index0 > 0) ? (i_index0 - 1) : (a_x.length - 1);

      // ищем вершину внутри треугольника с наименьшей координатой X
      int i_indexL = -1;
      boolean b_found = false;
      if (a_x.length > 3) {
        for (int i = 0; i < a_x.length; i++) {
          if ((i == i_index0) || (i == i_index1) || (i == i_index2)) {
            continue;
          }

          final boolean b_inTriangle = GeometryUtils.isInTriangle(
              a_x[i],
              a_y[i],
              a_x[i_index0],
              a_y[i_index0],
              a_x[i_index1],
              a_y[i_index1],
              a_x[i_index2],
              a_y[i_index2]);

          if (!b_inTriangle) {
            continue;
          }

          if (!b_found || (a_x[i] < a_x[i_indexL])) {
            b_found = true;
            i_indexL = i;
          }
        }
      }

      if (b_found) {
        // внутри треугольника есть вершина - делим многоугольник на два
        // по диагонали от минимальной вершины до найденной
        int i_length0 = 0, i_length1 = 0;
        if (i_indexL < i_index0) {
          i_length0 = a_x.length - i_index0 + i_indexL + 1;
        }
        else {
          i_length0 = i_indexL - i_index0 + 1;
        }
        i_length1 = a_x.length - i_length0 + 2;

        int[][] a_mapPos0 = new int[2][i_length0];
        int[][] a_mapPos1 = new int[2][i_length1];
        for (int i = 0; i < i_length0; i++) {
          int i_src = (i_index0 + i) % a_x.length;
          a_mapPos0[0][i] = a_x[i_src];
          a_mapPos0[1][i] = a_y[i_src];
        }
        for (int i = 0; i < i_length1; i++) {
          int i_src = (i_indexL + i) % a_x.length;
          a_mapPos1[0][i] = a_x[i_src];
          a_mapPos1[1][i] = a_y[i_src];
        }

        int[][][] a_mapPosResult0 = new int[2][][];
        a_mapPosResult0[0] = a_mapPos0;
        a_mapPosResult0[1] = a_mapPos1;

        // Pushed as Y then X of part 1, then Y then X of part 0, so popping yields part 0's X
        // array first, then its Y array.
        vector.push(a_mapPosResult0[1][1]);
        vector.push(a_mapPosResult0[1][0]);
        vector.push(a_mapPosResult0[0][1]);
        vector.push(a_mapPosResult0[0][0]);
        break;
      }

      // заполняем треугольник
      {
        // определяем минимальные и максимальные значения 
        int i_minX = GeometryUtils.minOfThree(a_x[i_index0], a_x[i_index1], a_x[i_index2]);
        int i_minY = GeometryUtils.minOfThree(a_y[i_index0], a_y[i_index1], a_y[i_index2]);
        int i_maxX = GeometryUtils.maxOfThree(a_x[i_index0], a_x[i_index1], a_x[i_index2]);
        int i_maxY = GeometryUtils.maxOfThree(a_y[i_index0], a_y[i_index1], a_y[i_index2]);

        // рисуем только треугольники, пересекающие область рисования
        int i_dx = i_maxX - i_minX;
        int i_dy = i_maxY - i_minY;
        if ((((i_minX + i_dx) < i_minX) || ((i_minX + i_dx) > 0)) &&
            (((i_minY + i_dy) < i_minY) || ((i_minY + i_dy) > 0)) &&
            ((i_width < 0) || (i_width > i_minX)) &&
            ((i_height < 0) || (i_height > i_minY))) {
          // Fills 1-pixel rows from i_startY, every 5th row, up to but not including maxY.
          // Example: i_startY 2 and maxY 12 fill rows 2 and 7.
          for (int i = i_startY; i < (i_minY + i_dy); i += 5) {
            // The clip limits fillTriangle to one row.
            g.setClip(i_minX, i, (i_maxX - i_minX), 1);
            g.fillTriangle(
                a_x[i_index0], a_y[i_index0],
                a_x[i_index1], a_y[i_index1],
                a_x[i_index2], a_y[i_index2]);
          }
        }
      }

      // удалить точку "i_index0" и перейти к началу
      int[] a_xNew = new int[a_x.length - 1];
      int[] a_yNew = new int[a_y.length - 1];
      int[][] a_mapPosResultNew = new int[2][];
      a_mapPosResultNew[0] = a_xNew;
      a_mapPosResultNew[1] = a_yNew;

      for (int i = 0, j = 0; i < a_x.length; i++) {
        if (i == i_index0) {
          continue;
        }
        a_xNew[j] = a_x[i];
        a_yNew[j] = a_y[i];
        j++;
      }
      a_x = a_mapPosResultNew[0];
      a_y = a_mapPosResultNew[1];
    } while (true);

    // Restores a full-area clip, since the strip loop leaves it on the last 1-pixel row.
    g.setClip(0, 0, i_width, i_height);
  }
}
