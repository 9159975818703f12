package unnamed;

import com.nutiteq.io.ResourceRequestor;

/**
 * Stand-in for an internal class of the nutiteq J2ME map library (its default package, here "unnamed"),
 * which no registry serves: own code with only the members that src/main/java/unnamed uses.
 * Asked by TasksRunner for the KML requests it has pending.
 */
public interface KmlUpdateListener {
    /** The next request, or null when none is pending. */
    ResourceRequestor nextRequest();
}
