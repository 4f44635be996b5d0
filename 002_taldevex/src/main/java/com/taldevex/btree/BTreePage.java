/*
 * Implements one page of a B-tree index on top of DataPage, with a page header, an offset table of
 * key slots and a key area, all views over one buffer. Searches are binary searches over the
 * slots. The insert and remove paths walk down from a page through the child page ids stored in
 * keys, locking each page through lockForUpdate before unlocking the one above. When a page's WAL
 * position changes while it is unlocked, a RetryException is thrown, and the public entry points
 * restart the whole descent. Registered listeners are told about every slot change through setKey,
 * and the recovery methods redo or undo single key operations, passing work to a whole-tree BTree
 * when this page cannot take it.
 */
package com.taldevex.btree;

import com.taldevex.buffer.BufferPage;
import com.taldevex.cache.CachedPage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaConstants;
import com.taldevex.dpage.DataPage;
import com.taldevex.dpage.DataPageFactory;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.lock.LockKey;
import com.taldevex.lock.LockManager;
import com.taldevex.session.sessionManager;
import com.taldevex.table.RowPointer;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.WalPosition;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* A page of a BTree index. It holds the page header, the offset table and
* the key area, and implements key search, insertion, removal, page splits
* and the recovery operations on the page.
*/
public class BTreePage extends DataPage
    implements dbgaConstants {
                  
  private static final int MIN_SPLIT_PARTS = 2;
  private static final int MAX_SPLIT_PARTS = 3;

  /**
   * Buffer holding the header, offset table and key area. header, offsetTable and keyArea are
   * views over it, so any code that swaps it (copyFrom, adoptState) must rebuild or copy those
   * views as well.
   */
  private BufferPage        indexArea        = null;
  private KeyArea           keyArea          = null;
  private OffsetTable       offsetTable      = null;

  /**
   * Set only by copyFrom. When it is false, insertHere latches the page before changing it.
   */
  private boolean           loaded           = false;

  // registered key change listeners
  private Hashtable         listeners        = new Hashtable();
  private BTreeTuple       scratchKey       = null;

  private BTreePage        sibling          = null;

  // save repeated calls against the cache manager
  private boolean           newMediaChecked  = false;
  /**
   * Cached answer for isNewMediaCached; it is only meaningful once newMediaChecked is true.
   */
  private boolean           newMedia         = false;
  
  /**
   * In the shown code these two flags decide whether keys read or inserted get the index collation
   * (logUndo) and descending ordering (logRedo) from the control page applied. Nothing here writes
   * or skips log records based on them.
   */
  private boolean           logUndo          = true;
  private boolean           logRedo          = true;

  /**
   * Incremented once per split in splitAndInsert and by incrementModCount, and read through
   * getModCount.
   */
  private int               modCount         = 0;

  // disables the logging of key operations
  protected boolean loggingDisabled      = false;

  /**
   * View over the start of indexArea holding the key count, level, first page id and the root,
   * leaf, unique, invalid and minimal-fill flags.
   */
  protected PageHeader  header                      = null;
  /**
   * Set to the split slot and the other page's id only while keys are moving in balancedMove, then
   * put back to -1, so -1 means no move is in progress.
   */
  protected int splitKeyCount = -1;
  protected int splitSourcePageId = -1;
 
  /**
  * Constructor for new BTree page.
  *
  * @param pageId Id of this page.
  *
  * @exception dbexcpException
  *
  */
  public BTreePage(int pageId) throws dbexcpException {
    // super.allocateBuffer is called explicitly because this class overrides allocateBuffer to
    // return null. The header must be created after the buffer because it wraps it.
    super(pageId);

    indexArea = super.allocateBuffer();

    createHeader();
  }
 
  /**
  * Constructor for existing BTree page.
  *
  * @param pageId Id of this page.
  *
  * @param check
  *
  * @exception dbexcpException
  *
  */
  public BTreePage(int pageId, boolean check) throws dbexcpException {
    // Unlike the other constructor, this one creates no buffer or header; copyFrom or adoptState
    // supplies them for the pages built this way in the code shown.
    super(pageId, check);
  }

  /**
  * Add a BTree index listener.
  *
  * @param listener an instance of BTreeListener.
  *
  */
  public void addListener(BTreeListener listener) {
    // The listener is used as its own key, so adding the same listener twice keeps one entry. The
    // table's monitor is also held by setKey while it iterates, so adding a listener never
    // overlaps a notification.
    synchronized (listeners) {
      listeners.put(listener, listener);
    }
  }

  /**
   * Applies the index collation and ordering to the key, then calls insertRecursive. At the leaf,
   * insertRecursive finds the slot for newKey and removes the key there. Its result, which says
   * whether a page was freed, is passed back. logInsert goes into insertRecursive's lockKeys
   * parameter.
   */
  public boolean insertKey(BTreeTuple newKey,
                                  int offset,
                                  boolean shouldLock,
                                  boolean mustLock,
                                  BTreeOperator currentOperator,
                                  short columnNo,
                                  int keyCountMax,
                                  boolean logInsert,
                                  boolean logKeyMove)
     throws dbexcpException
  {
    // apply the collation and ordering of the index to the key
    if(isUndoEnabled() || isRedoEnabled())
    {
      // The control page is found by the index's first page id and supplies the collation and
      // ordering. It is released at once, so it is fetched again on every call.
      BTreeControlPage headPage =
          BTreePages.getControlPageDirect(getFirstPageId());
      if(isUndoEnabled())
      {
        newKey.applyCollation(headPage);
      }
      if (isRedoEnabled())
      {
        newKey.applyDescending(headPage);
      }
      headPage.release();
    }

    // call the recursive function; a retry always restarts from the root
    while(true)
    {
      try
      {
        // Each attempt gets a fresh InsertContext, so page lists and change counts from a failed
        // attempt do not carry over. The retry restarts at once, without the Thread.yield used by
        // insertKeyLogged.
        return insertRecursive(newKey,offset,shouldLock, mustLock,currentOperator,
                                 null,
                                 columnNo,
                                 new InsertContext(keyCountMax),
                                 logInsert,
                                 logKeyMove);
      }
      catch(RetryException retryEx) {
        continue;
      }
    }
  }
  
  /**
  * Copies the contents of the given page into this page and rebuilds the
  * offset table and the key area on it.
  *
  * @param newPage A page source.
  *
  * @param newPageRemove if false, the key count and the key area of this
  * page are reset.
  *
  * @exception dbexcpException
  *
  */
  public void copyFrom(BTreePage newPage, boolean newPageRemove)
    throws dbexcpException {

    // Gives this page a new buffer and a header over it before the copy. The old views would still
    // point at the previous buffer.
    this.indexArea    = super.allocateBuffer();
    
    createHeader();

    // copy entire index area
    newPage.initPage(1);
    
    // Copies as many bytes as this page's own buffer holds, so both pages are expected to have
    // buffers of the same size.
    System.arraycopy(newPage.getBytes(), 0, this.getBytes(), 0,
      this.getBytes().length);

    // Level 0 drops and rebuilds the offset table and key area views and clears the invalid flag.
    // They are then built again below, after the key count has been settled.
    initPage(0);
    
    if(!newPageRemove){
      // With newPageRemove false, the key count becomes 0 before the offset table is built, so the
      // table has no entries and the key area is reset below. splitPage relies on this to get an
      // empty copy that it refills key by key.
      this.header.setKeyCount((short) 0);
    }

    this.offsetTable = new OffsetTable(this.indexArea, PageHeader.size(),
      getKeyCount());
    this.keyArea     = (KeyArea) indexArea.createArea(
      new KeyAreaFactory());
    // The key area starts right after the header and the offset table. A table built from a
    // different key count moves this base.
    this.keyArea.setBaseOffset(PageHeader.size() + this.offsetTable.getSize());
    
    if(!newPageRemove){
      // reset key area
      keyArea.reset();
    } 
    loaded = true;
  }

  /**
  * Returns the size of the index area.
  *
  * @return index area size
  *
  */
  public int getPageManager() {
    // Returns the size of the index area buffer, not a manager object.
    return indexArea.getSize();
  }

  /**
  * Returns the page id referenced by the key at the given position.
  *
  * @param offset 
  *
  * @return page id of the key
  *
  * @exception dbexcpException
  *
  */
  public int keySize(int offset) throws dbexcpException {
    // Returns the page id stored in the key at the slot. getChildPage uses it to reach the child
    // page that the key points to.
    return getKey(offset).getPageId();
  }

  /**
  * Returns a buffer for the key.
  *
  * @param offset
  *
  * @return buffer for the key
  *
  * @exception dbexcpException
  *
  */
  public BufferPage getKeyData(int offset) throws dbexcpException {
    return getKey(offset).getData();
  }

  public boolean isRootPage(){
    return header.isRoot();
  }

  /**
  * Returns the amount of space available for inserting a new key without
  * performing a page split.
  *
  * @return available space in bytes
  *
  * @exception dbexcpException
  *
  */
  public int getFreeSpace () throws dbexcpException {
    // Counts only key-area space. insertHere adds one offset-table entry to the key length before
    // comparing against this value.
    return keyArea.getFreeSpace();
  }

  /**
  * Returns true if the index is unique.
  *
  * @return unique flag
  */
  public boolean isUnique(){
    return header.isUnique();
  }

  /**
  * Returns a BTree Key with the collation and ordering of the index applied.
  *
  * @param offset to key
  *
  * @return key tuple
  *
  * @exception dbexcpException
  *
  */
  public BTreeTuple getKeyLogged(int offset)
    throws dbexcpException {

    // Reads the key at the slot, then adds collation and descending order depending on the two
    // flags. The control page is fetched and released on every call.
    BTreeTuple newKey = getKey(offset);

    if(isUndoEnabled() || isRedoEnabled())
    {
      BTreeControlPage headPage =
            BTreePages.getControlPageDirect(getFirstPageId());

      if(isUndoEnabled())
      {
        newKey.applyCollation(headPage);
      }
      if (isRedoEnabled())
      {
        newKey.applyDescending(headPage);
      }
      headPage.release();
    }
    return newKey;
  }

  public BTreeTuple getKeyExclusive(int offset) 
    throws dbexcpException {
    
    // Same as getKeyLogged, except that resolveKeys runs before collation is applied. removeKeyAt
    // uses this form for the key it returns.
    BTreeTuple newKey = getKey(offset);
    newKey.resolveKeys();
    
    if(isUndoEnabled() || isRedoEnabled())
    {
      BTreeControlPage headPage =
            BTreePages.getControlPageDirect(getFirstPageId());
      if(isUndoEnabled())
      {
        newKey.applyCollation(headPage);
      }
      if (isRedoEnabled())
      {
        newKey.applyDescending(headPage);
      }
      headPage.release();
    }
    return newKey;
  }

  public int findKeyPosition(BTreeTuple searchKey)
    throws dbexcpException {
    // Plain lower-bound search: the first slot whose key is not below the search key, or the key
    // count if there is no such slot.
    return searchKey(searchKey, false, false, null);
  }
  
  public int searchKey(BTreeTuple searchKey,  
    boolean isLowKey, boolean isHighKey)
    throws dbexcpException {
      return searchKey(searchKey, isLowKey, isHighKey, 
        null); 
  }
  
  /**
   * Binary search over slots [0, keyCount). A match of zero or less moves high down, so plain
   * searches give the first slot not below the key. With isLowKey or isHighKey set, equal keys
   * push low past them, and isHighKey returns the last equal slot. Example with keys 10,20,20,30
   * and search 20: the plain search gives 1, and isHighKey gives 2 (low reaches 3, minus 1).
   */
  public int searchKey(BTreeTuple searchKey,  
    boolean isLowKey, boolean isHighKey, BooleanValue keyIsEqual) 
    throws dbexcpException {

    int low  = 0;
    int high = getKeyCount();
    boolean foundLow = false;
    int mid = 0;
    
    BTreeTuple key = new BTreeTuple();
    KeyData keyData = null;
    // One KeyData is fetched from slot 0 and reused as scratch for every probe. It is only fetched
    // when the page has keys, since the loop does not run otherwise.
    if (low < high) keyData = keyArea.fetchKey (offsetTable.getOffset (0));
    while (low < high) {
      mid = (low + high) / 2; 
      getKeyInto(mid, key, keyData);
      int match = searchKey.compare(key, isNewMediaCached());
      // Equality is only tested when a flag or keyIsEqual asks for it. Otherwise the sign test
      // below decides on its own.
      if (keyIsEqual != null || isHighKey || isLowKey) {
        // A result of minus (column count + 1) is treated as equal, the same as zero.
        if (match==-(searchKey.getColumnCount()+1) || match == 0) {
      	  if (keyIsEqual != null) {
      	    keyIsEqual.setValue(true);
      	  }
      	  if (isHighKey || isLowKey) {
            low = mid + 1;
            foundLow = true;
      	  }
      	  else {
      	    // found, but not lowkey/highkey
            high = mid;
      	  }
          // After recording equality, the loop goes on to the next probe without reaching the sign
          // test below.
          continue; 
        }
      }
      if (match <= 0) {
      	high = mid;
      }
      else {
      	low = mid+1;
      }
    }
    // foundLow matters only when an equal key was seen. Without one, isHighKey returns the same
    // position as a plain search.
    if (isHighKey && foundLow) return low - 1;
    else return low;
  }
 
  /**
  * Returns the previous BTree page if it is a leaf.
  *
  * @return the previous BTree page.
  *
  * @exception dbexcpException
  *
  * @exception RetryException
  *
  */
  public BTreePage getPreviousPage()
    throws dbexcpException, RetryException {

    // the previous page is locked before this page; if this page
    // changed while it was unlocked, the caller has to retry
    BTreePage prevPage = null;
    // Only a cached page reporting page type 5 is treated as a B-tree page. Other types are
    // released, and the method returns null.
    CachedPage samePage = (DataPage) cacheManager.getCacheManager().getPage(getPrevId(), new DataPageFactory());
    if (samePage.getPageType() == 5) 
    {
      prevPage = (BTreePage)samePage;
      if (prevPage.isLeaf()) {
        // If the previous leaf is not already held in mode 1, this page is unlocked so that the
        // previous page can be locked first. This keeps the lock order previous before current.
        if (prevPage.hasLock((byte) 1) == false) {
          WalPosition pos = getWalPosition();
          unlock(); 
          prevPage.lock((byte) 1);
          lock((byte) 1);
          // Comparing WAL positions detects any change to this page while it was unlocked. In that
          // case both locks are dropped and the caller has to restart.
          if (pos.compareTo(this.getWalPosition()) != 0) {
            prevPage.unlockAndRelease();
            unlock();
            throw new RetryException();
          }
        }
        // The previous page takes the place of this one, because this page's lock and cache
        // reference are given up before returning.
        unlockAndRelease();
      } else {
        // A previous page that is not a leaf is released, and null is returned.
        samePage.release();
        prevPage = null;
      }       
    }
    else {
      samePage.release();
    }
    return prevPage;
  }

  /**
  * Returns the leaf flag.  The 'True' value is used to indicate it is 
  * a leaf node.
  *
  * @return the node leaf flag.
  *
  */
  public boolean isLeaf() {
    return header.isLeaf();
  }

  /**
  * Returns the count of the amount of keys on this BTree page.
  *
  * @return node key count.
  *
  */
  public int getKeyCount() {
    return header.getKeyCount();
  }
  
  /**
  * Returns the minimal fill flag.
  *
  * @return the node minimal fill flag.
  *
  */
  public boolean isMinimalFill(){
    return header.isMinimalFill();
  }

  public boolean isInvalidated(){
    return header.isInvalidated();
  }

  /**
  * Returns the id of the first page of the index.
  *
  * @return first page id.
  *
  */
  public int getFirstPageId() {
    return header.getFirstPageId();
  }

  public boolean isUndoEnabled(){
    return logUndo;
  }

  public boolean isRedoEnabled(){
    return logRedo;
  }

  /**
  * Inserts a BTree Key 
  *
  * @param newKey BTree Tuple.
  *
  * @param offset offset of key
  *
  * @param shouldLock flag to indicate lock checking.
  *
  * @param mustLock flag to indicate locking mode.
  *
  * @param currentOperator operator of the current request.
  *
  * @param transactionXid a transaction context handle.
  *
  * @param columnNo a column number of the key tuple.
  *
  * @param keyCountMax the maximum key count in page.
  *
  * @param lockKeys flag to lock the key range.
  *
  * @return new BTree Tuple key.
  *
  * @exception dbexcpException
  *
  */
  public BTreeTuple insertKeyLogged(BTreeTuple newKey,
                                  int offset,
                                  boolean shouldLock,
                                  boolean mustLock,
                                  BTreeOperator currentOperator,
                                  transxnBase transactionXid,
                                  short columnNo,
                                  int keyCountMax,
                                  boolean lockKeys)
     throws dbexcpException
  {
    // apply the collation and ordering of the index to the key
    if(isUndoEnabled() || isRedoEnabled())
    {
      BTreeControlPage headPage =
          BTreePages.getControlPageDirect(getFirstPageId());
      if(isUndoEnabled())
      {
        newKey.applyCollation(headPage);
      }
      if (isRedoEnabled())
      {
        newKey.applyDescending(headPage);
      }
      headPage.release();
    }

    // if index is unique, lock the key boundary before we insert
    if (isUnique() && lockKeys && offset != 0 
      && columnNo != 0)
    {
      // The boundary value depends on columnNo. The lock is requested in mode 6 before any page of
      // the tree is locked in this call.
      BufferPage searchKey = newKey.getBoundaryKey(columnNo);
      LockKey lockKey = new LockKey(offset, getFirstPageId(), searchKey);
      LockManager.getCurrent().lock(transactionXid, lockKey, (byte) 6,
        true, false);
    }

    // call the recursive function; a retry always restarts from the root
    while(true)
    {
      try
      {
        // Each attempt gets a new InsertContext. A RetryException means a page changed while it
        // was unlocked, so the descent restarts from this page.
        return insertKeyCore(newKey,offset,shouldLock, mustLock,
                  currentOperator, null,
                  transactionXid, columnNo,
                  new InsertContext(keyCountMax),lockKeys);
      } catch (RetryException retryEx) {
        // give other threads a chance before retrying
        Thread.yield();
      }
    }
  }
 
  /**
  * Prepare a page for writes.
  *
  * @exception dbexcpException
  *
  */
  public void prepareForWrite() throws dbexcpException {
    // Empties the page: header reset, views created if missing, key area reset. Any keys on the
    // page are discarded.
    initBuffers();
  }

  /**
  * Remove a BTree index listener.
  *
  * @param listener an instance of BTreeListener.
  *
  */
  public void removeListener(BTreeListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

 
  /**
  * Set the Root Flag in the Header.
  *
  * @param rootFlag root flag.
  *
  */
  public void setRootFlag(boolean rootFlag){
    header.setRoot(rootFlag);
  }

  public void setUniqueFlag(boolean uniqueFlag){
    header.setUnique(uniqueFlag);
  }

  public void setLeafFlag(boolean leafFlag){
    header.setLeaf(leafFlag);
  }

  public void setDeleteFlag(boolean own){
    header.setDeleteFlag(own);
  }
 
  public void setInvalidFlag(boolean invalid){
    header.setInvalid(invalid);
  }

  public void setIndexId(int indexId){
    // The index is identified by its first page id. Every control-page lookup in this class uses
    // that id.
    header.setFirstPageId(indexId);
  }

  /**
   * In the shown code this flag only decides whether collation is applied to keys.
   */
  public void setUndoEnabled(boolean undoFlag) {
    this.logUndo = undoFlag;
  }

  /**
  * Allow this index to be logged for redo operations
  *
  * @param redoFlag a boolean flag.
  *
  */
  public void setRedoEnabled(boolean redoFlag) {
    // In the shown code this flag only decides whether descending ordering is applied to keys.
    this.logRedo = redoFlag;
  }
  
  /**
  * Initialize the page with the level.
  *
  * @param level the level of the btree page.
  *
  * @exception dbexcpException
  *
  */
  public void initPage(int level) throws dbexcpException {
    // The superclass initialises its own state before initLevel adjusts the views. See initLevel
    // for what levels 0 and 1 do.
    super.initPage(level);
    initLevel(level);
  }  
 
  public String toString() {
    // Any exception while reading the page makes the whole result "ERROR", so printing a damaged
    // page does not throw.
    try {
      String pagestring = 
        "\nPageId="          +getPageId() +
        " nxt="               +getNextId() +
        " prv="               +getPrevId() +
        " #keys="             +getKeyCount() +
        " Available="        +getFreeSpace()      + " " + header + " " + keyArea;

      // Each key is read twice, once for its text and once for its length.
      for (int x=0 ; x<getKeyCount() ; x++) {
        pagestring += 
          "\n    key# "            +x  +
          "="                       +getKey(x) +
          " offset="                +offsetTable.getOffset(x) +
          " size="                  +getKey(x).getLength();
      }
      pagestring += "\n";
      return pagestring;
    } catch (Exception e) {
      return "ERROR";
    }
  }

  /**
  * Dump keys for non-leaf pages.
  *
  * @return a dump of the tree.
  *
  */
  public String dumpTree() {
    // Recurses through the child page ids stored in a non-leaf page's keys, printing each child
    // and its subtree. Leaf pages add nothing themselves and appear only through their parent's
    // call.
    try {
      String treeString = "";
      if (!isLeaf()) {
        for (int index = 0; index < getKeyCount(); index++) {
          BTreePage p = this.getChildPage(index);

	        treeString = treeString + p.toString();

          String lowerString = p.dumpTree();
	        treeString = treeString + lowerString;
          // Each child is released after its subtree has been printed, so at most one child per
          // level is held during the walk.
          p.release();
        }
      }
      return treeString;
    }  catch (Exception e) {
       return "exception " + e;
    }
  }
 
  /**
  * Checks that the key fits into the key area.
  *
  * @param key A BTree tuple.
  *
  * @exception dbexcpException
  *
  */
  public void recoverKeyCheck(BTreeTuple key) throws dbexcpException {
    // Compares the key plus one offset entry with the whole key area size, not with the free
    // space. The check therefore fails only for a key that could not fit even on an empty page,
    // and it throws error 10066.
    if ((key.getLength() + OffsetTable.entrySize()) > 
      keyArea.getSize()) {
      
      String[] pageparts = new String[3];
      pageparts[0] = "";
      pageparts[1] = "";
      pageparts[2] = "";
      throw new dbexcpException (
        10066,
        pageparts);  

    }
  }
  
  /**
   * Drops only the buffer and key area references. header and offsetTable keep their objects.
   */
  public void releaseResources() {
    indexArea = null;
    keyArea = null;
    super.releaseResources();
  }

  /**
   * Marks the page as root. On a non-leaf page, it takes out the last key, runs clearKeys on it
   * and writes it back into the same slot, so that slot still refers to the same child page id.
   */
  void convertToEnd() throws dbexcpException {
    latch();
    setRootFlag(true);
    if (!isLeaf()) {
      int index = getKeyCount()-1;
      BTreeTuple endKey = getKey(index);
      endKey.resolveKeys();
      // The key was resolved before removal so that its values survive the removal of its slot.
      removeKeyAt(index);
      endKey.clearKeys();
      try {
        insertHere(endKey,index,null,null);
      } 
      catch (RetryException retryEx) {
        // The null context means no root lock is involved. A RetryException is printed and not
        // passed on.
        System.out.println("ConvertToEnd : Should not occur "+retryEx);
      }
    }
  }

  /**
   * Locks the control page in mode 2 and holds it. releaseLocks, which releases the control page
   * twice, is the matching release in insertRecursive and insertHere.
   */
  void lockIndexPage() throws dbexcpException, RetryException {
    BTreeControlPage indexPage = 
      BTreePages.getControlPageDirect(getFirstPageId());
    indexPage.lockAndHold((byte) 2);
  }

  void createHeader() throws dbexcpException {
    header             = new PageHeader(indexArea);
  }

  /**
   * Marks the control page dirty and releases it twice: once for the fetch made here and once for
   * a reference left held by lockIndexPage or downgradeLock.
   */
  void releaseLocks(transxnBase xid) throws dbexcpException {
    CachedPage rootPage = BTreePages.getControlPageDirect(getFirstPageId());

    rootPage.setDirty();
    rootPage.release();
    rootPage.release();      
  }

  void releaseAllLocks() throws dbexcpException {
    releaseLocks(null);
  }

  /**
   * Takes and holds mode 1 on the control page, then releases only the reference from this fetch.
   * handleLockFailure uses it when the try-lock fails.
   */
  void downgradeLock() throws dbexcpException {
    CachedPage rootPage = BTreePages.getControlPageDirect(getFirstPageId());
    rootPage.lockAndHold((byte) 1);
    rootPage.setDirty();
    rootPage.release();
  }
 
  /**
   * Tries mode 1 on the control page without waiting. The result is true only if the lock was
   * granted. The finally block releases this call's fetch reference in both cases.
   */
  boolean tryUpgradeLock() throws dbexcpException {
    CachedPage rootPage = BTreePages.getControlPageDirect(getFirstPageId());
    try {
      if (!rootPage.tryLock((byte) 1)) {
        return false;
      }
      rootPage.setDirty();
      return true;
    }
    finally {
      rootPage.release();      
    } 
  }

  int getModCount() {
    return modCount;
  }

  void incrementModCount() {
    modCount++;
  }

  /**
   * Asks the cache manager once and caches the negation of its isNewMedia result. Key comparisons
   * in this class pass the cached value on.
   */
  boolean isNewMediaCached() {
    if (!newMediaChecked) {
      newMedia = !getCacheManager().isNewMedia();
      newMediaChecked = true;
    }
    return newMedia;
  }

  /**
  * Splits this page into the given right page and inserts the key into
  * the page it belongs to.
  *
  * @return true if the key went into the right page
  *
  */
  protected boolean balancedMove(BTreePage rightPage, BTreeTuple insertKey,
    transxnBase transactionXid, InsertContext context)
    throws dbexcpException, RetryException {

    boolean moveRight = true;
    boolean appendOnly = false;
    boolean lastKeyOnly = false;
    int position = findKeyPosition(insertKey);
    int keyCount = getKeyCount();
    int splitPosition = keyCount;
    // On a root page, an insert past the last key leaves all keys in place, and the new key goes
    // alone into slot 0 of the right page. An insert just before a non-leaf root's last key moves
    // only that last key.
    if (isRootPage()) {
      if (position == keyCount) {
        appendOnly = true;
      } else if (!isLeaf() && position == keyCount - 1) {
        lastKeyOnly = true;
      }
    }
    if (!appendOnly) {
      // Moves this page onto a copy of its own bytes before keys are taken out. adoptState makes
      // this page use the copy's buffer and views.
      BTreePage snapshot = new BTreePage(getPageId(), true);
      snapshot.copyFrom(this, true);
      adoptState(snapshot);
      int moveCount = 2;
      if (!lastKeyOnly) {
        // find the split point that balances the key sizes of both pages
        Vector sizes = new Vector(keyCount + 1);
        int totalSize = 0;
        for (int index = 0; index < keyCount; index++) {
          int size = getStoredKeySize(index);
          totalSize += size;
          sizes.addElement(new Integer(size));
        }
        int insertSize = insertKey.getLength();
        sizes.insertElementAt(new Integer(insertSize), position);
        int total = totalSize + insertSize;
        int leftSize = total;
        int rightSize = 0;
        int bestDifference = total;
        moveCount = 1;
        // Moves entries one at a time from the end onto the right side while the size difference
        // keeps shrinking. moveCount ends equal to the number of entries moved before the first
        // move that does not improve the difference.
        for (int index = keyCount; index >= 0; index--) {
          int size = ((Integer) sizes.elementAt(index)).intValue();
          leftSize -= size;
          rightSize += size;
          int difference = Math.abs(leftSize - rightSize);
          if (difference >= bestDifference) {
            moveCount--;
            break;
          }
          bestDifference = difference;
          moveCount++;
        }
      }
      // The new key belongs on the right if its position lies within the moved tail. In that case
      // one of the moved entries is the new key itself, so one fewer stored key actually moves.
      moveRight = position >= keyCount + 1 - moveCount;
      if (moveRight) {
        moveCount--;
      }
      splitPosition = keyCount - moveCount;
      splitKeyCount = splitPosition;
      splitSourcePageId = rightPage.getPageId();
      // Each move takes the key at splitPosition, because removing it shifts the following keys
      // down into that slot. The destination slot rises by one each time.
      for (int index = 0; index < moveCount; index++) {
        moveKeyTo(splitPosition, index, rightPage, insertKey);
      }
      splitKeyCount = -1;
      splitSourcePageId = -1;
    }
    // The split source and split target are logged as two separate records, each skipped when
    // logging is disabled.
    if (!loggingDisabled) {
      new BTreeOperator().logSplitSource(this, rightPage);
    }
    if (!loggingDisabled) {
      new BTreeOperator().logSplitTarget(this, rightPage);
    }
    int targetPosition = 0;
    BTreePage target = null;
    if (moveRight) {
      target = rightPage;
      targetPosition = position - splitPosition;
    } else if (!isMinimalFill() || !isLeaf()) {
      target = this;
      targetPosition = position;
    }
    if (target != null) {
      try {
        target.insertHere(insertKey, targetPosition, transactionXid, context);
        // If the key became the left page's last key, only the right page's listeners are notified
        // for slot 0 with the new key. setKey writes nothing to the page.
        if (!moveRight && targetPosition == target.getKeyCount() - 1) {
          rightPage.splitKeyCount = 1;
          rightPage.splitSourcePageId = getPageId();
          rightPage.setKey(0, insertKey, transactionXid);
          rightPage.splitKeyCount = -1;
          rightPage.splitSourcePageId = -1;
        }
      } catch (RetryException retryEx) {
        System.out.println("BalancedMove: should not occur " + retryEx);
        // The RetryException is printed and then rethrown to the caller.
        throw retryEx;
      }
      if (!loggingDisabled) {
        if (target.isLeaf()) {
          new BTreeOperator().logLeafInsert(insertKey, target);
        } else {
          new BTreeOperator().logNodeInsert(insertKey, target);
        }
      }
    }
    return moveRight;
  }

  /**
  * Allocate a buffer.
  *
  */
  protected BufferPage allocateBuffer() {
      // Returns null for any caller using this class's override. The constructors and copyFrom
      // call the superclass's method directly to get a real buffer.
      return null;
  }

  /**
  * Initialize the page.
  *
  * @exception dbexcpException
  *
  */
  protected void initBuffers() throws dbexcpException {
    // The header is reset first, so the key count is zero before initLevelLinks sizes a new offset
    // table from it. The key area is reset even when the views already existed.
    latch();
    header.init();
    initLevelLinks();
    keyArea.reset();
  }

  /**
   * Inserts a separator key received from a child split. An insertPosition of -1 means search for
   * the slot. Only when the context holds the root lock is the page's last key taken out, cleared
   * and reinserted, either for a page-mismatch key or for a key that sorts past every slot.
   */
  protected BTreeTuple insertAtPosition(BTreeTuple insertKey,
    int insertPosition, transxnBase transactionXid,  InsertContext context)
    throws dbexcpException, RetryException {

    if (context != null && context.holdsRootLock()) {
      if (insertPosition == -1) {
        insertPosition = findKeyPosition(insertKey);
        if (insertKey.isPageMismatch()) {
          // A key flagged with a page mismatch has to land on the last slot. Anywhere else, the
          // page is printed and error 25033 is thrown.
          if (insertPosition != (getKeyCount() - 1)) {
            sessionManager.getSessionManager().printErrorInfo(
              "btreeKey.insertHere() com.taldevex.check.checkCheck.check( ) error");
            sessionManager.getSessionManager().printErrorInfo("this key " + 
              insertKey.toString() + " m_PageId " + getPageId());
            sessionManager.getSessionManager().printErrorInfo("Pos: " + insertPosition +
              "   numKeys: " + getKeyCount());
            System.out.println(this);
            throw new dbexcpException(25033,
              " Unexpected error in btreeKey.insertHere() method. ");
          } 
          else {
            // The last key is removed, run through clearKeys and written back at the same slot,
            // with a delete record and a node insert record. The mismatch flag is then cleared.
            BTreeTuple pageMismatchKey = removeKeyAt(insertPosition);
            if(!loggingDisabled){
              new BTreeOperator().logDelete(pageMismatchKey, this, 
                null);
            }
            pageMismatchKey.clearKeys();
            insertKeyDirect(pageMismatchKey, insertPosition, transactionXid);
            if(!loggingDisabled){
              new BTreeOperator().logNodeInsert(pageMismatchKey, this);
            }
            insertKey.clearPageMismatch();
          }
        } 
        else if (insertPosition == getKeyCount()) {
          // The new key would sort past every slot, so the last key is cleared and rewritten in
          // place. The new key then goes into that slot, ahead of it.
          --insertPosition;
          BTreeTuple movedKey = removeKeyAt(insertPosition);
          if(!loggingDisabled){
            new BTreeOperator().logDelete(movedKey, this, null);
          }
          movedKey.clearKeys();
          insertKeyDirect(movedKey, insertPosition, transactionXid);
          if(!loggingDisabled){
            new BTreeOperator().logNodeInsert(movedKey, this);
          }
        }
      }
    }

  // add the key at the search position
  return insertHere(insertKey, insertPosition, transactionXid, context);
  }
  
  /**
   * Tries to store the key directly. If the key does not fit, the method first compacts the page,
   * and on a second failure splits it. The result is null when no split happened, or the separator
   * key the parent must add when one did.
   */
  protected BTreeTuple insertHere(BTreeTuple insertKey,
    int insertPosition, transxnBase transactionXid, InsertContext context) 
    throws dbexcpException, RetryException {
    
    if(!loaded){
      latch();
    }
  
    boolean needsSplit = false;
  
    while (!insertKeyDirect(insertKey, insertPosition, transactionXid)) {
      try {
        // A split happens when compaction has already been tried, or when the key plus one offset
        // entry exceeds the free space. Otherwise the failure is treated as fragmentation, and
        // splitPage runs below.
        if (needsSplit || (OffsetTable.entrySize() + insertKey.getLength()) > getFreeSpace()) {
        
          // This WAL position is handed to splitAndInsert, which retries if the page changes
          // before the split begins.
          WalPosition walPos = this.getWalPosition();
        
          if (isLeaf()) {        
            // need to lock the root here
            unlock();
            // A leaf split first locks the control page and then relocks this page. The context
            // counts the change and may ask for a retry. Callers passing a null context depend on
            // never reaching this split path.
            lockIndexPage();
            lock((byte) 2);
            context.incrementChangeCount();
            if (context.needsRetry()) {
              throw new RetryException();
            }
          }
          return splitAndInsert(insertKey, transactionXid, context, walPos);
        }
      } catch (RetryException holdEx) {
        throw holdEx;
      } 
      catch (Exception ex) {
        sessionManager.getSessionManager().printErrorInfo("btreePage.insertHere() error, This page: "
          +getPageId());
        sessionManager.getSessionManager().printErrorInfo("Error: " +ex.toString());
        // Any failure other than a retry is printed with the page id and rethrown as error 25000.
        throw new dbexcpException (25000, ex.toString());
      }   
     // The page is rebuilt with its keys packed, then insertion is tried again. needsSplit makes a
     // second failure go straight to the split.
     splitPage(insertKey);
     needsSplit = true;
   }
   // Null tells the caller the key went in without a split, so the parent needs no new separator.
   return null;
  } 
  
  /**
   * Splits this page and inserts the key
   * - returns a split key to update the parent with
   */
  protected BTreeTuple splitAndInsert(BTreeTuple insertKey, transxnBase transactionXid,
                                    InsertContext context, WalPosition walPos)
    throws dbexcpException, RetryException {
    // Splits this page into itself and a new right page, inserts insertKey on the correct side and
    // updates the control page counts. It returns a copy of this page's new last key, pointing at
    // the right page, for the parent to insert.
    CachedPage leftPage = null;
    BTreePage rightPage = null;
    BTreeControlPage controlPage = null;
    
    try {
      // The next page is fetched with the control-page factory for a root leaf and with the node
      // factory otherwise. It is locked only across the WAL check and released soon after.
      if (this.isLeaf() && isRootPage()) {
        leftPage = getNextPage(BTreePages.controlPageFactory);
      } 
      else {
        leftPage = getNextPage(BTreePages.nodePageFactory);    
      }
      leftPage.lock((byte) 2);  
   
      // if the WAL position has changed at this point, we need to retry
      if (!getWalPosition().equals(walPos)) {
        // A change in WAL position since insertHere measured it means keys may have moved, so the
        // whole insert restarts.
        throw new RetryException();
      }
      modCount++;
    
      // copyPage gives an empty page carrying this page's leaf, unique and root flags and index
      // id. Both pages are marked invalid during the split, so other threads reaching them through
      // lockForUpdate retry.
      rightPage  = copyPage(this, BTreePages.nodePageFactory);
      rightPage.lock((byte) 2);  
      setInvalidFlag(true);
      
      if (leftPage != null) {
        leftPage.unlockAndRelease();
        leftPage = null;
      }
      
      rightPage.setInvalidFlag(true);
      
      // The context keeps the right page. The finally block below only unlocks it.
      context.addPage(rightPage);
    
      balancedMove(rightPage, insertKey, transactionXid, context);

      // After a split, neither half is the root.
      setRootFlag(false);
      
      if(!loggingDisabled){
        new BTreeOperator().logSplit(this);
      }

      // The separator is this page's last key after the move, with its page id set to the right
      // page. insertKeyCore in the parent exchanges page ids so that the new separator refers to
      // this page.
      BTreeTuple iterKey = getLastKeyCopy();
      iterKey.setPageId(rightPage.getPageId());
      
      insertKey.syncWith(iterKey);

      controlPage = BTreePages.controlPageForWrite(rightPage.getFirstPageId());
      controlPage.lock((byte) 2);     

      // Adds one page to the control page counts, and one leaf as well when the split pages are
      // leaves. The change is logged as control operation 4.
      controlPage.addCounts(1, rightPage.isLeaf() ? 1 : 0);      
      
      if(!loggingDisabled){
        new BTreeOperator().logControl(controlPage, (byte) 4, 
          1, rightPage.isLeaf() ? 1 : 0);
      }

      return iterKey;
    } finally {
      // leftPage is still set here only when an exception came before its normal release.
      if (leftPage != null) {
        leftPage.unlockAndRelease();
      }
      if (rightPage!=null) {
        rightPage.unlock();
      }
      if (controlPage != null) {
        controlPage.unlockAndRelease();
      }
    }
  }

  /**
   * Fetches a page through the target page with the given factory, latches it, empties it and
   * copies this page's flags and index id onto it. No keys are copied.
   */
  protected BTreePage copyPage(BTreePage targetPage, 
    cacheIPageFactory factory)
    throws dbexcpException {
    
    BTreePage newPage = (BTreePage) targetPage.fetch(factory);
    newPage.latch();
    newPage.initBuffers();
    newPage.setLeafFlag(isLeaf());
    newPage.setUniqueFlag(isUnique());
    newPage.setRootFlag(isRootPage());

    newPage.setIndexId(this.getFirstPageId());

    return newPage;
  }
  
  /**
   * Marks the last key with this page's id. splitAndInsert then replaces it with the right page's
   * id.
   */
  protected BTreeTuple getLastKeyCopy() throws dbexcpException {
    BTreeTuple newKey = getBoundaryKeyCopy();

    newKey.setPageId(getPageId());

    return newKey;
  }
  
  /**
  * Returns the highest key on the btree page.
  *
  * @return the highest key on the btree page
  *
  * @exception dbexcpException
  *
  */
  protected BTreeTuple getBoundaryKeyCopy() throws dbexcpException {
    
    // The highest key is in the last slot, because slots are kept in key order.
    int lastKeyOffset = getKeyCount() - 1;

    return getKey(lastKeyOffset);
  }

  /**
   * The copy happens before the removal, so the key is already on the target when it leaves this
   * page. Because removal shifts slots, repeated calls with the same fromOffset move consecutive
   * keys.
   */
  protected void moveKeyTo(int fromOffset, 
    int toOffset, BTreePage target, BTreeTuple buffer)
    throws dbexcpException {
    copyKeyTo(fromOffset, toOffset, target, buffer);
    removeKeyAt(fromOffset);
  }
  
  /**
  * Perform change notification to interested listeners.  
  *
  * @param offset A physical key offset.
  *
  * @param newKey A BTree Tuple.
  *
  * @param transactionXid A transaction context handle.
  *
  * @exception dbexcpException
  *
  */
  protected void setKey(int offset, BTreeTuple newKey, 
    transxnBase transactionXid) throws dbexcpException {

    // Notifies every listener with the slot and the key, where a null key means removal.
    // compensating is only computed for a non-null key. It is false when the listener and the
    // change share a transaction id, or when both have no transaction, and true otherwise.
    // Removals always report false.
    boolean compensating = false;
    synchronized (listeners) {
      Enumeration listenerEnum = listeners.elements();
  
      while (listenerEnum.hasMoreElements()) {
        BTreeListener currListener = (BTreeListener)
                                           listenerEnum.nextElement();

        // no compensation is required if the listener belongs to the
        // same transaction as the change
        if (newKey != null) {  
          transxnBase listenerxid = currListener.getTransaction();

          if (((transactionXid != null) && (listenerxid != null) &&
            (listenerxid.getTransactionId() ==
              transactionXid.getTransactionId())) ||
            ((transactionXid == null) && (listenerxid == null))){
            compensating = false;
          } else {
            compensating = true;
          }
        }
        currListener.onKeyChange(offset,newKey,compensating);
      }
    }
  }

  protected void setOwnDeleteFlag(boolean own){
    // The name notwithstanding, this switches off the log records written by the key operations on
    // this page.
    this.loggingDisabled = own;
  }
  
  /**
   * Updates the control page's per-column key statistics after a leaf insert (direction 1) or
   * remove (direction -1). It uses the next and previous keys found in neighbors entries 2 and 3
   * to pick the column.
   */
  private void logKeyMove(BTreeTuple key, int offset,
  int direction, collxnVector neighbors, boolean uniqueCheck,
  boolean skipNodeIncrement)
  throws dbexcpException{

    int columnNo = 1;

    // Without the unique check, the column comes from how far the key matches its neighbours. Both
    // neighbours missing or unmatched gives 1, and otherwise the larger match wins. With the
    // unique check, the column stays 1.
    if (!uniqueCheck) {
      boolean currentMedia = !getCacheManager().isNewMedia();
      int lowerMatch = -1;
      int upperMatch = -1;
      int keyCount = getKeyCount();
      BTreeTuple prevKey = null;
      BTreeTuple nextKey = null;
      nextKey = (BTreeTuple) neighbors.elementAt(2);
      prevKey = (BTreeTuple) neighbors.elementAt(3);

      if (prevKey != null) {
        lowerMatch = key.absCompareFlagged(prevKey, currentMedia);
      }
      if (nextKey != null) {
        upperMatch = key.absCompareFlagged(nextKey, currentMedia);
      }

      if (lowerMatch == -1 && upperMatch == -1) {
        columnNo = 1;
      }
      else {
        columnNo = Math.max(lowerMatch, upperMatch);
      }
    }
    
    // The control page is locked only when the node count is to grow or a column is to be
    // adjusted. It is released in the finally block even if the update throws.
    if (!skipNodeIncrement || columnNo > 0) {
    
      BTreeControlPage indexHead = null;
      try {
        indexHead  = BTreePages.controlPageForWrite(this.getFirstPageId());
        indexHead.lock((byte) 2);
        if (!skipNodeIncrement) {
          indexHead.incrementNodeCount();
        }
        if (columnNo > 0) {
          // Columns are stored from zero, so column n adjusts entry n-1. The change is logged as
          // control operation 1.
          indexHead.adjustKeyColumns (columnNo-1, direction);
          if(!loggingDisabled){
            new BTreeOperator().logControl(indexHead, (byte) 1,
            columnNo-1, direction);
          }
        }
      }
      finally {
        if (indexHead != null) {
          indexHead.unlockAndRelease();
        }
      }
    }
  }

  private void checkPageOrder() throws dbexcpException {
    // Returns at once for every page except the one with id 22.
    if(getPageId()!=22){
      return;
    }
    // The key area must exactly fill the buffer after the header and offset table. A mismatch is
    // printed and thrown as error 25033.
    if (this.keyArea.getSize() !=
      (this.indexArea.getSize()-this.offsetTable.getSize()-PageHeader.size())) {
      String errorString = "index area mismatch: index area=" +
      this.indexArea.getSize()+
      " key area=" +
      this.keyArea.getSize() +
      " offsets=" +
      this.offsetTable.getSize() +
      " header=" +
      PageHeader.size();
      sessionManager.getSessionManager().printErrorInfo(errorString);
      throw new dbexcpException(
        25033, errorString);
    }
    for (int x=0; x<this.getKeyCount(); x++) {       
      // Resets the size recorded for each slot's stored key to that key's current length.
      this.keyArea.setSize(this.offsetTable.getOffset(x), this.getKey(x).getLength());
      BTreeTuple btKey = this.getKey(x);
    }
  }

  private void setIndexArea(BufferPage newIndexArea) {
    newIndexArea.put(0,this.indexArea);
  }
  
  /**
   * Copies one key into the target slot through insertHere with no transaction or context. A
   * buffer key, if given, is synchronized with each copied key. A RetryException is printed and
   * not rethrown.
   */
  private void copyKeyTo(int fromOffset, int toOffset, BTreePage target,
    BTreeTuple buffer) throws dbexcpException {
    try {
      BTreeTuple key = getKey(fromOffset);
      if (buffer != null) {
        buffer.syncWith(key);
      }
      target.insertHere(key, toOffset, null, null);
    }
    catch (RetryException r) {
      System.out.println("copyKey:should not occur" + r);
    }
  }
 
  /**
   * Walks down to the leaf holding the key and removes the key at its search slot. On the way back
   * up, a parent removes its separator only when the child page was freed. The returned flag says
   * whether this page was freed.
   */
  private boolean insertRecursive(BTreeTuple newTuple, int offset, 
    boolean shouldLock, boolean mustLock, BTreeOperator currentOperator, 
    BTreePage child, short columnNo, InsertContext insertContext,
    boolean lockKeys, boolean logKeyMove)
      throws dbexcpException, RetryException {

    CachedPage keyPage = null;
    CachedPage neighbor = null;
    BTreeControlPage indexHead = null;    
    boolean licensed = false;
    boolean pageRemoved = false;
    boolean singleNode = false;
    boolean uniqueCheck = false;
    collxnVector neighbors = null;

    try {

      // The child parameter is the calling page one level up. lockForUpdate unlocks it once this
      // page is locked.
      insertContext.addPage(this);
      lockForUpdate(child, true);
      licensed = true;
    
      int foundOffset = findKeyPosition(newTuple);
  
      WalPosition walPos = getWalPosition();

      // The key at the slot is remembered so that the slot can be found again if the page changes
      // while unlocked.
      BTreeTuple splitSearch = getKeyExclusive(foundOffset);

      if (!isLeaf()) {
        BTreePage nextPage        = getChildPage(foundOffset);
        licensed = false;
        if (!nextPage.insertRecursive(newTuple, offset, 
          shouldLock, mustLock, currentOperator, this, columnNo, 
          insertContext, lockKeys, logKeyMove)) {
          // If the child page was not freed, this level has nothing to remove and returns at once.
          return false;
        }

        // The child freed its page, so the separator pointing to it must go. This page is relocked
        // for the change.
        lock((byte) 2);
        licensed = true;
      }

      latch();

      if (isLeaf()) {
        uniqueCheck = 
          shouldLock && !mustLock &&
          ((isUnique() && newTuple.getColumnCount() == 1) ||
          (!isUnique() && newTuple.getColumnCount()-1 == 1));

        neighbors = findNeighborKeys(offset, foundOffset, true, 
          columnNo, lockKeys, newTuple, !uniqueCheck && currentOperator == null);
      }

      // Removing the only key would empty the page, so the locks are taken in the order control
      // page, previous page, this page, next page. This page is unlocked first so that the order
      // holds.
      if (isLeaf() && getKeyCount() == 1 && !isRootPage()) {
        // lock order is root / prev / current / next
        int prevId = getPrevId();
        int nextId = getNextId();
        unlock();
    
        lockIndexPage();
        singleNode = true;
         
        keyPage = (BTreePage) getPrevPage(BTreePages.nodePageFactory);
        keyPage.lock((byte) 2);
        
        lock((byte) 2);
    
        // did the previous page change?
        if (prevId != keyPage.getPageId()) {
          // A different previous page means the links changed while unlocked.
          throw new RetryException();
        } 
        // If the key count is no longer 1, the page will not empty, so the control and
        // previous-page locks are dropped again.
        if (getKeyCount() != 1) {
          // another thread added a key to this page
          releaseAllLocks();
          singleNode = false;

          keyPage.unlockAndRelease();
          keyPage = null;
        }
        else {
          if (insertContext.needsRetry()) {
            throw new RetryException();
          }

          // The next page is locked only when it differs from the previous one, so the same page
          // is never locked twice.
          if (nextId != prevId) {      
            neighbor = (BTreePage) getNextPage(BTreePages.nodePageFactory);
            neighbor.lock((byte) 2);
          }
        }
      }
    
      // the page changed while it was unlocked, so search again
      if (!getWalPosition().equals(walPos)) {
        foundOffset = findKeyPosition(splitSearch);
      }

      BTreeTuple removedKey = removeKeyAt(foundOffset);
      
      if(!loggingDisabled){
        if(isLeaf()){
          new BTreeOperator().logDelete(removedKey, this, 
            currentOperator);
        } else {
          new BTreeOperator().logDelete(removedKey, this, 
            null);
        }
      }

      // adjust column counts
      if (isLeaf() && currentOperator == null) {
        // Only leaf removals with no operator update the column statistics, with direction -1.
        logKeyMove(newTuple, foundOffset, -1, neighbors,
          uniqueCheck, logKeyMove);
      }

      // free the page once it has no keys left
      if (getKeyCount() == 0 && !isRootPage()) {
        indexHead  = BTreePages.controlPageForWrite(this.getFirstPageId());
        indexHead.lock((byte) 2);
        insertContext.incrementChangeCount();
        indexHead.addCounts(-1, (isLeaf() ? -1 : 0));
        if(!loggingDisabled){
          new BTreeOperator().logControl(indexHead, (byte) 4, 
            -1, (isLeaf() ? -1 : 0));
        }
        indexHead.unlockAndRelease();       
        indexHead = null;

        setInvalidFlag(true);

        // A non-leaf page reaching this point has not locked its neighbours yet, so it locks the
        // previous page, then this page, then the next page.
        if (!isLeaf()) {
          unlock();

          keyPage = (BTreePage) getPrevPage(BTreePages.nodePageFactory);
          keyPage.lock((byte) 2);

          lock((byte) 2);

          neighbor = (BTreePage) getNextPage(BTreePages.nodePageFactory);
          neighbor.lock((byte) 2);
        }
      
        // The previous page is latched before freePage, which can change that page's links.
        keyPage.latch();
        freePage();

        insertContext.setFreedPageId(getPageId());

        unlock();
        licensed = false;
        
        if (keyPage != null) {
          keyPage.unlockAndRelease();
          keyPage = null;
        }
 
        if (neighbor != null) {
          neighbor.unlockAndRelease();
          neighbor = null;
        }

        pageRemoved = true;
      } 
      else {
        unlock();
        licensed = false;
      }
    }
    catch (RetryException nonfatal) {
      // On retry, the boundary range lock taken by findNeighborKeys is released before the
      // exception goes up.
      if (lockKeys && neighbors != null) {
        logNeighborUndo(offset, neighbors);
      }

      throw nonfatal;
    }
    finally {
      if (indexHead != null) {
        indexHead.unlockAndRelease();
      }
      if (keyPage != null) {
        keyPage.unlockAndRelease();
      }
      if (neighbor != null) {
         neighbor.unlockAndRelease();
      }
      // On a minimal-fill page, a held root lock is given up and the context is reset whatever the
      // outcome.
      if (isMinimalFill()) {
        if (insertContext.holdsRootLock()) {
          insertContext.releaseRootLock();
          singleNode = false;
          releaseAllLocks();        
        }
        insertContext.reset();
      }
      // Without the root lock, the control page taken for the single-key case still needs to be
      // released.
      if (!insertContext.holdsRootLock() && singleNode) {
        releaseAllLocks();        
      }
      if (licensed) {
        unlock();
      }
    }
    return pageRemoved;
  }

  /**
   * The key is read (resolved) before its slot and its stored bytes are removed, then the count
   * drops and listeners are told with a null key.
   */
  private BTreeTuple removeKeyAt(int offset) throws dbexcpException {
    BTreeTuple oldKey = getKeyExclusive(offset);
    short keySlotOffset = this.offsetTable.getOffset(offset);
    offsetTable.removeOffset(offset);
    this.keyArea.removeAt(keySlotOffset);
    header.setKeyCount((short) (getKeyCount() - 1));
    setKey(offset, null, null);
    return oldKey;
  }
  
/**
 * @return true if the key at the given position matches the search key
 */
  private boolean matchesKeyAt(int offset, BTreeTuple searchKey, boolean multiPage) 
    throws dbexcpException {
    // Returns false for an empty page or a slot past the last key. A match of zero is always true.
    // With multiPage set, any other match is false. Without it, a match whose size is at most the
    // column count + 1 still counts (for 2 columns, -3 matches and -4 does not).
    int keyCount = getKeyCount();
    if (keyCount != 0 && keyCount > offset) {
      int match = searchKey.compare(getKeyLogged(offset), isNewMediaCached());
      if (match != 0 && (multiPage || !multiPage &&
        Math.abs(match) > searchKey.getColumnCount() + 1)) {
        return false;
      }
      return true;
    }
    return false;
  }

  private void initLevelLinks()
    throws dbexcpException {
      // Builds only the views that are missing. A new offset table is sized from the current key
      // count, and the key area starts right after it.
      if (this.offsetTable == null) {
        this.offsetTable = new OffsetTable(this.indexArea, PageHeader.size(),
          getKeyCount());
      }
      if (this.keyArea==null) {
        this.keyArea = (KeyArea) this.indexArea.createArea(new KeyAreaFactory());
        this.keyArea.setBaseOffset(PageHeader.size() + this.offsetTable.getSize()); 
      }
  }

  private BTreePage getChildPage(int childIndex) throws dbexcpException
  {
    // The child page is reached through the page id stored in the key at the slot, and it takes on
    // this page's loggingDisabled setting.
    BTreePage child = BTreePages.getNodePageDirect (keySize(childIndex));
    child.loggingDisabled = this.loggingDisabled;
    return child;
  }
  
  private BTreeTuple insertKeyWithBase(BTreeTuple newTuple,
    int offset, boolean shouldLock, boolean mustLock,
    BTreeOperator currentOperator, BTreePage child,
    short columnNo, InsertContext insertContext, boolean lockKeys)
     throws dbexcpException , RetryException {
    // Passes the transaction that is current on this thread.
    return insertKeyCore(newTuple, offset, shouldLock, mustLock,
      currentOperator, child, getCurrentTransaction(), columnNo, insertContext,
      lockKeys);
  }

  /**
   * Walks down to the leaf, rejects duplicates and inserts the key there. Any split separator then
   * climbs back, each parent rewriting its old branch key and inserting the new one. A non-null
   * result is a separator that this page's parent must insert.
   */
  private BTreeTuple insertKeyCore(BTreeTuple newTuple,
    int offset, boolean shouldLock, boolean mustLock,
    BTreeOperator currentOperator, BTreePage child,
    transxnBase transactionXid, short columnNo, InsertContext insertContext,
    boolean lockKeys)
     throws dbexcpException , RetryException {
    collxnVector neighbors = null;
    boolean licensed = false;

    try {
      try {
        insertContext.addPage(this);
        lockForUpdate(child, true);
        licensed = true;

        if (isLeaf()) {
          boolean deleteMatch = false;
          // uniqueCheck holds only when locking is requested but not forced, and the key has one
          // column (unique index) or one column besides its trailing part (non-unique index).
          boolean uniqueCheck = 
            shouldLock && !mustLock &&
            ((isUnique() && newTuple.getColumnCount() == 1) ||
            (!isUnique() && newTuple.getColumnCount()-1 == 1));
          // For a unique index with locking requested, the search itself reports an equal key, and
          // that counts as a duplicate.
          boolean exactSearch = shouldLock && !mustLock && isUnique();
          int foundOffset;

          if (exactSearch) {
            BooleanValue keyIsEqual = new BooleanValue();
            keyIsEqual.setValue(false);
            foundOffset = searchKey(newTuple, false, false, keyIsEqual);
            deleteMatch = keyIsEqual.booleanValue();
          }
          else {
            foundOffset = findKeyPosition(newTuple);
          }
          
          neighbors = findNeighborKeys(offset, foundOffset, false, 
            columnNo, lockKeys, newTuple, !exactSearch || !uniqueCheck);

          if (shouldLock && !exactSearch) {
            BTreeTuple nextKey = (BTreeTuple) neighbors.elementAt(2);
            BTreeTuple prevKey = (BTreeTuple) neighbors.elementAt(3);
            if (!isUnique()) {
              // For non-unique indexes, a neighbour counts as a duplicate when the compare size
              // reaches column count + 1 - columnNo and the key has no nulls from columnNo on.
              // With 3 columns and columnNo 1, a compare result of size 3 or more counts.
              int matchSize = newTuple.getColumnCount()+1-columnNo;
    
              if (((nextKey != null && 
                Math.abs(newTuple.compare(nextKey, isNewMediaCached())) >= 
                  matchSize) || 
                (prevKey != null && 
                Math.abs(newTuple.compare(prevKey, isNewMediaCached()))>= 
                  matchSize)) && !newTuple.hasNulls(columnNo)) {
                
                deleteMatch = true;
              }
            }
            else {
              if(((nextKey != null && 
                Math.abs(newTuple.compare(nextKey, isNewMediaCached())) == 
                  0) || 
                (prevKey != null && 
                Math.abs(newTuple.compare(prevKey, isNewMediaCached())) == 
                  0)) && !newTuple.hasNulls(0)) {
                
                deleteMatch = true;
              }
            }
          }

          if (deleteMatch) {
            String[] pageparts = new String[2];
            pageparts[0] = "";
            pageparts[1] = "";

            // Duplicates are rejected with error 25222 before any change is made to the page.
            throw new dbexcpException (
              25222,
              pageparts);
          }
          BTreeTuple res = insertHere(newTuple, foundOffset, transactionXid, insertContext);
          // Only inserts with no operator update the column statistics, with direction 1. An
          // operator with no parts is treated as no operator for the log record below.
          if (currentOperator == null) {
            logKeyMove(newTuple, foundOffset, 1, neighbors,
              uniqueCheck, false);
          }
          else if (currentOperator.getPartCount() == 0) {
            currentOperator = null;
          }

          if (res == null || res.hasNulls(0)) {
            if (isLeaf()) {
              if(!loggingDisabled){
                new BTreeOperator().logTransactionalInsert(newTuple, this, currentOperator, 
                  transactionXid);
              }
            } 
            else { 
              if (insertContext.holdsRootLock()) {
                insertContext.releaseRootLock();
                if (BTreeOperator.current() != null) {
                  if(!loggingDisabled){
                    BTreeOperator.current().apply(currentOperator);
                  }
                }
                releaseAllLocks();        
              }
            }
          }
          unlock();
          licensed = false;

          // The next-key range lock is released once the insert is done, not kept afterwards.
          if (lockKeys && neighbors != null) {
            logNeighborUndo(offset, neighbors);
          }
          // A non-null result means the leaf split, and the caller must insert this separator.
          return res;
        }
        
        // The WAL position is kept so that, after the child returns, a change to this page can be
        // detected and the slot searched again.
        WalPosition originalPos = getWalPosition();

        int foundOffset = findKeyPosition(newTuple);
    
        BTreePage nextPage = getChildPage(foundOffset);
        licensed = false;
        BTreeTuple splitKey = nextPage.insertKeyWithBase(newTuple, offset, shouldLock, mustLock,
          currentOperator, this, columnNo, insertContext,
          lockKeys);

        if (splitKey != null) {
          lock((byte) 2);
          licensed = true;

          // The separator arrives pointing to the new right page. It is switched to the child
          // page, and the existing branch key at the slot is switched to the right page, so each
          // separator points to the page whose keys it bounds.
          int tempId = splitKey.getPageId();
          splitKey.setPageId(nextPage.getPageId());
          // recalculate the offset if this page changed meanwhile
          if (originalPos.compareTo(getWalPosition()) != 0) {
            foundOffset = findKeyPosition(newTuple);
          }

          BTreeTuple branchKey = getKey(foundOffset);
          if(!loggingDisabled){
            new BTreeOperator().logDelete(branchKey, this, currentOperator);
          }
          short branchOffset = this.offsetTable.getOffset(foundOffset);
          KeyData branchKeyData = this.keyArea.fetchKey(branchOffset);
            
          // point the branch key at the page it originally referenced
          branchKey.setPageId(tempId);
          // The branch key is rewritten in its own stored bytes, recorded as a delete followed by
          // an insert.
          branchKey.writeTo(branchKeyData);
          if(!loggingDisabled){
            new BTreeOperator().logInsert(branchKey, this, currentOperator);
          }
          // Inserting the separator may split this page in turn. The resulting separator replaces
          // splitKey and goes further up.
          BTreeTuple res = insertAtPosition(splitKey, -1, transactionXid, insertContext);
          
          unlock();
          licensed = false;

          // The insert record is written only when no further split happened.
          if(res == null && !loggingDisabled){
            new BTreeOperator().logInsert(splitKey, this, currentOperator);
          }
          splitKey = res;
        }
        return splitKey;
      } 
      catch (RetryException nonfatal) {
        if (lockKeys && neighbors != null) {
          logNeighborUndo(offset, neighbors);
        }
        throw nonfatal;
      }
    } finally {
      // On a minimal-fill page, a held root lock is given up, the operator is applied and the
      // context is reset.
      if (isMinimalFill()) {
        if (insertContext.holdsRootLock()) {
          insertContext.releaseRootLock();

          if (BTreeOperator.current() != null) {
            if(!loggingDisabled){
              BTreeOperator.current().apply(currentOperator);
            }
          }
          releaseLocks(transactionXid);        
        }
        insertContext.reset();
      }
      if (licensed) {
        unlock();
      }
    }
  }

  private BTreeTuple getKey(int index) throws dbexcpException {
    // The key is read with flags derived from the unique and leaf state.
    return keyArea.readKey(offsetTable.getOffset(index), isUnique() && isLeaf(), !isLeaf());
  }

  private void getKeyInto(int index, BTreeTuple key, KeyData keyData) throws dbexcpException {
    // Fills the caller's key and KeyData objects instead of creating new ones, so one pair serves
    // every probe of searchKey.
    keyArea.readKeyInto(offsetTable.getOffset(index), isUnique() && isLeaf(), !isLeaf(), key, keyData);
  }

  /**
  * Finds the keys next to the given position, locking the key range if
  * requested.
  *
  * @return a vector holding the locked boundary, its lock mode, the next
  * key and the previous key
  *
  */
  private collxnVector findNeighborKeys(int offset, int position,
    boolean afterPosition, short columnNo, boolean lockKeys,
    BTreeTuple key, boolean fetchPrevious)
    throws dbexcpException, RetryException {
    BTreeTuple nextKey = null;
    BTreeTuple prevKey = null;
    BTreePage nextPage = null;
    BTreePage prevPage = null;
    boolean nextLocked = false;
    boolean prevLocked = false;
    int keyCount = getKeyCount();
    WalPosition walPos = getWalPosition();
    WalPosition nextWalPos = null;
    boolean keepLock = lockKeys;
    boolean nextOnPage = false;
    LockManager lockManager = LockManager.getCurrent();
    // An offset of 0 turns off range locking in the loop and makes the result carry no boundary.
    if (offset == 0) {
      keepLock = false;
    }
    try {
      int nextPosition = afterPosition ? position + 1 : position;
      if (nextPosition < keyCount) {
        nextOnPage = true;
        nextKey = getKeyLogged(nextPosition);
      } else if (!isRootPage()) {
        // The next key comes from the next leaf when this page has none after the position. A root
        // page has no next page to read.
        nextPage = BTreePages.getNodePageDirect(getNextId());
        nextPage.lock((byte) 1);
        nextLocked = true;
        if (nextPage.isLeaf() && nextPage.getKeyCount() > 0) {
          nextKey = nextPage.getKeyLogged(0);
        }
      }
      BufferPage nextBoundary = null;
      int nextLockResult = -1;
      if (lockKeys) {
        if (nextKey != null) {
          nextBoundary = nextKey.getBoundaryKey(columnNo);
        } else {
          // With no next key, the boundary is the buffer of RowPointer(0, 0), which locks the
          // range past the last key.
          nextBoundary = new RowPointer(0, 0).toBuffer();
        }
        LockKey keyLock = new LockKey(offset, getFirstPageId(), key.getBoundaryKey(columnNo));
        boolean retry = true;
        while (retry && offset != 0) {
          int keyLockResult = -1;
          retry = false;
          // For a removal, when this transaction already holds the key's own lock, this page and
          // the next are unlocked while a waiting request in mode 5 is made, then this page is
          // relocked. A moved WAL position undoes the lock and forces a retry.
          if (afterPosition && lockManager.holdsLock(getCurrentTransaction(), keyLock)) {
            unlock();
            if (nextPage != null && nextLocked) {
              nextWalPos = nextPage.getWalPosition();
              nextPage.unlock();
              nextLocked = false;
            }
            try {
              keyLockResult = lockManager.lock(getCurrentTransaction(), keyLock, (byte) 5, true, false);
            } finally {
              lock((byte) 2);
            }
            if (walPos.compareTo(getWalPosition()) != 0) {
              if (keyLockResult == 1) {
                lockManager.unlock(getCurrentTransaction(), keyLock, (byte) 5);
              }
              throw new RetryException();
            }
          }
          // An insert whose next key is on this page skips locking when no one holds a lock on its
          // boundary.
          if (!afterPosition && nextOnPage
            && !lockManager.isLocked(new LockKey(offset, getFirstPageId(), nextBoundary))) {
            break;
          }
          // The first boundary request does not wait. A result of 5 leads to a waiting request
          // with this page and the next page unlocked. Locks are released later only when the
          // request returned 1.
          if ((nextLockResult = lockManager.lock(getCurrentTransaction(),
            new LockKey(offset, getFirstPageId(), nextBoundary), (byte) 5, false, false)) == 5) {
            // the range is locked by another transaction: wait for it
            // with this page unlocked
            unlock();
            try {
              if (nextPage != null && nextLocked) {
                nextWalPos = nextPage.getWalPosition();
                nextPage.unlock();
                nextLocked = false;
              }
              if (keyLockResult == 1) {
                lockManager.unlock(getCurrentTransaction(), keyLock, (byte) 5);
                keyLockResult = -1;
              }
              nextLockResult = lockManager.lock(getCurrentTransaction(),
                new LockKey(offset, getFirstPageId(), nextBoundary), (byte) 5, true, false);
              // The key lock is requested again without waiting after the boundary was granted. If
              // that returns 5, the boundary is given back and the loop starts over.
              if (keyLockResult == 1
                && (keyLockResult = lockManager.lock(getCurrentTransaction(), keyLock, (byte) 5, false, false)) == 5) {
                lockManager.unlock(getCurrentTransaction(),
                  new LockKey(offset, getFirstPageId(), nextBoundary), (byte) 5);
                retry = true;
              }
            } finally {
              lock((byte) 2);
            }
            if (retry) {
              continue;
            }
            // If this page changed while unlocked, every lock granted in this round is released
            // and the descent restarts.
            if (walPos.compareTo(getWalPosition()) != 0) {
              if (nextLockResult == 1) {
                lockManager.unlock(getCurrentTransaction(),
                  new LockKey(offset, getFirstPageId(), nextBoundary), (byte) 5);
              }
              if (keyLockResult == 1) {
                lockManager.unlock(getCurrentTransaction(), keyLock, (byte) 5);
              }
              throw new RetryException();
            }
            if (nextPage != null) {
              // The next page is fetched again if the link now points elsewhere. If its WAL
              // position moved, the next key is read again, and a new boundary value makes the
              // loop lock that boundary.
              if (nextPage.getPageId() != getNextId()) {
                nextPage.release();
                nextPage = BTreePages.getNodePageDirect(getNextId());
              }
              nextPage.lock((byte) 1);
              nextLocked = true;
              if (nextWalPos.compareTo(nextPage.getWalPosition()) != 0) {
                if (nextPage.isLeaf() && nextPage.getKeyCount() > 0) {
                  nextKey = nextPage.getKeyLogged(0);
                }
                BufferPage newBoundary;
                if (nextKey != null) {
                  newBoundary = nextKey.getBoundaryKey(columnNo);
                } else {
                  newBoundary = new RowPointer(0, 0).toBuffer();
                }
                // the next key changed: lock its new boundary
                if (nextBoundary.compareTo(newBoundary) != 0) {
                  retry = true;
                  if (nextLockResult == 1) {
                    lockManager.unlock(getCurrentTransaction(),
                      new LockKey(offset, getFirstPageId(), nextBoundary), (byte) 5);
                  }
                  if (keyLockResult == 1) {
                    lockManager.unlock(getCurrentTransaction(), keyLock, (byte) 5);
                  }
                  nextBoundary = newBoundary;
                }
              }
            }
          }
        }
      }
      // The next page is unlocked and released before the previous page is touched, so at most one
      // neighbour page is held at a time.
      if (nextPage != null) {
        if (nextLocked) {
          nextPage.unlock();
        }
        nextPage.release();
        nextPage = null;
      }
      if (fetchPrevious) {
        if (position > 0) {
          prevKey = getKeyLogged(position - 1);
        } else if (!isMinimalFill()) {
          prevPage = BTreePages.getNodePageDirect(getPrevId());
          if (prevPage.isLeaf()) {
            if (!prevPage.hasLock((byte) 1)) {
              unlock();
              prevPage.lock((byte) 1);
              prevLocked = true;
              lock((byte) 2);
              // A change to this page while it was unlocked releases the previous page and the
              // boundary lock, then forces a retry.
              if (walPos.compareTo(getWalPosition()) != 0) {
                prevPage.unlockAndRelease();
                prevLocked = false;
                prevPage = null;
                if (nextLockResult == 1) {
                  lockManager.unlock(getCurrentTransaction(),
                    new LockKey(offset, getFirstPageId(), nextBoundary), (byte) 5);
                }
                throw new RetryException();
              }
            }
            if (prevKey == null) {
              prevLocked = true;
              if (prevPage.getKeyCount() > 0) {
                prevKey = prevPage.getKeyLogged(prevPage.getKeyCount() - 1);
              }
            }
          }
        }
      }
      collxnVector neighbors = new collxnVector(4);
      // The boundary is kept only when locking was requested with a non-zero offset. Entry 1 is 5
      // only when this call got the boundary lock with result 1.
      neighbors.addElement(keepLock ? nextBoundary : null);
      neighbors.addElement(nextLockResult == 1 ? new Byte((byte) 5) : new Byte((byte) 0));
      neighbors.addElement(nextKey);
      neighbors.addElement(prevKey);
      return neighbors;
    } finally {
      if (nextPage != null) {
        if (nextLocked) {
          nextPage.unlock();
        }
        nextPage.release();
      }
      if (prevPage != null) {
        if (prevLocked) {
          prevPage.unlock();
        }
        prevPage.release();
      }
    }
  }

  /**
  * Releases the range lock held on the next key boundary.
  */
  private void logNeighborUndo(int offset, collxnVector neighbors) {
    // The boundary lock is released only when findNeighborKeys kept a boundary and marked it with
    // mode 5, meaning it was granted in that call.
    if (neighbors.elementAt(0) != null) {
      byte lockMode = ((Byte) neighbors.elementAt(1)).byteValue();
      if (lockMode == 5) {
        LockManager.getCurrent().unlock(getCurrentTransaction(),
          new LockKey(offset, getFirstPageId(), (BufferPage) neighbors.elementAt(0)), lockMode);
      }
    }
  }

  private int getStoredKeySize(int index) throws dbexcpException {
    // Returns the length as stored in the key area, which balancedMove weighs against the new
    // key's tuple length.
    return keyArea.getStoredLength(offsetTable.getOffset(index));
  }

  /**
  * Rebuilds this page with its keys packed to make room for the key.
  */
  private void splitPage(BTreeTuple key) throws dbexcpException {
    // Builds an empty copy over a new buffer, inserts each key into the same slot so that the
    // stored bytes are packed, refreshes the offset table and moves this page onto the copy.
    BTreePage copy = new BTreePage(getPageId(), true);
    copy.copyFrom(this, false);
    for (int index = 0; index < getKeyCount(); index++) {
      copyKeyTo(index, index, copy, key);
    }
    copy.initLevel(1);
    adoptState(copy);
  }
  
  /**
   * Stores the key bytes first. A stored offset of zero or less means no room, and the method
   * returns false without changing the slots. A negative slot is found by searching, then the slot
   * is added, the count grows and listeners are told.
   */
  boolean insertKeyDirect(BTreeTuple newKey, int offset, 
    transxnBase transactionXid) throws dbexcpException {
    int keyOffset = keyArea.store(newKey);

    if (keyOffset <= 0) {
      return false;
    }
  
    if (offset < 0) {
      offset = findKeyPosition(newKey);
    }
    offsetTable.insertOffset(offset,keyOffset);
    header.setKeyCount((short) (getKeyCount() + 1));
  
    initLevelLinks();

    setKey(offset, newKey, transactionXid);

    return true;
  }


  //**********************Recovery Specific Calls ************************
  void recoverKey(BTreeTuple key, boolean redo, BTreeOperator operator) 
    throws dbexcpException {
    lock((byte) 2);
    boolean locked = true;
    try {
      // Recovery of a key removal. The key must be at its search slot with an exact match across
      // pages.
      int iOff = findKeyPosition(key);
      boolean match = matchesKeyAt(iOff, key, true);
      // For redo, a missing key, or a single key on a page that is not minimal-fill, sends the
      // work to a whole-tree BTree. This page is unlocked first so that the tree can lock pages
      // itself.
      if (redo && (!match || (getKeyCount()==1 && !isMinimalFill()))) {
        unlock();
        locked = false;
        BTree tree = new BTree(this.getFirstPageId());
        tree.recoverKey(key, redo, operator);

        return;
      } 
      // During undo the key has to be exactly where the search puts it. Otherwise both keys and
      // the page ids are printed, and error 25033 is thrown.
      if (!redo && !match) {
        String errorString = "Error in recovery : " +
        "Expected key " + key + " but got key " + 
        getKeyLogged(iOff) + 
        " index first page " + getFirstPageId() +
        " error in page " + getPageId();
        sessionManager.getSessionManager().printErrorInfo(errorString);
        throw new dbexcpException(
          25033, errorString);
      }
      latch();
      BTreeTuple removekey = removeKeyAt(iOff);
      // Redo writes a redo-delete record. Undo instead releases the control page references
      // through releaseLocks.
      if (redo) {
        BTreeOperator newOp = 
          new BTreeOperator();
        newOp.logRedoDelete(removekey, this, operator);
      }
      else {
        releaseLocks(operator.getTransaction());
      }
    }
    finally {
      if (locked) {
        unlock(); 
      }
    }
  }
  
  /**
  * Redo the insertion of a key operation,
  *
  * @param key A BTree Tuple.
  *
  * @param redo A boolean flag to inform redo
  *
  * @param operator A BTreeOperator  
  *
  * @exception dbexcpException
  *
  */
  void redoKey (BTreeTuple key, boolean redo, BTreeOperator operator) 
    throws dbexcpException {
    // Redo on a leaf goes to the whole-tree BTree at once, so the normal insert and split logic
    // handles the key.
    if(redo && isLeaf()){
      BTree tree = new BTree(this.getFirstPageId());
      tree.redoKey(key, redo, operator);
      return;
    }
  
    boolean locked = false;
    try {
      lock((byte) 2);
      locked = true;
      latch();
      // Tries the searched slot, then packs the page with splitPage and tries once more before
      // giving up on this page.
      boolean add = insertKeyDirect(key, -1, null);

      if (add == false) {
        splitPage(key);
        add = insertKeyDirect(key, -1, null);
      }
    
      if (add) {
        // Redo writes a redo-insert record. Undo instead releases the control page references.
        if (redo) {
          BTreeOperator newOp = 
            new BTreeOperator();
          newOp.logRedoInsert(key, this, operator);
        }
        else {
          releaseLocks(operator.getTransaction());
        }
      } 
      // key did not go in, insert it through the tree
      else {
        // The page is unlocked before the whole-tree insert, which locks pages on its own. A
        // missing operator is replaced with a new one.
        if (locked) {
          unlock(); 
          locked = false;
        }
         
        if (operator == null) {
          operator = new BTreeOperator();
        }
        
        BTree tree = new BTree(this.getFirstPageId());
        tree.redoKey(key, redo, operator);
      }
    }
    finally {
      if (locked) {
        unlock(); 
      }
    }
  }
  
  /**
  * Remove a range of keys from this page.
  *
  * @param offset A physical offset on page.
  *
  * @param length The number of entries to remove.
  *
  * @param operator A BTreeOperator
  *
  * @exception dbexcpException
  *
  */
  void removeKeys (short offset, short length, BTreeOperator operator)
    throws dbexcpException {
      // Removes length keys starting at the slot. Each removal shifts the next key into the same
      // slot, so the same offset is used every time. Afterwards the control page references and
      // this page's cache reference are released, so the operator must not be null.
      latch();
      for (int index=0; index < length; index++)
      {
        removeKeyAt(offset);
      }

      releaseLocks(operator.getTransaction());

      release();        
  }
  
  void redoPageSplit(int indexId, collxnVector keyList, 
    boolean leaf, boolean unique, boolean root, 
    BTreeOperator operator)
    throws dbexcpException {
    // Recreates a page from a split log record: the flags and index id are set first, then each
    // key is inserted at its searched slot.
    setLeafFlag(leaf);
    setUniqueFlag(unique);
    setRootFlag(root);
    setIndexId(indexId);

    for (int i=0; i<keyList.size(); i++) {
      try
      {
        insertHere((BTreeTuple) keyList.elementAt(i), -1, null, null);
      }
      catch (RetryException retryEx){
        System.out.println("redoNewPageSplit: should not occur "+retryEx);
      }
    }
    // The RetryException is printed for each key that raises it, and the loop continues with the
    // next key.
    releaseLocks(operator.getTransaction());
  }

  /**
     merge all remaining keys in this page into the mergeIntoId page
  */
  public void mergeInto (int mergeIntoId, boolean mergeIntoLeaf, 
    boolean mergeIntoUnique, boolean mergeIntoRoot) 
    throws dbexcpException {
    // Moves every key to the end of the given page, in order. Slot 0 is always taken because
    // removal shifts the rest down. If the target already has 3 keys and this page has 2, they
    // land in slots 3 and 4.
    BTreePage mergeIntoPage = 
      BTreePages.getNodePageDirect(mergeIntoId);
    mergeIntoPage.setLeafFlag (mergeIntoLeaf);
    mergeIntoPage.setUniqueFlag (mergeIntoUnique);
    mergeIntoPage.setRootFlag (mergeIntoRoot);
   
    int keyCount = getKeyCount();
    int offset = mergeIntoPage.getKeyCount();
    
    for (int index=0; index<keyCount; index++) {
      this.moveKeyTo(0, index+offset, mergeIntoPage, null);
    }
    BTreeOperator operator = new BTreeOperator();
    // The merge record carries the number of moved keys and the target's starting slot. The target
    // page is then released.
    operator.logMerge(mergeIntoPage, this, keyCount, offset);
    mergeIntoPage.release();
  }

/**
  * Lock page for insert/remove operation and release the lock on the child.
  *
  * @param child A BTree page.
  *
  * @param isInsert A boolean flag to inform insert
  *
  * @exception dbexcpException
  *
  * @exception RetryException
  *
  */
  public void lockForUpdate(BTreePage child, boolean isInsert)
    throws dbexcpException, RetryException{

    int lockSetting;
    if (isInsert) {
      // An insert on a leaf locks in mode 2, and every other case locks in mode 1.
      lockSetting = (isLeaf() ? 2 : 1);
    } else {
      lockSetting = 1;
    }
    lock((byte) lockSetting);
    // A page marked invalid (mid-split) makes the caller restart. handleLockFailure has already
    // unlocked this page and the child.
    if (handleLockFailure(child)) {
      throw new RetryException();
    }

    // The page above is unlocked only after this page is held, so the path is never left unlocked.
    if (child != null) {
      child.unlock();
    }
  }
 
  private boolean handleLockFailure(BTreePage child) throws dbexcpException {
    // For an invalid page, if mode 1 on the control page is granted at once, the invalid flag is
    // cleared. Otherwise a waiting hold is taken. Either way this page and the child are unlocked,
    // and true asks the caller to retry.
    if (isInvalidated()) {
      if (tryUpgradeLock() == true) {
        setInvalidFlag(false);
        unlock();
        if (child != null) {
          child.unlock();
        }
      }
      else {
        unlock();
        if (child != null) {
          child.unlock();
        }
        downgradeLock();
      }
      return true;
    }
    return false;
  }

  private transxnBase getCurrentTransaction() {
    return transxnManager.getTxnManager().getCurrentTransaction();
  }

  private cacheManager getCacheManager() {
    return cacheManager.getCacheManager();
  }

  private transxnManager getTxnManager() {
    return transxnManager.getTxnManager();
  }

  private void initLevel(int level) throws dbexcpException {
    // Level 0 drops and rebuilds both views from the current key count and clears the invalid
    // flag. Level 1 only refreshes an existing offset table. Other levels only record the level in
    // the header.
    header.setLevel(level);
    switch (level) {
      case 0:
        offsetTable = null;
        keyArea = null;
        initLevelLinks();
        setInvalidFlag(false);
        break;
      case 1:
        if (offsetTable != null) {
          offsetTable.refresh();
        }
        break;
      default:
        break;
    }
  }

  void adoptState(BTreePage mirror)
  {
    // Copies the page state and header fields from the mirror, then takes over its buffer and view
    // objects. Afterwards both pages refer to the same buffer, offset table and key area.
    super.copyPageState(mirror);
    header.copyFrom(mirror.header);
    this.indexArea   = mirror.indexArea;
    this.keyArea     = mirror.keyArea;
    this.offsetTable = mirror.offsetTable;
  }
}
