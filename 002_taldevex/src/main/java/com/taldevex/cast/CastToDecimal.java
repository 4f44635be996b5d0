package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeInfo;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.ColumnType;
import com.taldevex.exp.Operand;

/**
 * CastToDecimal is used to cast a value into a decimal number
 *
 */
public class CastToDecimal extends Cast
{
    /**
     * CastToDecimal() constructor
     */
    public CastToDecimal()
    {
    }

    /**
     * cast builds the new value for the CastToDecimal
     */
    public void cast() throws dbexcpException
    {
	Operand source = getSource();

	int targetType = getTargetType();

	if (source.getValue().isNull())
	{
	    AbstractDataValue root = new ColumnType();
	    root.setSqlType(targetType);
	    setValue(root); 
	    getValue().setToNull();
	    return;
	}

	String newContent = trimValue (source.getValue().toString());

	if (newContent.length() == 0)
	    throw new dbexcpException(78003, newContent);

	int precision = getPrecision();
	int scale = getScale();
	int len = 0;
	int foundAt = newContent.indexOf('.');
	StringBuffer buf = new StringBuffer(newContent);

	// digits beyond the scale are cut off
	if (foundAt != -1)
	{
	    // Extra fraction digits are cut off without rounding: with scale 2, "1.239" becomes
	    // "1.23".
	    if (((buf.length() - (foundAt + 1))) > scale)
	    {
		buf.setLength(foundAt + 1 + scale);
		newContent = buf.toString();
	    }
	    // Only the integer digits before the decimal point are counted: "123.45" counts 3 digits.
	    len = foundAt;
	}
	else
	    len = buf.length();

	// A sign character is not a digit.
	if (len > 0 && (buf.charAt(0) == '-' || buf.charAt(0) == '+'))
	    len--;

	AbstractDataValue root = new ColumnType(newContent);

	// With precision 4 and scale 2, "123.45" (3 integer digits) raises error 25203.
	if (len > precision - scale)
	    throw new dbexcpException(25203, newContent);

	root.setSqlType(targetType);

	setValue(root);
    }

    /**
     * This returns the display size for the receiver
     */

    public int getDisplaySize()
    {
	// The display width equals the declared precision.
	return getPrecision();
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
	Cast cast = new CastToDecimal();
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
	return 2;
    }

}
