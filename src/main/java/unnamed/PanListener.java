package unnamed;

/**
 * Listener for map panning.
 */
public interface PanListener {
  /**
   * Called when the map is panned.
   */
  public void panMap(int east_west, int north_south);
}
