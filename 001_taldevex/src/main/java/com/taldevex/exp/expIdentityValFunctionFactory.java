/*
 * Factory handing out a new expIdentityValFunction on each request.
 */
package com.taldevex.exp;

public class expIdentityValFunctionFactory 
	implements expISQLFunctionFactory {
	
	public expIdentityValFunctionFactory() {
	}

	public expSQLFunction getFunctionHandler() {
		return new expIdentityValFunction();
	}
}
