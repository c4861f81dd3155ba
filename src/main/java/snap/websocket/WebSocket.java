/*
 * Performs the server side of a WebSocket opening handshake on an accepted socket, then hands out
 * framed streams for the connection. The constructor takes the socket's raw streams and runs
 * negotiate at once. negotiate reads the HTTP request up to its blank line, keeps the GET path and
 * the headers, and checks the upgrade request. It then answers with a 101 response whose accept
 * value is built from the client's key. Finally it wraps the output in a WebSocketOutputStream and
 * the input in a WebSocketInputStream, and gives the input side the output so it can reply to
 * control frames.
 */
package snap.websocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class WebSocket {

    /**
     * Magic key for WebSocket negotiation.
     */
    private static final String SEC_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    // Negotiation info
    private String uri;

    /**
     * Keyed by header name exactly as sent, so lookups are case-sensitive; a repeated header keeps
     * its last value.
     */
    private Map<String, String> attributes = new HashMap<String, String>();

    // Socket and streams
    private Socket socket;

    private InputStream inputStream;

    private OutputStream outputStream;

    private WebSocketInputStream webSocketInputStream;

    private WebSocketOutputStream webSocketOutputStream;

    public WebSocket(Socket socket) throws IOException
    {
        this.socket = socket;
        this.inputStream = socket.getInputStream();
        this.outputStream = socket.getOutputStream();
        // Construction blocks until the client's headers arrive and throws IOException if the
        // handshake is rejected.
        negotiate();
    }

    public String getUri()
    {
        return this.uri;
    }

    public String getAttribute(String name)
    {
        return this.attributes.get(name);
    }

    /**
     * Performs basic negotiation.
     *
     * @throws IOException
     */
    private void negotiate() throws IOException
    {
        // The same DataInputStream is later handed to WebSocketInputStream, so any byte readLine
        // pushed back after a bare CR is not lost.
        DataInputStream dataInputStream = new DataInputStream(this.inputStream);
        for (;;) {
            String line = dataInputStream.readLine();
            if (line == null) {
                throw new IOException("Connection closed before the end of the HTTP headers.");
            }
            // readLine strips the line terminator, so the blank line that ends the headers arrives
            // as "".
            if (line.equals("")) {
                break;
            }

            int colonIndex = line.indexOf(":");
            if (colonIndex != -1) {
                // Splits at the first colon only, so "Host: example:8080" stores "example:8080".
                this.attributes.put(line.substring(0, colonIndex).trim(), line.substring(colonIndex + 1).trim());
            } else if (line.startsWith("GET ")) {
                if (!line.endsWith("HTTP/1.1")) {
                    throw new IOException("HTTP GET can not be deciphered. [" + line + "]");
                }
                // For "GET /chat HTTP/1.1", substring(4, 10) gives "/chat ", which trim turns into
                // "/chat".
                this.uri = line.substring(4, line.length() - 8).trim();
            } else {
                throw new IOException("Unknown HTTP Header record [" + line + "]");
            }
        }

        String secKey = this.attributes.get("Sec-WebSocket-Key");
        // Upgrade must be exactly lowercase "websocket", and a missing key also aborts the
        // handshake.
        if (!"websocket".equals(attributes.get("Upgrade")) || secKey == null) {
            throw new IOException("WebSocket does not include Upgrade and Sec-WebSocket-Key.");
        }

        StringBuffer buf = new StringBuffer();
        buf.append("HTTP/1.1 101 Switching Protocols\r\n");
        buf.append("Upgrade: websocket\r\n");
        buf.append("Connection: Upgrade\r\n");
        buf.append("Access-Control-Allow-Origin: *\r\n");
        buf.append("Access-Control-Allow-Credentials: true\r\n");
        buf.append("Access-Control-Allow-Methods: POST, GET, OPTIONS, DELETE\r\n");
        buf.append("Access-Control-Allow-Credentials: true\r\n");
        buf.append("Access-Control-Max-Age: 3600\r\n");
        buf.append("Access-Control-Allow-Headers: Upgrade, Content-Type, Accept, X-Requested-With, remember-me\r\n");
        // The blank line after this header ends the response, and frames may follow straight after
        // it.
        buf.append("Sec-WebSocket-Accept: ").append(buildSh1ForMessage(secKey + SEC_GUID)).append("\r\n\r\n");
        byte[] bytes = buf.toString().getBytes();
        this.outputStream.write(bytes, 0, bytes.length);

        // The output stream is built first because the input stream needs it to send pong and
        // close replies.
        this.webSocketOutputStream = new WebSocketOutputStream(new DataOutputStream(this.outputStream));
        this.webSocketInputStream = new WebSocketInputStream(dataInputStream, this.webSocketOutputStream);
    }

    /**
     * Returns a Base64ed version of an SHA1 message digest.
     *
     * @param message
     * @return A Base64ed version of an SHA1 message digest.
     * @throws IOException
     */
    private static String buildSh1ForMessage(String message) throws IOException
    {
        try {
            // Hashes the UTF-8 bytes of key plus GUID and passes the 20-byte digest to
            // Base64.encode; checked exceptions are rethrown as IOException.
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.reset();
            digest.update(message.getBytes("UTF-8"));
            return Base64.encode(digest.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IOException(e);
        }
    }

    /** Returns the web socket input stream. */
    public InputStream getInputStream() throws IOException
    {
        if (this.webSocketInputStream == null)
            throw new IOException("WebSocket was not negotiated correctly.");
        return this.webSocketInputStream;
    }

    /** Returns the web socket output stream. */
    public OutputStream getOutputStream() throws IOException
    {
        if (this.webSocketOutputStream == null)
            throw new IOException("WebSocket was not negotiated correctly.");
        return this.webSocketOutputStream;
    }

    /** Returns whether server connection is closed. */
    public boolean isClosed()
    {
        // Socket.isClosed reports whether this side closed the socket, not whether the peer
        // disconnected.
        return this.socket.isClosed();
    }

    /** Closes the web socket. */
    public void close() throws IOException
    {
        this.socket.close();
    }
}
