/*
 * Turns an integer value into text through castNumericToString, and stamps the result SQLCharacter
 * even when castOperatorType picks it for a SQLVarChar target, because getResultDataType returns a
 * fixed type.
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

public class castIntegerToString extends castNumericToString
{

	public castIntegerToString()
	{
	}

	public expInterface getCastOperator(expInterface exp,
										defDataType rtt)
	{
		castBase cb = new castIntegerToString();
		cb.setSourceExpression(exp);
		cb.setResultDataType(rtt);
		
		return cb;
	}

	public int getResultDataType()
	{
		return sqlDataTypeConstants.SQLCharacter;
	}


}
