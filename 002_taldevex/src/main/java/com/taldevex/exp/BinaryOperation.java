package com.taldevex.exp;

/**
* Base class for function calls that take two operands.
*
*/
public abstract class BinaryOperation extends FunctionCall {
	
	/**
	* Returns the arity of this function call.
	* @return arity of 2
	*/	
	public int getArity() {
		// Fixed at 2, since subclasses read only operands 0 and 1.
		return 2;	
	}	
}
