/*
 * Removes a table: a nonzero ordinal counts as having storage, which StorageInfo drops before the
 * descriptor's own delete runs.
 */
package com.taldevex.syscat;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.table.StorageInfo;

public class TableDropper {
	IndexColumnDescriptor table;

	public TableDropper(IndexColumnDescriptor table) {
		this.table = table;
	}

	public void drop() throws dbexcpException {
	    StorageInfo tableStorage;

	    //drop the storage
	    if (table.getOrdinal() != 0)
	    {
	    	tableStorage = new StorageInfo(table.getOrdinal());
	    	tableStorage.drop();
	    }

	    table.delete();
	}
}
