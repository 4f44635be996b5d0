package com.taldevex.spmgr;

import com.taldevex.btree.BtreeDataPageFactory;
import com.taldevex.btree.ControlPageFactory;
import com.taldevex.btree.NodePageFactory;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.cache.CachedPage;
import com.taldevex.cache.DefaultPageFactory;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefCache;
import com.taldevex.dpage.DataPage;
import com.taldevex.dpage.DataPageFactory;
import com.taldevex.lob.LobPageFactory;
import com.taldevex.table.ExtPageFactory;
import com.taldevex.table.HeaderPageFactory;
import com.taldevex.table.HeapPage;
import com.taldevex.table.RowPageFactory;
import com.taldevex.table.TableControlPage;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.WalLogRecord;

/**
 * Log record of the space manager.
 */

public class SpaceLogRecord extends WalLogRecord {

    private int pageFormat;
    private int extra;
    private int type;
    private BufferPage recordData;
    private boolean redoing;

    public SpaceLogRecord() {
        // Every record built here, including the compensation records created during undo, carries
        // class type 4.
        setClassType((byte) 4);
    }

    /**
     * Wraps a record read back from the log so that redo and undo can dispatch on its subtype.
     */
    public SpaceLogRecord(WalLogRecord aLsn) throws dbexcpException {
        this();
        copyFrom(aLsn);
    }

    /**
     * Redo System Action Log.
     * @exception dbexcpException
     */

    public void redo() throws dbexcpException {

        if (!isRedoNeeded()) {
            return;
        }

        // Subtypes 21, 24, 33 and 35 are logged for undo only and have no redo branch. Subtype 36
        // runs the same free on redo and on undo. An unknown subtype is only printed and does not
        // stop recovery.
        switch (getSubType()) {

            case 9:
                redoRecordUpdate();
                break;
            case 12:
                redoPageAllocate();
                break;
            case 22:
                // Compensation record of a no-op undo; nothing to redo.
                break;
            case 23:
                redoPageFormat();
                break;
            case 36:
                redoing = true;
                try {
                    applyPageFree();
                } finally {
                    redoing = false;
                }
                break;
            default:
                System.out.println("Space log redo: unknown log rec type " + getSubType());
                break;

        }
    }

    /**
     * Undo System Action Log.
     * @exception dbexcpException
     */

    public void undo() throws dbexcpException {

        // Subtypes 22 and 23 have no undo branch, so a logged page format is never reversed. They
        // reach the default branch and only print a message.
        switch (getSubType()) {
            case 9:
                undoRecordUpdate();
                break;
            case 12:
                undoPageAllocate();
                break;
            case 21:
                undoPageUnlink();
                break;
            case 24:
                undoPageLinks();
                break;
            case 33:
                undoPageFreeChain();
                break;
            case 35:
                undoPageFormat();
                break;
            case 36:
                applyPageFree();
                break;
            default:
                System.out.println("Space log undo: unknown log rec type " + getSubType());
        }
    }

    /**
     * Logs a page format. Change never undone.
     */

    public void logPageFormat(CachedPage aPage, int anInt) throws dbexcpException {

        // The body is the 4-byte format value that redoPageFormat reads back.
        setBuffer(new BufferPage(new byte[4]));
        BufferWriter logWriter = new BufferWriter(getBuffer());
        logWriter.writeInt(anInt);
        logUpdate(aPage, (byte) 23);
    }

    /**
     * Logs the links of a page so that they can be restored on undo.
     */

    public void logPageLinks(CachedPage aPage, int anInt, int aSecInt, int aThInt) throws dbexcpException {

        // The 12-byte body holds the previous id, the next id and the page type, in the order
        // undoPageLinks reads them.
        setBuffer(new BufferPage(new byte[12]));
        BufferWriter logWriter = new BufferWriter(getBuffer());
        logWriter.writeInt(anInt);
        logWriter.writeInt(aSecInt);
        logWriter.writeInt(aThInt);
        logUndoRecord(aPage, (byte) 24);
    }

    /**
     * Logs a page unlink so that it can be undone.
     */

    public void logPageUnlink(CachedPage aPage, int anInt) throws dbexcpException {

        // The 4-byte body holds the page id that undoPageUnlink relinks this page after.
        setBuffer(new BufferPage(new byte[4]));
        BufferWriter logWriter = new BufferWriter(getBuffer());
        logWriter.writeInt(anInt);
        logUndoRecord(aPage, (byte) 21);
    }

    /**
     * Logs the end of a top action.
     */

