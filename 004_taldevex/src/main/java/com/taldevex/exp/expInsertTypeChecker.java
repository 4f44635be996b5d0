package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.tcheckChecker;

/**
 * The insert expression operator type checker.
 */
public class expInsertTypeChecker
	implements tcheckChecker {

	/**
	 * This check accepts any operand, and no type rule is enforced for insert.
	 */
	public void typeCheck(Object o) throws dbexcpException
	{
	}
}
