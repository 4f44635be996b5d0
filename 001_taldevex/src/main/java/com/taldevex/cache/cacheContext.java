package com.taldevex.cache;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileDatabaseFile;
import com.taldevex.file.fileIdMap;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.session.sessionManager;

import java.io.IOException;

/**
 * Per-database registry of open database files keyed by file id, with file id 0 as the main file.
 */
public class cacheContext
{
	/**
	 * Primary (meta-data) file in this database
	 */
	private fileDatabaseFile mainDatabaseFile;

	/**
	 * Database object, primarily it is neccessary to obtain database name.
	 */
	private database database;

	/**
	 * Contains mapping of file Id to database file entries
	 */
	private collxnHashtable databaseFiles = new collxnHashtable();

	/**
	 * Constructs a cache context for the given database
	 *
	 * @param database
	 */
	public cacheContext(database database)
	{
		// pointer to the database object
		this.database = database;
	}

	/**
	 * Close all database files
	 */
	public final void closeDatabaseFiles() throws dbexcpException
	{
		// Files named with a .tmp suffix are closed and deleted rather than synced.
		try
		{
			// Elements of this vector consists of database files

			collxnIEnumerator enumerator = databaseFiles.elements();

			while (enumerator.hasMoreElements())
			{
				DatabaseFileEntry databaseFileObject =
					(DatabaseFileEntry)
					enumerator.nextElement();

				// Null entries are skipped.
				if (databaseFileObject == null)
					continue;

				// extract database file
				fileDatabaseFile databaseFile = databaseFileObject.getFile();

				// if temporary, delete this file

				if (databaseFile.getFile().getName().endsWith(".tmp"))
				{
					// close
					databaseFile.close();

					// delete the file
					filePrivilegedAccess.delete(databaseFile.getFile());

					continue;
				}

				// sync
				databaseFile.sync();

				// close
				databaseFile.close();

			} //end while

			// remove all database files from cacheContext
			databaseFiles.clear();

		} //end try

		catch (IOException ioe)
		{
			// An I/O failure is reported and rethrown as error 50001; files already closed before
			// it stay closed and the map is not cleared.
			sessionManager.getSessionManager();
			sessionManager.printErrorInfo(ioe.getMessage());
			throw new dbexcpException(50001, ioe.toString());
		}
	}

	/**
	 * Sets Main database File
	 *
	 * @param databaseFile database file object
	 */
	public final void setDatabase(fileDatabaseFile databaseFile)
	{
		// set main databaseFile
		mainDatabaseFile = databaseFile;

		// set databaseFile -> database file mapping
		// with fileId zero.
		setDatabaseFile(databaseFile, 0);
	}

	/**
	 * Sets the database file entry for given map value
	 *
	 * @param databaseFile database file
	 * @param mapValue map value representing PageSize, PageId, FileId
	 */
	public final void setDatabaseFile(fileDatabaseFile databaseFile,
		int mapValue)
	{
		// constructor fileId map object
		fileIdMap fileIdMap = new fileIdMap(mapValue);

		// get page size for this database file
		int pageSizeInK = database.getFileIdMapManager().getPageSizeInK(fileIdMap.
			getPageSizeId());

		// set entry
		databaseFiles.put(
			new Integer(fileIdMap.getFileId()),
			new DatabaseFileEntry(
				databaseFile, pageSizeInK)
			);

	}

	/**
	 * Gets database name
	 * This method returns the database name of this cacheContext object
	 *
	 * @return database name
	 */
	public final String getDatabaseName()
	{
		// Equality and hashing both rest on this name, so contexts for the same database name are
		// interchangeable as keys.
		return database.getDatabaseName();
	}

	/**
	 * Gets Database File name
	 *
	 * @param mapValue map value representing PageSize, PageId, FileId
	 * @return database file name
	 */
	public final String getDatabaseFileName(int mapValue)
	{
		// construct file id map object
		fileIdMap fileIdMap = new fileIdMap(mapValue);

		// return database file name
		return getDatabaseName()
			+ fileIdMap.getFileExtName();
	}

