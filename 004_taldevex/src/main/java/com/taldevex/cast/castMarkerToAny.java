package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castMarkerToAny extends castBase
{


	/**
	 * Works out the operand's actual type at run time and delegates to the registered cast from
	 * that type to this operator's target.
	 */
	public void evaluateOperator() throws dbexcpException
	{

		expInterface exp = getSourceExpression();
		// SQLInteger, SQLSmallInt (unless held as text), SQLBlob, SQLClob and SQLBinary are looked up
		// as they are; any other type is treated as SQLCharacter, so its cast goes through the
		// SQLCharacter entries.
		int ttype = exp.getData().getSQLType();
		int type = sqlDataTypeConstants.SQLCharacter;

		// only for these source types the actual type is kept
		switch(ttype)
		{
			case sqlDataTypeConstants.SQLInteger:
			case sqlDataTypeConstants.SQLSmallInt:
				// a whole number bound as text (setInt, setShort, setLong) is converted as text
				if (exp.getData() instanceof dtString)
					break;
			case sqlDataTypeConstants.SQLBlob:
			case sqlDataTypeConstants.SQLClob:
			case sqlDataTypeConstants.SQLBinary:
				type = ttype;
				break;
			default:
				type = sqlDataTypeConstants.SQLCharacter;
		}

		// Throws dbexcpException when no cast from the chosen type to the target is registered.
		castBase cb = castOperatorType.getCastOperator(type,
													getResultDataType());
		cb.setSourceExpression(exp);
		cb.setResultDataType(getResultType());
		// the target's precision and scale, as a cast of any other source has them
		cb.setTargetLength(getTargetLength());
		cb.setTargetScale(getTargetScale());
		// this will make sure that the target (if any) data value
		// is used
		cb.setData(getData());
		// call evaluate since we want this operator to be evaluated
		cb.evaluate();
		// make sure that the new data is set back to this operator..
		setData(cb.getData());

	}

	/**
	 * Derived from the result type set on this operator, so that type must be set before
	 * evaluation.
	 */
	public int getResultDataType()
	{
		return getResultType().getType();
	}

	/**
	 * Reports the operand's size, not the target's.
	 */
	public int getDisplaySize()
	{
		return getSourceExpression().getData().getDisplaySize();
	}


}
