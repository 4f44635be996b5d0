package com.taldevex.cache;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.EncryptedDbFile;
import com.taldevex.file.FileIdMapManager;
import com.taldevex.file.FileUtils;
import com.taldevex.file.PageId;
import com.taldevex.session.sessionManager;

import java.io.IOException;

/**
 * This class is used by cacheManager to keep track of all of the physical files
 * that are cached. The files are kept by their packed file id.
 *
 */
public class DatabaseFileCache
{
    /**
     * The primary file for this database
     */
    private EncryptedDbFile primaryFile;

    /**
     * The database associated with these files
     */
    private database database;

    /**
     * The files for this database 
     */
    private collxnHashtable filesById = new collxnHashtable();

    /**
     * DatabaseFileCache is the constructor
     * 
     * @param db the database that all of the files are contained in
     */
    public DatabaseFileCache(database db)
    {
	database = db;
    }

    /**
     * flushAndClose flushes pending pages and then closes all of the files;
     * temporary files are deleted instead
     * 
     * @exception dbexcpException is thrown if an I/O operation fails
     */
    public final void flushAndClose() throws dbexcpException
    {
	try
	{
	    // Entries are keyed by packed file id, and the primary file is entered under packed id 0.
	    collxnIEnumerator e = filesById.elements();

	    while (e.hasMoreElements())
	    {
		FileEntry entry = (FileEntry) e.nextElement();

		if (entry == null)
		    continue;

		EncryptedDbFile dbFile = entry.getFile();

		// Files with the temp extension are closed and deleted without a sync; all others are
		// synced before closing.
		if (dbFile.getPhysicalFile().getName().endsWith(FileConstants.
			TEMP_FILE_EXT))
		{
		    dbFile.close();

		    FileUtils.delete(dbFile.getPhysicalFile());
		}
		else
		{
		    dbFile.sync2();

		    dbFile.close();
		}
	    }

	    // The table is cleared only if every file closed; an IOException leaves it holding the
	    // remaining entries.
	    filesById.clear();
	}
	catch (IOException e)
	{
	    sessionManager.getSessionManager().
		printDebugInfo(e.getMessage());

	    // The IOException is reported as error 50001 carrying its text.
	    throw new dbexcpException(50001, e.toString());
	}
    }

    /**
     * setPrimaryFile sets the primary file
     * 
     * @param primaryFile primary physical data file for this database
     */
    public final void setPrimaryFile(EncryptedDbFile primaryFile)
    {
	this.primaryFile = primaryFile;

	// The primary file is also entered in the table so that syncAll and flushAndClose cover it.
	addFile(primaryFile, 0);
    }

    /**
     * addFile adds the given file into the cache table
     * 
     * @param dbFile the file to be added
     * @param id the file id 
     */
    public final void addFile(EncryptedDbFile dbFile, int id)
    {
	final PageId pid = new PageId(id);

	// The slot is looked up by file number; the key below is the packed id.
	final int fileId = database.getFileIdMapManager().getFileIdSlot(pid.getFileNumber());

	filesById.put(new Integer(pid.getPackedId()),
	    new FileEntry(dbFile, fileId));
    }

    /**
     * getDatabaseName returns the name of the database managed by this cache
     * 
     * @return database name
     */
    public final String getDatabaseName()
    {
	return database.getDatabaseName();
    }

    /**
     * getFileName returns the name of a physical file for the specified
     * packed file id
     * 
     * @param id the id of the file 
     * @return filename for the specifed id
     */
    public final String getFileName(int id)
    {
	// The name is the database name followed by the PageId description of the id.
	return  getDatabaseName() + new PageId(id).describe();
    }

    /**
     * getFile returns the physical file for the specified packed file id
     *
     * @param id the file id to use
     * @return encrypted file
     */
    public final EncryptedDbFile getFile(int id)
    {
	int packedId = new PageId(id).getPackedId();

	// Packed id 0 always maps to the primary file without a table lookup.
	if (packedId == 0)
	    return primaryFile;

	FileEntry entry = (FileEntry)filesById.
	    get(new Integer(packedId));

	// Returns null for an id that was never added.
	if (entry == null)
	    return null;

	return entry.getFile();
    }

    /**
     * getPrimaryFile returns the primary file for this cache
     *
     * @return primary file
     */
    public final EncryptedDbFile getPrimaryFile()
    {
	return primaryFile;
    }

    /**
     * syncAll syncs all of the files in the cache table
     * 
     * @exception dbexcpException is thrown if sync fails
     */
    public void syncAll() throws dbexcpException
    {
	collxnIEnumerator e = filesById.elements();
	while (e.hasMoreElements())
	{
	    FileEntry entry = (FileEntry) e.nextElement();
	    if (entry == null)
		continue;
	    EncryptedDbFile dbFile = entry.getFile();
	    dbFile.sync2();
	}
    }

    /**
     * equals is used to compare two objects. A DatabaseFileCache object is
     * equal to another object if they both share the same name
     *
     * @param that the object to compare to
     * @return true if they are equal, false otherwise
     */
    public boolean equals(Object that)
    {
	// Assumes the argument is a DatabaseFileCache; any other type throws ClassCastException.
	return (getDatabaseName().equals(( (DatabaseFileCache) that).
		getDatabaseName()));
    }

    /**
     * getDataFileNames returns a list of all filenames for this db
     * 
     * @return a vector of data file names
     */
    collxnVector getDataFileNames() throws dbexcpException
    {
	collxnVector fileVector = new collxnVector();

	// The home directory comes from the current session's database, not from the database held by
	// this cache.
	String home = sessionManager.getCurrentDatabase().
	    getDbProps().getStrValue("database.home");

	collxnIEnumerator ids = FileIdMapManager.
	    getCurrent().listFileIds();

	while (ids.hasMoreElements())
	{
	    // Each name is built from the database name, the file id description and the home
	    // directory, then made absolute.
	    fileVector.addElement( 
		EncryptedDbFile.fileName(getDatabaseName() +
		    ( (PageId) ids.nextElement()).describe(), home).
		    getAbsolutePath());
	}

	return fileVector;
    }

    /**
     * Entry of the file table: a file and its file id slot
     */
    private class FileEntry
    {
	private EncryptedDbFile file;

	private int fileId;

	FileEntry(EncryptedDbFile file, int fileId)
	{
	    this.file = file;
	    this.fileId = fileId;
	}

	EncryptedDbFile getFile()
	{
	    return file;
	}

	int getFileId()
	{
	    return fileId;
	}
    }

}
