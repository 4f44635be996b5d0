package com.taldevex.crypto;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/**
 * cryptoMD5's command line prints the digest with two hex digits for every byte.
 */
public class CryptoMD5MainTest {

    @Test(timeout = 10000)
    public void mainPrintsEveryByteAsTwoDigits() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            cryptoMD5.main(new String[] {"abc"});
        } finally {
            System.setOut(out);
        }
        assertEquals("900150983CD24FB0D6963F7D28E17F72", captured.toString().trim());
    }
}
