/*
 * Exposes its parts as an array of objects to be type-checked.
 */
package com.taldevex.tcheck;

public interface tcheckContainerArray {
	public Object[] getTypeCheckArray();
}
