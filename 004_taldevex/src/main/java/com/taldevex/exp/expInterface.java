package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.tcheck.tcheckElement;

/**
 * The interface for all expressions.
 */
public interface expInterface extends tcheckElement {

	
	/** 
	 * The expression needs to evaluate itself.
	 *
	 * @exception dbexcpexception A error occurred.
	 */
	void	evaluate() throws dbexcpException;

	/**
	* @return The data coming from this expression.
	*/
	dtInterface getData();

	/**
	* @return true if the expression is constant.
	* @exception dbexcpException An error occurred.
	*/
	boolean isConstant() throws dbexcpException;

	/**
	* Sets the data coming from this expression.
	* @param data The data.
	*/
	void    setData(dtInterface data);

	/**
	* Sets the evaluation state of the expression.
	* @param value The evaluation state.
	*/
	void setEvaluate(boolean value);
        /** 
         * Return whether this expression is evaluated or not.
         */
        boolean getEvaluate();
}
