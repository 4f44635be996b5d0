package com.taldevex.table;

import com.taldevex.buffer.bufferField;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

/**
* A field on a page with associated methods.
*/
class	tablePageField
extends		bufferField
{
	
	/**
	* the table field on the page
	*/
	private tableField	m_TableField = null;

	/**
	* the row page field belongs to
	*/
	private tableRowPage	m_RowPage = null;

	tableField
	getTableField()
	{
		return m_TableField;
	}


	/**
	* toString method
	*/
	public String
	toString()
	{
		String str = "\t\toffset=" + getOffset() +
			" len=" + getLength() + " ";
		// Free space is printed without decoding a field from it.
		if (isFree()) return str + "FREE";
		tableField field = new tableField();
		try {
			getField(field);
		} catch (dbexcpException e) {
			return str + e;
		}
		return str + field;
	}

	/**
	* tablePageField constructor
	*/
	public
	tablePageField(byte[] buffer, int offsetIntoBuffer, int length)
	throws NullPointerException, dbexcpException
	{
		super(buffer, offsetIntoBuffer, length);
	}

	/**
	* delete this field
	*/
	void
	deleteField()
	{
		free();
	}

	/**
	* get the size of the page field
	*/
	static int
	getStorageSize(tableField field)
	{

		/* get length plus value length plus 
		length of value length */

		int len = getFieldPrefixSize(field) + 
			field.getValue().getLength();
		// The total includes its own length prefix. The layout is the one putField writes: length,
		// row number, an optional zero marker, field number, then value.
		return len + bufferRange.sizeofVariableShort(len);
	}

	/**
	* get the tablefield from the page bytes
	*/
	void
	getField(tableField field) throws dbexcpException
	{
		bufferInputStream is = new bufferInputStream(this);
		// This leading length is the one putField writes first.
		is.getVariableShort(); // toss field byte length
		field.setRowNumber((int)is.getVariableShort());
		
		// If the field number is zero it has a new syntax 
		// for indexed fields (0,index,field)
		
		boolean indexToDataFlag = false;
		
		// A zero field number marks the indexed form, and the real field number follows it.
		short sFieldNumber = is.getVariableShort();
		field.setFieldNumber(((sFieldNumber) == 0)?
		     is.getVariableShort():
			sFieldNumber);
		
		if(sFieldNumber == 0){
		     field.setIndexToDataFlag(true);
			indexToDataFlag = true;
		}
		

		// store the remaining bytes
		field.setValue((is.getBuffer(is.getRemaining())), 
			indexToDataFlag);

		// The decoded field is cached for getTableField.
		m_TableField = field;
	}

	/**
	* get the raw bytes of the field
	*/
	void
	putField(tableField field)
	throws dbexcpException
	{
		bufferOutputStream os = new bufferOutputStream(this);

		
		// put the total field length
		os.putVariableShort(getFieldLength());
		
		// put the row number
		os.putVariableShort((short)field.getRowNumber());
		
		// an indirect value is marked by a leading zero field number

		if(field.getValue().isIndirect()){
		     // This zero is the marker that getField reads back as the index-to-data flag.
		     os.putVariableShort((short)0);
		}

		 // put the field number 
		os.putVariableShort((short)field.getFieldNumber());			
		
		// put the field value
		os.putBuffer(field.getValue());
			
		// set the field on the page
		// this get field can be in an update case so we prepare for
		// modification
		m_RowPage.prepareForModify();
		field.setPageField(this);

		m_TableField = field;
	}

    static int
    getFieldPrefixSize(tableField field)
	{
		// row size plus column num size gives ...
		int len =
			bufferRange.sizeofVariableShort((short)field.getRowNumber()) +
			bufferRange.sizeofVariableShort((short)field.getFieldNumber());
		// ... prefix space needed

		boolean indexToDataFlag =
		     field.getIndexToDataFlag();
		if(field.getValue() != null){
		     indexToDataFlag = indexToDataFlag || field.getValue().isIndirect();
		}

		// One extra byte is counted for the zero marker when the flag is set or the value is indirect.
		if(indexToDataFlag)len++;
		return len;
	}

    tableRowPage
    getRowPage()
	{
		return m_RowPage;
	}

    void
    setRowPage(tableRowPage rp)
    {
		m_RowPage = rp;
    }

}
