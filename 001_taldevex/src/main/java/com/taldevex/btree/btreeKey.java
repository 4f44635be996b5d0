/*
 * A B-tree key is held as a vector of bufferRange column elements, with an optional trailing data
 * buffer and an optional page id taken from the end of that vector. Keys are loaded from a
 * btreeKeyField by loadFromField or reuse, compared column by column by compareTo, and written
 * back in the same layout by putKey. Byte sizes are computed lazily and cached, and every mutator
 * that changes the layout calls invalidateCache. The key can also serialize itself for external
 * sorting, build lock key buffers, and pack or unpack data columns into the data buffer.
 */
package com.taldevex.btree;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaConfigConstants;
import com.taldevex.hash.hashFunc;
import com.taldevex.sort.sortIExternalSortable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.Locale;

public class btreeKey implements dbgaConfigConstants, sortIExternalSortable {
    /**
     * Guard the lazily computed keySize and storageSize, and are cleared together by
     * invalidateCache whenever elements, data or page id change.
     */
    boolean         keySizeCached;
    boolean         storageSizeCached;
    /**
     * Set by the last compareTo when the keys matched on all shared columns (equal, or this key a
     * shorter prefix); isSubkey reads it.
     */
    boolean         prefixMatched;
    bufferRange     data;
    int             keySize;
    int             pageId;
    int             storageSize;
    collxnVector    keyElements;
    /**
     * Set by compareTo when keys with equal columns carry different non-zero page ids; only
     * clearPageIdConflict or reinitialize reset it.
     */
    boolean         pageIdConflict;
    /**
     * Used only by readSortable, which reattaches it to each element the stream marks as having
     * had a collator, since the Collator itself is not written.
     */
    Collator        collator;
    /**
     * Captured once from the cache manager at construction and selects the in-place buffer
     * recycling path in reuse.
     */
    boolean         newMedia;

	public btreeKey() {
		keySizeCached			= false;
		storageSizeCached		= false;
		prefixMatched			= false;
		data					= null;
		keySize					= 0;
		pageId					= 0;
		storageSize				= 0;
		keyElements				= null;
		pageIdConflict			= false;
		collator				= null;
		newMedia = cacheManager.getCacheManager().isNewMedia();
		keyElements = new collxnVector(5);
		data = null;
		pageId = 0;
	}

	public btreeKey(int keyElementsCapacity) {
		keySizeCached			= false;
		storageSizeCached		= false;
		prefixMatched			= false;
		data					= null;
		keySize					= 0;
		pageId					= 0;
		storageSize				= 0;
		keyElements				= null;
		pageIdConflict			= false;
		collator				= null;
		newMedia = cacheManager.getCacheManager().isNewMedia();
		keyElements = new collxnVector(keyElementsCapacity);
		data = null;
		pageId = 0;
	}

	/**
	 * Builds the key straight from a stored field, splitting off data and page id as loadFromField
	 * describes.
	 */
	public btreeKey(btreeKeyField key, boolean hasData, boolean isortleaf) throws dbexcpException {
		keySizeCached			= false;
		storageSizeCached		= false;
		prefixMatched			= false;
		data					= null;
		keySize					= 0;
		pageId					= 0;
		storageSize				= 0;
		keyElements				= null;
		pageIdConflict			= false;
		collator				= null;
		newMedia = cacheManager.getCacheManager().isNewMedia();
		keyElements = new collxnVector(5);
		loadFromField(key, hasData, isortleaf);
	}

	/**
	 * Empties the existing vector instead of replacing it, so its capacity is kept for the next
	 * load; the collator is dropped as well.
	 */
	public void reinitialize() {
		keyElements.setSize(0);
		data = null;
		pageId = 0;
		keySizeCached = false;
		storageSizeCached = false;
		prefixMatched = false;
		keySize = 0;
		storageSize = 0;
		pageIdConflict = false;
		collator = null;
	}

	/**
	 * Pushes the current data buffer back onto the element list so reuse can recycle it as an
	 * element slot; the page id is only zeroed, because its element was already removed.
	 */
	private void flushDataToElements() {
		if(data != null)
			keyElements.addElement(data);
		data = null;
		pageId = 0;
		keySizeCached = false;
		storageSizeCached = false;
		prefixMatched = false;
		keySize = 0;
		storageSize = 0;
	}

