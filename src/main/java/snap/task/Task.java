package snap.task;

import java.io.Serializable;

/**
 * A task that can be executed.
 */
public interface Task extends Serializable {

    // Execute the Task
    public abstract void execute();
}
