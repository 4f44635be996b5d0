package com.taldevex.table;

import com.taldevex.buffer.bufferField;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
 * A field of a table row, stored in a buffer.
 */

public class tableField extends bufferField implements tableConstants,cacheConstants {


	private int fieldNumber = 0;
	private int rowNumber = 0;
	private tableRowPage rowPage = null;
	private int storeSize = 0; 

	private bufferRange updateValue = null;
	private bufferRange value = null;
	
	private boolean marked;
	/**
	 * Constructor with only fieldNumber
	 */
	public tableField(int fieldNumber) {
		super();
		this.fieldNumber = fieldNumber;	
	}

	/**
	 * Constructor over a part of a byte array
	 */
	public tableField(byte[] source,int offset,int length) throws dbexcpException {
		super(source,offset,length);
	}

	/**
	 * Default constructor that just calls super
	 */
	public tableField() {
		super();
	}

	public String toString()
	{
		try {
			int totalFieldSize = -1;
			// A free field has no row or field number, so only its length is shown.
			if (isFree())
				return new StringBuffer("Free(").
					append(getLength()).append(")").toString();
			else
				totalFieldSize = getStoreSize();

		String returnString =
			new StringBuffer("Field: row#=").append(rowNumber).
			append(" #=").append(fieldNumber).
			append(" storesize=").append(totalFieldSize).toString();

		// Field 1 holds the row header, so it is decoded as one rather than printed as a string.
		if (fieldNumber==1) {
			tableRowHeader rowHeader = null;
			rowHeader = new tableRowHeader(value);
			rowHeader.synchronizeDataBlock(0);
			returnString = new StringBuffer(returnString).append(" ").append(rowHeader).toString();
		}			
		else {
			returnString = new StringBuffer(returnString).append(" ").
					append(value.convertToString()).toString();
		}			
		return returnString;
	}
	catch (dbexcpException e) {
		e.printStackTrace();
	}	
	// Reached only when decoding fails, after the stack trace is printed.
	return null;
}

	/**
	 * Releases the references held by this field.
	 */
	public void releaseResources() {
		rowPage = null;
		updateValue = null;
		value = null;
	}

	void freeField() {
		free();
	}
	
	// Stored in bufferField as
	//   varShortFieldLen
	//   varShortRowNumber
	//   (varShort zero if indirect)
	//   varShortFieldNumber
	//   value
	void readFromBuffer(boolean getAll) throws dbexcpException {
		int offset = 0;
		// The leading field length is skipped; it is not kept.
		offset = offset + bufferRange.sizeofVariableShort(getVariableShort(offset));
		rowNumber = getVariableShort(offset);
		offset = offset + bufferRange.sizeofVariableShort(rowNumber);
		fieldNumber = getVariableShort(offset);
		offset = offset + bufferRange.sizeofVariableShort(fieldNumber);
		
		boolean indirect = false;
		// A zero field number marks an indirect value, and the real field number follows it.
		if (fieldNumber == 0) {
			indirect = true;
			fieldNumber = getVariableShort(offset);		
			offset = offset + bufferRange.sizeofVariableShort(fieldNumber);
		}

		// Only the row header, field 1, is always loaded. Other values are read only when getAll
		// is set, otherwise value keeps its previous contents.
		if (getAll || (fieldNumber == 1)) {
			setValueIndirect(getBuffer(offset,getLength() - offset), indirect);
		}

	}

	/** 
	 * Gets rowNumber of this field
	 */
	int getRowNumber() {
		return rowNumber;
	}

	/** 
	 * Gets Column number of this field
	 */
	public int getColumnNumber() {
		// Fields 0 and 1 are not columns. Field 2 is column 0, and field 1 gives -1.
		return fieldNumber - 2;
	}

	/** 
	 * Gets Field number of this field
	 */
	public final int getFieldNumber() {
		return fieldNumber;
	}

	boolean hasIndirectValue() {
		return ( (getValue()==null) ? false : getValue().isIndirect() );
	}

	int getHeaderSize() {
		int headerSize = 0;
		headerSize = bufferRange.sizeofVariableShort((short)rowNumber) +
			bufferRange.sizeofVariableShort((short)fieldNumber);
		// The indirect marker is counted as one byte, and only when a value is present and
		// indirect.
		headerSize = headerSize +
			( ((getValue()==null) ? false : getValue().isIndirect()) ? 1 : 0 );
		
		return headerSize;
	}
	
	/** 
	 * Gets rowPage of this field
	 */
	tableRowPage getRowPage() {
		return rowPage;
	}

