package com.taldevex.optdirect;

import com.taldevex.parse.parseToken;
import com.taldevex.ref.TableRef;

/**
 * Names a table with a scan kind: 0 is a full scan and 2 is an index scan. Any other value is
 * neither.
 */
public class ScanDirective extends OptDirective
{
	private parseToken token;
	private TableRef reference;
	private int kind;

	/**
	 * Constructs a scan directive object
	 * @param token the token to be resolved
	 */
	public ScanDirective(parseToken token)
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
	 * Returns the scan type.
	 * @return the scan type.
	 */
	public int getKind()
	{
		return this.kind;
	}

	public boolean isFullScan()
	{
		return (kind == 0);
	}

	public boolean isIndexScan()
	{
		return (kind == 2);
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

	public void setKind(int kind)
	{
		this.kind = kind;
	}
}
