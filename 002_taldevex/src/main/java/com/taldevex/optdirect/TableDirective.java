package com.taldevex.optdirect;

import com.taldevex.parse.parseToken;
import com.taldevex.ref.TableRef;

/**
 * Names a table to be resolved. The reference stays null until resolution or merging sets it.
 */
public class TableDirective extends OptDirective
{
	private parseToken token;
	private TableRef reference;

	/**
	 * Constructs a TableDirective.
	 * @param token the token that needs to be resolved
	 */
	public TableDirective(parseToken token)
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
}
