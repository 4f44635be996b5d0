package com.taldevex.cache;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileDatabaseFile;
import com.taldevex.file.fileIdMap;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.session.sessionManager;

import java.io.IOException;

/*
*
* This is a page cache context object which owns pages within its set
* of file objects: the base database file and its extension files.
*/

public class cacheContext
{
	/**
	 * Pairs an open database file with the page size, in K, decoded from the page id it was
	 * registered under.
	 */
	class filePageSize
	{
		private fileDatabaseFile m_File;
		private int m_PageSizeInK;

		filePageSize(fileDatabaseFile file, int pagesizeInK)
		{
			m_File = file;
			m_PageSizeInK = pagesizeInK;
		}

		fileDatabaseFile
		getFile()
		{
			return m_File;
		}

		int
		getPageSizeInK()
		{
			return m_PageSizeInK;
		}
	}

	/**
	* cacheContext constructor
	*/
	public
	cacheContext(String DBSName)
	{
		m_DBSName = DBSName;
		m_dbsFileTable = new collxnHashtable();
	}

	/**
	* close all database files.
	*/
	public final void
	closeDatabaseFiles()
		throws dbexcpException
	{
		try
		{
			filePageSize pageFile;
			collxnIEnumerator enumObj = m_dbsFileTable.elements();
			while(enumObj.hasMoreElements())
			{
				pageFile = (filePageSize) enumObj.nextElement();
				if (pageFile != null)
				{
					// Each file is forced to disk before it is closed. On an I/O failure, files
					// already handled stay closed and the table is not cleared.
					pageFile.getFile().getFD().sync();
					pageFile.getFile().close();
				}
			}
			m_dbsFileTable.clear();
		} catch (IOException e) {
			sessionManager.getSessionManager().printDebugInfo(e.getMessage());
			throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError, e.toString());
		}
	}

	/**
	* set the base database object in the context.
	*/
	public final void
	setDatabase(fileDatabaseFile dbs)
	{
		m_dbs = dbs;
		// The base file is registered under page id 0, which maps to file id 0.
		setDatabaseFile(dbs, 0);
	}

	/**
	* set the file object into the contexts internal
	* hashtable object.
	*/
	public final void
	setDatabaseFile(fileDatabaseFile dbs, int pageId)
	{
		fileIdMap fileIdMapObj = new fileIdMap(pageId);
		int pageSizeInK = fileIdMapManager.getFileIdMapManager().getPageSizeInK(fileIdMapObj.getPageSizeId());

		// Keyed by file id. Registering a second file with the same file id replaces the first.
		m_dbsFileTable.put(
			new Integer(fileIdMapObj.getFileId()), new filePageSize(dbs, pageSizeInK));
	}

	/**
	* returns this context's database name.
	*/
	public final String
	getDatabaseName()
	{
		return(m_DBSName);
	}

	/**
	* returns this context's database file name.
	*/
	public final String
	getDatabaseFileName(int pageId)
	{
		return(
			getDatabaseName() +
			(new fileIdMap(pageId).getFileExtName()));
	}

	/**
	* obtain the base database object from this an
	* instance of this class.
	*/
	public final fileDatabaseFile
	getDatabase()
	{
		return(m_dbs);
	}

	/**
	* obtain the database file object corresponding to the page id.
	*/
	public final fileDatabaseFile
	getDatabaseFile(int pageId)
	{
		fileIdMap fileIdMapObj = new fileIdMap(pageId);
		int fileid = fileIdMapObj.getFileId();

		// File id 0 is served from m_dbs directly, even if it was never put in the table.
		if(fileid == 0)
		{
			return m_dbs;
		}

		filePageSize pageFile = (filePageSize) m_dbsFileTable.get((Object) new Integer(fileid));
		// Returns null for a file id that has never been registered.
		return(pageFile == null ? null : pageFile.getFile());
	}

	/**
	*	sync all files associated with this database context. This includes
	*	the base database file and any extension files which have been
	*	created.
	*/
	public void
	syncDataPages()
		throws dbexcpException
	{
		filePageSize pageFile;
		collxnIEnumerator enumObj = m_dbsFileTable.elements();
		while(enumObj.hasMoreElements())
		{
			pageFile = (filePageSize) enumObj.nextElement();
			if (pageFile != null)
			{
				pageFile.getFile().sync();
			}
		}
	}

	/**
	* equals
	*/
	public boolean
	equals(Object obj)
	{
		// Compares by database name only and is case-sensitive. Any argument that is not a
		// cacheContext throws a ClassCastException. hashCode is not overridden to match.
		return m_DBSName.equals(((cacheContext) obj).m_DBSName);
	}

	/**
		Data Members
	*/

	private String m_DBSName;
	private fileDatabaseFile m_dbs;
	private collxnHashtable m_dbsFileTable;
}
