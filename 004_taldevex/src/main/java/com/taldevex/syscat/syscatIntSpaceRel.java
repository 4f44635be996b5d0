/*
 * Represents one row of a system catalog with eleven fields and converts it to and from the two
 * parts a b-tree entry holds. LsnFileNum, LsnBytesOffset and StartPage form the key, built by
 * constructKey and read back by extractKeyFlds. The other eight fields are packed into a data
 * buffer by constructData and unpacked by extractDataFromBuffer. A complete record therefore needs
 * both extract calls. genValueVector and genCSVString render all eleven fields as text in the
 * order given by the _POS constants.
 */
package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.UnsupportedEncodingException;

public class syscatIntSpaceRel extends syscatCatalog
{
	
	private bufferRange	m_range;
	int	m_LsnFileNum;
	int	m_LsnBytesOffset;
	int	m_StartPage;
	int	m_EndPage;
	int	m_PageType;
	int	m_ControlPageId;
	int	m_ParentId;
	int	m_ObjectId;
	String	m_ObjectName;
	int	m_IsDeleted;
	int	m_pageCanBeFreed;
	
	/**
	 * KEYS matches the three elements constructKey() adds, and FIELDS matches the eleven values
	 * genValueVector emits.
	 */
	public final int KEYS = 3;
	public final int FIELDS = 11;
	
	/**
	 * Each _POS constant is a field's index in genValueVector's output, with the three key fields
	 * first at 0 to 2.
	 */
	public final int LsnFileNum_POS=0;
	public final int LsnBytesOffset_POS=1;
	public final int StartPage_POS=2;
	public final int EndPage_POS=3;
	public final int PageType_POS=4;
	public final int ControlPageId_POS=5;
	public final int ParentId_POS=6;
	public final int ObjectId_POS=7;
	public final int ObjectName_POS=8;
	public final int IsDeleted_POS=9;
	public final int pageCanBeFreed_POS=10;
	
	public syscatIntSpaceRel()
	{
		
	}
	
	public syscatIntSpaceRel(int LsnFileNum,
							 int LsnBytesOffset,
							 int StartPage,
							 int EndPage,
							 int PageType,
							 int ControlPageId,
							 int ParentId,
							 int ObjectId,
							 String ObjectName,
							 int IsDeleted,
							 int pageCanBeFreed)
	{
		m_LsnFileNum = LsnFileNum;
		m_LsnBytesOffset = LsnBytesOffset;
		m_StartPage = StartPage;
		m_EndPage = EndPage;
		m_PageType = PageType;
		m_ControlPageId = ControlPageId;
		m_ParentId = ParentId;
		m_ObjectId = ObjectId;
		m_ObjectName = ObjectName;
		m_IsDeleted = IsDeleted;
		m_pageCanBeFreed = pageCanBeFreed;
	}
	
	/**
	 * Asks syscatHeaderPageStatic for this catalog's page id by passing a fixed number specific to
	 * this class; any dbexcpException from the lookup propagates to the caller.
	 */
	public int getInternalPageId() throws dbexcpException
	{
		return syscatHeaderPageStatic.getSystemCatalogInternalPageId
				(29);
	}
	
	public final int getLsnFileNum() {
		return m_LsnFileNum; }
	public final void putLsnFileNum(int LsnFileNum) {
		m_LsnFileNum = LsnFileNum; }
	public final int getLsnBytesOffset() {
		return m_LsnBytesOffset; }
	public final void putLsnBytesOffset(int LsnBytesOffset) {
		m_LsnBytesOffset = LsnBytesOffset; }
	public final int getStartPage() {
		return m_StartPage; }
	public final void putStartPage(int StartPage) {
		m_StartPage = StartPage; }
	public final int getEndPage() {
		return m_EndPage; }
	public final void putEndPage(int EndPage) {
		m_EndPage = EndPage; }
	public final int getPageType() {
		return m_PageType; }
	public final void putPageType(int PageType) {
		m_PageType = PageType; }
	public final int getControlPageId() {
		return m_ControlPageId; }
	public final void putControlPageId(int ControlPageId) {
		m_ControlPageId = ControlPageId; }
	public final int getParentId() {
		return m_ParentId; }
	public final void putParentId(int ParentId) {
		m_ParentId = ParentId; }
	public final int getObjectId() {
		return m_ObjectId; }
	public final void putObjectId(int ObjectId) {
		m_ObjectId = ObjectId; }
	public final String getObjectName() {
		return m_ObjectName; }
	public final void putObjectName(String ObjectName) {
		m_ObjectName = ObjectName; }
	public final int getIsDeleted() {
		return m_IsDeleted; }
	public final void putIsDeleted(int IsDeleted) {
		m_IsDeleted = IsDeleted; }
	public final int getPageCanBeFreed() { return m_pageCanBeFreed; }
	public final void putPageCanBeFreed(int pageCanBeFreed)
	{
		m_pageCanBeFreed = pageCanBeFreed; }
	
	/**
	 * Adds the key elements in the order LsnFileNum, LsnBytesOffset, StartPage, which is the order
	 * extractKeyFlds reads back by index.
	 */
	public final btreeKey constructKey() throws dbexcpException {
		btreeKey	pred = new btreeKey();
		pred.addIntElement(m_LsnFileNum);
		pred.addIntElement(m_LsnBytesOffset);
		pred.addIntElement(m_StartPage);
		return pred; }
	