	/**
	 * Get main database File
	 *
	 * @return database file
	 */
	public final fileDatabaseFile getMainDatabaseFile()
	{
		return mainDatabaseFile;
	}

	/**
	 * Get database File
	 *
	 * @param mapValue map value representing PageSize, PageId, FileId
	 * @return database file
	 */
	public final fileDatabaseFile getDatabaseFile(int mapValue)
	{
		// construct file id map object
		fileIdMap fileIdMap = new fileIdMap(mapValue);

		// get the file id
		int fileId = fileIdMap.getFileId();

		// if fileId is zero, return main database File
		if (fileId == 0)
		{
			// File id 0 always resolves to the main file, even if no entry for id 0 is in the map.
			return mainDatabaseFile;
		}

		// returns entry for given file id.
		DatabaseFileEntry databaseFileObject = (DatabaseFileEntry)
			databaseFiles.get(new Integer(fileId));

		// if there is no entry, return null.
		if(databaseFileObject == null)
			return null;

		// return database file corresponding to the databaseFileObject.
		return databaseFileObject.getFile();
	}

	/**
	 * Sync all data pages, database files.
	 */
	public void syncDataPages() throws dbexcpException
	{
		// enumerate all database files
		collxnIEnumerator enumerator = databaseFiles.elements();

		// loop until there are more elements
		while (enumerator.hasMoreElements())
		{
			DatabaseFileEntry databaseFileObject =
				(DatabaseFileEntry) enumerator.nextElement();

			// if it is not null, sync database file
			if (databaseFileObject != null)
				databaseFileObject.getFile().sync();
		}
	}

	/**
	 * Compares this object to the object passed
	 *
	 * @param obj object
	 * @return true if objects are equal
	 */
	public boolean equals(Object obj)
	{
		// Only the database name is compared.
		if (!(obj instanceof cacheContext))
			return false;

		return getDatabaseName().equals(((cacheContext) obj).getDatabaseName());
	}

	/**
	 * Computes hash-code based on hashcode of database name
	 * associated with it.
	 *
	 * @return hash code
	 */
	public int hashCode()
	{
		return getDatabaseName().hashCode();
	}

	/**
	 * List database file (absolute) paths
	 * @return collxnVector with database file paths
	 */
	collxnVector listDatabaseFilePaths() throws dbexcpException
	{
		// construct collxn vector
		collxnVector files = new collxnVector();

		// The home directory comes from the current session's database, not from the database held
		// by this context.
		String homeDir = sessionManager.getCurrentDatabase().
			getDbProps().getStrValue("database.home");

		// enum of file id maps
		collxnIEnumerator filesEnum =
			fileIdMapManager.getFileIdMapManager().
			getAllFileIdMapsEnum(true);

		// loop until there are more elements
		while (filesEnum.hasMoreElements())
		{
			// append database file name
			String dbFilename = getDatabaseName()
				+ ((fileIdMap)filesEnum.nextElement()).getFileExtName();

			// add database file to collxn vector
			files.addElement(
				fileDatabaseFile.constructDatabaseFile(dbFilename,
					homeDir).getAbsolutePath());
		}

		// return  collxn vector
		return files;
	}

	// inner class to hold mapping of database file
	// to page sizes.

	class DatabaseFileEntry
	{
		/**
		 * Pairs a file with the page size of the file id mapping it was registered under.
		 */
		private fileDatabaseFile file;
		private int pageSizeInK;
	
		DatabaseFileEntry(
			fileDatabaseFile databasFile, int pageSizeInKbytes)
		{
			file = databasFile;
			pageSizeInK = pageSizeInKbytes;
		}
		fileDatabaseFile getFile()
		{
			return file;
		}
	
		int getPageSizeInK()
		{
			return pageSizeInK;
		}
	}
}
