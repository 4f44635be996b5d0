package com.taldevex.optdirect;

import com.taldevex.def.IndexDescriptor;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.TableRef;

/**
 * Names a table and, through the alias, an optional index name. The index descriptor is set only
 * when an alias matched an index.
 */
public class IndexDirective extends OptDirective
{
	private parseToken token;
	private TableRef reference;
	private String alias;
	private IndexDescriptor index;

	/**
	 * Constructs a IndexDirective.
	 * @param token the token that needs to be resolved
	 */
	public IndexDirective(parseToken token)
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

	/**
	 * Returns the alias.
	 * @return the alias.
	 */
	public String getAlias()
	{
		return this.alias;
	}

	/**
	 * Returns the index descriptor.
	 * @return the index descriptor.
	 */
	public IndexDescriptor getIndex()
	{
		return this.index;
	}

	public void setToken(parseToken token)
	{
		this.token = token;
	}

	public void setReference(TableRef reference)
	{
		this.reference = reference;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	public void setIndex(IndexDescriptor index)
	{
		this.index = index;
	}
}
