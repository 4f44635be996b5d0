/*
 * Returns sorted keys either by walking the in-memory vector, when there are no run files, or by
 * merging the runs. The constructor opens one reader per file and preloads each file's first key;
 * nextElement returns the smallest head and refills that slot from the same file. Reading stops
 * after the total key count, and releaseResources closes any readers still held.
 */
package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class sortQuickExternalAscendingEnumerator implements collxnIEnumerator
{
	collxnVector m_vector;
	long m_count;
	long m_total;
	/**
	 * Current head key of each run, null once that run is exhausted; indexes match m_readers.
	 */
	sortISortable[] m_items = null;
	DataInputStream[] m_readers = null;
	String m_keyClass;

	sortQuickExternalAscendingEnumerator(collxnVector files, collxnVector vector, long total, String keyClass) throws dbexcpException
	{
		m_vector = vector;
		m_count = 0;
		m_total = total;
		m_keyClass = keyClass;
		try
		{
			// sortBlockToDisk writes a file only for a non-empty block, so each preload read has a
			// key to find.
			m_readers = new DataInputStream[files.size()];
			for (int iCount = 0; iCount < files.size(); iCount++)
				{
					File f = (File)files.elementAt(iCount);
					FileInputStream fs = new FileInputStream(f);
					DataInputStream in = new DataInputStream(new BufferedInputStream(fs));
					m_readers[iCount] = in;
				}
			m_items = new sortISortable[m_readers.length];
			for (int iCount = 0; iCount<m_readers.length; iCount++)
			{
				// Requires the spilled key class to have a public no-argument constructor.
				m_items[iCount] = (sortIExternalSortable) Class.forName(m_keyClass).newInstance();
				((sortIExternalSortable)m_items[iCount]).readSortable(m_readers[iCount]);
			}
		}
		catch (Exception e)
		{
    		// Any failure here, including loading the key class, is reported as a sort I/O error.
    		sessionManager.getSessionManager().printDebugInfo("   IOEXCEPTION: "+e.getMessage());
			throw new dbexcpException(dbexcpException.dbexcpSortIOException, e.toString());
		}
	}

	public boolean hasMoreElements() throws dbexcpException
	{
		boolean more = false;
		// No readers means the sort stayed in memory and the vector is the whole result.
		if (m_readers.length == 0)
			more = (m_count < m_vector.size());
		else
			more = (m_count < m_total);
		return(more);
	}

	public Object nextElement() throws dbexcpException
	{
		if (m_readers.length == 0)
		{
			if (m_count < m_vector.size())
				return(m_vector.elementAt((int)m_count++));
		}
		else
		{
			if (m_count < m_total)
			{
				try
				{
					//	find appropriate file
					int iFile = findSmallest(m_items);
					// A null head marks an exhausted file, which findSmallest then skips.
					sortISortable obj = m_items[iFile];
					m_items[iFile] = null;
					//	read the next record from the same file
					try
					{
						// A new instance on each read, since the key just returned must not be
						// overwritten; with heads 3, 7 and 5, key 3 is returned and slot 0 is
						// refilled.
						m_items[iFile] = (sortIExternalSortable) Class.forName(m_keyClass).newInstance();
						((sortIExternalSortable)m_items[iFile]).readSortable(m_readers[iFile]);
					}
					//	readSortable exception: end of this input file
					catch (Exception e)
					{
						// Reset in case the failed read left a partly filled key; the reader is
						// closed at once.
						m_items[iFile] = null;
						m_readers[iFile].close();
					}
					m_count++;
					return(obj);
				}
				catch (IOException e)
				{
		    		sessionManager.getSessionManager().printDebugInfo("   IOEXCEPTION: "+e.getMessage());
					throw new dbexcpException(dbexcpException.dbexcpSortIOException, e.toString());
				}
			}
		}
		throw new dbexcpException(dbexcpException.dbexcpSortNoSuchElement);
	}
	
	//	returns the index of the smallest non-null item, or -1 if all are null
	static int findSmallest(sortISortable[] items) throws dbexcpException
	{
		int iSmallest = -1;
		sortISortable smallest = null;
		for (int iCount = 0; iCount<items.length; iCount++)
		{
			if (items[iCount] != null)
				{
				iSmallest = iCount;
				smallest = items[iCount];
				for (int iCount1 = iCount + 1; iCount1<items.length; iCount1++)
				{
					//	isn't null?
					if (items[iCount1] != null)
					{
						// Only a strictly smaller head replaces the candidate, so ties keep the
						// lower file index; the outer loop stops after the first non-null entry.
						if (items[iCount1].compareTo(smallest)<0)
						{
							iSmallest = iCount1;
							smallest = items[iCount1];
						}
					}
				}
				break;
			}
		}
		smallest = null;
		return(iSmallest);
	}
	
	public void releaseResources() throws dbexcpException
	{
		try
		{
			// Closes each reader still in the array and nulls its entry.
			for (int iCount=0; iCount<m_readers.length; iCount++)
			{
				if (m_readers[iCount] != null)
				{
					m_readers[iCount].close();
					m_readers[iCount] = null;
				}
			}
		}
		catch (IOException e)
		{
    		sessionManager.getSessionManager().printDebugInfo("   IOEXCEPTION: "+e.getMessage());
			throw new dbexcpException(dbexcpException.dbexcpSortIOException, e.toString());
		}
	}
}	// sortQuickExternalAscendingEnumerator
