/*
 * Orders key rows for sorting. Keys compare by group id first, then by the number of values, then
 * value by value. Each column's java.sql.Types code decides how its values are compared. compareTo
 * and equals both use compareWith, and equals turns a comparison failure into false.
 */
package com.taldevex.unisynccmds;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sort.sortISortable;

public class SortKey
        implements sortISortable
{
	private int groupId = -1;
	private collxnVector keyValues = null;
	/**
	 * This must have at least as many entries as keyValues, because compareWith indexes it by
	 * value position.
	 */
	private int[] keyTypes = null;

	public SortKey(int which_groupId, 
		collxnVector which_keyValues,
		int[] which_keyTypes)
	{
		groupId = which_groupId;
		keyValues = which_keyValues;
		keyTypes = which_keyTypes;
	}

	public int compareTo(java.lang.Object obj)
		throws dbexcpException
	{
		return compareWith(obj);
	}

	public boolean equals(java.lang.Object obj)
	{
		try
		{
			return compareWith(obj) == 0;
		}
		catch(dbexcpException ex)
		{
			return false;
		}
	}

	private final int compareWith(java.lang.Object obj)
		throws dbexcpException
	{
		// A null argument sorts after this key.
		if (obj == null)
			return -1;

		SortKey other_sortkey = 
			(SortKey)obj;

		int other_groupId = other_sortkey.groupId;
		// The group ids are subtracted. Example: groups 3 and 5 give -2, so lower groups sort
		// first.
		if (groupId != other_groupId)
			return groupId - other_groupId;

		collxnVector this_row = keyValues; 
		collxnVector that_row = 
			other_sortkey.keyValues;

		// A key with no values sorts after a key with values, and two keys with no values are
		// equal.
		if (this_row == null && that_row == null)
			return 0;
		else if (this_row != null && that_row == null)
			return -1;
		else if (this_row == null && that_row != null)
			return 1;
		
		int this_size = this_row.size();
		int that_size = that_row.size();
		// Shorter rows sort first. Example: sizes 2 and 4 give -2.
		if (this_size != that_size)
			return this_size - that_size;

		for (int i = 0; i < this_size; i++)
		{
			Object this_col 
				= this_row.elementAt(i);
			Object that_col 
				= that_row.elementAt(i);

			switch (keyTypes[i]) {
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.BINARY:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.BLOB:
				byte[] this_abytes = (byte[])this_col;
				byte[] that_abytes = (byte[])that_col;
				int values = compareBytes(this_abytes, that_abytes);
				if (values != 0)
					return values;
				break;
			case java.sql.Types.LONGVARCHAR:					
			// Character large values may be byte arrays or Comparable objects. A value that is
			// neither is skipped and counts as equal.
			case java.sql.Types.CLOB:
				// Values may be byte arrays or comparable objects.
				if (this_col instanceof byte[])
				{
					byte[] vabytes = (byte[])this_col;
					byte[] vbbytes = (byte[])that_col;
					values = 
						compareBytes(vabytes, vbbytes);
					if (values != 0)
						return values;	
				}
				else if (this_col instanceof Comparable)
				{
					int rvalue = ((Comparable)this_col).compareTo(
						that_col);
					if (rvalue != 0)
						return rvalue;
				}
				break;
			default:
				// Values that are not Comparable are skipped, so they never affect the order.
				if (this_col instanceof Comparable)
				{
					int rvalue = ((Comparable)this_col).compareTo(
						that_col);
					if (rvalue != 0)
						return rvalue;
				}
			}
		}

		return 0;
	}

	/**
	 * Compares length first, then each byte as a signed value. Example: {1,2} and {1,5} give -3,
	 * and 0x80, which is -128, sorts below 0x01.
	 */
	private final int compareBytes(byte[] this_bytes, byte[] that_bytes)
	{
		// Two null arrays are equal; otherwise a null array sorts after a non-null one.
		if (this_bytes == null)
			return (that_bytes == null) ? 0 : 1;
		else if (that_bytes == null)
			return -1;

		int this_length = this_bytes.length;
		int that_length = that_bytes.length;

		if (this_length != that_length)
			return this_length - that_length;

		for (int j = 0; j < this_length; j++)
			if (this_bytes[j] != that_bytes[j])
				return this_bytes[j] - that_bytes[j];

		return 0;
	}
}
