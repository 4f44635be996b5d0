/*
 * Renders the source value through its toString into a dtString, stamped with the subclass's
 * getResultDataType; the subclasses only choose that type and build new instances.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expInterface;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public abstract class castNumericToString extends castBase
{

	public void evaluateOperator() throws dbexcpException
	{

		expInterface exp = getSourceExpression();
		dtBase cst = new dtString(exp.getData().toString());
		cst.setSQLType(getResultDataType());
		setData(cst);

	}


	/**
	 * Gives a fixed width of 10, whatever the length of the value.
	 */
	public int getDisplaySize()
	{
		return 10;
	}


}
