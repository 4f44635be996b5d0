package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;

/**
 * Sorts wholly in memory; passing the key limit fails instead of spilling to disk.
 */
public class sortQuickInternal implements sortISpecification
{
	collxnVector m_keys;
	//	upper limit on the number of keys; -1 means no limit
	int m_maxElements;
	
	public void sortOpen(int maxSize, int maxMemory) throws dbexcpException
	{
		m_keys = new collxnVector(maxSize);
		m_maxElements = maxMemory;
    }
	
    public void sortAddKey(sortISortable key) throws dbexcpException
	{
		try
		{
			m_keys.addElement(key);
			// The check follows the add, so a limit of 100 fails on the 101st key.
			if (m_maxElements>-1 && m_keys.size() > m_maxElements)
				throw new dbexcpException(dbexcpException.dbexcpSortOutOfMemory);
			key = null;
		}
		catch(OutOfMemoryError e)
		{
			throw new dbexcpException(dbexcpException.dbexcpSortOutOfMemory);
		}
    }
	
	public void sortAddKeys(sortISortable[] keys) throws dbexcpException
	{
		for (int iCount=0; iCount < keys.length; iCount++)
		{
			sortAddKey(keys[iCount]);
		}
	}
	
	public void sortGo() throws dbexcpException
	{
		try
		{
			// For an empty vector right is -1, below left, so nothing is sorted.
			sortQuickInternal(m_keys, 0, m_keys.size()-1);
		}
		catch(OutOfMemoryError e)
		{
			throw new dbexcpException(dbexcpException.dbexcpSortOutOfMemory);
		}
	}
	
	public collxnIEnumerator sortKeysAscending() throws dbexcpException
	{
		return(new sortQuickInternalAscendingEnumerator(m_keys));
	}
	
	public void sortClose() throws dbexcpException
	{
		//	do nothing 
	}
	
	public static int computeCost(long nRows, int rowSize)
	{
		// E.g. 1000 rows give 1000 × ln 1000 ≈ 6907, which a page size of 4096 cuts to 1; rowSize
		// is not used.
		return (int)(nRows * Math.log(nRows))/dbgaProperties.getPropertiesPageSize();
	}
	
	//  Partitions the vector around a pivot and sorts both parts recursively.
	static void sortQuickInternal(collxnVector v, int left, int right) throws dbexcpException
	{
		try 
		{
			int i = left;
			int j = right;
			if (right > left)
			{
				// Select a pivot
				sortISortable pivotkey = (sortISortable)v.elementAt((left + right) / 2);
				// Cut the vector in two 
				while( i <= j )
				{
				// Advance the left pointer
					while (i < right && performComparison(((sortISortable)v.elementAt(i)), pivotkey) < 0 )
					i++;
					// Advance the right pointer
					while (j > left && performComparison(((sortISortable)v.elementAt(j)), pivotkey) > 0 )
					j--;
					// Are we done?
					if( i <= j )
					{
						//swap and move ahead
						swap( v, i, j);
						// Stepping past the swapped pair ensures progress when both equal the
						// pivot.
						i++;
						j--;
					}
				}
			// Left array is less than the pivot, sort it.
			if ( left < j ) 
				sortQuickInternal(v, left, j);
			// Right array is greater than the pivot, sort it.
			if ( i < right )
				sortQuickInternal(v, i, right);
			}
		}
		catch(OutOfMemoryError e)
		{
			throw new dbexcpException(dbexcpException.dbexcpSortOutOfMemory);
		}
    }

	static void swap( collxnVector v, int i, int j )
	{
		Object tempb = v.elementAt(i);
		v.setElementAt(v.elementAt(j), i);
		v.setElementAt(tempb, j);
	}

	static int performComparison(sortISortable key1, sortISortable key2) throws dbexcpException
	{
		return key1.compareTo(key2);
	}

}	// sortQuickInternal
