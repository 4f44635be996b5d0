package com.taldevex.optdirect;

/**
 * Carries no data; its presence in a directive set is the whole signal.
 */
public class NoneOption extends OptDirective
{
	/**
	 * Constructs a NoneOption directive.
	 */
	public NoneOption()
	{
	}
}
