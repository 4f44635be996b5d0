package com.taldevex.util;

import com.taldevex.crypto.BlockCipher;
import com.taldevex.crypto.CipherBlockChain;
import com.taldevex.crypto.CipherSettings;
import com.taldevex.crypto.StreamCipher;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream cipher encoder.
 */
public class CipherEncryptOutputStream extends FilterOutputStream {

	//=========================================================================
	//	Constructors
	//=========================================================================

	/**
	 * Public initializing constructor.
	 * The base output stream must be specified. The base output stream data
	 * will be treated as a block stream cipher.
	 *
	 * @param  bc   the BlockCipher object
	 * @param  out  the OutputStream object
	 */
	public CipherEncryptOutputStream(BlockCipher bc, OutputStream out) 
	throws IOException {
		// In block mode the IV is written at once in the constructor, ahead of any data, to match
		// the reader's readIv().
		super(out);
		blockCipher = bc;
		blockSize = blockCipher.getBlockSize();
		chainMode = new CipherBlockChain(blockCipher);
		maxBlockSize = blockSize;
		plainBlock = new byte[blockSize];
		cipherBlock = new byte[blockSize];
		blockLength = 0;
        cipherSettings = bc;

		byte iv[] = chainMode.getIv();
		out.write(iv, 0, blockSize);
	}


	/**
	 * Public initializing constructor.
	 * The base output stream must be specified. Input data will be treated
	 * as a byte stream cipher.
	 *
	 * @param  sc   the StreamCipher object
	 * @param  out  the OutputStream object
	 */
	public CipherEncryptOutputStream(StreamCipher sc, OutputStream out) 
	{
		super(out);
		streamCipher = sc;
		blockSize = 1;
        cipherSettings = sc;
	}


	//=========================================================================
	//	Public methods
	//=========================================================================

	/**
	 * Set cipher options.
	 *
	 * @param  s  cipher options
	 */
	public void setCipherOption(String s)
	{
		cipherSettings.setOption(s);
	}


	/**
	 * Enable/disable cipher.
	 *
	 * @param  b  true to enable cipher
	 */
	public void setEnabled(boolean b) throws IOException {
		// A pending partial block is written before switching to plain output, so its record comes
		// ahead of the unencrypted bytes.
		if (encryptEnabled && !b)
			flush();
		encryptEnabled = b;
	}


	/**
	 * Writes enciphered data block.
	 */
	private void flushBlock() throws IOException {
		// The unused tail of the block is filled with random bytes. Only blockLength follows it,
		// so the reader discards the fill. An 8-byte block holding 3 bytes gets 5 fill bytes and a
		// count of 3.
		for (int ii = blockLength; ii < maxBlockSize; ++ii)
			plainBlock[ii] = (byte)(Math.random() * 256.0);

		chainMode.encrypt(plainBlock, 0, cipherBlock, 0); 
		out.write(cipherBlock, 0, blockSize);

		// blockLength is 1..maxBlockSize at this point. Only its low 8 bits are written, and the
		// reader reads them unsigned.
		out.write((byte)blockLength);
		blockLength = 0;
	}


	/**
	 * Writes single byte to the output stream.
	 *
	 * @param b  single byte data
	 * @exception IOException
	 */
	public void write(int b) throws IOException {
		if(encryptEnabled) {        
			if (blockCipher != null) {
				plainBlock[blockLength++] = (byte) b;
				if (blockLength >= maxBlockSize)
					flushBlock();
			} else {
				out.write(streamCipher.encrypt((byte)b));
			}
		} else
			out.write(b);
	}


	/**
	 * Writes data to the output stream.
	 *
	 * @param b  array of data to write
	 * @exception IOException
	 */
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}


	/**
	 * Writes data to the output stream, offset.
	 *
	 * @param b    array of data to write
	 * @param off  start position to get data to write
	 * @param len  length of data to get
	 * @exception IOException
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		int ii;
		if (encryptEnabled) {
			if (blockCipher != null) {
				for(ii = off; ii < off + len; ++ii) {
					plainBlock[blockLength++] = b[ii];
					if (blockLength >= maxBlockSize)
						flushBlock();
				}
			} else {
				// Stream mode encrypts into a fresh buffer of len bytes, so b is left unchanged.
				byte temp[] = new byte[len];
				streamCipher.encrypt(b, off, temp, 0, len);
				out.write(temp, 0, len);
			}
		} else
			out.write(b, off, len);
	}


	/**
	 * Flush output stream.
	 */
	public void flush() throws IOException {
		// Each flush with pending data writes a whole block plus its count byte. A flush with an
		// empty buffer adds nothing.
		if (encryptEnabled && blockCipher != null && blockLength != 0)
			flushBlock();
		out.flush();
	}


	//=========================================================================
	//	Variables
	//=========================================================================

	private BlockCipher blockCipher = null;
	private StreamCipher streamCipher = null;
	private CipherBlockChain chainMode;

	private int maxBlockSize;
	private int blockSize;
	private int blockLength;
	private byte plainBlock[];
	private byte cipherBlock[];

	private boolean encryptEnabled = true;

    private CipherSettings cipherSettings;
}
