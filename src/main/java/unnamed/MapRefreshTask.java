package unnamed;

import com.nutiteq.BasicMapComponent;

import java.util.TimerTask;

/**
 * Timer task run on the map component
 */
public final class MapRefreshTask extends TimerTask {
  /** Ссылка на компонент */
  private final BasicMapComponent mapComponent;

  public MapRefreshTask(final BasicMapComponent mapComponent) {
    this.mapComponent = mapComponent;
  }

  /**
   * Runs on the Timer thread and only forwards to the component.
   */
  public final void run() {
    mapComponent.e();
  }
}
