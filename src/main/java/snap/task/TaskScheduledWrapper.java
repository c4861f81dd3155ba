package snap.task;

import java.util.Date;

/**
 * A scheduled task wrapper.
 */
public class TaskScheduledWrapper<T extends Task> implements TaskScheduled {
	private static final long serialVersionUID = 1L;

	// The scheduled time
	private long sheduledTime;
	
	// The task to execute
	private T task;
	
	/**
	 * Create a new TaskScheduledWrapper for Task and Date.
	 */
	public TaskScheduledWrapper(Date aSheduledTime, T aTask)
	{
		// Uses epoch milliseconds, the same unit the scheduler compares against
		// System.currentTimeMillis.
		this(aSheduledTime.getTime(), aTask);
	}
	
	/**
	 * Create a new TaskScheduledWrapper for Task and time.
	 */
	public TaskScheduledWrapper(long aSheduledTime, T aTask)
	{
		// The time is fixed at construction, and the getter is final.
		sheduledTime = aSheduledTime;
		task = aTask;
	}
	
	/**
	 * Returns the time as a long that scheduled task should be run.
	 */
	public final long getSheduledTime()  { return sheduledTime; }

	/**
	 * TaskScheduledWrapper executes by calling task.execute().
	 */
	public void execute()  { task.execute(); }
	
}
