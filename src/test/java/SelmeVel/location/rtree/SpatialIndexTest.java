/*
 * Builds the sample package with dummy 200-byte clips and opens its SpatialIndex entry through
 * TrfsArchive. It then reads the RTreeHeader and the RTree, in that order, from the same stream.
 * The tests query the tree at single points and compare the ids, types or names it returns. The
 * points cover a point item, an area, both at once, a gap inside the package, a spot outside it, a
 * spot inside an area's box but outside its polygon, and an item edge.
 */
package SelmeVel.location.rtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SelmeVel.PackageBuilder;
import SelmeVel.geometry.FixedPointCoordinate;
import SelmeVel.trfs.TrfsArchive;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The sample package's index, read back through TrfsArchive; positions as in the sample notes. */
public class SpatialIndexTest {

    static RTreeHeader header;
    static RTree tree;

    @BeforeClass
    public static void load() throws Exception {
        // The clip contents do not matter to the index; only the shape of two, one and two clips
        // follows the sample.
        byte[] clip = new byte[200];
        byte[][][] clips = {{clip, clip}, {clip}, {clip, clip}};
        TrfsArchive archive = new TrfsArchive(PackageBuilder.install("index", "Index Test", PackageBuilder.sample(clips)));
        archive.loadArchive();
        // The header and the tree come one after the other from the same stream, so the header has
        // to be read first.
        DataInputStream in = new DataInputStream(archive.openFile("SpatialIndex"));
        header = new RTreeHeader(in);
        tree = RTree.createFromNode(in);
        in.close();
    }

    static Vector itemsAt(FixedPointCoordinate at) {
        // Collects whatever the tree finds at the point into a new vector.
        Vector bag = new Vector();
        tree.getItemsAt(at, bag, 15);
        return bag;
    }

    static String idsAt(double lat, double lon) {
        Vector bag = itemsAt(new FixedPointCoordinate(lat, lon));
        // Joins the found ids with commas, giving "" when nothing is found and "1,3" for items 1
        // and 3.
        String ids = "";
        for (int i = 0; i < bag.size(); i++) ids += (i > 0 ? "," : "") + ((RTreeMapItem) bag.elementAt(i)).getMapItemID();
        return ids;
    }

    @Test
    public void headerCountsTheItems() {
        // The header's count must match the three items the package was built with.
        assertEquals(3, header.getRTItemCount());
    }

    @Test
    public void insideOnePointItemFindsOnlyIt() {
        assertEquals("3", idsAt(50.0617, 19.9395));
    }

    @Test
    public void insideOneAreaFindsOnlyIt() {
        assertEquals("1", idsAt(50.0616, 19.9362));
    }

    @Test
    public void overlappingAreaAndPointAreBothFound() {
        // An area and a point both cover this position, and the area comes back first.
        Vector bag = itemsAt(new FixedPointCoordinate(50.0617, 19.9373));
        assertEquals(2, bag.size());
        assertTrue(bag.elementAt(0) instanceof RTreeArea);
        assertEquals("Main Market Square", ((RTreeMapItem) bag.elementAt(0)).getName());
        assertTrue(bag.elementAt(1) instanceof RTreePOI);
        assertEquals("Cloth Hall", ((RTreeMapItem) bag.elementAt(1)).getName());
    }

    @Test
    public void insideThePackageButNoItemFindsNothing() {
        assertEquals("", idsAt(50.0600, 19.9350));
    }

    @Test
    public void outsideThePackageFindsNothing() {
        assertEquals("", idsAt(50.0650, 19.9400));
    }

    @Test
    public void insideAnAreaBoxButOutsideItsPolygonFindsNothing() {
        assertEquals("", idsAt(50.0625, 19.9360));
    }

    @Test
    public void pointOnAnItemEdgeIsOutside() {
        assertEquals(0, itemsAt(new FixedPointCoordinate(500620000L, 199395000L)).size());
    }
}
