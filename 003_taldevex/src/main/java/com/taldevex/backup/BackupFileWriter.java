package com.taldevex.backup;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.dpage.DataPage;
import com.taldevex.dpage.LinkedPageFactory;
import com.taldevex.file.FileDeleter;
import com.taldevex.i18n.i18nManager;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.LogRecordStream;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is the driver for roll forward backup.
 * The class <code>BackupFileWriter</code> writes the pages listed in the
 * roll forward header table to a header file, after which 
 * all relevant WAL files are copied to the backup directory.
 *
 */
public class BackupFileWriter {

	/**
	 * Back root. the directory where the backup files are written
	 */
	private String backupDirectory;
	/**
	 * Backup header manager to handle the roll forward table
	 */
	private RFLogHeader rfLogHeader;
	/**
	 * target WAL files and RFD file in the Backup directory
	 */
	private collxnVector targetFiles;

	/**
	 * Resource bundle string
	 */
	private String resourceBundleName =
		"com.taldevex.resource.resourceBackup";

	/**
	 * Performs backup of the current database.  
	 *
	 * @param backupDir 
	 */
	public void backupTo(String backupDir)
		 throws dbexcpException {

		// A null directory means the same default as backupTables: <database home>/backup.
		if (backupDir==null) {
		String home =  dbgaProperties.getGlobaldbgaProperties().getPropertiesDatabaseHome();
		backupDirectory = home + File.separator + "backup";
		}
		else
		backupDirectory=backupDir;

                // prepareTargets runs first, so nothing is written if any target file already
                // exists. getLogFiles is set only by computeLogFiles during ACTION_NEXT_LOG.
                rfLogHeader=backupManager.getBackupManager().getRFLogHeader(); 	

		prepareTargets();
		writeHeaderFile();
		copyLogFiles();
	}


	/**
	 * write the RFD file for the  minimum log file used for backup
	 */
	private void writeHeaderFile()
                throws dbexcpException {
            // The RFD target is always the last entry of targetFiles, after the WAL targets.
            FileOutputStream os = backupManager.getBackupManager().openRollForwardStream(
            (File)targetFiles.elementAt(targetFiles.size()-1)); 
            writePages(os);
            try {
                 os.flush();
                 os.close();
            } catch (IOException io) {
                 Object[] params = {
                 i18nManager.getString(resourceBundleName,"MSG_ErrorClosingFile")+ 
                 (File)targetFiles.elementAt(targetFiles.size()-1) };

                 throw new dbexcpException(25032, params);
            }               
	}

	/**
	 * Backs up all the WAL files to the directory specified 
	 */
	private void copyLogFiles()
                throws dbexcpException {
                // files to copy from
                collxnVector fromFiles= rfLogHeader.getLogFiles();
                // copy buffer size
                int copyBufferSize=1024000;  
                // Target i is the copy of source i. Both lists are built from the same first..last
                // range in ascending order.
                for (int i=0;i<fromFiles.size();i++) {
                try {
                     backupManager.copyFile((File)fromFiles.elementAt(i),
                                  (File)targetFiles.elementAt(i),
                                  copyBufferSize);
                } catch (IOException io) {
                   Object[] params = {"Copying "+ fromFiles.elementAt(i) };
        
                   throw new dbexcpException(25032, params);
                }
		}
	}

