package com.taldevex.crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the block cipher named by a database or communication algorithm property, keyed from
 * the given key text.
 */
public class CipherFactory
{
	/**
	 * @return the cipher, or null for "<none>" (no encryption)
	 * @exception IOException when the algorithm is not known here
	 */
	public static BlockCipher createCipher(String algorithm, String key) throws IOException
	{
		if (algorithm == null || algorithm.equalsIgnoreCase("<none>"))
			return null;
		if (algorithm.equalsIgnoreCase("tea"))
			return new KeyCipher(key);
		if (algorithm.equalsIgnoreCase("blowfish"))
			return new JceCipher("Blowfish", 8, key);
		if (algorithm.equalsIgnoreCase("aes"))
			return new JceCipher("AES", 16, key);
		throw new IOException("unsupported cipher algorithm: " + algorithm);
	}

	/**
	 * A block cipher of the Java runtime, used block by block (ECB, no padding).
	 */
	private static class JceCipher extends BlockCipher
	{
		private int blockSize;
		private Cipher encryptor;
		private Cipher decryptor;

		JceCipher(String name, int size, String key) throws IOException
		{
			blockSize = size;
			try {
				SecretKeySpec spec = new SecretKeySpec(keyBytes(key), name);
				encryptor = Cipher.getInstance(name + "/ECB/NoPadding");
				encryptor.init(Cipher.ENCRYPT_MODE, spec);
				decryptor = Cipher.getInstance(name + "/ECB/NoPadding");
				decryptor.init(Cipher.DECRYPT_MODE, spec);
			} catch (GeneralSecurityException e) {
				throw new IOException(e.toString());
			}
		}

		public int getBlockSize()
		{
			return blockSize;
		}

		public void encrypt(byte[] in, int inOff, byte[] out, int outOff)
		{
			run(encryptor, in, inOff, out, outOff);
		}

		public void decrypt(byte[] in, int inOff, byte[] out, int outOff)
		{
			run(decryptor, in, inOff, out, outOff);
		}

		private void run(Cipher c, byte[] in, int inOff, byte[] out, int outOff)
		{
			try {
				c.doFinal(in, inOff, blockSize, out, outOff);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e.toString());
			}
		}
	}
}
