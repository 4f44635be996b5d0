package com.taldevex.parse;

/**
 * Populates the symbol tables when first initialized
 */
public interface parseIInitSymTab {
	public void initialize(parseTokenizer tokenizer);
}