	/**
	 * Builds a prefix key of keyFlds elements. Zero or less gives the full key. After the
	 * decrement, 1 yields only LsnFileNum, 2 yields LsnFileNum and LsnBytesOffset, and 3 or more
	 * yields all three, because the final return ignores larger counts.
	 */
	public final btreeKey constructKey(int keyFlds) throws dbexcpException	{
		btreeKey	pred = new btreeKey();
		if(keyFlds <= 0) {
			return constructKey();
		}
		keyFlds--;
		pred.addIntElement(m_LsnFileNum);
		if(keyFlds == 0) {
			return pred; }
		pred.addIntElement(m_LsnBytesOffset);
		if(keyFlds == 1) {
			return pred; }
		pred.addIntElement(m_StartPage);
		if(keyFlds == 2) {
			return pred; }
		return pred;
	}
	
	/**
	 * Only the non-key fields are written, in the order extractDataFromBuffer reads them. The size
	 * is exact: seven ints at 4 bytes make 28, plus the name's byte length and the size of its
	 * length prefix. A three-byte name gives 31 plus the prefix size.
	 */
	public final bufferRange constructData() throws dbexcpException
	{
		int	endBufferSize = 0;
		int	stripLength = 0;
		int	lastStripLength = 0;
		bufferRange	fieldRange = null;
		
		int bufsize = 0;
		
		bufsize += 4;
		
		bufsize += 4;
		
		bufsize += 4;
		
		bufsize += 4;
		
		bufsize += 4;
		
		String	m_ObjectName_conv;
		try {
			// The name is re-decoded as UTF8 before its length is taken. The length counted is the
			// UTF-8 byte count of this converted string.
			m_ObjectName_conv = new String(m_ObjectName.getBytes("UTF8"),"UTF8");
		}
		catch (java.io.UnsupportedEncodingException e) {
			throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, 
				new Object[] {"UTF8"}); }
		// The same new bufferRange(m_ObjectName_conv) is built again when the name is written, so
		// the length counted here matches the bytes later written.
		int	m_ObjectName_len = new bufferRange(m_ObjectName_conv).getLength();
		// The prefix size is computed from the length value itself rather than being a fixed
		// count.
		int	m_ObjectName_lenSize = bufferRange.sizeofVariableShort(m_ObjectName_len);
		bufsize += (m_ObjectName_len + m_ObjectName_lenSize);
		
		bufsize += 4;
		
		bufsize += 4;
		
		byte[] data;
		// The array is sized to exactly the fields written below, so adding a write to this
		// sequence needs a matching bufsize increment or the stream overruns the array.
		data = new byte[bufsize];
		
		bufferRange	myrange = new bufferRange(data);
		bufferOutputStream	fos = new bufferOutputStream(myrange);
		
		fos.putInt(m_EndPage);
		
		fos.putInt(m_PageType);
		
		fos.putInt(m_ControlPageId);
		
		fos.putInt(m_ParentId);
		
		fos.putInt(m_ObjectId);
		
		if (m_ObjectName_conv == null)
			m_ObjectName_conv = "";
		
		// The length prefix lets getBufferWithLength in extractDataFromBuffer find where the name
		// ends and the two trailing ints begin.
		fos.putBufferWithLength(new bufferRange(m_ObjectName_conv));
		
		fos.putInt(m_IsDeleted);
		
		fos.putInt(m_pageCanBeFreed);
		
		return myrange; }
	
	/**
	 * Reads only the non-key fields, from a buffer laid out by constructData. The key fields are
	 * left unchanged and are set only by extractKeyFlds.
	 */
	public final void extractDataFromBuffer(bufferRange data) throws dbexcpException
	{
		bufferInputStream bis = new bufferInputStream(data);
		
		m_EndPage = bis.getInt();
		
		m_PageType = bis.getInt();
		
		m_ControlPageId = bis.getInt();
		
		m_ParentId = bis.getInt();
		
		m_ObjectId = bis.getInt();
		
		bufferRange	m_ObjectName_range = bis.getBufferWithLength();
		// The name bytes are turned back into a String by convertToString, which reverses the
		// bufferRange built from the string in constructData.
		m_ObjectName = m_ObjectName_range.convertToString();
		
		m_IsDeleted = bis.getInt();
		
		m_pageCanBeFreed = bis.getInt();
		
	}
	
	
	/**
	 * Reads elements 0, 1 and 2 by index, so the key must carry all three, as constructKey()
	 * builds them. A prefix key from constructKey(1) or constructKey(2) has fewer elements.
	 */
	public final void extractKeyFlds(btreeKey theKey) throws dbexcpException
	{
		
		m_LsnFileNum = theKey.getIntElement(0);
		
		m_LsnBytesOffset = theKey.getIntElement(1);
		
		m_StartPage = theKey.getIntElement(2);
	}
	
	
	/**
	 * The name is added as is rather than through Integer.toString, so a null name stays null in
	 * the vector.
	 */
	public collxnVector genValueVector()
	{
		collxnVector	vect = new collxnVector();
		vect.addElement(Integer.toString(m_LsnFileNum));
		vect.addElement(Integer.toString(m_LsnBytesOffset));
		vect.addElement(Integer.toString(m_StartPage));
		vect.addElement(Integer.toString(m_EndPage));
		vect.addElement(Integer.toString(m_PageType));
		vect.addElement(Integer.toString(m_ControlPageId));
		vect.addElement(Integer.toString(m_ParentId));
		vect.addElement(Integer.toString(m_ObjectId));
		vect.addElement(m_ObjectName);
		vect.addElement(Integer.toString(m_IsDeleted));
		vect.addElement(Integer.toString(m_pageCanBeFreed));
		return(vect); }
	
	
	/**
	 * Produces the CSV text by passing the eleven-entry vector to syscatStatic.genCSVString.
	 */
	public String genCSVString() throws dbexcpException
	{
		return(syscatStatic.genCSVString(genValueVector())); }
	
}