	/**
	 * Copies every field element, then peels trailing ones: data is the last element and is
	 * removed first, and the page id is then read from the new last element, so a field carrying
	 * both stores page id before data.
	 */
	private void loadFromField(btreeKeyField key, boolean hasData, boolean isortleaf)
		throws dbexcpException {
		for(collxnIEnumerator e = key.elements(); e.hasMoreElements(); keyElements.addElement(e.nextElement()))
			;
		if(hasData)
			data = removeLastElement();
		if(isortleaf)
			pageId = removeLastElement().getInt(0);
	}

	/**
	 * Reloads this key from another field with as little allocation as possible; flushing data
	 * first makes its buffer one more slot to recycle.
	 */
	public void reuse(btreeKeyField key, boolean hasData, boolean isortleaf)
		throws dbexcpException {
		flushDataToElements();
		if(!newMedia) {
			keyElements.setSize(0);
			loadFromField(key, hasData, isortleaf);
			return;
		}
		// On new media the field starts with a variable-short total length, followed by the
		// length-prefixed elements that are parsed in the loop below.
		short keyLength = key.getVariableShort(0);
		bufferRange bufKey = key.getBuffer(bufferRange.sizeofVariableShort(keyLength), keyLength);
		int offset = 0;
		int keyElementLength = 0;
		int index = 0;
		// Reuse existing element buffers where possible, appending new ones as needed
		while(keyLength > offset) {
			bufferRange ebuf;
			if(index < keyElements.size())
				ebuf = (bufferRange)keyElements.elementAt(index);
			else
				ebuf = null;
			index++;
			if(ebuf == null) {
				ebuf = bufKey.getBufferWithLength(offset);
				offset += ebuf.getVarLenStorageSize();
				keyElements.addElement(ebuf);
			} else
			{
				// An existing bufferRange is repointed at the next length-prefixed slice of
				// bufKey; the offset then advances by that element's full stored size, prefix
				// included.
				ebuf.setBufferWithLength(bufKey, offset);
				offset += ebuf.getVarLenStorageSize();
			}
		}
		// Trims leftovers from a longer previous key, e.g. four recycled buffers but only two
		// elements parsed leaves size 2.
		keyElements.setSize(index);
		if(hasData)
			data = removeLastElement();
		if(isortleaf)
			pageId = removeLastElement().getInt(0);
	}

	/**
	 * The caller's vector itself becomes this key's storage, so later changes through either
	 * reference affect both.
	 */
	public void setKeyVector(collxnVector keyBufs) {
		invalidateCache();
		keyElements = keyBufs;
	}

	public collxnVector getKeyVector() {
		return keyElements;
	}

	/**
	 * Each typed add helper allocates a buffer of exactly the value's width (1, 2, 4 or 8 bytes)
	 * and appends it as a new column.
	 */
	public void addByteElement(byte b) throws dbexcpException {
		bufferRange ebuf = new bufferRange(new byte[1]);
		ebuf.putByte(0, b);
		addBufferElement(ebuf);
	}

	public void addData(bufferRange buf) {
		invalidateCache();
		data = buf;
	}

	public void addBufferElement(bufferRange buf) {
		invalidateCache();
		keyElements.addElement(buf);
	}

	public void addIntElement(int intValue) throws dbexcpException {
		bufferRange ebuf = new bufferRange(new byte[4]);
		ebuf.putInt(0, intValue);
		addBufferElement(ebuf);
	}

	public void addLongElement(long longValue) throws dbexcpException {
		bufferRange ebuf = new bufferRange(new byte[8]);
		ebuf.putLong(0, longValue);
		addBufferElement(ebuf);
	}

	public void addShortElement(short shortValue) throws dbexcpException {
		bufferRange ebuf = new bufferRange(new byte[2]);
		ebuf.putShort(0, shortValue);
		addBufferElement(ebuf);
	}

	public void addStringElement(String stringValue) throws dbexcpException {
		bufferRange ebuf = new bufferRange(stringValue);
		addBufferElement(ebuf);
	}

	public int compareTo(Object key) throws dbexcpException {
		return compareTo(key, false);
	}

