package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeInfo;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.ColumnType;
import com.taldevex.exp.Operand;

import java.math.BigDecimal;

/**
 * CastToSmallInt is used to cast a value into SMALLINT
 *
 */
public class CastToSmallInt extends CastToDecimal
{
    /**
     * CastToSmallInt() constructor
     */
    public CastToSmallInt()
    {
	super();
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
	Cast cast = new CastToSmallInt();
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
	return 5;
    }

    /**
     * cast builds the new value for the CastToSmallInt
     */
    public void cast() throws dbexcpException
    {
	Operand source = getSource();

	if (source.getValue().isNull())
	{
	    // A null source uses the decimal null path, which yields a null value typed by
	    // getTargetType, here 5.
	    super.cast();

	    return;
	}

	int targetType = getTargetType();

	BigDecimal num = new BigDecimal(0.0);

	String newContent = trimValue (source.getValue().toString());

	// An empty or blank string is rejected as error 78003 before parsing.
	if (newContent.length() == 0)
	    throw new dbexcpException(78003, newContent);

	try
	{
	    num = new BigDecimal(newContent);
	}
	catch (NumberFormatException e)
	{
	    throw new dbexcpException(78003, newContent);
	}

	// longValue drops the fraction, so 32767.9 passes the range check.
	long result = num.longValue();

	// The stored text is truncated toward zero: "-12.7" becomes "-12".
	AbstractDataValue root = new ColumnType(num. setScale(0,
		BigDecimal.ROUND_DOWN).toString());

	// The range is -32768 to 32767; for values beyond the long range, longValue keeps only the low
	// bits, so this check does not catch them.
	if (result > Short.MAX_VALUE ||
	    result <  Short.MIN_VALUE)
	    throw new dbexcpException(25203, newContent);

	root.setSqlType(targetType);

	setValue(root);
    }

}
