package com.taldevex.btree;

import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.cache.CachePage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;
import com.taldevex.dpage.LinkedPageFactory;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.WalLogRecord;
import com.taldevex.wal.WalManager;

import java.util.Locale;

/**
 * WAL record for B-tree page changes; redo and undo pick their action from the record type.
 */
public class BtreeLogger extends WalLogRecord implements BtreeLoggable {
    BtreeKeyRecord keyData;         // key record inside the log buffer
    WalManager logManager = WalManager.getCurrentWalManager();

    // page loaded by loadTargetPage
    BtreePage targetPage;

    // transient values from page log header record
    private int pageId;
    private int parentPageId;
    private int slot;
    private boolean leafPage;
    private boolean uniqueKey;
    private boolean compressedKey;

    // scratch space holding key entries from page record
    private collxnVector pendingEntries;

    // default page layout factory
    private static LinkedPageFactory defaultPageLayout =
                                        new LinkedPageFactory();


    /** constructor (internal)
      */
    public BtreeLogger() {
    }

    /** constructor (wal log record)
      * @param r WalLogRecord
      *             source
      */
    public BtreeLogger(WalLogRecord r) throws dbexcpException {
        this();
        copyFrom(r);
    }

    /** get log record class type
      */
    public byte getClassType() {
        return 3;
    }

    /** redo
      */
    public void redo() throws dbexcpException
    {
        // Records tied to a page (number above 0) are replayed only when isPageCurrent() holds;
        // records without a page always reach the switch.
        if(getPageNumber() > 0 && !isPageCurrent())
        {
                return;
        }

        switch(getRecordType())
        {
        case 1:
            applyInsert(true);
            break;
        case 2:
            applyDelete(true);
            break;
        // A split is two records: type 10 must be followed by type 11 in the same record group.
        case 10:
            {
                // page split: must be followed by its second record (type 11)
                WalLogRecord tmpLogRec= WalManager.getCurrentWalManager().
                                                readNextRecordGroup(this);
                // With no next record, nothing is replayed for this split.
                if(tmpLogRec != null){
                    // Any other following type is treated as corrupt log and fails with 25033.
                    if(tmpLogRec.getRecordType() != 11){

                        String errorMsg1 = "Next log record of WAL_LOG_TYPE_PAGESPLIT is not "+
                        "WAL_LOG_TYPE_PAGESPLIT_NP. Exiting the process"+
                        "this log record "+this + "next log record " + tmpLogRec;
                        System.out.println(errorMsg1);
                        sessionManager.getSessionManager().printErrorInfo(errorMsg1);
                        throw new dbexcpException(25033,
                                                errorMsg1);
                    }else{
                        this.redoPageSplit();
                    }
                }
            }
            break;
        case 11:
            applyPageSplit(true);
            break;
        case 19:
            redoPageFlags();
            break;
        case 20:
            redoCounterChange();
            break;
        case 25:
            redoRootChange();
            break;
        default:
            {
               System.out.println( " Btree redo: unknow type " + getRecordType());
            }
        }
     }

    /** undo
      */
    public void undo() throws dbexcpException
    {
        // Insert is undone by a delete and delete by an insert; types 10, 19 and 25 have no undo
        // and only print.
        switch(getRecordType())
        {
        case 1:
            applyDelete(false);
            break;
        case 2:
            applyInsert(false);
            break;
        case 11:
            applyPageSplit(false);
            break;
        case 20:
            undoCounterChange();
            break;
        default:
            {
               System.out.println( " Btree undo: unknown type " +
                                    getRecordType());
            }
        }
     }

