package com.taldevex.backup;

import com.taldevex.btree.BackupTableWriter;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.def.TableDef;
import com.taldevex.def.TypeDescriptor;
import com.taldevex.file.BackupFileFilter;
import com.taldevex.file.FileDeleter;
import com.taldevex.lock.LockId;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SysColumnDef;
import com.taldevex.table.TableBackupWriter;
import com.taldevex.tools.toolsBackup;
import com.taldevex.tools.toolsBackupEvent;
import com.taldevex.tools.toolsBackupTable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;

/**
 * Backs up the tables of one schema, or of every schema, as gzip-compressed .bak files. Output
 * goes either to the stream held by a toolsBackupTable or to files this class opens in a backup
 * directory.
 */
public class backupTables implements toolsBackup {

	// table information
	private collxnVector tableList;
	// schema name
	private String schemaName;
	// name of the BAK file
	private String fileName;
	// backup directory
	private String directory;
	// table resolve mode
	private int resolveMode = 0;

	// holds the OutputStream and other info
	private toolsBackupTable backupTable;
	// backupListener
	private backupListener listener;
	// batch count
	private int batchCount = 0;
	// backup header
	private BackupHeader header;
	// OutpuStream
	private OutputStream outputStream = null;
	// Flags to reflect locks
	private boolean lockedFlags[] = null;
	// counter of pages written
	private int pagesWritten = 0;

	/**
	 * Used with copyDatabaseFiles, which fills in tables, schema, file name and path from the
	 * parameter string.
	 */
	public backupTables() {
		tableList = new collxnVector(10);
	}

	/**
	 * Constructor
	 * @param backupTable - toolsBackupTable
	 * @param listener - backupListener
	 */
	public backupTables(toolsBackupTable backupTable,backupListener listener) 
            throws dbexcpException {
		// Resolving here also locks the tables at construction. Output goes to the caller's
		// stream, so no directory is prepared and no file is opened.
		this.backupTable = backupTable;
		this.listener = listener;
		tableList = new collxnVector(1);
		// get just the one
		tableList.addElement(backupTable.getTableName());
		// get schema name
		schemaName = backupTable.getSchemaName();
		// resolve tables
		resolveTables();
	}

	/**
	 * Standard Backup Interface method
	 * @param vector - not used
	 * @param parameters - additional parameters
	 */
	public void copyDatabaseFiles(String[]vector,
                                      String parameters) throws Exception {

		// do we have any parameter
		parseParameters(parameters);

		// resolve tables
		resolveTables();

		// do the backup
		backup();
	}

   /**
    * Process backup for all table specified in tableList.
    *
    * @returns int, number of pages written;
    *          -1 backup canceled
    */
	public int backup() throws dbexcpException {
		// handle streams
		try {
			if (backupTable != null)
				outputStream=backupTable.getOutputStream();
			else
				outputStream=openOutputStream();
		}
		catch (dbexcpException ex)
		{
			unlockTables();
			throw ex;
		}

		// The header exists before any writer runs, so openOutputStream can repeat it at the start
		// of each follow-on file.
		try { 
			// initial header
			header = new BackupHeader();
			// initialize the header
			header.initHeader(false);

			// loop through the tables and backup
			for (int i=0;i < tableList.size(); i++)
				{
				// get next tabledef
				TableDef td = (TableDef)tableList.elementAt(i);
									
				// add to header
				header.setTableInfo(td);
					
				// A table with any other access method still has its info added to the header, but
				// none of its data is written.
				switch (td.getAccessMethod())
					{
					// BTREE table
					case 2 :
						new BackupTableWriter(header,td,outputStream,this).run();
						break;
					// FLAT table
					case 1 :
						new TableBackupWriter(header,td,outputStream,this).run();
						break;
					// ignore every other type
					default :
						break;
				}
			}

                        // final header 
			header.initHeader(true);
			// The header is written again, with initHeader(true), after the data of every table.
			header.writeHeader(outputStream);
		}
		catch (dbexcpException ex)
		{
			// backup cancelled
			if (ex.getErrorCode() == 25035)
				return -1;
			// Only error code 25035 becomes the -1 result. Any other error propagates, and the
			// finally block still flushes.
			throw ex;
		}
		finally 
		{
		  // close the streams
		  try {
			  // The caller's stream is flushed but left open; only streams opened by this class
			  // are closed. IOExceptions here are dropped, so a pending result or exception is
			  // kept.
			  outputStream.flush();
			  if (backupTable == null)
			     outputStream.close();
		  }
		  catch (IOException io)
		  {
		     /* ignore */
		  }
		  // release table locks
		  unlockTables();
		}

		// return page count
		return pagesWritten;
	}

