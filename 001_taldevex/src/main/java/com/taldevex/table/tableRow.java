package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSet;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtNumber;
import com.taldevex.lock.lockKey;

/**
 * tableRow is a tuple in a user table. It contains info regarding
 * its row location in a page and a vector that is used to hold the
 * column value and other info.
 *
 */
public class tableRow implements cacheConstants, tableConstants
{
	/**
	 * This is a prefix string that will be prefixed to all output
	 * of this class when the toString method is called.
	 */
    private String printPrefix = "";


	private int			rowNumber = 0;
	/**
	 * Field slots are indexed by column id plus 2. Column 0 sits at index 2, and the row header
	 * field, added with column id -1, sits at index 1. Empty slots hold null.
	 */
	private collxnVector fields = new collxnVector();
	private int			pageId = 0;
    private boolean		rowOfInterest;
	private boolean		rowDelUpdFlag;
	private int			rowTS = 0;
	private boolean		ucFlag = false;
	private boolean 	waitFlag = true;
    private lockKey 	lockKey;
	/**
	 * Counts the non-null slots; kept up to date by setField and clearField.
	 */
	protected short 	m_NumberOfFields=0;


    /**
	 * Adds a field to this row.
	 */
    public void addField(int columnId, bufferRange buf)
    	throws dbexcpException
    {

		// Shift to the slot index; see fields.
		columnId += 2;

		tableField col = getField(columnId);

		if(col == null)
		{
			col = new tableField(columnId);
			setField(columnId, col);
		}

		col.setValue(buf);
    }

    /**
     * Adds a field to this row.
     */
    public void addField(int columnId, bufferRange buf, boolean flag)
		throws dbexcpException
    {
		columnId += 2;

		tableField col = getField(columnId);

		if(col == null)
		{
			col = new tableField(columnId);
			setField(columnId, col);
		}

		col.setValue(buf);

		col.setIndirect2(flag);
    }


	 /**
	 * Adds a field without a value to this row.
	 */
    public void addField(int columnId)
    	throws dbexcpException
    {
       addField(columnId, null);
    }


    /**
     * compareTo compares all the colDefable columns of a row with
     * a passed in row.
     */
    public boolean compareTo(tableRow row)
    	throws dbexcpException
    {

		// Only columns present in both rows are compared. A column missing from either row counts
		// as equal, so a row with no fields matches any row.
		collxnIEnumerator rowLoop = this.elements();

		while(rowLoop.hasMoreElements())
		{
			tableField curField = (tableField)rowLoop.nextElement();
			if(curField != null)
			{
				tableField passedRow = row.getField(
				   curField.getFieldNumber());

				if(passedRow != null)
				{
					if(curField.getValue().compareTo(passedRow.getValue()) != 0)
					{
						return false;
					}
				}
			}
		}

		return true;
    }

    /**
	 * Returns a collxnEnumerator for all the fields in this.
	 */
    public collxnIEnumerator elements()
    {
		return fields.elements();
    }

    public collxnVector getFieldCollxnVector()
    {
		return fields;
    }


    /**
     * Keeps only the fields that hold an update value, in a new vector.
     */
    public collxnVector getFieldCollxnVectorCopyOfUpdatedCols()
    throws dbexcpException
    {
		collxnVector clonevector = new collxnVector(12);
		collxnIEnumerator rowLoop = this.elements();
		while(rowLoop.hasMoreElements())
		{
			tableField curField =
				(tableField)rowLoop.nextElement();

			if(curField != null)
			{
				if(curField.getUpdateValue() != null)
				{
					clonevector.addElement(curField);
				}
			}
		}

		return clonevector;

    }

	public void swapUpdateValue()
	throws dbexcpException
	{
		collxnIEnumerator rowLoop = this.elements();
		while(rowLoop.hasMoreElements())
		{
			tableField curField =
				(tableField)rowLoop.nextElement();

			if(curField != null)
			{
				if(curField.getUpdateValue() != null)
				{
					// After the swap the old value becomes the update value, so a second call
					// undoes the first.
					bufferRange temp = curField.getValue();
					curField.setValue(curField.getUpdateValue());
					curField.setUpdateValue(temp);
				}
			}
		}
	}

