/*
 * Passes the source expression's data on unchanged as this operator's result, with both type and
 * display size read from that data; castOperatorType uses it for most casts between equal types.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castStraightThrough extends castBase
{

	public castStraightThrough()
	{
	}

	public int getResultDataType()
	{
		expInterface exp = getSourceExpression();
		return (exp.getData().getSQLType());
	}


	public void evaluateOperator()
										throws dbexcpException
	{
		expInterface exp = getSourceExpression();
		setData(exp.getData());
	}

	public int getDisplaySize()
	{
		return getSourceExpression().getData().getDisplaySize();
	}


}