    /** log collation change
      * @param page BtreePageUpdate
      * @param oldValues int[]
      * @param newValues int[]
      * @param locale java.util.Locale
      * @param oldFlags int[]
      */
    public void logCollationChange(BtreePageUpdate page, int[] oldValues, int[]
                                   newValues, Locale locale, int[] oldFlags)
                                                    throws dbexcpException {
        ByteStream localeKey;
        if (locale == null) {
            localeKey = new ByteStream();
        } else {
            // Language and country are joined, e.g. "en" and "US" give "enUS"; redo splits the
            // name back at two characters.
            String localeName =
                locale.getLanguage()+locale.getCountry();
            localeKey = new ByteStream(localeName);
        }
        // Each int array takes a 4-byte count plus 4 bytes per value, e.g. 3 values take 16 bytes;
        // the 1 is the kind byte.
        byte[] data = new byte[
                        (oldValues.length*4)+4
                        + 1
                        + (newValues.length*4)+4
                        + localeKey.encodedSize()
                        + (oldFlags.length*4)+4];
        ByteStream buf = new ByteStream(data);
        setBuffer(buf);
        BufferWriter w = new BufferWriter(getBuffer());
        // Kind 3 selects the matching redo branch; the write order below (two counted arrays, the
        // locale buffer, a third counted array) must match its read order.
        w.writeByte((byte) 3);
        w.reserve(oldValues.length);
        for (int i=0; i < oldValues.length; i++) {
            w.reserve(oldValues[i]);
        }
        w.reserve(newValues.length);
        for (int i=0; i < newValues.length; i++) {
            w.reserve(newValues[i]);
        }
        w.writeSizedBuffer(localeKey);
        w.reserve(oldFlags.length);
        for (int i=0; i < oldFlags.length; i++) {
            w.reserve(oldFlags[i]);
        }
        logPageRecord(page, (byte) 20);
    }

    /** log typed record change
      * @param page BtreePageUpdate
      * @param type byte
      * @param kind byte
      * @param buf ByteStream
      */
    public void logTypedRecord(BtreePageUpdate page, byte type, byte kind,
                                           ByteStream buf) throws dbexcpException {
        // Only types 1 and 3 write a page record; for any other type the buffer is filled but
        // nothing is logged.
        logByteRecord(kind,buf);
        if (type == 1) {
            logPageRecord(page, (byte) 20);
        } else if (type == 3) {
            logPageDelete(page, (byte) 20);
        }
    }

    /** current log record
      * @return BtreeLogger
      */
    static BtreeLogger currentDeferLog() {
        return (BtreeLogger)currentTransaction2().getDeferLog();
    }

    /** log page split
      * @param source BtreePage
      *         source page
      * @param target BtreePage
      *         target page
      */
    void logPageSplit(BtreePage source, BtreePage target)
                                        throws dbexcpException {
        // The buffer holds source level then target level; redoPageSplit reads them back in that
        // order.
        logPageTransfer(source, target);
        logPageRecord(source, (byte) 10);
    }

    /** log page merge
      * @param source BtreePage
      *         source page
      * @param target BtreePage
      *         target page
      */
    void logPageMerge(BtreePage source, BtreePage target)
                                        throws dbexcpException {
        // Copies all of target's entries from index 0 and tags them with the source page id.
        logRangeMove(source.getPageId(), target, target.getLevel(), 0);
        logPageDelete(target, (byte) 11);
    }

    /** log page move
      * @param source BtreePage
      *         source page
      * @param target BtreePage
      *         target page
      * @param level int
      *         number of entries
      * @param from int
      *         first entry index
      */
    void logPageMove(BtreePage source, BtreePage target, int level,
                                            int from)
                                        throws dbexcpException {
        logRangeMove(target.getPageId(), source, level, from);
        logPageChange(source, (byte) 11, this);
    }

    /** end top action
      * @param txn transxnBase
      *             working txn
      * @param p DataPage
      */
    void endTopAction3(transxnBase txn, DataPage p)
                        throws dbexcpException {
        txn.endTopAction(this, p, (byte) 35);
    }

    /** log page alloc
      * @param target BtreePage
      */
    void logPageAlloc(BtreePage target) throws dbexcpException {
        // One byte is enough for the three flags writePageFlags packs.
        setBuffer(new ByteStream(new byte[1]));
        BufferWriter w = new BufferWriter(getBuffer());
        writePageFlags(target, w);
        logPageRecord(target, (byte) 19);
    }

    /** log root page flags
      * @param target BtreePage
      */
    void logPageFree(BtreePage target) throws dbexcpException {
        // 5 bytes: the 4-byte kind followed by the 1-byte flags, read back by redoRootChange in
        // that order.
        setBuffer(new ByteStream(new byte[9-4]));
        BufferWriter w = new BufferWriter(getBuffer());
        w.reserve(target.getKind());
        writePageFlags(target, w);
        logPageRecord(target, (byte) 25);
    }

