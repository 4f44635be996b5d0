/*
 * Represents one system catalog row keyed by a page size id, with the page size and a maximum file
 * id as data. constructKey and extractKeyFlds handle the single-int key. constructData writes the
 * two data ints, and extractDataFromBuffer reads them back. It also accepts a record holding only
 * the page size and sets the file id to 0. genValueVector and genCSVString render the three fields
 * as text.
 */
package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

public class syscatPageSizeMap extends syscatCatalog
{
	
	private bufferRange	m_range;
	int	m_pageSizeId;
	int	m_PageSize;
	int	m_MaxFileId;
	
	/**
	 * KEYS counts the single key element, and FIELDS counts the three values genValueVector emits.
	 */
	public final int KEYS = 1;
	public final int FIELDS = 3;
	
	public final int pageSizeId_POS=0;
	public final int PageSize_POS=1;
	public final int MaxFileId_POS=2;
	
	public syscatPageSizeMap()
	{
		
	}
	
	public syscatPageSizeMap(int pageSizeId,
							 int PageSize,
							 int MaxFileId)
	{
		m_pageSizeId = pageSizeId;
		m_PageSize = PageSize;
		m_MaxFileId = MaxFileId;
	}
	
	/**
	 * Asks syscatHeaderPageStatic for this catalog's page id by passing a fixed number specific to
	 * this class; any dbexcpException from the lookup propagates.
	 */
	public int getInternalPageId() throws dbexcpException
	{
		return syscatHeaderPageStatic.getSystemCatalogInternalPageId
				(26);
	}
	
	public final int getPageSizeId() {
		return m_pageSizeId; }
	public final void putPageSizeId(int pageSizeId) {
		m_pageSizeId = pageSizeId; }
	public final int getPageSize() {
		return m_PageSize; }
	public final void putPageSize(int PageSize) {
		m_PageSize = PageSize; }
	public final int getMaxFileId() {
		return m_MaxFileId; }
	public final void putMaxFileId(int MaxFileId) {
		m_MaxFileId = MaxFileId; }
	
	public final btreeKey constructKey() throws dbexcpException {
		btreeKey	pred = new btreeKey();
		pred.addIntElement(m_pageSizeId);
		return pred; }
	
	/**
	 * With only one key field, any positive keyFlds gives the same one-element key as
	 * constructKey(), and zero or less delegates to constructKey() directly.
	 */
	public final btreeKey constructKey(int keyFlds) throws dbexcpException	{
		btreeKey	pred = new btreeKey();
		if(keyFlds <= 0) {
			return constructKey();
		}
		keyFlds--;
		pred.addIntElement(m_pageSizeId);
		if(keyFlds == 0) {
			return pred; }
		return pred;
	}
	
	/**
	 * Always writes 8 bytes, PageSize then MaxFileId, so records built here always take the
	 * two-int path when read back.
	 */
	public final bufferRange constructData() throws dbexcpException
	{
		int	endBufferSize = 0;
		int	stripLength = 0;
		int	lastStripLength = 0;
		
		int bufsize = 0;
		
		bufsize += 4;
		
		bufsize += 4;
		
		byte[] data;
		data = new byte[bufsize];
		
		bufferRange	myrange = new bufferRange(data);
		bufferOutputStream	fos = new bufferOutputStream(myrange);
		
		fos.putInt(m_PageSize);
		
		fos.putInt(m_MaxFileId);
		
		return myrange; }
	
	public final void extractDataFromBuffer(bufferRange data) throws dbexcpException
	{
		bufferInputStream bis = new bufferInputStream(data);
		
		m_PageSize = bis.getInt();
		
		// Older records may lack the max file id
		if (bis.getRemaining() > 0)
		{
			// An 8-byte record from constructData reaches this branch, and the second int is read
			// as MaxFileId.
			m_MaxFileId = bis.getInt();
		}
		else
		{
			// A 4-byte record holds only PageSize. MaxFileId is set to 0 explicitly so the object
			// does not keep a value from an earlier extraction.
			m_MaxFileId = 0;
		}
		
	}
	
	
	/**
	 * Reads only element 0, so any key from either constructKey overload can be passed.
	 */
	public final void extractKeyFlds(btreeKey theKey) throws dbexcpException
	{
		
		m_pageSizeId = theKey.getIntElement(0);
	}
	
	
	/**
	 * Renders the three fields as decimal strings in _POS order; for example, a page size of 4096
	 * appears as "4096".
	 */
	public collxnVector genValueVector()
	{
		collxnVector	vect = new collxnVector();
		vect.addElement(Integer.toString(m_pageSizeId));
		vect.addElement(Integer.toString(m_PageSize));
		vect.addElement(Integer.toString(m_MaxFileId));
		return(vect); }
	
	
	public String genCSVString() throws dbexcpException
	{
		return(syscatStatic.genCSVString(genValueVector())); }
	
}
