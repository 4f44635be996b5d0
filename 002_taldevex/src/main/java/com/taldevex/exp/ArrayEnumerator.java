package com.taldevex.exp;

import com.taldevex.collxn.collxnIEnumerator;

/**
* Enumeration over an array of operands.
*
*/
public class ArrayEnumerator implements collxnIEnumerator {

	private int index = 0;
	private Operand [] items;
	
	public ArrayEnumerator (Operand [] list) {
		// The array is not copied, so later changes to it are seen during enumeration. A null list
		// throws on the first hasMoreElements().
		this.items = list;
	}

	/** 
	* Returns whether operands are left.
	* @return true if the array has more operands
	*/
	public boolean hasMoreElements() {
		return index < items.length;
	}
	
	/** 
	* Returns the next operand of the array.
	* @return the next operand
	*/
	public Object nextElement() {
		// There is no check of its own. Calling past the end throws
		// ArrayIndexOutOfBoundsException.
		return (items[index++]);
	}

	/**
	* Release resources used by the enumeration.
	*/
	public void releaseResources() {
	}
}
