package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.exp.Expression;
import com.taldevex.util.utilSQL;

/**
 * Cast that, when the assignment flag is set, may pass the operand's value
 * through without a registered cast.
 */
public class AssignmentCast extends CastExpression 
{
	/**
	 * This defaults to false, so every operand goes through the registry unless the flag is set.
	 */
	boolean assignmentFlag = false;

	public void onOpen()
	throws dbexcpException
	{
		// retrieve the cast operand and its type code and type id
		Expression operand = getExpression();
		int currentType = operand.getDataValue().getTypeCode();
		int valueTypeId = operand.getDataValue().getTypeId();

		// all other source types are treated as type 1
		switch (currentType)
		{
			case 4:
			case 5:
			case 30:
			case 40:
			case 121:
			break;

			default:
				currentType = 1;
			break;
		}

		// recover the type we expect
		int targetType = getTargetType();

		// pass the operand's value through unchanged
		if (assignmentFlag &&
			(currentType == targetType ||
				(currentType == 1 &&
					targetType == 12) ||
				(valueTypeId == 1 &&
					isNumericType(targetType))))
		{ 
			setDataValue(operand.getDataValue());
		}
		else
		// parse the operand's text as a decimal value
		if (assignmentFlag &&
			valueTypeId == 2 &&
			isNumericType(targetType))
		{
			// A null operand is passed through as it is and is never parsed.
			if (operand.getDataValue().isNull())
			{
				setDataValue(operand.getDataValue());
			}
			else
			{
				String num = normalizeLiteral(operand.getDataValue().toString());
				// A literal that is empty after trimming raises 78003.
				if (num.length() == 0)
				{
					throw new dbexcpException(78003, num);
				}
				else
				{
					SqlDecimal result = new SqlDecimal(num);
					setDataValue(result);
				}
			}
		}
		// otherwise delegate to the registered cast
		else
		{
			// The order matters: the delegate needs its operand, definition and value before
			// open(). Its resulting value then becomes this node's value.
			CastExpression cast = CastRegistry.findCast(currentType, targetType);

			cast.setExpression(operand);
			cast.setDefinition(getDefinition());  
			cast.setDataValue(getDataValue());  
			cast.open();
			setDataValue(cast.getDataValue());
		}
	}

	public int getTargetType()
	{
		// The definition must be set before this is called.
		return getDefinition().parseIdentityValue();
	}
	
	public int getWidth()
	{
		// A max length of 1 always reports a width of 64.
		if (getMaxLength() == 1)
			return 64;
		else
			return utilSQL.columnDisplaySize(getIndex(), getMaxLength(), null);
	}

	public boolean isAssignmentFlag() 
	{
		return assignmentFlag;
	}

	public void setAssignmentFlag(boolean assignmentFlag) 
	{
		this.assignmentFlag = assignmentFlag;
	}
	
	public final boolean isNumericType(int t)
	{
		// Code 10 counts as numeric, but neither registry table has an entry for it.
		return (t == 2 || 
				t == 3 || 
				t == 4 || 
				t == 9 || 
				t == 5 || 
				t == 6 || 
				t == 7 || 
				t == 8 || 
				t == 10);
	}
}