    public void logTopActionEnd(CachedPage aPage) throws dbexcpException {

        // This record has no body. Subtype 12 is the one handled by redoPageAllocate and
        // undoPageAllocate.
        setBuffer((BufferPage) null);
        logInsertSimple(aPage, (byte) 12);
    }

    /**
     * Ends the top action of the given transaction with this record.
     */

    void finishTopAction(transxnBase aTransaction, CachedPage aPage) throws dbexcpException {
        aTransaction.endTopAction(this, aPage, (byte) 12, null);
    }

    /**
     * Logs one record update in a page.
     */

    public void logRecordUpdate(CachedPage aPage, byte aType, int aSlotId, int aPos) throws dbexcpException {

        // One entry is 9 bytes: a type byte followed by two ints.
        setBuffer(new BufferPage(new byte[sizeFor(1)]));
        newLogWriter(aType, aSlotId, aPos);
        logInsertSimple(aPage, (byte) 9);
    }

    /**
     * Logs two record updates in a page.
     */

    public void logTwoRecordUpdate(CachedPage aPage, byte aType1, int aSlotId1, int aPos1, byte aType2, int aSlotId2, int aPos2) throws dbexcpException {

        setBuffer(new BufferPage(new byte[sizeFor(2)]));
        writeUpdateBody(aType1, aSlotId1, aPos1, aType2, aSlotId2, aPos2);
        logInsertSimple(aPage, (byte) 9);
    }

    /**
     * Logs a page free.
     */

    public void logPageFree(CachedPage aPage, int anInt) throws dbexcpException {
        // The body is the extent page id. A value of 0 means the page is freed without an extent
        // page (see applyPageFree).
        setBuffer(new BufferPage(new byte[4]));
        BufferWriter wr = new BufferWriter(getBuffer());
        wr.writeInt(anInt);
        logUndoRecord(aPage, (byte) 36);
    }

    /**
     * Writes an update type, slot id and position into the log buffer.
     */

    private BufferWriter newLogWriter(int aType, int aSlotId, int aPos) throws dbexcpException {

        // The writer is returned positioned after this 9-byte entry, so writeUpdateBody can append
        // a second entry.
        BufferWriter logWriter = new BufferWriter(getBuffer());
        logWriter.writeByte((byte) aType);
        logWriter.writeInt(aSlotId);
        logWriter.writeInt(aPos);
        return logWriter;
    }

    /**
     * Writes two updates into the log buffer.
     */

    private void writeUpdateBody(byte aType1, int aSlotId1, int aPos1, byte aType2, int aSlotId2, int aPos2) throws dbexcpException {

        // Log first update
        BufferWriter logWriter = newLogWriter(aType1, aSlotId1, aPos1);

        // Log second update
        logWriter.writeByte(aType2);
        logWriter.writeInt(aSlotId2);
        logWriter.writeInt(aPos2);
    }

    /**
     * Returns byte size of log buffer needed for holding log records of
     * given update counts.
     */

    private int sizeFor(int aCount) {

        // Each entry takes 9 bytes: 1 type byte plus two 4-byte ints. Only a count of 2 doubles
        // this to 18; any other count gives 9.
        int size = 9;
        if (aCount == 2) {
            size *= 2;
        }
        return size;
    }

    /**
     * Redoes a page format.
     */

    private void redoPageFormat() throws dbexcpException {

        BufferReader redoReader = new BufferReader(getBuffer());
        // The stub factory's page is cast to PageFormatter. The page is dirtied before the change
        // and stamped with this LSN after it.
        PageFormatter aPage = (PageFormatter) cacheManager.getCacheManager().getPage(getPageNumber(), new PageFactoryStub());
        aPage.markDirty();
        aPage.setFormat(redoReader.readInt());
        aPage.setPageLsn(getLsn());
        aPage.release();
    }

    /**
     * Redoes a page allocation.
     */

    private void redoPageAllocate() throws dbexcpException {

        cacheIPageFactory fact = new DefaultPageFactory();

        switch (getPageType()) {

            case 5:
                fact = new ControlPageFactory();
                break;
            case 6:
                fact = new BtreeDataPageFactory();
                break;
            case 8:
                fact = new HeaderPageFactory();
                break;
            case 10:
                fact = new RowPageFactory();
                break;
            case 11:
                fact = new ExtPageFactory();
                break;
            case 12:
                fact = new NodePageFactory();
                break;
            case 14:
                fact = new LobPageFactory();
                break;
            default:
                System.out.println("redoPageAllocate: unknow page type " + getPageType());

        }

        // An unknown page type keeps the default factory after the message, and the result is
        // still cast to DataPage.
        DataPage aPage = (DataPage) cacheManager.getCacheManager().getRecycledPage(getPageNumber(), fact);
        aPage.initialize();
        aPage.markDirty();

        // Link the page to itself.
        aPage.setLinks(getPageNumber(), getPageNumber());
        aPage.setPageLsn(getLsn());
        aPage.release();
    }

