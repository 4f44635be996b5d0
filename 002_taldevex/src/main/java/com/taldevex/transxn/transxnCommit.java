/*
 * Commits the current transaction. The transaction state is checked, the transaction is validated
 * (with a rollback if that fails), and a prepare step runs for local commits. For XA or prepared
 * transactions a tagged commit record is then built and logged. That record starts with a
 * field-count byte and a prepared flag, followed by tag/length/value fields for the XID,
 * transaction name, audit user, timestamp and application context. computeLogSize and the writes
 * in execute must stay in step, because the buffer is allocated at exactly the computed size.
 * Whether or not a record is written, the transaction ends marked committed in both the
 * transaction and the session.
 */
package com.taldevex.transxn;

import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.cache.CachedPage;
import com.taldevex.command.QueryCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.sprel.SpRelManager;

public class transxnCommit {

    // field ids
    static final int HEADER_FIELDS_1 = 1;	// base record fields
    static final int HEADER_FIELDS_2 = 2;	// record field count

    // version numbers
    static final byte VERSION_XID = 2;		// current version of commit

    // new tags for commit log
    static final byte TAG_XID = 1;			// xid for xa transactions 
    static final byte TAG_CONTEXT_ID = 1;		// context for compatibility
    static final byte TAG_TXN_NAME = 2;		// transaction name if set
    static final byte TAG_USER_NAME = 3;		// user name
    static final byte TAG_TIMESTAMP = 4;		// time/date stamp
    static final byte TAG_APP_CONTEXT = 5;	// application context
    
    public transxnCommit() throws dbexcpException {
    }

    // ---------------------------------------------------------------------
    // Method execute
    // Main committing transaction implementation 
    // ---------------------------------------------------------------------
    public void execute() throws dbexcpException {
        execute(true);
    }

