/*
 * Binder whose bindObject hands the object straight to the inherited bindPrimary and does nothing
 * else.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;

public class ObjectBinderG
	extends ObjectBinder implements dbexcpConstants
{
	public void bindObject(Object obj)
		throws dbexcpException
	{
		bindPrimary(obj);
	}
}
