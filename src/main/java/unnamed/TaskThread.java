/*
 * Thread that runs one Task's execute when started, so the task runs off the caller's thread.
 */
package unnamed;

public final class TaskThread extends Thread {
	private final Task task;

	public TaskThread(Task task) {
		this.task = task;
	}

	public final void run() {
		task.execute();
	}
}
