/*
 * Writes and replays write-ahead log records for space management: allocated page ids, page
 * allocation, rewritten page pointers, and deferred frees of a page or page chain. Each write
 * method fills a fixed-size payload, then logs it as redo-only, undo-only or redo-undo. The redo
 * and undo methods dispatch on the record type and read the payload back in the order it was
 * written. Redo fetches the page through a factory for its type, applies the value, stamps the
 * record's LSN and releases the page. Undo adjusts the current transaction's deferred-free state
 * and then writes a dummy compensation record, which redo skips.
 */
package com.taldevex.spmgr;

import com.taldevex.btree.btreeControlPageFactory;
import com.taldevex.btree.btreePageFactory;
import com.taldevex.btree.btreeRootPageFactory;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheCorePageFactory;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.cache.cachePageTypes;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dpage.dpageDataPageFactory;
import com.taldevex.latch.latchConstants;
import com.taldevex.lob.lobPageFactory;
import com.taldevex.table.tableControlPageFactory;
import com.taldevex.table.tableRowExtentPageFactory;
import com.taldevex.table.tableRowHeaderPageFactory;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLogRecord;

/**
 * Class spmgrLog <br>
 *
 */
public class spmgrLog extends walLogRecord {
    //=============================
    // InstanceMember-variables
    //=============================

    private int m_field;

    private int m_oldPageId;

    private int m_newPageId;

    private bufferRange m_logDataBr;

    //=============================
    // Methods
    //=============================

    /**
     * ctor
     */
    public spmgrLog() {
    }

    /**
     * Copies a generic log record's state through duplicate so that its redo or undo runs with
     * this class's handlers.
     */
    public spmgrLog(walLogRecord source) throws dbexcpException {
        this();
        duplicate(source);
    }

    public void redo() throws dbexcpException {
        // When verifyRedo returns false, nothing is applied and the page is not touched.
        if (verifyRedo() == false) {
            return;
        }

        switch (getRecType()) {
            case WAL_LOG_TYPE_SPACE: {
                redoSpacePointers();
                break;
            }

            case WAL_LOG_TYPE_ALLOCATEDPAGEID: {
                redoAllocatedPageId();
                break;
            }

            case WAL_LOG_TYPE_PAGEALLOCATE: {
                redoPageAllocate();
                break;
            }

            case WAL_LOG_TYPE_DUMMYCLR: {
                //nothing to redo
                break;
            }

            default:
                // Unknown types are printed and skipped rather than thrown, so replay continues
                // with the next record.
                System.out.println("Space log redo: unknown log rec type " + getRecType());
                break;
        }
    }

    public void undo() throws dbexcpException {
        // Unlike redo, undo runs without a verifyRedo check; only the three types listed here have
        // an undo action.
        switch (getRecType()) {
            case WAL_LOG_TYPE_DEFERFP: {
                undoFreePage();
                break;
            }

            case WAL_LOG_TYPE_DEFERFPCHAIN: {
                undoFreePageChain();
                break;
            }

            case WAL_LOG_TYPE_PAGEALLOCATE: {
                undoPageAllocate();
                break;
            }

            default:
                System.out.println("Space log undo: unknown log rec type " + getRecType());
                break;
        }
    }

    public byte getClassType() {
        return SPACE_LOG_CLASS;
    }

    /**
     * The 4-byte payload holds the counter's new value; on redo it is stored as is rather than
     * incremented, so replaying the same record twice leaves the same value.
     */
    public void writeAllocatedPageIdLog(cacheCorePage startingPage, int allocatedPageId) throws dbexcpException {
        setBufferRange(new bufferRange(new byte[4]));
        bufferOutputStream logBos = new bufferOutputStream(getBufferRange());
        logBos.putInt(allocatedPageId);
        writeRedoLog(startingPage, WAL_LOG_TYPE_ALLOCATEDPAGEID);
    }

    /**
     * Payload is 8 bytes, freePageId then deferPageId; undoFreePage reads them back in that order
     * as nextPageId and defPageId.
     */
    public void writeDeferFreePageLog(cacheCorePage startingPage, int freePageId, int deferPageId) throws dbexcpException {
        setBufferRange(new bufferRange(new byte[8]));

        bufferOutputStream bos = new bufferOutputStream(getBufferRange());
        bos.putInt(freePageId);
        bos.putInt(deferPageId);

        writeUndoLog(startingPage, WAL_LOG_TYPE_DEFERFP);
    }

    /**
     * Payload is a single int, the id of the last page in the chain; undoFreePageChain fetches
     * that page to split the chain off again.
     */
    public void writeDeferFreePageChainLog(cacheCorePage startingPage, int lastPageInChain) throws dbexcpException {
        setBufferRange(new bufferRange(new byte[4]));

        bufferOutputStream bos = new bufferOutputStream(getBufferRange());
        bos.putInt(lastPageInChain);

        writeUndoLog(startingPage, WAL_LOG_TYPE_DEFERFPCHAIN);
    }

