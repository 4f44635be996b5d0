package com.taldevex.btree;

import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.ctable.CreateTableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.IndexDef;
import com.taldevex.def.TableDef;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.file.FileIdMap;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysSequence;
import com.taldevex.table.TableAccessor;
import com.taldevex.table.TableFile;
import com.taldevex.table.TempTable;
import com.taldevex.transxn.transxnBase;

import java.util.Locale;

/**
 * Creates, attaches and drops Btree indexes.
 */

public class BTreeIndex implements TempTable {

    // Access to underlying table
    private TableAccessor table = null;

    // Unique Id for Btree
    private int btreeId = -1;
    // Cursor used to access btree
    private KeyMatcher cursor;
    // -1 unless on read only media, where it caches the file id to use
    private static int readOnly = -1;
    // type of BTree: lightweight or logged
    private boolean logged = true;
    // bookeeping info
    private boolean closed = false;
    private int transactionId = 0;

    static {
        // readOnly stays -1 on writable media. On read-only media it starts at 0, meaning no file
        // id has been chosen yet; the first open() replaces it with a real id.
        readOnly = -1;
        if (cacheManager.getCacheManager().isReadOnlyMedia()) {
            readOnly = 0;
        }
    }

    // these variables are used for primary index paths
    private collxnVector children = null;
    private collxnVector entries = null;

    /**
     * Constructor for constructing a temporary btree
     *
     * @exception dbexcpException - exception to be thrown
     */
    public BTreeIndex() throws dbexcpException {
        open(1, 0, true);
    }

    /** create an empty Btree with pageCount and ncol */
    public BTreeIndex(
        int ncol,
        int pageCount,
        boolean unique)
        throws dbexcpException {
        open(ncol, pageCount, unique);
    }

    /** create an empty Btree with pageCount and ncol */
    public BTreeIndex(
        int ncol,
        int pageCount,
        boolean unique,
        TableAccessor table)
        throws dbexcpException {
        this.table = table;
        open(ncol, pageCount, unique);
    }

    public void open(int ncol, int pageCount, boolean unique)
        throws dbexcpException {

        // On read-only media every btree shares one file id. The first open takes it from
        // TableFile.nextFileId(), later opens reuse it, and the pageCount passed in is ignored.
        if (readOnly >= 0) {
            if (readOnly == 0) {
                readOnly = TableFile.nextFileId();
            }
            pageCount = readOnly;
        }

        BTreeCreator creator = new BTreeCreator(unique);

        sessionManager.getSessionManager();
        transxnBase transaction =
            sessionManager.getCurrentSession().getTransaction();
        // Creation and registration run inside one top action. The finally block ends the action
        // even when build or registration throws.
        transaction.setTopAction();
        try {
            // Without a table, getLevel() is 0, so temporary trees are always logged. With a
            // table, flags 0 or 1 give a logged tree and 2 or more do not.
            logged = getLevel() < 2;
            creator.build(ncol, pageCount);
            btreeId = creator.getId();
            transactionId = transaction.getTransactionId();

            // load the definition from the table
            if (table != null) {
                // This branch depends on the field being set before open() runs, which is why the
                // four-argument constructor assigns table first.
                loadFrom(table.getRowHandle().getTableDef().findPrimaryPath());
                table.setBtreeId(btreeId);
                table.setBtree(this);
                table.applyAction((byte) 5, transaction);
                table.setLogged(logged);
            }
            // register the btree with the current session
            sessionManager.getSessionManager();
            sessionManager.getCurrentSession().addTempTable(this);
            // The sequence name is "BTREE" plus the id, and its value is the id, so id 42 is
            // stored as "BTREE42" with value 42. dropAllBtrees finds trees by this prefix. Nothing
            // is recorded on read-only media.
            if (!cacheManager.getCacheManager().isReadOnlyMedia()) {
                SysSequence id =
                    new SysSequence(
                        "BTREE" + Integer.toString(btreeId),
                        btreeId);
                id.insert(false, false);
            }
        } finally {
            transaction.endTopAction();
        }
        // The cursor is created only after the top action completes, so if open() throws, no
        // cursor is set.
        cursor = new KeyMatcher(btreeId);
        cursor.setUnique(logged);
    }

    /** returns the Btree Id */
    public int getBtreeId() {
        return btreeId;
    }

