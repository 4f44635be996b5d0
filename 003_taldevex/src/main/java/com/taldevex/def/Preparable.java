/*
 * Declares the one prepare step, which takes a ParseContext and may fail with dbexcpException.
 */
package com.taldevex.def;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;

public abstract interface Preparable
{

	public abstract void prepare(ParseContext context)
		throws dbexcpException;
}
