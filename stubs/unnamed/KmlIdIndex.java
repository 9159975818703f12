package unnamed;

import java.util.Hashtable;

/**
 * Stand-in for an internal class of the nutiteq J2ME map library (its default package, here "unnamed"),
 * which no registry serves: own code with only the members that src/main/java/unnamed uses.
 * The KML style ids seen so far and their targets.
 */
public class KmlIdIndex {
    private final Hashtable targets = new Hashtable();

    /** The target of the id; an id not seen yet gets an empty target, filled when its style is read. */
    public synchronized KmlTarget a(String id) {
        KmlTarget t = (KmlTarget) targets.get(id);
        if (t == null) {
            t = new KmlTarget();
            targets.put(id, t);
        }
        return t;
    }
}