    /**
     * Replaces each page pointer value with a copy. When bUpdatedOnly is set, only fields that
     * hold an update value are copied.
     */
    public void copyColValuesThatRefPage(boolean bUpdatedOnly)
    throws dbexcpException
    {
		collxnIEnumerator rowLoop = this.elements();
		while(rowLoop.hasMoreElements())
		{
			tableField curField =
				(tableField)rowLoop.nextElement();

			if(curField == null)
			{
				continue;
			}

			bufferRange fieldValue = curField.getValue();

			/* If its not a reference to another page, then continue */
			if(fieldValue == null || !fieldValue.isPagePointer())
			{
				continue;
			}

			if(bUpdatedOnly)
			{
				/* If the value has not been updated, then skip it */
				if(curField.getUpdateValue() == null)
				{
				    continue;
				}
			}

			curField.setValue(fieldValue.makeCopy());
		}
    }


    public void copyColValuesThatRefPage(collxnSet colDefNumList)
    throws dbexcpException
    {
		// The elements are Integer column definition numbers, shifted by 2 to find the slot.
		collxnIEnumerator rowLoop = colDefNumList.elements();
		while(rowLoop.hasMoreElements())
		{
			int curColDefNum =
				((Integer)rowLoop.nextElement()).intValue();

			int curColId = curColDefNum + 2;

			tableField curField = this.getField(curColId);

			if(curField == null)
			{
				continue;
			}

			bufferRange fieldValue = curField.getValue();

			/* If its not a reference to another page, then continue */
			if(!fieldValue.isPagePointer())
			{
				continue;
			}
			else
			{
				curField.setValue(fieldValue.makeCopy());
			}
		}
    }

    public int getRowNumber()
    {
    	return this.rowNumber;
    }

    public int getRowTS()
    {
      return rowTS;
	}

	public void setRowTS(int ts)
    {
      rowTS = ts;
	}


    public bufferRange getFieldValue(int colDefId)
    throws dbexcpException
    {
		/* check for special cases first */
		if(colDefId < 0)
		{
			bufferRange value = null;

			// Negative ids select computed values. -256 gives the text "pageId:rowNumber", and
			// -255 gives the row timestamp as a number. Any other negative id, or a failure while
			// building the value, gives the null buffer range.
			switch(colDefId)
			{
			    case -256:
						try
						{
							value = new bufferRange(this.getPageId() + ":" + this.getRowNumber());
						}
						catch(dbexcpException e)
						{
							;
						}
				break;

			    case -255:
						try
						{
							dtNumber number = new dtNumber(this.getRowTS());
							value = number.getBufferRange();
						}
						catch(dbexcpException e)
						{
							;
						}
				break;
			}
			return (value != null) ? value : bufferRange.getNullBufferRange();
		}
		else
		{
			tableField field = getField(colDefId + 2);

			// A column with no slot returns null here, not the null buffer range.
			if(field == null)
			{
				return null;
			}

			return field.getValue();
		}
    }

	public void setFieldValue(int colDefId, bufferRange b)
	throws dbexcpException
	{
		tableField field = getField(colDefId + 2);
		field.setValue(b);
	}

    public boolean getIndexToDataFlag(int colDefId)
    throws dbexcpException
    {
		// Returns false for negative ids, missing fields and null values.
		if(colDefId < 0)
		{
		    return false;
		}

		tableField field = getField(colDefId + 2);

		if(field == null)
		{
		    return false;
		}

		bufferRange fieldValue = field.getValue();

		if(fieldValue == null)
		{
		    return false;
		}

		/* If it IS a reference to another page, then return */
		return fieldValue.isIndirect();
    }


    public int getPageId()
    {
    	return this.pageId;
    }

    public bufferRange getRowPointer() throws dbexcpException
    {
		return new tableRowPointer(pageId, rowNumber).getBuffer();
    }

    public boolean getRowDelUpdFlag()
    {
    	return this.rowDelUpdFlag;
    }

