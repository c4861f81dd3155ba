package com.torrerix.lib.core.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import snap.task.Task;
import snap.task.TaskManagerSynchronized;

/**
 * A class that manages the save and load of persistence tasks that require a stable internet connection.
 */
public class OnlinePersistenceManager {
    private static final String TAG = "PersistenceManager";
    private static Logger log = LoggerFactory.getLogger(OnlinePersistenceManager.class);

    private List<PersistenceTask> currentTasks;
    private TaskManagerSynchronized<Task> taskTaskManager;

    private static OnlinePersistenceManager instance = null;
    private File location;
    private boolean networkOperating;
    private Activity activity;

    private long lastTaskAdded = 0;
    private long nextCheckNetwork = 0;

    private OnlinePersistenceManager(File location, Activity activity) throws IOException
    {
        networkOperating = false;

        this.activity = activity;
        // Create the location for persistence tasks to be saved to.
        if (!location.exists()) {

            if (!location.mkdirs()) {
                throw new IOException("Unable to create OnlinePersistenceManager location");
            }
        } else if (!location.isDirectory()) {
            throw new IOException("Unable to create OnlinePersistenceManager location needs to be a directory");
        }

        this.location = location;

        // Load the tasks that have not yet been persisted.
        loadTasks();

        // Replaces the task manager that loadTasks filled with one that only runs the connectivity
        // probe. Loaded tasks run again only after the probe succeeds.
        goOffline(); // This is because there is no guarantee we have a network yet.
    }

    public static OnlinePersistenceManager getInstance()
    {
        return getInstance(null);
    }

