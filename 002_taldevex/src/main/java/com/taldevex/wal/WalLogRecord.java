/*
 * Models one write-ahead log record: a fixed header of three log positions (its own, the previous
 * one of its transaction, and the next to undo), four type bytes, a page number and a transaction
 * id, followed by an optional payload. The log* methods fill the header from the current
 * transaction through populateLog, pass the record to WalManager.allocateLsn to get its position,
 * and then update the transaction's last/undo positions and, for page records, the page's stored
 * position. writeTo and readRecord share one byte layout, so a change to either must be mirrored
 * in the other. redo and undo dispatch on the sub type and, for payload records, on the first
 * payload byte to SpaceLogRecord or TableLogRecord.
 */
package com.taldevex.wal;

import com.taldevex.buffer.DataBuffer;
import com.taldevex.buffer.WriteBuffer;
import com.taldevex.cache.CachedPage;
import com.taldevex.cache.cacheManager;
import com.taldevex.crypto.DatabaseCipher;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;
import com.taldevex.dpage.DataPageFactory;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.SpaceLogRecord;
import com.taldevex.table.TableLogRecord;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

import java.io.EOFException;
import java.io.IOException;

public class WalLogRecord implements WalConstants {

    /**
     * Leaves the header unset; a setter or log* method must fill it before writeTo, which
     * dereferences m_LSN.
     */
    public WalLogRecord() {
        initCipher();
        m_buffer = null;
    }

    /**
     * initCipher runs before readRecord because the payload is decrypted there whenever a cipher
     * exists.
     */
    public WalLogRecord(WalFile logFile, WalPosition p_LSN) throws dbexcpException {
        // Read the record from the given log file
        initCipher();
        readRecord(logFile, p_LSN);
    }

    /**
     * Takes the header and a payload copy from p_Record, but initCipher is not called, so this
     * record's cipher stays null.
     */
    public WalLogRecord(WalLogRecord p_Record) throws dbexcpException {
        copyFrom(p_Record);
    }

    protected void setClassType(byte p_classType) {
        m_classType = p_classType;
    }

    /**
     * Writes in the order own position, previous, undo, class type, log type, sub type, page type,
     * page number, transaction id, payload length, payload. readRecord parses exactly this
     * sequence. hasRoom is asked once for the whole record size before any header bytes go into
     * the buffer.
     */
    public void writeTo(WalFile logFile) throws dbexcpException {
        try {
            // write out control information
            boolean enoughSpace = logFile.hasRoom(getRecordSize());
            WriteBuffer fbBuffer = logFile.getBuffer();
            // Null previous and undo positions are stored as (0,0); readers treat row 0 as "none".
            WalPosition nullLsn = new WalPosition(0, 0);
            m_LSN.writeTo(fbBuffer);
            if (m_PrevLSN == null) {
                nullLsn.writeTo(fbBuffer);
            } else {
                m_PrevLSN.writeTo(fbBuffer);
            }

            if (m_UndoLSN == null) {
                nullLsn.writeTo(fbBuffer);
            } else {
                m_UndoLSN.writeTo(fbBuffer);
            }

            // write the rest of the header
            fbBuffer.writeByte(m_classType);
            fbBuffer.writeByte(m_logType);
            fbBuffer.writeByte(m_subType);
            fbBuffer.writeByte(m_pageType);
            fbBuffer.writeInt(m_pageno);
            fbBuffer.writeInt(m_txnID);

            // write out the buffer with the data
            if (m_buffer != null) {
                DataBuffer buffer = m_buffer;

                // encrypt the buffer if required
                if (cipher != null) {
                    byte[] rawData = buffer.getData();
                    byte[] encrData = new byte[rawData.length];
                    cipher.encrypt(rawData, 0, encrData, 0, rawData.length);
                    buffer = new DataBuffer(encrData);
                }

                // write total length of m_buffer
                fbBuffer.writeInt(buffer.getLength());

                // With room, the payload is appended to the write buffer after the header.
                // Otherwise flushBuffer is called first and the payload is then written through
                // writeBuffer.
                if (enoughSpace) {
                    fbBuffer.writeRange(buffer);
                } else {
                    logFile.flushBuffer();
                    logFile.writeBuffer(buffer);
                }
            } else {
                // write 0 length
                fbBuffer.writeInt(0);
            }
        } catch (IOException ex) {
            // Write failures surface with code 60000, the same code readRecord uses for read
            // failures.
            throw new dbexcpException(60000,
                ex.toString());
        }
    }