    /**
     * local true is an ordinary commit, which needs state TR_NEW; false commits an already
     * prepared transaction, which needs TR_PREPARED.
     */
    public void execute(boolean local) throws dbexcpException {
        transxnBase trBase = getTxnManager().getCurrentTransaction();

        // With no current transaction the call does nothing.
        if (trBase == null)
            return;

        if (trBase.isInTriggerContext())
            throw new dbexcpException(10055);

        if (local) {
            if (trBase.getTRNState() != transxnBase.TR_NEW)
                throw new dbexcpException(25402, "state: " + trBase.getTRNState());
        }
        else {
            if (trBase.getTRNState() != transxnBase.TR_PREPARED)
                throw new dbexcpException(25402, "state: " + trBase.getTRNState());
        }

        try {
            QueryCommand.validateTransaction(trBase, true);
        }
        catch (dbexcpException e) {
            // On a validation failure the transaction is rolled back; a rollback error becomes a
            // session warning so that the original validation error is what the caller sees.
            try {
                transxnRollback tr = new transxnRollback();
                tr.execute(null);
            }
            catch (dbexcpException e1) {
                getSessionManager().getCurrentSession().addWarning(e1);
            }
            throw e;
        }

        boolean prepared = !local;

        // A non-local commit counts as prepared; a local one depends on what prepareToCommit
        // returns.
        if (local)
            prepared = getTxnManager().prepareToCommit();

        // Only XA or prepared transactions write a commit record; otherwise only the state changes
        // below happen.
        if (trBase.isXA() || prepared) {
            // write commit with XID if XA transaction
        	boolean hasXid = (trBase.getXABase() != null);
            BufferPage xid = null;
            if (hasXid) {
                byte[] xidBytes = trBase.getXABase().getXid().xidToBytes();
                xid = new BufferPage(xidBytes);
            }

            BufferPage transactionName = null;
            if (trBase.getTransactionName() != null)
                transactionName = trBase.getTransactionName();

            boolean extra_audit = sessionManager.getCurrentDatabase().getDbProps().getBooleanValue("database.audit");
            BufferPage userName = null;
            BufferPage appContext = null;
            if (extra_audit) {
                String app_ctx = getCurrentSession().getApplicationContext();
                String user_name = getCurrentSession().getUserName();
                if (app_ctx != null)
                    appContext = new BufferPage(app_ctx);
                userName = new BufferPage(user_name);
            }

            // The buffer gets exactly the computed size, so every byte written below must be
            // counted in computeLogSize.
            int logSize = computeLogSize(xid, transactionName, extra_audit, userName, appContext);
            BufferWriter logRow = new BufferWriter(new BufferPage(new byte[logSize]));

            byte numFieldsToWrite = HEADER_FIELDS_2;
            if (hasXid)
            	numFieldsToWrite += 1;

            logRow.writeByte(numFieldsToWrite);
            // 1 when committing an already prepared transaction
            logRow.writeByte(!local ? (byte) 1 : (byte) 0);
            if (hasXid)
                writeField(logRow, TAG_XID, xid);

            if (transactionName != null) {
                writeField(logRow, TAG_TXN_NAME, transactionName);
            }

            if (extra_audit) {
                writeField(logRow, TAG_USER_NAME, userName);
                // The timestamp is written by hand in tagged layout: tag, length byte 8 and an
                // 8-byte long, the 10 bytes counted in computeLogSize.
                logRow.writeByte(TAG_TIMESTAMP);
                logRow.writeByte((byte) 8);
                logRow.writeLong(System.currentTimeMillis());
                if (appContext != null) {
                    writeField(logRow, TAG_APP_CONTEXT, appContext);
                }
            }
            // Deferred pages are inserted before the commit record; the first one stays latched
            // while the record is logged and is unlatched in the finally block even if logging
            // fails.
            SpRelManager.getInstance().processLockedPages(trBase, false);

            CachedPage pageInsertLatched = trBase.flushDeferredPages();
            try {
                transxnLog logRec = new transxnLog();
                logRec.logWithBuffer((byte) 7, logRow.getBuffer());
            }
            finally {
                if (pageInsertLatched != null)
                    pageInsertLatched.unlatch();
            }
        }

        // The state is set only after any commit record has been logged, and then the transaction
        // is ended.
        trBase.setTRNState(transxnBase.TR_COMMITTED);
        getTxnManager().endTransaction();
        getSessionManager().getCurrentSession().
            setTransactionState(transxnBase.TR_COMMITTED);
    }

    // compute the size of the commit log entry
    private int computeLogSize(BufferPage xid, BufferPage transactionName, boolean extra_audit, BufferPage userName, BufferPage appContext) {
        // Counts the field-count and flag bytes; with no optional fields the record is 2 bytes,
        // and each tagged field adds 1 tag byte plus computeFieldSize.
        int size = HEADER_FIELDS_2; // the base fields for the log record 

        if (xid != null) {
            size += 1 + computeFieldSize(xid);
        }

        if (transactionName != null) {
            size += 1 + computeFieldSize(transactionName);
        }

        if (extra_audit) {
            // add for user name
            size += 1 + computeFieldSize(userName);
            // add for context + length + long timestamp
            size += 1 + 1 + 8;
            if (appContext != null) {
                size += 1 + computeFieldSize(appContext);
            }
        }

        return size;
    }

    // returns size of field length + field
    private int computeFieldSize(BufferPage field) {
        int len = field.getLength();
        // The total is the data length plus the size of its variable-length prefix as given by
        // BufferPage.varLength.
        return len + BufferPage.varLength(len);
    }

    // writes a tagged field (tag + var len + field value) to a buffer
    private void writeField(BufferWriter out, byte field_tag, BufferPage field) {
        // A null field writes nothing, so computeLogSize must also skip it.
        if (field == null)
            return;
        out.writeByte(field_tag);
        out.writePrefixedRange(field);
    }

    private Session getCurrentSession() {
        return getSessionManager().getCurrentSession();
    }

    private sessionManager getSessionManager() {
        return sessionManager.getSessionManager();
    }

    private transxnManager getTxnManager() {
        return transxnManager.getTxnManager();
    }
}
