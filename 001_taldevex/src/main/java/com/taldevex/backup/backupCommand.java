/*
 * Runs a database backup after checking that the current session may do so, then branches on the
 * configured backup type into one of three flows. The setters must fill the fields before execute
 * is called. The default flow loads a toolsBackup class by name, flushes buffers, takes a
 * checkpoint, collects the data, log and control file names, and hands them to the tool. With
 * roll-forward on, it also records roll-forward info around a log switch. The user-tools flow
 * gives a loaded tool only the user parameter, and the log flow switches logs and passes the user
 * parameter to backupLogs.
 */
package com.taldevex.backup;

import com.taldevex.cache.cacheManager;
import com.taldevex.ckpoint.ckpointManager;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.tools.toolsBackup;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walManager;

import java.io.File;
import java.lang.reflect.Method;

public class backupCommand extends commandDDL {
    /**
     * Fully qualified class name of the backup tool. It is loaded by reflection, needs a
     * no-argument constructor and must implement toolsBackup. The default flow puts in a default
     * name when this is null.
     */
    String toolsBackupImpl;

    /**
     * Passed unchanged to the tool and to backupLogs. In the default flow with roll-forward on, it
     * is also the destination directory when not null.
     */
    String userParam;

    /**
     * Chooses the flow in execute; a value other than the three BACKUP_TYPE constants matches no
     * case there.
     */
    int backupType = 0;

    /**
     * Read only by the default flow; the roll-forward log flow always runs its roll-forward steps.
     */
    boolean rollForward = false;

    static final int BACKUP_TYPE_DEFAULT = 0;

    static final int BACKUP_TYPE_USER_TOOLS = 1;

    static final int BACKUP_TYPE_ROLLFORWARD_LOG = 2;

    /**
     * When toolsBackupImpl equals this name, the default flow also passes the database name and
     * the last on-disk WAL position to the tool through reflective setters.
     */
    static final String HA_BACKUP_CLASS_NAME = "com.taldevex.tools.toolsHaBackup";

    public void setUserToolsBackupImpl(String classname) {
        this.toolsBackupImpl = classname;
    }

    public void setUserParam(String param) {
        this.userParam = param;
    }

    public void setBackupType(int val) {
        this.backupType = val;
    }

    public void setRollForward(boolean val) {
        this.rollForward = val;
    }

    /**
     * Role id 6 skips the catalog DBA check; any other role must pass syscatStatic.checkForDBA, or
     * the command fails with 25031 before any flow starts.
     */
    public void execute() throws dbexcpException {
        session currentSession = sessionManager.getSessionManager().getCurrentSession();
        if ((currentSession.getCurrentRoleId() != 6) && !syscatStatic.checkForDBA(currentSession.getUserId(), currentSession.getCurrentRoleId())) {
            throw new dbexcpException(25031);
        }
        switch (this.backupType) {
            case BACKUP_TYPE_DEFAULT:
                runDefaultBackup();
                break;
            case BACKUP_TYPE_USER_TOOLS:
                runUserToolsBackup();
                break;
            case BACKUP_TYPE_ROLLFORWARD_LOG:
                runRollForwardLogBackup();
                break;
        }
    }

    /**
     * Unlike the default flow, this writes no buffers and takes no checkpoint; the tool gets null
     * where the file list would go, plus the user parameter.
     */
    private void runUserToolsBackup() throws dbexcpException {
        try {
            Class toolsBackupClass = Class.forName(this.toolsBackupImpl);
            try {
                // Checking for the constructor first gives a 25032 with a readable message, rather
                // than whatever newInstance would report.
                toolsBackupClass.getConstructor(null);
            } catch (NoSuchMethodException nsme) {
                throw new dbexcpException(25032, "Default Constructor is not Defined for the backup class " + this.toolsBackupImpl);
            }
            Object obj = toolsBackupClass.newInstance();
            if (!(obj instanceof toolsBackup)) {
                throw new dbexcpException(25029, this.toolsBackupImpl);
            }
            ((toolsBackup) obj).copyDatabaseFiles(null, this.userParam);
        } catch (ClassNotFoundException cnfe) {
            throw new dbexcpException(25030, new Object[]{this.toolsBackupImpl, cnfe.getMessage()});
        } catch (NoClassDefFoundError ncdfe) {
            throw new dbexcpException(25030, new Object[]{this.toolsBackupImpl, ncdfe.getMessage()});

        } catch (dbexcpException e) {
            // Rethrown unchanged so that the specific codes raised above are not rewrapped as
            // 25032 by the Throwable catch.
            throw e;
        } catch (Throwable t) {
            throw new dbexcpException(25032, t.getMessage());
        }
    }

