package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * Cast built on AbstractValueCopyOp with target type code 30.
 */
public class TimeCast extends AbstractValueCopyOp
{

    /**
     * Get an instance of this cast bound to the specified expression and definition.
     */
    public Expression wrap(final Expression $expr, final TypeDescriptor2 $def)
    {
        // Each wrap builds a new TimeCast bound to the given operand and definition.
        CastExpression $result = new TimeCast();
        $result.setExpression($expr);
        $result.setDefinition($def);
        return $result;
    }

    /**
     * Get the type code we expect to assign to.
     */
    public int getTargetType()
    {
        // DateCast uses the same type code 30; here the conversion comes from AbstractValueCopyOp.
        return 30;
    }
}
