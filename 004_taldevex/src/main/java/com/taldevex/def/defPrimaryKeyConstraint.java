/*
 * Constraint subclass that reports its type as a primary key constraint.
 */
package com.taldevex.def;

public class defPrimaryKeyConstraint extends defConstraint
{
    public final int getConstraintType()
    {
        return defConstraintTypes.DEF_PRIMARY_KEY_CONSTRAINT;
    }
}
