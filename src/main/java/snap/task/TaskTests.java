package snap.task;

/**
 * A simple class to run task tests.
 */
public class TaskTests {

    // Static test counter
    static volatile int counter = 0;

    /**
     * Add Tasks method.
     */
    static void addTasks(TaskManager<TestTask> theTaskManager, int start, int count)
    {
        // The printed end is exclusive: start 1, count 10 prints "(1-11)" but adds Task 1 to Task
        // 10.
        System.out.println("Adding tasks (" + start + "-" + (start + count) + ")");
        for (int i = start, end = start + count; i < end; i++)
            theTaskManager.addTask(new TestTask("Task " + i));
    }

    /**
     * Add Counting Tasks method.
     */
    static void addTasksCount(TaskManager<TestTaskCount> theTaskManager, int start, int count)
    {
        System.out.println("Adding count tasks (" + start + "-" + (start + count) + ")");
        for (int i = start, end = start + count; i < end; i++)
            theTaskManager.addTask(new TestTaskCount());
    }

    /**
     * testSimple method.
     */
    public static void testSimple()
    {
        // Show test start
        System.out.println("---------- Starting simple task test ");

        // Create manager
        TaskManagerSimple<TestTask> simpleTaskManager = new TaskManagerSimple<TestTask>();

        // Show running test and run
        System.out.println("Running test should see 1-10 execute");
        addTasks(simpleTaskManager, 1, 10);
        // Runs all queued tasks synchronously in this thread.
        simpleTaskManager.executeTasks();

        // Show paused test and run
        System.out.println("Paused test should see no tasks run");
        simpleTaskManager.pause();
        // Paused, so tasks 11-20 stay queued through the next executeTasks.
        addTasks(simpleTaskManager, 11, 10);
        simpleTaskManager.executeTasks();

        // Show unpaused test and run
        System.out.println("Unpaused test should see tasks 11-20 execute");
        simpleTaskManager.unpause();
        // Runs the tasks 11-20 left from the paused step.
        simpleTaskManager.executeTasks();

        // Show shutdown test and run
        System.out.println("Shutdown test should see none");
        simpleTaskManager.shutdown();
        // After shutdown, tasks 21-30 are queued but executeTasks returns at once.
        addTasks(simpleTaskManager, 21, 10);
        simpleTaskManager.executeTasks();

        // Show test end
        System.out.println("---------- End simple task test ");
    }

    /**
     * testSynchronized method.
     */
    public static void testSynchronized() throws InterruptedException
    {
        // Show test start
        System.out.println("---------- Starting Synchronized task test ");

        // Create manager
        TaskManagerSynchronized<TestTask> taskManager = new TaskManagerSynchronized<TestTask>();

        // Show running test and run
        System.out.println("Running test should see 1-10 execute");
        addTasks(taskManager, 1, 10);
        // The worker thread prints on its own schedule, so this sleep gives it time before the
        // next phase.
        Thread.sleep(1000);

        // Show paused test and run
        System.out.println("Paused test should see no tasks run");
        taskManager.pause();
        // A task the worker already took from poll is held in the pause loop, not dropped.
        addTasks(taskManager, 11, 10);
        Thread.sleep(1000);

        // Show unpaused test and run
        System.out.println("Unpaused test should see tasks 11-20 execute");
        // Releases the held task and the rest of 11-20.
        taskManager.unpause();
        Thread.sleep(1000);

        // Show shutdown test and run
        System.out.println("Shutdown test should see none");
        taskManager.shutdown();
        addTasks(taskManager, 21, 10);

        // Show test end
        System.out.println("---------- End Synchronized task test ");
    }

    /**
     * testAsynchronous method.
     */
    public static void testAsynchronous() throws InterruptedException
    {
        // Show test start
        System.out.println("---------- Starting Asynchronous task test ");

        // Create manager
        TaskManagerAsynchronous<TestTask> taskManager = new TaskManagerAsynchronous<TestTask>(3);

        // Show running test and run
        System.out.println("Running test should see 1-10 execute");
        addTasks(taskManager, 1, 10);
        // Three workers run tasks concurrently, so the printed order can interleave.
        Thread.sleep(1000);

        // Show paused test and run
        System.out.println("Paused test should see no tasks run");
        taskManager.pause();
        addTasks(taskManager, 11, 10);
        Thread.sleep(1000);

        // Show unpaused test and run
        System.out.println("Unpaused test should see tasks 11-20 execute");
        taskManager.unpause();
        Thread.sleep(1000);

        // Show shutdown test and run
        System.out.println("Shutdown test should see none");
        taskManager.shutdown();
        addTasks(taskManager, 21, 10);

        // Show test end
        System.out.println("---------- End Asynchronous task test ");
    }

    /**
     * testAsynchronousSpeed method.
     */
    public static void testAsynchronousSpeed() throws InterruptedException
    {
        // Show test start
        System.out.println("---------- Starting Asynchronous Speed task test ");

        // Create manager
        TaskManagerAsynchronous<TestTaskCount> taskManager = new TaskManagerAsynchronous<TestTaskCount>(20);

        // Show running test and run
        System.out.println("Running test should see 1-10 execute");
        // Paused before adding, so the timed span covers execution rather than queuing.
        taskManager.pause();
        addTasksCount(taskManager, 1, 100000);
        System.out.println("Starting");
        long start = System.nanoTime();
        taskManager.unpause();
        // Sleeps between looks, so the wait leaves the cores to the workers.
        while (counter < 100000) Thread.sleep(1);
        long end = System.nanoTime();
        System.out.println("Stoping");
        // Nanoseconds to seconds; 500,000,000 ns is 0.5 s, giving 100000 / 0.5 = 200,000 tasks per
        // second.
        double seconds = (end - start) / 1000000000.0;
        System.out.println("Stoping TPS is " + (100000 / seconds));
        taskManager.shutdown();

        // Show test end
        System.out.println("---------- End Asynchronous task test ");
    }

    /**
     * main method. Runs the task tests.
     */
    public static void main(String args[])
    {
        try {
            // Only the speed test runs from main.
            testAsynchronousSpeed();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A test class to wrap a simple string.
     */
    static class TestTask implements Task {
        private static final long serialVersionUID = 1L;
        String taskString;

        // Create a new TestTask for given string
        TestTask(String aString)
        {
            taskString = aString;
        }

        public void execute()
        {
            System.out.println(taskString);
        }
    }

    /**
     * Each execution adds one to the shared static counter that the speed test waits on.
     */
    static class TestTaskCount implements Task {
        private static final long serialVersionUID = 1L;

        public void execute()
        {
            // Locks on the class so concurrent increments from the 20 workers are not lost.
            synchronized (TestTaskCount.class) {
                counter++;
            }
        }
    }
}
