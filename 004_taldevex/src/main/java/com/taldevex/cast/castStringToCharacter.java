/*
 * Casts text to SQLCharacter through castStringToString; castOperatorType uses it for SQLCharacter
 * to SQLCharacter and for SQLVarChar to SQLCharacter, and getCastOperator wires a fresh instance.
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
public class castStringToCharacter extends castStringToString
{

	public castStringToCharacter()
	{
	}

	public expInterface getCastOperator(expInterface exp,
										defDataType rtt)
	{
		castBase cb = new castStringToCharacter();
		cb.setSourceExpression(exp);
		cb.setResultDataType(rtt);
		
		return cb;
	}

	public int getResultDataType()
	{
		return sqlDataTypeConstants.SQLCharacter;
	}

}
