package com.taldevex.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import org.junit.Test;

/** The encrypted streams of the network handshake, joined as the server joins them. */
public class EncryptedStreamTest {
    private static final byte[] BLOCK = new byte[100];
    static {
        new Random(3).nextBytes(BLOCK);
    }

    private static byte[] send(cryptoBlockCipher cipher) throws IOException {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(new cryptoEncryptedOutputStream(cipher, wire));
        out.writeInt(-123456789);
        out.flush();
        out.writeUTF("db/user \u00e9");
        out.write(BLOCK, 0, BLOCK.length);
        out.writeUTF("password");
        out.flush();
        return wire.toByteArray();
    }

    private static void assertReadBack(cryptoBlockCipher cipher, byte[] wire) throws IOException {
        DataInputStream in = new DataInputStream(new cryptoEncryptedInputStream(cipher, new ByteArrayInputStream(wire)));
        assertEquals(-123456789, in.readInt());
        assertEquals("db/user \u00e9", in.readUTF());
        byte[] block = new byte[100];
        in.readFully(block);
        assertArrayEquals(BLOCK, block);
        assertEquals("password", in.readUTF());
        assertEquals(-1, in.read());
    }

    @Test
    public void whatOneSideWritesTheOtherReadsWithTheSameKey() throws IOException {
        assertReadBack(new cryptoTeaCipher("nonce"), send(new cryptoTeaCipher("nonce")));
        assertReadBack(new cryptoBlowfishCipher("4711"), send(new cryptoBlowfishCipher("4711")));
        byte[] wire = send(new cryptoBlowfishCipher("4711"));
        assertFalse(new String(wire, "ISO-8859-1").contains("password"));
    }

    @Test
    public void anotherKeyDoesNotGiveThePlainText() throws IOException {
        byte[] wire = send(new cryptoBlowfishCipher("4711"));
        DataInputStream in = new DataInputStream(
            new cryptoEncryptedInputStream(new cryptoBlowfishCipher("4712"), new ByteArrayInputStream(wire)));
        boolean sameInt;
        try {
            sameInt = in.readInt() == -123456789;
        } catch (IOException e) {
            sameInt = false;
        }
        assertFalse(sameInt);
    }
}
