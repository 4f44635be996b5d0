package com.taldevex.crypto;

/**
 * The TEA block cipher (8-byte blocks, 128-bit key), keyed from a key text. The network
 * handshake uses it with a fixed key before the requested cipher takes over.
 */
public class KeyCipher extends BlockCipher
{
	private static final int DELTA = 0x9E3779B9;
	private static final int ROUNDS = 32;

	private int[] k = new int[4];

	public KeyCipher(String key)
	{
		byte[] kb = keyBytes(key);
		for (int i = 0; i < 4; i++)
			k[i] = getInt(kb, i * 4);
	}

	public int getBlockSize()
	{
		return 8;
	}

	public void encrypt(byte[] in, int inOff, byte[] out, int outOff)
	{
		int v0 = getInt(in, inOff);
		int v1 = getInt(in, inOff + 4);
		int sum = 0;
		for (int i = 0; i < ROUNDS; i++) {
			sum += DELTA;
			v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
			v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
		}
		putInt(v0, out, outOff);
		putInt(v1, out, outOff + 4);
	}

	public void decrypt(byte[] in, int inOff, byte[] out, int outOff)
	{
		int v0 = getInt(in, inOff);
		int v1 = getInt(in, inOff + 4);
		int sum = DELTA * ROUNDS;
		for (int i = 0; i < ROUNDS; i++) {
			v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
			v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
			sum -= DELTA;
		}
		putInt(v0, out, outOff);
		putInt(v1, out, outOff + 4);
	}

	private static int getInt(byte[] b, int off)
	{
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
			| ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void putInt(int v, byte[] b, int off)
	{
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