	/**
	 * Prepares or make sure that the Target files do not exist
	 */
	private void prepareTargets()
                 throws dbexcpException {
            File backupDir=new File(backupDirectory);
	    try {
		if (FileDeleter.exists(backupDir) == false) {
		    FileDeleter.mkdirs(backupDir);
		} else {
		    // make sure it is a directory
                    if (FileDeleter.isDirectory(backupDir) == false) {
			// it is not a directory!
			String params[] =
			 	{ backupDirectory + 
		 	  i18nManager.getString(resourceBundleName,"MSG_ErrorNotValidDir") };
			throw new dbexcpException(75000, params);
                    }
                }
                // home
                String home =  dbgaProperties.getGlobaldbgaProperties().getPropertiesDatabaseHome();
                // get name lower case
                String baseName = sessionManager.
                                  getCurrentDatabase().getDatabaseName().toLowerCase();
                // extension
                String extension = ".wal";

                // Targets are named base$count$n.wal. For example, database "Sales", count 2 and
                // file 8 give sales$2$8.wal. Capacity is one slot per WAL file plus one for the
                // RFD.
                int logCount=rfLogHeader.getLogCount();
                // get last log number
                int lastLogNumber=rfLogHeader.getLastLogNumber();
                // get the first log number
                int firstLogNumber=rfLogHeader.getFirstLogNumber();
                // create
                targetFiles = new collxnVector(lastLogNumber - firstLogNumber + 2);
                // log file name
                String fileName = "";
                File   backupFile = null;
                 
                // loop through wal files to be backup
                for (int i = firstLogNumber;i <= lastLogNumber;i++)
                {
                // wal file name 
		fileName = baseName + "$" + logCount +"$" + i + extension;
		// file to be copied to
                backupFile = new File(backupDirectory,fileName);
        	// verify

                if (FileDeleter.exists(backupFile) == true) {
                    Object[] params = {backupDirectory + 
                          File.separator + fileName + " exists" };
                    throw new dbexcpException(25032, params);
                }
		// add to target list
		targetFiles.addElement(backupFile);
            }
            // write RFD

            fileName=backupManager.getRFDName(((RFLogHeader)rfLogHeader).getLogCount());
            backupFile = new File(backupDirectory,fileName);
            if (FileDeleter.exists(backupFile) == true) {
                Object[] params = {backupDirectory + 
                         File.separator + fileName + " exists" };
                throw new dbexcpException(25032, params);
            }
            // add to the target list
            targetFiles.addElement(backupFile);
            } catch (IOException io) {
              String[] params =
              { backupDirectory + 
                i18nManager.getString(resourceBundleName,"MSG_ErrorCanNotBeCreated") };
              throw new dbexcpException(75000, params);
           }
	}

	/**
	 * Write all affected pages to the RFD file
	 *
	 * @param os stream of the RFD file
	 */
	private void writePages(FileOutputStream os)
                 throws dbexcpException {
                 // Each page is written as its page number (int), its byte length (int) and then
                 // its raw bytes. Keys up to 3 are header fields. An entry with value 14 is
                 // written only if the page currently has type 14.
                 LinkedPageFactory lpf=
                 LinkedPageFactory.INSTANCE;

                 Class linkClass=null;
                 Object obj=null;

                 LogRecordStream rs=new LogRecordStream();
                 rs.open();
                 // initial data page
                 DataPage dp=null;

                 while (rs.next()) {
                       // skip the header fields
                       if (rs.getKey()<=3)
                           continue;
                       dp=fetchPage(rs.getKey()); 
                       if ((rs.getValue()==14) && (dp.getPageType()!=14))
                           continue; 
                   try {
                         dp.prepareForWrite(1);
                         DataOutputStream ds=new DataOutputStream(os);
                         ds.writeInt(dp.getPageNumber());
                         ds.writeInt(dp.getBytes().length);
                         os.write(dp.getBytes());
                   } catch (IOException io) {
                        Object[] params = {
                        i18nManager.getString(resourceBundleName,"MSG_ErrorWritePages")+
                        dp.getPageNumber() };

                        throw new dbexcpException(25032, params);
                   }
		}
	}

	/**
	 * read data page from DB file
	 *
	 * @param logId page number
	 */
	private DataPage fetchPage(int logId)
                 throws dbexcpException {
                 // The page is read from the database file. If its log address file number is 0,
                 // or above the header's last log number, the backup aborts with 25032.
                 DataPage page=(DataPage)
                 LinkedPageFactory.INSTANCE.makePage(logId);
                 try {
                       sessionManager.getCurrentDatabase().
                       getDatabaseFile(logId).
                       readPage(page);
                 } catch (IOException io) {
                       String[] params =
                       {"can not read page: " +  logId};
                       throw new dbexcpException(25032,params);
                 }
                 if ((page.getLogAddress().getFileNumber()==0) ||
                           (page.getLogAddress().getFileNumber()>
                             rfLogHeader.getLastLogNumber()))
                     {
                       String[] params =
                       {"can not backup page: " +  logId};
                       // page can not be backed up
                       throw new dbexcpException(25032,params);
                 }
                 return page;
	}

	}
