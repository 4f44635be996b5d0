package com.taldevex.transxn;

import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.command.commandDML;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.sprel.sprelManager;
import com.taldevex.wal.walLSN;

/**
 * This class implements commit functionality.
 */
public class transxnCommit {
    //2 states of transaction
    static final int TRN_STATE_PREPARED = 1;
    /**
     * State 0 means the transaction is active and neither prepared nor committed; rollback uses
     * state 3, which is set elsewhere as a literal.
     */
    static final int TRN_STATE_COMMITTED = 2;

    // Commit Header: base field count
    static final byte HEADER_BASE_FIELDS = 2;

    // Header: Field ID
    static final byte FIELD_XID              = 1;

    // Field Boolean Flags
    static final byte FLAG_TRUE = 1;

    // Header: Field ID
    static final byte FIELD_TRANSACTION_NAME = 2;
    static final byte FIELD_USER_NAME = 3;
    static final byte FIELD_TIMESTAMP = 4;
    static final byte FIELD_APP_CONTEXT = 5;

    public transxnCommit() throws dbexcpException {
    }
        
    /**
     * Execute all private functions to complete a transaction
     *
     * @exception dbexcpException if transaction can not commit.
     */    
    public void execute() throws dbexcpException {
        execute(true);
    }
        
    /**
     * Commits the current transaction.
     *
     * @param commit true for a one-phase commit, false to commit a
     *               prepared transaction
     * @exception dbexcpException if transaction can not commit.
     */    
    public void execute(boolean commit) throws dbexcpException {
        // During recovery this returns the recovery transaction instead of the session's.
        transxnBase transaction = getTxnManager().getCurrentTransaction();
    
        //There is no transaction don't do anything
        if (transaction == null) {
            return;
        }

        if (transaction.isInTriggerContext()) {
            // commit is not allowed in a trigger
            throw new dbexcpException(10055);
        }

        boolean prepared = false;
        if (commit) {
            //check to make sure that we are in the correct state
            if (transaction.getTRNState() != 0) {
                // A one-phase commit needs an active transaction in state 0. A prepared
                // transaction has to be committed with execute(false).
                throw new dbexcpException(25402, 
                                          "state: " + transaction.getTRNState());
            }
        } else {
            //check to make sure that we are in the correct state
            if (transaction.getTRNState() != TRN_STATE_PREPARED) {
                throw new dbexcpException(25402, 
                                          "state: " + transaction.getTRNState());
            }
            prepared = true;
        }
    
        try {
            // Deferred constraints are checked before anything is logged. If one fails, the
            // transaction is rolled back and the constraint error is rethrown. A rollback failure
            // is only recorded as a warning so it does not hide that error.
            commandDML.processDeferredConstraint(transaction, true);
        } 
        catch (dbexcpException e) {
            try {
                //transaction could be closed by here, it doesn't matter 
                //for our purposes. It just matters that the error we throw
                //is not overwritten.
                new transxnRollback().execute(null);
            } 
            catch (dbexcpException f) {
                getSessionManager().getCurrentSession().
                    addSQLStatementWarning(f);
            }
            throw(e);
        }
    
        boolean writeEndXACommit = false;
        if (commit) {
            // Only a one-phase commit flushes pages here; a prepared transaction was flushed when
            // it was prepared. The result is true only when the transaction has a first LSN,
            // meaning it logged something.
            writeEndXACommit = getTxnManager().prepareToCommit();
        }

        // No commit record is written for a non-XA transaction that logged nothing. It is still
        // marked committed and cleaned up below.
        if (transaction.isXA() || writeEndXACommit) {

            bufferRange xid = null;
            bufferRange transactionName = null;
            boolean xidPresent = (transaction.getXABase() != null);
            if (xidPresent) {
               // The XID is held in its serialized form: a format id, then each id array preceded
               // by a 4-byte length.
               xid = new bufferRange(transaction.getXABase().getXid().xidToBytes());
            }
            if (transaction.getTransactionName() != null) {
                transactionName = transaction.getTransactionName();
            }

            boolean auditLogInfoEnabled = 
                sessionManager.getCurrentDatabase().
                    getAuditLogInfoEnabled();

            // Collect the user name and application context for the audit log
            long timeStamp = 0;
            bufferRange userName = null, appContext = null;
            if (auditLogInfoEnabled) {
                String appContextString = getSessionManager()
                             .getCurrentSession()
                             .getAppContext();

                String userNameString = getSessionManager()
                             .getCurrentSession()
                             .getUserName();

                if (appContextString != null)
                    appContext = new bufferRange(appContextString);
                // The user name is not checked for null. Whether that works depends on the
                // bufferRange constructor.
                userName = new bufferRange(userNameString);
            }

            // The buffer is sized exactly beforehand, so every field written below must match
            // computeRecordSize. For example, with audit on, a 4-byte user name and no XID, name
            // or context: 2 + (1 + 4 + length prefix) + 10.
            int size =
                computeRecordSize(xid, 
                                  transactionName, 
                                  auditLogInfoEnabled, 
                                  userName, 
                                  appContext);

            bufferOutputStream out = 
                new bufferOutputStream(new bufferRange(new byte[size]));

            // BEGIN_TAG ******************************************************

            byte fieldCounts;
            fieldCounts = HEADER_BASE_FIELDS;    //2 base fields
            if (xidPresent) {
                fieldCounts++;                   //Plus the XID field
            }
            out.putByte(fieldCounts);
            // The flag records whether this commit finishes a prepared (two-phase) transaction.
            out.putByte(prepared ? 
                        FLAG_TRUE :
                        (byte)0);

            // XID
            if (xidPresent) {
                putFieldIfPresent(out, FIELD_XID, xid);
            }

            // Write the transaction name
            if (transactionName != null) 
                putFieldIfPresent(out, 
                                  FIELD_TRANSACTION_NAME, 
                                  transactionName);

            // Write the user name
            if (auditLogInfoEnabled) {
                putFieldIfPresent(out, FIELD_USER_NAME, userName);

                //Put COMMIT time-stamp 
                timeStamp = System.currentTimeMillis();
                // The timestamp is written with a fixed length byte of 8 rather than a
                // variable-length prefix. Readers that use getBufferWithLength treat that 8 as the
                // length, which only holds if a length of 8 encodes as a single byte.
                out.putByte(FIELD_TIMESTAMP);
                out.putByte((byte)8);
                out.putLong(timeStamp); 

                //Write application context for the current txn
                if (appContext != null)
                    putFieldIfPresent(out, 
                                      FIELD_APP_CONTEXT, 
                                      appContext); 
            }
            
            // Free table pages
            sprelManager.getSprelManager().freeTablePages(transaction, false);

            // The page list is kept latched until the end log record is written, so the freed
            // pages cannot be reused before the commit is durable.
            cacheCorePage newPageList = transaction.freeDeferredPages();

            // At most one of the two calls is asked to return a page list; the boolean chooses
            // which. Deferred pages take precedence over LOB pages.
            if (newPageList == null) { 
                newPageList = transaction.freeLobPages(true);
            } else {
                transaction.freeLobPages(false);
            }

            walLSN lsn = null;

            try {
                // Record type 7 is the commit record, and transxnLog.redo treats it that way. The
                // latch and page are released even if the write fails.
                lsn = new transxnLog().writeEndLog((byte)7, out.getBufferRange(), newPageList != null);
            } finally {
                // Release the free pages
                if (newPageList != null) {
                    newPageList.releaseLatchAndPage();
                }
            }

            if (lsn != null && transaction.getTxnModifiedReplicatedTables()) {
              sessionManager.getCurrentDatabase().
                setLastReplicatedTabCommitLSN(lsn);
            }
        }
    
        // The state is set before endTransaction, which clears the session's transaction and
        // releases locks.
        transaction.setTRNState(TRN_STATE_COMMITTED);
        getTxnManager().endTransaction();

        //Remove the log-off tables property for the current session
        getSessionManager().getCurrentSession().removeProperty(2);
    }

