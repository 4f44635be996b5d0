package com.taldevex.cast;

import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * This class handles conversion of a value to DECIMAL, checked
 * against the target precision and scale.
 */
public class DecimalCast extends CastExpression
{
    /**
     * Cast to decimal value.
     */
    public void onOpen() throws dbexcpException
    {
        Expression $src = getExpression();
        int $type = getTargetType();

        // A null source gives an empty SqlDecimal with the target type code, and the result value
        // is then cleared.
        if ($src.getValue().isNull())
        {
            DataValue $null = new SqlDecimal();
            $null.setTypeCode($type);
            setResult($null);
            getValue().clearValue();
            return;
        }

        String $string =
            normalizeLiteral($src.getValue().toString());

        if ($string.length() == 0)
        {
            throw new dbexcpException(78003, $string);
        }

        // Precision and scale come from the target definition, not from the source value.
        int $p = getTargetPrecision();
        int $s = getTargetScale();

        int $wnp = 0;
        int $dot = $string.indexOf('.');
        StringBuffer $sb = new StringBuffer($string);

        //
        // If there was a decimal point applied then we
        // remove any digits past what is allowed for the
        // decimal's scale value.  If there is no decimal
        // point then every character but a sign is counted.
        //
        if ($dot != -1)
        {
            // Fraction digits beyond the scale are dropped without rounding. With scale 2,
            // "12.345" becomes "12.34".
            if (($sb.length() - ($dot + 1)) > $s)
            {
                $sb.setLength(($dot + 1) + $s);
                $string = $sb.toString();
            }
            // Every character except the dot and a sign is counted, so "-12.34" gives 4.
            $wnp = ($sb.length() - 1);
        }
        else
        {
            // Without a dot every character but a sign is counted, so "-123" gives 3.
            $wnp = $sb.length();
        }
        if ($string.startsWith("-") || $string.startsWith("+"))
        {
            $wnp--;
        }

        //
        // The target decimal type provides the precision, so
        // we can check the length of the target string to insure
        // that it fits.
        //

        DataValue $d = new SqlDecimal($string);

        // The digit count is checked after truncation. "12.34" with precision 3 fails with 25203.
        if ($wnp > $p)
        {
            throw new dbexcpException(25203, $string);
        }

        $d.setTypeCode($type);
        setResult($d);
    }

    /**
     * Get the number of characters required to represent;
     * this is the target precision.
     */
    @Override
    public int getWidth()
    {
        // The width is the target precision, whatever the operand value is.
        return getTargetPrecision();
    }

    /**
     * Get an instance of this cast bound to the specified expression and
     * definition.
     */
    @Override
    public Expression wrap(
        final Expression $expr, final TypeDescriptor2 $def)
    {
        CastExpression $result = new DecimalCast();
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
        return 2;
    }
}
