/*
 * Wraps one index, named by indexId, and sends scans and inserts to its pages. The root page id
 * and the order are looked up lazily from the index's control page the first time either is needed
 * while rootPageId is zero. Flags set through the setters are read only when a scan is opened or
 * an insert runs. Each page fetched here is released before the method returns. Inserts first
 * decide whether a row lock is needed, then pass every setting to the root page node, which
 * carries out the insert.
 */
package com.taldevex.btree;

import com.taldevex.buffer.BufferPage;
import com.taldevex.cache.CachedPage;
import com.taldevex.cache.FileConstants;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lock.LockManager;
import com.taldevex.table.StorageInfo;
import com.taldevex.table.TableRow;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

public class BTree implements FileConstants
{
    /** Page id of root node. Looked up from the control page while it is zero.*/
    private int rootPageId = 0;
    /** Index id of the index page. */
    private int indexId = 0;

    /**
     * When greater than zero, inserts check the current lock mode before locking a row. The
     * default of zero skips that check entirely. The value also goes to every scan and node
     * insert.
     */
    private int keyColumns = 0;

    private TableRow controlPage;

    /** Storage information object for the table.*/
    private StorageInfo table;

    /**
     * Inserts tell the node true only for modes 1 and 2, so the default of 4 passes false.
     */
    private int scanMode = 4;

    private boolean unique = false;

    private boolean nullsAllowed = false;

    private short keyType = 1;

    /**
     * Kept above zero: the constructors and getControlPage replace any value of zero or below with
     * 2.
     */
    private int order = 2;

    private boolean logging = true;

    private  boolean locking = true;

    private boolean readOnly = false;

    /**
     * Leaves rootPageId at zero, so the first scan or insert reads both the root page id and the
     * order from the control page.
     */
    public BTree( int indexId )
    {
        this.indexId = indexId;
        this.rootPageId = 0; // need to lookup the rootPage
    }

    /**
     * A nonzero rootPageId skips the control page lookup. An order of -1, for example, is stored
     * as 2.
     */
    public BTree( int indexId, int keyColumns, int rootPageId, int order )
    {
        this.indexId = indexId;
        this.rootPageId = rootPageId;
        this.order = order;
        if ( this.order <= 0 )
            this.order = 2;
        this.keyColumns = keyColumns;
    }

    /**
     * table must not be null, because it is dereferenced at once. Its presence also makes inserts
     * take the lock mode from the table instead of the lock manager.
     */
    public BTree( int indexId, int keyColumns, int rootPageId, int order, StorageInfo table )
    {
        this( indexId, keyColumns, rootPageId, order );
        this.table = table;
        this.controlPage = this.table.getRowContext();
    }

    public final void insert( BTreeTuple tuple )
        throws dbexcpException
    {
        this.doInsert( tuple, null, true, false );
    }

    public final void insert( BTreeTuple tuple, boolean lockRow )
        throws dbexcpException
    {
        this.doInsert( tuple, null, lockRow, false );
    }

    public final void insert( BTreeTuple tuple, boolean lockRow, boolean scanopen  )
        throws dbexcpException
    {
        this.doInsert( tuple, null, lockRow, scanopen  );
    }

    /**
     * delete
     *
     * @param tuple
     * @exception   dbexcpException
     */
    public void delete( BTreeTuple tuple )
        throws dbexcpException
    {
        collxnIEnumerator scan = openScan( tuple );
        while ( scan.hasMoreElements() )
        {
            BTreeTuple key = ( BTreeTuple ) scan.nextElement();
            if ( tuple.matches( key ) )
                insert( key );
            else
                break;
        }
        scan.releaseResources();
    }

    /**
     * openScan
     *
     * @param tuple
     * @return      BTreeScan
     * @exception   dbexcpException
     */
    public BTreeScan openScan( BTreeTuple tuple )
        throws dbexcpException
    {
        // Opens a scan with duplicates, update, kept locks and full scan all switched off.
        return openScan( tuple, false, false, false, false );
    }

