package com.taldevex.util;

import com.taldevex.crypto.BlockCipher;
import com.taldevex.crypto.CipherBlockChain;
import com.taldevex.crypto.CipherSettings;
import com.taldevex.crypto.StreamCipher;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream cipher decoder.
 */
public class CipherDecryptInputStream extends FilterInputStream 
{
	//=========================================================================
	//	Constructors
	//=========================================================================

	/**
	 * Public initializing constructor.
	 * The base input stream must be specified. The base input stream data
	 * will be treated as a block stream cipher.
	 *
	 * @param  bc   the BlockCipher object
	 * @param  in   the InputStream object
	 */
	public CipherDecryptInputStream(BlockCipher bc, InputStream in) 
	{
		// In block mode the input must hold an IV of blockSize bytes. After it come records of one
		// cipher block plus one count byte giving how many of that block's bytes are valid. This
		// is the layout CipherEncryptOutputStream writes.
		super(in);
		blockCipher = bc;
		blockSize = blockCipher.getBlockSize();
		chainMode = new CipherBlockChain(blockCipher);
		maxBlockSize = blockSize;
		plainBlock = new byte[blockSize];
		cipherBlock = new byte[blockSize];
		blockLength = 0;
		blockOffset = 0;
        cipherSettings = bc;
	}


	/**
	 * Public initializing constructor.
	 * The base input stream must be specified. Input data will be treated
	 * as a byte stream cipher.
	 *
	 * @param  sc   the StreamCipher object
	 * @param  in   the InputStream object
	 */
	public CipherDecryptInputStream(StreamCipher sc, InputStream in) 
	{
		// In stream mode there is no IV and there are no count bytes; each input byte decrypts to
		// one output byte. blockCipher stays null, and that is how the read methods choose the
		// mode.
		super(in);
		streamCipher = sc;
        cipherSettings = sc;
	}


	//==========================================================================
	//	Private methods
	//==========================================================================

	/**
	 * Reads the cipher initialization vector.
	 *
	 * @exception IOException
	 */
	private void readIv() throws IOException 
	{
		// The IV is read once, on the first read, and only in block mode. ivRead is set before
		// reading, so a failed IV read is not retried.
		if (!ivRead && blockCipher != null) {
			ivRead = true;
			byte[] iv = new byte[blockSize];
			int nRead = readFully(in, iv, 0, blockSize);
			// readFully returns -1 only when the stream is empty. A shorter count means the input
			// ended inside the IV.
			if(nRead == -1 || nRead != blockSize)
				throw new IOException("truncated initialization vector");
			chainMode.setIv(iv); 
		}
	}

	/**
	 * Set cipher options.
	 *
	 * @param  s   cipher options
	 */
   	public void setCipherOption(String s)
	{
		cipherSettings.setOption(s);
	}

	/**
	 * Enable/disable cipher.
	 *
	 * @param  b   true to enable cipher
	 * @exception IOException
	 */
	public void setEnabled( boolean b ) throws IOException 
	{
		// Decrypted bytes still held in the current block stay there and are returned once
		// decryption is enabled again.
		decryptEnabled = b;
	}


	/**
	 * Reads enciphered data block from the base input stream.
	 *
	 * @return int  number of bytes read.
	 * @exception IOException
	 */
	private int readBlock() throws IOException 
	{
		// -1 is returned only at a clean record boundary. The raw block lands in plainBlock and
		// its decryption in cipherBlock, which read() serves from.
		int nRead = readFully(in, plainBlock, 0, blockSize);
		if (nRead == -1)
			return -1;
		if (nRead != blockSize)
			throw new IOException("truncated m_ciphertext block");
		chainMode.decrypt(plainBlock, 0, cipherBlock, 0);
		// each block is followed by the count of valid bytes in it
		blockLength = in.read();
		if(blockLength == -1)
			throw new IOException("missing m_ciphertext bytecount");
		// The count must be 1..maxBlockSize. With an 8-byte block and a count of 3, the last 5
		// decrypted bytes are filler and are never returned.
		if(blockLength == 0 || blockLength > maxBlockSize)
			throw new IOException("invalid m_ciphertext bytecount");
		blockOffset = 0;
		return blockLength;
	}