	/**
	 * Opens a new output stream for the next backup file
	 * @return OutputStream
	 * @throws dbexcpException
	 */
	OutputStream openOutputStream()
	           throws dbexcpException {
		// The first file is fileName + ".bak". Once the header exists, each further call closes
		// the previous stream and starts the next numbered part.
		String name = fileName;

		// open the file spec
		try {
			// no new file when writing to the caller's stream
			if (backupTable != null)
				throw new IOException("End of File");
			// realease old
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
			// next part if header exists and has been initialized
			if (header != null) {
				// file sequence number
				header.incrementFileSeqNo();
				// For example, with fileName "db_T" and sequence number 2 the name is
				// "db_T$2.bak".
				name = name + "$" + header.getFileSeqNo();
			}

			// initialize new stream
			name = name + ".bak";
			// The header is written at the start of each follow-on part, after the new stream is
			// opened.
			outputStream=
               		 new GZIPOutputStream(FileDeleter.openOutputStream(new File(directory,name)));
			// if header exists and has been initialized
			if (header != null)
				// write header to the stream
				header.writeHeader(outputStream);

		} catch (IOException ex) {
			// Every IOException, including the one raised when writing to the caller's stream, is
			// reported as 75000 with the file path.
			String params[] = {directory + "/" + name + 
                                	   " open error " + ex.getMessage() + 
                                           " with IOException: " + ex.getMessage() };
        		throw new dbexcpException(75000,params);
		}

		return outputStream;
	}

	/**
	 * Returns a string
	 * @return String
	 */
	public String toString() {
		StringBuffer s = new StringBuffer(100);

		s.append("Name: " + fileName + "\n");
		s.append("Path: " + directory + "\n");
		s.append("Tables: ");
		s.append(tableList);
		s.append("\n");

		return s.toString();
	}

	/**
	 * Returns converted string 
	 * @param String value - string to be converted
	 * @return String
	 */
	public static String convert(String value) {
		// A quoted name keeps its case with the first and last characters dropped, e.g.
		// "\"MyTab\"" gives MyTab. An unquoted name is upper-cased, e.g. mytab gives MYTAB.
		if (value.startsWith("\"")) 
			return value.substring(1,value.length() - 1);
		else
			return value.toUpperCase();
	}

	/**
	 * Returns true if backup was cancelled
	 * @return boolean
	 */
	public boolean isCancelled() {
		// Without a toolsBackupTable there is no cancel flag, so this always answers false.
		if (backupTable == null)
			return false;
		else
			return backupTable.getCancel();
	}

	/**
	 * Increment number of written page
	 */
	public void incPageCount(){
		// A progress event goes out every 100 pages: at 100, 200, 300 and so on.
		++pagesWritten;
		if (pagesWritten%100==0)  
			sendEvent();
	}

	/**
	 * Send toolsBackupEvent
	 */
	public void sendEvent() {
		// The event is dropped, not queued, while the listener still has work pending.
		if (listener != null && listener.getHaveWork()==false) {
			listener.setHaveWork(true, 
				new toolsBackupEvent(backupTable,
				1, null,pagesWritten));
		}
	}

        // parameter format: tables=A,B,C schema=D filename=E path=F