    public void drop(transxnBase trans) throws dbexcpException {
        // An id of -1 marks a tree that was never built or is already dropped, so repeated drops
        // do nothing.
        if (btreeId == -1) {
            return;
        }
        BTreeCreator creator = new BTreeCreator(btreeId);
        trans.setTopAction();
        try {
            creator.drop();
            if (!cacheManager.getCacheManager().isReadOnlyMedia()) {
                SysSequence id =
                    new SysSequence(
                        "BTREE" + Integer.toString(btreeId),
                        0);
                // The name matches the one written in open(), which ties this catalog entry to the
                // tree being dropped. It is skipped on read-only media, as at creation.
                id.apply(1, false);
            }
        } finally {
            trans.endTopAction();
        }
        // The id is cleared only after the drop succeeded. If the drop throws, the id is kept and
        // a later drop can try again.
        btreeId = -1;
    }

    /**
     * Drop all Btrees.
     */
    public static void dropAllBtrees() throws dbexcpException {

        Object seq = null;
        collxnIEnumerator enumeration;

        // If the sequence list cannot be read, nothing is truncated and no error reaches the
        // caller.
        try {
            enumeration = PasswordHasher.getSequences();
        } catch (dbexcpException excp) {
            return;
        }

        while (enumeration.hasMoreElements()) {
            seq = enumeration.nextElement();
            SysSequence id = (SysSequence) seq;
            // Only sequences named by open() are treated as btrees, and their value is the btree
            // id.
            if (id.getName().startsWith("BTREE")) {
                BTreeCreator creator =
                    new BTreeCreator(id.getValue());
                creator.truncate();
                id.apply(1, false);
            }
        }
    }

    public void close() {
        // The flag is set before any other work, so repeated or nested close calls return at once.
        if (closed) {
            return;
        }
        closed = true;
        // Close embedded Btrees
        if (children != null) {
            // Child btrees from buildChildren are closed before the table is notified.
            for (int i = 0; i < children.size(); i++) {
                BTreeIndex nested =
                    (BTreeIndex) children.elementAt(i);
                nested.close();
            }
        }
        if (table != null) {
            // notify the table back that we are being closed
            table.notifyClosed();
            // A flush failure is swallowed so that the session deregistration below still runs.
            try {
                table.flush();
            } catch (dbexcpException e) {
                // ignored while closing
            }
        }
        sessionManager.getSessionManager();
        UserSession usr = sessionManager.getCurrentSession();
        // Deregistration is skipped when there is no current session.
        if (usr != null) {
            usr.removeTempTable(this, logged);
        }
    }

    /**
     * TempTable methods
     */
    public boolean applyAction(transxnBase trans, byte bLogOp)
        throws dbexcpException {
        // Without a table, every action reports success.
        if (table != null) {
            return table.applyAction(bLogOp, trans);
        }
        return true;
    }

    /** Return transaction id that created temp table */
    public int getTransactionId() {
        return transactionId;
    }

    public int getIndexType() {
        return 2;
    }

    /** return space id */
    public int getSpaceId() {
        if (table != null) {
            return table.getRowHandle().getSchemaId();
        }
        // -1 means the tree has no table.
        return -1;
    }

    /** set one of the entries in the index header */
    public void setEntry(int type, int column)
        throws dbexcpException {
        BtreePageUpdate ctl =
            BtreePageFactory.fetchControlPage(btreeId);
        // The control page must be marked dirty before it changes and released afterwards, or it
        // stays held.
        ctl.markDirty();
        ctl.setLinks2(type, column);
        ctl.release();
    }

    /** set locale for the btree entry */
    public void setLocale(Locale locale) throws dbexcpException {
        BtreePageUpdate ctl =
            BtreePageFactory.fetchControlPage(btreeId);
        ctl.markDirty();
        ctl.setLocale(locale);
        ctl.release();
    }

    /** get cursor used by the btree */
    public KeyMatcher getCursor() {
        return cursor;
    }

    /** is the tree logged ? */
    public boolean isLogged() {
        return logged;
    }

    /** set tree as being logged or recoverable */
    public void setLogged(boolean logged) {
        this.logged = logged;
        // The cursor flag follows the logged flag, as set in open(), and must be kept in step with
        // it.
        cursor.setUnique(logged);
    }

    /** set up the btree entries from an index definition */
    public void loadFrom(IndexDef indexDef) throws dbexcpException {
        // Entry i of the control page takes the data type of index column i.
        for (int i = 0; i < indexDef.getColumnCount(); i++) {
            setEntry(indexDef.getDataType(i), i);
        }
        setLocale(indexDef.getLocale());
    }

    /** get level of the tree from the table definition */
    public int getLevel() {
        return (table == null) ? 0 : (int) table.getRowHandle().getTableDef().getFlags();
    }

    /** is the tree read only ? */
    public boolean isReadOnly() {
        return (table == null) ? false : table.isReadOnly();
    }