    /**
     * The header is three positions, four single bytes and three ints (page number, transaction
     * id, payload length). readRecord's offsets assume 8 bytes per position, so the header is 24 +
     * 4 + 12 = 40 bytes. A record with a 100-byte payload therefore counts as 140.
     */
    public int getRecordSize() {
        //h_LSN, p_PrevLSN, p_UndoLSN, classType, logType, subType, pageType, pageno, txnId, buffer.length
        int recordSize = WalPosition.sizeInBytes() +
            WalPosition.sizeInBytes() + WalPosition.sizeInBytes() + 1 + 1 +
            1 + 1 + 4 + 4 + 4;
        // With no payload the result is the bare header size, which readRecord relies on when it
        // sizes its first read.
        if (m_buffer != null)
            recordSize += m_buffer.getLength();
        return recordSize;
    }

    public byte getClassType() {
        return m_classType;
    }

    public byte getLogType() {
        return m_logType;
    }

    public DataBuffer getBuffer() {
        return m_buffer;
    }

    public void setPageType(byte p_pageType) {
        m_pageType = p_pageType;
    }

    public byte getVersion() {
        return 1;
    }

    public void setLogType(byte p_logType) {
        m_logType = p_logType;
    }

    public void setPageNumber(int p_pageNo) {
        m_pageno = p_pageNo;
    }

    public void noOp(int p_prevTrnState) {
    }

    public void setBuffer(DataBuffer p_buffer) {
        m_buffer = p_buffer;
    }

    public void setLsn(WalPosition p_LSN) {
        m_LSN = p_LSN;
    }

    public WalPosition getLsn() {
        return m_LSN;
    }

    public void setPrevLsn(WalPosition p_PrevLSN) {
        m_PrevLSN = p_PrevLSN;
    }

    public WalPosition getPrevLsn() {
        return m_PrevLSN;
    }

    public void setUndoLsn(WalPosition p_UndoLSN) {
        m_UndoLSN = p_UndoLSN;
    }

    public WalPosition getUndoLsn() {
        return m_UndoLSN;
    }

    public int getTxnId() {
        return m_txnID;
    }

    public int getPageNumber() {
        return m_pageno;
    }

    public int getPageType() {
        return m_pageType;
    }

    public void setSubType(byte p_subType) {
        m_subType = p_subType;
    }

    public byte getSubType() {
        return m_subType;
    }

    public String toString() {
        return "walLogRecord {" + "LSN:  " + m_LSN + " Prev: " + m_PrevLSN +
            " Undo: " + m_UndoLSN + " TxnID: " + m_txnID + " CT: " +
            m_classType + " LT: " + m_logType + " RT: " + m_subType + " PT: " +
            m_pageType + " PG: " + m_pageno + "\n    " + "Buf:  " + m_buffer +
            " }";
    }

    /**
     * The position objects are shared by reference with p_Record. Only the payload goes through
     * DataBuffer.copy.
     */
    protected void copyFrom(WalLogRecord p_Record) throws dbexcpException {
        m_classType = p_Record.m_classType;
        m_logType = p_Record.m_logType;
        m_subType = p_Record.m_subType;
        m_pageType = p_Record.m_pageType;
        m_pageno = p_Record.m_pageno;
        m_txnID = p_Record.m_txnID;
        m_LSN = p_Record.m_LSN;
        m_PrevLSN = p_Record.m_PrevLSN;
        m_UndoLSN = p_Record.m_UndoLSN;
        if (p_Record.m_buffer != null)
            m_buffer = p_Record.m_buffer.copy();
        else
            m_buffer = null;
    }

    /**
     * Covers log types 1 (logUpdate), 3 (logInsert), 8 (logDelete) and 7 (the type isCompensation
     * tests). Type 2 from logUndoRecord is excluded.
     */
    public boolean isRedoable() {
        return m_logType == 1 || m_logType == 3 || m_logType == 8 || m_logType == 7;
    }

    /**
     * Adds types 4 and 9, the types written by logPageAction and logPageRedoOnly, to the redoable
     * set.
     */
    public boolean isRedoableOrPageAction() {
        return m_logType == 1 || m_logType == 3 || m_logType == 8 ||
               m_logType == 4 || m_logType == 9 || m_logType == 7;
    }

    public boolean isTopActionRecord() {
        return (m_logType == 4 ||
                        m_logType == 9) ? true : false;
    }

    public boolean isCompensation() {
        return (m_logType == 7) ? true : false;
    }

    /**
     * Types 8 and 9 come from logDelete and logPageRedoOnly.
     */
    public boolean isPageUndo() {
        return (m_logType == 8 ||
                        m_logType == 9) ? true : false;
    }

    public boolean isSubTypeEight() {
        return m_subType == 8;
    }

    public boolean isSubTypeSeven() {
        return m_subType == 7;
    }

    public boolean isClassTypeTwo() {
        return m_classType == 2;
    }

