package com.taldevex.file;

import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.crypto.cryptoJceCipher;
import com.taldevex.crypto.cryptoUtils;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exclude.excludeList;
import com.taldevex.session.sessionManager;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

public class fileDatabaseFile extends fileGenericFile implements cacheConstants
{
  private cryptoJceCipher cipher = null;
  private boolean encryptionEnabled = true;

  public fileDatabaseFile(File file, int pageSize, String mode, database db)
       throws IOException
  {
    // 1).Opens database file using the given mode; example:  rw
    super(file, mode);

    // 2).Encryption is available unless the "encryption" class is excluded.
    encryptionEnabled = 
      !(excludeList.getExcludeList().isClassExcluded("encryption"));

    if (encryptionEnabled)
    {
      boolean databaseEncryptionEnabled = 
        db.getDbProps().getBooleanValue("crypto.databaseEnabled");

      if (databaseEncryptionEnabled)
      {
        String encryptKey = 
          db.getDbProps().getStrValue("crypto.databaseKey");
        String encryptAlg = 
          db.getDbProps().getStrValue("crypto.databaseAlgorithm");

        if (!encryptAlg.equalsIgnoreCase("<none>"))
        {
          try
          {
            cipher = cryptoUtils.createDBFileCipher(encryptAlg, encryptKey);
          }
          catch(dbexcpException e)
          {
            // The superclass constructor already opened the file, and the caller never gets a
            // reference to close it, so it is closed here before the error is rethrown.
            close();
            throw new IOException(e.getSQLMessage());
          }
        }
      }

      // 3).The pageSize is validated against the specified cipher: the
      //    page size must be a multiple of the block size.
      if (cipher != null)
      {
        // pageSize is in K here, so 4 becomes 4096 bytes, which divides evenly by a 16-byte block.
        // A negative pageSize skips the check.
        if ((pageSize >= 0) && ((pageSize * 1024) % (cipher.getCipher().getBlockSize()) != 0)) 
        {
          String errMsg;
          errMsg = "the page size is not an even multiple of the cipher block size";
          sessionManager.getSessionManager().printErrorInfo(db, errMsg);
          throw new IOException(errMsg);
        }
      } 
    } // encryptionIsEnabled
  }

  public synchronized void writePage(cacheCorePage corePage) throws
  IOException, dbexcpException
  {
    // This is called with 1 before the page bytes are written, and readPage calls it with 0 after
    // they are read.
    corePage.synchronizeDataBlock(1);

    // The cast widens the page number before the multiply, so the byte offset cannot overflow an
    // int. For example, page id 0x00300005 with 4096-byte pages keeps page number 5 and gives
    // offset 20480.
    long positionOfPage =
      (long)((corePage.getPageId()) & ((1 << 20) - 1)) *
             (corePage.getPageSize());

    long lengthOfFile = this.length();
    long delta = (positionOfPage - lengthOfFile);

    if (delta > 0)
    {

    } // pageOutOfBounds

    seekPage(corePage);

    // Encryption enabled: encrypt the page bytes before writing them.
    if (cipher != null)
    {
      byte[] bytes = corePage.getBytes();
      byte[] cipherData = null;

      try
      {
        // readPage reads back exactly the page length, so the encrypted output written here must
        // be the same length as the page.
        cipherData = cipher.encrypt(bytes);
      }
      catch(dbexcpException e)
      {
        throw new IOException(e.toString());
      }
      write(cipherData);
    }
    else
    {
      write(corePage.getBytes());
    }
  }

  public synchronized void readPage(cacheCorePage corePage) throws IOException,
  EOFException, dbexcpException
  {
    seekPage(corePage);

    if (cipher != null)
    {
      byte[] bytes = corePage.getBytes();
      byte[] cipherData = new byte[bytes.length];
      readFully(cipherData);

      try
      {
        // This decrypts straight into the page's own buffer, so no further copy is needed.
        cipher.decrypt(cipherData, bytes);
      }
      catch(dbexcpException e)
      {
        throw new IOException(e.toString());
      }
      // Decrypted bytes buffer now equals clearText
    }
    else
    {
      readFully(corePage.getBytes());
    }

    corePage.synchronizeDataBlock(0);
  }

  // Seeks only when the file pointer is not already at the page.
  protected void seekPage(cacheCorePage corePage) throws IOException
  {
    // This is the same offset formula as writePage, but it reads the m_pageSize field directly.
    long positionOfPage =
      (long)((corePage.getPageId()) & ((1 << 20) - 1)) *
             (corePage.m_pageSize);

    long currentFilePointer = this.getFilePointer();

    if (currentFilePointer != positionOfPage)
    {
      this.seek(positionOfPage);
    }
  }

  public static File constructDatabaseFile(
    String name, String dbDirectory
  )
  {
    return fileGenericFile.constructFile(name, ".dbn", dbDirectory);
  }

  // This form of constructDatabaseFile methods is used to construct the
  // filepath for the secondary database files by appending $<index> to the
  // primary database file path.
  //
  public static File constructDatabaseFile(
    String fileName, int index, String dbDirectory
  )
  {
    // For example, "mydb" with index 2 becomes "mydb$2" before the ".dbn" extension is applied.
    return constructDatabaseFile(
        fileName+"$"+Integer.toString(index), dbDirectory 
    );
  }

  public void sync() throws dbexcpException
  {
    try
    {
      // This forces buffered writes to the device. Any failure is rethrown as error 60000.
      getFD().sync();
    }
    catch(Exception e)
    {
      throw new dbexcpException(60000, e.toString());
    }
  }
}
