package com.taldevex.crypto;

import java.security.SecureRandom;

/**
 * Cipher block chaining over a BlockCipher: each plain block is XORed with the previous cipher
 * block (the initialization vector for the first one) before it is encrypted. The writer sends
 * getIv() ahead of its data and the reader passes it to setIv().
 */
public class CipherBlockChain
{
	private BlockCipher cipher;
	private int blockSize;
	private byte[] iv;
	private byte[] previous;
	private byte[] work;

	/**
	 * Starts with a random initialization vector.
	 */
	public CipherBlockChain(BlockCipher bc)
	{
		cipher = bc;
		blockSize = bc.getBlockSize();
		iv = new byte[blockSize];
		new SecureRandom().nextBytes(iv);
		previous = iv.clone();
		work = new byte[blockSize];
	}

	/**
	 * @return a copy of the initialization vector
	 */
	public byte[] getIv()
	{
		return iv.clone();
	}

	/**
	 * Sets the initialization vector and restarts the chain from it.
	 */
	public void setIv(byte[] newIv)
	{
		System.arraycopy(newIv, 0, iv, 0, blockSize);
		System.arraycopy(newIv, 0, previous, 0, blockSize);
	}

	public void encrypt(byte[] in, int inOff, byte[] out, int outOff)
	{
		for (int i = 0; i < blockSize; i++)
			work[i] = (byte) (in[inOff + i] ^ previous[i]);
		cipher.encrypt(work, 0, out, outOff);
		System.arraycopy(out, outOff, previous, 0, blockSize);
	}

	public void decrypt(byte[] in, int inOff, byte[] out, int outOff)
	{
		// The cipher block is kept first, since out may be the same array as in.
		byte[] cipherBlock = new byte[blockSize];
		System.arraycopy(in, inOff, cipherBlock, 0, blockSize);
		cipher.decrypt(cipherBlock, 0, work, 0);
		for (int i = 0; i < blockSize; i++)
			out[outOff + i] = (byte) (work[i] ^ previous[i]);
		previous = cipherBlock;
	}
}