    /**
     * The first call must pass an activity. Otherwise the error is logged and null is returned. If
     * construction throws, instance stays null and a later call with an activity tries again.
     */
    public static OnlinePersistenceManager getInstance(Activity activity)
    {
        if (instance == null)
        {
            synchronized (OnlinePersistenceManager.class) {
                if (instance == null)
                {
                    if (instance == null) {
                        if (activity != null) {
                            try {
                                // API level 24 added getDataDir. Older versions fall back to
                                // getFilesDir.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    instance = new OnlinePersistenceManager(new File(activity.getDataDir().getAbsolutePath() + "/TorreRix/OnlinePersistence"), activity);
                                } else {
                                    instance = new OnlinePersistenceManager(new File(activity.getFilesDir().getAbsolutePath() + "/TorreRix/OnlinePersistence"), activity);
                                }
                            } catch (IOException ex)
                            {
                                ex.printStackTrace();
                            }
                        } else {
                            log.error("Request for OnlinePersistenceManager before init.", new Exception("Request source was..."));
                        }
                    }
                }
            }
        }
        return instance;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The network counts as live only when the probe gets HTTP 200 within the 1500 ms connect
     * timeout. Any other response code or IOException gives false.
     */
    private boolean checkActiveInternetConnection() {
        if (isNetworkAvailable()) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL("http://www.google.com").openConnection();
                conn.setRequestProperty("User-Agent", "Test");
                conn.setRequestProperty("Connection", "close");
                conn.setConnectTimeout(1500);
                conn.connect();
                return (conn.getResponseCode() == 200);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        } else {
            log.warn("No network present");
        }
        return false;
    }

    public boolean isPersisting()
    {
        // True while online with tasks pending, or for 1500 ms after any addTask even when
        // offline. For example, a task added at t = 10000 keeps this true until t = 11500.
        return (networkOperating && currentTasks.size() > 0) || lastTaskAdded > System.currentTimeMillis() - 1500;
    }

    private void saveTasks() throws IOException
    {
        // The list is copied under its lock and the file is written outside it, unless the
        // caller holds the lock, as addTask does. Tasks whose mustSave returns false are left
        // out of the file, so they do not survive a restart.
        List<PersistenceTask> savingTasks = new ArrayList<>();
        synchronized(currentTasks) {
            for (PersistenceTask task : currentTasks) {
                if (task.mustSave()) {
                    savingTasks.add(task);
                }
            }
        }

        File saveFile = new File(location + "/onlinepersistencemanager.data");

        // Overwrites the whole file on each save with the current pending list.
        FileOutputStream fileOS = new FileOutputStream(saveFile);
        ObjectOutputStream os = new ObjectOutputStream(fileOS);
        os.writeObject(savingTasks);
        os.close();
    }

    @SuppressWarnings("unchecked")
    private void loadTasks()
    {
        if (currentTasks == null)
        {
            currentTasks = new ArrayList<PersistenceTask>();
        }

        if (taskTaskManager == null) {
            taskTaskManager = new TaskManagerSynchronized<>();
        }

        synchronized (currentTasks) {
            File loadFile = new File(location + "/onlinepersistencemanager.data");
            try {
                FileInputStream fileIs = new FileInputStream(loadFile);
                ObjectInputStream is = new ObjectInputStream(fileIs);

                // If the file is missing or unreadable, the exception is printed and the empty
                // list is kept.
                currentTasks = (List<PersistenceTask>) is.readObject();

                is.close();

                // The manager field is transient, so it must be reattached after deserialisation
                // before execute can run.
                for (PersistenceTask task : currentTasks) {
                    task.setOnlinePersistenceManager(this);
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

            for (PersistenceTask task : currentTasks) {
                taskTaskManager.addTask(task);
            }
        }
    }

    public void addTask(PersistenceTask newTask)
    {
        if (currentTasks == null)
        {
            currentTasks = new ArrayList<PersistenceTask>();
        }

        if (taskTaskManager == null) {
            taskTaskManager = new TaskManagerSynchronized<>();
        }

        synchronized(currentTasks) {
            currentTasks.add(newTask);

            newTask.setOnlinePersistenceManager(this);
            try {
                saveTasks();
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
            // Queue the task when online; otherwise the probe queues it once it succeeds. Both
            // hold the list's lock, so the task is queued once.
            if (networkOperating) {
                taskTaskManager.addTask(newTask);
            }
        }
        // Read by isPersisting to report activity for 1500 ms after each add.
        lastTaskAdded = System.currentTimeMillis();
    }

    private class CheckOnlineTask implements Task
    {

        @Override
        public final void execute()
        {
            // Wait a second before checking the connection.
            try {
                // Waits one second before each probe. On failure the task re-queues itself, so
                // probing repeats about once a second plus probe time until one succeeds.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
            }

            if (checkActiveInternetConnection()) {
                // Queues every pending task on the current manager.
                synchronized (currentTasks) {
                    networkOperating = true;
                    // Now we have to add all the persistent stuff to the task manager.
                    for (Task pendingTask : currentTasks) {
                        taskTaskManager.addTask(pendingTask);
                    }
                }
            } else {
                taskTaskManager.addTask(new CheckOnlineTask());
            }
        }
    }

    private void goOffline() {
        Log.e(TAG, "Going offline");
        networkOperating = false;

        if (taskTaskManager != null)
        {
            taskTaskManager.shutdown();
        }
        // If we go offline force one task to run in a TaskManagerSynchronized, if our network connection
        // is re-enabled we can add extra jobs to the TaskManager.
        taskTaskManager = new TaskManagerSynchronized<>();
        // The new manager starts with only the probe task.
        taskTaskManager.addTask(new CheckOnlineTask());
    }

    public static abstract class PersistenceTask implements Task, Serializable
    {
        /**
         * Not serialised. It is set again on addTask and loadTasks.
         */
        private transient OnlinePersistenceManager onlinePersistenceManager;

        public boolean mustSave()
        {
            return true;
        }

        private void setOnlinePersistenceManager(OnlinePersistenceManager onlinePersistenceManager)
        {
            this.onlinePersistenceManager = onlinePersistenceManager;
        }

        @Override
        public final void execute() {
            try {
                // The task leaves the list and the saved file only after persist returns without
                // an IOException. On an IOException it stays pending and the manager goes offline.
                persist(onlinePersistenceManager.activity);

                synchronized(onlinePersistenceManager.currentTasks) {
                    onlinePersistenceManager.currentTasks.remove(PersistenceTask.this);
                }

                // Rewrites the file after each success, so completed tasks are not replayed after
                // a restart.
                onlinePersistenceManager.saveTasks();
            } catch (IOException e)
            {
                log.error("Unable to persist due to " + e.getMessage(), e);
                // Go offline; the pending tasks are retried once the network is reachable again.
                onlinePersistenceManager.goOffline();
            }
        }

        /***
         * Make blocking network operations here,
         * if an exception is thrown the task is retried once the network connection has been checked again.
         */
        public abstract void persist(Activity activity) throws IOException;
    }

    public static abstract class PersistenceTaskTransient extends PersistenceTask
    {
        @Override
        public boolean mustSave()
        {
            // Tasks of this type run like any other but are never written to the save file.
            return false;
        }
    }
}
