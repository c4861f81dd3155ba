/*
 * End-to-end tests of TorreRixServer over loopback TCP. Each test saves a project into a temporary
 * folder, starts the server on it and stores the returned MINA acceptor in a field, which the
 * @After method disposes. The nested Client speaks the server's line protocol,
 * "SimpleClassName|json" encoded with Gson, over a plain socket. The first test takes two players
 * through design download, lobby, a global model update answered by the server script, a heartbeat
 * echo and a disconnect. The second restarts on a port that was just in use. The third starts a
 * second JVM on a taken port and expects it to exit with status 1.
 */
package torrerix.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoAcceptor;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torrerix.comms.message.CommandMessage;
import torrerix.comms.message.DesignMessage;
import torrerix.comms.message.Message;
import torrerix.comms.message.UpdateModelMessage;
import torrerix.design.ModelType;
import torrerix.design.Project;
import torrerix.design.ProjectImageFile;
import torrerix.design.ProjectScriptFile;
import torrerix.utils.GsonUtils;

public class TorreRixServerTest {

    /**
     * Static so that Client, a static nested class, encodes requests and decodes replies with the
     * same GsonUtils configuration.
     */
    static final Gson gson = GsonUtils.createGsonBuilder().create();

    /**
     * A fresh directory for each test; it holds the saved project and is passed to the server as
     * its root folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Assigned by every test to the running server so that stop can dispose it, and reassigned by
     * the restart test to the second server.
     */
    private IoAcceptor acceptor;

    @After
    public void stop() {
        acceptor.dispose();
    }

    /** A client writing and reading lines "SimpleClassName|json" over a plain socket. */
    static class Client {
        final Socket socket;
        final BufferedReader in;
        final Writer out;

        /**
         * Connecting also sends the player's id and name as local model updates, ahead of any
         * other message; these ids are the ones later expected in the "players" lists and in the
         * session listener's ended list.
         */
        Client(int port, String id, String name) throws IOException {
            socket = new Socket("127.0.0.1", port);
            // A read that waits 15 s without data throws SocketTimeoutException, so a server that
            // goes silent fails the test instead of hanging it; await checks its own deadline only
            // between lines.
            socket.setSoTimeout(15000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            update(false, "id", id);
            update(false, "name", name);
        }

        void sendLine(String line) throws IOException {
            out.write(line + "\n");
            // The writer holds encoded characters until it is flushed, so without this the server
            // could wait for a request that never leaves the client.
            out.flush();
        }

        void send(Message message) throws IOException {
            sendLine(message.getClass().getSimpleName() + "|" + gson.toJson(message));
        }

        void update(boolean global, String name, String value) throws IOException {
            send(new UpdateModelMessage(global, name, ModelType.TypeString, value));
        }

        /** The next line of the given type, skipping others; fails after 15 s. */
        String await(String type) throws IOException {
            // Lines of other types are dropped, so whatever arrives before the awaited type is
            // lost to later calls, e.g. a HeartbeatMessage read while awaiting a DesignMessage.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                String line = in.readLine();
                // readLine returns null at end of stream, i.e. the server closed the connection.
                if (line == null) throw new IOException("closed while waiting for " + type);
                // Matching on the type plus "|" keeps "DesignMessage" from matching any longer
                // type name that merely starts with it.
                if (line.startsWith(type + "|")) return line;
            }
            throw new IOException("no " + type);
        }

        UpdateModelMessage awaitModel(String name, String value) throws IOException {
            while (true) {
                String line = await("UpdateModelMessage");
                // Splitting at the first '|' leaves any '|' inside the JSON part intact.
                UpdateModelMessage m = gson.fromJson(line.substring(line.indexOf('|') + 1), UpdateModelMessage.class);
                // A null value accepts any value for that name; otherwise non-matching updates are
                // skipped, e.g. awaitModel("players", "p1,p2") passes over the "p1" sent while Ann
                // was alone.
                if (m.name.equals(name) && (value == null || value.equals(m.value))) return m;
            }
        }

        /** Downloads the design chunk by chunk; returns the bytes and counts the chunks in chunks[0]. */
        byte[] download(String gameId, int[] chunks) throws IOException {
            // Each reply carries startPos, dataLength and totalLength; echoing the last chunk's
            // startPos and dataLength in the next request lets the server continue after it, and
            // the loop ends once startPos + dataLength reaches totalLength.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DesignMessage request = new DesignMessage();
            request.gameId = gameId;
            request.gameName = gameId;
            while (true) {
                send(request);
                String line = await("DesignMessage");
                DesignMessage chunk = gson.fromJson(line.substring(line.indexOf('|') + 1), DesignMessage.class);
                bytes.write(chunk.data);
                // chunks is a one-element array used as an out parameter, so callers can assert
                // how many round trips the download took.
                chunks[0]++;
                request.startPos = chunk.startPos;
                request.dataLength = chunk.dataLength;
                if (chunk.startPos + chunk.dataLength == chunk.totalLength) return bytes.toByteArray();
            }
        }
    }

