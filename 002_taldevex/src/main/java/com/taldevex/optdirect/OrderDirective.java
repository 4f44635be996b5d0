package com.taldevex.optdirect;

import com.taldevex.parse.parseToken;
import com.taldevex.ref.TableRef;

/**
 * Pairs a table name with a 1-based position, which resolveOrder checks against the number of
 * table references.
 */
public class OrderDirective extends OptDirective
{
	private parseToken token;
	private TableRef reference;
	private int position;

	/**
	 * Constructs a OrderDirective object.
	 * @param token the token to be resolved
	 */
	public OrderDirective(parseToken token)
	{
		this.token = token;
	}

	/**
	 * Returns the token.
	 * @return the token.
	 */
	public parseToken getToken()
	{
		return this.token;
	}

	/**
	 * Returns the position.
	 * @return the position.
	 */
	public int getPosition()
	{
		return this.position;
	}

	/**
	 * Returns the table reference.
	 * @return the reference.
	 */
	public TableRef getReference()
	{
		return this.reference;
	}

	public void setToken(parseToken token)
	{
		this.token = token;
	}

	public void setReference(TableRef reference)
	{
		this.reference = reference;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}
}
