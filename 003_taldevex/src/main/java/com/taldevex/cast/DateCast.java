package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * Cast built on AbstractLobCastOp with target type code 30.
 */
public class DateCast extends AbstractLobCastOp
{

    /**
     * Get an instance of this cast bound to the specified expression and definition.
     */
    public Expression wrap(final Expression $expr, final TypeDescriptor2 $def)
    {
        // Each wrap builds a new DateCast bound to the given operand and definition.
        CastExpression $result = new DateCast();
        $result.setExpression($expr);
        $result.setDefinition($def);
        return $result;
    }

    /**
     * Get the type code we expect to assign to.
     */
    public int getTargetType()
    {
        // TimeCast uses the same type code 30, but its conversion comes from a different base
        // class.
        return 30;
    }

    /**
     * The width is always 0.
     */
    public int getWidth()
    {
        // The width is 0 whatever the operand is.
        return 0;
    }
}