    /** log change counters
      * @param page BtreePageUpdate
      * @param kind byte
      * @param level int
      * @param leaf int
      */
    void logCountChange(BtreePageUpdate page, byte kind, int level,
                        int leaf) throws dbexcpException {
        // size body
        int size = 0;
        // Kinds 1 and 4 carry the kind byte plus two ints (1+4+4 = 9); kinds 2 and 5 carry the
        // kind byte plus one int (1+4 = 5).
        switch (kind) {
            case 1:
            case 4:
                size = 9;
                break;
            case 2:
            case 5:
                size = 5;
                break;
            default:
                break;
        }

        // setup buffer
        setBuffer(new ByteStream(new byte[size]));
        BufferWriter w = new BufferWriter(getBuffer());

        w.writeByte(kind);
        w.reserve(level);
        switch (kind) {
            case 1:
            case 4:
                // Only kinds 1 and 4 log a second int, matching the two reads in
                // redoCounterChange.
                w.reserve(leaf);
                break;
            default:
                break;
        }

        logPageDelete(page, (byte) 20);
    }

    /** log simple op
      */
    void logSimpleOp(BtreePageUpdate page, byte kind)
                                throws dbexcpException {
        setBuffer(new ByteStream(new byte[1]));
        BufferWriter w = new BufferWriter(getBuffer());
        w.writeByte(kind);
        logPageRecord(page, (byte) 20);
    }

    /** log insert page
      * @param k BtreeKey
      *     key
      * @param target BtreePage
      */
    protected void logInsert(BtreeKey k, BtreePage target)
                                        throws dbexcpException {
        logKeyRecord(k, target);

        // keep as the transaction's deferred log
        setPageInfo((CachePage)target);
        txnManager2().getCurrentTransaction().setDeferLog(this);
    }

    /** log insert with txn
      * @param k BtreeKey
      *         key
      * @param target BtreePage
      *         page
      * @param txn transxnBase
      *         working txn
      */
    protected void logInsertWithTxn(BtreeKey k, BtreePage target,
                                    transxnBase txn)
                                        throws dbexcpException {
        logKeyRecord(k, target);
        logPageInsert(target, (byte) 1, txn);
    }

    /** log delete page
      * @param k BtreeKey
      *         key
      * @param source BtreePage
      *         source page
      */
    protected void logDelete(BtreeKey k, BtreePage source)
                                        throws dbexcpException {
        logKeyRecord(k, source);
        logPageInsert(source, (byte) 2, currentTransaction2());
    }

    /** log insert deferred
      * @param k BtreeKey
      *         key
      * @param target BtreePage
      *         page
      * @param defer BtreeLogger
      *         defer
      */
    protected void logInsertDeferred(BtreeKey k, BtreePage target,
                        BtreeLogger defer) throws dbexcpException {
        logInsertDeferredWithTxn(k, target, defer, currentTransaction2());
    }

    /** log insert deferred with txn
      * @param k BtreeKey
      *         key
      * @param target BtreePage
      *         page
      * @param defer BtreeLogger
      *         defer
      * @param txn transxnBase
      *         working txn
      */
    protected void logInsertDeferredWithTxn(BtreeKey k, BtreePage target,
            BtreeLogger defer, transxnBase txn) throws dbexcpException {
        // Without a deferred record the key is written at once; otherwise it is chained to the
        // deferred one.
        if (defer == null) {
            logInsertWithTxn(k, target, txn);
        } else {
            logDeleteDeferred(k, target, defer);
        }
    }

    /** log delete deferred
      * @param k BtreeKey
      *         key
      * @param target BtreePage
      *         page
      * @param defer BtreeLogger
      *         defer
      */
    protected void logDeleteDeferred(BtreeKey k, BtreePage target,
                    BtreeLogger defer) throws dbexcpException {
        // write redo
        logKeyRecord(k, target);

        logPageChange(target, (byte) 1, defer);
    }

    /** commit defer log
      * @param defer BtreeLogger
      */
    protected void commitDeferLog(BtreeLogger defer) throws dbexcpException {
        // The page is found again by the number stored by setPageInfo, and unpinned once the
        // record is written.
        BtreePage target =
                BtreePageFactory.fetchIndexPage(getPageNumber());

        if (defer == null) {
            logPageDelete(target, (byte) 1);
        } else {
            logPageChange(target, (byte) 1, defer);
        }
        target.unpin();

        // Cleared so the same deferred record cannot be written a second time.
        currentTransaction2().setDeferLog(null); // cleanup
    }

