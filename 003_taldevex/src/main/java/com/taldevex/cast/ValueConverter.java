package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DataValue2;
import com.taldevex.exp.CastableExpression;
import com.taldevex.exp.ExpressionBase;

/**
 * Implements a default type check state for casting.
 */
public class ValueConverter extends ExpressionBase 
implements dbexcpConstants
{
	/**
	 * give the node a data value of the cast target type, with the cast's
	 * length and scale.
	 *
	 * @param state the state context information
	 * @exception dbexcpException standard error
	 */
	public void convertValue(Object state)
	throws dbexcpException
	{
		CastableExpression relative = (CastableExpression) state;
		CastExpression castExpression;
		int currentType;
		// An AssignmentCast serves as its own cast. Any other castable expression builds one
		// through buildResult.
		if (relative instanceof AssignmentCast)
		{
			castExpression = (CastExpression)relative;
		}
		else
		{
			castExpression = relative.buildResult();	
		}
		currentType = castExpression.getTargetType();
		
		// The type, length and scale all come from the cast. The value is stored on the relative
		// expression, not on the cast.
		DataValue2 result = createDataType(currentType);
		result.setLength(castExpression.getMaxLength());
		result.setScale(castExpression.getScale());

		relative.setDataValue(result);
	}

	private DataValue2 createDataType(int currentType)
	throws dbexcpException
	{
		return DataValue.createByTypeCode(currentType);
	}
}
