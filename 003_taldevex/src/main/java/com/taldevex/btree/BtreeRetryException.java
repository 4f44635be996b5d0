/*
 * Checked exception carrying no message, cause or fields of its own.
 */
package com.taldevex.btree;

public class BtreeRetryException extends Exception {

	public BtreeRetryException() {
	}
}
