package unnamed;

import com.nutiteq.BasicMapComponent;

import java.util.TimerTask;

/**
 * Timer task that hands a task to the map component
 */
public final class DelayedTaskRun extends TimerTask {
  /** Ссылка на компонент */
  private final BasicMapComponent mapComponent;
  /** Task */
  private final Task task;

  public DelayedTaskRun(final BasicMapComponent mapComponent, final Task task) {
    this.mapComponent = mapComponent;
    this.task = task;
  }

  /**
   * Runs on the Timer thread. The task is handed over before c() is called.
   */
  public final void run() {
    mapComponent.a(task);
    mapComponent.c();
  }
}
