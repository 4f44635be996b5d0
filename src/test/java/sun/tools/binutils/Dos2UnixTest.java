package sun.tools.binutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Dos2UnixTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void convertsEachFileAndReportsAMissingOne() throws Exception {
        File a = dir.newFile("a.txt"), b = dir.newFile("b.txt");
        Files.write(a.toPath(), "one\r\ntwo\r\n".getBytes("US-ASCII"));
        Files.write(b.toPath(), "x\ry\r\nlast".getBytes("US-ASCII"));
        String missing = new File(dir.getRoot(), "none.txt").getPath();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            dos2unix.main(new String[] {a.getPath(), missing, b.getPath()});
        } finally {
            System.setErr(old);
        }
        assertEquals("one\ntwo\n", new String(Files.readAllBytes(a.toPath()), "US-ASCII"));
        assertEquals("x\ry\nlast\n", new String(Files.readAllBytes(b.toPath()), "US-ASCII"));
        assertTrue(err.toString().contains(missing + ": file does not exists."));
    }

    @Test
    public void finalLineEndingInLfGetsNoSecondLf() throws Exception {
        File a = dir.newFile("a.txt"), b = dir.newFile("b.txt");
        Files.write(a.toPath(), "a\n".getBytes("US-ASCII"));
        Files.write(b.toPath(), "a\r\nb\n".getBytes("US-ASCII"));
        dos2unix.main(new String[] {a.getPath(), b.getPath(), a.getPath(), b.getPath()});
        assertEquals("a\n", new String(Files.readAllBytes(a.toPath()), "US-ASCII"));
        assertEquals("a\nb\n", new String(Files.readAllBytes(b.toPath()), "US-ASCII"));
    }

    @Test
    public void keepsEveryByteButTheLineEnds() throws Exception {
        File a = dir.newFile("a.txt");
        Files.write(a.toPath(), new byte[] {(byte) 0xe9, 't', (byte) 0xe9, '\r', '\n', 0, (byte) 0x80, (byte) 0xff});
        dos2unix.main(new String[] {a.getPath()});
        assertArrayEquals(new byte[] {(byte) 0xe9, 't', (byte) 0xe9, '\n', 0, (byte) 0x80, (byte) 0xff, '\n'},
                Files.readAllBytes(a.toPath()));
    }

    @Test
    public void runningOutOfMemoryLeavesTheFile() throws Exception {
        File a = dir.newFile("a.txt");
        byte[] text = new byte[10000002];
        Arrays.fill(text, (byte) 'x');
        text[10000000] = '\r';
        text[10000001] = '\n';
        Files.write(a.toPath(), text);
        new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx32m", "-cp",
                System.getProperty("java.class.path"), "sun.tools.binutils.dos2unix", a.getPath())
                .redirectErrorStream(true).redirectOutput(dir.newFile("out")).start().waitFor();
        assertTrue(a.length() == 10000002 || a.length() == 10000001);
    }
}
