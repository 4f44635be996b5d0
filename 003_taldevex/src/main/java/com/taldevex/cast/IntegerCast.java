/*
 * Converts a value to an integer result with type code 4, truncating any fraction and rejecting
 * numbers outside the int range. For null input, onOpen defers to DecimalCast.onOpen, which yields
 * a null decimal typed with this class's target type. Otherwise it normalizes the text, parses it
 * as a BigDecimal and builds the result from the truncated digits.
 */
package com.taldevex.cast;

import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

import java.math.BigDecimal;

/**
 * This class handles conversion of a value to INTEGER.
 */
public class IntegerCast extends DecimalCast
{
    /**
     * Get an instance of this cast bound to the specified expression and
     * definition.
     */
    @Override
    public Expression wrap(
        final Expression $expr, final TypeDescriptor2 $def)
    {
        CastExpression $result = new IntegerCast();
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
        return 4;
    }

    /**
     * Cast to an INTEGER value, truncating any fraction.
     */
    public void onOpen() throws dbexcpException
    {
        Expression $src = getExpression();
        if ($src.getValue().isNull())
        {
            super.onOpen();
            return;
        }
        int $type = getTargetType();

        double $value = 0.0;

        String $string = $src.getValue().toString();

        // Empty raw text is rejected with 78003 before any parsing is tried.
        if ($string.length() == 0)
        {
            throw new dbexcpException(78003, $string);
        }
        try
        {
            $string = $src.getValue().toString();
            $string = normalizeLiteral($string);
            BigDecimal $n = new BigDecimal($string);
            DataValue $d = new SqlDecimal($n.setScale(0, BigDecimal.ROUND_DOWN).toString());
            // The range check uses longValue of the parsed number, which drops the fraction. For
            // example, "2147483647.9" gives 2147483647 and passes, while "2147483648" fails with
            // 25203.
            $value = $n.longValue();

            if (($value <= Integer.MAX_VALUE) && ($value >= Integer.MIN_VALUE))
            {
                $d.setTypeCode($type);
                setResult($d);
                return;
            }
            else
            {
                throw new dbexcpException(25203, $src.getValue().toString());
            }
        }
        catch (NumberFormatException $nfe)
        {
            // Text that BigDecimal cannot parse, such as "abc", is reported as 78003 with the
            // source value's text.
            throw new dbexcpException(78003, $src.getValue().toString());
        }
    }
}
