/*
 * Runs user Lua scripts on LuaJ for a UI client or for a server. Host events such as bounds,
 * presses, downloads, model changes and timer ticks become tasks on a blocking queue. One daemon
 * thread takes these tasks and runs each under this object's monitor, while rePaint runs its task
 * directly on the caller's thread. Each task looks up its Lua handler by global name and caches it
 * until the next compile, and a LuaError is turned into a ScriptCompileError. A shared "model"
 * table carries scalar data both ways between Java and Lua. After scripts load, the "base" and
 * "_G" globals are read to describe component types and help entries for callers.
 */
package torrerix.lua;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaClosure;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaThread;
import org.luaj.vm2.LuaUserdata;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.DebugLib;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import torrerix.design.ScriptCompileError;
import torrerix.design.beans.ComponentElement;
import torrerix.design.beans.ComponentType;
import torrerix.model.Alignment;
import torrerix.model.ControlerModelInterface;
import torrerix.model.GeneralInterface;
import torrerix.model.GraphicsInterface;
import torrerix.model.LuaInterface;

/**
 * Acts as the LuaInterface given to the controller model, and is also the Runnable of its own
 * execution thread, whose loop is the run method at the end of the class.
 */
public class LuaManager implements LuaInterface,Runnable {

    private static final Logger log = LoggerFactory.getLogger(LuaManager.class);

    /**
     * Cached Lua handlers. Each starts null and is looked up in serverGlobals the first time its
     * task runs. compileLuaScript sets every one back to null, so later events find the handlers
     * from the newest globals.
     */
    private LuaFunction scriptSetBounds;
    private LuaFunction scriptPaint;
    private LuaFunction scriptTick;
    private LuaFunction scriptPressed;
    private LuaFunction downloadCompleted;

    private LuaFunction scriptReleased;
    private LuaFunction setCurrentPage;
    private LuaFunction modelChanged;

    private LuaFunction photoCompleted;
    private LuaFunction scanCompleted;
    private LuaFunction localDataLoadedFunction;
    private LuaFunction onlineDataLoadedFunction;
    private LuaFunction leaderboardLoadedFunction;
    private LuaFunction topVotesLoadedFunction;

    /**
     * The one Lua global environment that every script and handler shares; createServerGlobals
     * replaces it.
     */
    private Globals serverGlobals;
    /**
     * debug.sethook, kept here because the "debug" global is removed right after it is read.
     */
    private LuaValue sethook;
    private LuaValue hookfunc;
    /**
     * The last table built by setBounds; performRestoreBounds passes this same table object to
     * SetBounds again, so any fields a script changed on it stay changed.
     */
    private LuaTable bounds;
    /**
     * True while Java itself writes into modelTable; the table's rawset then skips pushing the
     * value back to controlerModel, but it still queues a ModelChanged call to Lua.
     */
    private boolean settingModelData = false;
    private LuaTable modelTable;
    /**
     * Set once SetBounds has run without error; a non-server TickTimerTask does nothing until
     * then.
     */
    private boolean boundsSet = false;
    private ControlerModelInterface controlerModel;
    /**
     * Gates the timer: while false, no Tick tasks are queued. It starts true and is cleared
     * through stopExecutingLua when stopExecutionOnError is set.
     */
    private boolean executingLua = true;
    private boolean stopExecutionOnError = false;

    /**
     * Filled only when logging is on, one entry per finished task; entries past 10000 are dropped
     * from the front, which is cheap on a LinkedList.
     */
    private List<ExecutionResults> listExecutionResults = new LinkedList<ExecutionResults>();
    private boolean logging;
    private GeneralInterface luaToEnvionmentInterface;
    /**
     * Static, so shared by all instances: holds the id of the task now running, or -1 when none is
     * running. Tasks built while one runs copy its id, which groups follow-up work under the task
     * that caused it.
     */
    private static long currentId = -1L;
    private static long nextId = 1;
    private Timer timer;
    /**
     * Unbounded hand-off from any thread (callers, the timer) to the single execution thread.
     */
    private BlockingQueue<RunLuaExecutionTask> queue = new LinkedBlockingQueue<>();
    /**
     * For each compile name, a map from function name to the doc text that addDocs found in that
     * script.
     */
    private Map<String, Map<String, String>> functionDocs = new HashMap<>();
    /**
     * Caches rebuilt lazily from the "base" global. RunLuaExecutionTask.run sets all three to null
     * after each task. They start as empty or null values, so the getters return empty results
     * before the first task has run.
     */
    private ComponentType pageComponentType = null;
    private List<ComponentType> panelComponentTypes = new ArrayList<ComponentType>();
    private List<ComponentType> componentTypes = new ArrayList<ComponentType>();
    private Map<String,LuaHelpDefinition> knownFunctions = new HashMap<String, LuaHelpDefinition>();
    /**
     * Tells getKnownFunctions that a rebuild is due. It is set true by startLuaFullCompile and
     * fullCompileCompleted, and set false after a rebuild or when a Compilation-type task throws a
     * LuaError.
     */
    private boolean fullCompileSuccessful = true;
    /**
     * Weak references, so being registered does not keep a listener reachable; entries whose
     * referent is gone are pruned on add, remove, full-compile start and completion.
     */
    private List<WeakReference<CompilationListener>> compilationListeners = new ArrayList<>();
    private List<WeakReference<ExecutionListener>> executionListeners = new ArrayList<>();
    private Thread executionThread;
    /**
     * Selects "ServerTick" and "ServerModelChanged" as the handler names, and lets ticks run
     * without bounds ever being set.
     */
    private boolean server = false;
    /**
     * Checked by the execution loop between tasks; close clears it.
     */
    private boolean running =true;

    /**
     * Order matters here. The globals and modelTable are built before the controller gets this
     * interface, because updateModel synchronizes on modelTable and a null there would throw. The
     * timer and the execution thread are both daemon threads, so they do not keep the JVM alive.
     */
    public LuaManager(ControlerModelInterface controlerModel, boolean logging,boolean server) {

        this.controlerModel = controlerModel;
        this.logging = logging;
        this.server = server;
        createServerGlobals();
        controlerModel.setLuaInterface(this);
        timer = new Timer(LuaManager.class.getName(), true);
        // A period of 1000 / 30 is 33 ms in integer math, so about 30.3 Tick tasks are queued per
        // second while executingLua is true.
        timer.scheduleAtFixedRate(new TickTimerTask(), 0, 1000 / 30);
        executionThread = new Thread(this,"LuaExecutionThread");
        executionThread.setDaemon(true);
        executionThread.start();
        
    }
    
    @Override
    public void close() {
    	// Stops the ticks, then ends the loop. The extra no-op task makes queue.poll return at
    	// once instead of after its 1-second timeout. Because running is checked only between
    	// tasks, at most one queued task still runs after this and the rest stay in the queue.
    	timer.cancel();
    	running=false;
        queue.add(new RunLuaExecutionTask("Stop",LuaExecutionType.Execution) {
               
               public ScriptCompileError doTask() throws Exception {
                    return null;                	
                }
            });    	
    }    

    /**
     * compileInProgress and compileCompleted are called on the thread running a task, with the
     * manager's monitor held. compileCompleted gets null results when logging is off. The two
     * full-compile callbacks run on the thread that calls startLuaFullCompile or
     * waitForAllCompileToFinish.
     */
    public interface CompilationListener {
        public void compileCompleted(ExecutionResults results);

        public void compileInProgress(LuaExecutionType type);

        public void fullCompileCompleted();

        public void fullCompileStarted();
    }

    /**
     * Told each time setExecutingLua changes the flag; when stopExecutingLua is the cause, this
     * happens on the Swing event thread.
     */
    public interface ExecutionListener {
        public void executionRunning(boolean executingLua);
    }

    public void addCompilationListener(CompilationListener listener) {
        // Removing first keeps a listener that is equal to this one from being registered twice,
        // and also drops cleared references.
        removeCompilationListener(listener);
        compilationListeners.add(new WeakReference<CompilationListener>(listener));
    }

    public void removeCompilationListener(CompilationListener listener) {
        // Matches are gathered first and removed after the loop, because removing while iterating
        // the ArrayList would throw ConcurrentModificationException.
        List<Reference<CompilationListener>> remove = new ArrayList<Reference<LuaManager.CompilationListener>>();
        for (WeakReference<CompilationListener> ref : compilationListeners) {
            CompilationListener compilationListener = ref.get();
            if (compilationListener == null || compilationListener.equals(listener)) {
                remove.add(ref);
            }
        }
        if (remove.size() > 0) {
            compilationListeners.removeAll(remove);
        }
    }

