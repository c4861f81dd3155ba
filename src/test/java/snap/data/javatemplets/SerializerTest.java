package snap.data.javatemplets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SerializerTest {
    @Test
    public void threeDimensionalArray() throws Exception {
        int[][][] cube = { { { 1, 2 }, { 3, 4 }, { 5, 6 } }, { { 7, 8 }, { 9, 10 }, { 11, 12 } } };
        Serializer s = Serializer.getInstance();
        int[][][] back = s.readFromByteArray(s.writeToBytesArray(cube));
        for (int i = 0; i < cube.length; i++)
            for (int j = 0; j < cube[i].length; j++)
                assertArrayEquals(cube[i][j], back[i][j]);
    }

    @Test
    public void mainRunsToItsEnd() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out));
        try {
            Serializer.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        assertEquals("", out.toString());
    }
}
