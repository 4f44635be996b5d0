package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Cast that passes the value of its expression through unchanged.
 */
public class IdentityCast extends CastExpression
{
    /**
     * Get the type code we expect to assign to.
     */
    public int getTargetType()
    {
        // The target type follows the operand's current value, so it changes whenever that value
        // changes.
        return getExpression().getValue().getTypeCode();
    }

    /**
     * Nothing to do but assign parameter to result.
     */
    public void onOpen() throws dbexcpException
    {
        // The operand's value is passed straight to setResult with no conversion or range check.
        setResult(getExpression().getValue());
    }

    /**
     * The width is the precision of the expression's value.
     */
    public int getWidth()
    {
        // The width is the operand value's precision.
        return getExpression().getValue().getPrecision();
    }
}
