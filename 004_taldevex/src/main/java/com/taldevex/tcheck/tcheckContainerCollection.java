/*
 * Exposes its parts as an enumeration of elements to be type-checked.
 */
package com.taldevex.tcheck;

import com.taldevex.collxn.collxnIEnumerator;

public interface tcheckContainerCollection {
	public collxnIEnumerator getTypeCheckElements();
}