    @Test
    public void twoClientsPlayThroughTheServer() throws Exception {
        Project project = new Project(new File(folder.getRoot(), "g.tr"));
        project.getDesign().setName("g");
        project.getScriptFiles().add(new ProjectScriptFile("main.lua",
                "function ServerModelChanged(k, v)\n  if k == 'msg' then model.reply = 're:' .. v end\nend\n".getBytes()));
        byte[] noise = new byte[100000];
        // The fixed seed gives the same 100000 bytes on every run; they make the design file large
        // enough that the test expects at least two chunks.
        new Random(1).nextBytes(noise);
        project.getImageFiles().add(new ProjectImageFile("noise.bin", noise));
        project.save();
        // The expected bytes are the file exactly as saved, so the download must reproduce it byte
        // for byte.
        byte[] designBytes = Files.readAllBytes(new File(folder.getRoot(), "g.tr").toPath());

        // Port 0 has the operating system pick a free port; the real one is then read back from
        // the acceptor's local address.
        acceptor = TorreRixServer.start("127.0.0.1", 0, folder.getRoot());
        int port = ((InetSocketAddress) acceptor.getLocalAddress()).getPort();
        // The listener is called from server threads while this thread polls the list, hence a
        // thread-safe list.
        List<String> ended = new CopyOnWriteArrayList<>();
        ((TorreRixLuaHandler) acceptor.getHandler()).addSessionListener(new TorreRixLuaHandler.SessionListener() {
            public void sessionStarted(SessionModel model) {
            }

            public void sessionEnded(SessionModel model) {
                ended.add(model.getPlayerInstance().getId());
            }
        });

        Client ann = new Client(port, "p1", "Ann");
        Client bob = new Client(port, "p2", "Bob");
        // For each client: download the design first, then report state UpdatingModel, then wait
        // for instanceId "g.Lobby", which combines the design name "g" with the lobby instance.
        for (Client client : new Client[] { ann, bob }) {
            int[] chunks = new int[1];
            assertArrayEquals(designBytes, client.download("g", chunks));
            assertTrue(chunks[0] >= 2);
            client.update(false, "state", "UpdatingModel");
            client.awaitModel("instanceId", "g.Lobby");
        }
        ann.awaitModel("players", "p1,p2");
        bob.awaitModel("players", "p1,p2");

        // A global update reaches the other client, and the server script answers both.
        bob.update(true, "msg", "hi");
        assertTrue(ann.awaitModel("msg", "hi").global);
        ann.awaitModel("reply", "re:hi");
        bob.awaitModel("reply", "re:hi");

        // The server sends a heartbeat after 3 s without writing; the echo gives the latency.
        ann.sendLine(ann.await("HeartbeatMessage"));
        assertEquals(ModelType.TypeDouble, ann.awaitModel("latency", null).type);

        // After Disconnect, reading until readLine returns null checks that the server closed
        // Bob's connection; if it did not, the 15 s socket timeout throws.
        CommandMessage disconnect = new CommandMessage();
        disconnect.command = "Disconnect";
        bob.send(disconnect);
        String line;
        do {
            line = bob.in.readLine();
        } while (line != null);
        // Bob's departure shrinks the players list to "p1" and clears his per-player name to null
        // on Ann's side.
        ann.awaitModel("players", "p1");
        assertNull(ann.awaitModel("player.p2.name", null).value);
        // Listeners hear both sessions end: Bob's after Disconnect, Ann's as she drops the line.
        ann.socket.close();
        bob.socket.close();
        // Polls every 20 ms for up to 15 s for both sessionEnded calls; the ids are sorted because
        // the two sessions may end in either order.
        long end = System.currentTimeMillis() + 15000;
        while (ended.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(List.of("p1", "p2"), ended.stream().sorted().toList());
    }

    @Test
    public void aRestartBindsItsPortAtOnce() throws Exception {
        Project project = new Project(new File(folder.getRoot(), "g.tr"));
        project.getDesign().setName("g");
        project.save();
        acceptor = TorreRixServer.start("127.0.0.1", 0, folder.getRoot());
        int port = ((InetSocketAddress) acceptor.getLocalAddress()).getPort();
        Client ann = new Client(port, "p1", "Ann");
        ann.download("g", new int[1]);
        ann.update(false, "state", "UpdatingModel");
        ann.awaitModel("instanceId", "g.Lobby");

        // Stopped with Ann connected, the server's side of her connection waits in TIME_WAIT on the port.
        acceptor.dispose(true);
        ann.socket.close();
        // Bound to the same port rather than port 0, so this start fails if the server cannot
        // rebind while the old connection lingers.
        acceptor = TorreRixServer.start("127.0.0.1", port, folder.getRoot());
        Client bob = new Client(port, "p2", "Bob");
        bob.download("g", new int[1]);
        bob.update(false, "state", "UpdatingModel");
        bob.awaitModel("instanceId", "g.Lobby");
        bob.socket.close();
    }

    @Test
    public void aStartThatCannotBindEnds() throws Exception {
        acceptor = TorreRixServer.start("127.0.0.1", 0, folder.getRoot());
        int port = ((InetSocketAddress) acceptor.getLocalAddress()).getPort();
        // Runs the server's main in a child JVM with this JVM's java binary and class path, giving
        // it the port the acceptor already holds, so its bind must fail.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), TorreRixServer.class.getName(), "127.0.0.1", "" + port,
                folder.getRoot().getPath()).redirectErrorStream(true).redirectOutput(folder.newFile("out")).start();
        try {
            assertTrue(server.waitFor(30, TimeUnit.SECONDS));
            // Status 1 is required, so the child must end on its own instead of staying alive
            // after the failed bind.
            assertEquals(1, server.exitValue());
        } finally {
            // Stops the child if waitFor timed out; after a normal exit it has no effect.
            server.destroy();
        }
    }
}
