package com.taldevex.crypto;

/**
 * The TEA block cipher keyed from a key text.
 */
public class cryptoTeaCipher extends cryptoBlockCipher
{
    public cryptoTeaCipher(String key)
    {
        super(new KeyCipher(key));
    }
}
