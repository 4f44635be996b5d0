package com.taldevex.file;

import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.CachePage;
import com.taldevex.cache.Cacheable;
import com.taldevex.crypto.cryptoBlockCipher;
import com.taldevex.crypto.cryptoUtils;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exclude.excludeList;
import com.taldevex.session.sessionManager;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

//-----------------------------------------------------------------------------
/**
*
* encryptedPageFile. Reads and writes cache pages, encrypting them when a
* cipher is configured for the database.
**/
public class EncryptedPageFile extends DatabaseFile implements Cacheable
{
    // cipher
    cryptoBlockCipher		 cipher		    = null;

	// block count
	int						blockCount	    = 0;

    //encryption enabled?
    private boolean         encryptionEnabled = true;


	/**
	 * Page size is given in kilobytes; with a cipher, each page is encrypted block by block, so
	 * the byte size must divide evenly into cipher blocks.
	 */
	public EncryptedPageFile(File file, int page_size, String opt)
		throws IOException
	{
        // call super
		super(file, opt);

        // if encryption NOT excluded
        encryptionEnabled = !excludeList.getExcludeList().isClassExcluded("encryption");

        // When the encryption class is excluded, no cipher is built and pages are always read and
        // written as plain bytes.
        if (encryptionEnabled)
        {
            // get the crypto settings from the database ini file
            String CryptoKey = sessionManager.getCurrentDatabase().getDatabaseIniParams().getDatabaseCryptoKey();
            String CryptoAlgorithm = sessionManager.getCurrentDatabase().getDatabaseIniParams().getDatabaseCryptoAlgorithm();

            // Cypher
            if (!CryptoAlgorithm.equalsIgnoreCase("<none>"))
                cipher = cryptoUtils.getCipherFromName(CryptoAlgorithm, CryptoKey);

            // ensure page size works with the cipher algorithm
            if (cipher != null)
            {
                // Example: a page size of 4 gives 4096 bytes, which splits into 256 blocks of 16
                // bytes; a remainder would leave a partial block unencrypted, so construction
                // fails instead.
                if ((page_size * 1024) % cipher.getBlockSize() != 0)
                {
                    String expMsg = "the page size is not an even multiple of the cipher block size";
                    System.out.println(expMsg);

                    sessionManager.getSessionManager();
                    sessionManager.printErrorInfo(expMsg);

                    // The message is printed and sent to the session error log before the
                    // exception, so the reason is recorded even if the caller swallows the
                    // IOException.
                    throw new IOException(expMsg);
                }

                // blockCount is fixed at construction and covers exactly one page, so every page
                // buffer must be page_size * 1024 bytes long.
                blockCount = (page_size * 1024) / cipher.getBlockSize();
            }
        }
	}

	/**
	* write pageId
	**/
	public void writePage(CachePage cp)
		throws IOException, dbexcpException
	{
		// mark as write
		cp.setState(1);
		// If the page lies past the current end of file, the gap is filled first so the file never
		// has unwritten holes before a page.
		long len = length() ;

		// number of bytes missing before the page
		long nums = ( (long) cp.getPageSize() * (long) (cp.getPageId()& 0xFFFFF) ) - len;
		// The low 20 bits of the page id are the page number within this file. Example: page 5 of
		// 4096 bytes in a 8192-byte file gives 20480 - 8192 = 12288 bytes to fill.
		if (nums > 0)
		{
			// point back at EOF
			seek(len);
			byte[] buff = ByteStream.getFillBuffer();
			while (nums > 0)
			{
				int need = buff.length;
				// The last chunk is trimmed so the fill stops exactly where the page starts.
				if (nums < (long) need)
				{
					need = (int) nums;
				}

				write(buff, 0, need);
				nums -= (long) need;
			}
		}

		// file is sought to correct location
		seekToPage(cp);

        // Encryption goes into a separate buffer so the cached page keeps its plain bytes after
        // the write.
        if (encryptionEnabled)
        {
            if (cipher != null)
            {
				// init
				byte[] buffer = cp.getData();
				byte[] out = new byte[buffer.length];
            
				// encrypt blocks
				for (int blockIdx = 0; blockIdx < blockCount; blockIdx++)
				{
					// Each block is encrypted in place at the same offset in the output, so page
					// layout is unchanged on disk.
					cipher.encrypt(buffer, blockIdx * cipher.getBlockSize(), out, (blockIdx * cipher.getBlockSize()));
				}

				// write all
				write(out);
			}
			else
			{
				// write entire byte array
				write(cp.getData());
			}
		}
		else
		{
			// write entire byte array
			write(cp.getData());
		}
	}

	/**
	* read a page
	**/
	public void readPage(CachePage cp)
		throws IOException, EOFException, dbexcpException
	{
		// file is sought to correct location
		seekToPage(cp);

        if (encryptionEnabled)
        {
            if (cipher != null)
            {
				// init
				byte[] buffer = cp.getData();
				// The raw page is read into a scratch buffer and then decrypted into the page's
				// own data array.
				byte[] in     = new byte[buffer.length];

				// read
				readFully(in);

				// decrypt blocks
				for (int blockIdx = 0; blockIdx < blockCount; blockIdx++)
				{
					cipher.decrypt(in, blockIdx * cipher.getBlockSize(), buffer, (blockIdx * cipher.getBlockSize()));
				}
			}
			else
			{
				// read entire byte array
				readFully(cp.getData());
			}
		}
		else
		{
			// read entire byte array
			readFully(cp.getData());
		}

		// mark not dirty
		cp.setState(0);
	}

	/**
	* seek to pageId
	**/
	protected void seekToPage(CachePage cp) throws IOException
	{
		// The page number (low 20 bits) times the page length gives the byte offset; the cast to
		// long keeps large files from overflowing int.
		long fpointer = (long) (cp.getPageId() & 0xFFFFF) * (long) cp.pageLength;
		// Seeking is skipped when the pointer is already in place, as after the gap fill in
		// writePage.
		if (getFilePointer() != fpointer)
		{
			seek(fpointer);
		}
	}


	/**
	* given data file name create a file with the .dbn extension
	*/
	static public File dataFile(String fn)
	{
		return DatabaseFile.createFile(fn, ".dbn");
	}

	/**
	 * given data file name and index create a file named name$index.dbn
	 */
	public static File dataFileWithIndex(String fileName, int index)
	{
		// Example: name "db" and index 3 give the file "db$3.dbn".
		return dataFile(fileName + "$" + Integer.toString(index));
	}

	static public File defaultFile()
	{
		return	DatabaseFile.createDefaultFile();
	}

	static public File lockFile(String fName)
	{
		return DatabaseFile.createFile(fName, ".lck");
	}

	public void syncFile() throws dbexcpException
	{
		try
		{
			// Forces written pages to the storage device; any failure is reported as database
			// error 60000.
			getFD().sync();
		}
		catch (Exception e)
		{
			throw new dbexcpException(60000, e.toString());
		}
	}
}
