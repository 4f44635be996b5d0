/*
 * Implements one page of a B-tree index on top of a data page, carving the page's usable range
 * into a header, a sorted array of key offsets and a key area, and finding keys by binary search
 * over the offsets. Public insert, delete and update descend from this page to a leaf through
 * private recursive methods, latching each child before its parent's latch is dropped. A
 * btreeException means a page changed while unlatched, and the caller restarts the whole descent.
 * When a key does not fit, insertHere compacts the page and then splits it, with balancedMove
 * sharing keys by storage size and the parent receiving a propagated key; an emptied non-end page
 * is freed and its parent pointer removed. Changes are written through btreeLog unless m_LogOff is
 * set, and the control page holds counters and a reorg latch taken around leaf splits and
 * single-key leaf deletes. Registered btreeEnum objects are shifted whenever keys are inserted or
 * removed, and the redo methods replay logged changes during recovery.
 */
package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaConfigConstants;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dpage.dpageDataPageFactory;
import com.taldevex.dt.dtBoolean;
import com.taldevex.lock.lockKey;
import com.taldevex.lock.lockManager;
import com.taldevex.session.sessionManager;
import com.taldevex.table.tableRowPointer;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class btreePage extends dpageDataPage implements dbgaConfigConstants {

   private static final int LEAF_PAGE_TYPE = 2;
   private static final int NODE_PAGE_TYPE = 3;

   // Areas of this page's buffer.
   private bufferRange usableRange = null;
   /**
    * Key storage that begins right after the header and the offset array; ensureAreas recreates it
    * from usableRange when it is null.
    */
   private btreeKeyArea keyArea = null;
   /**
    * Sorted slot array: entry i holds the key area offset of the i-th key in key order, so key
    * order never depends on where a key's bytes sit in the key area.
    */
   private btreeOffsets offsets = null;


   // True once this page has been set up as a copy of another page
   // (see generateDummy).
   private boolean dummyCreated = false;

   // Set of enumerations adjusted when a key is inserted/deleted
   private Hashtable enumerations = new Hashtable();

   private btreeKey pendingKey = null;

   private btreePage siblingPage = null;

   // Cached result of the cache manager's new-media check.
   private boolean newMediaChecked = false;
   /**
    * Holds the value isNewMedia() == false once newMediaChecked is set; usesNewMedia fills it on
    * its first call for this page object.
    */
   private boolean newMediaFlag = false;

   /**
    * Both start true, so getKey, insert, delete and update fetch the control page to localize keys
    * and set descending fields until a caller clears the flags.
    */
   private boolean hasCharFields = true;
   private boolean hasDescFields = true;

   // Number of page splits done on this page.
   private int splitCount = 0;

   /**
    * When true, splits, inserts, deletes and counter updates write no btreeLog records;
    * getChildPage copies it to each child, so one setting covers a whole descent.
    */
   protected boolean m_LogOff = false;
   /**
    * Header view over usableRange, created by initRanges; it holds the key count, the leaf, root,
    * end, data and tree modification flags and the control page id.
    */
   protected btreePageHdr m_Header = null;

   /**
    * Both are -1 except while balancedMove moves keys to the new page, when they hold the position
    * keys are taken from and the new page id; around one adjustPositions call the new page gets 1
    * and this page's id instead.
    */
   protected int m_PageSplitPoint = -1;
   protected int m_SplitedNewPageId = -1;

   /** --------------------------------------------------------------------------
   C O N S T R U C T O R S
   -------------------------------------------------------------------------- */

   public btreePage( int page_id ) throws dbexcpException {
      super( page_id );
      // The usable range must be taken before initRanges, which builds the header over it.
      this.usableRange = super.getUsableRange();
      this.initRanges();
   }

   public btreePage( int page_id, boolean bDummy ) throws dbexcpException {
      // The dummy form sets up no usable range, header or areas; generateDummy has to be called
      // before such a page is used.
      super( page_id, bDummy );
   }

   /** --------------------------------------------------------------------------
   P U B L I C     M E T H O D S
   -------------------------------------------------------------------------- */

   // add a btreeEnum object to be adjusted on an insert/delete
   public void addEnumeration( btreeEnum be ) {
      // Keyed by the enumeration itself, so adding one twice keeps one entry; the same monitor
      // guards removeEnumeration and adjustPositions.
      synchronized (this.enumerations) {
         this.enumerations.put( be, be );
      }
   }

   /**
    * Make this page a copy of the given page.
    *
    * @param headPage  page to copy
    * @param keepKeys  false if the copy should start with no keys
    */
   public void generateDummy( btreePage headPage, boolean keepKeys )
            throws dbexcpException {

      // A dummy page has no ranges yet, so they are built here before the buffer copy fills them.
      usableRange = super.getUsableRange();
      initRanges();

      // Copy the page to the dummy page
      headPage.synchronizeDataBlock( 1 );
      // The head page first writes its offsets back into its buffer so the raw byte copy carries
      // the current key slots; synchronizeDataBlock(0) then rebuilds this page's header, offsets
      // and key area from the copied bytes.
      System.arraycopy(headPage.getBytes(), 0, getBytes(), 0, getBytes().length);
      synchronizeDataBlock( 0 );

      // With keepKeys false the key count is zeroed before the offsets are rebuilt, so the copy
      // has no slots and its key area is initialized empty; rebuildPageWith relies on this to
      // refill the keys without holes.
      if ( keepKeys == false )
         m_Header.putNumberOfKeys((short) 0 );

      // These replace the areas that synchronizeDataBlock(0) built, now sized by the possibly
      // zeroed key count.
      this.offsets = new btreeOffsets( usableRange, btreePageHdr.sizeOf(), getNumberOfKeys());
      this.keyArea = (btreeKeyArea) usableRange.duplicate( new btreeKeyAreaFactory() );
      keyArea.seekRelative( btreePageHdr.sizeOf() + offsets.getLength());
      if ( keepKeys == false )
         this.keyArea.initialize();
      // Marks the copy so insertHere skips prepareForModify on it.
      this.dummyCreated = true;

   }

   public int getBufferSize () {
      // Length of the whole usable range, header and offsets included, not the free space.
      return usableRange.getLength();
   }

   // Return page id that is the child of this page at given index.
   public int getChildPageId( int keyno )
         throws dbexcpException {
      // Node pages never use position nKeys, so a search result past the end is moved onto the
      // last key. Example: with 4 keys, position 4 becomes 3.
      keyno = clampKeyPosition(keyno);

      btreeKey key = getKeyAt(keyno);
      return key.getPageId();
   }

   /** Get field values from a key. */
   public bufferRange getData( int keyIndex )
         throws dbexcpException {
      btreeKey key = getKeyAt(keyIndex);
      return key.getData();
   }

   public boolean getEndPageFlag() {
      return( m_Header.getEndPageFlag());
   }

   public int getFreeSpaceAvailable()
         throws dbexcpException {
      return keyArea.getFreeSpaceAvailableBtree ();
   }

   public boolean getIncludeDataFlag() {
      return m_Header.getIncludeDataFlag();
   }

   public btreeKey getKey( int fetchCounter )
         throws dbexcpException {
      btreeKey key = getKeyAt(fetchCounter);
      // Keys read from the page are in stored form; each call fetches the control page and
      // releases it again to localize character fields and mark descending fields.
      if (hasCharFields || hasDescFields) {
         btreeControlPage cp =
             btreeStatic.getControlPage(getControlPageId());

         if (hasCharFields)
            key.localizeKey(cp);
         if (hasDescFields)
            key.setDescending(cp);

         cp.releasePage();
      }
      return key;
   }

   public btreeKey getKeyAndMakeCopy( int fetchCounter )
          throws dbexcpException {
      btreeKey key = getKey(fetchCounter);
      // extractKey is applied to the key that getKey has already localized.
      key.extractKey();
      return key;
   }


   public int getKeyPosition(btreeKey key)
      throws dbexcpException{

      // Plain search: no duplicate flag, and a match keeps narrowing toward the lower end, so the
      // result is the first position whose key is not below the search key.
      return getKeyPosition( key, false /* ignoreConflictKey */,
                             false /* stayLastAbsMatch */, null /* dupFlag */);
   }

   /**
    * Locate a particular key on the page.
    */

   public int getKeyPosition( btreeKey newKey,
                              boolean ignoreConflictKey,
                              boolean stayLastAbsMatch )
        throws dbexcpException {

      return getKeyPosition( newKey, ignoreConflictKey, stayLastAbsMatch, null /* dupFlag */);
   }

   /**
    * Binary search over the offset array returning a position from 0 to nKeys. A compare result of
    * 0 or of -(newKey.size()+1) counts as a match only when dupFlag or one of the two flags is
    * given; it sets dupFlag and, with either flag, moves the search past the match. Example, keys
    * 10, 20, 30 searching 20: the plain search ends with first 1; with stayLastAbsMatch the match
    * sets first to 2, the probe of 30 sets last to 2, and 2 - 1 = 1 is returned.
    */
   public int getKeyPosition (btreeKey newKey,
                              boolean ignoreConflictKey,
                              boolean stayLastAbsMatch,
                              dtBoolean dupFlag)
       throws dbexcpException {

      int first;
      int last;
      int current = 0;

      // Do a binary search to locate the key with a position >= search value.
      first = 0;
      int nKeys = getNumberOfKeys();
      last = nKeys;
      int found = 0;
      // One key object and one field view are reused for every probe, so the loop does not
      // allocate per comparison.
      btreeKey myKey = new btreeKey();
      btreeKeyField k1 = null;
      // The field view is only duplicated when at least one key exists; an empty page returns 0
      // without reading anything.
      if (first < last) // If any keys exist, make kbuf the proper size to access them.
         k1 = ((btreeKeyField)keyArea.duplicate(keyArea.getFieldFactory()));
      while (first < last) {
         current = (first + last) / 2; // calculate the mid
         readKeyInto( current, myKey, k1);
         int result = newKey.compareTo(myKey, usesNewMedia());

         // a match is handled specially only if a duplicate flag is wanted
         // or one of the conflict/last-match flags is set
         if ((dupFlag != null || ignoreConflictKey || stayLastAbsMatch) &&
            (result == -(newKey.size()+1) || result == 0)) {

            if (dupFlag != null)
            {
                dupFlag.setBooleanValue(true);
            }
            // Without either flag a match behaves like a lower-or-equal result, so the search
            // settles on the first matching key.
            if (ignoreConflictKey == false && stayLastAbsMatch == false)
               last = current;  // we have a match.
            else {
               first = current + 1;
               found = 1;
            }
         } else if (result <= 0) // go to lower page
            last = current;
         else // go to higher page
            first = current + 1;
      }
      // If stayLastAbsMatch flag is turned ON and there has been an
      // absolute compare match in the above loop
      // return the last absolute match position.
      if (stayLastAbsMatch && found == 1)
         return (first-1);
      // first is the insertion point: every key before it compared lower than the search key, or
      // matched when the flags moved past matches.
      return (first);
   }

   // Return the previous page latched if it is a leaf page, releasing this page.
   public btreePage getPreviousPageToEndPage()
         throws dbexcpException, btreeException {

      // The previous page is fetched through the generic data page factory and is only treated as
      // a btree page when its internal page type is 5; otherwise it is released and null is
      // returned.
      cacheCorePage pageHelp = (dpageDataPage) cacheManager.getCacheManager()
            .getPage(getPreviousPageId(), new dpageDataPageFactory());
      btreePage prevPage = null;
      if (pageHelp.getInternalPageType() == 5) {
         prevPage = (btreePage)pageHelp;
         if (prevPage.getLeafPageFlag() == true) {

            // Latches are taken left to right: if the previous page cannot be latched at once,
            // this page's latch is dropped, the previous page latched, then this page relatched. A
            // changed LSN shows this page was modified in the gap, and the caller gets a
            // btreeException with neither latch held.
            if (prevPage.tryGetLatch((byte) 1) == false) {
               walLSN origLsn = getLSN();

               this.releaseLatch();
               prevPage.getLatch((byte) 1);
               getLatch((byte) 1);
               if (origLsn.compareTo(getLSN()) != 0) {

                  prevPage.releaseLatchAndPage();
                  this.releaseLatch();
                  throw new btreeException();
               }
            }
            // On success the caller holds the previous leaf page latched, while this page's latch
            // and fetch are both released.
            this.releaseLatchAndPage();
         }
         else {
            pageHelp.releasePage();
            prevPage = null;
         }
      }
      else {
         pageHelp.releasePage();
      }
      return( prevPage);
   }

   /**
    * Return true if this is a leaf page.
    */

   public boolean getLeafPageFlag()  {
      return( m_Header.getLeafPageFlag());
   }

   public int getNumberOfKeys() {
      return( m_Header.getNumberOfKeys());
   }

   /**
    * Return true if this is the root page.
    */
   public boolean getRootPageFlag() {
      return( m_Header.getRootPageFlag());
   }

   public boolean getTreeModFlag() {
      return( m_Header.getTreeModFlag());
   }

   /**
    * Return control page id.
    */
   public int getControlPageId() {
      return( m_Header.getControlPageId());
   }

   /**
    * Return true if keys on this page have character fields.
    */
   public boolean getHasCharFields() {
      return( hasCharFields);
   }

   /**
    * Return true if keys on this page have descending fields.
    */
   public boolean getHasDescFields() {
      return( hasDescFields );
   }

   public void redoInitialize() throws dbexcpException {
      // Recovery entry point that resets the header and leaves the key area empty.
      initialize();
   }

   /** Remove  a btreeEnum object that was added. */

   public void removeEnumeration(btreeEnum be) {
      synchronized (this.enumerations) {
         this.enumerations.remove( be );
      }
   }

   public void setEndPageFlag( boolean flag ) {
      m_Header.putEndPageFlag( flag );
   }

   public void setIncludeDataFlag( boolean flag ) {
      m_Header.putIncludeDataFlag( flag );
   }

   /**
    * Set a flag that indicates if this page that is a leaf page or not.
    */
   public void setLeafPageFlag( boolean flag ) {
      m_Header.putLeafPageFlag( flag );
   }

   public void setRootPageFlag( boolean flag ) {
      m_Header.putRootPageFlag( flag );
   }

   public void setTreeModFlag( boolean flag ) {
      m_Header.putTreeModFlag( flag );
   }

   /** Set control page id in index page. */
   public void setControlPageId( int controlPageId ) {
      m_Header.putControlPageId( controlPageId );
   }

   public void setHasCharFields(boolean hasChar) {
      this.hasCharFields = hasChar;
   }

   public void setHasDescFields(boolean hasDesc) {
      this.hasDescFields = hasDesc;
   }

   /** Synchronize data page. */
   public void synchronizeDataBlock( int action )
         throws dbexcpException {
      // The superclass data is synchronized first, then the header, offsets and key area through
      // synchronizeOwnData.
      super.synchronizeDataBlock( action );
      synchronizeOwnData( action );
   }

   /** Verify that a key is the right size to store in a leaf or node page. */

   public void validateKeySize(btreeKey key)
        throws dbexcpException {
      // A key is refused with error 10066 when its storage size plus one offset slot exceeds the
      // current key area length.
      if (key.getStorageSize() + btreeOffsets.sizeOfEntry() >
            keyArea.getLength())
      {

         String[] args3 = {"", "", ""};
         dbexcpException ex =
              new dbexcpException(10066,
                    args3);
         throw ex;
      }
   }

   /** Prevent any data from being accessed after release. */
   public void resetAllAreas() {
      usableRange = null;
      keyArea = null;
      super.resetAllAreas();
   }

   public void latchThisAndReleaseParent( btreePage ancestorPage,
                                          boolean exclusiveFlag )
         throws dbexcpException, btreeException {

      int latchType;

      // Writers latch leaves in mode 2 and node pages in mode 1, so on the way down only the leaf
      // is held exclusively; a node page is relatched in mode 2 later only when a child's result
      // forces a change. Readers use mode 1 everywhere.
      if ( exclusiveFlag == true )
      {
         if ( getLeafPageFlag() == true )
             latchType = 2;
         else
             latchType = 1;
      }

      else
         latchType = 1;

      getLatch((byte) latchType );       // acquire the child latch

      // A pending tree modification leaves both this page and the parent unlatched and raises
      // btreeException, so the whole operation restarts from the top.
      if ( handleTreeModification( ancestorPage ) == true )
         throw new btreeException();

      if ( ancestorPage != null )
         ancestorPage.releaseLatch();

   }

   /** Delete the key from the tree, retrying until it succeeds. */
   public void delete(btreeKey key, int indexId, boolean unique_key_flag,
                         boolean ignoreUncommittedFlag, btreeLog log,
                         short numExtCols, int logType, boolean lockRows, boolean isScrollable)
      throws dbexcpException {

      // The key is localized and its descending fields set once here, so every page in the descent
      // compares the same prepared key.
      if (hasCharFields || hasDescFields) {
         btreeControlPage cp =
             btreeStatic.getControlPage(getControlPageId());

         if (hasCharFields)
            key.localizeKey(cp);
         if (hasDescFields)
            key.setDescending(cp);

         cp.releasePage();
      }

      boolean done = false;
      while (done == false) {
         try {
            // Each attempt starts at this page with no parent and a fresh BtreeSmoPages, so
            // nothing from a failed pass carries over; a btreeException restarts the descent at
            // once, without pausing.
            deleteKeyRecursive( key,
                                indexId,
                                unique_key_flag,
                                ignoreUncommittedFlag,
                                log,
                                null,
                                numExtCols,
                                new BtreeSmoPages(logType),
                                lockRows,
                                isScrollable);
            done = true;
         } catch (btreeException ex)
          {}
      }
      return;
   }

  public void insert( btreeKey key,
                       int indexId,
                       boolean unique_key_flag,
                       boolean ignoreUncommittedFlag,
                       btreeLog log,
                       transxnBase tid,
                       short numExtCols,
                       int logType,
                       boolean lockRows)
      throws dbexcpException {

      if (hasCharFields || hasDescFields) {
         btreeControlPage cp =
             btreeStatic.getControlPage(getControlPageId());

         if (hasCharFields)
            key.localizeKey(cp);
         if (hasDescFields)
            key.setDescending(cp);

         cp.releasePage();
      }


   // for index-organized table the latch is
   // not sufficient for ensuring the uniqueness of
   // the data row so get the exclusive lock on the
   // row at the start of the insert

   if ((getIncludeDataFlag() == true) &&
       lockRows &&
       indexId != 0 && numExtCols != 0) {
       bufferRange rangeBuf = null;
       // For an index that includes data, with lockRows set and nonzero index and extension column
       // counts, the row lock in mode 6 is requested, waiting if needed, before the descent, so
       // any wait happens while this method holds no page latch.
       rangeBuf = key.generateLockKeyBuffer(numExtCols);
       lockManager.getLockManager().
                    getRowLock(tid,
                               new lockKey(indexId, 0 /* pageId */, rangeBuf),
                               (byte) 6,
                               true /* waitFlag */,
                               false /* scrolllockonce */);
   }

   boolean done = false;
      while (done == false) {
         try {
            // Same retry scheme as delete, except the thread yields between attempts.
            insertKeyRecursive( key,
                                indexId,
                                unique_key_flag,
                                ignoreUncommittedFlag,
                                log,
                                null /* parentPage */,
                                tid,
                                numExtCols,
                                new BtreeSmoPages(logType),
                                lockRows);
            done = true;

         } catch (btreeException ex)
          {
             Thread.yield();  // Give some other thread a chance to run.
          }
      }
      return;
   }


   public void update( btreeKey key, int indexId,
                       transxnBase tid,
                       short numExtCols, int logType,
                       boolean scrollableUpdate)
      throws dbexcpException, btreeException {

     if (hasCharFields || hasDescFields) {
         btreeControlPage cp =
             btreeStatic.getControlPage(getControlPageId());
         if (hasCharFields)
            key.localizeKey(cp);
         if (hasDescFields)
            key.setDescending(cp);
         cp.releasePage();
     }

      // A scrollable update takes the same mode 6 row lock on the key's lock buffer as an
      // index-organized insert does.
      if (scrollableUpdate == true) {
          bufferRange rangeBuf = null;
          rangeBuf = key.generateLockKeyBuffer(numExtCols);
          lockManager.getLockManager().
                    getRowLock(tid,
                               new lockKey(indexId, 0 /* pageId */, rangeBuf),
                               (byte) 6,
                               true /* waitFlag */,
                               false /* scrolllockonce */);
      }

      // logType is handed to BtreeSmoPages' constructor, as insert and delete do.
      int smoPageCount = logType;
      BtreeSmoPages smoPages = new BtreeSmoPages(smoPageCount);
      // Unlike insert and delete there is no retry loop; a btreeException raised when a leaf lacks
      // room for the new key size reaches the caller.
      updateKeyRecursive( key, indexId, null /* parentPage */, tid, smoPages);
      return;
   }

   /**
    * Return debugging information about this index page.
    */
   public String toString() {

      // Any exception while reading the page yields the text ERROR, so a debug dump never throws.
      try {
         // dump page identification
         String str = "\nPageId=" + getPageId() +
               " nxt=" + getNextPageId()
               + " prv=" + getPreviousPageId()
               + " #keys=" + getNumberOfKeys()
               + " Available=" + getFreeSpaceAvailable()
               + " " + m_Header + " " + keyArea;

         // dump each entry
         for (int i = 0; i < getNumberOfKeys(); i++) {
            str += "\n    key# " + i + "=" + getKeyAt(i)
                  + " offset=" + offsets.getOffset(i) +
                  " size=" + getKeyAt(i).getStorageSize();
         }
         str += "\n";
         return str;

      } catch (Exception ex) {
         return "ERROR";
      }
   }

   /**
    * Return debugging information about this index subtree.
    */
   public String toStringSubTree() {

      try {
         // Recurses depth first, dumping each child and then its subtree, and releasing each child
         // before moving to the next; leaves contribute nothing below themselves.
         if (getLeafPageFlag() == true) {
            return "";
         }

         String str = "";
         for (int i = 0; i < getNumberOfKeys(); i++) {
            btreePage child = getChildPage(i);
            str += child.toString();
            str += child.toStringSubTree();
            child.releasePage();
         }
         return str;
      } catch (Exception ex) {
         return "exception " + ex;
      }
   }


   /**
    * Mark this page as end page and, on a node page, convert the
    * last key to a highest key.
    */

   void convertLastKeyToHighest() throws dbexcpException {
      prepareForModify();
      setEndPageFlag(true);

      // Only node pages get a highest key; a leaf just receives the end page flag.
      if (getLeafPageFlag() == false) {
         int highestEquiKey = getNumberOfKeys()-1;
         btreeKey key = getKeyAt(highestEquiKey);
         key.extractKey();
         // The last key is removed and reinserted at the same position once converted, since its
         // stored form changes; a btreeException from insertHere becomes error 25033.
         removeKeyAt(highestEquiKey, true);
         key.convertToHighestKey();
         try {
            insertHere(key, highestEquiKey, null, null);

         }
         catch (btreeException e)
         {
            String msg ="Insufficient room in page to convert a key to a " +
            "highest key!  Page id: " + getPageId() +
            " Index first page id: " + getControlPageId();
            dbexcpException ex = new dbexcpException(25033,
                                          msg, (Throwable) e);
            sessionManager.printErrorInfo(msg, ex);
            throw ex;
         }
      }
      return;
   }

   /**
   * Acquire the reorg latch on the control page in exclusive mode.
   */

   void acquireReorgLatch ()
      throws dbexcpException {
      // The control page fetch is kept, so releaseControlLatches later releases both this fetch
      // and its own.
      btreeControlPage cp = btreeStatic.getControlPage(getControlPageId());
      cp.getReorgLatch((byte) 2);
   }

   /**
    * Initialize cached information local to this object.
    */

   void initRanges() throws dbexcpException {
      m_Header = new btreePageHdr( usableRange );
   }

   void releaseControlLatchesFor(transxnBase tid)
      throws dbexcpException {
      // Releases the reorg latch, then the control page twice: once for this fetch and once for
      // the fetch still held from acquireReorgLatch.
      btreeControlPage rcp = btreeStatic.getControlPage(getControlPageId());
      rcp.releaseReorgLatch();

      rcp.releasePage();       // release the prev fetch
      rcp.releasePage();
   }
   void releaseControlLatches()
      throws dbexcpException {
      releaseControlLatchesFor(null);
   }
   /**
   * Wait until the reorg latch on the control page is free.
   */
   void waitReorgLatch ()
      throws dbexcpException {
      btreeControlPage rcp =
            btreeStatic.getControlPage(getControlPageId());
      // Taking the reorg latch in shared mode waits until any exclusive holder is done; it is
      // released immediately, so this call only waits.
      rcp.getReorgLatch((byte) 1);
      rcp.releaseReorgLatch();
      rcp.releasePage();
   }
   // Return true if the reorg latch on the control page can be taken
   // in shared mode without waiting.
   boolean canTakeReorgLatch () throws dbexcpException
   {
      btreeControlPage rcp = btreeStatic.getControlPage(getControlPageId());
      // A probe that does not wait: the shared latch is taken and handed back at once, and the
      // finally releases the control page on every path.
      try {
         if (rcp.tryGetReorgLatch((byte) 1) == false)
            return false;
         rcp.releaseReorgLatch();
         return true;
      }
      finally {
         rcp.releasePage();
      }
   }

   /**
   Get the # of splits on this page.
   */

   int getSplitCount () {
      return splitCount;
   }

   /** Increment the current split count. */

   void incrementSplitCount () {
      ++splitCount;
   }

   /**
    * Return true if the cache manager does not use new media.
    */
   boolean usesNewMedia() {
      // The cache manager is asked once per page object; later calls use the cached flag.
      if (newMediaChecked == false) {
         newMediaFlag = (getCacheManager().isNewMedia() == false);
         newMediaChecked = true;
      }
      return newMediaFlag;
   }

   void copyFrom(btreePage sourcePage) {
      // Copy buffer contents.
      super.replaceBufferRange( sourcePage );
      // This page takes over the source's buffer range, header range, usable range, key area and
      // offsets; balancedMove and rebuildPageWith use it to switch to a copy built by
      // generateDummy.
      m_Header.replaceBufferRange( sourcePage.m_Header );

      usableRange = sourcePage.usableRange;
      keyArea = sourcePage.keyArea;
      offsets = sourcePage.offsets;
   }

   boolean insertKeyAt(btreeKey key, int keyno,
       transxnBase tid, boolean allowAdjustment)
         throws dbexcpException {
      int id = 0;
      try {
         // The key bytes are stored before any offset slot is added, so a full key area returns an
         // id of 0 or less and leaves offsets and the key count untouched.
         id = keyArea.putKey (key);
      } catch (dbexcpException ex) {
         // Error 25033 from the key area is rethrown with the leading part of its message cut off
         // and this page's id, type and control page id appended; other errors pass unchanged.
         if (ex.getErrorCode() == 25033) {
            int dPageId = this.getPageId();
            int pageType = this.getPageType();
            int indexFirstPageId = this.getControlPageId();
            String msg = " Page Id = " + dPageId + ". Page Type = "
                 + pageType +
                 ". Control Page Id = " + indexFirstPageId;
            // Strip the message prefix and append the page details.
            String myMessage = ex.getSQLMessage()
               .substring(26);
            myMessage += msg;
            dbexcpException nex = new dbexcpException(
                  25033,
                  myMessage);
            sessionManager.printErrorInfo(myMessage, nex);
            throw nex;
         }
         else
            throw ex;
      }
      if (id > 0) {
         // A negative keyno asks for the position a plain getKeyPosition finds, which is how the
         // redo paths insert through insertHere(key, -1, ...).
         if (keyno < 0) {
            keyno = getKeyPosition(key);
         }
         offsets.insertOffset(keyno,id);
      }
      else
         return false;

      m_Header.putNumberOfKeys((short)(getNumberOfKeys()+1));

      ensureAreas();

      // If required, adjust the enumerations located on this page.
      if (allowAdjustment)
         adjustPositions(keyno, key, tid);

      return true;
   }

   void redoDeleteKey(btreeKey key,
                            boolean leaf,
                            btreeLog log) throws dbexcpException
   {
      // This page stays latched in mode 2 for the whole redo; the finally releases it unless the
      // work was handed to btreeIndex.
      getLatch((byte) 2);
      boolean releaseParentLatch = true;
      try {
         int keyno = 0;
         keyno = getKeyPosition(key);
         // keyMatchesAt compares the key at the found position, so found means an equal key sits
         // on this page.
         boolean found = keyMatchesAt(keyno, key);
         // if we are on the leaf page and we do not find the
         // key, or it is the only key of a non-root page,
         // start the redo at the root.
         if (leaf && (
                      (found == false) ||
                      (getNumberOfKeys() == 1 && getRootPageFlag() == false)))
         {
            // A leaf delete that cannot be replayed here, because the key is missing or removing
            // it would empty a non-root page, is redone by btreeIndex from the root after this
            // latch is dropped.
            this.releaseLatch();
            releaseParentLatch = false;
            btreeIndex index = new btreeIndex(getControlPageId());
            index.recDeleteKey(key, leaf, log);
            return;
         }
         // the key must be found on a non-leaf page
         if (leaf == false && found == false )
         {
            String msg = " Error in delete redo : Expected key " + key + " but got key "
                       + getKey(keyno) + " in page " + getPageId() + " with index first page "
                       + getControlPageId() + " and log record LSN is " + log.getLSN();
            dbexcpException ex = new dbexcpException(
                          25033, msg);
            sessionManager.printErrorInfo(msg, ex);
            throw ex;
         }
         // On a leaf the change is recorded through logRedoDelete; on a node page the page LSN is
         // simply set from the log record.
         prepareForModify();
         if (leaf) {
            btreeKey newKey = getKeyAt(keyno);
            btreeLog btreeLog = new btreeLog();
            btreeLog.logRedoDelete (newKey, this, log);
         }
         else
            modifyLSN(log.getLSN());
         removeKeyAt(keyno, true);
      } finally {
         if (releaseParentLatch)
           releaseLatch();
      }

      return;
   }

   void redoInsertKey(btreeKey key, boolean leaf,
                      btreeLog log) throws dbexcpException
   {
      boolean releaseParentLatch = false;
      // A leaf insert on a page that is no longer a leaf is redone through the index from the root.
      if (leaf && getLeafPageFlag() == false)
      {
         btreeIndex index = new btreeIndex(getControlPageId());
         index.recInsertKey(key, leaf, log);
         return;
      }
      try {
         int keyno = 0;
         getLatch((byte) 2);
         releaseParentLatch = true;
         dtBoolean dupkey = new dtBoolean();
         dupkey.setBooleanValue(false);
         // The duplicate flag shows whether an equal key is already on the page; if so the error
         // is printed and the page is left unchanged.
         keyno = getKeyPosition(key,  false, /* ignoreConflictKey */
           false /* stayLastAbsMatch */, dupkey);
         boolean isRedone = dupkey.getBooleanValue();
         if (isRedone)
         {
             String msg = " Recovery attempted to insert a duplicate key into paqe  "
                       + getPageId() +
                       " of the table with first page = " + getControlPageId()
                       +  ". Key is: " + key + " and log record LSN is " + log.getLSN();
             dbexcpException ex = new dbexcpException(25033,
                                  msg);
             sessionManager.printErrorInfo(msg,ex);
         }
         else
         {
            prepareForModify();
            // If the key does not fit, the page is compacted once with rebuildPageWith and the
            // insert retried; a second failure hands the redo to btreeIndex from the root.
            boolean inserted = insertKeyAt(key, keyno, null, true);
            if (inserted == false)
            {
                   // no space is available, so rebuild the page and retry
                   rebuildPageWith(key);
                   inserted = insertKeyAt(key, keyno, null, true);
            }

            if (inserted)
            {
                   if (leaf) {
                      btreeLog btreeLog = new btreeLog();
                      btreeLog.logRedoInsert (key, this,
                             log);
                   }
                   else
                      modifyLSN(log.getLSN());
            }
            else
            {
                   // start the redo at the root page
                   if (releaseParentLatch) {
                      this.releaseLatch();
                      releaseParentLatch = false;
                   }

                   // Redoing a node insert from the root is flagged by printing the message, the
                   // key and a dump of this page before continuing.
                   if (leaf == false)
                   {
                         String msg = " ASSERTION: redoing a btree insert from the root page ";
                         sessionManager.printErrorInfo(msg, new dbexcpException(
                           25033,msg));
                         sessionManager.printErrorInfo("key " + key);
                         sessionManager.printErrorInfo(this.toString());
                   }
                   btreeIndex index = new btreeIndex(getControlPageId());
                   index.recInsertKey(key, leaf, log);
            }
         }
      } finally {
         if (releaseParentLatch)
           releaseLatch();
      }
      return;
   }

   void redoDeleteKeys(short startPos, short length,
                              btreeLog log)
                   throws dbexcpException

   {
      int index;
      prepareForModify();
      // startPos stays fixed because each removal shifts later keys down; removing length keys
      // there deletes positions startPos to startPos + length - 1.
      for(index = 0; index < length; index++)
         removeKeyAt(startPos, true);
      modifyLSN(log.getLSN());
      releasePage();           // release the prepareForModify fetch
      return;
   }

   void redoNewPage(int controlPageId,
                           collxnVector keys,  boolean leafFlag,
                           boolean dataFlag, boolean endPageFlag,
                           btreeLog log) throws dbexcpException
   {
      // Flags are set before any key goes in, because the search inside insertKeyAt reads keys
      // according to the leaf and include data flags.
      setLeafPageFlag(leafFlag);
      setIncludeDataFlag(dataFlag);
      setEndPageFlag(endPageFlag);
      setControlPageId(controlPageId);

      // Insert each of the keys in the LOG on the same page.
      for (int index = 0; index < keys.size(); index++)
      {
         btreeKey key = (btreeKey)keys.elementAt(index);
         try
         {
            // Position -1 lets each key find its place by search, so the log's key order does not
            // matter; a btreeException is reported as error 25033.
            insertHere(key, -1, null, null);
         } catch (btreeException e)
         {
            String msg = "Insufficient room in page to redo the new page in a page " +
            "split!  Page id: " + getPageId() +
            " Index first page id: " + getControlPageId() +
            " Key that failed to find room: " + key;
            dbexcpException ex = new dbexcpException(25033,
                                          msg, (Throwable) e);
            sessionManager.printErrorInfo(msg, ex);
            throw ex;
         }
      }

      // Set the page LSN from the LOG.
      modifyLSN(log.getLSN());
      return;
   }

   void redoFullPage( int controlPageId,   collxnVector keys,
                      boolean leafFlag,    boolean dataFlag,
                      boolean endPageFlag,  boolean rootPageFlag,
                      btreeLog log) throws dbexcpException
   {
      setLeafPageFlag(leafFlag);
      setIncludeDataFlag(dataFlag);
      setEndPageFlag(endPageFlag);
      setRootPageFlag(rootPageFlag);
      // Unlike redoNewPage, the root flag is also set and the offsets are written back to the
      // buffer at the end.
      setControlPageId(controlPageId);

      // Insert each of the keys in the LOG on the same page.
      for (int index = 0; index < keys.size(); index++)
      {
         btreeKey key = (btreeKey)keys.elementAt(index);
         try
         {
          insertHere(key, -1, null, null);
         }catch (btreeException e)
         {
            String msg = "Insufficient room in page to redo a full btree page!  " +
            "Page id: " + getPageId() +
            " Index first page id: " + getControlPageId() +
            " Key that failed to find room: " + key;
            dbexcpException ex = new dbexcpException(25033,
                                          msg, (Throwable) e);
            sessionManager.printErrorInfo(msg, ex);
            throw ex;
         }
      }

      // Set the page LSN from the LOG.
      modifyLSN(log.getLSN());

      // Write the offsets back to the buffer.
      synchronizeOwnData(1);
      return;
   }

   /**
    * Move all keys from this page to the destination page.
    *
    * \param destination The destination of the move.
    * \param leaf flag to set on the destination page.
    */
   void moveAllKeysTo(int destination, boolean leaf,
      boolean dataFlag, boolean endFlag)
      throws dbexcpException {
      int numberOfKeys = getNumberOfKeys();
      btreePage newPage = btreeStatic.getPage(destination);
      // Destination positions are given explicitly, starting after its current keys, so key order
      // there holds only when this page's keys all sort after the destination's.
      int newPageKey = newPage.getNumberOfKeys();
      newPage.setLeafPageFlag(leaf);
      newPage.setIncludeDataFlag(dataFlag);
      newPage.setEndPageFlag(endFlag);
      if (numberOfKeys > 0) {
         btreeKey key = getKeyAt(0);
         dtBoolean dupkey = new dtBoolean();
         dupkey.setBooleanValue(false);
         // If the destination already holds this page's first key, the keys here are only removed,
         // with no move and no log record.
         newPage.getKeyPosition(key, false, false, dupkey);
         if (dupkey.getBooleanValue()) {
            for (int i = 0; i < numberOfKeys; i++)
               removeKeyAt(0, true);
         }
         else
         {
            // Each move takes position 0 because moveKey removes the moved key and shifts the rest
            // down.
            for (int i = 0; i < numberOfKeys; i++)
               moveKey(0, newPageKey + i, newPage, null);
            btreeLog btreeLog = new btreeLog();
            btreeLog.logMoveAllKeys(newPage,
               this, numberOfKeys, newPageKey);
         }
      }
      // Releases the fetch made by btreeStatic.getPage; no latch was taken on the destination
      // here.
      newPage.releasePage();       // release the prev fetch
     return;
   }

   bufferRange getIndexRange() {
      return(usableRange);
   }

   /**
    * Split the keys of this page between this page and the new page,
    * balancing them by their storage size, then insert the new key.
    * At the end of the index the new key goes alone to the new page.
    *
    * \param newPage New page to be used.
    * \param newKey The key to be inserted.
    * \param tid The transaction doing the insert.
    * \param smop The pages of the current structure modification.
    *
    * \return Return "true" if the new key went to the new page.
    */
   protected boolean balancedMove(btreePage newPage, btreeKey newKey,
         transxnBase tid, BtreeSmoPages smop )
      throws dbexcpException {

      boolean keepMiddleKeyOnExistingPage = true;
      boolean endPageSpecialCase = false;
      // Special case if at end of index.
      boolean treatAsEnd = false;
      // ckeyPos is where the new key would go among the current keys.
      int ckeyPos = getKeyPosition(newKey);
      int nCurrentKeys = getNumberOfKeys();

      // This sets default position if not a special case.
      int shiftFromHere = nCurrentKeys;
      int middleKey = 0;


      // On the end page a key past the last one is an append: nothing moves and the new key alone
      // starts the new page. On a node end page a key landing just before the highest key moves
      // only that highest key.
      if (getEndPageFlag())
      {
         if (ckeyPos == nCurrentKeys)
         {
          treatAsEnd = true;
         }
         else if(!getLeafPageFlag() && ckeyPos == nCurrentKeys -1 )
         {
          endPageSpecialCase = true;
         }
      }
      if(treatAsEnd == false) {

         // Keys are moved from a fresh copy: generateDummy builds it with all keys, and copyFrom
         // makes this page use the copy's buffer and areas.
         btreePage curCopy = new btreePage(getPageId(), true);

         curCopy.generateDummy(this, true);

         // copy historical information back to the real page
         copyFrom(curCopy);

         // 2 is kept only for the node end page case; otherwise the size loop recomputes
         // middleKey.
         middleKey = 2;

         if (endPageSpecialCase == false) {
            // Build a vector of sizes to consider full set of keys.
            Vector keySizes = new Vector(nCurrentKeys + 1);
            int existingSize = 0;
            int k;

            for (k = 0; k < nCurrentKeys; k++) {
               int keySize = getKeyStorageSize(k);
               existingSize += keySize;
               keySizes.addElement(new Integer(keySize));
            }
            int newKeySize = newKey.getStorageSize();

            // The sizes list now looks like the page after the insert, with the new key's size at
            // ckeyPos.
            keySizes.insertElementAt(new Integer(newKeySize), ckeyPos);
            int fullSizeEffect = existingSize + newKeySize;

            int left = fullSizeEffect;
            int right = 0;
            int savingPivot = fullSizeEffect;
            middleKey = 1;

            // Walks from the top, moving one entry at a time to the right side while the size
            // difference keeps shrinking; middleKey ends as the number of entries of the combined
            // list that go to the new page. Example: four entries of 10 with the new one at 1 give
            // differences 20, 0, then 20, so the loop stops with middleKey 2.
            for (k = nCurrentKeys; k >= 0; k--) {
               int keySize = ((Integer)keySizes.elementAt(k)).intValue();
               left -= keySize;
               right += keySize;
               int newPivot = Math.abs(left - right);
               if (newPivot >= savingPivot) {
                  middleKey--;
                  break;
               }
               savingPivot = newPivot;
               middleKey++;
            }
         }

         // When the new key falls among the entries leaving, one old key fewer moves and the new
         // key goes to the new page. Example: 3 keys, middleKey 2: ckeyPos 3 gives 3 >= 2, so only
         // old key 2 moves and the new key lands at new page position 1; ckeyPos 1 gives false, so
         // old keys 1 and 2 move and the new key stays here at 1.
         keepMiddleKeyOnExistingPage = (ckeyPos >= (nCurrentKeys + 1 - middleKey));

         if(keepMiddleKeyOnExistingPage)
            middleKey--;

         // shiftFromHere is the first position that leaves; each moveKey removes it, so the same
         // position is taken middleKey times and keys arrive on the new page in order.
         shiftFromHere = nCurrentKeys - middleKey;
         // These markers are set only for the duration of the move loop and reset to -1 right
         // after it.
         m_PageSplitPoint = shiftFromHere;
         m_SplitedNewPageId = newPage.getPageId();

         for (int newPagePos = 0; newPagePos < middleKey;
              newPagePos++) {

            moveKey(shiftFromHere, newPagePos, newPage, newKey);
         }

         m_PageSplitPoint = -1;
         m_SplitedNewPageId = -1;
      }

      // Both pages are logged after the moves and before the new key is inserted, which gets its
      // own record further down.
      if (m_LogOff == false) {
         btreeLog btreeLog = new btreeLog();
         btreeLog.logFullPage(this, newPage);
      }
      if (m_LogOff == false) {
         btreeLog btreeLog = new btreeLog();
         btreeLog.logNewPage (this, newPage);
      }

      int nKeyInsertPos = 0;
      btreePage insertPage = null;


      // A true result means the new key goes to the new page at its position less the keys left
      // here; otherwise it goes to this page at ckeyPos.
      if(keepMiddleKeyOnExistingPage)
      {
         insertPage = newPage;
         nKeyInsertPos = ckeyPos - shiftFromHere;
      } else if(getRootPageFlag() == false || getLeafPageFlag() == false) {
         insertPage = this;
         nKeyInsertPos = ckeyPos;
      }

      if(insertPage != null) {

         try{
            // A btreeException here means the chosen page still has no room after the split,
            // reported as error 25033 with the split figures.
            insertPage.insertHere(newKey, nKeyInsertPos, tid, smop);
         } catch( btreeException e) {

            String npStr = "existing";
            if (keepMiddleKeyOnExistingPage)
               npStr = "new";

            String msg = "Insufficient room in page to insert key in " +
               npStr + " page after page split! " + middleKey + " keys" +
               " moved to new page out of " + nCurrentKeys +
               " existing keys." +
               " Existing page id: " + getPageId() +
               " New page id: " + newPage.getPageId() +
               " Index first page id: " + getControlPageId() +
               " New key: " + newKey;
            dbexcpException ex = new dbexcpException(25033,
                                 msg, (Throwable) e);
            sessionManager.printErrorInfo(msg, ex);

            throw ex;
         }

         // When the new key became this page's last key, enumerations on the new page are adjusted
         // at position 0 with the split markers naming this page.
         if ((keepMiddleKeyOnExistingPage == false) &&
                        (nKeyInsertPos == insertPage.getNumberOfKeys() - 1)) {

            newPage.m_PageSplitPoint = 1;
            newPage.m_SplitedNewPageId = getPageId();
            newPage.adjustPositions(0, newKey, tid);
            newPage.m_PageSplitPoint = -1;
            newPage.m_SplitedNewPageId = -1;

         }


         // Leaf inserts are prepared and deferred on the current transaction, to be applied at the
         // root by applyDeferredLogs; node inserts are logged at once.
         if (m_LogOff == false) {
            if ( insertPage.getLeafPageFlag() == true ) {
               btreeLog btreeLog = new btreeLog();
               btreeLog.prepareLeafInsert(newKey,  insertPage);
               currentTransaction().addToDeferLogVec(btreeLog);
            }
            else {
               btreeLog btreeLog = new btreeLog();
               btreeLog.logNodeInsert(newKey, insertPage );
            }
         }
      }
      return keepMiddleKeyOnExistingPage;
   }

   /** Clone a page as part of a page split. */

   protected btreePage clonePage(btreePage pageToSplit,
                                        cacheIPageFactory factory )
                                        throws dbexcpException {
      // The new page is allocated through the page being split, initialized empty and given this
      // page's leaf, data, end and control page settings; pageSplit latches it afterwards.
      btreePage newPage = (btreePage)pageToSplit.allocatePage(factory);
      newPage.prepareForModify();
      newPage.initialize();
      newPage.setLeafPageFlag(getLeafPageFlag());
      newPage.setIncludeDataFlag(getIncludeDataFlag());
      newPage.setEndPageFlag(getEndPageFlag());
      newPage.setControlPageId(getControlPageId());
      return newPage;
   }

   // Get a propagated key that would be left as a pointer on the parent page.

   protected btreeKey getPropagatedKey()
         throws dbexcpException {

      btreeKey currentKey;
      // The last key is the largest on the page, so it is what the parent stores for this page;
      // pageSplit replaces the page id afterwards.
      currentKey = lastKey();
      // add the page id
      currentKey.setPageId(getPageId());
      return currentKey;
   }

   protected bufferRange getUsableRange() {
      return(null);
   }

   /**
    * Initialize the basic index page.
    */
   protected void initialize() throws dbexcpException {
      prepareForModify();
      m_Header.initialize();
      ensureAreas();
      keyArea.initialize();
   }

   protected btreeKey insertHere(btreeKey newKey, int keyno,
            transxnBase tid, BtreeSmoPages smop )
      throws dbexcpException, btreeException {

      // Copies built by generateDummy skip prepareForModify; real pages are prepared before the
      // first change.
      if (this.dummyCreated == false) {
         this.prepareForModify ();
      }

      boolean keyDoesntFit = false;
      // After a first failure, if the key and its slot fit in the free space, the page is
      // compacted and the loop retries; a second failure, or a key larger than the free space,
      // leads to a split.
      while (insertKeyAt(newKey, keyno, tid, true) == false) {

         try
         {
            // The key cannot fit on the page: split the page.
            if((keyDoesntFit == true) ||
               (btreeOffsets.sizeOfEntry() + newKey.getStorageSize()) >
               getFreeSpaceAvailable()) {
               // For a leaf, splits run under the control page reorg latch: the page latch is
               // dropped to take it, and if the page LSN changed or another pass already modified
               // smop's pages, the control latches are released and btreeException restarts the
               // operation.
               walLSN saveLSN = getLSN();

               // The operation restarts if the page is modified while
               // its latch is released.
               if ( getLeafPageFlag() == true )
               {
                  releaseLatch();
                  // take the reorg latch on the control page to avoid
                  // parallel page splits in the same btree
                  acquireReorgLatch();
                  smop.setRestartFlag(true);
                  getLatch((byte) 2);
                  if ( saveLSN.equals(getLSN()) == false ||
                       smop.pagesModified() == true )
                  {
                     releaseControlLatches();
                     smop.setRestartFlag(false);
                     throw new btreeException();
                  }
                  smop.startTopAction();
               }
               return(pageSplit ( newKey, tid, smop ));
            }
         }
         catch (btreeException ex) {
            // btreeException and dbexcpException pass through unchanged; any other exception is
            // wrapped as error 25033 with the page and key.
            throw ex;
         }
         catch (dbexcpException ex) {
            throw ex;
         }
         catch (Exception e)
         {

             String msg ="Generic checked exception in btreePage.insertHere(). "
                 + "This page: " + getPageId()
                 +  " Index first page " + getControlPageId()
                 + " key attempted to insert: " + newKey
                 + " Error: " + e.toString();
             dbexcpException ex = new dbexcpException(
                25033,
                                       msg, (Throwable) e);
             sessionManager.printErrorInfo(msg, ex);

             throw ex;
         }
         rebuildPageWith( newKey );
         keyDoesntFit = true;
      }
      // Reached only once insertKeyAt has succeeded without a split.
      return(null);
   }

   /**
    * Allocate a new page, balance the keys between this page and the
    * new one, and return the key to propagate to the parent page.
    */

   protected btreeKey pageSplit(btreeKey newKey, transxnBase tid,
                                       BtreeSmoPages smop )
      throws dbexcpException {
      cacheCorePage nexthelp2 = null;
      btreePage newPage = null;
      btreeControlPage rcp = null;
      try {
         // The next page is latched in mode 2 while the new page is created; for the end leaf page
         // it is read through the control page factory.
         if (getLeafPageFlag() == true && getEndPageFlag() == true)
             nexthelp2 = getNextPage(btreeStatic.
                          m_ControlPageFactory);
         else
             nexthelp2 = getNextPage(btreeStatic.
                         m_PageFactory);

         // take exclusive latch on the next page also
         nexthelp2.getLatch((byte) 2);

         // increment split count
         ++splitCount;

         // The new page is allocated while the next page is latched, and the next page is released
         // before any keys move.
         newPage = clonePage(this, btreeStatic.m_PageFactory);
         // add this page to the list of pages modified by this smo
         smop.addPage(newPage);
         newPage.getLatch((byte) 2);
         // Set before the move so a descent that later latches this page sees a pending
         // modification and restarts.
         setTreeModFlag(true);
         if (nexthelp2 != null) {
            nexthelp2.releaseLatchAndPage();
            nexthelp2 = null;
         }
         // The return value is not needed: the propagated key is taken from this page's contents
         // after the move.
         balancedMove( newPage, newKey, tid, smop);
         // this page is no longer the end page
         setEndPageFlag(false);
         if (m_LogOff == false) {
            btreeLog btreeLog = new btreeLog();
            btreeLog.logPageHeader (this);
         }

         // The propagated key is this page's last key after the move, carrying the new page's id;
         // insertKeyRecursive on the parent swaps the ids.
         btreeKey promotedKey = getPropagatedKey();
         promotedKey.setPageId(newPage.getPageId());
         newKey.copyComplimentedFlags( promotedKey );
         rcp = btreeStatic.getControlPageForModify(newPage.getControlPageId());
         rcp.getLatch((byte) 2);
         // Control page counts grow by one page, and by one leaf page too when the new page is a
         // leaf.
         rcp.adjustPageCounts(1,
                                   newPage.getLeafPageFlag() ? 1: 0);

         if (m_LogOff == false) {
            btreeLog btreeLog = new btreeLog();
            btreeLog.logControlPageUpdate (rcp, (byte) 4,
                1, newPage.getLeafPageFlag() ? 1: 0);
         }


         // release the newPage now that it is fully updated.
         newPage.releaseLatch();
         // Each field is nulled after its release so the finally only releases what is still held
         // if an exception occurs.
         newPage = null;
         rcp.releaseLatchAndPage();
         rcp = null;
         return promotedKey;
      }
      finally {
         if (nexthelp2 != null)
            nexthelp2.releaseLatchAndPage();
         if (newPage != null )
            newPage.releaseLatch();
         if (rcp != null)
            rcp.releaseLatchAndPage();
      }
   }

   /**
    * Return the last key on this page.
    */
   protected btreeKey lastKey() throws dbexcpException  {
      btreeKey currentKey;
      int numKeys = getNumberOfKeys();
      // On an empty page numKeys - 1 is -1, and getKeyAt throws error 25033.
      currentKey = getKeyAt(numKeys-1);
      return(currentKey);
   }

   /**
    * Move a key from one page to another and adjust necessary
    * enumerations.
    *
    * \param key1 btreeKey number in this page.
    * \param key2 btreeKey number in page2.
    * \param page2 destination page.
    */
   protected void moveKey(int key1, int key2 , btreePage page2,
                                 btreeKey newKey)
      throws dbexcpException {

      // Copy first, then remove, so a failed copy leaves the key on this page.
      moveKeyTo(key1,key2,page2,newKey);
      removeKeyAt(key1, true);
   }

   protected void adjustPositions( int keyposition, btreeKey key,
            transxnBase tid)
         throws dbexcpException {
      // otherTxn is true when the enumeration belongs to a transaction other than tid by
      // transaction id; two nulls count as the same. For removals the key is null, otherTxn stays
      // false, and each enumeration is adjusted as if from the same transaction.
      boolean otherTxn = false;
      synchronized( this.enumerations )
      {
         Enumeration enumeration = enumerations.elements();
         while( enumeration.hasMoreElements())
         {
            btreeEnum benum = (btreeEnum)enumeration.nextElement();
            if (key != null)
            {
                transxnBase e_tid = benum.getTransaction();
                if ((tid != null && e_tid != null &&
                      e_tid.getTransactionId() == tid.getTransactionId()) ||
                   (tid == null && e_tid == null)) {
                   otherTxn = false;
                }
                else
                   otherTxn = true;
            } // end (key != null)
            // Each enumeration shifts its own position from the changed slot, the key (null for a
            // removal) and otherTxn.
            benum.adjustPosition(keyposition, key, otherTxn);
         } // end while (enumeration.hasMoreElements)
      }
   }

   protected void setLogOff (boolean on) {
      m_LogOff = on;
   }
   /** --------------------------------------------------------------------------
   P R I V A T E     M E T H O D S
   -------------------------------------------------------------------------- */


   /**
   Update the counters on the control page after a key was inserted or
   deleted. For a non-unique key the increment is derived from comparing
   the key with its neighbours unless the comparison results are known.
   */

   private void adjustControlCounters(btreeKey currentKey,
        int countDelta, collxnVector rangeInfo, boolean unique_key,
        int leftkeyCompatibilityInfo,
        int rightkeyCompatibilityInfo, boolean fromRestart,
        transxnBase tid, boolean nestedTxn)
      throws dbexcpException
   {
      int incValue = 1;
      if (unique_key == false)
      {
         // A compatibility of -1 means not yet computed; missing ones are computed against the
         // left key in rangeInfo element 3 and the right key in element 2.
         boolean diffMedia = (getCacheManager().isNewMedia() == false);

         // rangeInfo contains the left and the right key
         int tempLeftCompatibility =
                 leftkeyCompatibilityInfo;
         int tempRightCompatibility =
                 rightkeyCompatibilityInfo;
         btreeKey leftKey =
            (btreeKey) rangeInfo.elementAt(3);
         btreeKey rightKey =
            (btreeKey) rangeInfo.elementAt(2);
         if (leftKey != null && tempLeftCompatibility == -1) {
            tempLeftCompatibility =
              currentKey.compareToAbs(leftKey, diffMedia);
         }

         if (rightKey != null && tempRightCompatibility == -1)
         {
            tempRightCompatibility =
            currentKey.compareToAbs(rightKey, diffMedia);
         }

         // incValue is 1 when neither neighbour was compared, else the larger compatibility.
         // Example: left 2 and right -1 give 2.
         if (tempLeftCompatibility == -1 &&
             tempRightCompatibility == -1)
           incValue = 1;
         else
           incValue = Math.max(tempLeftCompatibility, tempRightCompatibility);
      }

      // On a restart pass the control page is touched only when incValue is positive; otherwise it
      // is also marked modified.
      if (fromRestart == false || incValue > 0)
      {
         btreeControlPage rcp = null;
         try {
            rcp = btreeStatic.getControlPageForModify(getControlPageId());
            rcp.getLatch((byte) 2);
            if ( fromRestart == false )
               rcp.markModified();
            if ( incValue > 0)
            {
               // incUpdSF receives incValue - 1 and countDelta, which is 1 for an insert and -1
               // for a delete.
               rcp.incUpdSF (incValue - 1, countDelta);
               if ( m_LogOff == false )
               {
                  btreeLog btreeLog = new btreeLog();
                  // Inside a top action whose transaction has a deferred log list, the record is
                  // prepared and deferred instead of written at once.
                  if ((nestedTxn == true) && (tid != null) &&
                      ( tid.getDeferLogVec() != null)) {
                     btreeLog.prepareControlPageUpdate (rcp, (byte) 1,
                           incValue - 1, countDelta);
                     tid.addToDeferLogVec(btreeLog);
                  }
                  else {
                     btreeLog.logControlPageUpdate (rcp, (byte) 1,
                           incValue - 1, countDelta);
                  }
               }
            }
         }
         finally {
            // release the control page now that it has been updated.
            if (rcp != null )
               rcp.releaseLatchAndPage();
         }
      }
   }

   /** Check that the key area matches the page layout (page 22 only). */
   private void checkAreaConsistency()
         throws dbexcpException {
      if (getPageId() != 22)
         return;

      if (keyArea.getLength() !=
                 (usableRange.getLength() - offsets.getLength() -
                  btreePageHdr.sizeOf()))
      {
         String msg =
                  " Index area mismatch: index area= " + usableRange.getLength() +
                  " Key area= " + keyArea.getLength() +
                  " Offsets= " + offsets.getLength() +
                  " Header= " + btreePageHdr.sizeOf() +
                  " Index first page: " + getControlPageId() +
                  " Error in page: " + getPageId();

         dbexcpException ex = new dbexcpException(25033,msg);
         sessionManager.getSessionManager().printErrorInfo(msg, ex);
         throw ex;
      }
      for (int i =0; i < getNumberOfKeys(); i++) {
         keyArea.verifyKeyExtent(offsets.getOffset(i), getKeyAt(i).getStorageSize());
         getKeyAt(i);
      }
   }

   /** Copy all the page contents into a buffer. */
   private void copyBufferTo( bufferRange copyTo ) {
      copyTo.putBuffer( 0, usableRange );
   }

   /** Copy a key from this page to another page. */

   private void moveKeyTo( int firstKeyNo, int secondKeyNo,
                           btreePage secondPage, btreeKey newKey)
      throws dbexcpException {
      try {
         btreeKey currentKey = getKeyAt(firstKeyNo);
         // With a newKey given, newKey.copyComplimentedFlags is called with each moved key.
         if (newKey != null)
            newKey.copyComplimentedFlags(currentKey);
         // Inserted at an explicit position with no tid or smop; a btreeException surfaces as
         // error 25033.
         secondPage.insertHere(currentKey, secondKeyNo, null, null);
      }
      catch (btreeException e) {
         String msg = "Insufficient room in page to move key to new page after page split!  " +
         "Key number of key to move: " + firstKeyNo +
         " Existing page id: " + getPageId() +
         " New page id: " + secondPage.getPageId() +
         " Index first page id: " + getControlPageId() +
               " Moved key: " + newKey;
         dbexcpException ex = new dbexcpException(25033,
                                msg, (Throwable) e);
         sessionManager.printErrorInfo(msg, ex);
         throw ex;
      }
   }

   /** Create the offsets and key area if they are missing. */
   private void ensureAreas() throws dbexcpException {
      if (offsets == null)
         offsets = new btreeOffsets( usableRange,
            btreePageHdr.sizeOf(),
            getNumberOfKeys());
      if ( keyArea == null) {
         keyArea = (btreeKeyArea)usableRange.duplicate(new btreeKeyAreaFactory());
         // The key area view starts past the header and the offset array, whose length follows the
         // key count the offsets were built with.
         keyArea.seekRelative(btreePageHdr.sizeOf() + offsets.getLength());
      }
   }

   /** Recreate the offsets and key area. */
   void resetAreas() throws dbexcpException  {
      offsets = null;
      keyArea = null;
      ensureAreas();
   }

   /** Return a child page based on a key number. */

   private btreePage getChildPage( int keyno )
         throws dbexcpException {
      btreePage page = btreeStatic.getPage( getChildPageId( keyno ));
      page.m_LogOff = m_LogOff;
      return page;
   }

   // Delete the key recursively from the b-tree.
   // Returns true if this page was emptied and freed.
   private boolean deleteKeyRecursive( btreeKey key,
            int indexId,
            boolean unique_key_flag,
            boolean ignoreUncommittedFlag,
            btreeLog log,
            btreePage parentPage,
            short numExtCols,
            BtreeSmoPages smop,
            boolean lockRows,
            boolean isScrollable)
      throws dbexcpException, btreeException {

      btreePage prevPage = null;
      btreePage nextPage = null;
      btreeControlPage rcp = null;
      boolean currentPageLatched = false;
      boolean result = false;
      boolean unique_key = false;
      collxnVector rangeInfo = null;

      try
      {
         // Each level registers itself in smop and raises its depth before latching; the finally
         // lowers the depth again.
         smop.addPage(this);
         smop.incrementDepth();
         // Leaves are latched in mode 2; node pages in mode 1 until a child reports a freed page.
         latchThisAndReleaseParent( parentPage, true /* exclusive */ );
         currentPageLatched = true;
         dtBoolean dupkey = new dtBoolean();
         dupkey.setBooleanValue(false);
         // On a leaf, dupkey tells whether the key exists; on a node page keyNo picks the child to
         // descend into.
         int keyNo = getKeyPosition(key, false, false, dupkey);
         boolean keyFound = dupkey.getBooleanValue();
         // Saved so the position can be searched again if the page changes while unlatched.
         walLSN saveLSN = getLSN();

         if (getLeafPageFlag() == false) {
            // The child latches itself and drops this page's latch, so this page is unlatched
            // during the child's work.
            btreePage childPage = getChildPage(keyNo);
            // the child releases the latch on this page
            currentPageLatched = false;
            if (childPage.deleteKeyRecursive(key, indexId, unique_key_flag,
                     ignoreUncommittedFlag, log, this, numExtCols, smop,
                     lockRows, isScrollable) == false) {
               // When nothing was freed below, the root ends any top action started lower down and
               // the descent returns.
               if (getRootPageFlag() && smop.isTopActionStarted())
                  smop.endTopAction();
               return false;
            }
            // A freed child means this page has to drop its pointer, so it is relatched in mode 2.
            getLatch((byte) 2);
            currentPageLatched = true;
         }

         if (getLeafPageFlag()) {
            if (keyFound == false) {
               String msg = " Leaf page key not found by delete() method in page "
                  + getPageId() + " in index with first page = " + getControlPageId()
                  + ". " + "Value of key: " + key;
               dbexcpException ex = new dbexcpException(25033, msg);
               sessionManager.printErrorInfo(msg, ex);
               throw ex;
            }
            // The key counts as unique when the flag is set, uncommitted entries are not ignored,
            // and it has one field with data included or two without. Example: without data and
            // key size 2, the result is true.
            unique_key = unique_key_flag && !ignoreUncommittedFlag &&
               (getIncludeDataFlag() && key.size() == 1 ||
                !getIncludeDataFlag() && key.size() - 1 == 1);
            // The left key is fetched only for a non-unique key with no log, which is exactly when
            // adjustControlCounters below compares against it.
            rangeInfo = lockRangeForKey(indexId, keyNo, true, numExtCols,
                                        lockRows, key, !unique_key && log == null);
         }

         // Deleting the only key of a leaf page that is not the end page:
         // latch the neighbour pages as well.
         if (getLeafPageFlag() && getNumberOfKeys() == 1 &&
             getEndPageFlag() == false)
         {
            // Removing the only key of a non-end leaf frees the page and changes its neighbours'
            // chain, so after dropping this latch the reorg latch is taken and the previous, this
            // and next pages are latched in that order.
            int prevPageId = getPreviousPageId();
            int nextPageId = getNextPageId();

            releaseLatch();
            currentPageLatched = false;
            acquireReorgLatch();
            smop.setRestartFlag(true);
            prevPage = (btreePage) getPreviousPage(btreeStatic.m_PageFactory);
            prevPage.getLatch((byte) 2);
            getLatch((byte) 2);
            currentPageLatched = true;
            // When the previous and next ids are equal, only the previous page is fetched.
            if (nextPageId != prevPageId) {
               nextPage = (btreePage) getNextPage(btreeStatic.m_PageFactory);
               nextPage.getLatch((byte) 2);
            }
            //  make sure the chain has not changed
            if ( prevPageId != prevPage.getPageId() ||
                 nextPageId != nextPage.getPageId()) {
               throw new btreeException();
            }
            // If keys were added while unlatched no free will happen, so the extra latches are
            // handed back at once.
            if (getNumberOfKeys() != 1) {
               releaseControlLatches();
               smop.setRestartFlag(false);
               prevPage.releaseLatchAndPage();
               prevPage=null;
               nextPage.releaseLatchAndPage();
               nextPage=null;
            }
            else if (smop.pagesModified() == true)
               throw new btreeException();
         }

         // reposition if the page changed meanwhile
         if (saveLSN.equals(getLSN()) == false) {
            // A changed LSN means keys may have moved while the page was unlatched.
            keyNo = getKeyPosition(key);
         }
         // On node pages the search can return nKeys, which is clamped onto the highest key.
         if (getLeafPageFlag() == false)
            keyNo = clampKeyPosition(keyNo);

         btreeKey currentKey = getKeyAt(keyNo);
         prepareForModify();

         // The last key of a node page takes over the child pointer of the
         // key before it, which is then deleted instead.
         if (getLeafPageFlag() == false &&
             smop.getDepth() == smop.getPageLimit() - 1 &&
             keyNo != 0 && keyNo == getNumberOfKeys() - 1)
         {
            // Example: keys A->p1 and B->p2 with p2 freed: B is rewritten in place to point at p1,
            // then A is removed, so B stays the last key.
            btreeKey prevKey = getKeyAt(keyNo - 1);
            int childPageId = prevKey.getPageId();
            if (m_LogOff == false) {
               btreeLog btreeLog = new btreeLog();
               btreeLog.logDelete(currentKey, this, null);
            }
            // The key is overwritten in the key area through its own offset, so its slot and
            // position do not change.
            short offset = offsets.getOffset(keyNo);
            btreeKeyField outKey = keyArea.getKey(offset);
            currentKey.setPageId(childPageId);
            currentKey.putKey(outKey );
            if (m_LogOff == false) {
               btreeLog btreeLog = new btreeLog();
               btreeLog.logNodeInsert(currentKey, this);
            }
            keyNo--;
            currentKey = prevKey;
         }

         // Counters change only for leaf deletes without a log record; isScrollable is passed as
         // the restart flag.
         if (getLeafPageFlag() && log == null)
            adjustControlCounters(key, -1, rangeInfo, unique_key, -1, -1,
                                  isScrollable, null, false);

         if (m_LogOff == false)
         {
            btreeLog btreeLog = new btreeLog();
            if (getLeafPageFlag())
               btreeLog.logDelete(currentKey, this, log);
            else
               btreeLog.logDelete(currentKey, this, null);
         }
         removeKeyAt(keyNo, true);

         // If this page is empty, free the page.
         if (getNumberOfKeys() == 0 && getEndPageFlag() == false)
         {
            // The page is freed only when it became empty and is not the end page; the control
            // page's counts drop by one page, and by one leaf for a leaf.
            rcp = btreeStatic.getControlPageForModify(getControlPageId());
            rcp.getLatch((byte) 2);
            smop.startTopAction();
            rcp.adjustPageCounts(-1, getLeafPageFlag() ? -1 : 0);
            if (m_LogOff == false) {
               btreeLog btreeLog = new btreeLog();
               btreeLog.logControlPageUpdate(rcp, (byte) 4,
                                   -1, getLeafPageFlag() ? -1 : 0);
            }
            rcp.releaseLatchAndPage();
            rcp = null;
            setTreeModFlag(true);
            // A node page has not latched its neighbours yet, so it follows the same previous,
            // this, next order here.
            if (getLeafPageFlag() == false) {
               releaseLatch();
               currentPageLatched = false;
               prevPage = (btreePage) getPreviousPage(btreeStatic.m_PageFactory);
               prevPage.getLatch((byte) 2);
               getLatch((byte) 2);
               currentPageLatched = true;
               nextPage = (btreePage) getNextPage(btreeStatic.m_PageFactory);
               nextPage.getLatch((byte) 2);
            }
            prevPage.prepareForModify();
            // splitPage runs after the previous page is prepared for modification, and smop's
            // freed count goes up.
            splitPage();
            smop.incrementFreedCount();
            releaseLatch();
            currentPageLatched = false;
            if (prevPage != null)
            {
               prevPage.releaseLatchAndPage();
               prevPage=null;
            }
            if (nextPage != null) {
               nextPage.releaseLatchAndPage();
               nextPage = null;
            }
            // true tells the parent to remove its pointer to this page.
            result = true;
         }
         else {
            releaseLatch();
            currentPageLatched = false;
         }

         // The root closes any top action opened below once the whole descent is done.
         if (getRootPageFlag() && smop.isTopActionStarted() == true)
         {
            smop.endTopAction();
         }
      }
      catch(btreeException exp)
      {
         // On failure any range lock taken on the leaf is released before the exception goes up.
         if (lockRows && rangeInfo != null)
            releaseRangeLock(indexId, rangeInfo);
         throw exp;
      }
      catch(dbexcpException exp)
      {
         if (lockRows && rangeInfo != null)
            releaseRangeLock(indexId, rangeInfo);
         throw exp;
      }
      finally {
         if (rcp != null)
            rcp.releaseLatchAndPage();
         if (prevPage != null)
            prevPage.releaseLatchAndPage();
         if (nextPage != null)
            nextPage.releaseLatchAndPage();

         // The root also releases reorg latches taken for a restart-guarded change, then the child
         // latches held in smop.
         if (getRootPageFlag()) {
            if (smop.isRestartFlag() == true) {
               releaseControlLatches();
               smop.setRestartFlag(false);
            }
            smop.releaseChildLatches();
         }
         if(currentPageLatched)
            releaseLatch();

         smop.decrementDepth();
      }

      return(result);
   }

   /**
    * Remove a key at the offset number.
    *
    * \param positionOfKeyToRemove Position to remove key.
    */

   private void removeKeyAt( int positionOfKeyToRemove,
         boolean adjustEnumerations )
      throws dbexcpException {

      // The offset is read before its slot is removed, since freeKey needs it; enumerations learn
      // of the removal with a null key.
      short offset = offsets.getOffset(positionOfKeyToRemove);
      offsets.removeOffset(positionOfKeyToRemove);
      keyArea.freeKey(offset);
      m_Header.putNumberOfKeys((short)(getNumberOfKeys()-1));
      // If required, adjust the enumerations located on this page.
      if ( adjustEnumerations )
         adjustPositions(positionOfKeyToRemove, null, null);
      return;
   }

   /** Determine if the key at the given position equals the key. */
   private boolean keyMatchesAt (int searchPosition, btreeKey keyToMatch)
         throws dbexcpException {
      int nkeys = getNumberOfKeys();
      boolean result = false;
      // Positions at or past the key count, and so any position on an empty page, never match.
      if (nkeys != 0 && nkeys > searchPosition)
      {
          // getKey is used, so the stored key is localized and has its descending fields set
          // before the compare.
          int cc = keyToMatch.compareTo(
                          getKey(searchPosition), usesNewMedia());
          if (cc == 0)
            result = true;
      }
      return result;
   }


   // Store the key at curKeyNo as a highest key, then insert the new key there.
   private btreeKey replaceDuplicateKey( btreeKey newKeyInserted,
                                         int curKeyNo,
                                         transxnBase tid,
                                         BtreeSmoPages smop )
        throws dbexcpException, btreeException {

      // With a page id conflict, the key replaced has to be the page's last key, otherwise error
      // 25033 is raised.
      if (newKeyInserted.hasPageIdConflict()) {
         if (curKeyNo != getNumberOfKeys() - 1) {
            String msg = " Duplicate key found but it is not the last key.  This key: "
               + newKeyInserted.toString() + " PageId: " + getPageId()
               + " Position: " + curKeyNo + " NumKeys: " + getNumberOfKeys();
            dbexcpException ex = new dbexcpException(25033, msg);
            sessionManager.printErrorInfo(msg, ex);
            throw ex;
         }
         btreeKey oldKey = getKeyAt(curKeyNo);
         if (m_LogOff == false) {
            btreeLog btreeLog = new btreeLog();
            btreeLog.logDelete(oldKey, this, null);
         }

         removeKeyAt(curKeyNo, true);
         // The old key is rewritten as a highest key at the same position, logged as a delete and
         // a node insert, and the new key is then inserted before it at curKeyNo.
         oldKey.convertToHighestKey();
         insertKeyAt(oldKey, curKeyNo, tid, true);
         if (m_LogOff == false) {
            btreeLog btreeLog = new btreeLog();
            btreeLog.logNodeInsert(oldKey, this);
         }
         // The conflict flag is cleared once handled, so the inserted key carries none.
         newKeyInserted.clearPageIdConflict();
      }

      else {
         btreeKey oldKey = getKeyAt(curKeyNo);
         if (m_LogOff == false) {
            btreeLog btreeLog = new btreeLog();
            btreeLog.logDelete(oldKey, this, null);
         }

         removeKeyAt(curKeyNo, true);
         oldKey.convertToHighestKey();
         insertKeyAt(oldKey, curKeyNo, tid, true);
         if (m_LogOff == false) {
            btreeLog btreeLog = new btreeLog();
            btreeLog.logNodeInsert(oldKey, this);
         }
      }
      // insertHere may split this page too and return a key for the next level up.
      return insertHere(newKeyInserted, curKeyNo, tid, smop );
   }

   /** Insert the key recursively; returns the key to propagate to the parent, if any. */

   private btreeKey insertKeyRecursive( btreeKey curKey,
            int indexId,
            boolean unique_key_flag,
            boolean ignoreUncommittedFlag,
            btreeLog log,
            btreePage parentPage,
            transxnBase tid,
            short numExtCols,
            BtreeSmoPages smop,
            boolean lockRows)
      throws dbexcpException, btreeException
   {
      collxnVector rangeInfo = null;
      boolean currentPageLatched = false;
      // -1 means the neighbour comparison was not made; adjustControlCounters computes any missing
      // value itself.
      int leftCompatibility = -1;
      int rightCompatibility = -1;
      try
      {
         smop.addPage(this);
         smop.incrementDepth();
         latchThisAndReleaseParent( parentPage,
                                    true /* exclusive */);
         currentPageLatched = true;
         if ( getLeafPageFlag() == true )
         {
            boolean treatAsDuplicate = false;
            // Same uniqueness rule as in deleteKeyRecursive.
            boolean unique_key = unique_key_flag && !ignoreUncommittedFlag &&
               (getIncludeDataFlag() && curKey.size() == 1 ||
                !getIncludeDataFlag() && curKey.size() - 1 == 1);
            // Unique indexes that include data look for an exact match by search; other unique
            // indexes compare with the neighbour keys returned by lockRangeForKey.
            boolean checkExactMatch = unique_key_flag && !ignoreUncommittedFlag &&
               getIncludeDataFlag();
            int keyNo;
            if (checkExactMatch)
            {
               dtBoolean dupkey = new dtBoolean();
               dupkey.setBooleanValue(false);
               keyNo = getKeyPosition(curKey, false, false, dupkey);
               treatAsDuplicate = dupkey.getBooleanValue();
            }
            else
               keyNo = getKeyPosition(curKey);

            // The left neighbour is fetched unless this is an exact-match check on a unique key.
            rangeInfo = lockRangeForKey(indexId, keyNo, false, numExtCols,
                                        lockRows, curKey,
                                        !checkExactMatch || !unique_key);

            // compare with the neighbour keys to find a duplicate
            if (unique_key_flag && !checkExactMatch)
            {
               btreeKey leftKey = (btreeKey) rangeInfo.elementAt(3);
               btreeKey rightKey = (btreeKey) rangeInfo.elementAt(2);
               // A neighbour counts as a duplicate when compareToAbs exceeds the key size less
               // numExtCols, or is 0; keys with any null key column never do. Example: size 3 and
               // numExtCols 1 give diff 2, so 3 or 0 is a duplicate.
               int diff = curKey.size() - numExtCols;
               boolean anyNull = curKey.isAnyKeyColNull(numExtCols);
               if (!anyNull && leftKey != null) {
                  leftCompatibility = curKey.compareToAbs(leftKey, usesNewMedia());
                  if (leftCompatibility > diff || leftCompatibility == 0)
                     treatAsDuplicate = true;
               }
               if (!treatAsDuplicate && !anyNull && rightKey != null) {
                  rightCompatibility = curKey.compareToAbs(rightKey, usesNewMedia());
                  if (rightCompatibility > diff || rightCompatibility == 0)
                     treatAsDuplicate = true;
               }
            }
            // Error 25222 is raised before the page changes; the finally releases range locks
            // already taken.
            if (treatAsDuplicate)
            {
               String[] args2 = {"", ""};
               throw new dbexcpException(25222, args2);
            }

            // insertHere returns null when the key fit, otherwise the key to insert in the parent
            // after a split.
            btreeKey result = insertHere(curKey, keyNo, tid, smop );
            // Counters change only when no log is given; a log whose page id is 0 is dropped, so
            // logInsert receives null.
            if ( log == null )
            {
               adjustControlCounters(curKey, 1,
                     rangeInfo, unique_key,
                     leftCompatibility, rightCompatibility,
                     false, tid, smop.isTopActionStarted());
            }
            else if ( log.getPageId() == 0 )
               log = null;

            // Only an insert without a split is logged here; after a split balancedMove logged the
            // insert.
            if ( result == null )
            {
               if (m_LogOff == false)
               {
                  btreeLog btreeLog = new btreeLog();
                  btreeLog.logInsert (curKey, this, log, tid);
               }
            }
            else if (getLeafPageFlag() == false)
            {
               if (smop.isTopActionStarted())
                  smop.endTopAction();
            }
            releaseLatch();
            currentPageLatched = false;
            return result;
         }

         // Node path: the LSN is saved so the child position can be searched again if this page
         // changed before relatching.
         walLSN saveLSN = getLSN();
         int keyno = getKeyPosition(curKey);
         btreePage childPage = getChildPage(keyno);
         // the child releases the latch on this page
         currentPageLatched = false;
         btreeKey result = childPage.insertKeyRecursive( curKey,
                                                  indexId,
                                                  unique_key_flag,
                                                  ignoreUncommittedFlag,
                                                  log,
                                                  this,
                                                  tid,
                                                  numExtCols,
                                                  smop, lockRows);

         // A non-null result means the child split, so this page has to gain a pointer to the new
         // page.
         if (result != null) {
            getLatch((byte) 2);
            currentPageLatched = true;

            // The result holds the new page's id; it is switched to the old child, whose last key
            // it is, while the key at keyno is rewritten to point at the new page. Example: parent
            // key K->c, c splits into c and n with last key L on c: the parent ends with L->c then
            // K->n.
            int newpage = result.getPageId();
            result.setPageId(childPage.getPageId());

            if ( saveLSN.compareTo(getLSN()) != 0 )
               keyno = getKeyPosition(curKey);
            int smoKeyNo = keyno;
            keyno = clampKeyPosition(keyno);
            prepareForModify();

            // Point the key at keyno to the new page.
            btreeKey currentKey = getKeyAt(keyno);
            if (m_LogOff == false) {
               btreeLog btreeLog = new btreeLog();
               btreeLog.logDelete( currentKey, this, null);
            }
            short offset = offsets.getOffset(keyno);
            btreeKeyField outKey = keyArea.getKey(offset);
            currentKey.setPageId(newpage);
            currentKey.putKey(outKey );
            if (m_LogOff == false) {
               btreeLog btreeLog = new btreeLog();
               btreeLog.logNodeInsert (currentKey, this);
            }
            btreeKey promoted;
            // replaceDuplicateKey handles a page id conflict or a clamped position; otherwise the
            // result is inserted before the rewritten key.
            if (curKey.hasPageIdConflict() == false &&
                smoKeyNo == keyno) {
               promoted = insertHere(result, keyno, tid, smop);
            } else {
               promoted = replaceDuplicateKey(result, keyno, tid, smop);
            }

            releaseLatch();
            currentPageLatched = false;
            // If this page split as well, its own split logged the insert and promoted carries the
            // work one level up.
            if ( promoted == null && m_LogOff == false )
            {
               btreeLog btreeLog = new btreeLog();
               btreeLog.logNodeInsert (result, this);
            }
            result = promoted;
         }

         if ( getRootPageFlag() && smop.isTopActionStarted() == true )
         {
            smop.endTopAction();
         }
         return result;
      }
      finally
      {
         // Each level releases range locks it took; only the leaf level sets rangeInfo.
         if (lockRows && rangeInfo != null)
            releaseRangeLock(indexId, rangeInfo);
         // At the root, deferred leaf logs are applied, reorg latches taken for a restart are
         // released, and smop lets go of child latches.
         if (getRootPageFlag())
         {
            if (m_LogOff == false)
               applyDeferredLogs(log);

            if (smop.isRestartFlag() == true)
            {
               releaseControlLatchesFor(tid);
               smop.setRestartFlag(false);
            }
            smop.releaseChildLatches();
         }

         if(currentPageLatched)
            releaseLatch();
         smop.decrementDepth();
      }
   }

   private void updateKeyRecursive( btreeKey curKey, int indexId,
                                           btreePage parentPage,  transxnBase tid,
                                           BtreeSmoPages smop )
                                     throws dbexcpException, btreeException
   {
      boolean currentPageLatched = false;
      try
      {
         smop.addPage(this);
         smop.incrementDepth();

         latchThisAndReleaseParent( parentPage,
                                    true /* exclusive */);
         currentPageLatched = true;
         if ( getLeafPageFlag() == true )
         {
            int keyno = getKeyPosition(curKey);

            btreeKey currentKey = getKeyAt(keyno);
            // The replacement must fit in the free space plus the old key's space; a growth equal
            // to the free space, or one less, raises btreeException. Example: free 20: difference
            // 21 or 19 throws, 20 passes.
            int difference = curKey.getStorageSize() -
                                    currentKey.getStorageSize();
            if (difference > getFreeSpaceAvailable() ||
                difference + 1 == getFreeSpaceAvailable())
               throw new btreeException();

            // delete and then replace in the current page
            prepareForModify();
            if (m_LogOff == false) {
               btreeLog btreeLog = new btreeLog();
               btreeLog.logDelete(currentKey,
                  this, null);
            }

            // Enumerations are not adjusted for either step, because the key returns to the same
            // position.
            removeKeyAt(keyno, false);

            boolean retval = insertKeyAt(curKey, keyno, tid, false);
            if (retval == false) {
               // A fragmented page is compacted once before giving up with error 25033.
               rebuildPageWith( curKey);
               retval = insertKeyAt(curKey, keyno, tid, false);
            }
            if (retval == false) {
               String msg = " Insufficient space in page " + getPageId() +
                  " to do an update in place in the index organized table with first page = "
                  + getControlPageId() +  ". ";
               dbexcpException ex = new dbexcpException(25033,
                                                             msg);
               sessionManager.printErrorInfo(msg,ex);
               throw ex;
            }


            if (m_LogOff == false) {
               btreeLog btreeLog = new btreeLog();
               btreeLog.logInsert(curKey,
                  this, null, tid);
            }
            releaseLatch();
            currentPageLatched = false;
         }
         else {
            // getChildPageId clamps the search position before the child is fetched.
            btreePage childPage = getChildPage(getKeyPosition(curKey));
            // the child releases the latch on this page
            currentPageLatched = false;
            childPage.updateKeyRecursive( curKey,
                                          indexId, this,
                                          tid, smop);
         }
      }
      finally
      {
         if ( getRootPageFlag() )
            smop.releaseChildLatches();
         if(currentPageLatched)
            releaseLatch();
         smop.decrementDepth();
      }
      return;
   }

   /**
    * Get key at fetch counter from the keyArea.
    * \param fetchCounter Fetch counter to retrieve.
    */
   private btreeKey getKeyAt( int fetchCounter )
         throws dbexcpException {
      if (fetchCounter < 0) {
         String msg =  " Negative key number passed to locateKey() method for page " +
         getPageId() +
         " in index with first page = " +
         getControlPageId() + ". ";
         dbexcpException ex = new dbexcpException(25033,
                                                 msg);
         sessionManager.getSessionManager().printErrorInfo(msg,ex);
         throw ex;
      }
      short offset = offsets.getOffset(fetchCounter);
      if (offset < 0)
      {
         String msg = " Key not found by locateKey() method in page "
            + getPageId() +
         " in index with first page = " +
         getControlPageId() + ". ";
         dbexcpException ex = new dbexcpException(25033, msg);
         sessionManager.getSessionManager().printErrorInfo(msg,ex);
         throw ex;
      }
      try {
         // Keys carry data only on leaf pages of data-including indexes; the third argument is
         // true on node pages.
         return keyArea.locateKey(offset, getIncludeDataFlag() && getLeafPageFlag(), !getLeafPageFlag());
      } catch (dbexcpException ex) {
         if (ex.getErrorCode() == 25033) {
            int dPageId = this.getPageId();
            int pageType = this.getPageType();
            int indexFirstPageId = this.getControlPageId();
            String msg = " Page Id = " + dPageId + ". Page Type = "
                       + pageType +
                       ". Control Page Id = " + indexFirstPageId;
            // Strip the message prefix and append the page details.
            String myMessage = ex.getSQLMessage()
                                .substring(26);
            myMessage += msg;

            dbexcpException nex = new dbexcpException(25033,
                                          myMessage);
            sessionManager.printErrorInfo(myMessage, nex);
            throw nex;
         }
         else
            throw ex;
      }
   }

   /** Read the key at a specified position into the given key object. */

   private void readKeyInto( int fetchCounter, btreeKey keyObject,
         btreeKeyField keyReuse )
      throws dbexcpException {

      // Same flags as getKeyAt, but the caller's key and field objects are filled instead of new
      // ones.
      keyArea.locateKeyInto(offsets.getOffset(fetchCounter), getIncludeDataFlag() && getLeafPageFlag(),
          !getLeafPageFlag(), keyObject, keyReuse);
      return;
   }

   /**
    * Lock the range after a key for an insert or delete.
    *
    *  \param fetchCounter Position of the key on this page.
    *
    *  \param lockForDelete  True if the key at fetchCounter is being deleted.
    *
    *  \return Vector containing the following elements:<UL>
    * <LI>Buffer of the range lock, or null.</LI>
    * <LI>Lock type (if locked).</LI>
    * <LI>Key to right of range.</LI>
    * <LI>Key to left of range.</LI>
    */
   private collxnVector lockRangeForKey( int indexId,
         int fetchCounter, boolean lockForDelete, short keyCount,
         boolean lockRows,
         btreeKey newKey,
         boolean getPrevious)
         throws dbexcpException, btreeException {

      btreeKey currentKey = null;
      btreeKey leftKey = null;
      btreePage nextPage = null;
      btreePage prevPage = null;
      boolean pageLatched = false;
      boolean prevPageLatched = false;

      int nKeys = getNumberOfKeys();
      walLSN     lsn  = getLSN();
      walLSN     lsnNextPage  = null;
      // lock_done decides whether the lock buffer is reported in element 0; index id 0 turns it
      // off and also skips the lock loop below.
      boolean lock_done = lockRows;
      boolean nextKeyOnThisPage = false;
      lockManager lockMgr = lockManager.getLockManager();

      if (indexId == 0)
         lock_done = false;
      try {
         // The range ends at the key after the one being deleted, or at the key now at the insert
         // position.
         int nextPos = lockForDelete ? fetchCounter + 1 : fetchCounter;
         // find the key after the range, on this page or the next one
         if (nextPos < nKeys) {
            nextKeyOnThisPage = true;
            currentKey = getKey(nextPos);
         }
         else if (getEndPageFlag() == false)
         {
            // When the range reaches the page end, the next page's first key is read under a mode
            // 1 latch; an empty or non-leaf next page leaves it null.
            nextPage = btreeStatic.getPage(getNextPageId());
            nextPage.getLatch((byte) 1);
            pageLatched = true;
            if (nextPage.getLeafPageFlag() && nextPage.getNumberOfKeys() > 0)
               currentKey = nextPage.getKey(0);
         }

         bufferRange lockBuffer = null;
         int lkRtn = -1;
         if (lockRows) {
            // With no next key, the buffer of tableRowPointer(0,0) is locked instead.
            if (currentKey != null)
               lockBuffer = currentKey.generateLockKeyBuffer(keyCount);
            else
               lockBuffer = new tableRowPointer( 0,0).getBuffer();

            // keyLock names the key itself, while the next-key lock uses lockBuffer.
            lockKey keyLock = new lockKey(indexId, getControlPageId(),
                                          newKey.generateLockKeyBuffer(keyCount));
            boolean redo_req = true;
            while (redo_req && indexId != 0)
            {
               int keyLockRtn = -1;
               redo_req = false;
               // For a delete whose key isKeyLocked reports as locked, the latches are dropped to
               // wait for the key lock in mode 5, then this page is relatched; a changed LSN gives
               // the lock back and restarts.
               if (lockForDelete && lockMgr.isKeyLocked(currentTransaction(), keyLock))
               {
                  releaseLatch();
                  if (nextPage != null && pageLatched) {
                     lsnNextPage = nextPage.getLSN();
                     nextPage.releaseLatch();
                     pageLatched = false;
                  }
                  try {
                     keyLockRtn = lockMgr.getRowLock(currentTransaction(), keyLock,
                                                     (byte) 5, true, false);
                  }
                  finally {
                     getLatch((byte) 2);
                  }
                  if (lsn.compareTo(getLSN()) != 0) {
                     if (keyLockRtn == 1)
                        lockMgr.releaseLock(currentTransaction(), keyLock, (byte) 5);
                     throw new btreeException();
                  }
               }
               // An insert whose next key is on this page and not row locked skips the range lock.
               if (!lockForDelete && nextKeyOnThisPage &&
                   !lockMgr.isRowLocked(new lockKey(indexId, getControlPageId(), lockBuffer)))
                  break;
               // The first attempt does not wait; on 5 the latches are dropped, any key lock is
               // given back, and the wait is made without latches.
               if ((lkRtn = lockMgr.getRowLock(currentTransaction(),
                        new lockKey(indexId, getControlPageId(), lockBuffer),
                        (byte) 5, false, false)) == 5)
               {
                  // the lock has to be waited for: release the latches meanwhile
                  releaseLatch();
                  try {
                     if (nextPage != null && pageLatched) {
                        lsnNextPage = nextPage.getLSN();
                        nextPage.releaseLatch();
                        pageLatched = false;
                     }
                     if (keyLockRtn == 1) {
                        lockMgr.releaseLock(currentTransaction(), keyLock, (byte) 5);
                        keyLockRtn = -1;
                     }
                     lkRtn = lockMgr.getRowLock(currentTransaction(),
                              new lockKey(indexId, getControlPageId(), lockBuffer),
                              (byte) 5, true, false);
                     // After the wait the key lock is retaken without waiting; if that would wait
                     // too, the range lock is released and the loop repeats.
                     if (keyLockRtn == 1 &&
                         (keyLockRtn = lockMgr.getRowLock(currentTransaction(), keyLock,
                                                          (byte) 5, false, false)) == 5) {
                        lockMgr.releaseLock(currentTransaction(),
                              new lockKey(indexId, getControlPageId(), lockBuffer), (byte) 5);
                        redo_req = true;
                     }
                  }
                  finally {
                     getLatch((byte) 2);
                  }
                  if (redo_req)
                     continue;

                  // A change to this page while it was unlatched releases both locks and restarts
                  // the operation.
                  if (lsn.compareTo(getLSN()) != 0) {
                     if (lkRtn == 1)
                        lockMgr.releaseLock(currentTransaction(),
                              new lockKey(indexId, getControlPageId(), lockBuffer), (byte) 5);
                     if (keyLockRtn == 1)
                        lockMgr.releaseLock(currentTransaction(), keyLock, (byte) 5);
                     throw new btreeException();
                  }
                  // The next page is refetched if the chain changed and relatched; if its LSN
                  // moved, the next key is recomputed, and a different lock buffer releases the
                  // locks and repeats the loop with it.
                  if (nextPage != null) {
                     if (nextPage.getPageId() != getNextPageId()) {
                        nextPage.releasePage();
                        nextPage = btreeStatic.getPage(getNextPageId());
                     }
                     nextPage.getLatch((byte) 1);
                     pageLatched = true;
                     if (lsnNextPage.compareTo(nextPage.getLSN()) != 0) {
                        if (nextPage.getLeafPageFlag() && nextPage.getNumberOfKeys() > 0)
                           currentKey = nextPage.getKey(0);
                        bufferRange newbfr;
                        if (currentKey != null)
                           newbfr = currentKey.generateLockKeyBuffer(keyCount);
                        else
                           newbfr = new tableRowPointer( 0,0).getBuffer();
                        // the key after the range changed: lock again
                        if (lockBuffer.compareTo(newbfr) != 0) {
                           redo_req = true;
                           if (lkRtn == 1)
                              lockMgr.releaseLock(currentTransaction(),
                                    new lockKey(indexId, getControlPageId(), lockBuffer), (byte) 5);
                           if (keyLockRtn == 1)
                              lockMgr.releaseLock(currentTransaction(), keyLock, (byte) 5);
                           lockBuffer = newbfr;
                        }
                     }
                  }
               }
            }
         }

         // The next page is released before the left key is looked for, so one neighbour is held
         // at a time.
         if (nextPage != null) {
            if (pageLatched)
               nextPage.releaseLatch();
            nextPage.releasePage();
            nextPage = null;
         }

         if (getPrevious)
         {
            // The left key is the one before fetchCounter here, or the last key of the previous
            // leaf page when at position 0 on a non-root page.
            if ( fetchCounter > 0 )
               leftKey = getKey(fetchCounter-1);
            else if (getRootPageFlag() == false)
            {
               prevPage = btreeStatic.getPage(getPreviousPageId());
               if ( prevPage.getLeafPageFlag() == true )
               {
                  // Same left-to-right latch order as getPreviousPageToEndPage; a changed LSN
                  // releases the range lock and raises btreeException.
                  if (prevPage.tryGetLatch((byte) 1) == false)
                  {
                     releaseLatch();
                     prevPage.getLatch((byte) 1);
                     prevPageLatched = true;
                     getLatch((byte) 2);
                     if (lsn.compareTo(getLSN()) != 0)
                     {
                        prevPage.releaseLatchAndPage();
                        prevPageLatched = false;
                        prevPage = null;
                        lockMgr.releaseLock(currentTransaction(),
                              new lockKey(indexId, getControlPageId(), lockBuffer), (byte) 5);
                        throw new btreeException();
                     }
                  }
                  // prevPageLatched is set here so the finally also releases a latch taken by
                  // tryGetLatch.
                  if (leftKey == null) {
                     prevPageLatched = true;
                     if (prevPage.getNumberOfKeys() > 0)
                        leftKey = prevPage.getKey(prevPage.getNumberOfKeys() - 1);
                  }
               }
            }
         }

         // Layout read by releaseRangeLock and adjustControlCounters: 0 the lock buffer or null, 1
         // Byte 5 when lkRtn was 1 else 0, 2 the right key, 3 the left key.
         collxnVector rangeInfo = new collxnVector( 4 );
         rangeInfo.addElement(lock_done ? lockBuffer : null);
         rangeInfo.addElement( lkRtn == 1 ?
                                 new Byte((byte) 5) :
                                 new Byte((byte) 0) );
         rangeInfo.addElement(currentKey);
         rangeInfo.addElement(leftKey);
         return( rangeInfo );
      }
      finally
      {
         if (nextPage != null) {
            if (pageLatched == true)
               nextPage.releaseLatch();
            nextPage.releasePage();
         }
         if (prevPage != null) {
            if (prevPageLatched == true)
               prevPage.releaseLatch();
            prevPage.releasePage();
         }
      }
   }

   private void releaseRangeLock( int indexId, collxnVector rangeInfo ) {
      // Releases only when a buffer was recorded and element 1 shows the lock was taken here.
      if ( rangeInfo.elementAt(0) != null ) // lock buffer check
      {
         byte lockHeld = ((Byte) rangeInfo.elementAt(1)).byteValue();
         if ( lockHeld == 5 ) // release the lock if it is held
            lockManager.getLockManager().
                   releaseLock(currentTransaction(),
                               new lockKey(indexId,
                               getControlPageId(),
                               (bufferRange) rangeInfo.elementAt(0)),
                        lockHeld);
      }
   }

   private int getKeyStorageSize(int keyno) throws dbexcpException {
      return keyArea.getKeyStorageSize(offsets.getOffset(keyno));
   }

   /**
    * Rebuild the page so that it contains the same keys
    * without holes.
    */
   private void rebuildPageWith( btreeKey newKey)
         throws dbexcpException  {

      // Create a dummy buffer
      btreePage curCopy = new btreePage(getPageId(),true);

      // Copy the page to the dummy page
      curCopy.generateDummy(this, false);

      // Copy all keys to the dummy page
      for (int i = 0; i < getNumberOfKeys(); i++)
         moveKeyTo(i, i, curCopy, newKey);
      // The copy started with no keys and each key was inserted at its own index, so it holds them
      // packed without holes; its offsets are written back before this page takes over its buffer.
      curCopy.synchronizeOwnData(1);
      // use the rebuilt buffer for this page
      copyFrom(curCopy);
   }

   /** Wait for a tree modification to finish; returns true if one was pending. */
   private boolean handleTreeModification( btreePage parentPage )
         throws dbexcpException {
      boolean rebuildsReq = false;
      // Each flag drops to 0 when its latch is released, so the finally releases only latches
      // still held if an exception occurs.
      int thisPageLatched = 1, parentPageLatched = 1;

      if (getTreeModFlag() == true) {
         rebuildsReq = true;
         try {
            // If the reorg latch can be taken, the flag is cleared before both latches are
            // dropped; otherwise the latches are dropped and the reorg latch waited for. Either
            // way true comes back with no latch held.
            if (canTakeReorgLatch()) {

                  setTreeModFlag (false);
                  this.releaseLatch();
                  thisPageLatched = 0;
                  if (parentPage != null)
                  {
                     parentPage.releaseLatch();
                     parentPageLatched= 0;
                  }
            }
            else {
                  this.releaseLatch();
                  thisPageLatched = 0;
                  if (parentPage != null)
                  {
                     parentPage.releaseLatch();
                     parentPageLatched= 0;
                  }
                  // others hold the reorg latch, so wait for it
                  waitReorgLatch();
            }
         }
         finally
         {
            if (thisPageLatched == 1)
               this.releaseLatch();
            if (parentPage != null && parentPageLatched == 1)
               parentPage.releaseLatch();
         }
      }
      return rebuildsReq;
   }

   private transxnBase currentTransaction() {
      // Lock calls in this class run for the thread's current transaction, not for a tid argument.
      return transxnManager.getTxnManager().getCurrentTransaction();
   }

   private cacheManager getCacheManager() {
      return (cacheManager.getCacheManager());
   }

   private transxnManager getTxnManager() {
      return (transxnManager.getTxnManager());
   }

   /** Synchronize own private data. */
   private void synchronizeOwnData( int action )
         throws dbexcpException {

      // The header is synced for every action; action 0 also rebuilds the areas from the buffer
      // and clears the tree modification flag, action 1 writes the offsets back, any other value
      // only touches the header.
      m_Header.synchronizeDataBlock( action );
      switch( action ) {

      case 0:
         // Rebuild the areas from the buffer.
         offsets = null;
         keyArea = null;
         ensureAreas();
         setTreeModFlag(false);
         break;

      case 1:
         // Write the offsets back to the buffer.
         if (offsets != null)
            offsets.put();
         break;

      default:
         break;
      }
      return;
   }

   /** Apply all deferred logs of the current transaction. */
   void applyDeferredLogs(btreeLog log) throws dbexcpException {
     // Each deferred record is applied with the current insert's log, then the list is cleared so
     // nothing is applied twice.
     transxnBase tid = currentTransaction();
     collxnVector logv = tid.getDeferLogVec();
     if (logv == null)
        return;

     collxnIEnumerator logenum = logv.elements();
     while (logenum.hasMoreElements()) {
        btreeLog btreeLog = (btreeLog) logenum.nextElement();
        btreeLog.applyDeferred (log, tid);
     }
     tid.setDeferLogVec (null);
     return;
   }

   // Check that a position is within range for a node page.
   // Binary search may return a position off the end of a page.
   private int clampKeyPosition(int keyPos) throws dbexcpException {
         // An empty node page has no child to follow and is reported as error 25033.
         if (getNumberOfKeys() == 0) {
            String msg =  " Intermediate page with page id =  " + getPageId()
                 + " is empty in index with first page = "
            + this.getControlPageId() + ". ";
            dbexcpException ex =
               new dbexcpException(25033, msg);
            sessionManager.getSessionManager().printErrorInfo(msg,ex);
            throw ex;
         }

         // the key number can never be equal to the number of keys
         // on a node page, as the last key there is the highest key
         if (keyPos == getNumberOfKeys())
             keyPos--;

         return keyPos;
   }


}
