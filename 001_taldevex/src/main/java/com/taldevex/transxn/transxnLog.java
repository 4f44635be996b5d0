package com.taldevex.transxn;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.walLogRecord;

/**
 * Transaction logical log record
 */
public class transxnLog extends walLogRecord {

    /**
     * Default constructor 
     */
    public transxnLog() {
    }

    /**
     * Construct a log record from another log record.
     */
    public transxnLog(walLogRecord newRecord) throws dbexcpException {
        this();
        duplicate(newRecord);
    }

    /**
     * Get the class type
     *
     * @return  class Type
     */
    public byte getClassType() {
        return 6;
    }

    /**
     * Get the transaction name from the logical log record
     *
     * @return transaction name
     * @exception dbexcpException if the read fails
     */
    public bufferRange getTransactionName() throws dbexcpException {
        bufferRange transactionName = null;
        switch (getRecType()) {
            case 7: {
                bufferInputStream in = new bufferInputStream(getBufferRange());

                byte fieldCounts = in.getByte();
                // A commit record in the base-field format always has bit 1 set in its count (2 or
                // 3). An older format is assumed when bit 1 is clear.
                boolean lowBitSet = (fieldCounts & 1) == 1;
                //Check for the field header format
                if ((fieldCounts & transxnCommit.HEADER_BASE_FIELDS) != 
                       transxnCommit.HEADER_BASE_FIELDS) {
                    // In that older layout the name is read only when the low bit is clear: a
                    // skipped byte, then an int length and the bytes.
                    if (!lowBitSet) {
                        in.getByte();
                        transactionName = in.getBuffer(in.getInt());
                    }
                    break;
                }

                // Skip the transaction state
                in.getByte();
                byte field = 0;
                // Walk the length-prefixed fields until the name is found or the record ends.
                while (in.getRemaining() > 0) {
                    field = in.getByte();
                    if (field == transxnCommit.FIELD_TRANSACTION_NAME) {
                        transactionName = in.getBufferWithLength();
                        break;
                    }
                    in.getBufferWithLength();
                }
                break;
            }
            default:
                break;
        }
        return transactionName;
    }

    /**
     * Given a hashtable of commit fields return the transaction name
     *
     * @param hashtable of COMMIT fields
     * @return transaction name
     */
    public bufferRange getTransactionName
           (collxnIntToObjHashtable commitFields) {
        return (bufferRange)commitFields.
                   get(transxnCommit.FIELD_TRANSACTION_NAME);
    }

    /**
     * Given a hashtable of commit fields return the user name
     *
     * @param hashtable of COMMIT fields
     * @return user name
     */
    public bufferRange getUserName(collxnIntToObjHashtable commitFields) {
        return (bufferRange)commitFields.
                   get(transxnCommit.FIELD_USER_NAME);
    }

    /**
     * Given a hashtable of commit fields return the timestamp
     *
     * @return timeStamp
     */
    public long getTimeStamp(collxnIntToObjHashtable commitFields) {
        bufferRange timeStampRange = 
                   (bufferRange)commitFields.
                       get(transxnCommit.FIELD_TIMESTAMP);
        long timeStamp = 0;
        if (timeStampRange != null) {
            // The stored value holds the 8 bytes written by transxnCommit, read from offset 0.
            timeStamp = timeStampRange.getLong(0);
        }
        return timeStamp;
    }

    /**
     * Given a hashtable of commit fields return the application context
     *
     * @param hashtable of COMMIT fields
     * @return application context
     */
    public bufferRange getAppContext(collxnIntToObjHashtable commitFields) {
        return (bufferRange)commitFields.
                   get(transxnCommit.FIELD_APP_CONTEXT);
    }

    /** 
     * Read fields of the Commit Log record and return hashtable of fields
     *
     * @exception dbexcpException when read fails
     */
    public collxnIntToObjHashtable readAllCommitFields() 
        throws dbexcpException {
        
        // Each field is stored under its id as a length-prefixed buffer, including the timestamp.
        // A repeated id overwrites the earlier entry.
        int fieldIdx;
        bufferInputStream in = null;
        collxnIntToObjHashtable commitFields = 
            new collxnIntToObjHashtable();
        
        switch(getRecType()) {
            case 7:
                in = new bufferInputStream(getBufferRange());

                boolean writtenXIDCommit = false;
                byte fieldCounts = in.getByte();

                //Check for the field header format
                if ((fieldCounts & transxnCommit.HEADER_BASE_FIELDS) == 
                       transxnCommit.HEADER_BASE_FIELDS) {
                   // Records without the base-field bit come back as an empty table.
                   writtenXIDCommit = true;
                }

                //With the field header format the transaction state
                //comes first, followed by the fields
                if (writtenXIDCommit) {
                    in.getByte();

                    //Read out the fields until the stream has no more bytes.
                    while (true) {
                        if (in.getRemaining() <= 0) {
                            break;
                        }

                        fieldIdx = in.getByte();
                        commitFields.put(fieldIdx, in.getBufferWithLength());
                    }
                }
                break;
                
            default:
                break;
        }

        return commitFields;
    }

    /**
     * Do physical redo on this log record.
     *
     * @exception dbexcpException when redo fails
     */
    public void redo() throws dbexcpException {
        // Get the current transaction for recovery
        transxnBase transaction = 
            getTxnManager().getRecoveryTransaction(getTransactionId());
    
        switch (getRecType()) {
            //Set the transaction state on commit
            case 7:
                transaction.setTRNState(transxnCommit.TRN_STATE_COMMITTED);
                getTxnManager().endRecoveryTransaction(getTransactionId());
                break;

            //Set the transaction state on rollback
            case 8:
                // State 3 is the rolled-back state that endRollback also sets.
                transaction.setTRNState(3);
                getTxnManager().endRecoveryTransaction(getTransactionId());
                break;

            // Records 29, 30 and 31 build the prepared info. Type 31 also marks the transaction
            // prepared, and 29 saves the prepare LSN.
            case 30:
                transaction.addToPreparedInfoVec(getBufferRange());
                break;
        
            case 31:
                transaction.addToPreparedInfoVec(getBufferRange());
                transaction.setTRNState(transxnCommit.TRN_STATE_PREPARED);
                break;

            case 29:
                transaction.setPrepareLSN(this.getLSN());
                transaction.addToPreparedInfoVec(getBufferRange());
                break;

            default:
                break;
        }
    }

    /**
     * Do a physical undo of this log record.
     */
    public void undo() {
    // Do nothing.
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
