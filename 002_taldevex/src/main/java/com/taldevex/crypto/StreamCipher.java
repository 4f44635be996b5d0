package com.taldevex.crypto;

/**
 * A cipher that encrypts byte by byte, so one input byte gives one output byte.
 */
public abstract class StreamCipher implements CipherSettings
{
	public abstract byte encrypt(byte b);

	public abstract byte decrypt(byte b);

	/**
	 * Encrypts len bytes from in[inOff] into out[outOff].
	 */
	public abstract void encrypt(byte[] in, int inOff, byte[] out, int outOff, int len);

	/**
	 * Decrypts len bytes from in[inOff] into out[outOff].
	 */
	public abstract void decrypt(byte[] in, int inOff, byte[] out, int outOff, int len);
}
