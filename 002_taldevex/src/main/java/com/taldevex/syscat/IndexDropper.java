/*
 * Removes an index: a nonzero page number means storage exists, which TempStorage drops before the
 * descriptor's own delete runs.
 */
package com.taldevex.syscat;

import com.taldevex.btree.TempStorage;
import com.taldevex.dbexcp.dbexcpException;

public class IndexDropper {
	IndexDescriptor index;

	public IndexDropper(IndexDescriptor index) {
		this.index = index;
	}

	public void drop() throws dbexcpException {

		if(index.getPageNo() != 0)
		{
			TempStorage store = new TempStorage(index.getPageNo());
			store.drop();
		}

		index.delete();
	}
}
