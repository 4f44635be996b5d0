package com.taldevex.crypto;

/**
 * A block cipher as the database file and the network server use it: blockSize() bytes are
 * encrypted or decrypted at a time. It hands the work to a com.taldevex.crypto.BlockCipher, so it
 * can be given to the cipher streams as one.
 */
public class cryptoBlockCipher extends BlockCipher
{
    private BlockCipher m_Cipher;

    protected cryptoBlockCipher(BlockCipher cipher)
    {
        m_Cipher = cipher;
    }

    /**
     * @return the number of bytes in one block
     */
    public int blockSize()
    {
        return getBlockSize();
    }

    public int getBlockSize()
    {
        return m_Cipher.getBlockSize();
    }

    public void encrypt(byte[] in, int inOff, byte[] out, int outOff)
    {
        m_Cipher.encrypt(in, inOff, out, outOff);
    }

    public void decrypt(byte[] in, int inOff, byte[] out, int outOff)
    {
        m_Cipher.decrypt(in, inOff, out, outOff);
    }
}
