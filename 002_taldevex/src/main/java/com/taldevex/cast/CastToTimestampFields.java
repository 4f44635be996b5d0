package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeInfo;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.exp.Operand;

/**
 * Cast into a Timestamp from a TIME, using the current date
 *
 */
public class CastToTimestampFields extends Cast
{
    /**
     * cast builds the new timestamp value
     */
    public void cast() throws dbexcpException
    {
	Operand source = getSource();

	// A null source is passed through unchanged, without a type change.
	if (source.getValue().isNull())
	{
	    setValue(source.getValue());
	    return;
	}

	// The source must be a DateTimeValue; its text is parsed again as a time.
	DateTimeValue constContent =  DateTimeValue.
		parseTime(((DateTimeValue)source.getValue()).
		toString().toCharArray(), 0, false);

	// The date part comes from the current date at evaluation time, so the same time can give
	// different results on different days.
	DateTimeValue mainContent = DateTimeValue.currentDate();

	AbstractDataValue newTimestamp =
	    new DateTimeValue(mainContent.getYear(),
	    mainContent.getMonth(), mainContent.getDay(),
	    constContent.getHour(), constContent.getMinute(),
	    constContent.getSecond(), constContent.getNanos());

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
	Cast cast = new CastToTimestampFields();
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
	// Target type 93, the same code CastToTimestamp uses.
	return 93;
    }

    public int getDisplaySize()
    {
	// The display size is a fixed 29 characters.
	return 29;
    }

}
