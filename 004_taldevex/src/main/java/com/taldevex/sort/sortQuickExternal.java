/*
 * Sorts keys that may not fit in memory. Keys collect in a vector and, when a limit is set and
 * exceeded, the block is quicksorted and written to a temporary run file. sortGo sorts in memory
 * if nothing was spilled, otherwise spills the rest, and sortKeysAscending hands files, leftover
 * keys, total and key class to an enumerator that merges the runs. sortClose comes last, closing
 * readers and deleting files.
 */
package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.session.sessionManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class sortQuickExternal implements sortISpecification
{
	collxnVector m_keys = null;
	collxnVector m_files = null;
	/**
	 * Count of every key added, spilled or not; the merge stops after this many.
	 */
	long m_totalElements;
	sortQuickExternalAscendingEnumerator m_iter;
	int m_inMemorySize;
	/**
	 * Class name of the first spilled key, used by the merge to create instances when reading runs
	 * back.
	 */
	String m_keyClass = null;

	public void sortOpen(int maxSize, int maxMemory) throws dbexcpException
	{
		m_keys = null;
		m_keys = new collxnVector(m_inMemorySize);
		m_files = new collxnVector();
		m_totalElements = 0;
		m_iter = null;
		m_keyClass = null;
		m_inMemorySize = maxMemory;
	}
	
	public void sortAddKey(sortISortable key) throws dbexcpException
	{
		try
		{
			m_keys.addElement(key);
			m_totalElements++;
			// -1 disables spilling; with a limit of 2 the third key makes the size 3, so each run
			// holds limit plus one keys.
			if (m_inMemorySize>-1 && m_keys.size() > m_inMemorySize)
				sortBlockToDisk();
		}
		catch(OutOfMemoryError e)
		{
			throw new dbexcpException(dbexcpException.dbexcpSortOutOfMemory);
		}
		key = null;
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
			// Once a run exists, the leftover keys are spilled too, so every key reaches the merge
			// through a file.
			if (m_files.size() == 0)
			{
				sortQuickInternal.sortQuickInternal(m_keys, 0, m_keys.size()-1);
			}
			else
			{
				sortBlockToDisk();
			}
		}
		catch(OutOfMemoryError e)
		{
			throw new dbexcpException(dbexcpException.dbexcpSortOutOfMemory);
		}
	}
	
	public collxnIEnumerator sortKeysAscending() throws dbexcpException
	{
		m_iter = new sortQuickExternalAscendingEnumerator(m_files, m_keys, m_totalElements, m_keyClass);
		return(m_iter);
	}
	
	public void sortClose() throws dbexcpException
	{
		//	do cleanup
		if (m_iter != null)
			m_iter.releaseResources();
		collxnIEnumerator enumFiles = m_files.elements();
		while (enumFiles.hasMoreElements())
		{
			File f = (File)enumFiles.nextElement();
			f.delete();
		}
	}
	
	public static int computeCost(long nRows, int rowSize)
	{
		// Long arithmetic before the cast: 1,000,000 rows of 100 bytes with a sort-size property
		// of 64 give 1525 pages, and a cost about 39 times the in-memory cost; under one page only
		// the in-memory cost applies.
		int nPages = (int)(nRows*rowSize/(1024*dbgaProperties.getPropertiesSortSize()));
		int nCost;
		if (nPages > 0)
			nCost = (int)(Math.sqrt(nPages) * sortQuickInternal.computeCost(nRows, rowSize));
		else
			nCost = sortQuickInternal.computeCost(nRows, rowSize);
		return(nCost);
	}
	
	protected void sortBlockToDisk() throws dbexcpException
	{
		try
		{
			if (m_keys.size() > 0)
			{
				sortQuickInternal.sortQuickInternal(m_keys, 0, m_keys.size()-1);

				File f = generateTmpFile();
				// Registered before writing, so sortClose deletes the file even if writing fails.
				m_files.addElement(f);
				FileOutputStream fs = new FileOutputStream(f);
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fs));
				collxnIEnumerator enumV = m_keys.elements();
				while (enumV.hasMoreElements())
				{
					Object element = enumV.nextElement();
					// Only the first element is checked; later ones are cast, and a mismatch
					// becomes dbexcpSortClassCastException in the catch below.
					if (m_keyClass == null)
					{
						if (element instanceof sortIExternalSortable)
							m_keyClass = element.getClass().getName();
						else
							throw new dbexcpException(dbexcpException.dbexcpSortClassCastException);
					}
					((sortIExternalSortable)element).writeSortable(out);
					element = null;
				}
				// Flushing the buffered stream before closing the file stream writes its remaining
				// bytes.
				out.flush();
				fs.close();
				m_keys.removeAllElements();
				m_keys = null;
				m_keys = new collxnVector(m_inMemorySize);
			}
		}
		catch (ClassCastException e)
		{
			throw new dbexcpException(dbexcpException.dbexcpSortClassCastException);
		}
		catch (IOException e)
		{
    		sessionManager.getSessionManager().printDebugInfo("   IOEXCEPTION: "+e.getMessage());
			throw new dbexcpException(dbexcpException.dbexcpSortIOException, e.toString());
		}
	}
	
	private File generateTmpFile()
	{
		File f = null;
		while (true)
		{
			f = null;
			long time = System.currentTimeMillis();
			// Names take the form srt<number>.tmp in the working directory; the loop retries until
			// no file of that name exists.
			long randomNo = (time + (new Random()).nextInt()) >> 16;
			String fileName = "srt" + Long.toString(randomNo) + ".tmp";
			f = new File(fileName);
			if (!f.exists())
				break;
		}
		return(f);
	}
}	// sortQuickExternal