    /**
     * Carries no payload: redo and undo work only from the record's page id and page type.
     */
    public void writePageAllocateLog(cacheCorePage startingPage) throws dbexcpException {
        setBufferRange(null);

        writeRedoUndoLog(startingPage, WAL_LOG_TYPE_PAGEALLOCATE);
    }

    /**
     * One 9-byte entry; on redo the deferFreePageId, not pageId, becomes the pointer value written
     * into the page.
     */
    public void writeLog(cacheCorePage startingPage, byte pageType, int pageId, int deferFreePageId) throws dbexcpException {
        setBufferRange(new bufferRange(new byte[getStorageSize(1)]));

        constructLogDataBR(pageType, pageId, deferFreePageId);

        writeRedoLog(startingPage, WAL_LOG_TYPE_SPACE);
    }

    public void writeLog(cacheCorePage startingPage,
                         byte pageType1,
                         int pageId1,
                         int deferFreePageId1,
                         byte pageType2,
                         int pageId2,
                         int deferFreePageId2) throws dbexcpException {
        // Two entries take 18 bytes; redoSpacePointers detects the second entry only by the bytes
        // left after reading the first.
        setBufferRange(new bufferRange(new byte[getStorageSize(2)]));

        constructLogDataBR(pageType1, pageId1, deferFreePageId1, pageType2, pageId2, deferFreePageId2);

        writeRedoLog(startingPage, WAL_LOG_TYPE_SPACE);
    }

    /**
     * Returns the stream positioned after the first entry so the six-argument overload can append
     * the second entry behind it.
     */
    private bufferOutputStream constructLogDataBR(int pageType1, int pageId1, int deferFreePageId1) throws dbexcpException {
        bufferOutputStream bos = new bufferOutputStream(getBufferRange());

        bos.putByte((byte) pageType1);
        bos.putInt(pageId1);
        bos.putInt(deferFreePageId1);

        return bos;
    }

    private void constructLogDataBR(byte pageType1,
                                    int pageId1,
                                    int deferFreePageId1,
                                    byte pageType2,
                                    int pageId2,
                                    int deferFreePageId2) throws dbexcpException {
        bufferOutputStream bos = constructLogDataBR(pageType1, pageId1, deferFreePageId1);

        bos.putByte(pageType2);
        bos.putInt(pageId2);
        bos.putInt(deferFreePageId2);
    }

    /**
     * Entry size is 1 + 4 + 4 = 9 bytes; numPairs 2 gives 18, and any other value, such as 3,
     * still gives 9.
     */
    private int getStorageSize(int numPairs) {
        int sizeOfPair = 9; //byte+int+int

        if (numPairs == 2) {
            sizeOfPair *= 2;
        }

        return sizeOfPair;
    }

    private void redoAllocatedPageId() throws dbexcpException {
        bufferInputStream bis = new bufferInputStream(getBufferRange());

        cacheIPageFactory pageFactory = new spmgrFreeListHeaderPageFactory();
        // The factory makes the cache build a free list header page if the page is not already
        // cached, so the cast holds.
        spmgrFreeListHeaderPage pagePtr = (spmgrFreeListHeaderPage) cacheManager.getCacheManager().getPage(getPageId(),
                pageFactory);
        pagePtr.prepareForModify();

        pagePtr.setUnallocatedPageId(bis.getInt());

        pagePtr.modifyLSN(getLSN());
        pagePtr.releasePage();
    }

    /**
     * A page type not matched below is printed, and the plain core page factory stays in use for
     * it.
     */
    private void redoPageAllocate() throws dbexcpException {
        cacheIPageFactory pageFactory = new cacheCorePageFactory();

        switch (getPageType()) {
            case cachePageTypes.cachePageTypeTableRowHeader: {
                pageFactory = new tableRowHeaderPageFactory();
                break;
            }

            case cachePageTypes.cachePageTypeTableRowExtent: {
                pageFactory = new tableRowExtentPageFactory();
                break;
            }

            case cachePageTypes.cachePageTypeTableControl: {
                pageFactory = new tableControlPageFactory();
                break;
            }

            case cachePageTypes.cachePageTypeBtreeRoot: {
                pageFactory = new btreeRootPageFactory();
                break;
            }

            case cachePageTypes.cachePageTypeBtree: {
                pageFactory = new btreePageFactory();
                break;
            }

            case cachePageTypes.cachePageTypeBtreeControl: {
                pageFactory = new btreeControlPageFactory();
                break;
            }

            case cachePageTypes.cachePageTypeLob: {
                pageFactory = new lobPageFactory();
                break;
            }

            default:
                System.out.println("redoPageAllocate: unknow page type " + getPageType());
                break;
        }

        // The page is fetched as a recycled page and rebuilt with redoInitialize, rather than read
        // back with its old contents.
        cacheCorePage pagePtr = cacheManager.getCacheManager().getRecycledPage(getPageId(), pageFactory);
        pagePtr.redoInitialize();

        pagePtr.modifyLSN(getLSN());
        pagePtr.releasePage();
    }

