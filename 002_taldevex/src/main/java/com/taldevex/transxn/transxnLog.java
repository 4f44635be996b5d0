/*
 * Transaction log record for class type 6. During recovery, redo applies commit, rollback and
 * prepare-related subtypes to the recovery transaction held by the transaction manager. The other
 * methods read commit records (subtype 7) back. The first header byte decides between a legacy
 * layout, in which the transaction name is a length-prefixed field, and a tagged layout. In the
 * tagged layout, readAllCommitFields collects every tag into a map that the header getters then
 * query by the tags defined in transxnCommit.
 */
package com.taldevex.transxn;

import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.WalLogRecord;

// -----------------------------------------------------------------------
// Class implementation of the transxn Log Record,
//-----------------------------------------------------------------------
public class transxnLog
        extends WalLogRecord {

    /**
     * Both flags are tested against the first byte of a commit record.
     */
    private final static int FLAG_COMMITTED = 0x1;
    private final static int FLAG_XA = 0x2;

    private final static byte TXN_NAME_FIELD_ID = 2;

    public transxnLog() {
    }


    public transxnLog(WalLogRecord crec)
            throws dbexcpException {
        this();
        copyFrom(crec);
    }

    public byte getClassType() {
        return 6;
    }

    public BufferPage getTransactionName() throws dbexcpException {

        BufferPage txnName = null;
        // Only commit records (subtype 7) are parsed; any other subtype returns null.
        switch (getSubType()) {
            case 7: {
                BufferReader buf = new BufferReader(getBuffer());
                byte header = buf.readByte();

                boolean isCommitted = ((header & FLAG_COMMITTED) == FLAG_COMMITTED);

                // Old style log with txn name as a prepared field
                if (!((header & FLAG_XA) == FLAG_XA)) {
                    if (isCommitted) {
                        break;
                    }

                    buf.readByte();
                    int txnNameLength = buf.readInt();
                    txnName = buf.readRange(txnNameLength);
                    break;
                }

                // else we are new-style so we may have xid as well as txn name
                // we need to read tags

                // skip the header field count
                buf.readByte();
                byte txnNameTag = 0;

                // Only the first tag is checked, so a name is returned only when the name field
                // comes first; if another field such as the XID comes first, the result is null.
                if (buf.remaining() > 0) {
                    txnNameTag = buf.readByte();
                }

                if ((txnNameTag == TXN_NAME_FIELD_ID))
                    txnName = buf.readPrefixedRange();

                break;
            }
        }
        return txnName;
    }

    public BufferPage getTransactionName(collxnIntToObjHashtable headers) {
        return (BufferPage) headers.get(transxnCommit.TAG_TXN_NAME);
    }

    public BufferPage getUserName(collxnIntToObjHashtable headers) {
        return (BufferPage) headers.get(transxnCommit.TAG_USER_NAME);
    }

    public BufferPage getAppContext(collxnIntToObjHashtable headers) {
        return (BufferPage) headers.get(transxnCommit.TAG_APP_CONTEXT);
    }

    public long getTimeStamp(collxnIntToObjHashtable headers) {
        BufferPage page = (BufferPage) headers.get(transxnCommit.TAG_TIMESTAMP);
        // Returns 0 when no timestamp field exists; otherwise reads a long from offset 0 of the
        // field.
        return page != null ? page.getLong(0) : 0;

    }

    public collxnIntToObjHashtable readAllCommitFields()
            throws dbexcpException {
        collxnIntToObjHashtable map = new collxnIntToObjHashtable();

        // The map stays empty unless the record is subtype 7 with the FLAG_XA bit set.
        switch (getSubType()) {
            case 7: {
                BufferReader buf = new BufferReader(getBuffer());
                byte header = buf.readByte();

                // for now only version 2 has tagged fields
                if ((header & FLAG_XA) == FLAG_XA) {
                    // skip the header field count
                    buf.readByte();
                    while (buf.remaining() > 0) {
                        byte tag = buf.readByte();
                        BufferPage pg = buf.readPrefixedRange();
                        // Tag/value pairs are read until the buffer ends; a repeated tag keeps its
                        // last value.
                        map.put(tag, pg);
                    }
                }
                break;
            }
            default:
                break;
        }
        return map;
    }

    //----------------------------------------------------------
    // method redo
    // redoes this log record
    //----------------------------------------------------------
    public void redo()
            throws dbexcpException {
        transxnBase crt;

        // The recovery transaction is looked up for every subtype, including those the switch
        // ignores.
        crt = initCipher().getRecoveryTransaction(getTxnId());

        switch (getSubType()) {
            case 7: {
                // Commit and rollback records set the final state and end the recovery
                // transaction.
                crt.setTRNState(transxnBase.TR_COMMITTED);
                initCipher().endRecoveryTransaction(getTxnId());
                break;
            }

            case 8: {
                crt.setTRNState(transxnBase.TR_ROLLBACKED);
                initCipher().endRecoveryTransaction(getTxnId());
                break;
            }
            case 29:
                // The record's own position is kept as the prepare LSN, then execution falls into
                // the next case so its buffer is stored as well.
                crt.setPrepareLSN(getLsn());
                // falls through: the prepare record also carries prepared info
            case 30: {
                crt.addToPreparedInfoVec(getBuffer());
                break;
            }
            case 31: {
                // This subtype stores its buffer and marks the recovery transaction as prepared.
                crt.addToPreparedInfoVec(getBuffer());
                crt.setTRNState(transxnBase.TR_PREPARED);
            }
        }
    }

    //----------------------------------------------------------
    // method undo
    // undoes this log record
    //----------------------------------------------------------
    public void undo() {
        // do nothing
    }


    //----------------------------------------------------------
    // method initCipher
    // Returns the transaction manager
    //----------------------------------------------------------
    private transxnManager initCipher() {
        return transxnManager.getTxnManager();
    }

}
