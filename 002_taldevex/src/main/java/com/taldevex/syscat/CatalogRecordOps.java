package com.taldevex.syscat;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Operations each catalog record type supplies so the shared B-tree code can store it.
 */
public interface CatalogRecordOps
{

	/**
	* Returns the number of columns in the catalog record.
	*/
	public abstract int getColumnCount();

	/**
	* Returns the catalog id used by subsequent operations.
	*/
	public abstract int getCatalogId() throws dbexcpException;

	/**
	 * The key columns must be added in the order that loadFromKey reads them.
	 */
	public abstract BTreeTuple buildKey() throws dbexcpException;

	public abstract BufferPage serialize() throws dbexcpException;

	public abstract void loadFromKey(BTreeTuple key) throws dbexcpException;

	/**
	 * Must read the buffer in the same order serialize writes it.
	 */
	public abstract void deserialize(BufferPage page) throws dbexcpException;

	/**
	 * A count of zero or less returns the full key.
	 */
	public abstract BTreeTuple buildPartialKey(int col_num) throws dbexcpException;

}
