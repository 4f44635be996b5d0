package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtConstants;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castStringToBoolean extends castBase
{

	/**
	 * A null source gives dtBoolean(DT_BOOLEAN_NULL); anything else is converted from its text by
	 * the dtBoolean constructor.
	 */
	public void evaluateOperator() throws dbexcpException
	{
		expInterface exp = this.getSourceExpression();
		dtBase cst = null;
		if(exp.getData().isNull())
			cst = new dtBoolean(dtConstants.DT_BOOLEAN_NULL);
		else
			cst = new dtBoolean(exp.getData().toString().trim());

		// Reads the fixed type SQLBoolean through getResultDataType, so an override in a subclass would
		// change the stamped type.
		cst.setSQLType(this.getResultDataType());
		setData(cst);

	}

	/**
	 * Builds an independent copy bound to the given source expression and result type; this
	 * instance is left unchanged.
	 */
	public expInterface getCastOperator(expInterface exp,
										defDataType rtt)
	{
		castBase cb = new castStringToBoolean();
		cb.setSourceExpression(exp);
		cb.setResultDataType(rtt);
		return cb;
	}

	public int getResultDataType()
	{
		return sqlDataTypeConstants.SQLBoolean;
	}

	/**
	 * Fixed display width of 7 for the boolean result.
	 */
	public int getDisplaySize()
	{
		return dtConstants.DT_BOOLEAN_DISPLAY_LENGTH;
	}

}
