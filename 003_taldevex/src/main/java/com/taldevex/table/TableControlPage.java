/*
 * Manages a table's control page, whose TableControlPageHeader holds the heads of the extent and
 * LOB page chains, page and row counts, and two extra buffers: one holding the key range and the
 * other the current key. Row pages hang off this page in a ring, its next link being the first row
 * page and its previous link the last, and appendPage extends that ring under a latch on this
 * page. Header updates here are preceded by prepareModify(); chain-head changes and appendPage's
 * page-count increase are logged with TableUndoRecord entries. The write accessors create a
 * missing chain inside a top action while synchronized on the header.
 */
package com.taldevex.table;

import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.CachePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.check.ExitHandler;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.DatabaseConstants;
import com.taldevex.dpage.DataPage;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.lob.LobPage;
import com.taldevex.lob.LobPageFactory;
import com.taldevex.spmgr.SpacePageUtil;
import com.taldevex.transxn.transxnManager;

public class TableControlPage extends DataPage implements DatabaseConstants,TableConstants {


    private TableControlPageHeader header = null;
    /**
     * Cached decoding of extraHeaderA, set by serialize(0) or setHeaderDataBuffer and needed by
     * findKeyRange.
     */
    private SqlDecimal keyRange = null;


    /**
     * Factories shared by all instances, used to create row, extent and LOB pages.
     */
    private static RowPageFactory extentPageFactory = new RowPageFactory();
    private static ExtPageFactory dataPageFactory = new ExtPageFactory();
    private static LobPageFactory lobPageFactory = new LobPageFactory();

  
    public TableControlPage(int pageId)
        throws dbexcpException {

        super(pageId);
        // Calls super.toBuffer() directly, bypassing this class's own toBuffer override.
        ByteStream bs = super.toBuffer();
        header = new TableControlPageHeader(bs);
    }


    /**
     * Returns the extent chain head page id; 0 means no chain exists yet.
     */
    public int initBuffers() {
        return header.getExtentPageChain();
    }


    public int pageManager() {
        return header.getLobPageChain();
    }


    public void afterLoad()
        throws dbexcpException {
        
        // Marks the page for modification, then resets the header to one page, no rows, no chains
        // and null-range extra buffers.
        prepareModify();
        header.resetHeader();
    }

    /**
     * Transfers the header in the given mode; after a read (mode 0)
     * the key range is taken from the header.
     */
    public void serialize(int mode)
        throws dbexcpException {
        
        super.serialize(mode);
        header.ensureCapacity(mode);
        
        if (mode == 0) {
            // An absent or empty key-range buffer leaves keyRange as it was.
            if (!header.getExtraHeaderA().isNull() &&
                    header.getExtraHeaderA().getLength() != 0) {

                setKeyRange(header.getExtraHeaderA());
            }
        }
    }
    

    public void addExtent()
        throws dbexcpException {

        // Does nothing while no extent chain exists; getExtentPageForWrite is what creates one.
        if (initBuffers() == 0) {
            return;
        }

        FixedPage head = TableStorage.getExtPage
                           (initBuffers());

        // Walks from the chain head to its last page; the head is unpinned once the tail is found.
        FixedPage tail = (FixedPage)head.getLastPage(new ExtPageFactory());

        head.unpin();

        CachePage ext = (FixedPage)tail.getActivePage();

        /*set exclusive latch*/
        prepareModify();

        int newExtentPageId = ext.getPageId();

        // The tail's active page becomes the new chain head, and the change is logged for undo
        // with its page id.
        header.setExtentPageChain(newExtentPageId);

        TableUndoRecord undoRecord = new TableUndoRecord();

        undoRecord.record(this, (byte) 3,
                             newExtentPageId);

        tail.unpin();
        
        ext.unpin();
    }

    public String toString() {
        return "\n\tTABLE CONTROL PAGE: PageId="+this.getPageId()+
               "\n\t\t"+header;
    }

    public void clearLatches() {
        // After this the header is gone, so methods that read it must not be used on this
        // instance.
        header = null;
        super.clearLatches();
    }

