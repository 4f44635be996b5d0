package com.taldevex.cast;

import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * This class handles conversion of a value to REAL, checked against
 * the float range.
 */
public class RealCast extends DecimalCast
{
    /**
     * Get an instance of this cast bound to the specified expression and
     * definition.
     */
    @Override
    public Expression wrap(
        final Expression $expr, final TypeDescriptor2 $def)
    {
        CastExpression $result = new RealCast();
        $result.setExpression($expr);
        $result.setDefinition($def);
        return $result;
    }

    /**
     * Get the type code we expect to assign to.
     */
    @Override
    public int getTargetType()
    {
        return 7;
    }

    /**
     * Cast to a REAL value.
     */
    public void onOpen() throws dbexcpException
    {
        Expression $src = getExpression();
        // A null source goes through DecimalCast, which produces an empty decimal carrying type
        // code 7.
        if ($src.getValue().isNull())
        {
            super.onOpen();
            return;
        }
        int $type = getTargetType();

        double $value = 0.0;

        String $string =
            normalizeLiteral($src.getValue().toString());

        if ($string.length() == 0)
        {
            throw new dbexcpException(78003, $string);
        }
        try
        {
            // The text must parse as a Java double, or 78003 is raised.
            $value = new Double($string).doubleValue();
        }
        catch (NumberFormatException $nfe)
        {
            throw new dbexcpException(78003, $string);
        }
        // The stored value keeps the normalized text; the parsed double is used only for the range
        // test.
        DataValue $d = new SqlDecimal($string);

        // Values equal to plus or minus Float.MAX_VALUE pass, while 3.5e38 fails with 25203.
        if (!($value > Float.MAX_VALUE) && !($value < (-(Float.MAX_VALUE))))
        {
            $d.setTypeCode($type);
            setResult($d);
        }
        else
        {
            throw new dbexcpException(25203, $string);
        }
    }
}
