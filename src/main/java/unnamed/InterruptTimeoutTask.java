package unnamed;

import com.nutiteq.log.Log;

import java.util.TimerTask;

/**
 * Вызвать interrupt() потока, если он всё ещё выполняет ту же операцию
 */
final class InterruptTimeoutTask extends TimerTask {
  /** Метка операции, которую нужно прервать */
  private final Object guard;
  /** Поток */
  private final WorkerThread worker;
  /** Время начала операции */
  private final long startTime;

  public InterruptTimeoutTask(final Object guard, final WorkerThread worker, final long startTime) {
    this.guard = guard;
    this.worker = worker;
    this.startTime = startTime;
  }

  public final void run() {
    // Compared by reference. If the worker has moved on to another operation, the timeout is stale
    // and nothing is interrupted.
    if (worker.currentGuard != this.guard) {
      return;
    }
    Log.debug("TO: ineterrupt after " + (System.currentTimeMillis() - startTime));
    worker.interrupt();
  }
}
