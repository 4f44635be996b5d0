package com.taldevex.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A cipher that turns one block of getBlockSize() bytes into another, with no chaining and no
 * padding. CipherBlockChain adds the chaining used by the cipher streams and the encrypted files.
 */
public abstract class BlockCipher implements CipherSettings
{
	/**
	 * @return the number of bytes in one block
	 */
	public abstract int getBlockSize();

	/**
	 * Encrypts the block at in[inOff] into out[outOff].
	 */
	public abstract void encrypt(byte[] in, int inOff, byte[] out, int outOff);

	/**
	 * Decrypts the block at in[inOff] into out[outOff].
	 */
	public abstract void decrypt(byte[] in, int inOff, byte[] out, int outOff);

	/**
	 * Block ciphers here take no options, so every option is refused.
	 */
	public void setOption(String option)
	{
		throw new IllegalArgumentException("unknown cipher option: " + option);
	}

	/**
	 * Turns a key text of any length into 16 key bytes (the MD5 digest of its UTF-8 bytes).
	 */
	protected static byte[] keyBytes(String key)
	{
		try {
			return MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
