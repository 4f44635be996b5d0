package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeInfo;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.exp.Operand;

/**
 * Cast into a Timestamp
 *
 */
public class CastToTimestamp extends Cast
{
    /**
     * cast builds the new timestamp value
     */
    public void cast() throws dbexcpException
    {
	Operand source = getSource();

	if (source.getValue().isNull())
	{
	    // A null source is returned as is, keeping its original SQL type.
	    setValue(source.getValue());

	    return;
	}

	// The source must be a DateTimeValue, or the cast throws ClassCastException; its text is
	// parsed again with parseDate.
	AbstractDataValue newTimestamp =
	    DateTimeValue.parseDate(((DateTimeValue)source.getValue()).
		toString().toCharArray(), 0, false);

	// The type is forced to 93, whatever type parseDate produced.
	newTimestamp.setSqlType(getTargetType());

	setValue(newTimestamp);
    }

    /**
     * newCast is used to return a new create type specific to this cast
     *
     * @param source the operand that is used as the source for the cast
     * @param requestedType the type that it is being cast into
     * @return the newly created cast 
     */
    public Operand newCast(Operand source,
	TypeInfo requestedType)
    {
	Cast cast = new CastToTimestamp();
	cast.setSource(source);
	cast.setRequestedType(requestedType);
	return cast;
    }

    /**
    * getTargetType is used to get the type that is being cast into
    *
    * @return the cast type that is being converted into
    */
    public int getTargetType()
    {
	return 93;
    }

    public int getDisplaySize()
    {
	return 29;
    }


}