    void appendPage(RowPage last, boolean isTop)
        throws dbexcpException {
        
        boolean topActionStarted = false;

        // Retries until a new page is added or another transaction turns out to have added one.
        for (;;) {
            RowPage cp = null;
            boolean pageExclusive = false;
            boolean tableLocked = false;

            try {
                // Latches this control page before reading its previous link.
                setVersion((byte) 2);
                tableLocked = true;
            
                // check if there are other transactions that have added
                // pages already
                if (last != null) {
                    // If the ring's tail is no longer last, another transaction already appended;
                    // returning still runs the finally block, which releases this page's latch.
                    if (getPrevious() != last.getPageId()) {
                        return;
                    }
                }

                if (last == null) {
                    // get the last page - retry if we need an exclusive
                    // lock
                    cp = (RowPage)getLastPage(extentPageFactory);

                    // If the last page cannot be latched at once, the finally block drops this
                    // page's latch and the loop starts over.
                    if (cp.trySetVersion((byte) 2)) {
                        pageExclusive = true;
                    }
                    else {
                        continue;
                    }
                }
                else {
                    cp = last;
                }
            
                if (isTop) {
                    // start top action (if requested)
                    transxnManager.getTxnManager().setTopAction();
                    topActionStarted = true;
                }

                // The last page must link back to this control page, otherwise error 25033 is
                // thrown.
                if (cp.getNext() != getPageId()) {
                    throw new dbexcpException(25033, 
                        "tableControlPage.addNewPage: last page exception");
                }
                // create the new page
                RowPage newPage = (RowPage)cp.createNextPage(extentPageFactory);

                // initialize the new page      
                newPage.initPage();
            
                newPage.unpin();

                // Counts the new page in the header and logs the increase of 1 for undo.
                addPageCount(1);
               
                TableUndoRecord undoRecord = new TableUndoRecord();

                undoRecord.record(this,
                                     (byte) 2,
                                     1);
            
                break;
            }
            finally {

                // Releases in order: the top action, the last page's latch if taken here, its pin
                // unless it is the caller's page, then this page's latch.
                if (topActionStarted) {
                    // end top action
                    transxnManager.getTxnManager().endTopAction();
                }
                if (pageExclusive) {
                    cp.releaseLatch();
                }
                // latch coupling
                if (cp != null) {
                    if (cp != last) {
                        cp.unpin();
                    }
                }
                // release the latch on this page
                if (tableLocked) {
                    releaseLatch();
                }
                
            }
        }            
    }

    void addPageCount(int increment)
        throws dbexcpException {

        prepareModify();
        // increment may be negative; a count of 5 with increment -1 becomes 4.
        header.setNumberOfPages(
                   header.getNumberOfPages()+increment);
    }

    void addRowCount(int increment)
        throws dbexcpException {

        prepareModify();
        header.setNumberOfRows(
                   header.getNumberOfRows()+increment);
    }

    FixedPage getExtentPageForWrite()
        throws dbexcpException {

        // Synchronizing on the header keeps two callers from both creating an extent chain.
        synchronized (header) {

            FixedPage head = null;

            try {

                int extentPageId = header.getExtentPageChain();

                // With no chain, a new page is fetched inside a top action, recorded as the chain
                // head with an undo record, and unpinned.
                if (extentPageId == 0) {

                    transxnManager.getTxnManager().setTopAction();

                    CachePage cp = (FixedPage)
                        SpacePageUtil.fetchPage(dataPageFactory,
                                                getPageId(),
                                                true);

                    //set exclusive latch

                    prepareModify();

                    header.setExtentPageChain(
                               cp.getPageId());
                    TableUndoRecord undoRecord = new TableUndoRecord();
                    undoRecord.record (this,
                        (byte) 3, cp.getPageId());

                    transxnManager.getTxnManager().endTopAction();
                    extentPageId = cp.getPageId();
                    cp.unpin();
                }

                head = TableStorage.getExtPage(extentPageId);

                // Takes the head's version-2 latch before reading its active page; release() in
                // the finally block drops the head after the return value is chosen.
                head.setVersion((byte) 2);

                return (FixedPage)head.getActivePage();
            }
            finally {
                if (head != null) {
                    head.release();
                }
            }
        }
    }

    //set extent lock
    void setExtentLocked(boolean locked)
        throws dbexcpException {

        int extentPageId = header.getExtentPageChain();

        // No extent chain means there is nothing to lock or unlock.
        if (extentPageId != 0) {

            FixedPage head = TableStorage.getExtPage(extentPageId);

            if (locked) {
                head.lockPage();
            }
            else {
                head.unlockPage();
            }
            head.unpin();
        }
    }

    public LobPage getLobPageForWrite()
        throws dbexcpException {

        synchronized(header) {
            int lobPageId = header.getLobPageChain();
            LobPage head = null;
            boolean tableLatched = false;
            
            try {
                // Unlike the extent path, creating the LOB chain also latches this control page,
                // released in the finally block.
                if (lobPageId == 0) {
                    setVersion((byte) 2);
                    tableLatched = true;
                    
                    transxnManager.getTxnManager().setTopAction();
                    
                    CachePage cp = (LobPage)
                        SpacePageUtil.fetchPage(lobPageFactory,
                                                0,
                                                false);
                    //set exclusive latch
                    prepareModify();

                    header.setLobPageChain(
                               cp.getPageId());

                    TableUndoRecord undoRecord = new TableUndoRecord();
                    undoRecord.record(this,
                                         (byte) 4,
                                         cp.getPageId());

                    transxnManager.getTxnManager().endTopAction();
                    lobPageId = cp.getPageId();
                    
                    cp.unpin();
                }

                head = TableStorage.getLobPage(lobPageId);

                head.setVersion((byte) 2);

                return (LobPage)head.getActivePage();
            }
            finally {
                if (tableLatched) {
                    releaseLatch();
                }
                if (head != null) {
                    head.release();
                }
            }
        }
    }

