package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * This class handles the operations required for casting to CHAR.
 */
public class CharCast extends CastBaseOp
{

    /**
     * Construct a new instance.
     */
    public Expression wrap(final Expression $p, final TypeDescriptor2 $t)
    {
        // Each wrap builds a new CharCast bound to the given operand and definition.
        CastExpression $op = new CharCast();
        $op.setExpression($p);
        $op.setDefinition($t);
        return $op;
    }

    /**
     * Get the type code we expect to assign to.
     */
    public int getTargetType()
    {
        // Conversion comes from CastBaseOp; this class only fixes type code 1.
        return 1;
    }
}
