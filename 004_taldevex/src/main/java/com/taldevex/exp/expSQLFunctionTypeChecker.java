/*
 * Type-checks built-in SQL function operators. Every path ends in commonTypeCheck, which asks the
 * operator for result data built from its operands and then stamps the operator's declared SQL
 * result type onto it. sameTypeCheck and numericTypeCheck add restrictions on the first operand
 * before that common step.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.sql.sqlDataTypeConstants;

public class expSQLFunctionTypeChecker extends expOperatorTypeChecker implements dbexcpConstants
{

	public expSQLFunctionTypeChecker()
	{
	}

	public void typeCheck(Object operator) throws dbexcpException
	{
		commonTypeCheck(operator);
	}

    /**
     * Only operand 0 is inspected: user-defined, BLOB and CLOB types and their locator types are
     * rejected before the common check runs.
     */
    protected void sameTypeCheck(Object obj) throws dbexcpException
 	{
 		expOperator operator = (expOperator)obj;
		expInterface e = operator.getOperand(0);
		int actualDataType = e.getData().getSQLType();

		switch(actualDataType)
		{
			case sqlDataTypeConstants.SQLUserDefined :
			case sqlDataTypeConstants.SQLUserDefinedLocator :
			case sqlDataTypeConstants.SQLBlob :
			case sqlDataTypeConstants.SQLBlobLocator :
			case sqlDataTypeConstants.SQLClob :
			case sqlDataTypeConstants.SQLClobLocate :
			{
				throw new dbexcpException(dbexcpException.dbexcpInvalidOperandType);
			}
			default : break;
		}
		commonTypeCheck(operator);
	}

	/**
	 * Operand 0's data must be a dtNumber; it then also goes through sameTypeCheck, so both rules
	 * apply.
	 */
	protected void numericTypeCheck(Object obj) throws dbexcpException
 	{
		expOperator operator = (expOperator)obj;
		dtInterface interpretValue = operator.getOperand(0).getData();
        
        if ( !(interpretValue instanceof dtNumber)) 
        {
   			throw new dbexcpException(dbexcpException.dbexcpInvalidOperandType);
        }
       sameTypeCheck(operator);
	}

	public void commonTypeCheck(Object obj) throws dbexcpException
	{
		expSQLFunctionOperator operator = (expSQLFunctionOperator) obj;
		int numberOfOperands = operator.getNumberOfOperands();
		collxnVector tmpVector = new collxnVector();
		for (int i = 0; i < numberOfOperands; i++)
		{
			Object o= operator.getOperand(i);
			tmpVector.addElement(o);
		}
		dtInterface dti = operator.generateResultData(tmpVector);
		// The declared result type overrides whatever SQL type generateResultData gave the data
		// object.
		dti.setSQLType(operator.getResultDataType());
		operator.setData(dti);
	}


}
