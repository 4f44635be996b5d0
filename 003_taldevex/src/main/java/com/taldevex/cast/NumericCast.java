package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * This class handles conversion of a value to NUMERIC.
 */
public class NumericCast extends DecimalCast
{
    /**
     * Get an instance of this cast bound to the specified expression and
     * definition.
     */
    @Override
    public Expression wrap(
        final Expression $expr, final TypeDescriptor2 $def)
    {
        // NUMERIC reuses DecimalCast's precision and scale checks; only the type code, 3, differs.
        CastExpression $result = new NumericCast();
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
        return 3;
    }
}
