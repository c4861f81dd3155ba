package snap.task;

/**
 * An interface for a task to be executed at a specific scheduled time. Tasks with earlier sheduled times should
 * be run first.
 */
public interface TaskScheduled extends Task {
	
	/**
	 * Returns the time as a long that scheduled task should be run.
	 */
	public long getSheduledTime();
}
