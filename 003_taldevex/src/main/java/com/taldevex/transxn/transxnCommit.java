/*
 * Runs COMMIT for the session's current transaction. It first checks that commit is allowed: not
 * inside a trigger, and in the state that one-phase or second-phase commit needs. It then runs
 * deferred constraint checks, and rolls back if they fail. For XA or two-phase transactions it
 * releases locks, processes deferred pages and writes a type-7 commit log record. Every path that
 * gets past the checks ends the same way: the transaction is marked committed and ended, and the
 * transaction context attribute is removed from the session.
 */
package com.taldevex.transxn;

import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.cache.CachePage;
import com.taldevex.command.ConstraintCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.sprel.LockManager;

/**
 * Represents the command for the COMMIT statement.
 */
public class transxnCommit
{
    public transxnCommit()
        throws dbexcpException
    {
    }

    public void execute()
        throws dbexcpException
    {
        execute(true);
    }

    public void execute(boolean onephase)
        throws dbexcpException
    {
        boolean xa = false;
        
        transxnBase transaction = (transxnBase)txnManager().
                                        getCurrentTransaction();
        
        // With no open transaction, COMMIT is a silent no-op.
        if (transaction == null) {
            return;
        }
        // A commit issued while any trigger is still running on this transaction is rejected.
        if (transaction.isInTriggerContext()) {
            throw new dbexcpException (10055);
        }

        // State check
        if (onephase) {
            // One-phase commit needs a transaction that was never prepared. Second-phase commit
            // needs TR_PREPARED and sets xa, which later becomes the record's 2pc byte.
            if (transaction.getTRNState() != transxnBase.TR_NEW ) {
                throw new dbexcpException (25402, 
                   new String("state: " + transaction.getTRNState()));
            }
        } else {
            if (transaction.getTRNState() != transxnBase.TR_PREPARED) {
                throw new dbexcpException (25402, 
                   new String("state: " + transaction.getTRNState()));
            }
            xa = true;
        }
        // before commit, do deferred constraint check; 
        // roll back if it fails.
        
        try {
            ConstraintCommand.checkDeferred(transaction, true);
        }
        catch (dbexcpException e) {
            // The rollback runs before rethrowing, so a failed deferred check leaves nothing
            // half-committed; the original constraint error is what the caller sees.
            try {
                transxnRollback rb = new transxnRollback();
                rb.execute(null);
            }
            catch (dbexcpException e1) {
                //multiple errors: keep the rollback error as a warning
                sessionManager.getSessionManager();
                sessionManager.getCurrentSession().addWarning(e1);
            }
            throw e;
        }

        boolean twoPhaseCommit = false;

        // Only a one-phase commit asks the manager whether a two-phase commit is needed; that
        // answer can force a commit record even for a non-XA transaction.
        if (onephase) {
            twoPhaseCommit = txnManager().prepareToCommit();
        }
 
        if (transaction.isXA() || twoPhaseCommit) {
            ByteStream txn = null;
            boolean knownXid = (transaction.getXABase() != null);
            if (knownXid) {
                byte[] xid = (transaction.getXABase().getXid().xidToBytes());
                txn = new ByteStream(xid);
            } else if (transaction.getTransactionName() != null) {
                txn = transaction.getTransactionName();
            }
            // Six bytes cover the known flag, the 2pc flag and the four-byte length that
            // transxnLog.getTransactionName reads back; a 20-byte xid gives a 26-byte buffer.
            int bufLen = 6 + (txn==null ? 0 : txn.getLength());
            byte[] buf = new byte[bufLen];
            BufferWriter writer = new BufferWriter(new ByteStream(buf));
            writer.writeByte(knownXid?(byte)1:(byte)0);//says known
            writer.writeByte(xa ?(byte)1:(byte)0);//is 2pc
            if (txn == null) {
                writer.reserve(0);
            } else {
                writer.reserve(txn.getLength());
                writer.writeBuffer(txn);
            }
            //release locks before writing 2pc log records
            LockManager.getLockManager().releaseLocks(transaction, 
                                                      false);
            //process the deferred pages
            CachePage firstPage = transaction.lockDeferredPages();
            // lockDeferredPages leaves its first page pinned while the commit record is written;
            // the finally block releases it even if logging throws.
            try {
                transxnLog log = new transxnLog();
                log.logWithBuffer((byte) 7, 
                                  writer.getBuffer());
            }
            finally {
                if(firstPage != null) {
                    firstPage.release();
                }
            }            
        } 
        
        transaction.setTRNState(transxnBase.TR_COMMITTED);
        txnManager().endTransaction();
        
        sessionManager.getSessionManager();
        // Remove Transaction Context.
        sessionManager.getCurrentSession().removeAttribute(2);
        
    }
    
  private transxnManager txnManager() {
    return (transxnManager)transxnManager.getTxnManager();
  }
}
