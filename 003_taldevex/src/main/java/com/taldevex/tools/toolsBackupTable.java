package com.taldevex.tools;

import com.taldevex.backup.backupListener;
import com.taldevex.backup.backupTables;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.jdbc.jdbcConnection;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Runs a backup or restore of tables through backupTables on a connection.
 */
public class toolsBackupTable implements Runnable {

    /*
     * Public State Constants
     */

    public static final int INITIALIZED = 0;
    /**
     * State values returned by status(). run() moves INITIALIZED to PROGRESS, then to COMPLETED,
     * CANCELED or FAILED, and never back.
     */
    public static final int PROGRESS = 1;
    public static final int COMPLETED = 2;
    public static final int FAILED = 3;
    public static final int CANCELED = 4;

    /*
     * Operator Information
     */
    private Connection connection;
    private int operationType;
    private String schemaName;
    private String tableName;
    private int state;
    private OutputStream outputStream;
    private InputStream inputStream;
    private toolsBackupEventListener eventListener;
    private boolean canceled = false;
    private SQLException sqlException;
    private backupListener backupListener;

    /*
     * Private Operation Types
     */
    private static final int BACKUP_OP = 1;
    private static final int RESTORE_OP = 2;


    /**
     * Constructor
     * @param schemaName
     * @param tableName
     * @param oOut
     */
    toolsBackupTable(Connection connection,
                     String schemaName,
                     String tableName,
                     OutputStream oOut,
                     toolsBackupEventListener via) {

        // Schema and table names go through backupTables.convert only when they are non-null; a
        // null name stays null.
        this.connection = connection;

        if (schemaName != null)
             this.schemaName = backupTables.convert(schemaName);
        if (tableName != null)
             this.tableName = backupTables.convert(tableName);
        outputStream = oOut;
        operationType = BACKUP_OP;
        eventListener = via;
        state = INITIALIZED;
    }

    /**
     * Constructor
     * @param tableName
     * @param iIn
     */
    toolsBackupTable(Connection connection,
                     String schemaName,
                     String tableName,
                     InputStream iIn,
                     toolsBackupEventListener via) {

        this.connection = connection;
        if (schemaName != null)
             this.schemaName = backupTables.convert(schemaName);
        if (tableName != null)
             this.tableName = backupTables.convert(tableName);

        // The stream given here is the only one set, so getOutputStream() returns null for a
        // restore.
        inputStream = iIn;
        operationType = RESTORE_OP;
        eventListener = via;
        state = INITIALIZED;
    }

    /**
     * Backup Factory
     * @param connection
     * @param schemaName schema name
     * @param tableName table name
     * @param oOut destination stream for output
     * @param via progress callback
     */
    public static toolsBackupTable backup(Connection connection,
                                          String schemaName,
                                          String tableName,
                                          OutputStream oOut,
                                          toolsBackupEventListener via) {

        return new toolsBackupTable(connection, schemaName, tableName, oOut, via);
    }

    /**
     * Restore Factory
     * @param connection
     * @param schemaName schema name
     * @param tableName table name
     * @param iIn source of the input
     * @param via progress callback
     */
    public static toolsBackupTable restore(Connection connection,
                                           String schemaName,
                                           String tableName,
                                           InputStream iIn,
                                           toolsBackupEventListener via) {

        return new toolsBackupTable(connection, schemaName, tableName, iIn, via);
    }

    /**
     * Returns the connection parameter
     * @return the connection passed by the constructor
     */
    public Connection getConnection() {

        return connection;
    }

    /**
     * Returns the schemaName parameter
     * @return the converted schemaName passed by the constructor
     */
    public String getSchemaName() {

        return schemaName;
    }

    /**
     * Returns the tableName parameter
     * @return the converted tableName passed by the constructor
     */
    public String getTableName() {

        return tableName;
    }

    /**
     * Requests cancellation of the current operation.
     * The implementation checks the request through getCancel().
     */
    public void cancel() {

        // Only sets the flag read by getCancel(). The state becomes CANCELED only when the
        // operation itself returns -1.
        canceled = true;
    }

    /**
     * Returns the current operation state
     * @return one of:
     * INITIALIZED, PROGRESS, COMPLETED, FAILED or CANCELED
     */
    public int status() {

        return state;
    }

    /**
     * Provide access to the raw sqlException
     * @return SQLException
     */
    public SQLException getSQLException() {

       return sqlException;
    }

    /**
     * Run method for executing the operation
     */
    public void run() {

        // Stays 0 on failure, so the final event then reports a count of 0.
        int count = 0;

        // Make sure this call isn't already in progress.
        synchronized (this) {

            // An instance runs once. The check and the move to PROGRESS share one lock, so a
            // second or concurrent run() only reports CANCELED with error 25032 and does no work.
            if (state != INITIALIZED) {

                if (eventListener != null) {

                    String[] ps = {"Object in use"};
                    dbexcpException recongnizedProblem = new dbexcpException(25032,
                                                                            ps);
                    SQLException sqlexcp = recongnizedProblem.getSQLException();
                    eventListener.processEvent(new toolsBackupEvent(this, CANCELED, sqlexcp, 0));
                }
                return;
            }

            state = PROGRESS;
        }

        /*
         * backupListener
         */

        backupListener = new backupListener(this.eventListener);
        // The listener is started before the operation, so it can receive the events passed to it
        // during backup or restore.
        backupListener.start();

        try {

            /*
             * Invoke Selected Operation
             */

            switch (this.operationType) {

                case BACKUP_OP:
                    // The connection must be a jdbcConnection, or this cast throws
                    // ClassCastException.
                    count = ((jdbcConnection) connection).backupTables(this, backupListener);
                    break;

                case RESTORE_OP:
                    count = ((jdbcConnection) connection).restoreTables(this, backupListener);
                    break;
            }

            // a result of -1 means the operation was canceled
            state = (count == -1) ? CANCELED : COMPLETED;

        }
        catch (dbexcpException dbe) {

            // A dbexcpException maps to FAILED. Its SQLException is kept for
            // getSQLException().
            state = FAILED;
            sqlException = dbe.getSQLException();
        }
        catch (RuntimeException re) {

            state = FAILED;
            backupListener.setHaveWork(true, new toolsBackupEvent(this, state, sqlException, count));
            throw re;
        }

        if (backupListener != null) {

            // The final event carries the end state, the SQLException (null unless failed) and the
            // count, which is -1 after a cancel.
            backupListener.setHaveWork(true, new toolsBackupEvent(this, state, sqlException, count));
        }
    }
    /**
     * To be accessed from the backupTable to indicate a cancel request
     * for the current operation.
     */
    public boolean getCancel() {

        // Polled by the backup code while it works; it stays true once cancel() has been called.
        return canceled;
    }

    /*
     * Access to the streams
     */

    public OutputStream getOutputStream() {

        return outputStream;
    }

    public InputStream getInputStream() {

        return inputStream;
    }
}
