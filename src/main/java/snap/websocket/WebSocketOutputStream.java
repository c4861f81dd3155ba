/*
 * Sends each write as a single unmasked, unfragmented frame over the wrapped DataOutputStream.
 * Ordinary writes become text frames, pong answers a ping and close answers a close. Each frame is
 * written while holding this object's monitor, so frames from different threads do not interleave.
 * Nothing here flushes the wrapped stream.
 */
package snap.websocket;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WebSocketOutputStream extends OutputStream {

    /**
     * write(int) fills this buffer, so every single-byte write goes out as its own one-byte frame.
     */
    private byte[] buffer = new byte[1];

    private DataOutputStream dataOutputStream;

    public WebSocketOutputStream(DataOutputStream os)
    {
        this.dataOutputStream = os;
    }

    @Override
    public void write(byte[] bytes, int offset, int len) throws IOException
    {
        synchronized (this) {
            // 129 is 0x81: FIN set, opcode 1 (text), and no mask bit.
            this.dataOutputStream.writeByte(129);
            // Lengths under 126 go inline; up to 65535 a marker 126 is followed by 2 bytes (300
            // becomes 126, 0x01, 0x2C); larger lengths use 127 and 8 bytes.
            if (len < 126)
                this.dataOutputStream.writeByte(len);
            else if (len < 65536) {
                this.dataOutputStream.writeByte(126);
                this.dataOutputStream.writeChar(len);
            } else {
                this.dataOutputStream.writeByte(127);
                this.dataOutputStream.writeLong(len);
            }
            for (int i = 0; i < len; ++i)
                this.dataOutputStream.writeByte(bytes[i + offset]);
        }
    }

    @Override
    public void write(byte[] bytes) throws IOException
    {
        write(bytes, 0, bytes.length);
    }

    @Override
    public void write(int b) throws IOException
    {
        this.buffer[0] = (byte) (b & 0xFF);
        write(this.buffer);
    }

    public void pong(byte[] bytes) throws IOException
    {
        synchronized (this) {

            // Get length
            int len = bytes.length;

            // Write pong message
            this.dataOutputStream.writeByte(138);
            if (len < 126)
                this.dataOutputStream.writeByte(len);
            else if (len < 65536) {
                this.dataOutputStream.writeByte(126);
                this.dataOutputStream.writeChar(len);
            } else {
                this.dataOutputStream.writeByte(127);
                this.dataOutputStream.writeLong(len);
            }
            for (int i = 0; i < len; ++i)
                this.dataOutputStream.writeByte(bytes[i]);
        }
    }

    public void close(byte[] bytes) throws IOException
    {
        // Writes 136 (0x88: FIN set, opcode 8, close), echoing the status code: the payload's first
        // 2 bytes, or none if the peer sent none.
        synchronized (this) {
            int len = Math.min(bytes.length, 2);
            this.dataOutputStream.writeByte(136);
            this.dataOutputStream.writeByte(len);
            this.dataOutputStream.write(bytes, 0, len);
        }
    }
}