	/**
	 * Populates the member variables of this instance.
	 */
	private void parseParameters(String parm) throws dbexcpException {

		// anything ??
		if (parm == null)
			return;

		// get parameters
		StringTokenizer st1 = new StringTokenizer(parm);

		// Parameters are separated by whitespace, and a later key replaces an earlier value. Any
		// exception in here becomes 25032. That includes the 10005 for an unknown key and the
		// exception for a key with no value after '='.
		try {
		while(st1.hasMoreTokens()) {
			// parmeter list
			String nameValue = st1.nextToken();
			// tokenize key=value
			StringTokenizer st2 = 
                           new StringTokenizer(nameValue,"=");
			// key
			String key = st2.nextToken();

			// check value and throw error if not
			// key is valid
			if (key.equalsIgnoreCase("tables")) {
				// list of tables
				String list = st2.nextToken();
				// tokeninzer
				StringTokenizer st3 = new StringTokenizer(list,",");
				// enumerate 
				while (st3.hasMoreTokens()) {
					// next token
					String s = st3.nextToken();
					// add to list
					tableList.addElement(convert(s));
				}
			}
			else if (key.equalsIgnoreCase("schema")) {
				// schema name	
				schemaName = st2.nextToken();
				// Schema names follow the same quoting rule as table names.
				schemaName = convert(schemaName);
			}
			else if (key.equalsIgnoreCase("filename")) {
				// file name
				fileName = st2.nextToken();
			}
			else if (key.equalsIgnoreCase("path")) {
				// directory name
				directory = st2.nextToken();
			}
			else {
				// error: key not recognized
				String params[] = { nameValue };
				throw new dbexcpException(10005,params);
			}

		}
		} catch (Exception ex) {
			throw new dbexcpException(25032,"parameter parse error");
		}

		return;
	}

	/**
	 * Resolve tables
	 */
	private void resolveTables()
	        throws dbexcpException {

		// The mode comes from the inputs. A schema with named tables keeps 0, a schema alone gives
		// 1, and no schema gives 2. A schema-less call that names tables is rejected. Only mode 0
		// looks up a type descriptor; the other modes pass null to openByName.
		TypeDescriptor td = null;

		// do we have a schema
		if (schemaName == null) {
			// names of tables
			if (tableList.size() != 0) {
				// params[0] is always null on this path.
				String params[] = new String[1];
				params[0] = schemaName;
				throw new dbexcpException(15013,params);
			}
			// *
			resolveMode = 2;
		}
		else {
			// names of tables
			if (tableList.size() == 0)
				// schema.*
				resolveMode = 1;
		}

		// create a SysColumnDef
		SysColumnDef cd = new SysColumnDef();
	
		// resolve
		switch (resolveMode) {
			// schema.table
			case 0 :
				td = new TypeDescriptor();

				// An unknown schema fails with 15013 before any table is looked up.
				if (td.findByName(new parseToken(schemaName)) == false) {
					String params[] = new String[1];
					params[0] = schemaName;
					throw new dbexcpException(15013,params);
				}
			break;
			// schema.*
			case 1:
				td = new TypeDescriptor();

				if (td.findByName(new parseToken(schemaName)) == false) {
					String params[] = new String[1];
					params[0] = schemaName;
					throw new dbexcpException(15013,params);
				}

				// set table id
				cd.setTableId(td.getTypeId());

				// get table entries   		
				collxnVector v = cd.getRows(1);

				// enumerate 
				for (int i=0;i < v.size();i++)
					// add table name
					tableList.addElement(((SysColumnDef)v.elementAt(i)).getName());
			break;
			// *.*
			case 2:
				// get table entries   		
				v = cd.getRows(0);

				// enumerate 
				for (int i=0;i < v.size();i++)
					// add table name
					tableList.addElement(((SysColumnDef)v.elementAt(i)).getName());
			break;
			// ignore
			default :
			break;
		}
		
		// create a resolved table list
		collxnVector resolved = new collxnVector(tableList.size());

		// iterate through tables and find them
		for (int i=0;i < tableList.size();i++) {
			// get table name 
			String tableName = (String)tableList.elementAt(i);
			// get table def
			TableDef table = TableDef.openByName(td,new parseToken(tableName));
			// not found
			if (table == null) {
				// A name that cannot be opened fails the whole backup with 15009; no table is
				// skipped. A table whose catalog id is 1000 or less is left out without an error.
				String params[] = new String[2];
				params[0] = schemaName;
				params[1] = tableName;
				throw new dbexcpException(15009,params);
			}
                                                 
			// ignore system tables
			if (table.getCatalogId() > 1000)
				resolved.addElement(table);
		}

		// reset with resolved tables
		tableList = resolved;

		// nothing or none found
		if (tableList.size() == 0) {
			// If every table was filtered out, the error reports the name as schema + ".null".
			String params[] = new String[1];
			params[0] = schemaName + "." + "null";
	  		throw new dbexcpException(15009,params);
		}

		// do we have a outputstream already
		if (backupTable == null)
			// make sure directory nanme is valid
			prepareDirectory();
		// lock tables
		lockTables(); 
	}