    /**
     * The page comes from the shared cache manager; the caller must release it, as isRedoNeeded
     * does.
     */
    protected DataPage fetchPage(int p_pageno) throws dbexcpException {
        // Fetch the page from the cache
        return (DataPage) cacheManager.getCacheManager().
            getPage(p_pageno, DataPageFactory.INSTANCE);
    }

    /**
     * Redo is needed only when this record's position is strictly greater than the one stored on
     * the page. For example, record (3,120) against page (3,80) returns true, while page (3,120)
     * returns false because the change is already on the page.
     */
    protected boolean isRedoNeededAfterPage(CachedPage pageObj) {
        WalPosition pageLSN = new WalPosition(pageObj.getLsnRow(), pageObj.getLsnCol());
        if (this.getLsn().compareTo(pageLSN) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Page number 0 is what setPageInfo stores for records without a page, so those are always
     * redone without touching the cache.
     */
    protected boolean isRedoNeeded() throws dbexcpException {
        boolean redoFlag = false;

        // Special case, not a page record
        if (this.getPageNumber() == 0)
            return true;

        CachedPage fsrcpage = fetchPage(this.getPageNumber());

        redoFlag = isRedoNeededAfterPage(fsrcpage);

        // The page is released once its stored position has been compared.
        fsrcpage.release();

        return redoFlag;
    }

    /**
     * A null page clears both fields to 0, the value isRedoNeeded reads as "not a page record".
     */
    protected void setPageInfo(CachedPage p_DstPage) {
        if (p_DstPage != null) {
            m_pageType = (byte) p_DstPage.getPageType();
            m_pageno = p_DstPage.getPageNumber();
        } else {
            m_pageType = 0;
            m_pageno = 0;
        }
    }

    /**
     * Runs the same steps as logPageActionWithBase, using the calling thread's current
     * transaction.
     */
    protected WalPosition logPageAction(CachedPage p_DstPage, byte p_subType,
                                                    WalLogRecord p_Parent) throws
        dbexcpException {
        return logPageActionWithBase(p_DstPage, p_subType, p_Parent,
                                                              currentTransaction());
    }

    /**
     * Log type 4 takes its undo position from p_Parent or the transaction's open top action. The
     * order matters: populate, allocate a position, stamp it on the page, record it as the
     * transaction's last position. Finally the transaction's next undo is set to this record's own
     * undo position rather than to its new position.
     */
    protected WalPosition logPageActionWithBase(CachedPage p_DstPage, byte p_subType,
                                                    WalLogRecord p_Parent, transxnBase txnBase) throws
        dbexcpException {
        populateLogPageWithBase((byte) 4, p_subType, p_DstPage, p_Parent, txnBase);
        WalPosition h_LSN = WalManager.getInstance().allocateLsn(this);
        setPageLsn(p_DstPage, h_LSN);
        setLastLsn(h_LSN, txnBase);
        setNextUndoLsn(m_UndoLSN, txnBase);
        return h_LSN;
    }

    /**
     * Same as logPageRedoOnlyWithBase, using the current transaction.
     */
    protected WalPosition logPageRedoOnly(CachedPage p_DstPage, byte p_subType,
                                                      WalLogRecord p_Parent) throws
        dbexcpException {
        return logPageRedoOnlyWithBase(p_DstPage, p_subType, p_Parent,
                                                                currentTransaction());
    }

    /**
     * Identical to logPageActionWithBase except for log type 9, which isPageUndo and
     * isTopActionRecord also test.
     */
    protected WalPosition logPageRedoOnlyWithBase(CachedPage p_DstPage, byte p_subType,
                                                      WalLogRecord p_Parent,
                                                      transxnBase txnBase) throws
        dbexcpException {
        populateLogPageWithBase((byte) 9, p_subType, p_DstPage, p_Parent, txnBase);
        WalPosition h_LSN = WalManager.getInstance().allocateLsn(this);
        setPageLsn(p_DstPage, h_LSN);
        setLastLsn(h_LSN, txnBase);
        setNextUndoLsn(m_UndoLSN, txnBase);
        return h_LSN;
    }

    /**
     * Neither stamps the page nor changes the transaction's next undo position; only the last
     * position is updated.
     */
    protected WalPosition logRecordOnPage(byte p_logType, byte
                                                       p_subType, CachedPage p_DstPage,transxnBase txnBase
                                                       ) throws dbexcpException {
        populateLogPageWithBase(p_logType, p_subType, p_DstPage, null, txnBase);
        WalPosition h_LSN = WalManager.getInstance().allocateLsn(this);
        setLastLsn(h_LSN, txnBase);
        return h_LSN;
    }

    /**
     * Adds the page stamp to logRecordOnPage, so a later isRedoNeeded on that page compares
     * against this record.
     */
    protected WalPosition logPageRecord(byte p_logType, byte
                                                     p_subType, CachedPage p_DstPage,transxnBase txnBase) throws
        dbexcpException {
        WalPosition h_LSN = logRecordOnPage(p_logType, p_subType, p_DstPage,txnBase);
        if (p_DstPage != null)
            setPageLsn(p_DstPage, h_LSN);
        return h_LSN;
    }

    // Insert record
    protected WalPosition logInsert(CachedPage p_DstPage, byte p_subType,transxnBase txnBase) throws
        dbexcpException {
        // Log type 3. Setting both last and undo positions puts this insert at the head of the
        // transaction's undo chain.
        WalPosition h_LSN = logPageRecord((byte) 3, p_subType, p_DstPage,txnBase);
        setLastAndUndoLsn(h_LSN, txnBase);
        return h_LSN;
    }

    protected WalPosition logInsertSimple(CachedPage p_DstPage, byte p_subType) throws
        dbexcpException {
        transxnBase txnBase = currentTransaction();
        return logInsert(p_DstPage, p_subType,txnBase);
    }

    /**
     * Log type 8, with the same last-and-undo update as logInsert.
     */
    protected WalPosition logDelete(CachedPage p_DstPage, byte p_subType,transxnBase txnBase) throws
        dbexcpException {
        WalPosition h_LSN = logPageRecord((byte) 8, p_subType, p_DstPage,txnBase);
        setLastAndUndoLsn(h_LSN, txnBase);
        return h_LSN;
    }

    protected WalPosition logDeleteSimple(CachedPage p_DstPage, byte p_subType) throws
        dbexcpException {

        transxnBase txnBase = currentTransaction();

        return logDelete(p_DstPage, p_subType,txnBase);
    }

    protected WalPosition logUpdate(CachedPage p_DstPage, byte p_subType) throws
        dbexcpException {
        transxnBase txnBase = currentTransaction();
        return logUpdate(p_DstPage, p_subType,txnBase);
    }

    /**
     * Log type 1 updates only the transaction's last position, leaving its next undo position
     * where it was.
     */
    protected WalPosition logUpdate(CachedPage p_DstPage, byte p_subType,
                                                    transxnBase txnBase) throws
        dbexcpException {
        WalPosition h_LSN = logPageRecord((byte) 1, p_subType, p_DstPage,txnBase);
        setLastLsn(h_LSN, txnBase);
        return h_LSN;
    }

    /**
     * Log type 2 is written without stamping the page, yet it becomes both the last and the next
     * undo position.
     */
    protected WalPosition logUndoRecord(CachedPage p_DstPage, byte
                                                     p_subType) throws
        dbexcpException {
        transxnBase txnBase = currentTransaction();

        WalPosition h_LSN = logRecordOnPage((byte) 2, p_subType, p_DstPage,txnBase);
        setLastAndUndoLsn(h_LSN,txnBase);
        return h_LSN;
    }

    /**
     * logTopActionCommit
     *
     * Writes a system record for the current transaction.
     * @return WalPosition
     * @throws dbexcpException
     */
    public WalPosition logTopActionCommit() throws dbexcpException {
        transxnBase txnBase = currentTransaction();

        // The class type is set before populateLogPage because populateLog stores getClassType().
        // The null page leaves page number 0, and sub type 32 is the value redo and undo treat as
        // a top-action marker.
        m_classType = 1;
        populateLogPage((byte) 3, (byte) 32, null, null);
        // Clears any payload set earlier so the record is header only.
        setBuffer(null);
        WalPosition LSN = WalManager.getInstance().allocateLsn(this);
        setLastAndUndoLsn(LSN, txnBase);
        return LSN;
    }

    /**
     * redo
     *
     * this method is used to redo an arbitrary log record
     */
    public void redo() throws dbexcpException {
        // Sub type 32 opens a top action at this record's position. Sub type 5 closes an open top
        // action at this record's undo position and then replays the payload. Every other sub type
        // is ignored here.
        switch (this.getSubType()) {
        case 32: {
            currentTransaction().setTopAction(this.getLsn());
        }
            break;
        case 5: {

            transxnBase txnBase = currentTransaction();

            if (txnBase.getTopActionLSN() != null) {
                txnBase.endTopAction(this.getUndoLsn());
            }

            this.redoRecord();
        }
            break;
        default: {
            break;
        }
        }
    }

    /**
     * undo
     *
     * this method is used to undo an arbitrary log record. in the case of
     * top action records we must get the actual 'undo' record.
     */
    public void undo() throws dbexcpException {
        // Mirrors redo in reverse: sub type 32 closes an open top action at this position. Sub
        // type 5 reopens one at its undo position before undoing the payload.
        switch (this.getSubType()) {
        case 32: {
            transxnBase txnBase = currentTransaction();
            if (txnBase.getTopActionLSN() != null)
                txnBase.endTopAction(this.getLsn());
        }
            break;
        case 5: {
            currentTransaction().setTopAction(this.getUndoLsn());
            this.undoRecord();
        }
            break;
        default: {
            break;
        }
        }
    }

    // These versions assume that the record is being created for the current
    // transaction

    public WalPosition logRecord(byte p_logType, byte p_subType) throws
        dbexcpException {
        // Only the transaction's last position is updated; its next undo position is left
        // unchanged.
        WalPosition h_LSN = appendLog(p_logType, p_subType);

        transxnBase txnBase = currentTransaction();

        setLastLsn(h_LSN, txnBase);
        return h_LSN;
    }

    public WalPosition appendLog(byte p_logType, byte
                                              p_subType) throws dbexcpException {
        // setPageInfo is not called here, so the page type and page number keep whatever values
        // the record already had.
        populateLogRecord(p_logType, p_subType, null);
        WalPosition h_LSN = WalManager.getInstance().allocateLsn(this);
        return h_LSN;
    }

    public WalPosition logWithBuffer(byte p_subType, DataBuffer p_buffer) throws
        dbexcpException {
        // Log type 5 falls into populateLog's default case, so its undo position is (0,0).
        populateLogPage((byte) 5, p_subType, null, null);
        setBuffer(p_buffer);
        WalPosition h_LSN = WalManager.getInstance().allocateLsn(this);
        // The flush is followed by a fatal-error check so that a failure recorded by WalManager is
        // raised to this caller as an exception.
        WalManager.getInstance().flush(false);
        dbexcpException ex;

        if ((ex = WalManager.getInstance().getFatalError()) != null) {
            throw ex;
        }

        return h_LSN;
    }

    /**
     * logMarker
     *
     * Writes a marker record without a page or payload.
     * @throws dbexcpException
     */
    public void logMarker() throws dbexcpException {
        // A null page means no payload is built, so a buffer set earlier on this record is kept.
        logMarkerPage(null, (byte) 0, (DataBuffer) null);
    }

    /**
     * logMarkerPage
     *
     * Writes a marker record; for a page, the sub type and the optional
     * buffer are stored as the payload.
     */
    public void logMarkerPage(CachedPage p_Page, byte p_subType, DataBuffer
                              p_buffer) throws dbexcpException {

        transxnBase txnBase = currentTransaction();

        // The payload puts the sub type argument at byte 0 and p_buffer from byte 1. For example,
        // sub type 12 with a 20-byte buffer gives a 21-byte payload with 12 at offset 0. Because
        // the record's own sub type is 5, redo and undo then call redoRecord/undoRecord, which
        // read that first byte to choose the handler.
        if (p_Page != null) {
            int size = 1;
            if (p_buffer != null) size +=
                p_buffer.getLength();
            DataBuffer buffer = new DataBuffer(new byte[size]); buffer.
                setByte(0, p_subType);
            if (p_buffer != null)
                buffer.setRange(1, p_buffer);
            // copy p_subType
            setBuffer(buffer);
        }
        populateLogPage((byte) 4, (byte) 5, p_Page, null);
        // Setting class type 1 after populateLogPage means the class-type-5 test inside
        // populateLog sees the value the record held before this call.
        m_classType = 1;
        WalPosition h_LSN = WalManager.getInstance().allocateLsn(this);
        setLastAndUndoLsn(h_LSN, txnBase);
    }

    /**
     * Log type 4 with oldLogRecord as parent makes this record's undo position equal to
     * oldLogRecord's undo position. Sub type 32 and the cleared payload match logTopActionCommit.
     */
    public WalPosition logCompensation(WalLogRecord oldLogRecord) throws dbexcpException {
        transxnBase txnBase = currentTransaction();

        m_classType = 1;
        populateLogPage((byte) 4, (byte) 32, null,oldLogRecord);
        setBuffer(null);
        WalPosition LSN = WalManager.getInstance().allocateLsn(this);
        setLastAndUndoLsn(LSN, txnBase);
        return LSN;
    }

    // Private helper methods

    private transxnBase currentTransaction() {
        return transxnManager.getTxnManager().getCurrentTransaction();
    }

    /**
     * Used by the methods that take the current transaction implicitly; the page fields are set
     * before the transaction fields.
     */
    private void populateLogPage(byte p_logType, byte p_subType, CachedPage p_DstPage,
                                 WalLogRecord p_Parent) {
        setPageInfo(p_DstPage);
        populateLogRecord(p_logType, p_subType, p_Parent);
    }

    private void populateLogPageWithBase(byte p_logType, byte p_subType, CachedPage p_DstPage,
        WalLogRecord p_Parent, transxnBase txnBase) {
        setPageInfo(p_DstPage);
        populateLog(p_logType,p_subType,p_Parent,txnBase);
    }

    private void populateLogRecord(byte p_logType, byte p_subType,
                                   WalLogRecord p_Parent) {

        transxnBase txnBase = currentTransaction();

        populateLog(p_logType,p_subType,p_Parent,txnBase);

    }

    /**
     * Fills the type bytes, transaction id and previous/undo positions from txnBase. For any class
     * type other than 5, txnBase must be non-null because its id and last position are read.
     */
    private void populateLog(byte p_logType, byte p_subType,
                                   WalLogRecord p_Parent,transxnBase txnBase) {

        if (txnBase != null && (txnBase.getTRNState() == 2 ||
                                  txnBase.getTRNState() == 3)) {
          // A transaction in state 2 or 3 only triggers an error report and a conditional fatal
          // error on the database. The record is still populated and returned to the caller.
          dbexcpException dbex = new dbexcpException(60000, "writing log error - passing transaction boundary");
          sessionManager.printErrorInfo("populateLog transaction state: " + txnBase.getTRNState(), dbex);
          sessionManager.getCurrentDatabase().condSetFatalError(dbex);
        }

        // Reading through getClassType lets an overriding subclass decide the stored class type.
        m_classType = getClassType();
        m_logType = p_logType;
        m_subType = p_subType;

        // Class type 5 records belong to no transaction: id 0 and previous position (0,0), which
        // ends a backward walk.
        if (m_classType == 5) {
            m_txnID = 0;
            m_PrevLSN = new WalPosition(0, 0);
        } else {
            m_txnID = txnBase.getTransactionId();
            m_PrevLSN = txnBase.getLastLSN();
        }

        // Types 2, 3 and 8 chain to the transaction's next undo position. Types 4 and 9 take the
        // parent's undo position, or the open top action when there is no parent. Every other type
        // gets (0,0).
        switch (p_logType) {
        case 2:
        case 3:
        case 8:
            m_UndoLSN = txnBase.getNextUndoLSN();
            break;
        case 4:
        case 9: {
            m_UndoLSN = (p_Parent == null) ? txnBase.getTopActionLSN() : p_Parent.m_UndoLSN;
            break;
        }
        default:
            m_UndoLSN = new WalPosition(0, 0);
            break;
        }
    }

    private void setLastAndUndoLsn(WalPosition p_LSN, transxnBase txnBase) { txnBase.setLastAndUndoLSN(p_LSN); }

    private void setLastLsn(WalPosition p_LSN, transxnBase txnBase) { txnBase.setLastLSN(p_LSN); }

    private void setNextUndoLsn(WalPosition p_LSN, transxnBase txnBase) { txnBase.setNextUndoLSN(p_LSN); }

    /**
     * A null page is skipped, which lets logPageAction and logPageRedoOnly accept records with no
     * page.
     */
    private void setPageLsn(CachedPage p_Page, WalPosition p_LSN) {
        if (p_Page != null) {
            p_Page.setLsnRow(p_LSN.getRow());
            p_Page.setLsnCol(p_LSN.getCol());
        }
    }

    private transxnManager getTxnManager() {
        return transxnManager.getTxnManager();
    }

    /**
     * A cipher is created only when crypto is enabled and sync is off; otherwise it stays null and
     * payloads are written and read without encryption.
     */
    private void initCipher() {
        WalManager wm =
            sessionManager.getCurrentDatabase().getWalManager();
        if (wm.isCryptoEnabled() && wm.isSyncOff()) {
            String key = wm.getDatabaseKey();
            cipher = new DatabaseCipher(key);
        }
    }

    /**
     * Reads a header-sized block at p_LSN and checks that the position stored in it equals p_LSN.
     * On a mismatch it throws, unless the database property recovery.ignoreError is set. In that
     * case it advances p_LSN's column by one and retries, moving byte by byte until a header
     * carrying the requested position is found or the file ends.
     */
    private void readRecord(WalFile logFile, WalPosition p_LSN) throws
            dbexcpException {
        if (logFile == null)
            throw new dbexcpException(60000,
                                      "log file not found");

        // The seek and the following reads share the file's position, so both happen under the
        // file's lock.
        synchronized (logFile) {
            long skippedBytes = 0;
            int lsnRow = 0, lsnCol = 0;
            DataBuffer buffer = null;

            try {
                int walLogBufferDataLength = 0;
                int hdrIndex = 0;
                while (true) {
                  logFile.seekTo(p_LSN);
                  // For a newly constructed record the payload is still null, so this yields the
                  // header size only.
                  int recordSize = this.getRecordSize();
                  byte[] recordBuffer = new byte[recordSize];

                  logFile.readFully(recordBuffer);
                  buffer = new DataBuffer(recordBuffer);

                  // The last header field holds the length of the payload
                  // that follows the header
                  walLogBufferDataLength = buffer.getInt(recordSize-4);
                  hdrIndex = 0;
                  lsnRow = buffer.getInt(hdrIndex);                 // LSN row, offset 0
                  hdrIndex += 4;
                  lsnCol = buffer.getInt(hdrIndex);                 // LSN col, offset 4
                  hdrIndex += 4;
                  m_LSN = new WalPosition(lsnRow,lsnCol);
                  // A header is accepted only when its stored position matches the requested one
                  // exactly.
                  if (p_LSN.compareTo(m_LSN) == 0)
                    break;
                  if (!sessionManager.getCurrentDatabase().getDbProps().getBooleanValue(
                      "recovery.ignoreError")) {
                    throw new dbexcpException(60000,
                                              "Log record is corrupted. p_LSN = " +
                                              p_LSN.toString() +
                                              " m_LSN = " + m_LSN.toString());
                  }

                  // skip one byte and try again
                  p_LSN.setCol(p_LSN.getCol() + 1);
                  if (skippedBytes == 0)
                    sessionManager.printErrorInfo(
                        "********** SKIP starts from" + p_LSN);
                  skippedBytes++;
                  // Diagnostic output is printed only while still in the requested row. It shows
                  // the gap between the requested and the stored column.
                  if (lsnRow == p_LSN.getRow())
                    sessionManager.printErrorInfo(
                        "p_lsn/m_lsn: " + p_LSN + "/" +
                        m_LSN + "   " +
                        (p_LSN.getCol() - m_LSN.getCol()));
                }

                if (skippedBytes != 0)
                  sessionManager.printErrorInfo("********** SKIP " +
                                                skippedBytes + " bytes");

                // The rest of the header is parsed from the block already read, following
                // writeTo's order.
                int nextPos = buffer.getInt(hdrIndex);              // prev LSN row, offset 8
                hdrIndex += 4;
                int nextCol = buffer.getInt(hdrIndex);              // prev LSN col, offset 12
                hdrIndex += 4;
                m_PrevLSN = new WalPosition(nextPos,nextCol);
                nextPos = buffer.getInt(hdrIndex);                  // undo LSN row, offset 16
                hdrIndex += 4;
                nextCol = buffer.getInt(hdrIndex);                  // undo LSN col, offset 20
                hdrIndex += 4;
                m_UndoLSN = new WalPosition(nextPos,nextCol);
                m_classType = buffer.getByte(hdrIndex);             // 24
                hdrIndex++;
                m_logType = buffer.getByte(hdrIndex);               // 25
                hdrIndex++;
                m_subType = buffer.getByte(hdrIndex);               // 26
                hdrIndex++;
                m_pageType = buffer.getByte(hdrIndex);              // 27
                hdrIndex++;
                m_pageno = buffer.getInt(hdrIndex);                 // 28
                hdrIndex += 4;                                      // 32
                m_txnID = buffer.getInt(hdrIndex);
                hdrIndex += 4;                                      // 36

                // Set the m_buffer if the log record has a payload;
                // the payload is encrypted when a cipher is set
                if (walLogBufferDataLength > 0) {
                    int walLogBufferLength = walLogBufferDataLength;
                    byte[] rawData = new byte[walLogBufferLength];
                    if (cipher != null) { // encrypted buffer
                      byte[] encrData = new byte[rawData.length];
                      logFile.readFully(encrData);
                      cipher.decrypt(encrData, 0, rawData, 0, encrData.length);
                    } else {
                      // read the raw buffer
                      logFile.readFully(rawData);
                    }
                    setBuffer(new DataBuffer(rawData));
                  }
            } catch (EOFException eofe) {
              if (skippedBytes != 0)
                sessionManager.printErrorInfo("********** SKIP " +
                                              skippedBytes + " bytes");
              throw new dbexcpException(60001,
                                        eofe.toString());
            } catch (IOException ex) {
                String msg;
                System.out.flush();
                try {
                    msg =
                        "!! Exception: " +
                        "Thread Name: " + Thread.currentThread().getName() +
                        "; FP: " + logFile.getFilePointer() + "; Sz: " +
                        logFile.length();
                    System.out.println(msg);
                } catch (Exception ex2) {
                    System.out.println("&*&* Exception in exception");
                    ex2.printStackTrace();
                }

                msg =
                    "p_LogFile: " + logFile + "; LSN: " + p_LSN;
                System.out.println(msg);

                msg = "@StackTrace Begin";
                System.out.println(msg);
                ex.printStackTrace();
                msg = "@StackTrace End";
                System.out.println(msg);
                throw new dbexcpException(60000,
                                          ex.toString());
            }
        } // synchronized block
    }

    /**
     * readRecordRaw
     *
     * @param logFile WalFile
     * @param p_LSN WalPosition
     * @throws dbexcpException
     */
    private void readRecordRaw(WalFile logFile, WalPosition p_LSN) throws
            dbexcpException {
        // Reads the fields one by one in writeTo's order, with no check that the stored position
        // matches p_LSN and no decryption of the payload.
        synchronized (logFile) {
            try {
                logFile.seekTo(p_LSN);

                m_LSN = new WalPosition(logFile.readInt(),logFile.readInt());
                m_PrevLSN = new WalPosition(logFile.readInt(),logFile.readInt());
                m_UndoLSN = new WalPosition(logFile.readInt(),logFile.readInt());
                m_classType = logFile.readByte();
                m_logType = logFile.readByte();
                m_subType = logFile.readByte();
                m_pageType = logFile.readByte();
                m_pageno = logFile.readInt();
                m_txnID = logFile.readInt();

                int reclen = logFile.readInt();
                if (reclen > 0) {
                    byte[] rawData = new byte[reclen];
                    logFile.readFully(rawData);

                    setBuffer(new DataBuffer(rawData));
                }
                return;
            } catch (IOException e) {
                String msg;
                System.out.flush();
                try {
                    msg =
                        "!! Exception: " +
                        "Thread Name: " + Thread.currentThread().getName() +
                        "; FP: " + logFile.getFilePointer() + "; Sz: " +
                        logFile.length();
                    System.out.println(msg);
                } catch (Exception ex2) {
                    System.out.println("&*&* Exception in exception");
                    ex2.printStackTrace();
                }

                msg = "p_LogFile: " + logFile + "; LSN: " + p_LSN;
                System.out.println(msg);

                msg = "@StackTrace Begin";
                System.out.println(msg);
                e.printStackTrace();
                msg = "@StackTrace End";
                System.out.println(msg);
                throw new dbexcpException(60000,
                                          e.toString());
            }
        } // synchronized block
    }

    /**
     * Only action byte 12 has a redo handler, which replays the payload as a SpaceLogRecord. A
     * missing payload or any other byte does nothing.
     */
    private void redoRecord() throws dbexcpException {
        if (this.getBuffer() == null)
            return;

        WalLogRecord redoRec = null;

        // Determine the type of action and create the appropriate object,
        // initialize it and call its redo() method

        switch (this.getBuffer().getByte(0)) { // get the action type

        case 12:
            redoRec = new SpaceLogRecord(this);
            redoRec.setSubType((byte) 12);
            break;
        default:
            break;
        }

        if (redoRec != null)
            redoRec.redo();
    }

    /**
     * Action bytes 12, 33 and 35 go to SpaceLogRecord and 37 to TableLogRecord. The new record's
     * sub type is set to the action byte so its own undo can tell the cases apart. Any other byte,
     * or no payload, does nothing.
     */
    private void undoRecord() throws dbexcpException {
        if (this.getBuffer() == null)
            return;

        WalLogRecord undoRec = null;

        // Determine the type of action and create the appropriate object,
        // initialize it and call its undo() method

        switch (this.getBuffer().getByte(0)) { // get the action type
        case 12:
            undoRec = new SpaceLogRecord(this);
            undoRec.setSubType((byte) 12);
            break;
        case 33:
            undoRec = new SpaceLogRecord(this);
            undoRec.setSubType((byte) 33);
            break;
        case 35:
            undoRec = new SpaceLogRecord(this);
            undoRec.setSubType((byte) 35);
            break;
        case 37:
            undoRec = new TableLogRecord(this);
            undoRec.setSubType((byte) 37);
            break;
        default:
            break;
        }

        if (undoRec != null)
            undoRec.undo();
    }

    // Data Members

    DatabaseCipher cipher = null;
    /**
     * m_PrevLSN links to the same transaction's earlier record; m_UndoLSN points to the next
     * record to undo.
     */
    WalPosition m_LSN = null;
    WalPosition m_PrevLSN = null;
    WalPosition m_UndoLSN = null;
    int m_txnID;
    int m_pageno;
    byte m_classType;
    byte m_logType;
    byte m_subType;
    byte m_pageType;
    WalManager walManager;
    /**
     * Always holds the plain payload; writeTo encrypts a separate copy.
     */
    DataBuffer m_buffer = null;

}
