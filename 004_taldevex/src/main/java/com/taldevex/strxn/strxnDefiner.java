/*
 * Definition step whose define method does no work and leaves the compile context unchanged.
 */
package com.taldevex.strxn;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;

public class strxnDefiner extends defBase 
{
	public void define(compileContext context)
	throws dbexcpException 
	{
		// Nothing to do
	}
}