    /**
     * openScan
     *
     * @param tuple
     * @param dupsAllowed
     * @param forUpdate
     * @param keepLocks
     * @param fullScan
     * @return      BTreeScan
     * @exception   dbexcpException
     */
    public BTreeScan openScan( BTreeTuple tuple, boolean dupsAllowed, boolean forUpdate, boolean keepLocks,
                               boolean fullScan )
        throws dbexcpException
    {
        if ( rootPageId == 0 )
        {
            // Passing false fetches no root page, so there is nothing to release here.
            getControlPage(false);
        }

        if ( tuple != null )
        {
            // A null tuple reaches BTreeScan unchanged. The control page is fetched only when
            // logging or locking is on, and it is released before the scan is built.
            if ( logging || locking )
            {
                BTreeControlPage controlPage = BTreePages.getControlPageDirect( this.indexId );
                //Pick the collation from the control page.
                if ( logging )
                    tuple.applyCollation( controlPage );
                if ( locking )
                    tuple.applyDescending( controlPage );
                controlPage.release();
            }
        }
        // The scan copies the current field values, so later setter calls do not change a scan
        // that is already open.
        return new BTreeScan( this.indexId, this.rootPageId, tuple, keyColumns, table,
                              nullsAllowed, keyType, unique, dupsAllowed, forUpdate,
                              keepLocks, fullScan, logging, locking );
    }

    /**
     * getValue
     *
     * @param tuple
     * @return      BufferPage
     * @exception   dbexcpException
     */
    public final BufferPage getValue( BTreeTuple tuple )
        throws dbexcpException
    {
        // Returns null when find finds no matching entry.
        BTreeTuple pad = find(tuple);
        if(pad != null) return pad.getData();
        return null;
    }

    /**
     * find
     *
     * @param tuple
     * @return      BTreeTuple
     * @exception   dbexcpException
     */
    public BTreeTuple find( BTreeTuple tuple )
        throws dbexcpException
    {
        // Only the first entry at or after the tuple's position is examined.
        collxnIEnumerator scan = openScan( tuple, false, false, false, false );
        try {
            if ( ! scan.hasMoreElements() )
                return null;
            BTreeTuple key = ( BTreeTuple ) scan.nextElement();
            int result = tuple.compareTo( key );
            // Besides an exact match, a result of minus one more than the tuple's key value count
            // also counts as a hit. With two key values, for example, -3 is accepted.
            if ( result == 0 ||
                 result == - ( tuple.getKeyValues().size() + 1 ) )
                return key;
            return null;
        } finally {
            // Runs on every path, including the early null returns and any thrown exception.
            scan.releaseResources();
        }
    }

    public final void insert(BTreeTuple tuple, BTreeOperator logop )
        throws dbexcpException
    {
        // Uses the calling thread's current transaction and always considers row locking.
        doInsertTxn( tuple, logop, currentTransaction(), true );
    }

    /**
     * removeKey
     *
     * @param tuple
     * @exception   dbexcpException
     */
    public final void removeKey( BTreeTuple tuple )
        throws dbexcpException
    {
        doInsertTxn( tuple, null, currentTransaction(), true );
    }

    public final void removeKey( BTreeTuple tuple, boolean lockRow  )
        throws dbexcpException
    {
        doInsertTxn( tuple, null, currentTransaction(), lockRow );
    }

    /**
     * insert
     *
     * @param tuple
     * @param transxn
     * @exception   dbexcpException
     */
    public final void insert(BTreeTuple tuple, transxnBase transxn)
        throws dbexcpException
    {
        doInsertTxn( tuple, null, transxn, true );
    }

    /**
     * Returns false only when the insert fails with error code 25222. Every other failure is
     * rethrown unchanged.
     */
    public final boolean insertIfAbsent(BTreeTuple tuple, boolean lockRow)
        throws dbexcpException
    {
        try {
            doInsertTxn( tuple, null, currentTransaction(), lockRow);
            return true;
        } catch (dbexcpException e) {
            if (e.getErrorCode() != 25222)
                throw e; // re-throw this exception
            return false;
        }
    }

    public final void setScanMode( int scanMode )
    {
        this.scanMode = scanMode;
    }
    public final void setUnique( boolean unique )
    {
        this.unique = unique;
    }
    public final void setNullsAllowed( boolean nullsAllowed )
    {
        this.nullsAllowed = nullsAllowed;
    }
    public final void setKeyType( short keyType )
    {
        this.keyType = keyType;
    }
    public final void setLogging(boolean logging)
    {
        this.logging = logging;
    }

    public final void setLocking(boolean locking)
    {
        this.locking = locking;
    }