	// Returns 0 on a match, otherwise +/-(position of the first differing column + 1)
	public int compareTo(Object keyobj, boolean keyNullCheck) throws dbexcpException {
		// An empty key ranks above every non-empty key: this empty gives 1, the other empty gives
		// -1. For (A,B) against (A,C), column index 1 differs first, so the result is ±2.
		btreeKey key = (btreeKey)keyobj;
		int result = 0;
		prefixMatched = false;
		int szthis = size();
		int szkey = key.size();
		if(szthis == 0 && szkey == 0) {
			prefixMatched = true;
			result = 0;
		}
		else if(szthis == 0)
			result = 1;
		else if(szkey == 0)
		{
			result = -1;
		} else
		{
			int minsz = Math.min(szthis, szkey);
			for(int i = 0; i < minsz; i++) {
				if(!keyNullCheck) {
					bufferRange ekey1 = (bufferRange)getBufferElement(i);
					bufferRange ekey2 = (bufferRange)key.getBufferElement(i);
					result = ekey1.compareTo(ekey2);
				} else
				{
					// With keyNullCheck, null flags are cleared just for the comparison so that
					// null columns compare by their bytes, then restored on the shared buffers.
					bufferRange ekey1 = (bufferRange)getBufferElement(i);
					bufferRange ekey2 = (bufferRange)key.getBufferElement(i);
					boolean ekey1nullterm = ekey1.isNull();
					boolean ekey2nullterm = ekey2.isNull();
					if(ekey1nullterm)
						ekey1.setNull(false);
					if(ekey2nullterm)
						ekey2.setNull(false);
					result = ekey1.compareTo(ekey2);
					if(ekey1nullterm)
						ekey1.setNull(true);
					if(ekey2nullterm)
						ekey2.setNull(true);
				}
				if(result != 0) {
					if(result < 0)
						result = -(i + 1);
					else
						result = i + 1;
					return result;
				}
			}

			// Equal on all shared columns but shorter: e.g. 2 columns against 3 gives -3 and
			// counts as a prefix match.
			if(szthis < szkey) {
				result = -(szthis + 1);
				prefixMatched = true;
			} else
			if(szthis > szkey)
				result = szkey + 1;
			else
			if(pageId != 0) {
				int pageIdKey = key.getPageId();
				if(pageIdKey != 0) {
					if(pageId != pageIdKey) {
						pageIdConflict = true;
						result = -minsz;
					} else
					{
						result = 0;
						prefixMatched = true;
					}
				} else
				{
					result = 0;
					prefixMatched = true;
				}
			} else
			{
				result = 0;
				prefixMatched = true;
			}
		}
		return result;
	}

	/**
	 * The magnitude is the 1-based position of the first differing column, or the shorter length
	 * plus one.
	 */
	public int compareToAbs(btreeKey key, boolean nullAsValue) throws dbexcpException {
        return Math.abs(compareTo(key, nullAsValue));
	}

	/**
	 * Emptying the elements makes compareTo rank this key above any non-empty key; data and page
	 * id are left untouched.
	 */
	public void convertToHighestKey() {
		invalidateCache();
		keyElements.removeAllElements();
	}

	/**
	 * The last removeLastElementCount elements are skipped; if nothing remains to check, the
	 * result is true here and false in isAnyKeyColNull.
	 */
	public boolean areAllKeyColsNull(int removeLastElementCount) {
		boolean result = true;
		int max = keyElements.size() - removeLastElementCount;
		for(int i = 0; i < max; i++)
			if(!((bufferRange)getBufferElement(i)).isNull()) {
				result = false;
				break;
			}
		return result;
	}

	public boolean isAnyKeyColNull(int removeLastElementCount) {
		boolean result = false;
		int max = keyElements.size() - removeLastElementCount;
		for(int i = 0; i < max; i++)
			if(((bufferRange)getBufferElement(i)).isNull()) {
				result = true;
				break;
			}
		return result;
	}

	public collxnIEnumerator elements() {
		return keyElements.elements();
	}

	public bufferRange getBufferElement(int index) {
		return (bufferRange)keyElements.elementAt(index);
	}

	/**
	 * Each element and the data are replaced with the buffer returned by copyBuffer, which calls
	 * makeCopy, so later changes to the source's buffers aren't seen through this key.
	 */
	public void extractKey() throws dbexcpException {
		int szThis = size();
		for(int i = 0; i < szThis; i++)
			keyElements.setElementAt(copyBuffer((bufferRange)keyElements.elementAt(i)), i);

		if(data != null)
			data = copyBuffer(data);
	}

	public byte getByteElement(int index) {
		return getBufferElement(index).getByte(0);
	}

	public bufferRange getData() {
		return data;
	}

	public int getIntElement(int index) {
		return getBufferElement(index).getInt(0);
	}

	public short getShortElement(short index) {
		return getBufferElement(index).getShort(0);
	}

