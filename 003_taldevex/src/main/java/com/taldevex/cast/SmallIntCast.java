package com.taldevex.cast;

import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

import java.math.BigDecimal;

/**
 * This class handles conversion of a value to SMALLINT.
 */
public class SmallIntCast extends DecimalCast
{
    /**
     * Get an instance of this cast bound to the specified expression and
     * definition.
     */
    @Override
    public Expression wrap(
        final Expression $expr, final TypeDescriptor2 $def)
    {
        CastExpression $result = new SmallIntCast();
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
        return 5;
    }

    /**
     * Cast to a SMALLINT value, truncating any fraction.
     */
    public void onOpen() throws dbexcpException
    {
        Expression $src = getExpression();
        // A null source goes through DecimalCast, which produces an empty decimal carrying type
        // code 5.
        if ($src.getValue().isNull())
        {
            super.onOpen();
            return;
        }
        int $type = getTargetType();

        double $value = 0.0;

        String $string =
            normalizeLiteral($src.getValue().toString());

        // Text that is empty after normalizing raises 78003.
        if ($string.length() == 0)
        {
            throw new dbexcpException(78003, $string);
        }
        try
        {
            BigDecimal $n = new BigDecimal($string);
            // The range is checked on the truncated value, which drops the fraction. "32767.9" passes as
            // 32767, while "32768" fails with 25203.
            $value = $n.setScale(0, BigDecimal.ROUND_DOWN).doubleValue();
            // The stored value is truncated toward zero, so "-12.7" becomes "-12".
            DataValue $d = new SqlDecimal($n.setScale(0, BigDecimal.ROUND_DOWN).toString());

            if (($value <= Short.MAX_VALUE) && ($value >= Short.MIN_VALUE))
            {
                $d.setTypeCode($type);
                setResult($d);
            }
            else
            {
                throw new dbexcpException(25203, $string);
            }
        }
        catch (NumberFormatException $nfe)
        {
            // Text that BigDecimal cannot parse raises 78003 with the normalized string.
            throw new dbexcpException(78003, $string);
        }
    }
}
