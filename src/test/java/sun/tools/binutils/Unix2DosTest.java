package sun.tools.binutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Unix2DosTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void convertsEachFileAndReportsAMissingOne() throws Exception {
        File a = dir.newFile("a.txt"), b = dir.newFile("b.txt");
        Files.write(a.toPath(), "one\ntwo\n".getBytes("US-ASCII"));
        Files.write(b.toPath(), "x\ny\r\nlast".getBytes("US-ASCII"));
        String missing = new File(dir.getRoot(), "none.txt").getPath();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            unix2dos.main(new String[] {a.getPath(), missing, b.getPath()});
        } finally {
            System.setErr(old);
        }
        assertEquals("one\r\ntwo\r\n", new String(Files.readAllBytes(a.toPath()), "US-ASCII"));
        assertEquals("x\r\ny\r\r\nlast\r\n", new String(Files.readAllBytes(b.toPath()), "US-ASCII"));
        assertTrue(err.toString().contains(missing + ": file does not exists."));
    }
}