    public void replaceLob(int lobHead)
        throws dbexcpException {
        // Fetches the page for lobHead and makes it the LOB chain head, logging the change for
        // undo.
        CachePage cp = (LobPage)SpacePageUtil.fetchPage(lobPageFactory, lobHead, false);
        //set exclusive latch
        prepareModify();

        header.setLobPageChain(
                   cp.getPageId());

        TableUndoRecord undoRecord = new TableUndoRecord();
        undoRecord.record(this,
                             (byte) 4,
                             cp.getPageId());

        cp.unpin();
    }

    //set lob lock
    void setLobLocked(boolean locked)
        throws dbexcpException {


        int lobPageId = header.getLobPageChain();

        if (lobPageId != 0) {
            LobPage head = TableStorage.getLobPage(lobPageId);

            if (locked) {
                head.lockPage();
            }
            else {
                head.unlockPage();
            }

            head.unpin();
        }
    }

    int getHeadPageId() {
        // The ring's first row page is this page's next link and its last row page is this page's
        // previous link.
        return getNext();
    }

    int getTailPageId() {
        return getPrevious();
    }

    public int getNumberOfPages() {
        return header.getNumberOfPages();
    }

    public int getNumberOfRows() {
        return header.getNumberOfRows();
    }

    int getUpdateSequence() {
        return header.getUpdateSequence();
    }

    void setNumberOfPages(int pages)
        throws dbexcpException {
        prepareModify();
        header.setNumberOfPages(pages);
    }

    void setNumberOfRows(int rows)
        throws dbexcpException {
        prepareModify();
        header.setNumberOfRows(rows);
    }

    void setHeaderBuffer(ByteStream bs)
        throws dbexcpException {
        prepareModify();
        // extraHeaderB holds the current key that getCurrentKey decodes.
        header.setExtraHeaderB(bs);
    }
    
    void setHeaderDataBuffer(ByteStream bs)
        throws dbexcpException {
        prepareModify();
        header.setExtraHeaderA(bs);
        // Reloads keyRange so it stays in step with extraHeaderA.
        setKeyRange(bs);
    }

    void resetHeader()
        throws dbexcpException {
        prepareModify();
        header.resetHeader();
        // After the reset, a fresh row page is created after this one and initialized.
        RowPage cp = (RowPage)createNextPage(extentPageFactory);
        cp.initPage();
        cp.unpin();
    }

    //get keyrange
    SqlDecimal findKeyRange(int serialscale)
        throws dbexcpException {

        // Needs keyRange loaded first, or this fails on null; the cached range's scale is changed
        // in place.
        keyRange.setScale(serialscale);
        SqlDecimal currentvalue = getCurrentKey();
        currentvalue.setScale(serialscale);
        SqlDecimal newKey = new SqlDecimal();
        newKey.setFlag(true);
        // The new key comes from add2 on the current key and the range, and is then saved in
        // extraHeaderB as the new current key.
        newKey.add2(currentvalue, keyRange);

        prepareModify();
        header.setExtraHeaderB(newKey.toBytes());

        return newKey;
    }


    boolean insertRowKey(SqlDecimal newKey, boolean compareWithCurrentKey)
        throws dbexcpException {

        // With the check on, the key is stored only if it is not below the current key; current
        // 100 and newKey 90 return false and leave the header unchanged.
        if (!compareWithCurrentKey ||
             (getCurrentKey().compareTo(newKey) <= 0)) {
            setHeaderBuffer(newKey.toBytes());
        }
        else {
            return false;
        }
        return true;
    }

    ///
    /// Persistence
    ///

    protected ByteStream toBuffer()
        throws dbexcpException {

        ExitHandler.printStackAndExit();

        ByteStream bs = super.toBuffer();
        // Positions the returned buffer past the header's getHeaderSize() bytes.
        bs.skip(TableControlPageHeader.getHeaderSize());
        return bs;
    }

    ///
    /// Internal Methods
    ///


    
    
    private cacheManager getCacheManagerInstance() {
        return cacheManager.getCacheManager();
    }

    private void setKeyRange(ByteStream sqldb)
        throws dbexcpException {

        keyRange = new SqlDecimal();
        keyRange.load(sqldb);
        keyRange.setFlag(true);

    }

   
    private SqlDecimal getCurrentKey()
        throws dbexcpException {

        // Decodes a new SqlDecimal from extraHeaderB on every call, so callers can change the
        // result freely.
        SqlDecimal nextvalue = new SqlDecimal();
        nextvalue.load(header.getExtraHeaderB());
        nextvalue.setFlag(true);
        return nextvalue;
    }
}
