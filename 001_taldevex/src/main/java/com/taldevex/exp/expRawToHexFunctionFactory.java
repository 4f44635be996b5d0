/*
 * Factory returning a new expRawToHexFunction for each request.
 */
package com.taldevex.exp;

public class expRawToHexFunctionFactory 
	implements expISQLFunctionFactory {

	public expRawToHexFunctionFactory() {
	}

	public expSQLFunction getFunctionHandler() {
		return new expRawToHexFunction();
	}

}
