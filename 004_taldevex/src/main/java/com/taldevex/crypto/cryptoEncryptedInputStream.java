package com.taldevex.crypto;

import com.taldevex.util.CipherDecryptInputStream;

import java.io.InputStream;

/**
 * Reads and decrypts what a cryptoEncryptedOutputStream with the same cipher and key wrote.
 */
public class cryptoEncryptedInputStream extends CipherDecryptInputStream
{
    public cryptoEncryptedInputStream(cryptoBlockCipher cipher, InputStream in)
    {
        super(cipher, in);
    }
}