    /** log update
      * @param k BtreeKey
      *         key
      * @param target BtreePage
      *         source page
      * @param defer BtreeLogger
      *         defer, may be null
      */
    protected void logUpdate(BtreeKey k, BtreePage target,
                    BtreeLogger defer) throws dbexcpException {
        // write redo
        logKeyRecord(k, target);

        if (defer != null) {
            logPageChange(target, (byte) 2, defer);
        } else {
            logPageDelete(target,(byte) 2);
        }
    }

    /** log update deferred
      * @param k BtreeKey
      * @param target BtreePage
      * @param defer BtreeLogger
      */
    protected void logUpdateDeferred(BtreeKey k, BtreePage target,
                        BtreeLogger defer) throws dbexcpException {
        // write redo
        logKeyRecord(k, target);
        logPageChange(target, (byte) 2, defer);
    }

    /** allocate a key buffer
      * @param k BtreeKey
      * @param off int
      *         buffer offset
      */
    private void allocKeyBuffer(BtreeKey k, int off)
                        throws dbexcpException {
        // Header bytes come first and the key fills the rest, e.g. a 13-byte header and a 20-byte
        // key give 33 bytes; keyData views only the key part.
        byte[] buf = new byte[k.getStorageSize() + off];
        setBuffer(new ByteStream(buf));
        keyData = new BtreeKeyRecord(buf,off,k.getStorageSize());
    }

    /** allocate buffer
      */
    private void allocBuffer(int size) throws dbexcpException {
        setBuffer(new ByteStream(new byte[size]));
    }

    /** log key record
      */
    private void logKeyRecord(BtreeKey k, BtreePage target)
                                        throws dbexcpException {
        // Header before key; readEntryHeader reads the header back and treats all remaining bytes
        // as the key.
        allocKeyBuffer(k,headerSize());
        writePageHeader(target);
        writeKey(k);
    }

    /** log page transfer
      * @param source BtreePage
      * @param target BtreePage
      */
    private void logPageTransfer(BtreePage source,
                        BtreePage target) throws dbexcpException {
        allocBuffer(pageDataSize(source, target));
        BufferWriter b = new BufferWriter(getBuffer());
        b.writeVarLength((short)source.getLevel());
        b.writeVarLength((short)target.getLevel());
    }

    /** log range move
      * @param entryId int
      * @param source BtreePage
      * @param level int
      *         number of entries
      * @param startIndex int
      *         start index
      */
    private void logRangeMove(int entryId, BtreePage source, int level,
                        int startIndex) throws dbexcpException {
        // Fills pendingEntries and returns the full buffer size, so it must run before the buffer
        // is built.
        int size = collectEntries(source, level, startIndex);
        byte[] buf = new byte[size];
        ByteStream bs = new ByteStream(buf);
        setBuffer(bs);
        BufferWriter b = new BufferWriter(bs);
        b.reserve(entryId);
        b.reserve(source.getKind());
        writePageFlags(source, b);
        b.writeVarLength((short)level);

        // key entries follow the header
        int offset = getBuffer().getLength()-b.remaining();
        collxnIEnumerator x = pendingEntries.elements();
        while (x.hasMoreElements()) {
            BtreeKey k = (BtreeKey)x.nextElement();
            BtreeKeyRecord r = new BtreeKeyRecord(buf, offset,
                                        k.getStorageSize());
            k.writeTo(r);
            offset += k.getStorageSize();
        }
    }

    // size of the header written by writePageHeader
    private int headerSize() {
        // Three 4-byte ints (kind, previous, next) plus one flags byte: 13 bytes.
        return 4+4+4+1;
    }

    /** page data size
      * @param source BtreePage
      * @param target BtreePage
      * @return int
      */
    private int pageDataSize(BtreePage source, BtreePage target) {
        int sourceLevel = source.getLevel();
        int targetLevel = target.getLevel();
        return ByteStream.sizeOfLength(sourceLevel)+
                ByteStream.sizeOfLength(targetLevel);
    }

