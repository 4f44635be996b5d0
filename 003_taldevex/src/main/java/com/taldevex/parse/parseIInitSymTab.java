package com.taldevex.parse;

/**
 * parseIInitSymTab is the interface for symbol table initializers.
 *
 */
public interface parseIInitSymTab {

	/**
	 * Initialize the symbol table
	 */
	public void initialize();
}
