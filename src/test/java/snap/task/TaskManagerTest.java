/*
 * Runs the snap.task managers: thread-pool workers, the pause-aware simple manager, the manager
 * that is itself a thread, and the scheduled manager. Several tests first capture a worker thread
 * by having a task put it on a queue. They then poll its Thread.State so the step under test
 * happens while that thread sits in a known wait. The static fields base, ran and lettersRan
 * belong to the At task and the one scheduling test. At reads base on every call, so changing base
 * moves the due time of every At task at once.
 */
package snap.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskManagerTest {

    @Test
    public void managersRunTheirTasks() throws Exception {
        // Three workers share ten tasks, and the latch reaches zero only if every task ran,
        // whichever worker took it.
        TaskManagerAsynchronous<Task> asynchronous = new TaskManagerAsynchronous<>(3);
        CountDownLatch done = new CountDownLatch(10);
        for (int i = 0; i < 10; i++)
            asynchronous.addTask(done::countDown);
        // await gives false after ten seconds, so a stuck pool fails the assert instead of hanging
        // the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        asynchronous.shutdown();

        TaskManagerSimple<Task> simple = new TaskManagerSimple<>();
        // While paused, executeTasks leaves the task in the queue, so the count stays at one;
        // after unpause the same call runs it and the manager is finished.
        simple.pause();
        // The latch is already at zero here, so this countDown changes nothing; only the queue
        // count is checked.
        simple.addTask(done::countDown);
        simple.executeTasks();
        assertEquals(1, simple.tasksQueued());
        simple.unpause();
        simple.executeTasks();
        assertTrue(simple.isFinished());
    }

    @Test(timeout = 120000)
    public void speedTestProgramEnds() {
        // The 120 second timeout fails the test if main never returns; once it returns, counter
        // must be exactly 100000.
        TaskTests.main(new String[0]);
        assertEquals(100000, TaskTests.counter);
    }

    @Test
    public void shutdownEndsIdleWorkers() throws Exception {
        BlockingQueue<Thread> workers = new LinkedBlockingQueue<>();
        TaskManagerAsynchronous<Task> asynchronous = new TaskManagerAsynchronous<>(1);
        // The task hands back the thread it runs on, so the test can watch that exact worker.
        asynchronous.addTask(() -> workers.add(Thread.currentThread()));
        Thread worker = workers.poll(10, TimeUnit.SECONDS);
        TaskManagerSynchronized<Task> synchronizedManager = new TaskManagerSynchronized<>();
        // both wait in poll for the next task
        for (int i = 0; i < 1000 && (worker.getState() != Thread.State.TIMED_WAITING
                || synchronizedManager.getState() != Thread.State.TIMED_WAITING); i++)
            Thread.sleep(10);
        asynchronous.shutdown();
        synchronizedManager.shutdown();
        // Each join is bounded at ten seconds, so a thread that ignores shutdown shows up as still
        // alive instead of blocking the test.
        worker.join(10000);
        synchronizedManager.join(10000);
        assertFalse(worker.isAlive());
        assertFalse(synchronizedManager.isAlive());
    }

    @Test
    public void aThrowingTaskLeavesTheWorkerRunning() throws Exception {
        TaskManagerAsynchronous<Task> asynchronous = new TaskManagerAsynchronous<>(1);
        TaskManagerSynchronized<Task> synchronizedManager = new TaskManagerSynchronized<>();
        CountDownLatch ran = new CountDownLatch(2);
        // Both managers get the same pair, a throwing task and then a counting one; the latch of
        // two reaches zero only if each manager's thread lived past its exception and ran the next
        // task.
        for (TaskManager<Task> manager : Arrays.<TaskManager<Task>>asList(asynchronous, synchronizedManager)) {
            manager.addTask(() -> { throw new IllegalStateException("a failing task"); });
            manager.addTask(ran::countDown);
        }
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        asynchronous.shutdown();
        synchronizedManager.shutdown();
    }

    @Test
    public void tasksNotYetRunAreNotFinished() throws Exception {
        BlockingQueue<Thread> workers = new LinkedBlockingQueue<>();
        TaskManagerAsynchronous<Task> asynchronous = new TaskManagerAsynchronous<>(1);
        asynchronous.addTask(() -> workers.add(Thread.currentThread()));
        Thread worker = workers.poll(10, TimeUnit.SECONDS);
        // Pausing after the worker exists means the next task is taken by that worker and held,
        // not left in the queue.
        asynchronous.pause();
        CountDownLatch ran = new CountDownLatch(1);
        asynchronous.addTask(ran::countDown);
        // the worker has taken the task and holds it in the pause loop
        for (int i = 0; i < 1000 && worker.getState() != Thread.State.WAITING; i++)
            Thread.sleep(10);
        // The held task is no longer queued, so isFinished must still count it as not yet run.
        assertFalse(asynchronous.isFinished());
        asynchronous.unpause();
        asynchronous.finishAndShutdown();
        // The count is read right after finishAndShutdown with no wait, so that call must return
        // only after the held task ran.
        assertEquals(0, ran.getCount());

        TaskManagerScheduled<TaskScheduledWrapper<Task>> scheduled = new TaskManagerScheduled<>(1);
        // A task due an hour from now keeps the scheduled manager unfinished even with an empty
        // run queue.
        scheduled.addTask(new TaskScheduledWrapper<Task>(System.currentTimeMillis() + 3600000, ran::countDown));
        assertFalse(scheduled.isFinished());
        scheduled.shutdown();
    }

    // Scheduled times are relative to base, so the test can make every task due at once
    static volatile long base;

    /**
     * Written by the scheduler's worker and read by the test thread, so each use synchronizes on
     * the list itself.
     */
    static final List<String> ran = new ArrayList<>();

    /**
     * Counts only the three letter tasks; wake tasks return before reaching it.
     */
    static final CountDownLatch lettersRan = new CountDownLatch(3);

    /**
     * A scheduled task whose due time is base plus offset, taken at each call rather than fixed
     * when built.
     */
    static class At implements TaskScheduled {
        private static final long serialVersionUID = 1L;
        final String name;
        final long offset;

        At(String name, long offset) { this.name = name; this.offset = offset; }

        public long getSheduledTime() { return base + offset; }

        public void execute()
        {
            // Wake tasks only nudge the scheduler and record nothing.
            if (name.equals("wake")) return;
            synchronized (ran) { ran.add(name); }
            lettersRan.countDown();
        }
    }

    @Test
    public void scheduledTaskWithTheSameTimeGoesAfter() throws Exception {
        // One worker runs the tasks in the order the scheduler hands them out.
        TaskManagerScheduled<At> manager = new TaskManagerScheduled<>(1);
        // All three start an hour away: A and C at base, B at base plus one, with C added after A
        // at the same time.
        base = System.currentTimeMillis() + 3600000;
        manager.addTask(new At("A", 0));
        manager.addTask(new At("B", 1));
        manager.addTask(new At("C", 0));
        // let the (newest) scheduler settle into its wait for the first task before all fall due
        Thread scheduler = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().endsWith("$SchedulingThread"))
                .max(Comparator.comparingLong(Thread::getId)).get();
        // Up to 1000 checks at 10 ms, about ten seconds, then the test goes on anyway.
        for (int i = 0; i < 1000 && scheduler.getState() != Thread.State.TIMED_WAITING; i++)
            Thread.sleep(10);
        // With base at 0 each due time equals its offset, far in the past, so all three fall due
        // together.
        base = 0;
        // each earlier task goes to the front and wakes the scheduler
        for (int i = 1; i < 200 && !lettersRan.await(50, TimeUnit.MILLISECONDS); i++)
            manager.addTask(new At("wake", -i));
        // Wake offsets run -1, -2 and so on, up to 199 of them 50 ms apart, until the letters ran.
        // A before C shows that an equal time goes after the earlier task, and B's extra
        // millisecond puts it last.
        synchronized (ran) { assertEquals(Arrays.asList("A", "C", "B"), ran); }
        manager.shutdown();
    }
}