    /**
     * All tool setup errors become dbexcpException before any buffer is written, so a bad class
     * name stops the backup early. Once the inner try is entered, bkupManager.b() runs on every
     * exit from it. With roll-forward on, the header's c() runs on every exit from the outer try.
     */
    private void runDefaultBackup() throws dbexcpException {
        Object obj = null;
        Object backupToolsObj = null;
        Class backupToolsClass;
        backupManager bkupManager = backupManager.getBackupManager();
        boolean useHABackupTools = false;
        try {
            // A null name selects the default tool, so only an explicitly given name can switch on
            // the HA path.
            if (this.toolsBackupImpl == null) {
                this.toolsBackupImpl =
                    "com.taldevex.tools.toolsBackupDefault";
            } else {
                if (this.toolsBackupImpl.equals(HA_BACKUP_CLASS_NAME)) {
                    useHABackupTools = true;
                }
            }
            backupToolsClass = Class.forName(this.toolsBackupImpl);
            try {
                backupToolsClass.getConstructor(null);
            } catch (NoSuchMethodException nsme) {
                throw new dbexcpException(25032, "Default Constructor is not Defined for the backup class " + this.toolsBackupImpl);
            }
            backupToolsObj = backupToolsClass.newInstance();
            if (!(backupToolsObj instanceof toolsBackup)) {
                throw new dbexcpException(25029, this.toolsBackupImpl);
            }
            // HA path: sets the HA LSN on the checkpoint manager, then passes the database name
            // and the file number and byte offset of the last LSN on disk through
            // setDbName(String), setLastFn(int) and setLastOffset(int), each found by reflection.
            // A missing setter is reported as 25032.
            if (useHABackupTools) {
                ckpointManager ckpMgr = ckpointManager.getCheckPointManager();
                ckpMgr.setHaLSN();
                Class[] sarg = new Class[1];
                sarg[0] = String.class;
                Method setDbnameMethod = backupToolsClass.getMethod("setDbName", sarg);
                Object[] iparg = new Object[1];
                iparg[0] = sessionManager.getCurrentDatabase().getDatabaseName();
                setDbnameMethod.invoke(backupToolsObj, iparg);
                walLSN haLSN = walManager.getWalManager().getLastLSNOnDisk();

                // sarg and iparg are reused, so both int setters share the one Integer.TYPE
                // parameter array.
                sarg[0] = Integer.TYPE;
                Method setLastFnMethod = backupToolsClass.getMethod("setLastFn", sarg);
                iparg[0] = new Integer(haLSN.getFileNumber());
                setLastFnMethod.invoke(backupToolsObj, iparg);

                Method setLastOffMethod = backupToolsClass.getMethod("setLastOffset", sarg);
                iparg[0] = new Integer(haLSN.getBytesOffset());
                setLastOffMethod.invoke(backupToolsObj, iparg);
                sessionManager.getCurrentDatabase().setHABackupStarted();
            }
        } catch (ClassNotFoundException cnfe) {
            throw new dbexcpException(25030, new Object[]{this.toolsBackupImpl, cnfe.getMessage()});
        } catch (NoClassDefFoundError ncdfe) {
            throw new dbexcpException(25030, new Object[]{this.toolsBackupImpl, ncdfe.getMessage()});
        } catch (Throwable t) {
            throw new dbexcpException(25032, t.getMessage());
        }
        // The buffer flush and the checkpoint sit outside every try, so a failure here propagates
        // directly and never reaches readRollForwardInfo.
        cacheManager.getCacheManager().writeAllBuffers();
        ckpointManager.getCheckPointManager().checkPoint(true);
        try {
            bkupManager.a();
            if (this.rollForward) {
                bkupManager.getRFLogHeader().b();
            }
            boolean fail = false;
            try {
                // Records roll-forward info with value 5 (the log flow uses 6), then switches the
                // log file and writes log records for the current database before data and logs
                // are synced and their names collected.
                if (this.rollForward) {
                    bkupManager.setRollForwardInfo(5);
                    walManager.getWalManager().switchLogFile();
                    walManager.getWalManager().writeLogRecords(sessionManager.getCurrentDatabase());
                }
                cacheManager.getCacheManager().syncDataPages();
                walManager.getWalManager().syncLogFiles();
                // Order of the list: data file names from the cache manager, then all log file
                // names, then the control file if one is named. For example, three data files and
                // two logs give five or six names.
                collxnVector allFileNames = cacheManager.getCacheManager().getAllDatabaseFileNames();
                allFileNames.addElements(walManager.getWalManager().getAllLogFileNames());
                String controlFileName = sessionManager.getCurrentDatabase().getCtlManager().getCtlFileName();
                if (controlFileName != null) {
                    allFileNames.addElement(controlFileName);
                }
                // toArray yields Object[], so each element is cast into a String[] for the tool; a
                // ClassCastException would be reported as 25032.
                Object[] tempObj = allFileNames.toArray();
                String[] fileNamesArray = new String[tempObj.length];
                for (int i = 0; i < tempObj.length; i++) {
                    fileNamesArray[i] = (String) tempObj[i];
                }
                ((toolsBackup) backupToolsObj).copyDatabaseFiles(fileNamesArray, this.userParam);
                // Destination for bkupManager.a(File) is the user parameter if given; otherwise it
                // is a backup directory under the database.home property, so a home of /db gives
                // /db/backup on Unix.
                if (this.rollForward) {
                    String destination = null;
                    if (this.userParam != null) {
                        destination = this.userParam;
                    } else {
                        destination = sessionManager.getCurrentDatabase().getDbProps().getStrValue("database.home")
                            + File.separator + "backup";
                    }
                    bkupManager.a(new File(destination));
                }
            } catch (dbexcpException e) {
                fail = true;
                throw e;
            } catch (Throwable t) {
                fail = true;
                throw new dbexcpException(25032, t.getMessage());
            } finally {
                // On failure readRollForwardInfo is called first; bkupManager.b() runs on success
                // and failure alike.
                if (fail) {
                    bkupManager.readRollForwardInfo();
                }
                bkupManager.b();
            }
            // Roll-forward info is written inside a top action on the current transaction, and
            // only after the copy succeeded.
            if (this.rollForward) {
                transxnManager.getTxnManager().getCurrentTransaction().setTopAction();
                bkupManager.writeRollForwardInfo();
                transxnManager.getTxnManager().getCurrentTransaction().endTopAction();
            }
        } finally {
            if (this.rollForward) {
                bkupManager.getRFLogHeader().c();
            }
        }
    }

