/*
 * Casts character text to a clob through castStringToLob, supplying SQLClob as the result type and
 * a display size of 0; getCastOperator wires a new instance to the given expression and type.
 */
package com.taldevex.cast;

import com.taldevex.def.defDataType;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This is for internal use only.<p>
 *
 * 
 */

public class castStringToClob extends castStringToLob
{


	public castStringToClob()
	{

	}

	public expInterface getCastOperator(expInterface exp,
										defDataType rtt)
	{

		castBase cb = new castStringToClob();
		cb.setSourceExpression(exp);
		cb.setResultDataType(rtt);
		return cb;

	}

	public int getResultDataType()
	{
		return sqlDataTypeConstants.SQLClob;
	}


	public int getDisplaySize()
	{
		return 0;
	}

}
