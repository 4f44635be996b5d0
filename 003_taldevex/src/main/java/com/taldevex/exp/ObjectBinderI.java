/*
 * Binder whose bindObject hands the object straight to the inherited bindSecondary and does
 * nothing else.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;

public class ObjectBinderI
	extends ObjectBinder implements dbexcpConstants
{
	public void bindObject(Object obj)
		throws dbexcpException
	{
		bindSecondary(obj);
	}
}