	/**
	 * Gets the stored size of this field, cached until the row number
	 * or the value changes
	 */	
	int getStoreSize() {
		// Zero means not yet computed. Only setRowNumber, setValue and setValueIndirect clear it.
		// The length prefix covers value plus header, and its own size is added on top. For a
		// 10-byte value with a 2-byte header, the prefix encodes 12.
		if(storeSize == 0) {
			storeSize = value.getLength();
			storeSize = storeSize + getHeaderSize();
			storeSize = storeSize + bufferRange.sizeofVariableShort(storeSize);
		}

		return(storeSize);
	}
	
	/**
	 * Gets the size of the field number, plus the indirect marker
	 * when indirect is set
	 */	
	int getFieldNumberSize(boolean indirect) {
		short size = bufferRange.sizeofVariableShort((short)fieldNumber);
		// The marker is counted only when both the argument and the value say indirect.
		if (indirect) {
			size = (short) (size +
				( ((getValue()==null) ? false : getValue().isIndirect()) ? 1 : 0 ));
		}			 

		return ((int)size);

	}

	int getTotalSize(boolean inDirect) {
		// Add the fieldNumber size and the indirect marker
		int size = getFieldNumberSize(inDirect);

		// Add the value length
		if (inDirect) {
			// The value bytes are counted only when inDirect is set. The size of their length
			// prefix is always counted.
			int valLength = value.getLength();
			size = size + valLength;
		}

		// Add the size of the value length
		size = size + 
			bufferRange.sizeofVariableShort(value.getLength());

		return size;
	}

	/** 
	 * Gets updateValue of this field
	 */
	public bufferRange getUpdateValue() { 
		return updateValue;
	}

	/** 
	 * Gets value of this field
	 */
	public  bufferRange getValue() {
		return value;
	}

	/**
	 * Returns true if this field is null
	 */
	public boolean fieldIsNull() {
		return(value.isNull());
	}
	
	/**
	 * Replaces the value with a copy of it.
	 */
	public void makeValueCopy() throws dbexcpException {
		value = value.makeCopy();
	}

	/**
	 * Copy the state of the passed in field to this field
	 */
	void copyFrom(tableField field) throws dbexcpException {
		
		// rowPage must already be set, or this throws. Write order matches the layout read by
		// readFromBuffer.
		rowPage.prepareForModify();
		rowNumber = field.getRowNumber();
		fieldNumber = field.getFieldNumber();
		bufferOutputStream output = new bufferOutputStream(this);
		
		output.putVariableShort(getFieldLength());

		output.putVariableShort((short)rowNumber);

		if (field.getValue().isIndirect()) {
			output.putVariableShort((short)0);
		}

		output.putVariableShort((short)fieldNumber);
		output.putBuffer(field.getValue());

	}

	/**
	 * If internal and indirect
	 * 	putVariableShort zero
	 * putVariableShort fieldNumber
	 * if internal
	 * 	putBufferWithLength value
	 */
	void writeTo(bufferOutputStream output, boolean internal) throws dbexcpException {
		// The zero marker is written only for internal output of an indirect value.
		if (internal && getValue().isIndirect()) {
			output.putVariableShort((short)0);
		}			
		output.putVariableShort((short)getFieldNumber());
		if (internal) {
			output.putBufferWithLength(getValue());
		}	

	}



	void setFieldNumber(int number) {
		fieldNumber = number;
	}

	/** 
	 * Set rowNumber of this field
	 */
	void setRowNumber(int number) {
		//reset the storeSize after the rownumber is changed
		storeSize = 0;
		rowNumber = number;
	}

	void setRowPage(tableRowPage page) {
		rowPage = page;
	}	

	void setIndirect2(boolean indirect) {
		getValue().setIndirect(indirect);
	}	

	public void setUpdateValue(bufferRange value) {
		updateValue = value;
	}	
	
	/**
	 * setValue
	 */
	public void setValue(bufferRange value) {
		//reset the storeSize after the value is changed
		storeSize = 0;
		this.value = value;
	}

	
	void setValueIndirect(bufferRange value, boolean isIndirect) {
		//reset the storeSize after the value is changed
		storeSize = 0;
		value.setIndirect(isIndirect);

		this.value = value;
	}

	
	public tableField duplicateField() throws dbexcpException {

		tableField newTf = new tableField();

		newTf.fieldNumber = fieldNumber;
		newTf.rowNumber = rowNumber;
		newTf.storeSize = storeSize;

		newTf.updateValue = updateValue;
		// The value is duplicated but updateValue is shared by reference. rowPage and marked are
		// not copied.
		newTf.value = value.duplicate();

		return(newTf);

	}
	
	void setMarked(boolean marked) {
		this.marked=marked;
	}
	
	boolean isMarked()
	{
		return marked;
	}
}
