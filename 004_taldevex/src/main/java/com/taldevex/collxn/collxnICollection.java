package com.taldevex.collxn;

/**
 * A collection of the engine whose elements can be walked with a collxnIEnumerator, so that
 * code such as the type checker can visit the elements of any of them alike.
 */
public interface collxnICollection {

	collxnIEnumerator elements();

	int size();
}
