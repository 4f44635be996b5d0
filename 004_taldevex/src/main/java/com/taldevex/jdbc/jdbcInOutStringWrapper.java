package com.taldevex.jdbc;

/**
 * jdbcInOutStringWrapper is used to denote a String OUT or IN/OUT parameter in
 * a jdbc Callable Statement.
 */
public class jdbcInOutStringWrapper
{
	/**
	 * May hold null, and toString then returns null rather than the text "null".
	 */
	private String m_V;	// the String object

	/**
	 * Get the value as a string
	 *
	 * @return      value as a string
	 */
	public String get()
	{
		return m_V;
	}

	/**
	 * Set the value from string
	 *
	 * @param v string value
	 */
	public void set(String v)
	{
		// Replaces the reference. No copy is needed because String is immutable.
		m_V = v;
	}

	/**
	 * Get the value as a string
	 *
	 * @return      value as a string
	 */
	public String toString()
	{
		return m_V;
	}

	/**
	 * Create a new string out parameter
	 *
	 * @param v (String)
	 */
	public jdbcInOutStringWrapper(String v)
	{
		m_V = v;
	}
}