	public int getPageId() {
		return pageId;
	}

	public String getStringElement(int index) throws dbexcpException {
		return getBufferElement(index).convertToString();
	}

	/**
	 * Adds the variable-short length prefix to the key size, e.g. keySize 10 becomes 10 +
	 * sizeofVariableShort(10).
	 */
	public int getStorageSize() {
		if(!storageSizeCached) {
			storageSize = computeKeySize();
			storageSize += bufferRange.sizeofVariableShort(storageSize);
			storageSizeCached = true;
		}
		return storageSize;
	}

	/**
	 * compareTo is called only for its side effect on prefixMatched: true when this key equals the
	 * other or is a prefix of it, false when it is longer or a column differs.
	 */
	public boolean isSubkey(btreeKey key) throws dbexcpException {
		int i = compareTo(key, true);
		return prefixMatched;
	}

	/**
	 * Writes the columns, then the page id if it is non-zero, otherwise the data; the two are
	 * never both appended.
	 */
	public void putKey(btreeKeyField targetKey) throws dbexcpException {
		targetKey.clearKey();
		int szThis = size();
		for(int i = 0; i < szThis; i++)
			targetKey.appendElement((bufferRange)keyElements.elementAt(i));
		if(pageId != 0)
			targetKey.appendPageId(pageId);
		else
		if(data != null)
			targetKey.appendElement(data);
	}

	/**
	 * Invalidates only on an actual change, because computeKeySize counts 4 bytes plus a prefix
	 * only when the page id is non-zero.
	 */
	void setPageId(int pageId) {
		if(this.pageId != pageId)
			invalidateCache();
		this.pageId = pageId;
	}

	boolean hasPageIdConflict() {
		return pageIdConflict;
	}

	void clearPageIdConflict() {
		pageIdConflict = false;
	}

	public int size() {
		return keyElements.size();
	}

	/**
	 * Pairs elements by position and stops at the end of the shorter key.
	 */
	public void copyComplimentedFlags(btreeKey key) throws dbexcpException {
		collxnIEnumerator eThis = elements();
		collxnIEnumerator eKey = key.elements();
		for(; eThis.hasMoreElements();) {
			if(!eKey.hasMoreElements())
				break;
			bufferRange ebufThis = (bufferRange)eThis.nextElement();
			bufferRange ebufKey = (bufferRange)eKey.nextElement();
			ebufThis.copyComplimentedFlags(ebufKey);
		}

	}

	/**
	 * The field order here must match readSortable exactly, because the stream carries no tags.
	 */
	public void writeSortable(DataOutputStream stream) throws IOException {
		stream.writeBoolean(keySizeCached);
		stream.writeBoolean(storageSizeCached);
		stream.writeBoolean(prefixMatched);
		if(data != null) {
			stream.writeBoolean(true);
			data.writeSortable(stream);
		} else
		{
			stream.writeBoolean(false);
		}
		stream.writeInt(keySize);
		stream.writeInt(pageId);
		stream.writeInt(storageSize);
		stream.writeInt(keyElements.size());
		int szKeyElements = keyElements.size();
		for(int i = 0; i < szKeyElements; i++) {
			bufferRange ebuf = (bufferRange)keyElements.elementAt(i);
			// Records only whether a collator was attached, since the Collator object itself is
			// not serialized.
			stream.writeBoolean(ebuf.getCollator() != null);
			ebuf.writeSortable(stream);
		}

	}

	public void readSortable(DataInputStream stream) throws IOException {
		keySizeCached = stream.readBoolean();
		storageSizeCached = stream.readBoolean();
		prefixMatched = stream.readBoolean();
		boolean dataNotNull = stream.readBoolean();
		if(dataNotNull) {
			data = new bufferRange();
			data.readSortable(stream);
		} else
		{
			data = null;
		}
		keySize = stream.readInt();
		pageId = stream.readInt();
		storageSize = stream.readInt();
		int keyElementsSize = stream.readInt();
		keyElements = new collxnVector(keyElementsSize);
		for(int i = 0; i < keyElementsSize; i++) {
			bufferRange ebuf = new bufferRange();
			boolean collatorIsNotNull = stream.readBoolean();
			// setCollator must be called before reading; otherwise flagged elements get a null
			// collator.
			ebuf.setCollator(collatorIsNotNull ? collator : null);
			ebuf.readSortable(stream);
			keyElements.addElement(ebuf);
		}

	}

