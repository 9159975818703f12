package unnamed;

import com.nutiteq.log.Log;
import com.nutiteq.task.TasksRunner;

/**
 * Stand-in for an internal class of the nutiteq J2ME map library (its default package, here "unnamed"),
 * which no registry serves: own code with only the members that src/main/java/unnamed uses.
 * The thread of a TasksRunner. currentGuard is the task being run (null between tasks), so a
 * timeout can tell whether the thread is still busy with the same one.
 */
public class WorkerThread extends Thread {
    public Object currentGuard;
    private final TasksRunner runner;

    public WorkerThread(TasksRunner runner) {
        this.runner = runner;
    }

    public void run() {
        Task task;
        while ((task = runner.take()) != null) {
            currentGuard = task;
            try {
                task.execute();
            } catch (RuntimeException ex) {
                Log.printStackTrace(ex);
            }
            currentGuard = null;
        }
    }
}
