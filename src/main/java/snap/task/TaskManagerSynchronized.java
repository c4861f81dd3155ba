package snap.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A task manager to collect and execute tasks in a separate thread. Needs to have shutdown called to die.
 */
public class TaskManagerSynchronized<T extends Task> extends Thread implements TaskManager<T> {

    // The tasks queue
    private BlockingQueue<T> tasks = new LinkedBlockingQueue<>();

    // Whether tasks are currently paused
    private volatile boolean paused = false;

    // Whether TaskManager had been shutdown
    private volatile boolean shutdown = false;

    // Create a new TaskManagerSynchronized and start its thread
    public TaskManagerSynchronized()
    {
        // A single thread, so tasks run one at a time in queue order.
        start();
    }

    /**
     * Add a task to the queue.
     */
    public void addTask(T aTask)
    {
        tasks.add(aTask);
    }

    /**
     * Pause the execution of the manager.
     */
    public void pause()
    {
        paused = true;
        // There is only one waiter, so notify is enough to release the pause loop.
        synchronized (tasks) {tasks.notify();}
    }

    /**
     * Resume execution of manager.
     */
    public void unpause()
    {
        paused = false;
        synchronized (tasks) {tasks.notify();}
    }

    /**
     * This method allows the thread to shutdown gracefully.
     */
    public void shutdown()
    {
        // The interrupt wakes the thread blocked in poll, so it sees the flag at once.
        shutdown = true;
        interrupt();
        synchronized (tasks) {tasks.notify();}
    }

    /**
     * Returns whether the task queue is empty.
     */
    public boolean isFinished()
    {
        // A task that is running is not counted, so this can be true before it finishes.
        return tasks.size() == 0;
    }

    /**
     * Returns the number of tasks queued up for execution. For debugging really.
     */
    public int tasksQueued()
    {
        return tasks.size();
    }

    /**
     * Overriding Thread.run().
     */
    public void run()
    {
        // While task manager isn't set to shutdown
        while (!shutdown) {
            // Waits up to an hour for a task; one taken before a pause is held until unpause.
            try {
                // Get next task from the task queue and wait if none available.
                Task next = tasks.poll(1, TimeUnit.HOURS);

                // Wait until we unpause; the flag is checked under the lock that unpause notifies
                // with, so its notify is not missed.
                synchronized (tasks) {while (paused) tasks.wait();}

                // Execute next task
                if (next != null) {
                    // An exception from execute is reported as an uncaught one would be, and this
                    // thread goes on with the next task.
                    try {
                        next.execute();
                    } catch (RuntimeException e) {
                        getUncaughtExceptionHandler().uncaughtException(this, e);
                    }
                }
            }

            // Ignore interrupts
            catch (InterruptedException e) {}
        }
    }
}