    /**
     * Redoes one or two record updates in a data page.
     */

    private void redoRecordUpdate() throws dbexcpException {

        DataPage aPage = (DataPage) cacheManager.getCacheManager().getPage(getPageNumber(), new DataPageFactory());
        aPage.markDirty();

        BufferReader redoReader = new BufferReader(getBuffer());
        // Redo skips the second field of each entry and applies the third; undo does the opposite.
        byte type1 = redoReader.readByte();
        redoReader.skipInt();
        DataPage.applyUpdate(aPage, type1, redoReader.readInt());
        // An 18-byte body holds a second entry; a 9-byte body does not.
        if (redoReader.remaining() > 0) {
            // Get second update list type.
            byte type2 = redoReader.readByte();
            // Get slot id.
            redoReader.readInt();
            DataPage.applyUpdate(aPage, type2, redoReader.readInt());
        }
        aPage.setPageLsn(getLsn());
        aPage.release();
    }

    /**
     * Undoes one or two record updates in a data page and logs the
     * compensation record.
     */

    private void undoRecordUpdate() throws dbexcpException {

        byte u2Type = 0;
        int u2Data = 0, u2SlotId = 0;
        DataPage aPage = (DataPage) cacheManager.getCacheManager().getPage(getPageNumber(), new DataPageFactory());
        aPage.markDirty();

        // Undo applies the second field of each entry. The third field is kept to build the
        // compensation record.
        BufferReader cursorForLog = new BufferReader(getBuffer());
        // Get first update list type.
        byte u1Type = cursorForLog.readByte();
        // Get old data.
        int u1Data = cursorForLog.readInt();
        DataPage.applyUpdate(aPage, u1Type, u1Data);
        // Get slot id.
        int slotId = cursorForLog.readInt();

        if (cursorForLog.remaining() > 0) {
            // Get second update list type.
            u2Type = cursorForLog.readByte();
            // Get old data.
            u2Data = cursorForLog.readInt();
            DataPage.applyUpdate(aPage, u2Type, u2Data);
            // Get slot id.
            u2SlotId = cursorForLog.readInt();
        }

        // Save our CLR.
        SpaceLogRecord record = new SpaceLogRecord();
        // The compensation body has the same length as this one: 9 or 18 bytes.
        record.setBuffer(new BufferPage(new byte[getBuffer().getLength()]));
        // Fields two and three are written swapped. Redoing the compensation record applies its
        // third field, so it repeats exactly the value this undo applied.
        if (u2Type == 0) {
            record.newLogWriter(u1Type, slotId, u1Data);
        } else {
            record.writeUpdateBody(u1Type, slotId, u1Data, u2Type, u2SlotId, u2Data);
        }

        // The compensation record is logged while the page is still held.
        record.logPageAction(aPage, (byte) 9, this);

        aPage.release();
    }

    /**
     * Undoes a page allocation.
     */

    private void undoPageAllocate() throws dbexcpException {

        DataPage aPage = fetchPage(getPageNumber());
        boolean isGloballyLocked = false;
        try {
            // Page type 14, the type redoPageAllocate builds with LobPageFactory, also takes a
            // mode-2 lock before lockPage.
            if (getPageType() == 14) {
                aPage.lock((byte) 2);
                isGloballyLocked = true;
            }
            aPage.lockPage();
        } finally {
            if (isGloballyLocked) {
                aPage.unlock();
            }
            aPage.release();
        }

        // Log compensation record.
        SpaceLogRecord csLSN = new SpaceLogRecord();
        // This is subtype 22 with no page, which redo treats as having nothing to do.
        csLSN.logPageAction( null, (byte) 22, this);
    }

    /**
     * Undoes a change of page links.
     */

    private void undoPageLinks() throws dbexcpException {

        BufferReader r = new BufferReader(getBuffer());
        int aNewPrev = r.readInt();
        int aNewNext = r.readInt();
        int aNewPType = r.readInt();

        DataPage aPage = fetchPage(getPageNumber());

        // Update links
        if ((aPage.getPrevId() != aNewPrev) ||
            (aPage.getNextId() != aNewNext)) {
            ((HeapPage) aPage).setLinksAndType(aNewPrev, aNewNext, aNewPType);
        }

        // Log compensation record.
        SpaceLogRecord csLSN = new SpaceLogRecord();
        // The compensation record is logged before the page is released.
        csLSN.logPageAction(null, (byte) 22, this);

        aPage.release();
    }

