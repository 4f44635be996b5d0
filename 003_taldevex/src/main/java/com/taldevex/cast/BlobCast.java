package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * Cast built on the character conversion of CastBaseOp.
 */
public class BlobCast extends CastBaseOp
{
    /**
     * Construct a new instance.
     */
    public Expression wrap(final Expression $p, final TypeDescriptor2 $t)
    {
        // Each wrap builds a new BlobCast bound to the given operand and definition.
        CastExpression $op = new BlobCast();
        $op.setExpression($p);
        $op.setDefinition($t);
        return $op;
    }

    /**
     * Get the type code we expect to assign to.
     */
    public int getTargetType()
    {
        // Type code 1, with conversion inherited from CastBaseOp.
        return 1;
    }
}
