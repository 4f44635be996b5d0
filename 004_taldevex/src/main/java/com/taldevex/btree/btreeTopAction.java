package com.taldevex.btree;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnManager;

/**
 *btreeTopAction is used during splitting. Top
 * action is group all "operations" into a transaction
 * if any failure during theses operations we
 * should rollback action before the "top action".
 * Transaction usually gets tries to rollback
 * whole redo information.
 * This utility helps to set start of topaction and
 * end of top actions.
 */

public class btreeTopAction
{
	private boolean m_TopActionOn = false;
	// to handle array of pages during deletes/
	// partial deletion.
	private btreePage 	m_PathArray[];
	private int		m_PAIndex;

	btreeTopAction()
	{
	}

	/**
	 * Starts at twice the given size; addToPathArray doubles the capacity when it is full.
	 */
	btreeTopAction(int size)
	{
		// considering worst case possibility
		m_PathArray = new btreePage[size * 2];
		m_PAIndex = 0;
	}

	public boolean isTopActionOn()
	{
		return m_TopActionOn;
	}

	/**
	 * Repeated calls while a top action is active do nothing, so nested splits share a single top
	 * action.
	 */
	public void setTopAction()
	{
		if (m_TopActionOn)
			return;

		transxnManager.getTxnManager().setTopAction();
		m_TopActionOn = true;
	}

	public void endTopAction() throws dbexcpException
	{
		if (m_TopActionOn)
		{
			transxnManager.getTxnManager().endTopAction();
			m_TopActionOn = false;
		}
	}

	public void addToPathArray(btreePage page)
	{
		if (page == null)
			return;
		if (m_PAIndex >= m_PathArray.length)
		{
			// resize the array
			btreePage temp[]
				= new btreePage[m_PAIndex * 2];
			System.arraycopy(m_PathArray, 0,temp,0,
					m_PAIndex);
			m_PathArray = temp;
		}

		m_PathArray[m_PAIndex++] = page;
	}

	/**
	 * Scans the whole array, skipping empty slots, and reports true if any recorded page has its
	 * tree-modified flag set.
	 */
	public boolean isPathModified()
	{
		for(int i = 0; i < m_PathArray.length; i++)
		{
			if (m_PathArray[i] != null && 
				m_PathArray[i].getTreeModFlag())
				return true;
		}

		return false;
	}
}
