/*
 * Type-checks a binary operator whose two operands must agree in type. Non-marker operands must
 * match the subclass's mandatory base type, if one is set. A single parameter marker is replaced
 * by a cast to the other operand's type. Two string columns from tables with different locales are
 * rejected. The subclass then builds the result data, and its SQL type is set from
 * getResultDataType.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.sql.sqlDataTypeConstants;

import java.util.Locale;

public abstract class expUniformBinaryTypeChecker
 extends expOperatorTypeChecker
 implements dbexcpConstants
{
	private void checkForMandatoryType(expInterface operand) 
	throws dbexcpException
	{
		int mandatoryType = getMandatoryType();
		// Zero means no mandatory type, so any operand base type is accepted.
		if (mandatoryType == 0) return;
		
		//If exists mandatory type then operand type
		//must be equal to mandatory type.
		if (mandatoryType != operand.getData().getBaseType()) 
		{
			throw new dbexcpException(dbexcpException.dbexcpInvalidOperandType);
		}
	}

	protected abstract dtInterface generateResultData
	      (dtInterface op1, dtInterface op2) throws dbexcpException;
	public void typeCheck(Object target) throws dbexcpException
	{
		expIOperator targetOp = (expIOperator) target;
		expInterface op1 = targetOp.getOperand(0);
		expInterface op2 = targetOp.getOperand(1);
		
		// The value -1 means neither operand is a marker, so no cast is inserted.
		int markerIndex = -1;
		expInterface castTo = null;
		expInterface castFrom = null;
		if (op1 instanceof expMarker)		
		{
			markerIndex = 0;
			castFrom = op1;
			castTo = op2;
			
		}
		else
		{
			checkForMandatoryType(op1);
		}
		
		if (op2 instanceof expMarker)		
		{
			if (markerIndex == 0)
			{
				//Can't both be markers since we can't determine
				//what type they should have!
				throw new dbexcpException(dbexcpException.dbexcpUnknownMarkerType);
			}
			markerIndex = 1;
			castFrom = op2;
			castTo = op1;
		}
		else
		{
			checkForMandatoryType(op2);
		}

		if (markerIndex != -1)
		{
			targetOp.setOperand(markerIndex,
				 getCastOperator(castFrom,
				    sqlDataTypeConstants.SQLMarker,
				    castTo));
			// An assignment also keeps a separate source operand, so it is given the cast too,
			// through a second getCastOperator call.
			if (targetOp instanceof expAssign)
			{
				((expAssign) targetOp).setSourceOperand(
					getCastOperator(castFrom,
				    	sqlDataTypeConstants.SQLMarker,
						castTo));
			}
						
		}
		// The operands are read again because setOperand may have replaced the marker with its
		// cast.
		op1 = targetOp.getOperand(0);
		op2 = targetOp.getOperand(1);
		Locale op1loc = null;
		Locale op2loc = null;
		// Locales are compared only when both operands are columns holding string data; otherwise
		// both stay null and the check below is skipped.
		if ((op1 instanceof expColumn) && (op2 instanceof expColumn))
		{
			if ((op1.getData() instanceof dtString) &&  
				(op2.getData() instanceof dtString))
			{
				op1loc = ((expColumn)op1).getColumnRef().getTableRef()
					.getTableDef().getLocale();
				op2loc = ((expColumn)op2).getColumnRef().getTableRef()
					.getTableDef().getLocale();
			}
		}
		if ((op1loc != null) && (op2loc != null))
		{
			//Check locales for strings.
			if (!op1loc.equals(op2loc))
			{
				throw new dbexcpException(dbexcpException.dbexcpMismatchedLocale, new Object[] 
							{op1.toString(), op2.toString()});
			}
		}
		
		dtInterface result = generateResultData(op1.getData(), op2.getData());
		
		result.setSQLType(getResultDataType(op1, op2));
		targetOp.setData(result);
	}
	protected abstract int getMandatoryType();
}