	public String toString() {
		String tmp = "";
		if(size() == 0) {
			tmp = "HIGHESTKEY ";
		} else
		{
			for(int i = 0; i < size(); i++)
				try {
					bufferRange ebuf = (bufferRange)keyElements.elementAt(i);
					tmp = tmp + ebuf.convertToStringWithLength();
				}
				catch(dbexcpException ee) {
					ee.printStackTrace();
				}

		}
		if(data != null)
			try {
				tmp = tmp + " data=" + data.convertToStringWithLength();
			}
			catch(dbexcpException e) {
				e.printStackTrace();
			}
		if(pageId != 0)
			tmp = tmp + " pageid=" + pageId;
		tmp = tmp + " size=" + computeKeySize();
		return tmp;
	}

	/**
	 * Type code 1 takes the last element, 0 takes the data buffer, and any other value is treated
	 * as a count of trailing columns to pack.
	 */
	public bufferRange generateLockKeyBuffer(short btreeColType)
		throws dbexcpException {
		bufferRange buf;
		if(btreeColType == 1) {
			buf = getBufferElement(size() - 1);
			// A buffer that doesn't start at offset 0 is rebased through makeCopy before it is
			// returned.
			if(buf.getOffset() != 0)
				buf = buf.makeCopy();
		} else
		if(btreeColType == 0) {
			buf = getData();
			if(buf.getOffset() != 0)
				buf = buf.makeCopy();
			// If the data's own length prefix plus its size, minus one, equals the buffer length,
			// the data holds a single length-prefixed value, which is unwrapped.
			int keyLen = buf.getVariableShort(0);
			keyLen += bufferRange.sizeofVariableShort(keyLen);
			keyLen--;
			if(keyLen == buf.getLength())
				buf = buf.getBufferWithLength(0);
		} else
		{
			buf = generateMultiColLockKeyBuffer(btreeColType);
		}
		return buf;
	}

	/**
	 * Packs the last numberOfCols elements into one exactly sized buffer; numberOfCols must not
	 * exceed size().
	 */
	public bufferRange generateMultiColLockKeyBuffer(short numberOfCols)
		throws dbexcpException {
		int numberOfElements = size();
		int numberOfKeyColumns = numberOfElements - numberOfCols;
		int totalLength = 0;
		int element = 0;
		for(int i = numberOfKeyColumns; i < numberOfElements; i++) {
			int length = ((bufferRange)getBufferElement(i)).getLength();
			// The space reserved per element is its bytes plus a variable-short prefix sized for
			// length+1, the same layout that putBtreeBufferWithLength writes.
			length += bufferRange.sizeofVariableShort(length + 1);
			totalLength += length;
		}

		byte data[] = new byte[totalLength];
		bufferRange buf = new bufferRange(data);
		bufferOutputStream stream = new bufferOutputStream(buf);
		for(int i = numberOfKeyColumns; i < numberOfElements; i++) {
			bufferRange indbuf = getBufferElement(i);
			stream.putBtreeBufferWithLength(indbuf);
		}

		return buf;
	}

	public void setCollator(Collator c){
		collator = c;
	}

	public final void localizeKey(btreeControlPage pHeadPage) throws dbexcpException {
		int columnTypeArray[] = pHeadPage.getTypeList();
		Locale loc = pHeadPage.getLocale();
		Collator defaultCollator = null;
		if(loc != null)
			defaultCollator = Collator.getInstance(loc);
		// Only the columns covered by both the key and the type list are processed.
		int colCount = keyElements.size() > columnTypeArray.length ? columnTypeArray.length : keyElements.size();
		for(int i = 0; i < colCount; i++)
			switch(columnTypeArray[i]) {
			// Columns with type code 1, 12 or 40 are marked as character buffers and get the
			// locale's collator when the head page has a locale.
			case 1:
			case 12:
			case 40:
				bufferRange ebuf = (bufferRange)keyElements.elementAt(i);
				ebuf.setCharBufFlag(true);
				if(defaultCollator != null)
					ebuf.setCollator(defaultCollator);
				break;
			}

	}

	/**
	 * Columns whose sort type code is 0 are marked complimented; the column count is limited to
	 * the shorter of the key and the list.
	 */
	public final void setDescending(btreeControlPage pHeadPage) throws dbexcpException {
		int columnSortTypeArray[] = pHeadPage.getSortTypeList();
		int colCount = keyElements.size() > columnSortTypeArray.length ? columnSortTypeArray.length : keyElements.size();
		for(int i = 0; i < colCount; i++)
			if(columnSortTypeArray[i] == 0)
				((bufferRange)keyElements.elementAt(i)).setComplimented(true);

	}

