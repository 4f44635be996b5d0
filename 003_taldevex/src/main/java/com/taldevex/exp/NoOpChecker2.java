/*
 * Type checker that accepts any value: acceptValue does nothing and never throws.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.TypeChecker;

public class NoOpChecker2 implements TypeChecker {

public NoOpChecker2() {}

public void acceptValue(Object value) 
	throws dbexcpException
{}

}
