/*
 * Inserts, deletes, updates, looks up and scans catalog rows kept in a B-tree, leaving the row
 * layout to subclasses through the abstract methods. Each operation gets the tree's id from
 * getCatalogId, builds a full or partial key from the subclass's columns and sets the key count to
 * getColumnCount. Writes also attach serialize() as the tuple's data, while reads restore a row
 * with loadFromKey followed by deserialize. Write paths first lock the catalog id; storeRecord and
 * deleteRecord do so only when asked. The scanner field holds one open scan across openScan,
 * nextRow and closeScan.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BTree;
import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lock.LockKey;
import com.taldevex.lock.LockManager;

/**
 * Base class for system catalog records stored in a B-tree.
 */
public abstract class CatalogRecordBase implements CatalogRecordOps {

	// scanning state.
	private collxnIEnumerator scanner;

	/**
	 * Inserts the row.
	 */
	public boolean insert() throws dbexcpException {
		return storeRecord(true, true);
	}

	/**
	 * With insertMode true the tree is set to op mode 1, otherwise to 4, the mode updateRecord
	 * also uses. The locking flag both takes the catalog-id lock and is passed on to the tree's
	 * insert, whose result is returned.
	 */
	public boolean storeRecord(boolean insertMode, boolean locking) throws dbexcpException {
		int catId = getCatalogId();

		if (locking)
	            LockManager.getLockManager().lock(null, new LockKey(catId),
					(byte) 2, true, false);

		// Writes open the tree with the four-argument constructor, reads with the catalog id
		// alone.
		BTree index = new BTree(catId, catId, 0, 2);
		index.setLogging(true);
		index.setOpMode(insertMode ? 1 : 4);
		BTreeTuple key = buildKey();
		// The key holds all key columns, and the remaining values travel as the tuple's data page.
		key.setData(serialize());
		index.setKeyCount((short) getColumnCount());
		return index.insert(key, locking);
	}

	/**
	 * Deletes.
	 */
	public void delete() throws dbexcpException {
		deleteRecord(true);
		return;
	}

	public void deleteRecord(boolean locking) throws dbexcpException {
		int catId = getCatalogId();

		if (locking)
	            LockManager.getLockManager().lock(null, new LockKey(catId),
					(byte) 2, true, false);

		BTree index = new BTree(catId, catId, 0, 2);
		index.setLogging(true);
		index.setOpMode(1);
		// Only the key columns are needed to find the row, so no data page is attached.
		BTreeTuple key = buildKey();
		index.setKeyCount((short) getColumnCount());
		index.delete(key, locking);
	}

	/**
	 * Deletes from the catalog any rows with the first <code>partialColCount</code> columns
	 * equal to the same columns of the current row.
	 */
	public void deleteMatching(int partialColCount) throws dbexcpException {
		int catId = getCatalogId();

		// Unlike deleteRecord, this path always takes the lock.
		LockManager.getLockManager().lock(null, new LockKey(catId),
					(byte) 2, true, false);

		BTree index = new BTree(catId, catId, 0, 2);
		index.setLogging(true);
		index.setOpMode(1);
		// With partialColCount 1, every row whose first key column equals the current row's is
		// removed.
		BTreeTuple key = buildPartialKey(partialColCount);
		index.setKeyCount((short) getColumnCount());
		index.deleteMatching(key);
	}

	/**
	 * Fetches an instance matching the selected columns. It sets the
	 * values in the instance. Specify 0 to select all columns.
	 */
	public boolean fetchMatching(int partialColCount) throws dbexcpException {
		boolean ret = false;
		int catId = getCatalogId();

		BTree index = new BTree(catId);
		index.setLogging(true);
		index.setOpMode(1);
		BTreeTuple key = buildPartialKey(partialColCount);
		index.setKeyCount((short) getColumnCount());
		collxnIEnumerator records = index.scan(key);

		// Only the first tuple the scan yields is checked; if it lacks the key prefix, the
		// instance keeps its old values and false is returned.
		if (records.hasMoreElements())
		{
			BTreeTuple current = (BTreeTuple) records.nextElement();
			BufferPage buffer = current.getData();
			if (key.matchesPrefix(current))
			{
				loadFromKey(current);
				deserialize(buffer);
				ret = true;
			}
		}
		// Scan resources are released on both the found and the not-found path.
		records.releaseResources();
		return ret;
	}