	/**
	 * Appends to the caller's vector without clearing it, and adds nothing when there is no data.
	 */
	public void getDataColumns(collxnVector dataBufferArray) throws dbexcpException {
		if(data == null)
			return;
		bufferInputStream stream = null;
		stream = new bufferInputStream(data);
		boolean indirect;
		// Each data column is stored as an indirect flag byte followed by the buffer with its length
		for(; stream.getRemaining() > 0;) {
			indirect = stream.getByte() == 1;
			bufferRange ebuf = stream.getBtreeBufferWithLength();
			ebuf.setIndirect(indirect);
			dataBufferArray.addElement(ebuf);
		}

	}

	/**
	 * Each column costs one flag byte plus its length-prefixed bytes, e.g. a 3-byte column takes 3
	 * + sizeofVariableShort(4) + 1.
	 */
	public void putDataColumns(collxnVector dataBufferArray) throws dbexcpException {
		bufferOutputStream stream = null;
		int totalLength = 0;
		for(int i = 0; i < dataBufferArray.size(); i++) {
			int length = ((bufferRange)dataBufferArray.elementAt(i)).getLength();
			length += bufferRange.sizeofVariableShort(length + 1);
			length++;
			totalLength += length;
		}

		byte data[] = new byte[totalLength];
		bufferRange buf = new bufferRange(data);
		stream = new bufferOutputStream(buf);
		for(int i = 0; i < dataBufferArray.size(); i++) {
			bufferRange indbuf = (bufferRange)dataBufferArray.elementAt(i);
			stream.putByte(indbuf.isIndirect() ? (byte)1 : 0);
			stream.putBtreeBufferWithLength(indbuf);
		}

		addData(buf);
	}

	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj instanceof btreeKey)
			return equals((btreeKey)obj);
		else
			return false;
	}

	/**
	 * Equality follows compareTo without the null check, so the data is ignored and page ids count
	 * only when both are non-zero; if compareTo throws, keysCompare stays 0 and the keys are
	 * reported equal.
	 */
	public boolean equals(btreeKey other) {
		if(this == other)
			return true;
		int keysCompare = 0;
		try {
			keysCompare = compareTo(other, false);
		}
		catch(dbexcpException e) { }
		return keysCompare == 0;
	}

	/**
	 * Chains hashFunc over each column's bytes, excluding trailing spaces and seeded by the
	 * previous column's hash; if the length lookup throws, the previous column's length is reused
	 * (0 for the first).
	 */
	public int hashCode() {
		int keyHash = 0;
		int bufLen = 0;
		for(int column = 0; column < keyElements.size(); column++) {
			bufferRange bufEl = (bufferRange)keyElements.elementAt(column);
			try {
				bufLen = bufEl.getLengthIgnoreTrailingSpaces();
			}
			catch(dbexcpException e) { }
			keyHash = hashFunc.hash(bufEl.getDataBlock(), bufEl.getOffset(), bufLen, keyHash);
		}

		return keyHash;
	}

	bufferRange copyBuffer(bufferRange buf) throws dbexcpException {
		return buf.makeCopy();
	}

	/**
	 * Caller must ensure the key is non-empty, because index size()-1 is used unchecked.
	 */
	bufferRange removeLastElement() {
		invalidateCache();
		int lastel = size() - 1;
		bufferRange currbuf = (bufferRange)keyElements.elementAt(lastel);
		keyElements.removeElementAt(lastel);
		return currbuf;
	}

	/**
	 * For example, two elements of 3 stored bytes each plus a page id give 6 + 4 +
	 * sizeofVariableShort(4); data is counted only when no page id is set.
	 */
	int computeKeySize() {
		if(!keySizeCached) {
			int szThis = size();
			keySize = 0;
			for(int i = 0; i < szThis; i++)
				keySize += ((bufferRange)keyElements.elementAt(i)).getVarLenStorageSize();

			if(pageId != 0) {
				keySize += 4;
				keySize += bufferRange.sizeofVariableShort(4);
			} else
			if(data != null)
				keySize += data.getVarLenStorageSize();
			keySizeCached = true;
		}
		return keySize;
	}

	final void invalidateCache() {
		storageSizeCached = false;
		keySizeCached = false;
	}

}
