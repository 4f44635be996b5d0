/*
 * Iterates the rows of all query blocks of a query top in list order, using one enumerator per
 * block built up front. Whenever the current block index changes it is copied into the query top,
 * so the top's expression lookups follow the block being read. hasMoreElements must be called
 * before nextElement, because only it moves on to the next block.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Enumeration over the query blocks of a query top
 */
public class qexpQueryTopEnum  implements collxnIEnumerator {

	private qexpQueryTop m_QueryTop;
	private collxnVector m_QueryEnumerators = new collxnVector();
	private int m_QueryBlock;
	private Object m_QueryEnum;



	public Object nextElement() throws dbexcpException { 

		// The step result is kept in m_QueryEnum and the caller gets null.
		m_QueryEnum = ((collxnIEnumerator)m_QueryEnumerators.elementAt(m_QueryBlock)).nextElement();

		return null;

	}	

	public collxnIEnumerator getQueryEnumerators() {
		return m_QueryEnumerators.elements();
	}


	public qexpQueryTopEnum(qexpQueryTop qb) throws dbexcpException { 

		m_QueryTop = qb;
		m_QueryBlock = 0;
		m_QueryEnum = null;
		m_QueryTop.setQueryBlock(m_QueryBlock);
		
		collxnIEnumerator qens = m_QueryTop.getQueryExpressions();
		
		while (qens.hasMoreElements()) {

			qexpInterface qe = (qexpInterface)qens.nextElement();

			// only query blocks get an enumerator
			if (qe instanceof qexpQueryBlock) {
				m_QueryEnumerators.addElement(qe.rows());
			} 
		}
	}


	public boolean hasMoreElements() throws dbexcpException { 

		// Exhausted blocks are passed over by recursion: with blocks 0 and 1 empty and block 2
		// holding rows, the index ends at 2 and true is returned.
		if (((collxnIEnumerator)m_QueryEnumerators.elementAt(m_QueryBlock)).hasMoreElements() == false) {
			if (m_QueryBlock<m_QueryEnumerators.size()-1) {
				m_QueryBlock++;
				m_QueryTop.setQueryBlock(m_QueryBlock);

				return hasMoreElements();
			}
			else { 
				return false;
			}
		}
		else {
			return true;
		}
	}	

	public void releaseResources() throws dbexcpException { 

		// Every block's enumerator is released, including ones already exhausted.
		for (int qi=0; qi<m_QueryEnumerators.size(); qi++) {
			collxnIEnumerator tenum = ((collxnIEnumerator)m_QueryEnumerators.elementAt(qi));
			tenum.releaseResources();
		}	
	}	
}
