/*
 * Contract for a system catalog row: find its B-tree root page, build a full or partial key,
 * serialize the data part, and rebuild fields from key and data.
 */
package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

public
interface syscatICatalog 
{
	int getInternalPageId()
		throws dbexcpException;

	btreeKey constructKey()
		throws dbexcpException;
	
	btreeKey constructKey(int keyPrefixCount)
		throws dbexcpException;
	
	bufferRange constructData()
		throws dbexcpException;

	void extractKeyFlds(btreeKey key)
		throws dbexcpException;

	void extractDataFromBuffer(bufferRange buffer)
		throws dbexcpException;
}
