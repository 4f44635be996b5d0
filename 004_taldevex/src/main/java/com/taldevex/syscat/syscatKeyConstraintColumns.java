/*
 * Represents one system catalog row that links a key constraint to one of its columns. Four ints
 * form the b-tree key: schemaId, tableId, constraintId and columnId. The data part holds only the
 * short ordinal position. constructKey and extractKeyFlds convert the key in both directions, and
 * constructData and extractDataFromBuffer do the same for the data. A complete record needs both
 * extract calls. genValueVector and genCSVString render the five fields as text in _POS order.
 */
package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

public class syscatKeyConstraintColumns extends syscatCatalog
{
	
	private bufferRange	m_range;
	int	m_schemaId;
	int	m_tableId;
	int	m_constraintId;
	int	m_columnId;
	short	m_ordinalPosition;
	
	/**
	 * KEYS counts the four elements constructKey() adds, and FIELDS counts the five values
	 * genValueVector emits.
	 */
	public final int KEYS = 4;
	public final int FIELDS = 5;
	
	/**
	 * Each _POS constant is a field's index in genValueVector's output, with the key fields at 0
	 * to 3 and the data field last.
	 */
	public final int schemaId_POS=0;
	public final int tableId_POS=1;
	public final int constraintId_POS=2;
	public final int columnId_POS=3;
	public final int ordinalPosition_POS=4;
	
	public syscatKeyConstraintColumns()
	{
		
	}
	
	public syscatKeyConstraintColumns(int schemaId,
									  int tableId,
									  int constraintId,
									  int columnId,
									  short ordinalPosition)
	{
		m_schemaId = schemaId;
		m_tableId = tableId;
		m_constraintId = constraintId;
		m_columnId = columnId;
		m_ordinalPosition = ordinalPosition;
	}
	
	/**
	 * Asks syscatHeaderPageStatic for this catalog's page id by passing a fixed number specific to
	 * this class; any dbexcpException from the lookup propagates.
	 */
	public int getInternalPageId() throws dbexcpException
	{
		return syscatHeaderPageStatic.getSystemCatalogInternalPageId
				(10);
	}
	
	public final int getSchemaId() {
		return m_schemaId; }
	public final void putSchemaId(int schemaId) {
		m_schemaId = schemaId; }
	public final int getTableId() {
		return m_tableId; }
	public final void putTableId(int tableId) {
		m_tableId = tableId; }
	public final int getConstraintId() {
		return m_constraintId; }
	public final void putConstraintId(int constraintId) {
		m_constraintId = constraintId; }
	public final int getColumnId() {
		return m_columnId; }
	public final void putColumnId(int columnId) {
		m_columnId = columnId; }
	public final short getOrdinalPosition() {
		return m_ordinalPosition; }
	public final void putOrdinalPosition(short ordinalPosition) {
		m_ordinalPosition = ordinalPosition; }
	
	/**
	 * The element order schemaId, tableId, constraintId, columnId is the order extractKeyFlds
	 * reads back by index.
	 */
	public final btreeKey constructKey() throws dbexcpException {
		btreeKey	pred = new btreeKey();
		pred.addIntElement(m_schemaId);
		pred.addIntElement(m_tableId);
		pred.addIntElement(m_constraintId);
		pred.addIntElement(m_columnId);
		return pred; }
	
	/**
	 * Builds a prefix key for partial matches. Zero or less gives the full key. After the
	 * decrement, 1 yields schemaId alone, 2 adds tableId, 3 adds constraintId, and 4 or more
	 * yields all four, because the final return ignores larger counts.
	 */
	public final btreeKey constructKey(int keyFlds) throws dbexcpException	{
		btreeKey	pred = new btreeKey();
		if(keyFlds <= 0) {
			return constructKey();
		}
		keyFlds--;
		pred.addIntElement(m_schemaId);
		if(keyFlds == 0) {
			return pred; }
		pred.addIntElement(m_tableId);
		if(keyFlds == 1) {
			return pred; }
		pred.addIntElement(m_constraintId);
		if(keyFlds == 2) {
			return pred; }
		pred.addIntElement(m_columnId);
		if(keyFlds == 3) {
			return pred; }
		return pred;
	}
	
	/**
	 * The data is the ordinal position alone, written as a two-byte short, so the buffer is always
	 * exactly 2 bytes.
	 */
	public final bufferRange constructData() throws dbexcpException
	{
		int	endBufferSize = 0;
		int	stripLength = 0;
		int	lastStripLength = 0;
		
		int bufsize = 0;
		
		bufsize += 2;
		
		byte[] data;
		data = new byte[bufsize];
		
		bufferRange	myrange = new bufferRange(data);
		bufferOutputStream	fos = new bufferOutputStream(myrange);
		
		fos.putShort(m_ordinalPosition);
		
		return myrange; }
	
	/**
	 * Reads back only the short written by constructData. The four key fields are set only by
	 * extractKeyFlds.
	 */
	public final void extractDataFromBuffer(bufferRange data) throws dbexcpException
	{
		bufferInputStream bis = new bufferInputStream(data);
		
		m_ordinalPosition = bis.getShort();
		
	}
	
	
	/**
	 * Reads elements 0 to 3 by index, so the key must carry all four, as constructKey() builds
	 * them.
	 */
	public final void extractKeyFlds(btreeKey theKey) throws dbexcpException
	{
		
		m_schemaId = theKey.getIntElement(0);
		
		m_tableId = theKey.getIntElement(1);
		
		m_constraintId = theKey.getIntElement(2);
		
		m_columnId = theKey.getIntElement(3);
	}
	
	
	/**
	 * The short ordinal position is widened to int by Integer.toString, so a position of 3 appears
	 * as "3".
	 */
	public collxnVector genValueVector()
	{
		collxnVector	vect = new collxnVector();
		vect.addElement(Integer.toString(m_schemaId));
		vect.addElement(Integer.toString(m_tableId));
		vect.addElement(Integer.toString(m_constraintId));
		vect.addElement(Integer.toString(m_columnId));
		vect.addElement(Integer.toString(m_ordinalPosition));
		return(vect); }
	
	
	public String genCSVString() throws dbexcpException
	{
		return(syscatStatic.genCSVString(genValueVector())); }
	
}
