/*
 * Checks that a Rectangle's area equals that of a closed Polygon through the same corners, both
 * 10000 for a 0.01 by 0.01 degree box.
 */
package SelmeVel.geometry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RectangleTest {

    @Test
    public void areaOfALargerRectangleIsOnPolygonsScale() throws Exception {
        // 0.01 by 0.01 degrees, at the Main Market Square
        Rectangle r = new Rectangle(50.06, 19.93, 50.07, 19.94);
        assertEquals(10000, r.getArea());
        assertEquals(new Polygon("50.06,19.93,50.06,19.94,50.07,19.94,50.07,19.93,50.06,19.93", 2, true).getArea(), r.getArea());
    }
}