    /**
     * Frees the page.
     */

    private void applyPageFree() throws dbexcpException {

        // Shared by both redo and undo of subtype 36.
        BufferReader r = new BufferReader(getBuffer());
        int pageId = r.readInt();

        DataPage aPage = fetchPage(getPageNumber());

        // An extent id of 0 frees the page without an extent page.
        if (pageId == 0) {
            SpaceManager.getInstance().freePage(aPage);
        }
        else {
            // Use extent page to free the page
            DataPage aExtPage = fetchPage(pageId);
            SpaceManager.getInstance().freePageWithExtent(aPage, aExtPage);
            aExtPage.release();
        }

        if (redoing) {
            aPage.setPageLsn(getLsn());
        } else {
            // Log compensation record.
            WalLogRecord csLSN = new SpaceLogRecord();
            // The compensation record reuses this body and subtype 36, so redoing it frees the page
            // the same way.
            csLSN.setBuffer(getBuffer());
            csLSN.logPageAction(aPage, (byte) 36, this);
        }

        aPage.release();
    }

    /**
     * Undoes a page unlink.
     */

    private void undoPageUnlink() throws dbexcpException {

        BufferReader r = new BufferReader(getBuffer());
        int aNewNext = r.readInt();

        DataPage aPage = fetchPage(getPageNumber());
        DataPage aNext = fetchPage(aNewNext);

        transxnBase txn = currentTransaction();

        // Special processing for the deferred page.
        if (txn.getDeferPageId(getPageNumber()) == getPageNumber()) {
            if (aNext.getNextId() == txn.getDeferPageId(getPageNumber())) {
                txn.removeDeferPageId(getPageNumber());
            }
            else {
                txn.setDeferPageId(aNext.getNextId());
            }
        }

        // Update links.
        aPage.linkAfter(aNext);

        // Log compensation record.
        SpaceLogRecord csLSN = new SpaceLogRecord();
        csLSN.logPageAction(null, (byte) 22, this);

        aPage.release();
        aNext.release();
    }

    /**
     * Frees a single page within a top action.
     */

    private void undoPageFormat() throws dbexcpException {

        // All buffers are written and the data pages synced before the top action starts.
        cacheManager.getCacheManager().writeAllBuffers();
        cacheManager.getCacheManager().syncDataPages();

        // This record is registered as the top action's compensation record before anything is
        // freed.
        currentTransaction().setTopActionClr(this);

        DataPage dPage = (DataPage) cacheManager.getCacheManager().getPage(getPageNumber(), new DataPageFactory());

        SpaceManager.getInstance().freeSegmentPage(dPage);
        dPage.release();

        currentTransaction().endTopAction();

        // Page no more valid, remove it from the cache.
        DefCache.getCurrent().removePage(getPageNumber());
    }

    /**
     * Frees a header page and the first pages of its chains within a top action.
     */

    private void undoPageFreeChain() throws dbexcpException {

        cacheManager.getCacheManager().writeAllBuffers();
        cacheManager.getCacheManager().syncDataPages();

        currentTransaction().setTopActionClr(this);

        // Get heap page itself.
        TableControlPage hdr = (TableControlPage) cacheManager.getCacheManager().getPage(getPageNumber(), new HeaderPageFactory());

        // Get first extent page.
        int firstPage = hdr.getExtentPageChain();
        // A chain id of 0 means the chain is empty. Only the first page of each chain is passed to
        // freeSegmentPage.
        if (firstPage != 0) {
            DataPage dPage = (DataPage) cacheManager.getCacheManager().getPage(firstPage, new DataPageFactory());

            SpaceManager.getInstance().freeSegmentPage(dPage);
            dPage.release();
        }

        // Get first lob page.
        int lobPage = hdr.getLobPageChain();
        if (lobPage != 0) {
            DataPage dPage = (DataPage) cacheManager.getCacheManager().getPage(lobPage, new DataPageFactory());

            SpaceManager.getInstance().freeSegmentPage(dPage);
            dPage.release();
        }

        // The header is freed last because both chain ids are read from it first.
        SpaceManager.getInstance().freeSegmentPage(hdr);
        hdr.release();

        currentTransaction().endTopAction();

        // Page no more valid, remove it from the cache.
        DefCache.getCurrent().removePage(getPageNumber());
    }

    private transxnBase currentTransaction() {
        return transxnManager.getTxnManager().getCurrentTransaction();
    }

}