    public boolean getWaitFlag()
    {
	return this.waitFlag;
    }
    /*
     * Converts a field number into a colDefTable number
     *
     * @param fieldNumber    field number of a table field
     * @return              column ID of this field
     */
    public int convtFieldNumToColId(int fieldNumber)
    {
		// Inverse of the +2 slot shift.
		return fieldNumber - 2;
    }

    public void setRowDelUpdFlag(boolean del)
    {
	this.rowDelUpdFlag = del;
    }

    public void setWaitFlag(boolean wait)
    {
	this.waitFlag = wait;
    }

    public boolean getRowOfInterest()
    {
    	return this.rowOfInterest;
    }


    public void setRowOfInterest(boolean rowOfInterest)
    {
	this.rowOfInterest = rowOfInterest;
    }

    /**
    * Method is used to get the loocally updated values for this row
    */
    public bufferRange getFieldUpdateValue(int fieldNumber)
    throws dbexcpException
    {
		tableField field = getField(fieldNumber + 2);

		if(field == null)
		{
		    return null;
		}

		return field.getUpdateValue();
    }

    /**
    * Method is used to set the locally updated values for this row
    */
    public void setFieldUpdateValue(int fieldNumber,
									bufferRange updateValue)
    throws dbexcpException
    {
		int fullFieldNumber = fieldNumber + 2;
		tableField field = getField(fullFieldNumber);

		if(field == null)
		{
		    field = new tableField(fullFieldNumber);
		    setField(fullFieldNumber, field);
		}

		// Store a deep copy of the passed in value.
		field.setUpdateValue(updateValue.duplicate());
    }

    /**
     * @return the cloned tableRow
     */
    public tableRow duplicateRow()
    	throws dbexcpException
    {
		tableRow clonerow = new tableRow();
		clonerow.printPrefix = printPrefix;
		clonerow.rowNumber = rowNumber;
		clonerow.pageId = pageId;
		clonerow.rowOfInterest = rowOfInterest;
		clonerow.rowDelUpdFlag = rowDelUpdFlag;
		clonerow.rowTS = rowTS;
		clonerow.m_NumberOfFields= m_NumberOfFields;

		// Null slots are kept so the copy uses the same indexes. ucFlag, waitFlag and lockKey are
		// not copied; the copy starts with false, true and null.
		for (int i=0; i < fields.size(); i++)
		{
			if (fields.elementAt(i) != null)
			{
				clonerow.fields.addElement(((tableField)fields.elementAt(i)).duplicateField());
			} else {
				clonerow.fields.addElement(null);
			}
		}
		return clonerow;
    }


    public void restoreRow(tableRow clonerow)
    {
		printPrefix = clonerow.printPrefix;
		rowNumber = clonerow.rowNumber;
		// The field vector is taken by reference, so this row and clonerow then share their
		// fields.
		fields = clonerow.fields;
		pageId = clonerow.pageId;
		rowOfInterest = clonerow.rowOfInterest;
		rowDelUpdFlag = clonerow.rowDelUpdFlag;
		rowTS = clonerow.rowTS;
		m_NumberOfFields = clonerow.m_NumberOfFields;
    }


    public void releaseResources()
    {
		int size = fields.size();
		for(int i = 0; i < size; i++)
		{
		    tableField field = (tableField)fields.elementAt(i);
			if (field != null)
			{
				field.releaseResources();
			}
		}
    }

	/**
	 * Indicates that this row was UC for delete or update.
	 */
	public void setUC()
	{
		ucFlag = true;
	}


	/**
	 * @return  true if this row is for delete or update and was UC.
	 */
	public boolean getUC()
	{
		return ucFlag;
	}

	/**
	 *	Used to set the lock key
	 */
	public void setLockKey(lockKey lkey)
	{
		lockKey = lkey;
	}

	/**
	 * Get lock key
	 */
	public lockKey getLockKey()
	{
		return lockKey;
	}


	/**
     * toString returns a formatted string of this row
     */
    public String toString()
    {
		try
		{
			String rowString = "\n" + printPrefix + "TABLE ROW:";

			collxnIEnumerator fieldEnum = this.elements();

			while(fieldEnum.hasMoreElements())
			{
				tableField field = (tableField)fieldEnum.nextElement();

				if(field != null)
				{
					rowString += ("\n\t" + printPrefix + field);
				}
			}

			return rowString;
		}
		catch (Exception e)
		{
			// return a marker instead of null when a field cannot be printed
			return "ERROR";
		}
    }

