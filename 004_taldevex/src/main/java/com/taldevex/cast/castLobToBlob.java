/*
 * Gives castLobToLob the SQLBlob type, so a clob or blob copied through it becomes a new dtLob
 * stamped SQLBlob; getCastOperator returns a fresh instance tied to the given expression and type.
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
public class castLobToBlob extends castLobToLob
{


	public castLobToBlob()
	{

	}

	public expInterface getCastOperator(expInterface exp,
										defDataType rtt)
	{
		castBase cb = new castLobToBlob();
		cb.setSourceExpression(exp);
		cb.setResultDataType(rtt);
		
		return cb;
	}

	public int getResultDataType()
	{
		return sqlDataTypeConstants.SQLBlob;
	}



}
