/*
 * Converts a small integer to text through castNumericToString, and stamps the result SQLCharacter
 * for both string targets because getResultDataType returns a fixed type.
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
public class castSmallIntToString extends castNumericToString
{
	public castSmallIntToString()
	{
	}


	public expInterface getCastOperator(expInterface exp,
										defDataType rtt)
	{
		castBase cs = new castSmallIntToString();
		cs.setSourceExpression(exp);
		cs.setResultDataType(rtt);
		
		return cs;
	}

	public int getResultDataType()
	{
		return sqlDataTypeConstants.SQLCharacter;
	}

}
