package com.taldevex.file;

import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.crypto.cryptoBlockCipher;
import com.taldevex.crypto.cryptoUtils;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

/**
 * This class represents the database file.
 *
 */
public class fileDatabaseFile
    extends fileGenericFile
    implements cacheConstants
{

    /**
     * Block cipher object
     */
    cryptoBlockCipher m_BlockCipher = null;

    /**
     * No. of blocks to be encrypted per page
     */
    int m_blockIterations = 0;

    /**
     * The file opened
     */
    private File m_File;

    /**
     * @return the file opened
     */
    public File getFile()
    {
        return m_File;
    }


    /**
     * gets the home directory
     *
     * @return Current home directory of current database file
     */
    public static java.io.File getHomeDir() {
        return fileGenericFile.getHomeDir();
    }

    /**
     * write the cacheCorePage to the database file
     * seeks to first byte of page interested and writes
     * cacheCorePage.getBytes to disk
     *
     * @param page cache page being written to database file.
     *
     * @exception IOException general file exception.
     */
    public void writePage(cacheCorePage page) throws IOException, dbexcpException
    {
        // The sync must come before getBytes() is read, so the bytes written reflect the page's
        // current data.
        page.synchronizeDataBlock(cacheConstants.cacheSyncWrite);

        // Check if we need to allocate a page
        int pageSize = page.getPageSize() * page.getPageId() - (int)length();
        if (pageSize > 0)
        {
            seek(length());
            for (int i = 0; i<pageSize; i++)
                write(0);
        }

        // Padding leaves the pointer at the file end, so the seek to this page has to come after
        // it.
        seekPage(page);

        // Encryption goes into a separate buffer, so the page's own bytes stay plaintext for the
        // cache.
        if(m_BlockCipher != null)
        {
			byte[] bufByteArray = page.getBytes();
			byte[] encByteArray = new byte[bufByteArray.length];

			//for each blocks in a page, encrypt
			for(int j=0; j<m_blockIterations; j++)
			{
				// Each pass encrypts one cipher block at the same offset in both arrays. For
				// example, a 4K page with 16-byte blocks takes 256 passes.
				m_BlockCipher.encrypt(bufByteArray, j*m_BlockCipher.blockSize(), encByteArray, j*m_BlockCipher.blockSize());
			}
			write(encByteArray);
		}
	else 
			write(page.getBytes());
    }

    /** 
     * read the specific page from disk
     * seek to first byte of the page, read the page bytes into
     * page.getBytes()
     *
     * @param page  cache page to be read in
     *
     * @exception IOException general file exception
     */
    public void readPage(cacheCorePage page) 
    throws IOException, EOFException, dbexcpException
    {

        seekPage(page);

        if(m_BlockCipher != null)
        {
			//get the byte buffer for the page and the 
			//memory to store the temporary encrypted bytes

			byte[] bufByteArray = page.getBytes();
			// The encrypted copy lands in a scratch buffer so decrypt can write plaintext straight
			// into the page's buffer.
			byte[] encByteArray = new byte[bufByteArray.length];

			//read in an encrypted version of the bytes
			readFully(encByteArray);

			//for each blocks in the page, read the page into a temporary buffer 
			//and decrypt it into the actual page memory

			for(int j=0; j<m_blockIterations; j++)
			{
				m_BlockCipher.decrypt(
								encByteArray, 
								j*m_BlockCipher.blockSize(),	//Read from the appropriate position within a page
								bufByteArray, 
								j*m_BlockCipher.blockSize());	//Store it appropriate position within a page
			}			
		}
		else
			readFully(page.getBytes());

        // Runs only after the page bytes are filled, so the page's data view is built from what
        // was read.
        page.synchronizeDataBlock(cacheConstants.cacheSyncRead);
    }

    /**
     * seek to the first byte of the page
     *
     * @param page cache page to write/read to/from database file.
     *
     * @exception IOException general file exception.
     */
    protected void seekPage(cacheCorePage page) throws IOException
    {
        // Byte offset of the page, for example page 5 of 4096 bytes gives 20480. The seek is
        // skipped when the pointer is already there.
        long seekLoc = page.getPageId() * page.m_pageSize;
        if (getFilePointer() != seekLoc)
            seek(seekLoc);
    }

    /**
     * synchronize operating system on file
     *
     * @exception dbexcpException represents exceptions for the database engine
     */
    public void sync() throws dbexcpException
    {
        try
        {
            getFD().sync();
        }
        catch(Exception e)
        {
            // Any failure of the OS sync is reported as a log manager error.
            throw new dbexcpException(
                dbexcpException.dbexcpLogMgrError,
                e.toString());
        }
    }

    /**
     * constructor  - opens new Random Access Mode
     *
     * @param file database file
     * @param pageSize Size of pages in file, in K
     * @param mode open mode of java.io.RandomAccessFile, e.g. "rw"
     *
     * @exception IOException general file exception
     */
    public fileDatabaseFile(java.io.File file, int pageSize, String mode) throws IOException
    {
        super(file, mode);
        m_File = file;

        String key = dbgaProperties.getPropertiesKeyDatabaseEncryption();
        String algorithm = dbgaProperties.getPropertiesDatabaseCryptoAlgorithm();
        if (!algorithm.equalsIgnoreCase("<none>")) 
        {
            try
            {
                m_BlockCipher = cryptoUtils.getCipherFromName(algorithm, key);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // A cipher that cannot be built fails the open as an IOException.
                throw new IOException(e.toString());
            }
        }

		if(m_BlockCipher != null)
		{
			// pageSize is in K and the page must split into whole cipher blocks, otherwise the
			// process exits. Without a cipher, m_blockIterations stays 0.
			if ( (pageSize*1024)%m_BlockCipher.blockSize() != 0)
			{
				System.out.println("the page size is not an even multiple of the cipher block size");
				System.exit(-1);
			}

			//encrypt each page block by block of the cipher block size
			m_blockIterations = ((pageSize*1024) / m_BlockCipher.blockSize());
		}
    }

    /**
     * construct a database file (.dbn)
     *
     * @param baseName base file name
     *
     * @return returns an instance of File
     */
    public static File constructDatabaseFile(String baseName){
        return constructFile(baseName, cacheConstants.CACHE_DATABASE_SUFFIX);
    }

    /**
     * construct a database file extension (.dbn) based on the relative file id
     *
     * @param baseName base file name
     * @param relativeFileId Relative ID used to construct file extension name
     *
     * @return returns an instance of File
     */
    public static File constructDatabaseFile(String baseName, int relativeFileId)
    {
        // The relative id is joined to the base name with "$" before the suffix is added, for
        // example "db" and 3 give "db$3".
        return constructDatabaseFile(baseName + "$" +
            Integer.toString(relativeFileId));
    }

    /**
     * construct a database lock file extension
     *
     * @param baseName base file name
     *
     * @return returns an instance of File
     */
    public static File constructDatabaseLockFile(String baseName){
        return constructFile(baseName, cacheConstants.CACHE_LOCK_SUFFIX);
    }
}