    private int computeRecordSize(bufferRange xid,
                                  bufferRange transactionName,
                                  boolean auditLogInfoEnabled,
                                  bufferRange userName,
                                  bufferRange appContext) {
        int size = 0;
        // These two bytes are the field count and the prepared flag, matching the first two bytes
        // written in execute.
        size = 2; // number of header fields + commit state

        //Field 1 XID
        if (xid != null) {
            size++; //for 1 byte for field-id
            size += sizeOfRange(xid);
        }

        // Field 2 TransactionName
        if (transactionName != null) {
            size++; //for 1 byte for field-id
            size += sizeOfRange(transactionName);
        }

        //Field 3 userName and field 4 timestamp
        if (auditLogInfoEnabled) {
            size++; //for 1 byte for field-id
            size += sizeOfRange(userName);
            
            // The timestamp takes one id byte, one length byte and an 8-byte long, with no
            // variable-length prefix.
            size += 1 + 1 + 8; //for field-id, size field and a long

            //Field 5 appContext
            if (appContext != null) {
                size++; //for 1 byte for field-id
                size += sizeOfRange(appContext);
            }
        }

        return size;
    }

    /**
     * Size on disk is the data plus its variable-length prefix, matching putBufferWithLength.
     * Passing null throws.
     */
    private int sizeOfRange(bufferRange range) {
        int totalSize = range.getLength();
        int len = range.getLength();
        totalSize += bufferRange.sizeofVariableShort(len);
        return totalSize;
    }

    private void putFieldIfPresent(bufferOutputStream out, 
                                             byte field, bufferRange data) {
        if (data != null) {
            out.putByte(field);
            out.putBufferWithLength(data);
        }
    }
        
    /**
     * Get current session
     *
     * @return     current session
     */
    private session getCurrentSession() {
        return getSessionManager().getCurrentSession();
    }
        
    /**
     * Used to get session manager
     *
     * @return   session manager
     */
    private sessionManager getSessionManager() {
        return sessionManager.getSessionManager();
    }    
        
    /**
     * Used to get transaction manager
     *
     * @return   transaction manager
     */
    private transxnManager getTxnManager() {
        return transxnManager.getTxnManager();
    }
        
}
