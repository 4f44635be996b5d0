/*
 * Holds one row of the indexes catalog. Table id and index name form the B-tree key. Six ints, a
 * column-list buffer and the creation time form the data value. constructKey and constructData
 * build the stored key and value, and extractKeyFlds and extractDataFromBuffer rebuild the fields
 * in the same order. syscatIndexesExtention drops an index by removing the B-tree at m_firstPage
 * and then deleting this row.
 */
package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

public
class syscatIndexes extends syscatCatalog 
{ 
	private bufferRange m_range;
	int m_tableId; 
	String m_indexName; 
	int m_indexId; 
	int m_indexSchemaId; 
	/**
	 * Page id of the index's own B-tree. The drop path passes it to btreeCreate to remove that
	 * tree.
	 */
	int m_firstPage; 
	int m_indexType; 
	int m_indexOrgType; 
	int m_indexPageSize; 
	/**
	 * The column list is kept as raw bytes. It is stored with a length prefix, read back as a
	 * buffer, and not parsed here.
	 */
	bufferRange m_colListBuf; 
	dtDateTime m_crtTime; 
	/**
	 * KEYS is the number of key elements, table id and index name. The drop path passes it to
	 * deleteRow.
	 */
	public final int KEYS=2; 
	public final int FIELDS=10;

	public final int tableId_POS=0; 
	public final int indexName_POS=1; 
	public final int indexId_POS=2; 
	public final int indexSchemaId_POS=3; 
	public final int firstPage_POS=4; 
	public final int indexType_POS=5; 
	public final int indexOrgType_POS=6; 
	public final int indexPageSize_POS=7; 
	public final int colListBuf_POS=8; 
	public final int crtTime_POS=9;

	public syscatIndexes()
	{
	}

	public syscatIndexes(int p_tableId,
		String p_indexName,
		int p_indexId,
		int p_indexSchemaId,
		int p_firstPage,
		int p_indexType,
		int p_indexOrgType,
		int p_indexPageSize,
		bufferRange p_colListBuf,
		dtDateTime p_crtTime
) 
	{
		m_tableId=p_tableId;
		m_indexName=p_indexName;
		m_indexId=p_indexId;
		m_indexSchemaId=p_indexSchemaId;
		m_firstPage=p_firstPage;
		m_indexType=p_indexType;
		m_indexOrgType=p_indexOrgType;
		m_indexPageSize=p_indexPageSize;
		m_colListBuf=p_colListBuf;
		m_crtTime=p_crtTime;

	}

	public int getInternalPageId()
		throws dbexcpException
	{
		// This catalog's B-tree root comes from slot 4 of the header page.
		return syscatHeaderPageStatic.getSystemCatalogInternalPageId(4);
	}

	public final int getTableId() 
	{
		return m_tableId;
	}
	
	public final void putTableId(int m_tableId)
	{
		this.m_tableId = m_tableId;
	}
	
	public final String getIndexName() 
	{
		return m_indexName;
	}
	
	public final void putIndexName(String m_indexName)
	{
		this.m_indexName = m_indexName;
	}
	
	public final int getIndexId() 
	{
		return m_indexId;
	}
	
	public final void putIndexId(int m_indexId)
	{
		this.m_indexId = m_indexId;
	}
	
	public final int getIndexSchemaId() 
	{
		return m_indexSchemaId;
	}
	
	public final void putIndexSchemaId(int m_indexSchemaId)
	{
		this.m_indexSchemaId = m_indexSchemaId;
	}
	
	public final int getFirstPage() 
	{
		return m_firstPage;
	}
	
	public final void putFirstPage(int m_firstPage)
	{
		this.m_firstPage = m_firstPage;
	}
	
	public final int getIndexType() 
	{
		return m_indexType;
	}
	
	public final void putIndexType(int m_indexType)
	{
		this.m_indexType = m_indexType;
	}
	
	public final int getIndexOrgType() 
	{
		return m_indexOrgType;
	}
	
	public final void putIndexOrgType(int m_indexOrgType)
	{
		this.m_indexOrgType = m_indexOrgType;
	}
	
	public final int getIndexPageSize() 
	{
		return m_indexPageSize;
	}
	
	public final void putIndexPageSize(int m_indexPageSize)
	{
		this.m_indexPageSize = m_indexPageSize;
	}
	
	public final bufferRange getColListBuf() 
	{
		return m_colListBuf;
	}
	
	public final void putColListBuf(bufferRange m_colListBuf)
	{
		this.m_colListBuf = m_colListBuf;
	}
	