    /** collect entries to write
      * @param source BtreePage
      * @param level int
      *         number of entries
      * @param startIndex int
      *         start index
      * @return int
      *         buffer size needed
      */
    private int collectEntries(BtreePage source, int level,
                int startIndex) throws dbexcpException {
        pendingEntries = new collxnVector();
        // 9 covers the entry id int, the kind int and the flags byte, e.g. 3 keys of 10 bytes need
        // 9 + sizeOfLength(3) + 30.
        int size = 9+ByteStream.sizeOfLength(level);

        // startIndex+level-1 must be a valid key index on the source page.
        for (int i = 0; i < level; i++) {
            BtreeKey rec = source.getKey(startIndex+i);
            pendingEntries.addElement(rec);
            size += rec.getStorageSize();
        }
        return size;
    }

    /** write key
      */
    private void writeKey(BtreeKey k) throws dbexcpException {
        k.writeTo(keyData);
    }

    /** read next entry
      * @return BtreeKey
      */
    private BtreeKey readNextEntry() throws dbexcpException {
        ByteStream entry = readEntryHeader();
        return readEntry(entry);
    }

    /** read entry from buffer
      * @param source ByteStream
      *         site buffer
      * @return BtreeKey
      */
    private BtreeKey readEntry(ByteStream source) throws dbexcpException {
        keyData = (BtreeKeyRecord)source.copyWith(new PageBufferFactory());
        // Keys are marked unique only on leaf pages logged as unique.
        BtreeKey k = new BtreeKey(keyData, (uniqueKey && leafPage)
                                    , !leafPage);
        CachePage p = getPage2(pageId);
        try {
            // The owning page must be of type 12, otherwise 65001; it is unpinned in every case.
            if (p.getPageType() != 12) throw
                        new dbexcpException(65001);
            k.applyCollation((BtreePageUpdate)p);
            k.applyFlags((BtreePageUpdate)p);
        } finally {
            p.unpin();
        }
        return k;
    }

    /** read entry header
      * @return ByteStream
      *         key data without header
      */
    private ByteStream readEntryHeader() throws dbexcpException {
        BufferReader rd = new BufferReader(getBuffer());
        pageId = rd.readInt();
        parentPageId = rd.readInt();
        slot = rd.readInt();
        readFlags(rd);

        int n = rd.remaining();
        return rd.readBuffer(n);
    }

    /** write page header
      * @param p BtreePage
      */
    private void writePageHeader(BtreePage p) throws dbexcpException {
        BufferWriter w = new BufferWriter(getBuffer());
        w.reserve(p.getKind());
        w.reserve(p.getPrevious());
        w.reserve(p.getNext());

        writePageFlags(p, w);
    }

    private void readFlags(BufferReader rd) {
        int index = 0;
        // Flags are positional: reader and writer must use the same order.
        leafPage = rd.reserve(index++);
        uniqueKey = rd.reserve(index++);
        compressedKey = rd.reserve(index++);
        rd.finishFlags();
    }

    private void writePageFlags(BtreePage p, BufferWriter w) {
        int index = 0;
        w.writeBoolean(index++, p.isLeaf());
        w.writeBoolean(index++, p.isRoot());
        w.writeBoolean(index++, p.hasOverflow());
        w.finishFlags();
    }

    /** apply insert
      * @param redo boolean
      *     redo if true, else undo
      */
    private void applyInsert(boolean redo) throws dbexcpException {
        BtreeKey searchKey = readKeyForRedo();

        checkPage(redo);

        if (targetPage == null) {
            KeyMatcher m = new KeyMatcher(pageId);
            m.insertSafe(searchKey, !redo, this);
        } else {
            targetPage.insertSafe(searchKey, !redo, this);
            targetPage.unpin();
        }
    }

    /** apply delete
      * @param redo boolean
      *     redo if true, else undo
      */
    private void applyDelete(boolean redo) throws dbexcpException {
        // Reading first sets pageId, parentPageId and slot, which checkPage and the KeyMatcher
        // rely on.
        BtreeKey searchKey = readKeyForRedo();  // read before check

        checkPage(redo);

        // With no page loaded, the key is applied through a KeyMatcher on the logged page id;
        // !redo marks the undo direction.
        if (targetPage == null) {
            KeyMatcher m = new KeyMatcher(pageId);
            m.insertPlain(searchKey, !redo, this);
        } else {
            targetPage.insertPlain(searchKey, !redo, this);
            targetPage.unpin();
        }
    }

    /******************************************************************
     **   Helpers
     *****************************************************************/

