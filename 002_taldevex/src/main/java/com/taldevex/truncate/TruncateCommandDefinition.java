/*
 * Compiles a truncate statement. The inherited DDL definition runs first, and then the DELETE
 * keyword is appended.
 */
package com.taldevex.truncate;

import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DDLDefinition;

public class TruncateCommandDefinition
	extends DDLDefinition
{
	public void define(CompileContext ctx)
			throws dbexcpException
	{
		super.define(ctx);
		
		appendKeyword("DELETE");
	}
}
