package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * This class handles the operations required for casting to NCHAR.
 */
public class NCharCast extends CastBaseOp
{
    /**
     * Construct a new instance.
     */
    public Expression wrap(final Expression $p, final TypeDescriptor2 $t)
    {
        // Each wrap builds a new NCharCast bound to the given operand and definition.
        CastExpression $op = new NCharCast();
        $op.setExpression($p);
        $op.setDefinition($t);
        return $op;
    }

    /**
     * Get the type code we expect to assign to.
     */
    public int getTargetType()
    {
        // This is the same type code as CharCast; only the wrapped class differs.
        return 1;
    }
}