    /**
     * Needs roll-forward enabled, or it fails with 25032 inside the inner try, so
     * readRollForwardInfo and b() still run. Data pages and logs are synced, the log is switched
     * and records written, and the logs are synced again before backupLogs receives the user
     * parameter.
     */
    private void runRollForwardLogBackup() throws dbexcpException {
        backupManager bkupManager = backupManager.getBackupManager();
        try {
            bkupManager.a();
            bkupManager.getRFLogHeader().b();
            boolean fail = false;
            try {
                if (!bkupManager.isRollforwardEnabled()) {
                    throw new dbexcpException(25032,
                        "rollforward not enabled");
                }
                cacheManager.getCacheManager().syncDataPages();
                walManager.getWalManager().syncLogFiles();
                bkupManager.setRollForwardInfo(6);
                walManager.getWalManager().switchLogFile();
                walManager.getWalManager().writeLogRecords(sessionManager.getCurrentDatabase());
                walManager.getWalManager().syncLogFiles();

                (new backupLogs()).backup(this.userParam);

            } catch (dbexcpException e) {
                fail = true;
                // Each failure is printed through the session manager before it is rethrown; any
                // other Exception is wrapped as 25032.
                sessionManager.printErrorInfo("backup log failure: ", e);
                throw e;
            } catch (Exception e) {
                fail = true;
                sessionManager.printErrorInfo("backup log failure: ", e);
                throw new dbexcpException(25032,
                    e.getMessage());
            } finally {
                if (fail) {
                    bkupManager.readRollForwardInfo();
                }
                bkupManager.b();
            }
            // Same as the default flow: roll-forward info is written in a top action only after
            // the logs were handed over.
            transxnManager.getTxnManager().getCurrentTransaction().setTopAction();
            bkupManager.writeRollForwardInfo();
            transxnManager.getTxnManager().getCurrentTransaction().endTopAction();
        } finally {
            bkupManager.getRFLogHeader().c();
        }
    }

    /**
     * Fixed identifier for this command type.
     */
    public int getCommandId() {
        return 37;
    }
}
