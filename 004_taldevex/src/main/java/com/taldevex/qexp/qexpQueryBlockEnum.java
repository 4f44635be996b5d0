/*
 * Steps through the rows of one query block: each advance moves the block's set enumerator and
 * then has the block evaluate its expression vector, so the caller reads the current row's values
 * from the block's expressions, not from nextElement, which returns null.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Enumeration for query blocks
 */
public class qexpQueryBlockEnum implements collxnIEnumerator {

	private qexpQueryBlock m_QueryBlock = null;
	private collxnIEnumerator m_SetEnum = null;
	private commandWhere m_WhereClause = null;

	public Object nextElement() throws dbexcpException { 

		// The set enumerator must move first so that the evaluation below sees the new row.
		m_SetEnum.nextElement();

		m_QueryBlock.evaluateExpressionVector();

		return null;

	}

	public qexpQueryBlockEnum(qexpQueryBlock qb) throws dbexcpException {

		m_QueryBlock = qb;
		m_SetEnum = m_QueryBlock.getSetEnum();
	}

	public boolean hasMoreElements() throws dbexcpException {
		return m_SetEnum.hasMoreElements();
	}

	/**
	* Purpose : release any resources that may have been allocated in during the 
	*	    ennumeration process.
	*/
	public void releaseResources() throws dbexcpException {

		m_SetEnum.releaseResources();

	}

	public collxnIEnumerator getRowExpressions() throws dbexcpException { 
		return m_QueryBlock.expressions();
	}		
}
