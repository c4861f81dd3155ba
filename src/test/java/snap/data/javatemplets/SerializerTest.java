/*
 * Round-trips values through the singleton Serializer and checks three things. Multi-dimensional
 * primitive arrays survive being written to bytes and read back. A list can be read from a channel
 * that hands over only one byte per read. The main method prints nothing to standard error.
 */
package snap.data.javatemplets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.Channels;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SerializerTest {
    @Test
    public void threeDimensionalArray() throws Exception {
        int[][][] cube = { { { 1, 2 }, { 3, 4 }, { 5, 6 } }, { { 7, 8 }, { 9, 10 }, { 11, 12 } } };
        Serializer s = Serializer.getInstance();
        // readFromByteArray is assigned to int[][][] here and to long[][][][] below without a
        // cast, so its result type is taken from the variable it is assigned to.
        int[][][] back = s.readFromByteArray(s.writeToBytesArray(cube));
        // The cube is 2 by 3 by 2, so these loops compare all six innermost int pairs one by one.
        for (int i = 0; i < cube.length; i++)
            for (int j = 0; j < cube[i].length; j++)
                assertArrayEquals(cube[i][j], back[i][j]);
        // The shape is 1 by 2 by 1 by 2, and only the innermost array at [0][1][0], holding 3 and
        // 4, is compared.
        long[][][][] hyper = { { { { 1, 2 } }, { { 3, 4 } } } };
        long[][][][] hyperBack = s.readFromByteArray(s.writeToBytesArray(hyper));
        assertArrayEquals(hyper[0][1][0], hyperBack[0][1][0]);
    }

    @Test
    public void readsFromAChannelThatGivesOneByteAtATime() throws Exception {
        Serializer s = Serializer.getInstance();
        byte[] bytes = s.writeToBytesArray(Arrays.asList(123456789L, "text"));
        // The wrapper caps every read at one byte and reports zero bytes available, so
        // readFromChannel must keep reading until the whole value has arrived.
        List<Object> back = s.readFromChannel(Channels.newChannel(new FilterInputStream(new ByteArrayInputStream(bytes)) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }

            public int available() {
                return 0;
            }
        }));
        assertEquals(Arrays.asList(123456789L, "text"), back);
    }

    @Test
    public void mainRunsToItsEnd() {
        // The real System.err is kept so the finally block restores it even when main throws.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out));
        try {
            Serializer.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        // An empty capture means main wrote nothing to standard error.
        assertEquals("", out.toString());
    }
}