    public void addExecutionListener(ExecutionListener listener) {
        // Same duplicate guard and pruning as for compilation listeners.
        removeExecutionListener(listener);
        executionListeners.add(new WeakReference<ExecutionListener>(listener));
    }

    public void removeExecutionListener(ExecutionListener listener) {
        List<Reference<ExecutionListener>> remove = new ArrayList<Reference<LuaManager.ExecutionListener>>();
        for (WeakReference<ExecutionListener> ref : executionListeners) {
        	ExecutionListener executionListener = ref.get();
            if (executionListener == null || executionListener.equals(listener)) {
                remove.add(ref);
            }
        }
        if (remove.size() > 0) {
            executionListeners.removeAll(remove);
        }
    }

    public void setBounds(final int left, final int top, final int width, final int height) {
        // Queued, so the handler runs later on the execution thread. Edges are inclusive: left 10
        // and width 100 give right 109; top 20 and height 50 give bottom 69.
        queue.add(new RunLuaExecutionTask("SetBounds",LuaExecutionType.Execution) {

            public ScriptCompileError doTask() throws Exception {
                try {
                    // While no SetBounds function exists, the field stays null, the warning
                    // repeats on every call, and bounds and boundsSet stay unchanged.
                    if (scriptSetBounds == null) {
                        LuaValue setBounds = serverGlobals.get("SetBounds");
                        if (setBounds != null && setBounds.isfunction()) {
                            scriptSetBounds = setBounds.checkfunction();
                        } else {
                            log.warn("No SetBounds function found in Lua code");
                        }
                    }
                    if (scriptSetBounds != null) {
                        bounds = new LuaTable();
                        bounds.set("left", LuaValue.valueOf(left));
                        bounds.set("top", LuaValue.valueOf(top));
                        bounds.set("bottom", LuaValue.valueOf(top + height - 1));
                        bounds.set("right", LuaValue.valueOf(left + width - 1));
                        bounds.set("width", LuaValue.valueOf(width));
                        bounds.set("height", LuaValue.valueOf(height));
                        scriptSetBounds.call(bounds);
                        boundsSet = true;
                    }
                    return null;
                } catch (LuaError e) {
                    log.warn(e.getMessage());
                    System.out.println(e.getMessage());
                    // Only the text before the first colon becomes the error's source name, and
                    // the line is reported as 0: "main:12: bad" gives source "main". The other
                    // handlers below use the same mapping.
                    String[] split = e.getMessage().split(":");
                    return new ScriptCompileError(0, split[0], e.getMessage());
                }
            }
        });
    }

    /**
     * Called on the execution thread from restoreBounds, and from rePaint on the caller's thread.
     * It re-publishes "environment" and passes the saved bounds table to SetBounds again. It does
     * nothing more when setBounds never built a table.
     */
    private ScriptCompileError performRestoreBounds() {
        try {
            if(luaToEnvionmentInterface!=null){
            	    // Done only when an environment has been set, so a null here leaves the
            	    // existing global in place.
            	    serverGlobals.set("environment", withoutClass(CoerceJavaToLua.coerce(luaToEnvionmentInterface)));
            }
            if (scriptSetBounds == null) {
                LuaValue setBounds = serverGlobals.get("SetBounds");
                if (setBounds == null || !setBounds.isfunction()) {
                    log.warn("No SetBounds function found in Lua code");
                } else {
                    scriptSetBounds = setBounds.checkfunction();
                }
            }
            if (scriptSetBounds != null && bounds!=null) {
                scriptSetBounds.call(bounds);
            }
            return null;
        } catch (LuaError e) {
            log.warn(e.getMessage(),e);
            System.out.println(e.getMessage());
            String[] split = e.getMessage().split(":");
            return new ScriptCompileError(0, split[0], e.getMessage());
        }    	
    }

    public void restoreBounds() {
        queue.add(new RunLuaExecutionTask("RestoreBounds",LuaExecutionType.Execution) {

            public ScriptCompileError doTask() {
                // Queued form of performRestoreBounds.
                return performRestoreBounds();
            }
        });
    }

    public void backPressed() {
        queue.add(new RunLuaExecutionTask("BackPressed",LuaExecutionType.Execution) {

            public ScriptCompileError doTask() throws Exception {
                try {
                    if (scriptBackPressed == null) {
                        // checkfunction raises LuaError when BackPressed is not a function, so a
                        // missing handler is reported like a script error rather than skipped.
                        scriptBackPressed = serverGlobals.get("BackPressed").checkfunction();
                    }
                    if (scriptBackPressed != null) {
                        scriptBackPressed.call();
                    }
                    return null;
                } catch (LuaError e) {
                    log.warn(e.getMessage());
                    new Exception(e.getMessage()).printStackTrace();
                    String[] split = e.getMessage().split(":");
                    return new ScriptCompileError(0, split[0], e.getMessage());
                }
            }

        });
    }

    /**
     * Cached BackPressed handler; cleared by compileLuaScript along with the others.
     */
    private LuaFunction scriptBackPressed;

    public void pressed(final String id, final int x, final int y) {
        // Passes the pressed item's id and the x, y position to the script's Pressed function; a
        // missing Pressed raises LuaError through checkfunction.
        queue.add(new RunLuaExecutionTask("Pressed",LuaExecutionType.Execution) {

            public ScriptCompileError doTask() throws Exception {
                try {
                    if (scriptPressed == null) {
                        scriptPressed = serverGlobals.get("Pressed").checkfunction();
                    }
                    if (scriptPressed != null) {
                        scriptPressed.call(LuaValue.valueOf(id), LuaValue.valueOf(x), LuaValue.valueOf(y));
                    }
                    return null;
                } catch (LuaError e) {
                    log.warn(e.getMessage());
                    new Exception(e.getMessage()).printStackTrace();
                    String[] split = e.getMessage().split(":");
                    return new ScriptCompileError(0, split[0], e.getMessage());
                }
            }
        });
    }

    public void downloadCompleted(final String url, final String data) {
        // Echoes the URL and the full downloaded data to standard output before queuing.
        System.out.println("JAVA:downloadCompleted("+url+","+data+")");
        queue.add(new RunLuaExecutionTask("DownloadCompleted",LuaExecutionType.Execution) {

            public ScriptCompileError doTask() throws Exception {
                try {
                    if (downloadCompleted == null) {
                        downloadCompleted = serverGlobals.get("DownloadCompleted").checkfunction();
                    }
                    if (downloadCompleted != null) {
                        downloadCompleted.call(LuaValue.valueOf(url), LuaValue.valueOf(data));
                    }
                    return null;
                } catch (LuaError e) {
                    log.warn(e.getMessage());
                    new Exception(e.getMessage()).printStackTrace();
                    String[] split = e.getMessage().split(":");
                    return new ScriptCompileError(0, split[0], e.getMessage());
                }
            }
        });
    }

    public void released(final String id, final int x, final int y) {
        // Mirror of pressed for the Released handler, with the same arguments and the same lookup
        // rules.
        queue.add(new RunLuaExecutionTask("Released",LuaExecutionType.Execution) {

            public ScriptCompileError doTask() throws Exception {
                try {
                    if (scriptReleased == null) {
                        scriptReleased = serverGlobals.get("Released").checkfunction();
                    }
                    if (scriptReleased != null) {
                        scriptReleased.call(LuaValue.valueOf(id), LuaValue.valueOf(x), LuaValue.valueOf(y));
                    }
                    return null;
                } catch (LuaError e) {
                    log.warn(e.getMessage());
                    new Exception(e.getMessage()).printStackTrace();
                    String[] split = e.getMessage().split(":");
                    return new ScriptCompileError(0, split[0], e.getMessage());
                }
            }
        });
    }

    public void rePaint(final GraphicsInterface graphics) {
        // Not queued. The task is built and run right away on the caller's thread, and the monitor
        // held here is the same one the execution thread holds while running tasks, so painting
        // never overlaps a task. The graphics object is used only during this call, and the
        // resulting error goes only to listeners and logs.
        synchronized (this) {
            new RunLuaExecutionTask("Paint",LuaExecutionType.Execution) {

                public ScriptCompileError doTask() throws Exception {
                    try {
                        // Bounds are replayed before every paint; if that fails, Paint is skipped
                        // and its error is returned instead.
                        ScriptCompileError error = performRestoreBounds();
                        if (error == null) {
                            if (scriptPaint == null) {
                                LuaValue paint = serverGlobals.get("Paint");
                                if (paint == null || !paint.isfunction()) {
                                    log.warn("No Paint function found in Lua code");
                                } else {
                                    scriptPaint = paint.checkfunction();
                                }
                            }
                            if (scriptPaint != null) {
                                // The Alignment table is rebuilt on every paint so scripts can
                                // write Alignment.<name>. rawset stores it without running any
                                // metamethods, and each constant is wrapped by withoutClass.
                                LuaTable alignments = new LuaTable();
                                for (Alignment a : Alignment.values()) {
                                    alignments.rawset(a.name(), withoutClass(CoerceJavaToLua.coerce(a)));
                                }
                                serverGlobals.rawset("Alignment", alignments);
                                // The graphics object reaches Lua wrapped, so scripts can call its
                                // methods but cannot get at getClass.
                                scriptPaint.call(withoutClass(CoerceJavaToLua.coerce(graphics)));
                            }
                        }
                        return error;
                    } catch (LuaError e) {
                        log.warn(e.getMessage());
                        new Exception(e.getMessage()).printStackTrace();
                        String[] split = e.getMessage().split(":");
                        return new ScriptCompileError(0, split[0], e.getMessage());
                    }
                }
            }.run();
        }
    }

