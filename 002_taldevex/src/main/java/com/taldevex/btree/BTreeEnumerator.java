/*
 * Manages a temporary btree index for disk-based queries. create allocates the control page and
 * root node through TempStorage inside a transaction top action, then records the root page id and
 * creating transaction. If a StorageInfo table is bound, create also writes the key info into the
 * control page and points the table at the tree. Every tree is registered with the current
 * session, and outside read-only media a catalog entry named "BTREE" plus the root page id is
 * recorded, which drop and dropAll later remove. attachToTable either reuses the session's open
 * tree for a table or builds a new one with one child tree per non-primary index, and close
 * cascades to those children before releasing the table lock and session entry.
 */
package com.taldevex.btree;

import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.ctable.CreateTableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.TableDefinition;
import com.taldevex.datatype.ColumnType;
import com.taldevex.file.FileIdMapManager;
import com.taldevex.ref.TableRef;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.TriggerEntry;
import com.taldevex.table.Index;
import com.taldevex.table.StorageInfo;
import com.taldevex.table.TableEnumerator;
import com.taldevex.transxn.transxnBase;

import java.util.Locale;

/**
 *  Implementation of the index object for temporary disk base
 *  queries.
 *
 */
public
class BTreeEnumerator
	implements Index {

	/**
	 * Null for a standalone tree; getTableId then gives -1, getDepth 0, isDirty false and
	 * applyLogRecord always true.
	 */
	private StorageInfo table = null;
	/**
	 * -1 means no storage is held: drop sets it, drop returns early on it and isDropped tests it.
	 */
	private int rootPageId = -1;
	private boolean closed = false;
	private int transactionId = 0;

	// root node of the btree
	private BTree rootNode;

	/**
	 * Shared by all instances. It is -1 on writable media and 0 on read-only media until the first
	 * create replaces it with the id from TableEnumerator.nextReadOnlyId, which every later create
	 * then uses as its type.
	 */
	private static int readOnlyState = -1;
	static {
		// Evaluated once at class load, so the media state is sampled only then.
		if (cacheManager.getCacheManager().isReadOnlyMedia()) {
			readOnlyState = 0;
		}
	}
	/**
	 * Set by create from getDepth and passed on to rootNode.setReadOnly, table.setRecovering,
	 * child trees and session.dropTempTable.
	 */
	private boolean singleLevel = true;

	/**
	 * Holds one BTreeEnumerator per non-primary index; childKeys holds an IndexDescriptor for
	 * every index in the definition's order; both stay null until buildChildren runs.
	 */
	private collxnVector childIndexes;
	private collxnVector childKeys;

	/**
	 * Builds a one-column, type 0, unique tree with no table.
	 */
	public BTreeEnumerator()
		throws dbexcpException {
		create(1, 0, true);
	}

	public BTreeEnumerator(int size, int type, boolean unique)
		throws dbexcpException {

		create(size, type, unique);
	}

	public BTreeEnumerator(int size, int type, boolean unique, StorageInfo table)
		throws dbexcpException {

		// The table must be set before create, because create reads it to choose singleLevel and
		// bind the tree.
		this.table = table;

		create(size, type, unique);
	}

	public void create(int size, int type, boolean unique)
		throws dbexcpException {

		//
		// On read-only media the type is replaced by an id that is
		// obtained on first use.
		//
		if (readOnlyState >= 0) {
			// Only the first create on read-only media fetches an id; later calls reuse the stored
			// one.
			if (readOnlyState == 0) readOnlyState = TableEnumerator.nextReadOnlyId();
			type = readOnlyState;
		}

		TempStorage storage = new TempStorage(unique);

		transxnBase txn =
			sessionManager.getSessionManager().getCurrentSession().getTransaction();

		// endTopAction runs in the finally block, so the top action is closed even if a step
		// throws.
		txn.setTopAction();
		try {
			// A key type below 2 gives a single-level tree; without a table getDepth returns 0, so
			// standalone trees are always single level.
			singleLevel = getDepth() < 2;
			storage.createRoot(size, type);
			rootPageId  = storage.getRootPageId();
			transactionId   = txn.getTransactionId();

			if (table != null) {
				// Must follow the rootPageId assignment, because updateKeyInfo and setLocale read
				// the control page at that id.
				insertKeys(table.getTableDef().getTableDef().getPrimaryIndex());
				table.setRootPageNum(rootPageId);
				table.setPendingState(this);
				table.requestLock((byte) 6, txn);
				table.setRecovering(singleLevel);
			}
			sessionManager.getSessionManager().getCurrentSession().addTempTable(this);
			if (!cacheManager.getCacheManager().isReadOnlyMedia()) {
				// The "BTREE" prefix lets dropAll find leftover trees in the catalog; on read-only
				// media no entry is written.
				TriggerEntry creator = new TriggerEntry("BTREE"+Integer.toString(rootPageId), rootPageId);
				creator.create(false, false);
			}
		} finally {
			txn.endTopAction();
		}

		// The BTree object is built only after the top action has ended and rootPageId is known.
		rootNode = new BTree(rootPageId);

		rootNode.setReadOnly(singleLevel);
	}

	public int getRootPageId() {
		return rootPageId;
	}

	public void drop(transxnBase txn)
		throws dbexcpException {
		// Makes a repeated drop a no-op.
		if (rootPageId == -1) return;
		TempStorage storage = new TempStorage(rootPageId);
		txn.setTopAction();
		try {
			storage.release();

			if (!cacheManager.getCacheManager().isReadOnlyMedia()) {
				TriggerEntry creator = new TriggerEntry("BTREE"+Integer.toString(rootPageId), 0);
				creator.drop(false);
			}
		} finally {
			txn.endTopAction();
		}
		// Reset only after storage release and entry removal succeed; if either throws, the tree
		// still counts as not dropped.
		rootPageId = -1;
	}

	/**
	 * Returns silently if the catalog cannot be enumerated; for each entry whose name starts with
	 * "BTREE", the control page at the stored id is unlocked and the entry removed.
	 */
	public static void dropAll()
		throws dbexcpException {
		TriggerEntry creator = null;
		collxnIEnumerator e = null;
		try {
			e = SystemCatalog.getTriggerEntries();
		} catch (dbexcpException excp) {
			return;
		}
		while (e.hasMoreElements()) {
			creator = (TriggerEntry)e.nextElement();
			if (creator.getName().startsWith("BTREE")) {
				TempStorage storage = new TempStorage(creator.getId());
				storage.commit();
				creator.drop(false);
			}
		}
	}

	public void close() {
		// The flag makes close run once; children close first, and an exception from table.close
		// is swallowed so the session entry is still dropped.
		if (closed) return;
		closed = true;
		if (childIndexes != null) {
			for (int i = 0; i < childIndexes.size(); i++)
				((BTreeEnumerator)childIndexes.elementAt(i)).close();
		}
		if (table != null) {
			table.releaseLock();
			try {
				table.close();
			} catch (dbexcpException excp) {
			}
		}
		Session session = sessionManager.getSessionManager().getCurrentSession();
		if (session != null) {
			session.dropTempTable(this, singleLevel);
		}
	}

	public boolean applyLogRecord(transxnBase txn, byte lockMode)
		throws dbexcpException {
		if (table != null) {
			return table.requestLock(lockMode, txn);
		}
		return true;
	}

	/**
	 * @return id of the transaction that created the btree
	 */
	public int getTransactionId() {
		return transactionId;
	}

	/**
	 * Returns the index type
	 */
	public int getIndexType() {
		// Constant 2 for every temporary btree.
		return 2;
	}

	/**
	 * @return schema type of the table, or -1 without a table
	 */
	public int getTableId() {
		// The schema type doubles as the session key; attachToTable looks trees up by it.
		if (table != null)
			return table.getTableDef().getSchemaType();
		return -1;
	}

	/**
	 * @return key type of the table definition, or 0 without a table
	 */
	public int getDepth() {
		return (table == null) ? 0 : (int)table.getTableDef().getTableDef().getKeyType();
	}

	/**
	 * used to set the type and element number of a key in the control
	 * page.
	 */
	public void updateKeyInfo(int type, int elementIndex)
		throws dbexcpException {
		// Fetches the control page directly, reinitializes it, sets one column's type and releases
		// it.
		BTreeControlPage control = BTreePages.getControlPageDirect(rootPageId);
		control.init();
		control.setColumnType(type, elementIndex);
		control.release();
	}

	public void setLocale(Locale locale)
		throws dbexcpException {
		BTreeControlPage control = BTreePages.getControlPageDirect(rootPageId);
		control.setLocale(locale);
		control.release();
	}
	public BTree getRootNode() {
		return rootNode;
	}
	public boolean isSingleLevel() {
		return singleLevel;
	}
	public void setSingleLevel(boolean singleLevel) {
		this.singleLevel = singleLevel;
		// Keeps the root node's read-only flag in step with singleLevel.
		rootNode.setReadOnly(singleLevel);
	}
	public void insertKeys(IndexDescriptor primary)
		throws dbexcpException {
		// Writes one column type per key column, so a 3-column primary index makes three
		// updateKeyInfo calls, then sets the locale once.
		for (int i = 0; i < primary.getColumnCount(); i++ ) {
				updateKeyInfo(primary.getColumnType(i), i);
		}
		setLocale(primary.getLocale());
	}
	public boolean isDirty() {
		return (table == null) ? false : table.isLocking();
	}

	public boolean isClosed() {
		return closed;
	}
	public boolean isDropped() {
		return rootPageId == -1;
	}


	public collxnVector getChildren() throws dbexcpException {
		return childIndexes;
	}
	public collxnVector getChildKeys() throws dbexcpException {
		return childKeys;
	}
	public void setChildKeys(collxnVector childKeys) throws dbexcpException {
		this.childKeys = childKeys;
	}
	// static helpers

	/**
	 * Get the index for the specified entry.
	 */
	public static BTreeEnumerator getOpenIndex(int tableNum) {
		Session session = sessionManager.getSessionManager().getCurrentSession();
		// Casts whatever the session holds for this number; null means no open tree.
		return (BTreeEnumerator)session.findTempTable(tableNum);
	}

	/**
	 * Assoicate the specified entry with this temp index, and populate its contents
	 * if not done already.
	 */
	public static void attachToTable(StorageInfo table)
		throws dbexcpException {

		// Keyed by schema type, the same value getTableId returns.
		BTreeEnumerator btree = getOpenIndex(table.getTableDef().getSchemaType());
		if (btree == null) {
			// build a new table and bring in all the data
			IndexDescriptor primary = table.getTableDef().getTableDef().getPrimaryIndex();
			// This constructor already binds the table, sets its root page and pending state and
			// takes its lock; the calls below only fill the tree.
			BTreeEnumerator e = new BTreeEnumerator(primary.getColumnCount(),
				primary.getIndexType(), true, table);
			e.buildIndexEntries();
			e.buildChildren();
		} else {
			// Reuses the open tree: the table is repointed at it without rebuilding entries or
			// children.
			table.setPendingState(btree);
			table.setRootPageNum(btree.getRootPageId());
			table.setRecovering(btree.isSingleLevel());
		}
	}
	public static collxnIEnumerator getChildEnumerator(int tableNum)
		throws dbexcpException {
		BTreeEnumerator btree = null;
		btree = getOpenIndex(tableNum);
		// Null when no tree is open or its children were never built.
		if (btree != null && btree.childKeys != null) {
			return btree.childKeys.elements();
		}
		return null;
	}

	/**
	 * Acts only on the first identity column and does nothing when there is none. Its start value
	 * goes in as the lower bound and its increment as the upper bound, and the increment is read
	 * only when the start is non-null.
	 */
	public void buildIndexEntries()
		throws dbexcpException {
		// only the first identity column of the table is handled
		TableRef refTable = table.getTableDef();
		collxnVector columns = refTable.getTableDef().getColumnVector();
		ColumnDefinition column;
		for (int i = 0; i < columns.size(); i++)
		{
			column = (ColumnDefinition)columns.elementAt(i);
			if (column.isIdentity())
			{
				ColumnType identityNext = null;
				ColumnType identityIncr = column.getIdentityStart();
				if (identityIncr != null)
					identityNext = column.getIdentityIncrement();
				CreateTableCommand command = new CreateTableCommand();
				command.setLowerBound(identityIncr);
				command.setUpperBound(identityNext);
				command.createTable(rootPageId, refTable);

				break;
			}
		}
	}

	private void buildChildren() throws dbexcpException {
		// Existing vectors are cleared rather than replaced, so callers holding them see the new
		// contents.
		if (childIndexes == null) {
			childIndexes = new collxnVector();
			childKeys = new collxnVector();
		} else {
			childIndexes.removeAllElements();
			childKeys.removeAllElements();
		}
		TableDefinition def = table.getTableDef().getTableDef();

		collxnIEnumerator enumer = def.getChildren();
		while (enumer.hasMoreElements()) {
			IndexDescriptor descriptor = (IndexDescriptor)enumer.nextElement();
			// The primary index is rebound to this tree's root page; every other index gets its
			// own non-unique tree that inherits singleLevel.
			if (descriptor.isPrimary()) {
				descriptor =
					new IndexDescriptor(descriptor.getIndexInfo(), def, getRootPageId());
				childKeys.addElement(descriptor);
			} else {
				// create a separate btree for each non-primary index
				BTreeEnumerator btree =
					new BTreeEnumerator(descriptor.getColumnCount(),
						descriptor.getIndexType(), false);
				btree.setSingleLevel(singleLevel);
				btree.insertKeys(descriptor);
				childIndexes.addElement(btree);
				descriptor =
					new IndexDescriptor(
						descriptor.getIndexInfo(),
						def,
						btree.getRootPageId());
				childKeys.addElement(descriptor);
			}
		}
	}
	public static int nextId() throws dbexcpException {
		// The new id is one above the highest registered id (e.g. 41 gives 42) and is registered
		// before it is returned.
		int pageNum = FileIdMapManager.getCurrent().getHighestId()+1;
		FileIdMapManager.getCurrent().registerFileId(pageNum, false);
		return pageNum;
	}
}
