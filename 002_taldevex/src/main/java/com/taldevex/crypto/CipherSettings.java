package com.taldevex.crypto;

/**
 * Takes option strings for a cipher; the cipher streams pass their setCipherOption calls here.
 */
public interface CipherSettings
{
	/**
	 * Applies one option to the cipher.
	 *
	 * @param  option  the option text
	 */
	public void setOption(String option);
}
