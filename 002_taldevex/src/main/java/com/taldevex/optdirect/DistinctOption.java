package com.taldevex.optdirect;

/**
 * Holds the distinct flag; only the value 1 counts as distinct, every other value means off.
 */
public class DistinctOption extends OptDirective
{
	private int flag;

	/**
	 * Constructs a DistinctOption directive.
	 * @param flag 1 = distinct
	 */
	public DistinctOption(int flag)
	{
		this.flag = flag;
	}


	/**
	 * Returns the flag.
	 * @return the flag.
	 */
	public int getFlag()
	{
		return this.flag;
	}

	public boolean isDistinct()
	{
		return (flag == 1);
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}
}