	/**
	 * Fetches all rows matching the selected columns.  Columns
	 * not set are not used in the selection.
	 * Specify 0 to return all rows from the catalog.
	 */
	public collxnVector selectRows(int partialColCount) throws dbexcpException {
		String msg = "selectRowArray: Can't create new instance of syscatCatalog.";

		collxnVector ret = new collxnVector(16,16);
		int catId = getCatalogId();

		BTree index = new BTree(catId);
		index.setLogging(true);
		index.setOpMode(1);
		BTreeTuple key = null;
		// For a count of 0 or less the key stays null, which scans the whole catalog and, by the
		// test below, accepts every tuple.
		if (partialColCount > 0)
			key = buildPartialKey(partialColCount);
		index.setKeyCount((short) getColumnCount());
		collxnIEnumerator records = index.scan(key);
		while (records.hasMoreElements())
		{
			BTreeTuple current = (BTreeTuple) records.nextElement();
			BufferPage buffer = current.getData();
			if (key == null || key.matchesPrefix(current))
			{
				CatalogRecordBase rec;
				// Each match becomes a fresh instance of the runtime subclass, so that subclass
				// needs an accessible no-argument constructor; instantiation failures are reported
				// as error 40001.
				try {
					rec = (CatalogRecordBase)getClass().newInstance();
				}
				catch (InstantiationException e)
				{
					throw new dbexcpException(40001, msg);
				}
				catch (IllegalAccessException e)
				{
					throw new dbexcpException(40001, msg);
				}
				rec.loadFromKey(current);
				rec.deserialize(buffer);
				ret.addElement(rec);
			}
			else
			{
				// The loop stops at the first tuple outside the prefix, so only the matching run
				// from the scan's start is collected.
				break;
			}
		}

		records.releaseResources();
		return ret;
	}

	// SCANNING OPERATIONS
	// currently the base just scans all records in the catalog.
	public void openScan() throws dbexcpException {
		// nextRow depends on this having run first, because scanner is null until a scan is
		// opened.
		BTree index = new BTree(getCatalogId());
		index.setLogging(true);
		index.setOpMode(1);

		scanner = index.scan(null);
	}

	/**
	 * Loads the next row into this instance; at the end of the data it closes the scan itself, so
	 * a false return leaves scanner null.
	 */
	public boolean nextRow() throws dbexcpException {
		if (scanner.hasMoreElements())
		{
			BTreeTuple current = (BTreeTuple) scanner.nextElement();
			loadFromKey(current);
			deserialize(current.getData());
			return true;
		}
		closeScan();
		return false;
	}

	public void closeScan() throws dbexcpException {
		// The null check lets this run after nextRow has already closed the scan.
		if (scanner != null)
		{
			scanner.releaseResources();
			scanner = null;
		}
	}



	/**
	 * Updates the entire current row.
	 */
	public void updateRecord() throws dbexcpException {
		int catId = getCatalogId();

		LockManager.getLockManager().lock(null, new LockKey(catId),
					(byte) 2, true, false);

		BTree index = new BTree(catId, catId, 0, 2);
		index.setLogging(true);
		// Uses op mode 4 and the full serialized row, as storeRecord does when not inserting.
		index.setOpMode(4);
		BTreeTuple key = buildKey();
		key.setData(serialize());
		index.setKeyCount((short) getColumnCount());
		index.update(key);
	}

	/**
	 * Subclasses fix the layout: buildKey and loadFromKey must use one column order, serialize and
	 * deserialize one data layout, and buildPartialKey the first n key columns.
	 */
	public abstract int getCatalogId() throws dbexcpException;
	public abstract void loadFromKey(BTreeTuple key) throws dbexcpException;
	public abstract void deserialize(BufferPage page) throws dbexcpException;
	public abstract BTreeTuple buildKey() throws dbexcpException;
	public abstract int getColumnCount();
	public abstract BufferPage serialize() throws dbexcpException;
	public abstract BTreeTuple buildPartialKey(int partialColCount) throws dbexcpException;
}