	/**
	 * Make sure the directory is valid.
	 */
	private void prepareDirectory() throws dbexcpException {
		// The default name is the database name plus "_" plus the first resolved entry. The
		// default directory is <database home>/backup.
		if (fileName == null) {
			// file name
			if (tableList.size() == 0)
				fileName = sessionManager.getCurrentDatabase().getDatabaseName() +			 	"_" + schemaName;
			else
				fileName = sessionManager.getCurrentDatabase().getDatabaseName() +			 	"_" + tableList.elementAt(0);
		}

		if (directory == null) {
			// home
			String home = dbgaProperties.
				getGlobaldbgaProperties().getPropertiesDatabaseHome();

			directory = home + File.separator + "backup";
		}

		// A missing directory is created, and a path that exists but is not a directory is
		// rejected with 75000. Files that BackupFileFilter matches for this file name and ".bak"
		// are then deleted before anything is written.
		File dir = new File(directory);
		try {

			// try to create it, if it does not already exist.
			if (FileDeleter.exists(dir) == false) {
				boolean success = FileDeleter.mkdirs(dir);
				if (!success) {
					// directory can not be created
					String params[] ={ directory + " can not be created"};
					throw new dbexcpException(75000,params);
				}
			} else {
                            // directory already exists, but is it a 
                            // directory?
                            if (FileDeleter.isDirectory(dir) == false) {
                                // not a directory
                                String params[] = {directory + " not a valid directory"};
                                throw new dbexcpException(75000, params);
                            }
			}
			
			// remove old backup files of the same name
			String[] files=null;
			files = FileDeleter.list(dir,new BackupFileFilter(
		                      fileName,".bak"));
				
			// A null listing means nothing is deleted.
			if (files== null) 
				return;
				
			for (int i=0;i<files.length;i++)
			FileDeleter.delete(new File(dir,files[i]));
                                    
		} catch (IOException io) {
			throw new dbexcpException(25419,io.getMessage());
		} 


	}

	/**
	 * Locks tables to be backup
	 */
	private void lockTables()
                throws dbexcpException {
		// database
		database db = sessionManager.getCurrentDatabase();
		// create flags vector
		lockedFlags = new boolean[tableList.size()];

		// loop through tables 
		for (int i=0;i < tableList.size(); i++) {
			// get the table def
			TableDef td = (TableDef)tableList.elementAt(i);
			// lock table
			int lockStatus = db.getLockManager().lock
	 			(db.getTxnManager().getCurrentTransaction(),
	 			new LockId(td.getCatalogId()),	
	 			(byte) 3, 
				true,
				false);
			// got it ?	
			lockedFlags[i] = (lockStatus  == 1); 
		}

		// write out all buffers 
		cacheManager.getCacheManager().writeAllBuffers();
	}

	/**
	 * Unlock all tables
	 */
	private void unlockTables()
                throws dbexcpException {
		if (lockedFlags == null)
			return;
		for (int i=0;i < lockedFlags.length; i++) {
			unlockTable(i);
			lockedFlags[i] = false;
		}
	}

	/**
	 * Unlock table
	 */
	private void unlockTable(int index)
                throws dbexcpException {

		// got it ?	
		if (lockedFlags[index] == false)
			return;

		// get database
		database db = sessionManager.getCurrentDatabase();
		// get the table def
		TableDef td = (TableDef)tableList.elementAt(index);
		// unlock table
		db.getLockManager().unlock
			(db.getTxnManager().getCurrentTransaction(),
			new LockId(td.getCatalogId()),
			(byte) 3);
	}
}
