package unnamed;

/**
 * Stand-in for an internal class of the nutiteq J2ME map library (its default package, here "unnamed"),
 * which no registry serves: own code with only the members that src/main/java/unnamed uses.
 * A unit of work for the map's TasksRunner.
 */
public interface Task {
    void execute();
}