    /** is the tree closed ? */
    public boolean isClosed() {
        return closed;
    }

    /**
     * The cast throws ClassCastException if the temp table found under this id is not a
     * BTreeIndex.
     */
    public static BTreeIndex findBtree(int xid) {
        sessionManager.getSessionManager();
        return (BTreeIndex) sessionManager.getCurrentSession().
            getTempTable(xid);
    }

    /**
     * attach a btree index to a table
     */
    public static void attach(TableAccessor table)
        throws dbexcpException {
        // When no btree is registered under the table's schema id, one is built from the primary
        // path. Otherwise the existing one is reattached to the table.
        BTreeIndex btree = findBtree(table.getRowHandle().getSchemaId());
        if (btree == null) {
            IndexDef indexDef = table.getRowHandle().getTableDef().findPrimaryPath();
            btree = new BTreeIndex(indexDef.getColumnCount(),
                indexDef.getPageSize(), true, table);
            btree.buildIndex();
            btree.buildChildren();
            // open() has already set the btree, id and logged flag on the table, so the reattach
            // steps below are not needed.
            return;
        }
        table.setBtree(btree);
        table.setBtreeId(btree.getBtreeId());
        table.setLogged(btree.isLogged());
    }

    /**
     * get the enumeration for all the entries
     */
    public static collxnIEnumerator getIterators(int spaceId)
        throws dbexcpException {
        Object o = null;
        BTreeIndex btree = findBtree(spaceId);
        // Null is returned when no btree is found or buildChildren has not run.
        if (btree != null && btree.entries != null) {
            return btree.entries.elements();
        }
        return null;
    }

    public collxnVector getChildren() throws dbexcpException {
        return children;
    }

    public collxnVector getEntries() throws dbexcpException {
        return entries;
    }

    public void setEntries(collxnVector vector) throws dbexcpException {
        entries = vector;
    }

    /*
     * Allocate the next id for a Btree
     */
    public static int allocateBtreeId() throws dbexcpException {
        // The new id is one above the current maximum, for example max 17 gives 18. Registering it
        // at once reserves it.
        int id = FileIdMap.getCurrent().getMaxId() + 1;
        FileIdMap.getCurrent().registerFileId(id, false);
        return id;
    }

    /* set up the first identity column of the table, if any */
    public void buildIndex() throws dbexcpException {

        RowHandle rowHandle = table.getRowHandle();
        collxnVector vector = rowHandle.getTableDef().getColumnVector();
        // Only the first identity column is used, because the loop breaks after it.
        for (int i = 0; i < vector.size(); i++) {
            ColumnDef def = (ColumnDef) vector.elementAt(i);
            if (!def.isIdentity()) {
                continue;
            }
            SqlDecimal dataSpace = null;
            SqlDecimal indexSpace = def.getIdentityStart();
            // The increment is read only when a start value exists; otherwise both values stay
            // null.
            if (indexSpace != null) {
                dataSpace = def.getIdentityIncrement();
            }
            CreateTableCommand cmd = new CreateTableCommand();
            cmd.setDataSpace(indexSpace);
            cmd.setIndexSpace(dataSpace);
            cmd.createSegment(btreeId, rowHandle);
            break;
        }
    }

    private void buildChildren() throws dbexcpException {

        // children and entries are always created together, so entries is non-null here as well.
        if (children != null) {
            children.removeAllElements();
            entries.removeAllElements();
        } else {
            children = new collxnVector();
            entries = new collxnVector();
        }
        TableDef def = table.getRowHandle().getTableDef();
        collxnIEnumerator enumeration = def.getAccessPathEnumerator();

        // each index for the RowSet will be a btree, create
        // it and set the defn for the Index
        while (enumeration.hasMoreElements()) {
            IndexDef indexDef = (IndexDef) enumeration.nextElement();
            // A unique index gets no btree of its own; its entry points at this btree's id. Every
            // other index gets its own non-unique child btree.
            if (indexDef.isUniqueIndex()) {
                // embedded
                IndexDef def2 =
                    new IndexDef(
                        indexDef.getIndexDef(),
                        def,
                        getBtreeId());
                entries.addElement(def2);
                continue;
            }

            // create another btree
            BTreeIndex btree =
                new BTreeIndex(
                    indexDef.getColumnCount(),
                    indexDef.getPageSize(),
                    false);
            // The child takes the parent's logging mode before its entries are loaded.
            btree.setLogged(logged);
            btree.loadFrom(indexDef);
            children.addElement(btree);
            IndexDef def2 =
                new IndexDef(
                    indexDef.getIndexDef(),
                    def,
                    btree.getBtreeId());
            entries.addElement(def2);
        }
    }

}