    public void setCurrentPage(final String pageName) {
        // "SetCurrentPageOutside" is preferred over "SetCurrentPage". If neither is a function,
        // the lookup is tried again on the next call. A null pageName calls nothing.
        queue.add(new RunLuaExecutionTask("SetCurrentPage",LuaExecutionType.Execution) {
            public ScriptCompileError doTask() throws Exception {
                try {
                    if (setCurrentPage == null) {
                        LuaValue value = serverGlobals.get("SetCurrentPageOutside");
                        if (value != null && value.isfunction()) {
                            setCurrentPage = value.checkfunction();
                        } else {
                            value = serverGlobals.get("SetCurrentPage");
                            if (value != null && value.isfunction()) {
                                setCurrentPage = value.checkfunction();
                            }
                        }
                    }
                    if (setCurrentPage != null) {
                        if (pageName != null) {
                            setCurrentPage.call(pageName);
                        }
                    }
                    return null;
                } catch (LuaError e) {
                    log.warn(e.getMessage());
                    new Exception(e.getMessage()).printStackTrace();
                    String[] split = e.getMessage().split(":");
                    return new ScriptCompileError(0, split[0], e.getMessage());
                }
            }
        });
    }

    public void photoCompleted(final String imageName, final int width, final int height) {
        queue.add(new RunLuaExecutionTask("PhotoCompleted",LuaExecutionType.Execution) {
            public ScriptCompileError doTask() throws Exception {
                try {
                    if (photoCompleted == null) {
                        LuaValue value = serverGlobals.get("PhotoCompleted");
                        if (value != null && value.isfunction()) {
                            photoCompleted = value.checkfunction();
                        }
                    }
                    if (photoCompleted != null) {
                        if (imageName != null) {
                            // The script receives one string whose text looks like a Lua table
                            // constructor, not a table: name "a.png" at 640 by 480 gives
                            // "{name='a.png',width=640,height=480}". A null name calls the handler
                            // with no arguments.
                            photoCompleted.call("{name='" + imageName + "',width=" + width + ",height=" + height + "}");
                        } else {
                            photoCompleted.call();
                        }
                    }
                    return null;
                } catch (LuaError e) {
                    log.warn(e.getMessage());
                    new Exception(e.getMessage()).printStackTrace();
                    String[] split = e.getMessage().split(":");
                    return new ScriptCompileError(0, split[0], e.getMessage());
                }
            }
        });
    }

    public void scanCompleted(final String code) {
        // Hands the scanned code text to the script's ScanCompleted function, if one is defined.
        queue.add(new RunLuaExecutionTask("ScanCompleted",LuaExecutionType.Execution) {
            public ScriptCompileError doTask() throws Exception {
                try {
                    if (scanCompleted == null) {
                        LuaValue value = serverGlobals.get("ScanCompleted");
                        if (value != null && value.isfunction()) {
                            scanCompleted = value.checkfunction();
                        }
                    }
                    if (scanCompleted != null) {
                        scanCompleted.call(code);
                    }
                    return null;
                } catch (LuaError e) {
                    log.warn(e.getMessage());
                    new Exception(e.getMessage()).printStackTrace();
                    String[] split = e.getMessage().split(":");
                    return new ScriptCompileError(0, split[0], e.getMessage());
                }
            }
        });
    }

    public void localDataLoaded(final String setName) {
        // The Lua handler for local data is named "LocalSetLoaded", and it gets the set name.
        queue.add(new RunLuaExecutionTask("LocalDataLoaded",LuaExecutionType.Execution) {
            public ScriptCompileError doTask() throws Exception {
                try {
                    if (localDataLoadedFunction == null) {
                        LuaValue value = serverGlobals.get("LocalSetLoaded");
                        if (value != null && value.isfunction()) {
                            localDataLoadedFunction = value.checkfunction();
                        }
                    }
                    if (localDataLoadedFunction != null) {
                        localDataLoadedFunction.call(setName);
                    }
                    return null;
                } catch (LuaError e) {
                    log.warn(e.getMessage());
                    new Exception(e.getMessage()).printStackTrace();
                    String[] split = e.getMessage().split(":");
                    return new ScriptCompileError(0, split[0], e.getMessage());
                }
            }
        });
    }

    public void onlineDataLoaded(final String setName) {
        // The Lua handler for online data is named "OnlineSetLoaded", and it gets the set name.
        queue.add(new RunLuaExecutionTask("OnlineDataLoaded",LuaExecutionType.Execution) {
            public ScriptCompileError doTask() throws Exception {
                try {
                    if (onlineDataLoadedFunction == null) {
                        LuaValue value = serverGlobals.get("OnlineSetLoaded");
                        if (value != null && value.isfunction()) {
                            onlineDataLoadedFunction = value.checkfunction();
                        }
                    }
                    if (onlineDataLoadedFunction != null) {
                        onlineDataLoadedFunction.call(setName);
                    }
                    return null;
                } catch (LuaError e) {
                    log.warn(e.getMessage());
                    new Exception(e.getMessage()).printStackTrace();
                    String[] split = e.getMessage().split(":");
                    return new ScriptCompileError(0, split[0], e.getMessage());
                }
            }
        });
    }

    /**
     * A Java object as scripts see it: its fields and methods, less getClass and getDeclaringClass,
     * whose Class would open Java reflection to them. What its methods return is seen the same way.
     */
    private static LuaValue withoutClass(final LuaValue value) {
        // Numbers, strings, booleans, tables, functions and nil are returned unchanged; only
        // userdata gets a wrapper.
        if (!value.isuserdata()) {
            return value;
        }
        // A new userdata over the same Java object that overrides only get. Every read returns a
        // fresh wrapper or function, so reading the same member twice gives two distinct Lua
        // values.
        return new LuaUserdata(value.touserdata()) {
            public LuaValue get(LuaValue key) {
                final String name = key.tojstring();
                final LuaValue member = name.equals("getClass") || name.equals("getDeclaringClass") ? NIL : value.get(key);
                // Method results keep only their first value (arg1); anything else a call returns
                // is dropped.
                return !member.isfunction() ? withoutClass(member) : new VarArgFunction() {
                    public Varargs invoke(Varargs args) {
                        return withoutClass(member.invoke(args).arg1());
                    }
                };
            }
        };
    }

    /**
     * Maps Double, Boolean, Integer and Long to Lua numbers and booleans. An array becomes a
     * 1-based table, a Date becomes its milliseconds since the epoch, and a String stays a string.
     * Any other Serializable object goes through beanToTable. Anything else, for example a Float,
     * yields null, which beanToTable skips.
     */
    private static LuaValue fieldToLuaValue(Object obj) {
        LuaValue luaValue = null;
        if (obj != null) {
            Class<? extends Object> cl = obj.getClass();
            // getClass on an object is never a primitive class, so in practice the boxed branches
            // below handle every number and boolean.
            if (cl.isPrimitive()) {
                if (cl.isAssignableFrom(double.class)) {
                    luaValue = LuaValue.valueOf((Double) obj);
                } else if (cl.isAssignableFrom(boolean.class)) {
                    luaValue = LuaValue.valueOf((Boolean) obj);
                } else if (cl.isAssignableFrom(int.class)) {
                    luaValue = LuaValue.valueOf((Integer) obj);
                } else if (cl.isAssignableFrom(long.class)) {
                    luaValue = LuaValue.valueOf((Long) obj);
                }
            } else if (cl.isAssignableFrom(Double.class)) {
                luaValue = LuaValue.valueOf((Double) obj);
            } else if (cl.isAssignableFrom(Boolean.class)) {
                luaValue = LuaValue.valueOf((Boolean) obj);
            } else if (cl.isAssignableFrom(Integer.class)) {
                luaValue = LuaValue.valueOf((Integer) obj);
            } else if (cl.isAssignableFrom(Long.class)) {
                luaValue = LuaValue.valueOf((Long) obj);
            } else if (cl.isArray()) {
                int length = Array.getLength(obj);
                LuaValue[] val = new LuaValue[length];
                for (int i = 0; i < val.length; i++) {
                    // Elements are converted one by one: int[]{3,5} is boxed element by element
                    // and becomes the Lua table {3,5}.
                    val[i] = fieldToLuaValue(Array.get(obj, i));
                }
                luaValue = new LuaTable(LuaValue.varargsOf(val));
            } else if (cl.isAssignableFrom(Date.class)) {
                luaValue = LuaValue.valueOf(((Date) obj).getTime());
            } else if (cl.isAssignableFrom(String.class)) {
                luaValue = LuaValue.valueOf((String) obj);
            } else if (obj instanceof Serializable) {
                luaValue = beanToTable(obj);
            }
        }
        return luaValue;
    }

