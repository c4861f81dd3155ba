/*
 * Tests the snap.websocket server side two ways: against the JDK HttpClient WebSocket over a real
 * loopback socket, and frame by frame through a WebSocketInputStream fed from a byte array. The
 * frame helper builds one final frame with a one-byte length, masked or not. The stream helper
 * joins frames into one input and sends anything the input stream writes back, such as pong or
 * close replies, into a buffer the tests then check.
 */
package snap.websocket;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket.Listener;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

public class WebSocketTest {

    @Test
    public void talksWithTheJdkClient() throws Exception {
        // Port 0 picks a free port; the backlog of one and the loopback address suit a single
        // local client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The server side runs in a FutureTask on its own thread while this thread drives the
            // client. Its result string joins the request path, the end-of-stream read and the
            // close reason.
            FutureTask<String> serverSide = new FutureTask<>(() -> {
                try (Socket socket = server.accept()) {
                    // Building a WebSocket performs the handshake on the accepted socket; a
                    // cut-short request makes it throw IOException, as
                    // headersCutShortAreAnIOException checks.
                    WebSocket webSocket = new WebSocket(socket);
                    byte[] bytes = new byte[100];
                    int len = webSocket.getInputStream().read(bytes);
                    // Echoes the text upper-cased, so "hello" returns as "HELLO".
                    webSocket.getOutputStream().write(new String(bytes, 0, len, UTF_8).toUpperCase().getBytes(UTF_8));
                    // answers the ping, then meets the close
                    int end = webSocket.getInputStream().read(bytes);
                    String close = ((WebSocketInputStream) webSocket.getInputStream()).getCloseMessage();
                    // The close message starts with the two status bytes, so substring(2) keeps
                    // only the reason, "bye".
                    return webSocket.getUri() + " " + end + " " + close.substring(2);
                }
            });
            new Thread(serverSide).start();

            BlockingQueue<String> heard = new LinkedBlockingQueue<>();
            java.net.http.WebSocket client = HttpClient.newHttpClient().newWebSocketBuilder()
                    .buildAsync(URI.create("ws://127.0.0.1:" + server.getLocalPort() + "/chat"), new Listener() {
                        // Gathers text across parts behind a "text " prefix, so the queue gets one
                        // entry per whole message.
                        final StringBuilder text = new StringBuilder("text ");

                        public CompletionStage<?> onText(java.net.http.WebSocket ws, CharSequence part, boolean last) {
                            // the text may come in parts
                            text.append(part);
                            if (last) heard.add(text.toString());
                            // The JDK listener receives no further messages until request is
                            // called again.
                            ws.request(1);
                            return null;
                        }

                        public CompletionStage<?> onPong(java.net.http.WebSocket ws, ByteBuffer message) {
                            heard.add("pong " + UTF_8.decode(message));
                            ws.request(1);
                            return null;
                        }

                        public CompletionStage<?> onClose(java.net.http.WebSocket ws, int statusCode, String reason) {
                            heard.add("close " + statusCode);
                            return null;
                        }
                    }).get(10, SECONDS);
            client.sendText("hello", true).get(10, SECONDS);
            assertEquals("text HELLO", heard.poll(10, SECONDS));
            client.sendPing(ByteBuffer.wrap("p".getBytes(UTF_8))).get(10, SECONDS);
            assertEquals("pong p", heard.poll(10, SECONDS));
            client.sendClose(java.net.http.WebSocket.NORMAL_CLOSURE, "bye").get(10, SECONDS);
            // "/chat -1 bye" means the request path, read returning -1 once the close arrived, and
            // the close reason.
            assertEquals("/chat -1 bye", serverSide.get(10, SECONDS));
            assertEquals("close 1000", heard.poll(10, SECONDS));
            // abort drops the client connection without a further close exchange.
            client.abort();
        }
    }

    @Test
    public void headersCutShortAreAnIOException() throws IOException {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                Socket client = new Socket("127.0.0.1", server.getLocalPort());
                Socket socket = server.accept()) {
            // A request line and one header with no blank line ending the headers, followed by end
            // of stream.
            client.getOutputStream().write("GET /chat HTTP/1.1\r\nUpgrade: websocket\r\n".getBytes(UTF_8));
            client.close();
            assertThrows(IOException.class, () -> new WebSocket(socket));
        }
    }

    private static byte[] frame(int opcode, byte[] mask, int... payload) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // 0x80 sets the final-frame bit, and the opcode fills the low bits.
        frame.write(0x80 | opcode);
        // The mask bit joins the length in one byte, so this helper only builds payloads of up to
        // 125 bytes.
        frame.write((mask != null ? 0x80 : 0) | payload.length);
        if (mask != null) frame.writeBytes(mask);
        for (int i = 0; i < payload.length; i++)
            frame.write(payload[i] ^ (mask != null ? mask[i & 3] : 0));
        return frame.toByteArray();
    }

    private static WebSocketInputStream stream(ByteArrayOutputStream replies, byte[]... frames) {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        for (byte[] frame : frames) in.writeBytes(frame);
        // Replies the input stream writes, such as pongs and closes, land in the given buffer.
        return new WebSocketInputStream(new DataInputStream(new ByteArrayInputStream(in.toByteArray())),
                new WebSocketOutputStream(new DataOutputStream(replies)));
    }

    @Test
    public void maskedByteReadsAsUnsigned() throws IOException {
        // The masked byte 0xC1 has its top bit set; read must unmask it and return 65, not a
        // negative value.
        WebSocketInputStream in = stream(new ByteArrayOutputStream(), frame(1, new byte[] {(byte) 0x80, 0, 0, 0}, 'A'));
        assertEquals('A', in.read());
    }

    @Test
    public void closeIsAnsweredWithAClose() throws IOException {
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        // A close frame (opcode 8) whose payload is status 3, 0xE8 (1000) followed by "bye".
        WebSocketInputStream in = stream(replies, frame(8, null, 3, 0xE8, 'b', 'y', 'e'));
        assertEquals(-1, in.read());
        // The answer is 0x88 (final close frame) with length 2, echoing the status but not the
        // reason.
        assertArrayEquals(new byte[] {(byte) 0x88, 2, 3, (byte) 0xE8}, replies.toByteArray());
    }

    @Test
    public void framesAfterAPingAreRead() throws IOException {
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        // A ping carrying 'p' comes before the text "hi"; read must skip the ping and return the
        // text bytes.
        WebSocketInputStream in = stream(replies, frame(9, null, 'p'), frame(1, null, 'h', 'i'));
        assertEquals('h', in.read());
        assertEquals('i', in.read());
        // The pong is 0x8A with length 1 and the ping's own payload.
        assertArrayEquals(new byte[] {(byte) 0x8A, 1, 'p'}, replies.toByteArray());
    }

    @Test
    public void aFrameCutShortEndsTheStream() throws IOException {
        // The first four bytes of a six-byte frame: two header bytes and "hi", short of the
        // declared length of four.
        byte[] cut = Arrays.copyOf(frame(1, null, 'h', 'i', '!', '!'), 4);
        WebSocketInputStream in = stream(new ByteArrayOutputStream(), cut);
        byte[] bytes = new byte[10];
        // read returns the two bytes that arrived, and the next read reports end of stream.
        assertEquals(2, in.read(bytes));
        assertEquals("hi", new String(bytes, 0, 2, UTF_8));
        assertEquals(-1, in.read(bytes));
    }
}
