package com.taldevex.file;

import com.taldevex.buffer.BufferPage;
import com.taldevex.cache.CachedPage;
import com.taldevex.cache.FileConstants;
import com.taldevex.crypto.BlockCipher;
import com.taldevex.crypto.CipherFactory;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exclude.excludeList;
import com.taldevex.session.sessionManager;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

/** The dbFile subclass for encrypted data files.
  */
public class EncryptedDbFile extends BaseDbFile implements FileConstants
{
	BlockCipher cipher = null;
	int blocksPerPage = 0;
	private boolean encrypted = true;

	/**
	 * opens the DbFile.
	 * @param file java.io.File
 @param   pageKiloBytes   int
 @param   access          String
	 */
	public EncryptedDbFile(File file, int pageKiloBytes, String access,
		database db)
		throws IOException
	{
		// The base class opens the file before encryption is decided, so a rejected page size
		// still leaves it opened.
		super(file, access);
		
		// Encryption is off when the "encryption" class is on the exclude list; then the cipher
		// stays null and pages go to disk as plain bytes.
		encrypted = 
		! excludeList
			.getExcludeList()
			.isClassExcluded("encryption");		

		if (encrypted)
		{				
			if (db.getDbProps().getBooleanValue("crypto.databaseEnabled"))
			{
				String key;
				String algorithm;
	
				key = db.getDbProps().getStrValue("crypto.databaseKey");
				algorithm = db.getDbProps().getStrValue("crypto.databaseAlgorithm");
				// The cipher is built only when the database properties enable it; otherwise
				// cipher stays null.
				cipher = CipherFactory.createCipher(algorithm,key);
			}

			if (cipher != null)
			{
				// Every page must hold a whole number of cipher blocks, since each block is
				// encrypted in place with no padding. For example, 4 KB pages with a 16-byte block
				// give 256 blocks.
				if (((pageKiloBytes * 1024) % cipher.getBlockSize()) != 0)
				{
					String exception =
						"the page size is not an even multiple of the cipher block size";
					
					System.out.println(exception);
					sessionManager.getSessionManager().printErrorInfo(exception);
					throw new IOException(exception);
				}

				// The number of blocks per page is fixed here and used by every read and write
				// that goes through the cipher.
				blocksPerPage = (pageKiloBytes * 1024) / cipher.getBlockSize();
			}
		}
	}
	
	
	/**
 *    write a page out via this file, padding the file with zeros up to the page first.

 *    @param     page        Cached page.
 * @exception java.io.IOException 
	 * @throws com.taldevex.dbexcp.dbexcpException
 */
	public synchronized void writePage(CachedPage page)
	throws IOException, dbexcpException
	{
		// The page is marked with state 1 before any I/O, and readPage sets it back to 0 once a
		// read completes.
		page.setState(1);

		long actualLength = length();
		// Only the low 20 bits of the page number are its index in this file. The bytes missing
		// before this page's offset are the index times the page size minus the current length.
		long neededLength = ((long) page.getPageSize() * (page.getPageNumber() & 0xFFFFF)) - actualLength;

		if(neededLength > 0)
		{
			seek(actualLength);

			final byte[] zeroBlock = BufferPage.zeroFilledBuffer();
			// Any gap up to the page is zero-filled in chunks no larger than the shared zero
			// buffer, so the page is never written past a hole.
			while(neededLength > 0)
			{
				int nbytes = zeroBlock.length;
				if(neededLength < nbytes) nbytes = (int) neededLength;
				write(zeroBlock, 0, nbytes);
				neededLength -= nbytes;
			}
		}

		seekToPage(page);
		
		if (cipher != null)
		{
			byte[] plain_s;
			byte[] cipher_s;
			
			plain_s = page.getData();
			// Encryption writes into a fresh buffer, so the cached page keeps its plain bytes.
			cipher_s = new byte[plain_s.length];
			for(int i=0;i<blocksPerPage;i++)
			{
				cipher.encrypt(plain_s,i*cipher.getBlockSize(),
					cipher_s,i*cipher.getBlockSize());
			}
			
			write(cipher_s);		
		}
		else
		{
			write(page.getData());
		}
	}

	/**
	* read a page from this.
	*
	@param		page	Cached page.
@exception java.io.IOException 
	* @throws com.taldevex.dbexcp.dbexcpException
	*/
	public synchronized void readPage(CachedPage page)
		throws IOException, EOFException, dbexcpException
	{
		seekToPage(page);
	
		if (cipher != null)
		{
			byte[] plain_s;
			byte[] cipher_s;
			
			plain_s = page.getData();
			cipher_s = new byte[plain_s.length];
			
			// The whole encrypted page is read before any block is decrypted into the page's own
			// buffer.
			readFully(cipher_s);

			for(int i=0;i<blocksPerPage;i++)
			{
				cipher.decrypt(cipher_s,i*cipher.getBlockSize(),
					plain_s,i*cipher.getBlockSize());
			}			
		}
		else
		{
			readFully(page.getData());
		}
		
		page.setState(0);
	}

	/**
	   Position to the beginning of the page.
	 */

	protected void seekToPage(CachedPage page) throws IOException
	{
		// The offset uses the same low 20 bits of the page number as writePage, so both methods
		// agree on where a page lives.
		long position = (long) (page.getPageNumber() & 0xFFFFF) * page.bytesPerPage;

		// The seek is skipped when the file pointer already sits at the page start.
		if (getFilePointer() != position) seek(position);
	}

	/**
	   Return the data file (extension .dbn) with the given name in the given directory.

	 * @param    name
	 * @param    tmpDir
	 * @return java.io.File
	 */
	public static File fileName(String name,String tmpDir)
	{
		return BaseDbFile.makeFile(name, ".dbn", tmpDir);
	}

	/**
	   Return the data file for the indicated index. The name has the form <name>$<index>.

	 * @param    name
	 * @param    index
	 * @param    tmpDir
	 * @return java.io.File
	 */
	public static File fileNameWithIndex(String name, int index,String tmpDir)
	{
		return fileName(name + "$" + Integer.toString(index),tmpDir);
	}

	/**
 *    Do a low level flush. */
	public void sync() throws dbexcpException
	{
		try
		{
			getFD().sync();
		}
		catch (Exception e)
		{
			// Any failure of the OS sync is reported as dbexcpException 60000, carrying the
			// original exception text.
			throw new dbexcpException(60000, e.toString());
		}
	}
}
