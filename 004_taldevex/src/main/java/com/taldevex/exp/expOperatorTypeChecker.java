/*
 * Base for operator type checkers: subclasses implement typeCheck and use these helpers to find
 * the common result type of two operands and to wrap an operand in a cast toward a target SQL
 * type.
 */
package com.taldevex.exp;

import com.taldevex.cast.castBase;
import com.taldevex.cast.castOperatorType;
import com.taldevex.cast.castResultType;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.tcheck.tcheckChecker;

public abstract class expOperatorTypeChecker
implements tcheckChecker
{
	public abstract void typeCheck(Object tcheckVisitor) throws dbexcpException;

	// getCastOperator, target type taken from the destination expression
	protected expInterface getCastOperator(expInterface sourceExp, int commonType, expInterface destExp) throws dbexcpException
	{
		// Reads the target SQL type from the destination's data, then delegates to the int
		// overload.
		return(getCastOperator(sourceExp, commonType, destExp.getData().getSQLType()));
	}

	// getCastOperator
	protected expInterface getCastOperator(expInterface sourceExp, int commonType, int targetSQLType) throws dbexcpException
	{
		castBase castOp = castOperatorType.getCastOperator(commonType, targetSQLType);
		defDataType dataType = new defDataType();
		dataType.setType(targetSQLType);
		// The cast gets its result type, its source, and a fresh data value for the target type.
		castOp.setResultDataType(dataType);
		castOp.setSourceExpression(sourceExp);
		castOp.setData(dtBase.generateDataForSQLDataType(targetSQLType));
		return(castOp);
	}

	// getResultDataType
	protected int getResultDataType(expInterface leftExp, expInterface rightExp) throws dbexcpException
	{
		castResultType resultType = new castResultType();
		return(resultType.getResultDataType(((expBase)leftExp).getDataType(),
				((expBase)rightExp).getDataType()));
	}

} // End Class
