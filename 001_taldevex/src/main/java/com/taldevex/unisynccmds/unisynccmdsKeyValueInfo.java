/*
 * Orders and equates keys made of a type id and a vector of column values, so that keys can be
 * sorted. Keys are ordered first by the difference of their type ids, then by whether each value
 * vector is null, then by vector size. After that, values are compared position by position using
 * the SQL column type at that position. Binary and byte-array LOB values are compared by length
 * and then byte by byte; other values go through Comparable. equals reuses the same ordering and
 * treats a failed comparison as unequal.
 */
package com.taldevex.unisynccmds;

import java.sql.Types;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sort.sortISortable;

/**
 * Sortable key made of a type id and a vector of column values.
 */
public class unisynccmdsKeyValueInfo implements sortISortable {

	private int						typeId		= -1;
	private collxnVector			values		= null;
	/**
	 * Holds one java.sql.Types code per value position, indexed by position in compareValues, so
	 * it must be at least as long as the values vector.
	 */
	private int[]                       columnTypes = null;

	
	public unisynccmdsKeyValueInfo(int typeId, collxnVector values, int[] columnTypes) {
		this.typeId = typeId;
		this.values = values;
        this.columnTypes = columnTypes;
	}

	/**
	 * @see java.lang.Comparable#compareTo
	 */
	public int	compareTo(Object obj) throws dbexcpException {

		return compareValues(obj);
	}

	/**
	 * @see java.lang.Object#equals
	 */
	public boolean equals (Object obj) {

		boolean	isEqual = false;

		if (this == obj) {
			return true;
		}
		try {
			isEqual = (compareValues(obj) == 0);
		} catch (dbexcpException e) {
			// values that cannot be compared are not equal
		}

		return isEqual;
	}

	private final int compareValues(Object obj) throws dbexcpException {

		if (this == obj) {
			return 0;
		} else if (obj == null) {
			// A null argument makes this key sort first relative to it.
			return -1;
		}

		// A non-null argument of another class makes this cast throw ClassCastException, which
		// equals does not catch.
		unisynccmdsKeyValueInfo		unisynccmdsKeyValueInfo = (unisynccmdsKeyValueInfo) obj;

		int     result = 0;
		Object  thisObj;
		Object  passedInObj;

		int		targetTypeId = unisynccmdsKeyValueInfo.typeId;
		collxnVector	targetvalues = unisynccmdsKeyValueInfo.values;

		// The raw difference is returned, e.g. type ids 3 and 7 give -4, so every type-3 key sorts
		// before every type-7 key whatever its values.
		if (this.typeId != targetTypeId) {
			// Note : Makes a dependency on the type-ids.
			return (this.typeId - targetTypeId);
		}

		// Deal with both sets being null
		if ((values == null) && (targetvalues == null)) {
			return 0;

		} else if ((values != null) && (targetvalues == null)) {
			// A non-null vector sorts before a null one, matching compareBytes where null sorts
			// last.
			return -1;

		} else if ((values == null) && (targetvalues != null)) {
			return 1;

		}
		
		int size = values.size();
		int targetsize = targetvalues.size();

		// Vectors are compared element by element only when their lengths match; a 2-value key
		// sorts before a 3-value key of the same type regardless of contents.
		if (size != targetsize) {
			return (size - targetsize);
		}

		// walk through each object in the key array and compare it
		for (int i = 0; i < size; i++) {

			thisObj = values.elementAt(i);
			passedInObj = targetvalues.elementAt(i);

			switch (columnTypes[i]) {
			 case Types.BINARY:
             case Types.VARBINARY:
             case Types.LONGVARBINARY:
                 result = compareBytes((byte[])thisObj, (byte[])passedInObj);
                 if (result != 0)
                     {return result;}
                 break;
             case Types.BLOB: {
                 // treat them like a byte []
                 result = compareBytes((byte[])thisObj, (byte[])passedInObj);
                 if (result != 0)
                     {return result;}
                 break;
             }
             case Types.LONGVARCHAR:
             case Types.CLOB: {
                 // This key's element decides the path, so the other key's element at this
                 // position must be the same kind or the cast fails.
                 if (thisObj instanceof byte[])
                 {
                    // treat them like a byte []
                    result = compareBytes((byte[])thisObj, (byte[])passedInObj);
                    if (result != 0)
                        {return result;}
                 }
                 else
                 {
                    if (thisObj instanceof Comparable)
                    {
                        result = ((Comparable)thisObj).compareTo(passedInObj);
                        if (result != 0)
                            {return result;}
                    }
                 }
                 break;
             }
             default:
                 // Elements that are not Comparable are skipped, so keys that differ only there
                 // compare as equal.
                 if (thisObj instanceof Comparable)
                 {
                    result = ((Comparable)thisObj).compareTo(passedInObj);
                    if (result != 0)
                        {return result;}
                 }
                 break;
			}
		}

		return 0;
	}

	private final int compareBytes(byte[] thisRef, byte[] passedInRef)
	{
		byte[] thisObj, passedInObj;
		// Two null arrays compare as equal; otherwise a null array sorts after a non-null one.
		if (thisRef == null) return (passedInRef == null) ? 0 : 1;
		else thisObj = thisRef;
	
		if (passedInRef == null) return -1;
		else passedInObj = passedInRef;
		
		int thisLength = thisObj.length;
		int passedInLength = passedInObj.length;
		// Length decides first, so a 2-byte array sorts before any 3-byte array. Bytes then
		// compare as signed values, e.g. 0x80 is -128 and sorts before 0x01.
		if (thisLength != passedInLength)
			return (thisLength - passedInLength);
		else
		{
			for (int i=0; i<thisLength; i++)
			{
				if (thisObj[i] != passedInObj[i])
					return thisObj[i] - passedInObj[i];
			}
		}
		return 0;
	}
}
