/*
 * Runs a backup statement whose settings the parser fills in through the setters. execute checks
 * the session's rights, then dispatches on backupType: a full copy through a pluggable toolsBackup
 * class, a tables copy through a named toolsBackup class, or a log backup written by
 * BackupFileWriter. Full and log backups run between backupManager.beginBackup and endBackup, and
 * flush data pages and log files first. When roll-forward applies, they hold the roll-forward
 * header lock throughout, re-read roll-forward info on failure, and write it inside a top action
 * on success.
 */
package com.taldevex.backup;

import com.taldevex.cache.cacheManager;
import com.taldevex.ckpoint.CheckPointManager;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.tools.toolsBackup;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.WalManager;

import java.io.File;

/** 
 * Backup command
 */		

public class backupCommand extends TransactionalCommand
{
    /**
     * Fully qualified class name of a toolsBackup implementation; for a full backup, null is
     * replaced by the default implementation.
     */
    String userToolsBackupImpl;
    /**
     * Destination string handed to the backup implementation or BackupFileWriter; for a
     * roll-forward full backup, null means the backup folder under the database home.
     */
    String userParam;
    int backupType = BACKUP_TYPE_FULL;
    /**
     * Read only by the full backup path; the log backup always does roll-forward work.
     */
    boolean rollForward = false;
    
    static final int BACKUP_TYPE_FULL = 0;
    static final int BACKUP_TYPE_TABLES = 1;
    static final int BACKUP_TYPE_LOG = 2;
    
    public void setUserToolsBackupImpl(String userToolsBackupImpl) {
        this.userToolsBackupImpl = userToolsBackupImpl;
    }
    
    public void setUserParam(String userParam) {
        this.userParam = userParam;
    }

    public void setBackupType(int backupType) {
        this.backupType = backupType;
    }

    public void setRollForward(boolean rollForward) {
        this.rollForward = rollForward;
    }
    
    public void execute()
        throws dbexcpException
    {
        sessionManager.getSessionManager();
        UserSession session = sessionManager.getCurrentSession();
        // A fetch size of 6 skips the check; any other session must pass PasswordHasher.isSysAdmin
        // with its max rows and fetch size, or error 25031 is thrown.
        if (session.getFetchSize() != 6)
            if (!PasswordHasher.isSysAdmin(session.getMaxRows(), session.getFetchSize()))
                throw new dbexcpException(25031);

        // A backupType outside the three constants matches no case, so execute returns without
        // doing anything.
        switch (backupType) {
	        case BACKUP_TYPE_FULL:
            backupDatabase();
	        break;
	        case BACKUP_TYPE_TABLES:
                backupWithUserTool();
	        break;
	        case BACKUP_TYPE_LOG:
	        backupLog();
	        break;
        }
    }

    private void backupWithUserTool() throws dbexcpException {
	try {
	// The class is loaded without initializing it. A public no-argument constructor and the
	// toolsBackup type are checked before instantiation, so each failure gets its own error code.
	Class clazz = Class.forName(userToolsBackupImpl, false, backupCommand.class.getClassLoader());
	try{
	    clazz.getConstructor(null);
	}catch(NoSuchMethodException e1){
	    throw new dbexcpException(25032, "Default Constructor is not Defined for the backup class "+userToolsBackupImpl);
	}
	if (!toolsBackup.class.isAssignableFrom(clazz))
	    throw new dbexcpException(25029, userToolsBackupImpl);
	Object object = clazz.newInstance();
    	toolsBackup backup = (toolsBackup) object;
    	// Unlike the full backup, this passes null as the file list.
    	backup.copyDatabaseFiles(null, userParam);
        }
        catch (ClassNotFoundException c) {
        throw new dbexcpException(25030, new Object[]{userToolsBackupImpl, c.getMessage()});
        }
        catch (dbexcpException e) {
        // Rethrown unchanged so the specific codes above are not rewrapped by the generic catch
        // below.
        throw (e);
        }
        catch (Exception ex) {
        throw new dbexcpException(25032, ex.getMessage());
        }	
    }
    
