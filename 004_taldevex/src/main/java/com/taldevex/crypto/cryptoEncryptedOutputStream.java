package com.taldevex.crypto;

import com.taldevex.util.CipherEncryptOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encrypts what is written to it with a block cipher; a cryptoEncryptedInputStream with the same
 * cipher and key reads it back.
 */
public class cryptoEncryptedOutputStream extends CipherEncryptOutputStream
{
    /**
     * Writes the initialization vector at once.
     */
    public cryptoEncryptedOutputStream(cryptoBlockCipher cipher, OutputStream out)
        throws IOException
    {
        super(cipher, out);
    }
}
