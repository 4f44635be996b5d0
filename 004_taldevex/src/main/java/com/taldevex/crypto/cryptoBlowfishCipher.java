package com.taldevex.crypto;

import java.io.IOException;

/**
 * The Blowfish block cipher keyed from a key text.
 */
public class cryptoBlowfishCipher extends cryptoBlockCipher
{
    /**
     * @exception IOException when the Java runtime offers no Blowfish cipher
     */
    public cryptoBlowfishCipher(String key) throws IOException
    {
        super(CipherFactory.createCipher("blowfish", key));
    }
}
