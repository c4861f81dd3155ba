/*
 * Builds a GameInstanceControlerModel named "g.Lobby" from one main.lua through start, then reads
 * its model from Java. Each test must call start first, because the @After method closes the
 * instance field. Script effects appear on other threads, so assertions wait through waitFor,
 * which polls every 20 ms for up to 10 s and then asserts the condition once more.
 */
package torrerix.server.instance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import torrerix.design.ProjectScriptFile;
import torrerix.lua.LuaManager;

/**
 * Server scripts in a game instance: model writes, ServerTick, closing, SERVER and GetSeconds.
 */
public class GameInstanceControlerModelTest {

    private GameInstanceControlerModel instance;

    private LuaManager start(String script) {
        instance = new GameInstanceControlerModel("g.Lobby",
                Arrays.asList(new ProjectScriptFile("main.lua", script.getBytes())));
        // The returned LuaManager is kept only by tests that call into the script directly.
        return new LuaManager(instance, false, true);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void close() {
        instance.close();
    }

    @Test
    public void globalUpdatesWhileTheScriptWritesTheModelDoNotDeadlock() throws Exception {
        // On each change of g with value v, the script writes s ten times, from v*10+1 up to
        // v*10+10; the last update, 999, ends at 9990 + 10 = 10000.
        start("function ServerModelChanged(k, v)\n"
                + "  if k == 'g' then for i = 1, 10 do model.s = v * 10 + i end end\n"
                + "end\n");
        Thread updater = new Thread(() -> {
            for (int i = 0; i < 1000; i++) {
                // 1000 global updates from another thread, racing the script's own writes to the
                // model.
                instance.updateModelData("g", (double) i, true);
            }
        });
        // A daemon thread, so an updater stuck in a deadlock does not keep the JVM alive after the
        // test fails.
        updater.setDaemon(true);
        // The instance prints every message it sends; the log stays short without them.
        PrintStream out = System.out;
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        try {
            updater.start();
            updater.join(10000);
            assertFalse("updater hangs", updater.isAlive());
            // s reaches 10000 only once the handler for update 999 has run to its end.
            waitFor(() -> instance.getModelDoubleData("s") == 10000d);
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void serverTickRunsUntilTheInstanceCloses() throws Exception {
        start("function ServerTick() model.ticks = (model.ticks or 0) + 1 end\n");
        waitFor(() -> instance.getModelDoubleData("ticks") > 2);
        // Closed here explicitly; the @After method then calls close a second time.
        instance.close();
        Thread.sleep(300);
        // Read after a 300 ms settle, then compared with a delta of 0 after another 300 ms, so any
        // tick after close fails the test.
        double ticks = instance.getModelDoubleData("ticks");
        Thread.sleep(300);
        assertEquals(ticks, instance.getModelDoubleData("ticks"), 0);
    }

    @Test
    public void scriptsSeeServerAndSecondsSinceStart() throws Exception {
        start("model.seen = tostring(model.SERVER)\nmodel.reflects = tostring(environment.getClass ~= nil)\n"
                + "model.secs = environment:GetSeconds()\n");
        // secs is set by the script's last statement, so once it is present, seen and reflects
        // have been written too.
        waitFor(() -> instance.getModelStringData("secs") != null);
        assertEquals("true", instance.getModelStringData("seen"));
        // The environment's methods are there, its Class (and with it Java reflection) is not.
        assertEquals("false", instance.getModelStringData("reflects"));
        double secs = instance.getModelDoubleData("secs");
        assertTrue(secs + "", secs >= 0 && secs < 60);
    }

    @Test
    public void aRecompiledScriptsHandlersAreTheOnesCalled() throws Exception {
        // backPressed's effect is awaited rather than read at once, and after recompiling main.lua
        // the same call must run the new handler and set back to 2.
        LuaManager lua = start("function BackPressed() model.back = 1 end\n");
        lua.backPressed();
        waitFor(() -> instance.getModelDoubleData("back") == 1d);
        lua.compileLuaScript("main.lua", "function BackPressed() model.back = 2 end\n");
        lua.backPressed();
        waitFor(() -> instance.getModelDoubleData("back") == 2d);
    }
}
