package snap.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A task manager to execute tasks in separate threads.
 */
public class TaskManagerAsynchronous<T extends Task> implements TaskManager<T> {
    // The tasks queue
    private BlockingQueue<T> tasks;

    // Whether tasks are currently paused
    private volatile boolean paused;

    // Whether the manager had been shutdown
    private volatile boolean shutdown;

    // The numbers of active Tasks: queued, held while paused or executing
    private volatile int activeTasks;

    // The worker threads
    private Thread[] threads;

    /**
     * Starts theThreads workers at once, and they run until shutdown. With zero threads, queued
     * tasks never run.
     */
    public TaskManagerAsynchronous(int theThreads)
    {
        // Create tasks queue
        tasks = new LinkedBlockingQueue<>();

        // Set defaults
        paused = false;
        shutdown = false;
        activeTasks = 0;

        // Create threads
        threads = new Thread[theThreads];
        for (int i = 0; i < theThreads; i++)
            (threads[i] = new TaskThread()).start();
    }

    /**
     * Add a task to the queue.
     */
    public void addTask(T aTask)
    {
        // The queue is unbounded, so adding never blocks. Tasks added after shutdown stay queued.
        // Counted from here until it returns, so a task a worker has taken but not begun still counts.
        synchronized (this) {activeTasks++;}
        tasks.add(aTask);
    }

    /**
     * Pause the execution of the maanger.
     */
    public void pause()
    {
        paused = true;
        // Wakes every worker held in the pause loop so it rechecks the flag.
        synchronized (tasks) {tasks.notifyAll();}
    }

    /**
     * Resume execution of the manager.
     */
    public void unpause()
    {
        paused = false;
        synchronized (tasks) {tasks.notifyAll();}
    }

    /**
     * Spins until all tasks are finished and then shutdowns
     */
    public void finishAndShutdown()
    {
        // Checks every 50 ms, and interrupts are ignored.
        while (!isFinished())
            try {Thread.sleep(50);}
            catch (InterruptedException e) {}
        shutdown();
    }

    /**
     * Returns whether all tasks have completed, including those that are currently executing.
     */
    public boolean isFinished()
    {
        // activeTasks counts a task from its add until it returns: queued, held in the pause loop
        // or executing.
        return activeTasks == 0;
    }

    /**
     * Returns the number of tasks queued up or executing. For debugging really.
     */
    public int tasksQueued()
    {
        // activeTasks counts the queued tasks too.
        return activeTasks;
    }

    /**
     * This method allows the threads to shutdown gracefully.
     */
    public void shutdown()
    {
        // Interrupts wake the workers blocked in poll, so they see the flag at once.
        shutdown = true;
        for (Thread thread : threads) thread.interrupt();
        synchronized (tasks) {tasks.notifyAll();}
    }

    /**
     * A simple thread class to act as a task executor.
     */
    class TaskThread extends Thread {

        /**
         * Each worker takes a task first and then holds while paused, so a task taken before pause
         * runs after unpause.
         */
        public void run()
        {
            // While TaskManager isn't set to shutdown
            while (!shutdown) {
                try {
                    // Block until a task is added to the queue
                    Task next = tasks.poll(1, TimeUnit.HOURS);

                    // Wait until we unpaused; the flag is checked under the lock that unpause
                    // notifies with, so its notifyAll is not missed.
                    synchronized (tasks) {while (paused) tasks.wait();}

                    // If got next task, execute it
                    if (next != null) {
                        try {
                            next.execute();
                        } catch (RuntimeException e) {
                            // Reported as an uncaught exception would be, and this worker goes on.
                            getUncaughtExceptionHandler().uncaughtException(this, e);
                        } finally {
                            // Decremented in finally, so a throwing task still releases its count.
                            // The count is guarded by the manager's lock, shared by all workers.
                            synchronized (TaskManagerAsynchronous.this) {
                                activeTasks--;
                            }
                        }
                    }
                }

                // Ignore interrupts
                catch (InterruptedException e) {}
            }
        }
    }
}