    /**
     * Pads the vector with nulls up to columnId. The count grows only when an empty slot is
     * filled, so replacing a field leaves it unchanged.
     */
    void setField(int columnId, tableField field)
    {
		while(columnId >= fields.size())
		{
	    	fields.addElement(null);
		}

		if (fields.elementAt(columnId) == null)
		{
			m_NumberOfFields++;
		}
		fields.setElementAt(field, columnId);

    }

    int getNumberOfFields ()
    {
    	return m_NumberOfFields;
    }


    int getDataSize()
		throws dbexcpException
    {
		int bytes = 0;
		collxnIEnumerator fieldEnum = this.elements();

		while(fieldEnum.hasMoreElements())
		{
			tableField field = (tableField)fieldEnum.nextElement();

			if(field != null)
			{
				bytes += field.getStoreSize();
			}
		}

		return bytes;
    }

    /**
     * Adds the row header field and assigns this row a row number
     * and page id from the given page.
     * @param rowPage the page the row is written to.
     * @return false if the page has no free row number.
     */
    boolean writeToPage(tableRowHeaderPage rowPage)
    	throws dbexcpException
    {
		bufferRange magicBuf =
		    new bufferRange(new byte[tableRowHeader.sizeOf()]);

		tableRowHeader controlBuf = new tableRowHeader(magicBuf);

		// The header field goes into slot 1 before the count is taken, so it is counted. Example:
		// the header plus three columns, one of them null, gives 4 - 1 = 3 fields written.
		this.addField(-1,
		    magicBuf);

		int fieldsToWrite = m_NumberOfFields - countNullFields();

		controlBuf.putNumberOfFields((short)fieldsToWrite);
		controlBuf.synchronizeDataBlock(1);

		this.rowNumber = rowPage.allocateRowNumber();
		// On 0x7FFF this returns false before any field gets a row number or the page id is set.
		// The header field added above stays in the row.
		if(rowNumber == 0x7FFF)
		{
			return false;
		}

		collxnIEnumerator fieldEnum = this.elements();
		while(fieldEnum.hasMoreElements())
		{
		    tableField field = (tableField)fieldEnum.nextElement();

		    if(field != null)
		    {
				field.setRowNumber(rowNumber);
		    }
		}

		pageId = rowPage.getPageId();
		return true;
    }


	/**
	 * Sets a field add the specified position to null.
	 */
	void clearField(int position)
	{
		if (fields.elementAt(position) != null)
		{
			fields.setElementAt(null, position);
			m_NumberOfFields--;
		}
	}

    /**
     * Sets the row number of this row.
     */
    public void setRowNumber(int rowNumber)
    {
		this.rowNumber = rowNumber;
    }

    /**
     * Sets the page id number of this row.
     */
    public void setPageId(int pageId)
    {
		this.pageId = pageId;
    }

	/**
	 * Sets the prefix used by toString.
	 */
	public void setToPrintPrefix(String str)
	{
		this.printPrefix = str;
	}

    /**
     * getField returns a field from the specified position in this row.
     */
    tableField getField(int columnId)
    throws dbexcpException
    {
		// A negative id throws 15004. An id past the end returns null instead of failing.
		if(columnId < 0)
		{
			Object[] args =
	    	{
			    "Column id " + new Integer(columnId)
			};

		    throw new dbexcpException(15004, args);
		}

		return(columnId >= fields.size() ) ?
		    null : (tableField) fields.elementAt(columnId);
    }

	private short countNullFields()
	throws dbexcpException
	{
		short nullFields = 0;
		collxnIEnumerator fieldEnum = this.elements();
		while (fieldEnum.hasMoreElements())
		{
		    tableField field = (tableField)fieldEnum.nextElement();
		    if (field != null && field.fieldIsNull())
		    {
				nullFields ++;
		    }
		}
		return nullFields;
	}
}