    /**
     * Converts only public fields, inherited ones included, into a table keyed by field name. A
     * field that throws while being read is logged and left out, as is one that converts to null
     * or nil. A null object gives an empty table.
     */
    private static LuaTable beanToTable(Object obj) {
        LuaTable table = new LuaTable();
        if (obj != null) {
            for (Field field : obj.getClass().getFields()) {
                try {
                    Object src = field.get(obj);
                    LuaValue luaValue = fieldToLuaValue(src);
                    if (luaValue != null && !luaValue.isnil()) {
                        table.set(field.getName(), luaValue);
                    }
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
        }
        return table;
    }

    public void leaderboardLoaded(final String setName, final String fieldName, final Object leaderboard) {
        queue.add(new RunLuaExecutionTask("LeaderboardLoaded",LuaExecutionType.Execution) {
            public ScriptCompileError doTask() throws Exception {
                try {
                    if (leaderboardLoadedFunction == null) {
                        LuaValue value = serverGlobals.get("LeaderboardLoaded");
                        if (value != null && value.isfunction()) {
                            leaderboardLoadedFunction = value.checkfunction();
                        }
                    }
                    if (leaderboardLoadedFunction != null) {
                        // Calls the script with three values: set name, field name, and the
                        // leaderboard converted by beanToTable.
                        leaderboardLoadedFunction.invoke(
                                LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(setName), LuaValue.valueOf(fieldName),
                                    beanToTable(leaderboard)}));
                    }else{
                        System.out.println("Can not invoke LUA LeaderboardLoaded");
                    }
                    return null;
                } catch (LuaError e) {
                    log.warn(e.getMessage());
                    new Exception(e.getMessage()).printStackTrace();
                    String[] split = e.getMessage().split(":");
                    return new ScriptCompileError(0, split[0], e.getMessage());
                }
            }
        });
    }

