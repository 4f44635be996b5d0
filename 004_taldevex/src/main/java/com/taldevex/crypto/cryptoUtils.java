package com.taldevex.crypto;

import java.io.IOException;

/**
 * Helpers for the ciphers of the database.
 */
public class cryptoUtils
{
    /**
     * The block cipher of the algorithm name of the properties ("tea", "blowfish", ...), keyed
     * from the key text.
     *
     * @return the cipher, or null for "<none>"
     * @exception IOException when the algorithm is not known
     */
    public static cryptoBlockCipher getCipherFromName(String algorithm, String key)
        throws IOException
    {
        BlockCipher cipher = CipherFactory.createCipher(algorithm, key);
        if (cipher == null)
        {
            return null;
        }
        return new cryptoBlockCipher(cipher);
    }
}