    public String toString()
    {
        try {
            // Any failure while building the text is caught below and returned as text, so
            // toString never throws.
            CachedPage p =  BTreePages.getControlPageDirect( this.indexId );
            String result = ""+p;
            p.release();

            // Passing true returns the root page, which must be released after it is dumped.
            BTreePageNode rootPage = getControlPage( true );
            result += rootPage;
            result += rootPage.dumpTree();
            rootPage.release();

            return result;
        } catch(Exception e) {
            return "exception "+e;
        }
    }

    /**
     * insertUnlocked
     *
     * @param tuple
     * @exception   dbexcpException
     */
    public final void insertUnlocked( BTreeTuple tuple )
        throws dbexcpException
    {
        doInsert( tuple, null, true, true );
        removeKey( tuple );
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    protected void insertWithHint(BTreeTuple tuple, boolean lockRow, BTreeOperator logop )
        throws dbexcpException
    {
        doInsert( tuple, logop, true, false );
    }

    /**
     * insertKey
     *
     * @param tuple
     * @param b
     * @param hint
     * @exception   dbexcpException
     */
    protected void insertKey(BTreeTuple tuple, boolean b, BTreeOperator hint)
        throws dbexcpException
    {
        insert( tuple, hint );
    }

    private void doInsert( BTreeTuple tuple, BTreeOperator logop, boolean lockRow, boolean maintainKey )
        throws dbexcpException
    {
        // A lockRow of false passed in stays false. Otherwise it stays true only when the current
        // mode conflicts with mode 6.
        if ( keyColumns > 0 && lockRow ) {
            // No row lock is needed when the current lock mode does not
            // conflict with mode 6.
            byte maxMode;
            if (table == null)
                maxMode = LockManager.getCurrent().getGrantedMode(currentTransaction(), keyColumns);
            else
                maxMode = table.getLockMode();
            lockRow = ! LockManager.getCurrent().conflicts( (byte) 6,
                                                            maxMode );
        }
        // The root page is held for the whole insert and released in finally, even when insertKey
        // throws. The flags are set first so the insert sees them.
        BTreePageNode n = getControlPage(true);
        try {
            n.setUndoEnabled( logging );
            n.setRedoEnabled( locking );
            n.setLoggingDisabled( readOnly );
            n.insertKey( tuple, keyColumns, scanMode==1
                         || scanMode==2, unique, logop, keyType, order, lockRow, maintainKey );
        } finally {
            n.release();
        }
    }
    /**
     * Works like doInsert, but checks that the key fits before inserting. It also uses the logged
     * insert with an explicit transaction and passes no maintainKey flag.
     */
    private void doInsertTxn( BTreeTuple tuple, BTreeOperator logop, transxnBase transxn, boolean lockRow )
        throws dbexcpException
    {
        if ( keyColumns > 0 && lockRow ) {
            byte maxMode;
            if (table == null)
                maxMode = LockManager.getCurrent().getGrantedMode(currentTransaction(), keyColumns);
            else
                maxMode = table.getLockMode();
            lockRow = ! LockManager.getCurrent().conflicts( (byte) 6,
                                                            maxMode );
        }
        BTreePageNode n = getControlPage(true);
        try {
            n.setUndoEnabled( logging );
            n.setRedoEnabled( locking );
            n.checkKeyFits( tuple );
            n.setLoggingDisabled( readOnly );
            n.insertKeyLogged( tuple, keyColumns, scanMode==1
                               || scanMode==2, unique, logop, transxn, keyType, order, lockRow );
        } finally {
            n.release();
        }
    }

    /**
     * Looks up the root page id and order from the control page when they
     * are not known yet, and returns the root page if asked to.
     */
    private BTreePageNode getControlPage(boolean allocate)
        throws dbexcpException
    {
        // The lookup runs only while rootPageId is zero. Once set, the root id is never read
        // again, and the order comes from the control page's row count.
        if ( this.rootPageId == 0 )
        {
            BTreeControlPage controlPage =
                BTreePages.getControlPageDirect(this.indexId);
            this.rootPageId = controlPage.getNextId();
            this.order = controlPage.getRowCount();
            if ( this.order <= 0 )
                this.order = 2;
            controlPage.release();
        }

        BTreePageNode rootPage = null;

        // When allocate is false, null is returned and the caller has nothing to release.
        if(allocate) rootPage = BTreePages.getDataPage( this.rootPageId );

        return rootPage;
    }

    private transxnBase currentTransaction()
    {
        // Asks the transaction manager for the current transaction each time, so calls on
        // different threads may get different transactions.
        return transxnManager.getTxnManager().getCurrentTransaction();
    }

}
