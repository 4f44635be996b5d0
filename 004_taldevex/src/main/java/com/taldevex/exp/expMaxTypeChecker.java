/*
 * Type checks MAX with the inherited same-type rule, so the result keeps the argument's type.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
 * The "MAX" type checker. 
 */
public class expMaxTypeChecker
	extends expSQLFunctionTypeChecker
	implements dbexcpConstants
{
	public void typeCheck(Object o) throws dbexcpException {
		sameTypeCheck(o);
	}

}