    /** redo page split
      */
     private void redoPageSplit() throws dbexcpException {
        loadTargetPage();     // throws
        // The split is relinked only on a stale page; a page that already holds it is left as is.
        if (isPageStale((CachePage)targetPage)) {
            BufferReader reader = new BufferReader(getBuffer());
            targetPage.linkWith(reader.readVarLength(),   // source level
                                reader.readVarLength(),   // target level
                                this);
        } else {
            targetPage.unpin();
        }
    }

    /** apply page split
      * @param redo boolean
      */
    private void applyPageSplit(boolean redo) throws dbexcpException {
        loadTargetPage();

        // Redo is skipped for a page that is not stale; the pin is released before returning.
        if (redo && !isPageStale((CachePage)targetPage)) {
            targetPage.unpin();
            return;
        }

        BufferReader rd = new BufferReader(getBuffer());
        // Same layout as logRangeMove writes: entry id, an int, the flags, then the counted
        // entries.
        int entryId = rd.readInt();
        this.pageId = rd.readInt();
        readFlags(rd);

        if (redo) {
            short n = rd.readVarLength();   // entry count
            pendingEntries = new collxnVector();
            ByteStream entry = rd.readBuffer(rd.remaining());
            // Each key is read from the front of the remaining bytes, then skipped by its stored
            // size.
            while (n > 0) {
                BtreeKey k = readEntry(entry);
                pendingEntries.addElement(k);
                entry.skip(k.getStorageSize());
                --n;
            }
            targetPage.insertEntries(pageId, pendingEntries, leafPage,
                                uniqueKey, compressedKey,this);
        } else {
            // Undo removes the entry by its id alone; the logged keys are not read.
            targetPage.removeEntry(entryId, leafPage, uniqueKey,
                                compressedKey);
        }
        targetPage.unpin();
    }

    private void redoRootChange() throws dbexcpException {
        loadTargetPage();
        BufferReader reader = new BufferReader(getBuffer());
        // prepareModify before the change and updateLsn after it stamp the page with this record's
        // LSN.
        targetPage.prepareModify();
        targetPage.removeFreeAt(reader.readInt());
        applyPageFlags(reader);
        targetPage.updateLsn(getLsn());
        targetPage.unpin();
    }

    private void redoPageFlags() throws dbexcpException {
        loadTargetPage();
        BufferReader reader = new BufferReader(getBuffer());
        targetPage.prepareModify();
        applyPageFlags(reader);
        targetPage.updateLsn(getLsn());
        targetPage.unpin();
    }

    private void applyPageFlags(BufferReader reader) {
        readFlags(reader);
        targetPage.setLeaf(this.leafPage);
        targetPage.setUnique(this.uniqueKey);
        targetPage.setCompressed(this.compressedKey);
    }

    private void redoCounterChange() throws dbexcpException {
        BtreePageUpdate p = getUpdatePage();
        // Counter changes are replayed only on a stale page.
        if (!isPageStale((CachePage)p)) {
            p.unpin();
            return;
        }

        BufferReader r = new BufferReader(getBuffer());
        p.prepareModify();
        byte kind = r.readByte();
        switch (kind) {
            case 5:
                p.incrementLevel();
                break;
            case 1:
                p.setCountTotals(r.readInt(), r.readInt());
                break;
            case 4:
                p.addToTotals(r.readInt(), r.readInt());
                break;
            case 3:
                {
                    int n = r.readInt();
                    p.setLevel(n);
                    for (int i = 0; i < n; i++) {
                        p.setKeyInfo(r.readInt(), i);
                    }
                    n = r.readInt();
                    p.setFreeSpace(n);
                    for (int i = 0; i < n; i++) {
                        p.setLinks2(r.readInt(), i);
                    }

                    // locale name, if one was logged
                    ByteStream b = r.readSizedBuffer();
                    String l = null;
                    // An empty buffer leaves the page locale unchanged; otherwise "enUS" becomes
                    // language "en", country "US".
                    if (b.getLength() > 0) {
                        l = b.decodeUtf8();
                        p.setLocale(new Locale(l.substring(0,2),
                                        l.substring(2)));
                    }

                    // The trailing counted array is optional; a record may end after the locale
                    // buffer.
                    if (r.remaining() > 0) {
                        n = r.readInt();
                        p.setRootPage(n);
                        for (int i = 0; i < n; i++) {
                            p.setKeyCounts(r.readInt(), i);
                        }
                    }
                }
                break;
            case 6:
                p.loadControl(r.readSizedBuffer());
                break;
            case 7:
                p.setKeyData(r.readSizedBuffer());
                break;
            default:
                break;
        }

        // The LSN is stamped even for kinds that change nothing.
        p.updateLsn(getLsn());
        p.unpin();
    }

