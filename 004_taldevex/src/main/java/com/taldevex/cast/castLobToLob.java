/*
 * Copies a large-object value into a new dtLob whose SQL type is chosen by the subclass:
 * castLobToBlob supplies SQLBlob and castLobToClob supplies SQLClob.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtLob;
import com.taldevex.exp.expInterface;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public abstract class castLobToLob extends castBase
{

	public abstract expInterface getCastOperator(expInterface exp, defDataType rtt);

	public abstract int getResultDataType();

	public void evaluateOperator() throws dbexcpException
	{

		expInterface exp = getSourceExpression();
		dtBase cst = null;

		// A null source gives an empty dtLob marked null, and no stream is read.
		if(exp.getData().isNull())
		{
			cst = new dtLob();
			cst.setNullBufferRange();
		}
		else
		{
			// create the new buffer
			dtLob sdt = (dtLob)exp.getData();
			// When the source is not null, its data must be a dtLob or this cast fails; the copy
			// is built from its input stream and precision.
			cst = new dtLob(sdt.getInputStream(),
								sdt.getPrecision());
		}
		
		// The type is set after construction, so this one copy path serves both subclasses.
		cst.setSQLType(getResultDataType());
		setData(cst);

	}

	public int getDisplaySize()
	{
		return 0;
	}


}
