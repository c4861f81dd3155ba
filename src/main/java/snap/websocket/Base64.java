package snap.websocket;

/**
 * Standard Base64 (with padding), as the WebSocket handshake's Sec-WebSocket-Accept needs.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
