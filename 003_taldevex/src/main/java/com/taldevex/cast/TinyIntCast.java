package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * This class handles conversion of a value to TINYINT.
 */
public class TinyIntCast extends DecimalCast
{
    /**
     * Get an instance of this cast bound to the specified expression and
     * definition.
     */
    @Override
    public Expression wrap(
        final Expression $expr, final TypeDescriptor2 $def)
    {
        // TINYINT has no range check of its own; DecimalCast checks only precision and scale.
        CastExpression $result = new TinyIntCast();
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
        return 6;
    }
}
