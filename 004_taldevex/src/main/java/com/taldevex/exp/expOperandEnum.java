/*
 * Walks an operator's operand array in index order, returning every slot, null ones included.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnIEnumerator;

/** 
 * The operator type enumeration.
 */
public class expOperandEnum
	implements collxnIEnumerator {
	private int m_Index = 0;
	private expInterface[] m_OperandArray;

	public expOperandEnum(expInterface[] operandArray ) {
		m_OperandArray = operandArray;
	} 

	public boolean hasMoreElements() { return (m_Index < m_OperandArray.length) ? true : false; }
	
	/**
	 * There is no bounds check, so call this only after hasMoreElements returns true.
	 */
	public Object nextElement() { return m_OperandArray[m_Index++]; }

	public void releaseResources() { }
}
