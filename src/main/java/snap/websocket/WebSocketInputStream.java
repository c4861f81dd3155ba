/*
 * Decodes incoming WebSocket frames into a plain byte stream of payload data. bytesToNextFrame
 * counts the payload bytes left in the current data frame. At 0 the next read parses a frame
 * header, and -1 marks a received close. Close and ping frames are used up inside readFrameHeader:
 * a close stores its message, is echoed through the shared output stream and ends the stream,
 * while a ping is answered with a pong. The mask is applied with a position that runs on across
 * read calls.
 */
package snap.websocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebSocketInputStream extends InputStream {

    private DataInputStream dataInputStream;

    private WebSocketOutputStream webSocketOutputStream;

    /**
     * 0 means a header must be read next, -1 means a close frame arrived, and a positive value is
     * the payload still unread.
     */
    private long bytesToNextFrame = 0;

    private byte mask[];

    /**
     * Reset on each masked data header and advanced per byte, so a payload read in pieces is still
     * unmasked correctly.
     */
    private int maskPos = 0;

    private String closeMessage = null;

    WebSocketInputStream(DataInputStream is, WebSocketOutputStream os)
    {
        this.dataInputStream = is;
        this.webSocketOutputStream = os;
    }

    private void readFrameHeader() throws IOException
    {
        // The two header bytes are read as one big-endian short: 0x81 0x85 gives opcode 1, mask
        // bit set and length 5.
        int header = this.dataInputStream.readShort() & 0xFFFF;
        @SuppressWarnings("unused")
        int fin = header & 0x8000;
        int opcode = (header & 0x0F00) >> 8;
        int masked = header & 0x0080;
        int len = header & 0x7F;

        // Determine if control opcode
        boolean controlOpcode = opcode == 0 || opcode == 1 || opcode == 2 ? false :
                opcode == 8 || opcode == 9 || opcode == 10;

        // If not control frame, set up for reading bytes
        if (controlOpcode == false) {

            // Get frame length
            if (len == 126)
                this.bytesToNextFrame = this.dataInputStream.readChar();
            else if (len == 127)
                this.bytesToNextFrame = this.dataInputStream.readLong();
            else this.bytesToNextFrame = len;

            // Get the mask if available
            if (masked != 0) {
                this.mask = new byte[4];
                this.maskPos = 0;
                this.dataInputStream.readFully(this.mask);
            } else this.mask = null;
        }

        // Otherwise, read input and handle
        else {

            // Get the mask if available
            if (masked != 0) {
                this.mask = new byte[4];
                this.maskPos = 0;
                this.dataInputStream.readFully(this.mask);
            } else this.mask = null;

            // Control payloads use only the 7-bit length field, so at most 127 bytes are read
            // here.
            byte bytes[] = new byte[len];
            this.dataInputStream.readFully(bytes);
            if (this.mask != null) {
                for (int j = 0; j < bytes.length; ++j)
                    bytes[j] = (byte) (bytes[j] ^ this.mask[j & 3]);
            }

            switch (opcode) {
                case 8:
                    // -1 makes every later read return end of stream.
                    this.bytesToNextFrame = -1;
                    // Holds the whole payload, status code bytes included, decoded with the
                    // platform charset.
                    this.closeMessage = new String(bytes);
                    this.webSocketOutputStream.close(bytes);
                    break;
                case 9:
                    // A ping's payload is echoed back as a pong. Pong frames (10) get no reply.
                    this.webSocketOutputStream.pong(bytes);
            }
        }
    }

    public String getCloseMessage()
    {
        return this.closeMessage;
    }

    @Override
    public int read(byte[] bytes, int offset, int len) throws IOException
    {
        // This loops because a control frame or an empty data frame leaves the count at 0 again.
        while (this.bytesToNextFrame == 0)
            readFrameHeader();

        if (this.bytesToNextFrame == -1)
            return -1;

        // Never copies past the current frame: with 10 bytes left and len 4096, this returns 10.
        // A connection that ends inside the frame ends the copy there.
        int bytesToReadThisTime = (int) Math.min(this.bytesToNextFrame, len);
        for (int i = 0; i < bytesToReadThisTime; ++i) {
            int b = read();
            if (b == -1)
                return i == 0 ? -1 : i;
            bytes[i + offset] = (byte) b;
        }
        return bytesToReadThisTime;
    }

    @Override
    public int read(byte[] bytes) throws IOException
    {
        return read(bytes, 0, bytes.length);
    }

    @Override
    public int read() throws IOException
    {
        while (this.bytesToNextFrame == 0)
            readFrameHeader();

        if (this.bytesToNextFrame == -1)
            return -1;

        --this.bytesToNextFrame;
        int b = this.dataInputStream.read();
        // The & 0xFF keeps the result in 0..255: 0x10 XOR a mask byte of 0xF0 (sign-extended to
        // 0xFFFFFFF0) gives 0xFFFFFFE0, masked to 224.
        if (b != -1 && this.mask != null)
            b = (b ^ this.mask[(this.maskPos++) & 3]) & 0xFF;
        return b;
    }
}