    private void redoSpacePointers() throws dbexcpException {
        cacheIPageFactory pageFactory = new dpageDataPageFactory();
        dpageDataPage pagePtr = (dpageDataPage) cacheManager.getCacheManager().getPage(getPageId(), pageFactory);
        pagePtr.prepareForModify();

        bufferInputStream bis = new bufferInputStream(getBufferRange());

        // each entry is page type, logged page id, new page id; only the new id is applied
        byte pageType1 = bis.getByte();
        // Skips the logged pageId; the int that follows is the deferFreePageId that
        // constructLogDataBR wrote third.
        bis.skipInt();
        int pageId1 = bis.getInt();
        dpageDataPage.modifyPageId(pagePtr, pageType1, pageId1);

        // An 18-byte record has 9 bytes left here and a 9-byte record has none.
        if (bis.getRemaining() > 0) {
            byte pageType2 = bis.getByte();

            // The value is discarded, with the same effect as skipInt above.
            bis.getInt();
            int pageId2 = bis.getInt();
            dpageDataPage.modifyPageId(pagePtr, pageType2, pageId2);
        }

        pagePtr.modifyLSN(getLSN());
        pagePtr.releasePage();
    }

    private void undoPageAllocate() throws dbexcpException {
        dpageDataPage currentPage = getdPage(getPageId());
        boolean latched = false;

        try {
            // Only LOB pages take an exclusive latch before being freed; other types are freed
            // under the page reference alone.
            if (getPageType() == cachePageTypes.cachePageTypeLob) {
                currentPage.getLatch(latchConstants.EXCLUSIVE);
                latched = true;
            }

            currentPage.freePage();
            // A temporary table whose control page is undone is gone, so commit must not drop it.
            getCurrentTxn().removeTempTable(getPageId());
        } finally {
            // The finally block releases the latch only if it was taken, and always releases the
            // page, even when freePage throws; in that case no compensation record is written.
            if (latched) {
                currentPage.releaseLatch();
            }

            currentPage.releasePage();
        }

        spmgrLog pageLog = new spmgrLog();
        // The compensation record has no starting page and points back to this record; its redo is
        // the DUMMYCLR case, which does nothing.
        pageLog.writeClrLog(null, WAL_LOG_TYPE_DUMMYCLR, this);
    }

    private void undoFreePage() throws dbexcpException {
        bufferInputStream bis = new bufferInputStream(getBufferRange());

        int nextPageId = bis.getInt();
        int defPageId = bis.getInt();

        dpageDataPage currentPage = getdPage(getPageId());

        transxnBase txn = getCurrentTxn();

        // Only a record whose two logged ids both equal its own page id is undone. For example, on
        // page 40 with both ids 40, if the transaction's defer id for 40 is 40 and the page's next
        // id is also 40, the entry is removed; if the next id is 55, the defer id becomes 55. The
        // page is then split.
        if (defPageId == nextPageId && defPageId == getPageId()) {
            if (txn.getDeferPageId(getPageId()) == getPageId()) {
                if (currentPage.getNextPageId() == txn.getDeferPageId(getPageId())) {
                    txn.removeDeferPageId(getPageId());
                } else {
                    txn.setDeferPageId(currentPage.getNextPageId());
                }
            }

            currentPage.splitPage();
        }

        spmgrLog pageLog = new spmgrLog();
        pageLog.writeClrLog(null, WAL_LOG_TYPE_DUMMYCLR, this);
        // Unlike undoPageAllocate, the compensation record is written before the page is released.
        currentPage.releasePage();
    }

    private void undoFreePageChain() throws dbexcpException {
        bufferInputStream bis = new bufferInputStream(getBufferRange());

        dpageDataPage currentPage = getdPage(getPageId());

        // Both pages stay pinned until the end of the method and are released only after the
        // compensation record is written.
        dpageDataPage lastPage = getdPage(bis.getInt());

        transxnBase txn = getCurrentTxn();

        // Same rule as undoFreePage, but it is the last page's next pointer that is compared with,
        // or becomes, the defer id.
        if (txn.getDeferPageId(getPageId()) == getPageId()) {
            if (lastPage.getNextPageId() == txn.getDeferPageId(getPageId())) {
                txn.removeDeferPageId(getPageId());
            } else {
                txn.setDeferPageId(lastPage.getNextPageId());
            }
        }

        currentPage.splitPageChain(lastPage);

        spmgrLog pageLog = new spmgrLog();
        pageLog.writeClrLog(null, WAL_LOG_TYPE_DUMMYCLR, this);
        currentPage.releasePage();
        lastPage.releasePage();
    }

    /**
     * Undo applies its deferred-free and temporary-table changes to whatever transaction the
     * manager reports as current.
     */
    private transxnBase getCurrentTxn() {
        return transxnManager.getTxnManager().getCurrentTransaction();
    }
}