    /**
     * Checkpoints before anything else. The copy itself runs between beginBackup and endBackup,
     * while roll-forward info is written only after endBackup succeeds.
     */
    private void backupDatabase() throws dbexcpException {
        boolean error = false;
        
        backupManager bkpMgr = backupManager.getBackupManager();

        CheckPointManager chk = CheckPointManager.getCurrent();

        // checkpoint before the backup
        chk.checkpoint(false);
        
        // the started database backup
        try {
            // Acquires the backup latch and sets backupRunning; the inner finally's endBackup
            // releases both on every path.
            bkpMgr.beginBackup();

            // lock the roll-forward header while the backup runs
            if (rollForward) {
                // Locked here and unlocked in the outer finally, so the lock spans endBackup and
                // the roll-forward write as well.
                RFLogHeader rfLogHeader = bkpMgr.getRFLogHeader();
                rfLogHeader.lockHeader();
            }

            try {
                if (rollForward) {
                 // Roll-forward state 5 is recorded and a new log file started before the flushes
                 // below.
                 bkpMgr.setRollForwardInfo(5);
                 WalManager.getCurrentWalManager().switchLogFile();
                }
                // Data pages are flushed before log files, so the files copied below hold all
                // writes made so far.
                cacheManager.getCacheManager().syncDataPages();
                WalManager.getCurrentWalManager().syncAllFiles();
            
                // retrieve full class name for user implementation of back up
                // restore, if specified.  otherwise, use default implementation
                if (userToolsBackupImpl == null)
	                userToolsBackupImpl = "com.taldevex.tools.toolsBackupDefault";

	            Class clazz = Class.forName(userToolsBackupImpl, false, backupCommand.class.getClassLoader());
	            try{
	                clazz.getConstructor(null);
	            }catch(NoSuchMethodException e1){
		            error = true;
	                throw new dbexcpException(25032, "Default Constructor is not Defined for the backup class "+userToolsBackupImpl);
	            }
	            if (!toolsBackup.class.isAssignableFrom(clazz))
	                throw new dbexcpException(25029, userToolsBackupImpl);
	            Object object = clazz.newInstance();
            	toolsBackup backup = (toolsBackup) object;

                // calculate and pass an array of filenames to the backup
                // implementation
        
                collxnVector fileVector = cacheManager.getCacheManager().getAllDatabaseFileNames();
                // Log file names come after database file names; the copy into a String array
                // requires every element to be a String.
                fileVector.addElements(WalManager.getCurrentWalManager().getLogFileNames());
                Object fileObjList[] = fileVector.toArray();
                String fileList[] = new String[fileObjList.length];
                fileVector.elements();
                for (int i=0; i<fileObjList.length; i++)
                    fileList[i] = (String)fileObjList[i];
                
                // now perform backup
            	backup.copyDatabaseFiles(fileList, userParam);
                // The stream opened here starts with the roll-forward header; when the path is a
                // directory, the file name comes from backupManager.getRFDName.
                if (rollForward) {
                    String path = userParam;
                    if (path == null)
                        path = dbgaProperties.getGlobaldbgaProperties().getPropertiesDatabaseHome() + File.separator + "backup";
                    bkpMgr.openRollForwardStream(new File(path));
                }
            }
            catch (ClassNotFoundException c) {
                // Each catch sets error so the finally re-reads roll-forward info before
                // endBackup.
                error = true;
                throw new dbexcpException(25030, new Object[]{userToolsBackupImpl, c.getMessage()});
            }
            catch (dbexcpException e) {
                error = true;
                throw (e);
            }
            catch (Exception ex) {
                error = true;
                throw new dbexcpException(25032, ex.getMessage());
            }
            finally {
                if (error)
                    bkpMgr.readRollForwardInfo();
                bkpMgr.endBackup();
            }
            
            // Reached only when the copy succeeded; the roll-forward write runs as a top action of
            // the current transaction.
            if (rollForward) {
                transxnManager.getTxnManager().getCurrentTransaction().setTopAction();
                bkpMgr.writeRollForwardInfo();
                transxnManager.getTxnManager().getCurrentTransaction().endTopAction();
            }
        }
        // do the finally clause for rfd
        finally {
            if (rollForward) {
                RFLogHeader rfLogHeader = bkpMgr.getRFLogHeader();
                rfLogHeader.unlockHeader();
            }
        }
    }
    
    /**
     * Fails with 25032 unless roll-forward is enabled. It flushes, records state 6, switches the
     * log file and flushes again, then BackupFileWriter writes to userParam.
     */
    private void backupLog() throws dbexcpException {
        backupManager bkpMgr = backupManager.getBackupManager();
        try {
            bkpMgr.beginBackup();

            // lock the roll-forward header while the backup runs
            RFLogHeader rfLogHeader = bkpMgr.getRFLogHeader();
            // Locked before the inner try; the outer finally unlocks it even if a later step
            // fails.
            rfLogHeader.lockHeader();

            boolean rfdFailed = false;
            try {
                // This exception is caught by the first catch below, so it is logged and rfdFailed
                // is set like any other failure.
                if (!bkpMgr.isRollforwardEnabled())
                    throw new dbexcpException(25032, "rollforward not enabled");

                cacheManager.getCacheManager().syncDataPages();
                WalManager.getCurrentWalManager().syncAllFiles();

                bkpMgr.setRollForwardInfo(6);
                WalManager.getCurrentWalManager().switchLogFile();
                // Flushed a second time after the switch, so files are synced both before and
                // after it.
                WalManager.getCurrentWalManager().syncAllFiles();

                BackupFileWriter backupWriter = new BackupFileWriter();
                backupWriter.backupTo(userParam);

            }
            catch (dbexcpException e) {
                // Failures are printed through printErrorInfo and flagged, so the finally re-reads
                // roll-forward info before endBackup.
                rfdFailed = true;
                sessionManager.printErrorInfo("backup log failure: ", e);
                throw (e);
            }
            catch (Exception ex) {
                rfdFailed = true;
                sessionManager.printErrorInfo("backup log failure: ", ex);
                throw new dbexcpException(25032, ex.getMessage());
            }
            finally {
                if (rfdFailed)
                    bkpMgr.readRollForwardInfo();
                bkpMgr.endBackup();
            }

            // Roll-forward info is written only on success, after endBackup, inside a top action.
            transxnManager.getTxnManager().getCurrentTransaction().setTopAction();
            bkpMgr.writeRollForwardInfo();
            transxnManager.getTxnManager().getCurrentTransaction().endTopAction();
        }
        finally {
            RFLogHeader rfLogHeader = bkpMgr.getRFLogHeader();
            rfLogHeader.unlockHeader();
        }
    }

    public int getCommandId() {
        return 37;
    }
}