    private void undoCounterChange() throws dbexcpException {
        BtreePageUpdate p = getUpdatePage();
        ByteStream mapData = null;
        BufferReader r = new BufferReader(getBuffer());
        int range = 0;
        int nextPage = 0;

        byte kind = r.readByte();
        p.prepareModify();
        switch (kind) {
        case 1:
            range = r.readInt();
            // Kind 1 keeps the first value and negates the second; kind 4 negates both, so logged
            // (3, 5) adds (-3, -5).
            nextPage = r.readInt()*-1;   // reverse the redo
            p.setCountTotals(range, nextPage);
            break;
        case 4:
            range = r.readInt()*-1;
            nextPage = r.readInt()*-1;
            p.addToTotals(range, nextPage);
            break;
        case 6:
            // Kinds 6 and 7 are undone by loading an empty range.
            mapData = ByteStream.nullRange();
            p.loadControl(mapData);
            break;
        case 7:
            mapData = ByteStream.nullRange();
            p.setKeyData(mapData);
            break;
        default:
            System.out.println("Btree undoCPMod unknown CP field "+kind);
            break;
        }

        // log the compensating change
        BtreeLogger l = new BtreeLogger();
        if ((kind != 6)
                && (kind != 7)) {
            l.setBuffer(new ByteStream(new byte[9]));
            BufferWriter w = new BufferWriter(l.getBuffer());
            w.writeByte(kind);
            w.reserve(range);
            w.reserve(nextPage);
        } else {
            // Same 3-plus-length layout as logByteRecord.
            int size = 3+mapData.getLength();
            l.setBuffer(new ByteStream(new byte[size]));
            BufferWriter w = new BufferWriter(l.getBuffer());
            w.writeByte(kind);
            w.writeSizedBuffer(mapData);
        }
        l.logPageChange(p, (byte) 20, this);

        p.unpin();
    }

    /** true if the page links differ from the logged ones
      */
    private boolean isOtherPage(DataPage page) {
        // The header's second and third ints hold the previous and next links as written, read
        // back into parentPageId and slot.
        if (page.getPrevious() != parentPageId
            || page.getNext() != slot) {
            return true;
        }
        return false;
    }

    private void checkPage(boolean redo) throws dbexcpException {
        // For undo, no page is loaded when the record has no page or the page links changed since
        // logging; redo always loads.
        if (!redo) {
            if (getPageNumber() <= 0) {
                return;
            }
            DataPage p = getPage2(getPageNumber());
            if (isOtherPage(p)) {
                p.unpin();
                return;
            }
            p.unpin();
        }
        loadTargetPage();
    }

    private void loadTargetPage() throws dbexcpException {
        // Type 5 loads an index page, type 6 a data page; other types leave targetPage unchanged.
        switch(getPageType()) {
            case 5:
                targetPage = BtreePageFactory.fetchIndexPage(getPageNumber());
                break;
            case 6:
                targetPage = BtreePageFactory.fetchDataPage(getPageNumber());
                break;
            default:
                break;
        }
    }

    /** fetch the page for counter changes
      */
    private BtreePageUpdate getUpdatePage() throws dbexcpException {
        return BtreePageFactory.fetchControlPage(getPageNumber());
    }

    /** read the logged key
      */
    private BtreeKey readKeyForRedo() throws dbexcpException {
        return readNextEntry();
    }

    /** txn manager
      * @return transxnManager
      */
    private static transxnManager txnManager2() {
        return transxnManager.getTxnManager();
    }

    /** current txn
      * @return transxnBase
      */
    private static transxnBase currentTransaction2() {
        return txnManager2().getCurrentTransaction();
    }

    /** log byte record
      * @param kind byte
      * @param data ByteStream
      */
    private void logByteRecord(byte kind, ByteStream data) throws dbexcpException {
        int size = 3+data.getLength();
        setBuffer(new ByteStream(new byte[size]));
        BufferWriter w = new BufferWriter(getBuffer());
        w.writeByte(kind);
        w.writeSizedBuffer(data);
    }
}
