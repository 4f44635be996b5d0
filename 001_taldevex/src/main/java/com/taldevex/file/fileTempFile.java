/*
 * Creates uniquely named temporary files and opens them as fileGenericFile instances whose
 * deletion is reference counted. A name is PB_ plus the lower-cased open database name and the
 * given file name, followed by a random integer and the cache temp-file suffix. The file is placed
 * in the first directory that works, tried in this order: the preferred directory, the JVM temp
 * directory, the current directory, then the root. deleteTmpFiles sweeps those same directories
 * for this database's leftover files of the listed kinds.
 */
package com.taldevex.file;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.cache.cacheManager;
import com.taldevex.cache.cacheConstants;
import com.taldevex.dbga.dbgaConfigConstants;
import com.taldevex.dbga.dbgaProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class fileTempFile extends fileGenericFile
{
  private File file;
  /**
   * Shared by all callers; its random integer keeps names built from the same fileName apart.
   */
  private static Random random = 
    new Random(System.currentTimeMillis());
  private static String tempDirectory;

  static
  {
    // The file.tmpdir property takes priority, and java.io.tmpdir is used when it is unset.
    tempDirectory = System.getProperty("file.tmpdir");

    if( tempDirectory == null )
    {
      tempDirectory = System.getProperty("java.io.tmpdir");
    }
  }
  private static String currentDirectory = ".";
  private static String rootDirectory = "\\";

  // Reference count; the file is closed and deleted only when it drops to
  // zero.
  public int m_count = 0;
  /**
   * Each holder of the file increments the count, and each delete undoes one increment.
   */
  public synchronized void incrementCount(){
    m_count++;
  }

  public synchronized void decrementCount(){
    m_count--;
  }


  public fileTempFile(
    File systemConstructedFile, String fileOpenMode)
    throws IOException
  {
    super(systemConstructedFile, fileOpenMode);
    file = systemConstructedFile;
  }

  public File getFile()
  {
    return file;
  }

  /**
   * Closes and deletes the file only when the count falls to zero or below. For example, after two
   * increments the first delete leaves 1 and the second removes the file, while a file never
   * incremented is removed on its first delete. Close and delete failures are swallowed.
   */
  public void delete()
  {
    decrementCount();

    if ( m_count <= 0 )
    {    
      try
      {
        close();
      }
      catch(IOException e){}
      
      try
      {
        filePrivilegedAccess.delete(file);
      }
      catch(IOException e){}
    }
  }

  public static FileOutputStream createFileOutputStream(File file)
    throws IOException
  {
    return filePrivilegedAccess.createOutputStream(file);
  }

  /**
   * A new temporary file for fileName in the database home (or another usable directory).
   */
  public static File constructFile(String fileName) throws IOException
  {
    try
    {
      // A dbexcpException from building the name is rethrown as an IOException that carries its
      // message.
      return constructTempFile(fileName, dbgaProperties.getPropertiesDatabaseHome());
    }
    catch (dbexcpException e)
    {
      throw new IOException(e.getMessage());
    }
  }

  // Name of the open database, or null when none is open.
  private static String openDatabaseName()
  {
    try
    {
      // Any dbexcpException is treated as meaning no database is open.
      return cacheManager.getCacheManager().getOpenDatabaseName();
    }
    catch (dbexcpException e)
    {
      return null;
    }
  }

  public static File
  constructTempFile(String fileName, String preferredDirectory)
    throws dbexcpException
  {
    String databaseName,fileName1,preferredDirectory1;
    // With an open database "Sales" and fileName "SRT" the name is "PB_sales_srt"; with none it is
    // "PB_srt". Only the part after PB_ is lower-cased.
    if ( openDatabaseName() != null ) {
        //Including the db name into tmp filename
        databaseName = openDatabaseName();
        fileName1 =  new StringBuffer()
            .append("PB_")
            .append((databaseName.concat("_").concat(fileName)).toLowerCase()).toString();
    } else {
        fileName1 =  new StringBuffer()
            .append("PB_")
            .append((fileName).toLowerCase()).toString();
    }

    // A null preferred directory falls back to the configured default database home.
    if (preferredDirectory == null ) {
        preferredDirectory1 = dbgaConfigConstants.cacheDatabaseHomeDefault;
    } else {
        preferredDirectory1 = preferredDirectory;
    }

    File constructedFile = null;

    //try to use the user supplied preferred directory first

    if ( preferredDirectory1  != null
        &&
        isUsableDirectory(preferredDirectory1) )
    {
      constructedFile =
        createTempFileIn(preferredDirectory1, fileName1);

      if ( constructedFile != null )
        return constructedFile;
    }

    //try to use the java system property to get a file location
    if ( isUsableDirectory(tempDirectory) )
    {
      constructedFile = createTempFileIn(tempDirectory, fileName1);

      if ( constructedFile!=null )
        return constructedFile;
    }

    if ( isUsableDirectory(currentDirectory) )
    {
      constructedFile = createTempFileIn(currentDirectory, fileName1);

      if ( constructedFile != null )
        return constructedFile;
    }

    // The root directory is tried without the existence check the other directories get.
    constructedFile = createTempFileIn(rootDirectory, fileName1);

    if ( constructedFile != null )
      return constructedFile;

    String [] args = new String[1];
    args[0] = 
      "Can not open temporary files, directories tried: "
        + preferredDirectory +
        ", " + tempDirectory + ", " + currentDirectory
        + ", " + rootDirectory;
    // The message names the caller's preferredDirectory argument, not the default substituted for
    // a null one.
    throw new dbexcpException(dbexcpException.dbexcpFileIOError, args);
  }

  /* Deletes this database's *_srt, *_api, *_net, *_repl and *_db .tmp files
     from the database home, temp, current and root directories */
  public static void deleteTmpFiles()
  {
    String preferredDirectory = dbgaProperties.getPropertiesDatabaseHome();

    //try to use the user supplied preferred directory first
    if ( preferredDirectory != null
         && isUsableDirectory(preferredDirectory) )
      deleteTempFilesIn(new File(preferredDirectory));

    //try to use the java system property to get a file location
    if ( isUsableDirectory(tempDirectory) )
      deleteTempFilesIn(new File(tempDirectory));

    if ( isUsableDirectory(currentDirectory) )
      deleteTempFilesIn(new File(currentDirectory));

    if ( isUsableDirectory(rootDirectory) )
      deleteTempFilesIn(new File(rootDirectory));
  }

  private static void deleteTempFilesIn(File tmp)
  {
    // With no open database there is no name prefix to match, so nothing is deleted.
    String dbName = openDatabaseName();
    if ( dbName == null )
      return;
    String fileName1 =  new StringBuffer()
            .append("PB_")
            .append(dbName.toLowerCase()).toString();

    String[] filesOS = tmp.list();

    for ( int i = 0; i < filesOS.length; i++ )
    {
      // A file matches if it starts with the prefix followed by _srt, _api, _net, _repl or _db and
      // ends with the temp suffix. For example, "PB_sales_srt-42" plus the suffix matches.
      if ((
    	filesOS[i].startsWith(new StringBuffer().append(fileName1).append("_srt").toString()) ||
        filesOS[i].startsWith(new StringBuffer().append(fileName1).append("_api").toString()) ||
        filesOS[i].startsWith(new StringBuffer().append(fileName1).append("_net").toString()) ||
    	filesOS[i].startsWith(new StringBuffer().append(fileName1).append("_repl").toString()) ||
        filesOS[i].startsWith(new StringBuffer().append(fileName1).append("_db").toString()) ) &&
          filesOS[i].endsWith(cacheConstants.CACHE_TEMPFILE_SUFFIX)) 
      { 
        File deletable = new File( tmp, filesOS[i] );
        // The result of delete is ignored, so a file that cannot be removed is skipped silently.
        deletable.delete();
      }
    }
  }

  /**
   * Only checks that the path exists; an exception while checking counts as unusable.
   */
  private static boolean isUsableDirectory(String directoryPath)
  {
    File directory = new File(directoryPath);

    try
    {
      if ( filePrivilegedAccess.exists(directory) == false )
        return false;
    }
    catch(Exception e)
    {
      return false;
    }

    return true;
  }

  private static File 
  createTempFileIn(String path, String fileName)
  {
    File f = null;
    // random.nextInt can be negative, so a name such as "PB_srt-123" followed by the suffix is
    // possible.
    f = new File(path, fileName + (Integer.toString(random.nextInt())) + cacheConstants.CACHE_TEMPFILE_SUFFIX);

    try
    {
      // If testFile throws, null is returned and constructTempFile moves on to the next directory.
      filePrivilegedAccess.testFile(f);
    }
    catch(Exception e)
    {
      return null;
    }

    return f;
  }
}
