package com.taldevex.btree;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cachePageTypes;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dpage.dpageDataPageFactory;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLogRecord;
import com.taldevex.wal.walManager;

import java.util.Locale;

/**
 * Write-ahead log record for btree operations: key inserts and deletes,
 * page splits, page flags, page headers and control page changes.
 **/
public class btreeLog 
	extends walLogRecord 
	implements btreeLogConstants {
	/**
	 * Key field of the current record; set when a key buffer is allocated for writing or when a
	 * key is rebuilt from the log on recovery.
	 */
	btreeKeyField m_Field;
	walManager m_wm = walManager.getWalManager();

	/**
	 * Page the current recovery step applies to; stays null when the page type is neither 5 nor 6,
	 * or when undo finds the page links changed.
	 */
	btreePage m_Page;
	///////////////////////////////////////////////////////////////////////////
	// Page info read back from the log record
	///////////////////////////////////////////////////////////////////////////
	private int m_ControlPageId;
	private int m_PreviousPageId;
	private int m_NextPageId;
	private boolean m_LeafPageFlag;
	private boolean m_IncludeDataFlag;
	private boolean m_EndPageFlag;
	private collxnVector m_Vec;
	///////////////////////////////////////////////////////////////////////////


	private static dpageDataPageFactory m_DataPageFactory = 
		new dpageDataPageFactory();


	/**
	* Default constructor
	*/
	public btreeLog() {
	}
	
	/**
	* Constructor with initial walLogRecord 
	*
	* @param	l - initial log
	*/
	public btreeLog(walLogRecord l) throws dbexcpException {
		this();
		duplicate(l);
	}

	/**
	* Return the log class type of btree log records.
	*
	* @return the btree log class type
	*/
	public byte getClassType() {
		return BTREE_LOG_CLASS;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// REDO
	///////////////////////////////////////////////////////////////////////////
	/**
	* Redo the log in the appropriate method
	*/
	public void redo() throws dbexcpException {
	
		// Page ids of zero or less skip the redo check and always go to the type switch.
		if ( (getPageId() > 0) && !verifyRedo() )
			return;
			
		switch(getRecType()) {			
			case WAL_LOG_TYPE_ADD: // insert key
				rcvInsertKey(true);
				return;
								
			case WAL_LOG_TYPE_DELETE: // delete key
				rcvDeleteKey(true);
				return;
								
			case WAL_LOG_TYPE_CPMOD: // control page modification
				redoCPMod();
				return;
								
 			case WAL_LOG_TYPE_PAGESPLIT:
				// old page split 
				redoOldPageSplit();
				return;			
				
			case WAL_LOG_TYPE_PAGESPLIT_NP:
				// new page split 
				recPageSplit(true);
				return;			
				
 			case WAL_LOG_TYPE_PAGEFLAGS: // page flags
				redoPageFlags();
				return;
	
			case WAL_LOG_TYPE_BTREEHDR: // btree header
				redoBtreeHdr();
				return;	
				
			case WAL_LOG_TYPE_COMPENSATION:
				// Type 5 carries nothing to replay here; both branches just return.
				if (getBufferRange() == null)
					return;
				return;
							
			default:
				System.out.println(" Btree redo: unknow type " + getRecType());
				return;
			}					
	}

	///////////////////////////////////////////////////////////////////////////
	// UNDO
	///////////////////////////////////////////////////////////////////////////
	/**
	* Undo the log based upon the type.
	*/
	public void undo() throws dbexcpException {
		
		switch(getRecType()) {
		case WAL_LOG_TYPE_ADD: // insert key
			rcvDeleteKey(false);
			return;
			
		case WAL_LOG_TYPE_DELETE: // delete key
			rcvInsertKey(false);
			return;
			
		case WAL_LOG_TYPE_CPMOD: // control page modification
			undoCPMod();
			return;
			
		default:
			System.out.println(" Btree undo: unknown type " + getRecType());
			return;
		}
	}
		
	///////////////////////////////////////////////////////////////////////////
	//  WRITE OPERATIONS
	///////////////////////////////////////////////////////////////////////////

    public void writeCPRedoLog
		(
		btreeControlPage cp, 
		int[] sfsArray, 
		int[] typesArray,
		Locale locale
		)
		throws dbexcpException {

		// A null locale is logged as an empty range, which redo reads as "leave the locale unset".
		bufferRange localeBR = 
			(locale == null) ? new bufferRange() : 
				new bufferRange(locale.getLanguage() + locale.getCountry());

		// Layout: mod byte, SF count, SF ints, type count, type ints, then the locale with its
		// length. For example 2 SFs and 3 types with locale "enUS" give 1+4+8+4+12 bytes plus the
		// locale's stored size.
		byte[] buf =	new byte
				[	1	+ // UPD_SF
					4	+ // NUM_COLS (for SF)
					sfsArray.length * 4 + // SF array
					4	+ // NUM_COLS (for TYPES)
					typesArray.length * 4 +	// TYPES Array
					localeBR.getVarLenStorageSize()	// Locale
				];
	
		this.setBufferRange(new bufferRange(buf));
		bufferOutputStream bos = new bufferOutputStream(this.getBufferRange());
		bos.putByte(BTREE_SF_SET);
		bos.putInt(sfsArray.length);
		for (int i = 0; i < sfsArray.length; i++)
			bos.putInt(sfsArray[i]);
		bos.putInt(typesArray.length);
		for (int i = 0; i < typesArray.length; i++)
			bos.putInt(typesArray[i]);
		bos.putBufferWithLength(localeBR);
		// call superclass
		this.writeRedoLog(cp, WAL_LOG_TYPE_CPMOD);
	}
	
	
    static btreeLog getDeferLog() {
		// Only valid when the current transaction's defer log was set by prepareInsLog; the cast
		// fails for any other record type.
		btreeLog defLog = (btreeLog) getCurrentTransaction().getDeferLog();
		return defLog;
    }

	/**
	* Write a redo log record
	*
	* @param	leftPage page as left page
	* @param	rightPage page as right page
	* @return	void
	*/
	void writePageSplitLog
			(
			btreePage leftPage, 
			btreePage rightPage
			) 
			throws dbexcpException {
		
		buildLogDataForPageSplit(leftPage, rightPage);
		//put the buffer in the log
		writeRedoLog(leftPage, WAL_LOG_TYPE_PAGESPLIT);
	}
	
	/*
	 * Write redoable, undoable log record that makes sure
	 * complete page state is recorded.
	 */
	void writePageSplitNPLog
			(
			btreePage p, 
			btreePage p1
			) 
			throws dbexcpException {
		
		// Record layout: left page id, right page's control page id, flags byte, key count, then
		// every key of the right page in order.
		buildLogDataForPageSplitNP(p.getPageId(), p1);
		// put the buffer in the log
		writeRedoUndoLog(p1, WAL_LOG_TYPE_PAGESPLIT_NP);
	}
			
	void writeFlagsLog(btreePage p) throws dbexcpException {
				
		this.setBufferRange(new bufferRange(new byte[1]));
		// 1 byte though only 3 bits used
		putPageFlags(p, new bufferOutputStream(this.getBufferRange()));
		writeRedoLog(p, WAL_LOG_TYPE_PAGEFLAGS);
	}
	
	void writeBtreeHdrLog(btreePage p) throws dbexcpException {
		// Control page id (4 bytes) followed by one flags byte, matching what redoBtreeHdr reads
		// back.
		setBufferRange(new bufferRange(new byte[5])); // int + byte
		bufferOutputStream bos = new bufferOutputStream(this.getBufferRange());
		bos.putInt(p.getControlPageId());
		putPageFlags(p, bos);
		writeRedoLog(p, WAL_LOG_TYPE_BTREEHDR);
	}
		

	/**
	* INCSF, SINGCOUNT, PAGECOUNT, INDEXLEVEL
	*/
	void writeCPLog(btreeControlPage cp, byte modType, int iLevel, int iSTree) throws dbexcpException {
		// For any other mod type the buffer stays zero length, and the putByte call below then has
		// no room to write.
		int iSize = 0;
		switch (modType) {
		case BTREE_SF_INC:
		case BTREE_PAGECOUNT:
			// The byte is the mod type; the two ints are iLevel and iSTree, read back by redo as
			// offset and value.
			iSize = 1 + 2 * 4; // byte + 2 ints
			break;
		case BTREE_SF_COUNT:
		case BTREE_INDEXLEVEL:
			iSize = 1 + 4; // byte + int
			break;
		default:
			break;
		}

		setBufferRange(new bufferRange(new byte[iSize]));
		bufferOutputStream bos = new bufferOutputStream(this.getBufferRange());
		bos.putByte(modType);
		bos.putInt(iLevel);
		switch (modType) {
		case BTREE_SF_INC:
		case BTREE_PAGECOUNT:
			bos.putInt(iSTree);
			break;
		default:
			break;
		}
		writeRedoUndoLog(cp, WAL_LOG_TYPE_CPMOD);
	}
    
    /**
     * Only the mod type is logged, so redo of BTREE_INDEXLEVEL can only add one level and cannot
     * restore a given value.
     */
    void writeCPRedoLog(btreeControlPage cp, byte modType) throws dbexcpException {
		// BTREE_INDEXLEVEL
		setBufferRange(new bufferRange(new byte[1]));
		bufferOutputStream bos = new bufferOutputStream(this.getBufferRange());
		bos.putByte(modType);
		writeRedoLog(cp, WAL_LOG_TYPE_CPMOD);
    }


	///////////////////////////////////////////////////////////////////////////	
	// UNDO, CLR Write operations
	///////////////////////////////////////////////////////////////////////////	
	protected void prepareInsLog(btreeKey k, btreePage data) throws dbexcpException {
		buildLogDataBR(k, data);	
		populateLogWithPageInfo(data);
		
		// The record is kept as the transaction's defer log and written later by writeDeferLog,
		// which clears it again.
		getCurrentTransaction().setDeferLog(this); // only used if not a CLR
	}

	/**
	 * Writes insert mutation to transaction log.
	 */
	protected void writeInsLog(btreeKey k, btreePage data) throws dbexcpException {
		writeInsLog(k, data, this.getCurrentTransaction());
		
	}
	/**
	 * Writes insert mutation on transaction associated with given Log.
	 */
	protected void writeInsLog(btreeKey k, btreePage data, btreeLog Log) throws dbexcpException {
		writeInsLog(k, data, Log, this.getCurrentTransaction());	
	}
	
	/**
	 * Writes insert mutation on given transaction associated with Log.
	 */
	protected void writeInsLog(btreeKey k, btreePage data, btreeLog Log, transxnBase tx) throws dbexcpException {
		// A null Log means a plain redo/undo record on tx; otherwise a compensation record
		// pointing at Log is written and tx is ignored.
		if (Log == null)
			writeInsLog(k, data, tx);
		else
			writeInsClrLog(k, data, Log);	
	}
	
	
	/**
	 *Writes insert mutation on given transaction.
	 */
	protected void writeInsLog(btreeKey k, btreePage data, transxnBase tx) throws dbexcpException {
		buildLogDataBR(k, data); 
		writeRedoUndoLog(data, WAL_LOG_TYPE_ADD, tx);
	}

	/** Writes CLR for insert operation */
	protected void writeInsClrLog(btreeKey k, 
								  btreePage data,
						          btreeLog udoLog) throws dbexcpException {
		buildLogDataBR(k, data); 
		writeClrLog(data, WAL_LOG_TYPE_ADD, udoLog);
	}
	

	/** Writes CLR for a deferred (index) insert */
	protected void writeDeferLog(btreeLog defLog) throws dbexcpException {
		// The page is pinned only while the record is written and is released right after.
		cacheCorePage pg = btreeStatic.getPage(this.getPageId());

	    if (defLog == null)
    		writeRedoUndoLog(pg, WAL_LOG_TYPE_ADD);
    	else
    		writeClrLog(pg, WAL_LOG_TYPE_ADD, defLog);

		pg.releasePage();
		// Clearing the defer log stops the same deferred insert from being logged twice.
		getCurrentTransaction().setDeferLog(null); 
	}	


	/**
	 * Writes delete mutation on given transaction.
	 * 
	 * @param k btreeKey of key to delete
	 * @param data - leaf where key lies
	 * @param udoLog - log that set up undo for this delete, or
	 *		 	null if delete not undoable
	 */
	protected void writeDelLog(btreeKey k, btreePage data, btreeLog udoLog) throws dbexcpException {
		buildLogDataBR(k, data);

		if (udoLog != null)
			writeClrLog(data, WAL_LOG_TYPE_DELETE, udoLog);
		else
    		writeRedoUndoLog(data, WAL_LOG_TYPE_DELETE);
	}
	
	/**
	 * Writes CLR for a delete operation.
	 * 
	 * @param k btreeKey of key to delete
	 * @param data - page where key lies
	 * @param undoLog - log that set up undo for this delete
	 */
	protected void writeDelClrLog(btreeKey k, btreePage data, btreeLog undoLog) throws dbexcpException {
		buildLogDataBR(k, data);
		writeClrLog(data, WAL_LOG_TYPE_DELETE, undoLog);
	}	


	///////////////////////////////////////////////////////////////////////////
	//   Wrappers for long buffers
	///////////////////////////////////////////////////////////////////////////
	private void allocateBuf(btreeKey k, int off) throws dbexcpException {
		// The key is written after a header of off bytes, then one byte per key element telling if
		// it is complimented; m_Field covers just the key part of the same array.
		byte[] buf = new byte[off + k.getStorageSize() + k.size()];
		setBufferRange(new bufferRange(buf));
		m_Field = new btreeKeyField(buf, off, k.getStorageSize());
	}
	
	private void allocateBuf(int size) throws dbexcpException {
		setBufferRange(new bufferRange(new byte[size]));
	}

	///////////////////////////////////////////////////////////////////////////
	//   Combination methods
	///////////////////////////////////////////////////////////////////////////
	private void buildLogDataBR(btreeKey k, btreePage data) throws dbexcpException {
		// Header layout (control, previous, next page id, flags) must match getPageInfo, which
		// reads the fields back in the same order.
		allocateBuf(k, computeStorageSizeWithoutKey());
		putPageInfo(data);
		putKeyInLog(k);		
		for (int i = 0; i < k.size(); i++)
			getBufferRange().putByte(computeStorageSizeWithoutKey() + k.getStorageSize() + i, (byte) (k.getBufferElement(i).isComplimented() ? 1 : 0));
	}	
	
	private void buildLogDataForPageSplit(btreePage p, btreePage p1) throws dbexcpException{
		int iSize = computeStorageSizeForPageSplit(p, p1);

		setBufferRange(new bufferRange(new byte[iSize]));
		bufferOutputStream bos = new bufferOutputStream(this.getBufferRange());
		// Only the two key counts are logged; the keys themselves are not, so redo of type 10
		// depends on the page contents.
		bos.putVariableShort((short)p.getNumberOfKeys());
		bos.putVariableShort((short)p1.getNumberOfKeys());
	}
	
	private void buildLogDataForPageSplitNP
		(int pageId, btreePage p1) 
		throws dbexcpException {
		
		// This call also fills m_Vec with the right page's keys, so it must run before the key
		// loop below.
		int iSize = computeStorageSizeForPageSplitNP(p1);

		byte[] buf = new byte[iSize];
		bufferRange br = new bufferRange(buf);
		setBufferRange(br);
		bufferOutputStream bos = new bufferOutputStream(br);
		// 1 int: left pageId
		bos.putInt(pageId);
				
		// 1 int: control pageId of the right page
		bos.putInt(p1.getControlPageId());
		
		// 1 byte: flags:
		putPageFlags(p1, bos); 
		
		// 1 short: number of keys
		bos.putVariableShort((short)p1.getNumberOfKeys());
		
		// Retrieve start position for 1st key
		int off = getBufferRange().getLength() - bos.getRemaining();
		
		// write keys one at a time:
		for(collxnIEnumerator e = m_Vec.elements(); e.hasMoreElements() ;) {
			btreeKey k  = (btreeKey)e.nextElement();			
			k.putKey(new btreeKeyField(buf, off, k.getStorageSize()));
			off += k.getStorageSize(); // update offset							
		}
	}

	private int computeStorageSizeWithoutKey() {
		// 3 ints (control, previous, next pageId) + flags byte
		return 3 * 4 + 1;
	}
	 
	private int computeStorageSizeForPageSplit(btreePage p, btreePage p1) {
		int iSize = bufferRange.sizeofVariableShort(p.getNumberOfKeys()) +
			bufferRange.sizeofVariableShort(p1.getNumberOfKeys());
		return iSize;
	}
	
	private int computeStorageSizeForPageSplitNP(btreePage p1) 
			throws dbexcpException {
			
		int numKeys = p1.getNumberOfKeys();
		
		// copy keys into a table
		m_Vec = new collxnVector();		
		// Fixed part is 9 bytes plus the variable short count; each key then adds its own storage
		// size.
		int iSize = 	4 + //  pageId
						4 + // control pageId
						1 + // page flags
						bufferRange.sizeofVariableShort(numKeys); 
						
		for(int i = 0; i < numKeys; i++) {
			m_Vec.addElement(p1.getKey(i));
			
			iSize += ((btreeKey)m_Vec.elementAt(i)).getStorageSize();
		}

		return iSize;
	}

	private void putKeyInLog (btreeKey k) throws dbexcpException { 
		k.putKey(m_Field);
	}

	private btreeKey extractLogData() throws dbexcpException { 
		bufferRange br = getPageInfo();
		btreeKey k = buildKey(br);
		// The key takes the complimented marks logged after it, so undo and redo order it as the
		// statement's own key was; a record written without them leaves the key unmarked, and the
		// mark of an element the key took back as its data is skipped.
		for (int i = 0; i < k.size() && k.getStorageSize() + i < br.getLength(); i++)
			k.getBufferElement(i).setComlimented(br.getByte(k.getStorageSize() + i) != 0);
		return k;
	}

	private btreeKey buildKey(bufferRange br) throws dbexcpException { 
		// The key field is a duplicate of the remaining log bytes, so it spans everything after
		// the header, not just the key.
		m_Field = (btreeKeyField)br.duplicate(new btreeKeyFieldFactory());

		return new btreeKey(
			m_Field, 
			m_IncludeDataFlag && m_LeafPageFlag,
			!m_LeafPageFlag
		);
	}


	private bufferRange getPageInfo() throws dbexcpException {

		bufferInputStream bos = new bufferInputStream(this.getBufferRange());
		m_ControlPageId = bos.getInt();
		m_PreviousPageId = bos.getInt();
		m_NextPageId = bos.getInt();
		getPageFlags(bos);

		// Everything after the 13-byte header is treated as the key.
		return bos.getBuffer(bos.getRemaining());
	}

	private void putPageInfo(btreePage p) throws dbexcpException {		
		bufferOutputStream bos = new bufferOutputStream(this.getBufferRange());
		bos.putInt(p.getControlPageId());
		bos.putInt(p.getPreviousPageId());
		bos.putInt(p.getNextPageId());		
		putPageFlags(p, bos);
	}

	private void getPageFlags (bufferInputStream bos) {		
		m_LeafPageFlag  = bos.getBit(0);
		m_IncludeDataFlag = bos.getBit(1);
		m_EndPageFlag = bos.getBit(2);
		// All three flags share a single byte; the stream only moves on after this skip.
		bos.skipByte(); // byte for bit
	}
	
	private void putPageFlags (btreePage p, bufferOutputStream bos) {		
		bos.putBit(0,p.getLeafPageFlag());
		bos.putBit(1,p.getIncludeDataFlag());
		bos.putBit(2,p.getEndPageFlag());
		bos.skipByte(); // byte for bit
	}

	/**
	* Writes the right page id and the left page flags into the log buffer.
	*
	* @param p - left page
	* @param p1 - right page
	* @return the output stream positioned after the written data
	*/
	private bufferOutputStream 
		putPageSplitInfo(btreePage p, 
						 btreePage p1,
						 boolean redo) 
			throws dbexcpException {

		bufferOutputStream bos = new bufferOutputStream(this.getBufferRange());
		bos.putInt(p1.getPageId()); //right pageId - left inferred
		putPageFlags(p, bos);
		
		return bos;	
	}
	
	private short computeStorageForPageSplit
			(int leftSize,
			 int rightSize) {
		return (short)
				(4 + // pageId
				1 + // flags
				(bufferRange.sizeofVariableShort(leftSize)+
				bufferRange.sizeofVariableShort(rightSize)));
	}
		
	///////////////////////////////////////////////////////////////////
	//	Call buffer to recover as appropriate
	///////////////////////////////////////////////////////////////////

	/**
	* Redo or undo of a key delete.
	*
	* If the page can be used the operation is applied to it directly,
	* otherwise it goes through the index.
	*  
	* @param redo true for redo, false for undo
	* @return void
	*/
	private void rcvDeleteKey(boolean redo) throws dbexcpException {
		btreeKey k = prepareToApplyLog();

		// Sets m_Page, or on undo leaves it null when the page links differ from the logged ones,
		// so the key goes through the index instead.
		verifyPageLinks(redo);

		//real data
		if (m_Page == null) {
			btreeIndex index = new btreeIndex(m_ControlPageId);
			// Redo passes false and undo passes true; on undo of an insert this marks the key as
			// deleted rather than restoring it.
			index.recDeleteKey(k, !redo, this); // do mark or unmark
			return;
		}
		m_Page.recDeleteKey(k, !redo, this); // do mark or unmark
		m_Page.releasePage();
	}

	private void rcvInsertKey(boolean redo) throws dbexcpException {
		btreeKey k = prepareToApplyLog();
		verifyPageLinks(redo);

		//real data
		if (m_Page == null) {
			btreeIndex index = new btreeIndex(m_ControlPageId);
			index.recInsertKey(k, !redo, this);
			return;
		}
		m_Page.recInsertKey(k, !redo, this);
		m_Page.releasePage();

	}

	
	/*
	 * Redo old style page split log entry
	 */
	private void redoOldPageSplit() throws dbexcpException {
		getPage();
		
		if (!isRedoNeeded(m_Page)) {
			m_Page.releasePage();
			return;
		}
		
		bufferInputStream bis = new bufferInputStream(this.getBufferRange());
		//get left and right pages info
		short iLeftSize = bis.getVariableShort();
		short iRightSize = bis.getVariableShort();

		m_Page.redoOldPageSplit(iLeftSize, iRightSize, this);
	}
	
	/*
	 * Redo new style page split log entry
	 */
	private void recPageSplit(boolean redo) throws dbexcpException {
		// Pins the page; if redo is skipped the page is released before returning.
		getPage();
		
		if (redo) {
			if (! isRedoNeeded(m_Page)) {
				m_Page.releasePage();
				return;
			}
		}
		
		bufferInputStream bis = new bufferInputStream(this.getBufferRange());
		
		// left pageId
		bis.getInt(); 
		// right pageId
		int rightPageId = bis.getInt();
		// flags
		getPageFlags(bis);	
		// keyCount	
		int keyCount = bis.getVariableShort();

		// Keys to keep in m_Vec
		m_Vec = new collxnVector();
		bufferRange keybuf = bis.getBuffer(bis.getRemaining());

		btreeKey nk;

		// Keys are stored back to back; each is rebuilt from the current buffer position and the
		// position then moves on by its size.
		while (keyCount > 0) {
			nk = buildKey(keybuf);

			m_Vec.addElement(nk);
			keybuf.seekRelative(nk.getStorageSize());
			keyCount--; 	
		}
		
		if (redo) {
			m_Page.redoNewPageSplit
					(
					rightPageId,
					m_Vec, 
					m_LeafPageFlag,  
					m_IncludeDataFlag,
					m_EndPageFlag,
					this
					);
			m_Page.releasePage();
		}
		else {
			System.out.println("*** Undo page split not yet implemented ");

		}
	}

	private void redoBtreeHdr() throws dbexcpException {
		this.getPage();
		bufferInputStream bis = new bufferInputStream(this.getBufferRange());
		m_Page.prepareForModify();
		// Unlike redoPageFlags and redoBtreeHdr's siblings, no isRedoNeeded check is done, so the
		// header is rewritten whatever the page LSN.
		m_Page.setControlPageId(bis.getInt());	
		resetPageFlags(bis);
		m_Page.modifyLSN(this.getLSN());
		m_Page.releasePage();
	}
	
	private void redoPageFlags() throws dbexcpException {
		this.getPage();
		bufferInputStream bis = new bufferInputStream(this.getBufferRange());
		m_Page.prepareForModify();
		resetPageFlags(bis);
		m_Page.modifyLSN(this.getLSN());
		m_Page.releasePage();
	}
	
	private void resetPageFlags(bufferInputStream bis) {
		getPageFlags(bis);
		m_Page.setLeafPageFlag(m_LeafPageFlag);
		m_Page.setIncludeDataFlag(m_IncludeDataFlag);
		m_Page.setEndPageFlag(m_EndPageFlag);
	}

	private void redoCPMod() throws dbexcpException {
		btreeControlPage cp = getControlPage();
		
		if (isRedoNeeded(cp)) {
			bufferInputStream bis = new bufferInputStream(this.getBufferRange());
			cp.prepareForModify();

			byte modType = bis.getByte();
			switch(modType) {
			case  BTREE_SF_INC:
				int iOffset = bis.getInt();
				int iSF = bis.getInt();
				cp.incUpdSF(iOffset,iSF);
				break;
			case BTREE_SF_SET:
				// 1. read from stream all SF & Update Count Data
				// and set it in control page
		
				int iLength = bis.getInt();
			
				// from entries
				cp.setSFColCount(iLength);
				for (int i = 0; i < iLength; i++) {
					cp.setSF(bis.getInt(), i);
				}
			
				iLength = bis.getInt();
				// set updates:(type)
				cp.setTypeColCount(iLength);
				for (int i = 0; i < iLength; i++) {
					cp.setType(bis.getInt(), i);
				}
				
				bufferRange localeBR = bis.getBufferWithLength();
				if (localeBR.getLength() > 0) {
					// The locale string is language plus country, so a value such as "enUS" splits
					// into "en" and "US"; a locale without a country is the language alone.
					String locale = localeBR.convertToString();
					cp.setLocale((locale.length() < 4) ? new Locale(locale) : new Locale(
						locale.substring(0,2), 
						locale.substring(2,4)
						));
				}				
				
				break;
			// pageCount or index level
			case BTREE_PAGECOUNT:
				cp.incUpdPageCount(bis.getInt(),bis.getInt());
				break;
			case BTREE_INDEXLEVEL:
				cp.incIndexLevel();
				break;
			default:
				break;	
			}
			// The control page LSN is only moved forward when the change was applied.
			cp.modifyLSN(this.getLSN());
		}
		cp.releasePage();
	}
	
	private void undoCPMod() throws dbexcpException {
		//real data
		btreeControlPage cp = getControlPage();
		bufferInputStream bis = new bufferInputStream(this.getBufferRange());

		int val1,val2;

		// determine mod type:
		byte modType =  bis.getByte();
		cp.prepareForModify();
		switch (modType) {
		case BTREE_SF_INC:
			val1 = bis.getInt();
			// Undo negates the logged increment: an SF increment of +3 at offset 7 is undone as -3
			// at offset 7.
			val2 = bis.getInt() * -1;
			cp.incUpdSF(val1, val2);
			break;
		case BTREE_PAGECOUNT:
			// Both page count values are negated, unlike the SF case where only the second one is.
			val1 = bis.getInt() * -1;
			val2 = bis.getInt() * -1;
			cp.incUpdPageCount(val1, val2); 
			break;
		default:
			val1= 0;
			val2=0;
			System.out.println("Btree undoCPMod unknown CP field " + modType);
			break;
		}
				
		// write the compensation record: byte + 2 ints
		btreeLog clr = new btreeLog();
		// The compensation record always uses byte plus 2 ints, even for unknown mod types, which
		// are logged as zeros.
		clr.setBufferRange(new bufferRange(new byte[9]));
		bufferOutputStream bos = new bufferOutputStream(clr.getBufferRange());
		bos.putByte(modType);
		bos.putInt(val1);
		bos.putInt(val2);
		clr.writeClrLog(cp, WAL_LOG_TYPE_CPMOD, this);		
		cp.releasePage();
	}

	///////////////////////////////////////////////////////////////////////////
	// Verify
	///////////////////////////////////////////////////////////////////////////
	
	private boolean isPageLinkModified(dpageDataPage p1) {
		if (p1.getPreviousPageId() == m_PreviousPageId
				&& p1.getNextPageId() == m_NextPageId)
				return false;
		return true;
	}
	

	private void verifyPageLinks(boolean redo) throws dbexcpException {
		dpageDataPage db;
		
		if (!redo) {			
			// Undo against a page id of zero or less leaves m_Page as it was and does not pin any
			// page.
			if (this.getPageId() <= 0)
				return;

			db = getdPage(this.getPageId());
			
			// Changed links mean the key may have moved off this page, so undo must go through the
			// index.
			if (isPageLinkModified(db)) {
				// links changed: leave m_Page unset, just unpin the page.
				db.releasePage();
				return;
			}			
			db.releasePage();

		}
		getPage();
	}

			
	///////////////////////////////////////////////////////////////////////////
	//					GET DATA PAGES
	///////////////////////////////////////////////////////////////////////////

	private void getPage() throws dbexcpException {
		
		// Page type 5 is the page type reported by btreePageFactory; type 6 is loaded as a root
		// page.
		switch(this.getPageType()) {
		case cachePageTypes.cachePageTypeBtree:
			m_Page = btreeStatic.getPage(this.getPageId());
			break;
			
		case cachePageTypes.cachePageTypeBtreeRoot:
			m_Page = btreeStatic.getRootPage(this.getPageId());
			break;	
		default:
			break;
		}
	}

	private btreeControlPage getControlPage() throws dbexcpException {
		return btreeStatic.getControlPage(this.getPageId());
	}


	private btreeKey prepareToApplyLog() throws dbexcpException {
		return extractLogData();
	}
	
	private static transxnManager getTxnManager() {
		return transxnManager.getTxnManager();
	}
	
	private static transxnBase getCurrentTransaction() {
		return getTxnManager().getCurrentTransaction();
	}
	
}
