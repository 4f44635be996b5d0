package com.taldevex.cast;

import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

import java.math.BigDecimal;

/**
 * This class handles conversion of a value to BIGINT.
 */
public class BigIntCast extends DecimalCast
{
    /**
     * Get an instance of this cast bound to the specified expression and
     * definition.
     */
    @Override
    public Expression wrap(
        final Expression $expr, final TypeDescriptor2 $def)
    {
        CastExpression $result = new BigIntCast();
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
        return 9;
    }

    /**
     * Cast to a BIGINT value, truncating any fraction.
     */
    public void onOpen() throws dbexcpException
    {
        Expression $src = getExpression();
        DataValue2 $v = $src.getValue();
        // A null source goes through DecimalCast, which produces an empty decimal carrying type
        // code 9.
        if ($v.isNull())
        {
            super.onOpen();
            return;
        }
        int $type = getTargetType();

        String $string = $v.toString();

        // Emptiness is tested on the raw string, before normalizeLiteral is applied.
        if ($string.length() == 0)
        {
            throw new dbexcpException(78003, $string);
        }
        try
        {
            $string = normalizeLiteral($string);
            BigDecimal $n = new BigDecimal($string);

            DataValue $d = new SqlDecimal($n.setScale(0, BigDecimal.ROUND_DOWN).toString());

            // The range is compared on the full BigDecimal, so the fraction counts.
            // "9223372036854775807.5" is above the maximum and fails with 25203.
            if (($n.compareTo(new BigDecimal(new Long(Long.MAX_VALUE).toString())) <= 0) &&
                ($n.compareTo(new BigDecimal(new Long(Long.MIN_VALUE).toString())) >= 0))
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
            // A parse failure reports the raw value string, while the range error reports the
            // normalized one.
            throw new dbexcpException(78003, $v.toString());
        }
    }
}