	//=========================================================================
	//	Public methods
	//=========================================================================
  
  	/**
	 * Reads a single byte from the input stream.
   	 *
   	 * @return the next byte of data, or <code>-1</code> if the end of the
   	 *         stream is reached.
   	 * @exception IOException
   	 */
	public int read() throws IOException
	{
		readIv();
		if (decryptEnabled) {
			if (blockCipher != null) {
				// Only bytes below blockLength are served, so filler is dropped. A new record is
				// fetched when the current one is used up.
				if (blockOffset >= blockLength)
					if (readBlock() == -1)
						return -1;  // end of stream
				return cipherBlock[blockOffset++] & 0xff;
			} else {
				int cc = in.read();
				return (cc == -1) ? -1: (streamCipher.decrypt((byte)cc)&0xff);
			}
		} else
			return in.read();
	}
  

	/**
	 * Reads <code>len</code> bytes of data from the input stream into
	 * an array of bytes.
	 *
	 * @param      b     the buffer into which the data is read.
	 * @param      off   the start offset of the data.
	 * @param      len   the maximum number of bytes to read.
	 * @return     the actual number of bytes read, or -1 if the end of the
	 *             stream is reached.
	 * @exception  IOException
	 */
	public int read(byte[] b, int off, int len) throws IOException 
	{
		readIv();
		/*
		 * Depending on encryption mode, read will return the amount of data requested.
		 */
		if (decryptEnabled) 
		{
			// Block mode goes through this.read() byte by byte, so IV, record and count handling
			// stay in one place.
			if (blockCipher != null) 
				return readFully(this, b, off, len);
			else {
				// A new buffer of len bytes is allocated on each call. Only the count actually
				// read is decrypted into b.
				byte temp[] = new byte[len];
				int count = readFully(in, temp, 0, len);
				if (count == -1)
					return -1;
				streamCipher.decrypt(temp, 0, b, off, count);
				return count;
			}
		} else
			return readFully(in, b, off, len);
	}


	/**
	 * Reads <code>len</code> bytes of data from the input stream into
	 * an array of bytes.
	 * <b>Note:</b> unlike a regular read, this will not return a partial
	 * count of read bytes. -1 is only returned if end-of-file was reached
	 * when no bytes were available.
	 *
	 * @param  in   input stream object
	 * @param  b    the buffer into which the data is read.
	 * @param  off  the start offset of the data.
	 * @param  len  the maximum number of bytes to read.
	 * @return the actual number of bytes read, or -1 if the end of the
	 *             stream is reached.
	 * @exception  IOException
	 */
	public int readFully(InputStream in, byte b[], int off, int len) 
	throws IOException 
	{
		// Keeps reading until len bytes arrive or the input ends, and returns -1 only if the first
		// byte is EOF. With len 8 and 5 bytes left it returns 5, and the next call returns -1. A
		// null b consumes and counts the bytes without storing them.
		if (len <= 0)
			return 0;

		// read 1st byte, return -1 for EOF
		int c = in.read();
		if (c == -1)
			return -1;
		// store the 1st byte
		if(b != null) b[off] = (byte)c;

		int i;
		for (i = 1 ; i < len ; i++) {
			c = in.read();
			if(c == -1)
				break;
			else { // 0 <= c <= 255
				if(b != null) b[off + i] = (byte)c;
			}
		}
		return i;
	}


	//=========================================================================
	//	Variables
	//=========================================================================

	private BlockCipher blockCipher = null;
	private StreamCipher streamCipher = null;
	private CipherBlockChain chainMode = null;

	private int maxBlockSize;
	private int blockSize;
	private int blockOffset;
	private int blockLength;
	private byte plainBlock[];
	private byte cipherBlock[];

	private boolean ivRead = false;
	private boolean decryptEnabled = true;

    private CipherSettings cipherSettings;
}
