package com.taldevex.cast;

import com.taldevex.datatype.BooleanValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * Produces a BooleanValue with type code 16 from the string form of its operand.
 */
public class HexStringCast extends CastExpression
{
    /**
     * Get the value of the underlying expression and format to
     * what the result value of this cast expression will ultimately
     * represent.
     */
    public void onOpen() throws dbexcpException
    {
        Expression $param = getExpression();
        BooleanValue $result = null;

        if ($param.getValue().isNull())
        {
            // A null operand becomes BooleanValue(3) instead of a parsed value.
            $result = new BooleanValue(3);
        }
        else
        {
            $result = new BooleanValue($param.getValue().toString());
        }

        // The type code is set on both the null and the non-null result.
        $result.setTypeCode(getTargetType());

        setResult($result);
    }

    /**
     * Get an instance of this cast bound to specified expression and definition.
     *
     * @return
     *   A prepared instance, ready for decode.
     *
     * @param $expr
     *   The operand expression to cast.
     *
     * @param $def
     *   The definition specifies the target type.
     */
    public Expression wrap(
        final Expression $expr, final TypeDescriptor2 $def)
    {
        // Each wrap builds a new instance bound to the given operand and definition.
        CastExpression $result = new HexStringCast();
        $result.setExpression($expr);
        $result.setDefinition($def);
        return $result;
    }

    /**
     * Get the type code we expect to assign to.
     */
    public int getTargetType()
    {
        return 16;
    }

    /**
     * Get the number of characters required to represent.
     */
    public int getWidth()
    {
        // The width is fixed at 7 for every value.
        return 7;
    }
}