	public final dtDateTime getCrtTime() 
	{
		return m_crtTime;
	}
	
	public final void putCrtTime(dtDateTime m_crtTime)
	{
		this.m_crtTime = m_crtTime;
	}
	
	public final btreeKey constructKey() throws dbexcpException 
	{
		btreeKey key = new btreeKey();
		key.addIntElement(m_tableId);
		key.addStringElement(m_indexName);
		return key;
	}
	
	/**
	 * Builds a key from the first keyPrefixCount elements. A count of 1 gives only the table id,
	 * and 2 or more gives both elements. Zero or less returns the full key.
	 */
	public final btreeKey constructKey(int keyPrefixCount) throws dbexcpException 
	{
		btreeKey key = new btreeKey();
			
		if (keyPrefixCount <= 0) 
			return constructKey();
		keyPrefixCount--;
	
		key.addIntElement(m_tableId);

		if (keyPrefixCount == 0)
			return key;

		key.addStringElement(m_indexName);

		if (keyPrefixCount == 1)
			return key;
		return key;
	}
	
	/**
	 * Size is computed before allocation: 24 bytes for the six ints, plus each variable part's
	 * length and its prefix. For column-list length c and time length t, the size is 24 + c +
	 * sizeofVariableShort(c) + t + sizeofVariableShort(t).
	 */
	public final bufferRange constructData() throws dbexcpException 
	{
		int headerSize = 0;
		int trailerSize = 0;
		int totalDataSize = 0;
		headerSize = 24;
		int colListBufLen=m_colListBuf.getLength(); 
		totalDataSize=headerSize; 
		totalDataSize+=colListBufLen+bufferRange.sizeofVariableShort(colListBufLen); 
		int crtTimeLen=m_crtTime.getBufferRange().getLength(); 
		totalDataSize+=crtTimeLen+bufferRange.sizeofVariableShort(crtTimeLen);
		headerSize = totalDataSize;
		byte[] data = new byte[totalDataSize];
		bufferRange range = new bufferRange(data);
		bufferOutputStream out = new bufferOutputStream(range);

		// The six ints must come before the two variable-length parts, because
		// extractDataFromBuffer reads them at fixed offsets before the length-prefixed data.
		out.putInt(m_indexId);
		out.putInt(m_indexSchemaId);
		out.putInt(m_firstPage);
		out.putInt(m_indexType);
		out.putInt(m_indexOrgType);
		out.putInt(m_indexPageSize);
		out.putBufferWithLength(m_colListBuf);
		out.putBufferWithLength(m_crtTime.getBufferRange());
		return range;
	}
	
	public final void extractDataFromBuffer(bufferRange range) throws dbexcpException 
	{
		bufferInputStream in = new bufferInputStream(range);

		// Reads follow constructData's order exactly. Changing the order in one method without the
		// other would assign bytes to the wrong fields.
		m_indexId=in.getInt();
		m_indexSchemaId=in.getInt();
		m_firstPage=in.getInt();
		m_indexType=in.getInt();
		m_indexOrgType=in.getInt();
		m_indexPageSize=in.getInt();
		m_colListBuf = in.getBufferWithLength();
		// A new dtDateTime is created and filled from the length-prefixed bytes, so each call
		// replaces the previous creation-time object.
		m_crtTime=new dtDateTime();
		m_crtTime.setBufferRange(in.getBufferWithLength());
	}
	
	public final void extractKeyFlds(btreeKey key) throws dbexcpException 
	{
		// The table id is element 0 and the index name is element 1, as constructKey adds them.
		m_tableId=key.getIntElement(0);
		m_indexName=key.getStringElement(1);
	}
	
	public collxnVector genValueVector()
	{
		collxnVector vec=new collxnVector();

		vec.addElement(Integer.toString(m_tableId));

		vec.addElement(m_indexName);

		vec.addElement(Integer.toString(m_indexId));

		vec.addElement(Integer.toString(m_indexSchemaId));

		vec.addElement(Integer.toString(m_firstPage));

		vec.addElement(Integer.toString(m_indexType));

		vec.addElement(Integer.toString(m_indexOrgType));

		vec.addElement(Integer.toString(m_indexPageSize));

		// The column list appears in text form as the buffer's own toString output.
		vec.addElement(m_colListBuf.toString());

		vec.addElement(m_crtTime.toString());

		return vec;
	}
	
	public String genCSVString()
		throws dbexcpException
	{
		return(syscatStatic.genCSVString(genValueVector()));
	}
}
