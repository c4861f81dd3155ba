package snap.task;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A task manager for executing tasks in a pre-defined scheduled way.
 */
public class TaskManagerScheduled<T extends TaskScheduled> extends TaskManagerAsynchronous<T> {
	// The tasks queue
	private ArrayList<T> waitingTasks = new ArrayList();
	
	// The thread that runs tasks at scheduled times
	private SchedulingThread schedulingThread;
	
	// The Comparator to order queue by timestamp
	private QueueComparitor queueComparitor;
	
	// Whether manager has been shutdown
	private volatile boolean shutdown = false;
	
/**
 * Constructor.
 */
public TaskManagerScheduled(int theThreads)
{
	// Base workers start first; the scheduling thread starts itself in its constructor.
	super(theThreads);
	
	// Create comparitor
	queueComparitor = new QueueComparitor();
	
	// Create/start SchedulingThread
	schedulingThread = new SchedulingThread();
}

/**
 * Add a task to the queue.
 */
public void addTask(T aTask)
{
	// Add task
	synchronized(waitingTasks) {
	
		// If first task, just add
		if(waitingTasks.size()==0) {
			waitingTasks.add(aTask);
			// Wakes the scheduler if it is waiting on an empty list.
			waitingTasks.notify();
		}
			
		// Find index for task and add
		else {
			
			// If new task is after last task, just add (most common)
			if(queueComparitor.compare(waitingTasks.get(waitingTasks.size()-1), aTask)<=0)
				waitingTasks.add(aTask);

			// If new task is after first task, insert before the first later task
			else if(queueComparitor.compare(waitingTasks.get(0), aTask)<=0) {
				// The list stays sorted by time. Equal times go after existing ones, so they keep
				// their insertion order.
				for(int i=1; i<waitingTasks.size(); i++) { // Two or more tasks, grab second and test/compare and add if good
					T task = waitingTasks.get(i);
					if(queueComparitor.compare(task, aTask)>0) {
						waitingTasks.add(i, aTask);
						break;
					}
				}
			}
			
			// Add task to front and notify scheduler to wake up
			else {
				waitingTasks.add(0, aTask);
				// The new earliest task may be due before the scheduler's current timed wait ends.
				waitingTasks.notify(); // Only time we have to notify (other than add first task)
			}
		}
	}
}

/**
 * Add a task to the queue.
 */
private void addTaskToBase(T aTask)
{
	// Lets the scheduling thread reach the base queue, because addTask is overridden here.
	super.addTask(aTask);
}

/**
 * This method allows the thread to shutdown gracefully.
 */
public void shutdown()
{
	super.shutdown();
	// A separate flag, since the base class keeps its own private.
	shutdown = true;
	// Wakes the scheduler so it sees the flag; the interrupt also ends a wait it has yet to enter.
	synchronized(waitingTasks) { waitingTasks.notify(); }
	schedulingThread.interrupt();
}

/**
 * Returns whether all tasks have been finished, including those still waiting for their time.
 */
public boolean isFinished()
{
	// The scheduler moves a due task to the base queue under this lock, so a task is always in one of the two.
	synchronized(waitingTasks) { return waitingTasks.size()==0 && super.isFinished(); }
}

/**
 * A Class to order tasks by timestamp.
 */
private class QueueComparitor implements Comparator<T> {

	/**
	 * Compare two task scheduled times and returns a positive value if task1 comes after task2 in queue order,
	 * a negative value if task1 comes before task2, and 0 if both are equal.
	 */
	public int compare(T task1, T task2)
	{
		long dif = task1.getSheduledTime()-task2.getSheduledTime();
		// Clamped to int range so the cast keeps the sign; a difference of 3,000,000,000 ms
		// becomes Integer.MAX_VALUE.
		if(dif>0) dif = Math.min(dif, Integer.MAX_VALUE);
		else if(dif<0) dif = Math.max(dif, Integer.MIN_VALUE);
		else return 0;
		return (int)dif;
	}
}

/**
 * A thread to move tasks to base queue at scheduled time.
 */
private class SchedulingThread extends Thread {
	
	private SchedulingThread()  { start(); }
	
	public void run()
	{
		while(!shutdown) {
			
			// The list is read and waited on under its lock, so a task added between the check and
			// the wait still wakes the scheduler.
			synchronized(waitingTasks) {
				
				// If no tasks, wait
				if(waitingTasks.size()==0) {
					try { waitingTasks.wait(); }
					catch(InterruptedException e) { }
				}
				
				// Otherwise, get first task
				else {
					
					T task = waitingTasks.get(0);
					
					// If next task is ready to schedule, schedule it
					long currentTime = System.currentTimeMillis();
					// A due task moves to the base queue for the workers; the loop then checks the
					// next one.
					if(currentTime>=task.getSheduledTime()) {
						waitingTasks.remove(task);
						addTaskToBase(task);
					}
					
					// If next task goes in future, wait for it
					else {
						// Waits only until the task is due; a notify for an earlier task cuts the wait
						// short.
						long timeToWait = task.getSheduledTime() - currentTime;
						if(timeToWait>0) {
							try { waitingTasks.wait(timeToWait); }
							catch(InterruptedException e) { }
						}
					}
				}
			}
		}
	}
}

}
