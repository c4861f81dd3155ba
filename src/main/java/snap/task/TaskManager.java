package snap.task;

/**
 * A task manager for executing tasks in a pre-defined way.
 */
public interface TaskManager<T extends Task> {

    // Add a task to the queue
    public abstract void addTask(T aTask);

    // Pause execution
    public abstract void pause();

    // Unpause
    public abstract void unpause();

    // Shuts down the manager and stops executing tasks
    public abstract void shutdown();

    // Returns whether all tasks have been finished
    public abstract boolean isFinished();

    // Returns the number of tasks queued up (debugging)
    public abstract int tasksQueued();
}
