package snap.task;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A simple task manager to collect and execution tasks in the current thread without spawning an thread, the old
 * fashion way.
 */
public class TaskManagerSimple<T extends Task> implements TaskManager<T> {
    // The tasks queue
    private Queue<T> tasks;

    // Whether tasks are currently paused
    private boolean paused = false;

    // Whether manager has been shutdown
    private boolean shutdown = false;

    // Create a new TaskManagerSimple
    public TaskManagerSimple()
    {
        tasks = new LinkedList<T>();
    }

    public void addTask(T aTask)
    {
        tasks.add(aTask);
    }

    public void pause()
    {
        paused = true;
    }

    public void shutdown()
    {
        // Only stops later executeTasks calls; addTask still accepts tasks.
        shutdown = true;
    }

    public void unpause()
    {
        paused = false;
    }

    public boolean isFinished()
    {
        // There is no executing state here, so only queued tasks count.
        return tasks.size() == 0;
    }

    public int tasksQueued()
    {
        return tasks.size();
    }

    /**
     * Executes the tasks. Executes tasks in the current thread until it exhausts all tasks in the queue, unless
     * paused or shut down. This is for specialty usage where TaskManager needs to be called to cycle on the thread.
     */
    public void executeTasks()
    {
        // While paused or shut down nothing runs, and queued tasks are kept.
        if (shutdown || paused) return;
        while (true) {
            // Runs until the queue is empty, including tasks that running tasks add.
            Task task = tasks.poll();
            if (task == null) return;
            task.execute();
        }
    }
}
