package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.ColumnType;
import com.taldevex.exp.Operand;
import com.taldevex.util.utilSQL;

/**
 * CastGeneric is used to cast a value into the requested type
 *
 */
public class CastGeneric extends Cast
{
    /**
     * When false, the direct-copy shortcuts below are skipped and the CastTable conversion is
     * always used.
     */
    boolean nullable = false;

    /**
     * CastGeneric() constructor
     */
    public CastGeneric()
    {
    }

    /**
     * cast into a generic type 
     */
    public void cast() throws dbexcpException
    {
	Operand n = getSource();
	int sourceType = n.getValue().getSqlType();
	int category = n.getValue().getCategory();

	// source types other than these are treated as CHAR
   	switch (sourceType)
	{
	    case 4:
	    case 5:
	    case 9:
	    case 30:
	    case 40:
	    case 121:
 	        break;
	    default:
		// Any source type outside this list is looked up in CastTable as type 1.
		sourceType = 1;
		break;
	}

	int targetType = getTargetType();

	// the value is taken as it is if it already matches the target type
	if (nullable && 
	       ((sourceType == targetType) ||
	        (sourceType == 1 && targetType == 12) ||
	        (category == 1 && isNumericType(targetType))
	       )
	   )
	    setValue(n.getValue());
	else 
	if (nullable && 
	          (category == 2 && isNumericType(targetType))
	   )
	{
	    if (n.getValue().isNull())
	        setValue(n.getValue());
	    else
	    {
	        // A category-2 value with a numeric target is trimmed and rebuilt; an empty result
	        // raises error 78003.
	        String newContent = trimValue (n.getValue().toString());
	    
	        if (newContent.length() == 0)
		    throw new dbexcpException(78003, newContent);

		AbstractDataValue result = new ColumnType(newContent);
		setValue(result);
	    }
	}
	else
	{
	    // Everything else is delegated to the cast registered for the source and target pair.
	    Cast conversion = CastTable.getCast(sourceType, targetType);
	    conversion.setSource(n);
	    conversion.setRequestedType(getRequestedType());
	    conversion.setValue(getValue());
	    conversion.evaluate();
	    setValue(conversion.getValue());
	}
    }

    /**
     * This returns the sql type that is cast into
     */
       
    public int getTargetType()
    {
	return getRequestedType().getTypeCode();
    }

    /**
     * This returns the display size for the receiver
     */

    public int getDisplaySize()
    {
	// A precision of 1 always gives a display size of 64.
	if ( getPrecision() == 1 )
		return 64;
	else
	return utilSQL.columnDisplaySize(
	    			getLength(),
	    			getPrecision(),
	    			null
	    		       );
    }

    public boolean isNullable()
    {
	return nullable;
    }

    public void setNullable(boolean b)
    {
	nullable = b;
    }


    /**
     * Is this a numeric data type
     */
    public final boolean isNumericType(int type)
    {
	// Type codes 2 to 10 count as numeric.
	return (type == 2 ||
		type == 3 ||
		type == 4 ||
		type == 9 ||
		type == 5 ||
		type == 6 ||
		type == 7 ||
		type == 8 ||
		type == 10);
    }

}