    public void topVotesLoaded(final String setName, final String fieldName, final Object topVotes) {
        // Same pattern as leaderboardLoaded, but for the TopVotesLoaded handler and the topVotes
        // object.
        queue.add(new RunLuaExecutionTask("TopVotesLoaded",LuaExecutionType.Execution) {
            public ScriptCompileError doTask() throws Exception {
                try {
                    if (topVotesLoadedFunction == null) {
                        LuaValue value = serverGlobals.get("TopVotesLoaded");
                        if (value != null && value.isfunction()) {
                            topVotesLoadedFunction = value.checkfunction();
                        }
                    }
                    if (topVotesLoadedFunction != null) {
                        System.out.println("Invoking LUA LeaderboardLoaded");
                        topVotesLoadedFunction.invoke(
                                LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(setName), LuaValue.valueOf(fieldName),
                                    beanToTable(topVotes)}));
                    }else{
                        System.out.println("Can not invoke LUA TopVotesLoadedFunction");
                    }
                    return null;
                } catch (LuaError e) {
                    log.warn(e.getMessage());
                    new Exception(e.getMessage()).printStackTrace();
                    String[] split = e.getMessage().split(":");
                    return new ScriptCompileError(0, split[0], e.getMessage());
                }
            }
        });
    }

    private void luaUpdateModel(final LuaValue name, final LuaValue value) {
        // Queued from the model table's rawset, so the script's model handler runs later on the
        // execution thread, never inside the assignment that caused it. Lua's get returns NIL
        // rather than null, so only isfunction is checked.
        queue.add(new RunLuaExecutionTask("ModelChanged",LuaExecutionType.Execution) {
            public ScriptCompileError doTask() throws Exception {
                try {
                    if (modelChanged == null) {
                        LuaValue handler = serverGlobals.get(server?"ServerModelChanged":"ModelChanged");
                        if (handler.isfunction()) {
                            modelChanged = handler.checkfunction();
                        }
                    }
                    if (modelChanged != null) {
                        modelChanged.call(name, value);
                    }
                    return null;
                } catch (LuaError e) {
                    log.warn(e.getMessage());
                    new Exception(e.getMessage()).printStackTrace();
                    String[] split = e.getMessage().split(":");
                    return new ScriptCompileError(0, split[0], e.getMessage());
                }
            }
        });
    }

    public ComponentType getPageComponentType() {
        // The cache is cleared after every task. When base.page is missing it stays null, and
        // every call scans again.
        if (pageComponentType == null) {
            findPageComponentType();
        }
        return pageComponentType;
    }

    private void findPageComponentType() {
        synchronized (this) {
            LuaValue base = serverGlobals.get("base");
            if (base != null && !base.isnil()) {
                LuaValue page = base.get("page");
                if (page != null && page.istable()) {
                    // The page type is built from the base.page table's property descriptions,
                    // with no help, icon or layout list.
                    LuaTable pageTable = page.checktable();
                    List<ComponentElement> properties;
                    pageComponentType = new ComponentType("Page", null, null, properties = new ArrayList<ComponentElement>(), null);
                    addProperties(properties, pageTable);
                } else {
                    System.out.println("Can't find page");
                }
            } else {
                System.out.println("Can't find base");
            }
        }
    }

    public List<ComponentType> getKnownComponentTypes() {
        // The initial empty list is returned without a scan until the first task has run and set
        // the field to null.
        if (componentTypes == null) {
            rebuildKnownComponentTypes();
        }
        return componentTypes;
    }

    private void rebuildKnownComponentTypes() {
        synchronized (this) {
            // Types are gathered into a local list and stored in the field only when the scan
            // completes. The early return for a missing base.components leaves the field null, so
            // the next call tries again.
            List<ComponentType> componentTypes = new ArrayList<ComponentType>();
            LuaValue base = serverGlobals.get("base");
            if (base != null && !base.isnil()) {
                LuaValue components = base.get("components");
                if (components == null || components.isnil()||!components.istable()) {
                    System.out.println("Can't find components");
                    return;
                }
                LuaTable componentsTable = components.checktable();
                List<ComponentElement> properties;
                List<ComponentElement> layoutProperties;
                // Keys come in Lua table order, which is not the order of the script source, so
                // the order of the list is not fixed by the script.
                for (LuaValue name : componentsTable.keys()) {
                    LuaValue compObject = componentsTable.get(name);
                    if (!compObject.isnil() && compObject.istable()) {
                        LuaTable compTable = compObject.checktable();
                        properties = new ArrayList<ComponentElement>();
                        layoutProperties = new ArrayList<ComponentElement>();
                        addProperties(properties, compTable);
                        String icon;
                        LuaValue iconObject = compTable.get("icon");
                        // The icon comes from "icon" if that is a string, otherwise from "B64:"
                        // plus "iconB64" (iconB64 "AAA" gives "B64:AAA"), otherwise it is
                        // "text.ico".
                        if (iconObject.isstring()) {
                            icon = iconObject.checkjstring();
                        } else {
	                        	iconObject = compTable.get("iconB64");
	                        	if (iconObject.isstring()) {
	                                icon ="B64:"+iconObject.checkjstring();
	                        	}else{
	                                icon = "text.ico";
	                    		}
                        }
                        LuaValue helpObject = compTable.get("help");
                        String help = helpObject.isstring() ? helpObject.checkjstring() : null;
                        componentTypes.add(new ComponentType(name.toString(), help, icon, properties, layoutProperties));
                        // Properties from the optional "component" sub-table go into the same list
                        // already given to the ComponentType, so the type added above still sees
                        // them.
                        LuaValue value = compTable.get("component");
                        if (value != null && value.istable()) {
                            LuaTable compTableExtend = value.checktable();
                            addProperties(properties, compTableExtend);
                        }
                    }
                }
                this.componentTypes = componentTypes;
            } else {
                System.out.println("Can't find base");
            }
        }
    }

    private void stopExecutingLua() {
        // The flag is changed later on the Swing event thread, not on the execution thread that
        // found the error; ticks stop being queued from then on.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setExecutingLua(false);
            }
        });
    }

    public boolean isExecutingLua() {
        return executingLua;
    }

    public void setExecutingLua(boolean executingLua) {
        // Listeners are told on the calling thread. Cleared references are skipped here but not
        // removed.
        this.executingLua = executingLua;
        for (WeakReference<ExecutionListener> ref : executionListeners) {
        	ExecutionListener listener = ref.get();
            if (listener!=null) {
                listener.executionRunning(executingLua);
            }
        }
    }

    public boolean isStopExecutionOnError() {
        return stopExecutionOnError;
    }

    public void setStopExecutionOnError(boolean stopExecutionOnError) {
        this.stopExecutionOnError = stopExecutionOnError;
    }

    public List<ExecutionResults> getListExecutionResults() {
        // Returns the live list that tasks append to and trim, not a copy.
        return listExecutionResults;
    }

    public GeneralInterface getLuaToEnvionmentInterface() {
        return luaToEnvionmentInterface;
    }

    public void setLuaToEnvionmentInterface(GeneralInterface luaToEnvionmentInterface) {
        // The global is set at once, but the call first waits for the monitor, so it waits for any
        // task the execution thread is running.
        synchronized (this) {
            this.luaToEnvionmentInterface = luaToEnvionmentInterface;
            serverGlobals.set("environment", withoutClass(CoerceJavaToLua.coerce(luaToEnvionmentInterface)));
        }
    }

    public List<ComponentType> getKnownPanelComponentTypes() {
        // Follows the same lazy rule as getKnownComponentTypes: the scan runs only after a task
        // has set the cache to null.
        if (panelComponentTypes == null) {
            rebuildKnownPanelComponentTypes();
        }
        return panelComponentTypes;
    }

    private void rebuildKnownPanelComponentTypes() {
        synchronized (this) {
            List<ComponentType> panelComponentTypes = new ArrayList<ComponentType>();
            LuaValue base = serverGlobals.get("base");
            if (base != null && !base.isnil()) {
                LuaValue panels = base.get("panels");
                if (panels == null || panels.isnil()||!panels.istable()) {
                    System.out.println("Can't find panels");
                    return;
                }
                LuaTable panelsTable = panels.checktable();
                List<ComponentElement> properties;
                List<ComponentElement> layoutProperties;
                for (LuaValue name : panelsTable.keys()) {
                    LuaValue compObject = panelsTable.get(name);
                    if (!compObject.isnil() && compObject.istable()) {
                        LuaTable compTable = compObject.checktable();
                        properties = new ArrayList<ComponentElement>();
                        layoutProperties = new ArrayList<ComponentElement>();
                        addProperties(properties, compTable);
                        LuaValue helpObject = compTable.get("help");
                        String help = helpObject.isstring() ? helpObject.checkjstring() : null;
                        LuaValue iconObject = compTable.get("icon");
                        // Panels default to the icon "layout.ico".
                        String icon = iconObject.isstring() ? iconObject.checkjstring() : "layout.ico";
                        // The constructor gets a separate empty list; setLayoutProperties then
                        // installs the list that the "layoutContraints" entries fill below.
                        ComponentType type = new ComponentType(name.toString(), help, icon, properties,
                                new ArrayList<ComponentElement>());
                        type.setLayoutProperties(layoutProperties);
                        panelComponentTypes.add(type);
                        LuaValue value = compTable.get("component");
                        LuaTable compTableExtend = value.istable() ? value.checktable() : null;
                        if (compTableExtend != null) {
                            addProperties(properties, compTableExtend);
                        }
                        // Layout constraints are read from the key spelled "layoutContraints", so
                        // scripts must use that exact key.
                        value = compTable.get("layoutContraints");
                        if (value != null && !value.isnil() && value.istable()) {
                            compTableExtend = value.checktable();
                            addProperties(layoutProperties, compTableExtend);
                        }
                    }
                }
                this.panelComponentTypes = panelComponentTypes;
            } else {
                System.out.println("Can't find base");
            }
        }
    }

    private String getStringOrNull(String key, LuaTable table) {
        LuaValue v = table.get(key);
        // LuaJ numbers also pass isstring, so a numeric entry comes back as its text.
        return v.isstring() ? v.checkjstring() : null;
    }

    private Object getObjectOrNull(String key, LuaTable table) {
        LuaValue v = table.get(key);
        // Booleans become Boolean. Strings and numbers both take the isstring branch and become
        // their text, so 3 gives "3". Tables, functions and nil give null.
        return v.isboolean() ? v.toboolean() : (v.isstring() ? v.toString() : (v.isnumber() ? v.toString() : (v.isint() ? v.toint() : (v.isnumber() ? (Object) v.todouble() : null))));
    }

    private void addProperties(List<ComponentElement> properties, LuaTable compTable) {
        // The metatable's own entries are read first, recursively along the metatable chain, so
        // properties inherited from there appear before the table's own ones.
        LuaValue metatable = compTable.getmetatable();
        if (metatable != null && metatable.istable()) {
            addProperties(properties, metatable.checktable());
        }
        for (LuaValue property : compTable.keys()) {
            // Keys starting with "_", such as "__index", are skipped.
            if (!property.toString().startsWith("_")) {
                LuaValue propertyObject = compTable.get(property);
                if (propertyObject.istable()) {
                    LuaTable propertyTable = propertyObject.checktable();
                    String name = getStringOrNull("name", propertyTable);
                    String id = getStringOrNull("property", propertyTable);
                    String type = getStringOrNull("type", propertyTable);
                    String options = getStringOrNull("options", propertyTable);
                    Object defaultValue = getObjectOrNull("default", propertyTable);
                    // An entry counts only with name, property and type all present. options
                    // "a,b,c" gives three values, and a type not in KNOWNEDIT_TYPES is logged and
                    // dropped. Duplicate names are kept as given.
                    if (name != null && id != null && type != null) {
                        String values[] = null;
                        if (options != null) {
                            values = options.split(",");
                        }
                        if (ComponentElement.KNOWNEDIT_TYPES.contains(type)) {
                            properties.add(new ComponentElement(name, id, ComponentElement.EditType.valueOf(type), defaultValue, values));
                        } else {
                            log.error("Unknown EditType: " + type);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a Lua string literal. Backslashes are doubled and newlines become \n. Then single
     * quotes are used if the text has none ("abc" gives 'abc'), else double quotes ("it's" gives
     * "it's"). Text with both kinds gets escaped double quotes. Null and empty text both give nil.
     */
    public String getLuaFormattedString(String text) {
        String msg = "nil";
        if (text != null) {
            String quote = "'";
            if (text != null) {
                text = text.replace("\\", "\\\\").replace("\n", "\\n");
            }
            if (text != null && text.length() != 0) {
                if (text.indexOf("'") == -1) {
                    msg = quote + text + quote;
                } else if (text.indexOf("\"") == -1) {
                    msg = "\"" + text + "\"";
                } else {
                    msg = "\"" + text.replace("\"", "\\\"") + "\"";
                }
            }
        }
        return msg;
    }

    public String createLuaKeyString(String key) {
        // An identifier is returned as is. A positive integer without a leading zero becomes [12].
        // Anything else becomes a bracketed literal: "my key" gives ['my key'], and "0" gives
        // ['0'], so it stays a string key.
        if (key.matches("^[_A-Za-z][_A-Za-z0-9]*$")) {
            return key;
        } else if (key.matches("^[1-9][0-9]*$")) {
            return "[" + key + "]";
        } else {
            return "[" + getLuaFormattedString(key) + "]";
        }
    }

    public String createLuaKeyStringTable(String key) {
        // Each dot-separated part is formatted on its own by createLuaKeyString and the parts are
        // joined with dots again.
        String parts[] = key.split("\\.");
        StringBuffer sb = new StringBuffer();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(".");
            }
            sb.append(createLuaKeyString(part));
        }
        return sb.toString();
    }

    public String createLuaKeyStringLeft(String key) {
        // Like createLuaKeyString, except that identifiers get a leading dot, so the result can
        // follow a table expression directly: "title" gives ".title", and "2" gives "[2]".
        if (key.matches("^[_A-Za-z][_A-Za-z0-9]*$")) {
            return "." + key;
        } else if (key.matches("^[1-9][0-9]*$")) {
            return "[" + key + "]";
        } else {
            return "[" + getLuaFormattedString(key) + "]";
        }
    }

    private void createModelTable() {
        // A table whose rawset is overridden, so that writes reaching it, from Lua assignments or
        // Java set calls, are filtered and passed on to both the controller and the script.
        modelTable = new LuaTable() {

            private void updateControlerModel(LuaValue k, LuaValue v) {
                // Only booleans, numbers, strings and nil are pushed to the controller; numbers go
                // as doubles, and tables and functions are not passed on.
                if (!settingModelData) {
                    if (v.isboolean()) {
                        controlerModel.updateModelData(k.toString(), v.toboolean(), true);
                    } else if (v.isnumber()) {
                        controlerModel.updateModelData(k.toString(), v.todouble(), true);
                    } else if (v.isstring()) {
                        controlerModel.updateModelData(k.toString(), v.toString(), true);
                    } else if (v.isnil()) {
                        controlerModel.updateModelData(k.toString(), null, true);
                    }
                }
            }

            private void sendLuaMessage(LuaValue k, LuaValue v) {
                try {
                    // Like the controller push, only scalar values and nil queue a ModelChanged
                    // call.
                    if (v.isboolean() || v.isnumber() || v.isstring() || v.isnil()) {
                        luaUpdateModel(k, v);
                    }
                } catch (LuaError e) {
                    log.warn(e.getMessage());
                    new Exception(e.getMessage()).printStackTrace();
                } catch (Exception e) {
                	log.error(e.getMessage(),e);
                }
            }

            @Override
            public void rawset(LuaValue k, LuaValue v) {
                try {
                    // Locked on the same object as the Java-side setters, so settingModelData
                    // stays consistent for the write in progress.
                    synchronized (modelTable) {
                        LuaValue existing = super.get(k);
                        boolean notChanged = false;
                        // Numbers compare as doubles, so 1 replacing 1.0 counts as unchanged.
                        // Strings compare by content and booleans by value; any other pair falls
                        // back to equals. Writing the same value twice stores and reports it once.
                        if (v.isnumber() && existing.isnumber()) {
                            notChanged = v.todouble() == existing.todouble();
                        } else if (v.isstring() && existing.isstring()) {
                            notChanged = v.tostring().equals(existing.tostring());
                        } else if (v.isboolean() && existing.isboolean()) {
                            notChanged = v.toboolean() == existing.toboolean();
                        } else{
                        	    notChanged = existing.equals(v);
                        }
                        if (!notChanged) {
                            super.rawset(k, v);
                            updateControlerModel(k, v);
                            sendLuaMessage(k, v);
                        }
                    }
                } catch (Exception e) {
                	log.error(e.getMessage(),e);
                }
            }
        };
        // Published as the "model" global; a new call to createServerGlobals replaces it with an
        // empty table.
        serverGlobals.set("model", modelTable);
    }

    public void setArguments(List<String> start) {
        synchronized (modelTable) {
            try {
                // Each new arguments table differs from the old one, so it is always stored. Being
                // a table, it is never pushed to the controller and never queues a ModelChanged
                // call.
                settingModelData = true;
                LuaTable arguments = new LuaTable();
                if (start != null) {
                    for (int i = 0; i < start.size(); i++) {
                        // Lua arrays start at 1: ["a","b"] becomes {"a","b"}. A null list gives an
                        // empty table.
                        arguments.set(i + 1, LuaValue.valueOf(start.get(i)));
                    }
                }
                modelTable.set(LuaValue.valueOf("arguments"), arguments);
            } finally {
                settingModelData = false;
            }
        }
    }

    public void updateModel(String k, boolean v) {
        synchronized (modelTable) {
            try {
                // Java-to-Lua writes: the flag stops the value from echoing back to the
                // controller, but when the value changes, the script's model handler is still
                // queued.
                settingModelData = true;
                modelTable.set(LuaValue.valueOf(k), LuaValue.valueOf(v));
            } finally {
                settingModelData = false;
            }
        }
    }

    public void updateModel(String k, double v) {
        synchronized (modelTable) {
            try {
                settingModelData = true;
                modelTable.set(LuaValue.valueOf(k), LuaValue.valueOf(v));
            } finally {
                settingModelData = false;
            }
        }
    }

    public void updateModel(String k, String v) {
        synchronized (modelTable) {
            try {
                settingModelData = true;
                // A null string stores nil, which removes the key from the table.
                modelTable.set(LuaValue.valueOf(k), v == null ? LuaValue.NIL : LuaValue.valueOf(v));
            } finally {
                settingModelData = false;
            }
        }
    }

    public void addGlobalKeys(String[] globalKey) {
        controlerModel.addGlobalKeys(globalKey);
    }

    public void createServerGlobals() {
        synchronized (this) {
            // Builds a fresh environment each time it is called; the handler caches are not
            // cleared here.
            serverGlobals = JsePlatform.standardGlobals();
            serverGlobals.load(new JseMathLib());
            LoadState.install(serverGlobals);
            LuaC.install(serverGlobals);
            serverGlobals.load(new DebugLib());

            // Captured now, because the "debug" global is removed just below and scripts then
            // cannot reach it.
            sethook = serverGlobals.get("debug").get("sethook");

            //Have to prevent any user Lua script from accessing debug
            //instruction limits being changed etc
            serverGlobals.set("debug", LuaValue.NIL);

            //User Lua scripts get no access to files, processes or Java classes;
            //only the time related os functions remain available
            LuaValue os = serverGlobals.get("os");
            // Only time, clock, date and difftime are copied into the new "os" table.
            LuaTable restrictedOs = new LuaTable();
            for (String name : new String[]{"time", "clock", "date", "difftime"}) {
                restrictedOs.set(name, os.get(name));
            }
            serverGlobals.set("os", restrictedOs);
            serverGlobals.set("io", LuaValue.NIL);
            serverGlobals.set("luajava", LuaValue.NIL);
            serverGlobals.set("dofile", LuaValue.NIL);
            serverGlobals.set("loadfile", LuaValue.NIL);
            // package.loaded is patched too, so require of "io", "debug", "luajava" or "os" cannot
            // return the removed or full libraries.
            LuaValue packageLib = serverGlobals.get("package");
            if (packageLib.istable()) {
                LuaValue loaded = packageLib.get("loaded");
                if (loaded.istable()) {
                    loaded.set("debug", LuaValue.NIL);
                    loaded.set("io", LuaValue.NIL);
                    loaded.set("luajava", LuaValue.NIL);
                    loaded.set("os", restrictedOs);
                }
                LuaValue searchers = packageLib.get("searchers");
                if (searchers.istable()) {
                    // Only the first entry of package.searchers is kept, which in LuaJ is the
                    // preload searcher.
                    LuaTable preloadOnly = new LuaTable();
                    preloadOnly.set(1, searchers.get(1));
                    packageLib.set("searchers", preloadOnly);
                }
            }

            //Build a hook function to use to prevent long running scripts stalling
            hookfunc = new ZeroArgFunction() {
                // The instruction-count hook set in executeLuaScript calls this; it throws a Java
                // Error, not a LuaError.
                public LuaValue call() {
                    throw new Error("Script overran resource limits.");
                }
            };
            // Must come last, since it publishes "model" into the globals just built.
            createModelTable();
        }
    }

    public Varargs executeLuaScript(String sourceName, String script) throws LuaError {
        synchronized (this) {
            // Compiling the text throws LuaError on a syntax error; otherwise the chunk runs in
            // its own coroutine so the count hook can be bound to that coroutine only. The empty
            // mask string means a count hook only. resume returns true first on success, or false
            // plus the message on failure.
            LuaValue chunk = serverGlobals.load(script, sourceName, serverGlobals);
            LuaThread thread = new LuaThread(serverGlobals, chunk);

            // set the hook to fire after Integer.MAX_VALUE instructions.
            sethook.invoke(LuaValue.varargsOf(new LuaValue[]{
                thread,
                hookfunc,
                LuaValue.EMPTYSTRING,
                LuaValue.valueOf(Integer.MAX_VALUE)}));

            //Run the code under control.
            return thread.resume(LuaValue.NIL);
        }
    }

    private void rebuildKnownFunctions(String prefix, LuaTable table,Set<LuaTable> alreadyDone) {
    	// Marking each table before its entries are visited stops cycles such as _G._G from
    	// looping forever.
    	alreadyDone.add(table);
        for (LuaValue key : table.keys()) {
            LuaValue value = table.get(key);
            if (value.isfunction()) {
            	    StringBuffer description = new StringBuffer("(");
            	    List<String> paramaters = new ArrayList<>();
            	    LuaFunction function =value.checkfunction();
            	    // For Lua closures, the first numparams local names are the parameter names,
            	    // so function f(a, b, ...) is described as "(a, b, ...)". Java functions are
            	    // described as "()".
            	    if(function instanceof LuaClosure){
            	    	    LuaClosure closure = (LuaClosure)function;
            	    		for(int i=0;i<closure.p.numparams;i++){
						if(description.length()>1){
							description.append(", ");
	            	    		}
			    			description.append(closure.p.locvars[i].varname.tojstring());
			    			paramaters.add(closure.p.locvars[i].varname.tojstring());
		    			}
            	    		if(closure.p.is_vararg==1){
            	    			if(description.length()>1){
							description.append(", ");
	            	    		}
			    			description.append("...");
			    			paramaters.add("...");
		    			}
	            }
            		description.append(")");
            		String fullName = prefix + key.tostring();
            		String doc = "";
            		// The first compile name whose doc map has this full name supplies the doc;
            		// HashMap order decides between duplicates.
            		for(String file:functionDocs.keySet()){
            			if(functionDocs.get(file).containsKey(fullName)){
            				doc = functionDocs.get(file).get(fullName);
            				break;
            			}
            		}
                LuaHelpDefinition definition = new LuaHelpDefinition(LuaHelpDefinition.Type.Function, fullName, description.toString(),doc);
                definition.setParamaters(paramaters);
                knownFunctions.put(fullName, definition);
            } else {
                // Data entries are recorded only below the top level and only for numbers,
                // booleans and strings.
                if (prefix.length() > 0) {
                    if (value.isnumber()) {
                        knownFunctions.put(prefix + key.tostring(), new LuaHelpDefinition(LuaHelpDefinition.Type.Data,
                                "" + key.tostring(), "number"));
                    } else if (value.isboolean()) {
                        knownFunctions.put(prefix + key.tostring(), new LuaHelpDefinition(LuaHelpDefinition.Type.Data,
                                "" + key.tostring(), "boolean"));
                    } else if (value.isstring()) {
                        knownFunctions.put(prefix + key.tostring(), new LuaHelpDefinition(LuaHelpDefinition.Type.Data,
                                "" + key.tostring(), "string"));
                    }
                }
            }
            if(value.istable()){
            		LuaTable subTable = value.checktable();
            		if(!alreadyDone.contains(subTable)){
            			// The path check needs a leading dot, so "x.__aParents" is skipped while a
            			// top-level "__aParents" is still walked.
            			if (  (prefix+key+".").indexOf(".__aAllParents.") == -1 && (prefix+key+".").indexOf(".__aParents.") == -1){
            				rebuildKnownFunctions(prefix+key+".", subTable,alreadyDone);
            			}
            		}
            }
        }
    }

    private synchronized void rebuildKnownFunctions() {
        // A new map is built, so callers holding the old one keep their own copy of the old
        // entries.
        this.knownFunctions = new HashMap<String, LuaHelpDefinition>();
        LuaValue value = serverGlobals.get("_G");
        if(value.istable()){
            rebuildKnownFunctions("", value.checktable(),new HashSet<LuaTable>());
        }
    }

    public Map<String, LuaHelpDefinition> getKnownFunctions() {
        // A rebuild happens only when the queue is empty and a rebuild is due (or no map exists).
        // Otherwise the existing map is returned, and clearing the flag afterwards means later
        // calls reuse it until a full compile starts or completes.
        if ((knownFunctions == null || fullCompileSuccessful == true) && queue.size()==0) {
            rebuildKnownFunctions();
            fullCompileSuccessful = false;
        }
        return knownFunctions;
    }

    public void startLuaFullCompile() {
        // Marks a help rebuild as due. Listeners are then told on the calling thread, and cleared
        // references are dropped.
        fullCompileSuccessful = true;
        List<Reference<CompilationListener>> remove = new ArrayList<Reference<LuaManager.CompilationListener>>();
        for (WeakReference<CompilationListener> ref : compilationListeners) {
            CompilationListener listener = ref.get();
            if (listener!=null) {
                listener.fullCompileStarted();
            }else{
            	    remove.add(ref);
            }
        }
        if (remove.size() > 0) {
            compilationListeners.removeAll(remove);
        }
    }

    public enum LuaExecutionType{
        /**
         * Event and timer tasks; stopExecutionOnError applies only to this type.
         */
        Execution,
        Compilation,
        Model;
    }

    public void compileLuaScript(final String compileName, final String script) {
        synchronized (this) {
	        // Names containing ".generated." run as Model tasks, so "page.generated.lua" is a
	        // Model task and "main.lua" a Compilation task.
	        RunLuaExecutionTask task = new RunLuaExecutionTask(compileName, compileName.indexOf(".generated.")==-1?LuaExecutionType.Compilation:LuaExecutionType.Model) {
	            public ScriptCompileError doTask() throws Exception {
	                // Every cached handler is dropped so the next event looks it up again in the
	                // globals this script may have redefined.
	                scriptSetBounds = null;
	                scriptPaint = null;
	                scriptTick = null;
	                scriptPressed = null;
	                downloadCompleted = null;
	                scriptReleased = null;
	                setCurrentPage = null;
	                modelChanged = null;
	                photoCompleted = null;
	                scanCompleted = null;
	                scriptBackPressed = null;
	                localDataLoadedFunction = null;
	                onlineDataLoadedFunction = null;
	                leaderboardLoadedFunction = null;
	                topVotesLoadedFunction = null;
	                serverGlobals.set("environment", withoutClass(CoerceJavaToLua.coerce(luaToEnvionmentInterface)));
	                try {
	                    Varargs executeLuaScript = executeLuaScript(compileName, script);
	                    // A false first result means the script failed while running. The line
	                    // number is read between the first colon and the next space, minus one.
	                    if (!executeLuaScript.checkboolean(1)) {
	                        System.out.println("[["+compileName+"]] -> "+executeLuaScript);                	
	                        String msg = executeLuaScript.tojstring(2);
	                        int i = msg == null ? -1 : msg.indexOf(":");
	                        if (i != -1) {
	                            return new ScriptCompileError(Integer.parseInt(msg.substring(i + 1, msg.indexOf(" ", i))) - 1, msg.substring(0, i), msg);
	                        } else {
	                            return new ScriptCompileError(0, compileName, msg);
	                        }
	                    }
	                    // Docs are collected only after the script ran without error.
	                    addDocs(compileName,script);
	                    return null;
	                } catch (LuaError e) {
						// Only Compilation-type failures clear the flag, so a failing generated
						// Model script does not hold back the help rebuild.
						if(getType()==LuaExecutionType.Compilation){
							fullCompileSuccessful = false;
						}
	                    log.warn(e.getMessage());
	                    System.out.println(e.getMessage());
	                    String[] split = e.getMessage().split(":");
	                    return new ScriptCompileError(Integer.parseInt(split[1]) - 1, split[0], e.getMessage());
	                }
	            }
	            
	            // Collects the "--[[ ... ]]--" block preceding each function as its documentation
	            private void addDocs(String file,String code){
            	    	    // A doc block is a line that trims to "--[[", then lines kept trimmed,
            	    	    // then a line that trims to "]]--". The line right after it must start
            	    	    // with "function " and contain "(": "function base.page.Open(x)"
            	    	    // stores the doc under "base.page.Open". A block followed by anything
            	    	    // else is dropped.
            	    	    Map<String,String> map = new HashMap<String, String>();
            	    	    LineNumberReader reader = new LineNumberReader(new StringReader(code));
            	    	    StringBuffer buffer = new StringBuffer();
            	    	    try{
            	    	    	    String line = reader.readLine();
            	    	    	    boolean readingDoc = false;
            	    	    	    while(line!=null){
            	    	    	    		if(readingDoc){
            	    	    	    			if(line.trim().equals("]]--")){
            	    	    	    				//Done Reading Doc
            	    	    	    				line = reader.readLine();
            	    	    	    				if(line !=null && line.startsWith("function ") && line.indexOf("(")!=-1){
            	    	    	    					map.put(line.substring("function ".length(),line.indexOf("(")).trim(), buffer.toString());
            	    	    	    				}
            	    	    	    				buffer = new StringBuffer();
            	    	    	    				readingDoc = false;
            	    	    	    			}else{
            	    	    	    				line.replace("\t", "   ");
            	    	    	    				buffer.append(line.trim());
            	    	    	    				buffer.append("\n");
            	    	    	    			}
            	    	    	    		}else{
            	    	    	    			if(line.trim().equals("--[[")){
            	    	    	    				readingDoc = true;
            	    	    	    			}
            	    	    	    		}
            	    	    	    		line=reader.readLine();
            	    	    	    }
            	    	    	    // The file's map is replaced as a whole on each successful
            	    	    	    // compile, so docs deleted from the script disappear.
            	    	    	    functionDocs.put(file, map);
            	    	    }catch(IOException e){
            	    	    		log.error(e.getMessage(),e);
            	    	    }
            	    }
	        };
	        queue.add(task);
        }
    }

    private void fullCompileCompleted() {
        // Marks a help rebuild as due, tells the listeners on the calling thread, and drops
        // cleared references.
        fullCompileSuccessful = true;
        List<Reference<CompilationListener>> remove = new ArrayList<Reference<LuaManager.CompilationListener>>();
        for (WeakReference<CompilationListener> ref : compilationListeners) {
            CompilationListener listener = ref.get();
            if (listener!=null) {
                listener.fullCompileCompleted();
            }else{
        	        remove.add(ref);
            }
        }
        if (remove.size() > 0) {
            compilationListeners.removeAll(remove);
        }
    }
    
    public void waitForAllCompileToFinish(){
    	    // Waits until the queue is empty. Only the execution loop calls notifyAll on the
    	    // queue, so calling this on the execution thread while tasks are queued blocks for
    	    // good. An interrupt ends the wait early, and completion is still reported.
    	    synchronized(queue){
    	    		while(queue.size()!=0){
    	    			try{
    	    	    			queue.wait();
    	    			}catch(InterruptedException e){
    	    				log.error(e.getMessage(),e);
    		        		break;
    		        	}
    			}
    		    fullCompileCompleted();
            for (WeakReference<CompilationListener> ref : compilationListeners) {
		        CompilationListener listener = ref.get();
		        if (listener!=null) {
		            listener.fullCompileCompleted();
		        }
		    }    	    		
    	    }
    }

    /**
     * One record per finished task when logging is on. executionTime is the wall-clock start in
     * milliseconds, and msExecutionTime is the run time measured with nanoTime. origionTrace is
     * taken when the task starts; errorStackTrace holds any exception it threw.
     */
    public class ExecutionResults {
        public ScriptCompileError scriptCompileError;
        public String logs;
        public double msExecutionTime;
        public String name;
        public long executionTime;
        public Exception errorStackTrace;
        public Exception origionTrace;
        public LuaExecutionType type;
        public long id;
    }

    public abstract class RunLuaExecutionTask implements Runnable {
    		private boolean done = false;
        /**
         * Created in the constructor, so its stack trace shows the thread and the calls that
         * queued the task; it is logged with any error the task reports.
         */
        private Exception wasLauchedFrom = new Exception();
        private String name;
        private LuaExecutionType type;
        private long id ;
        public RunLuaExecutionTask(String name,LuaExecutionType type) {
            this.name = name;
            this.type = type;
        		// A task built while another task runs inherits its id. For example, a
        		// ModelChanged task queued by a model assignment during Tick 7 also gets id 7;
        		// other tasks take the next id.
        		if(LuaManager.currentId!=-1L){
        			this.id = LuaManager.currentId;
        		}else{
        			this.id = (LuaManager.nextId++);
        		}
        }
        
        public LuaExecutionType getType() {
			return type;
		}
        
        public Exception getWasLauchedFrom() {
        		return wasLauchedFrom;
		}

		public void run() {
            // The outer monitor is the one the execution loop already holds, so this re-enters it;
            // rePaint's direct call takes it fresh here.
            synchronized (LuaManager.this) {
                for (WeakReference<CompilationListener> ref : compilationListeners) {
	            	    CompilationListener listener = ref.get();
	            	    if(listener!=null){
	            	    		listener.compileInProgress(type);
		                }
                }
            
                long startTime = 0L;
                long executionTime = 0L;            
                ScriptCompileError scriptCompileError =null;
                ExecutionResults results = null;
                try {
            	    if(logging){
	            	    results = new ExecutionResults();
	            	    results.name = name;
	            	    results.id = id;
	            	    results.executionTime = System.currentTimeMillis();
	            	    results.type = getType();
	            	    results.origionTrace = new Exception("Origionated From");
                        startTime = System.nanoTime();
            	    }
	            	    // Published for the task's duration so tasks queued from inside doTask
	            	    // take this id.
	            	    LuaManager.currentId = id;
	                scriptCompileError = doTask();
	                if(scriptCompileError!=null){
	                		if(stopExecutionOnError && getType() == LuaExecutionType.Execution){
	                			stopExecutingLua();
	                		}
	                		log.error(scriptCompileError.description,wasLauchedFrom);
	                }
	                // Any task may have changed "base", so the type caches are cleared after every
	                // doTask that returns; if doTask throws, they keep their values.
	                pageComponentType = null;
	                panelComponentTypes = null;
	                componentTypes = null;
                } catch (Exception e) {
                		log.error(e.getMessage(),e);
                		log.error("Originated From:"+wasLauchedFrom.getMessage(),wasLauchedFrom);
                		if(results != null){
                			results.errorStackTrace = e;
                		}
                } finally{
                		// Reset here, even on failure, so tasks created outside any task get a new
                		// id.
                		LuaManager.currentId = -1L;
            	    if(results!=null){
	            	    long endTime = System.nanoTime();
	            	    executionTime = endTime-startTime;
	            	    results.msExecutionTime = ((double)executionTime)/ 1000000d;
	            	    results.scriptCompileError = scriptCompileError;
	            	    if(logging){
		            	    listExecutionResults.add(results);
			            	    // With more than 10000 entries, the oldest is dropped.
			            	    if(listExecutionResults.size()>10000){
			            	    	    listExecutionResults.remove(0);
			            	    }
            	  	    }
            	    }
            	    for (WeakReference<CompilationListener> ref : compilationListeners) {
		            	    CompilationListener listener = ref.get();
		            	    if(listener!=null){
		            	    		listener.compileCompleted(results);
			            }
		            }
            	    done = true;
                }
            }
        }
        
        public boolean isDone() {
        		return done;
		}
        
        /**
         * Returns null on success or a description of the error; exceptions thrown here are logged
         * by run and never reach the caller.
         */
        abstract ScriptCompileError doTask() throws Exception;
    }

    /**
     * Runs on the Timer thread and only queues work. The queue is unbounded, so ticks keep being
     * added while earlier ones still wait.
     */
    public class TickTimerTask extends TimerTask {
        public TickTimerTask() {
        }

        public void run() {
            try {
                if (executingLua) {
                    queue.add(new RunLuaExecutionTask("Tick",LuaExecutionType.Execution) {
                        public ScriptCompileError doTask() {
                            try {
                                // Tick waits until SetBounds has succeeded once; a server has no
                                // bounds and ticks at once. It also needs an environment, because
                                // scripts reach the host through the "environment" global.
                                if (boundsSet || server) {
                                    // Re-published on every tick so the global follows the latest
                                    // value set through setLuaToEnvionmentInterface.
                                    serverGlobals.set("environment", withoutClass(CoerceJavaToLua.coerce(luaToEnvionmentInterface)));
                                    if (scriptTick == null) {
                                        // Cached after the first find. checkfunction raises
                                        // LuaError when the global is neither nil nor a function.
                                        LuaValue value = serverGlobals.get(server?"ServerTick":"Tick");
                                        if (!value.isnil()) {
                                            scriptTick = value.checkfunction();
                                        }
                                    }
                                    // The handler is looked up even while no environment is set,
                                    // but it is called only once one exists.
                                    if (scriptTick != null && luaToEnvionmentInterface!=null) {
                                        scriptTick.call();
                                    }
                                }
                                return null;
                            } catch (LuaError e) {
                                log.warn(e.getMessage());
                                new Exception(e.getMessage()).printStackTrace();
                                String[] split = e.getMessage().split(":");
                                return new ScriptCompileError(0, split[0], e.getMessage());
                            } catch (Exception e) {
                                log.warn(e.getMessage());
                                e.printStackTrace();
                                return new ScriptCompileError(0, "", e.getMessage());
                            }
                        }
                    });
                }
            } catch (Exception e) {
            	log.error(e.getMessage(),e);
            }
        }

    }

	@Override
	public void run() {
		// Body of the execution thread. The 1-second poll timeout lets it notice running turning
		// false even with an empty queue. After each pass, empty or not, it wakes
		// waitForAllCompileToFinish so that method checks the queue size again. An interrupt ends
		// the loop.
		while(running){
			try {
            		RunLuaExecutionTask task = queue.poll(1, TimeUnit.SECONDS);
            		try{
            			if(task!=null){
            				synchronized(this){
            					task.run();
            				}
            			}
                		synchronized(queue){
            				queue.notifyAll();
            			}
            		}catch(Exception e){
            			log.error(e.getMessage(),e);
            			Exception wasLauchedFrom = task.getWasLauchedFrom();
            			log.error("Originated from:"+wasLauchedFrom.getMessage(),wasLauchedFrom);
            		}
			
			} catch (InterruptedException e) {
				break;
			}			
		}
	}
   
}
