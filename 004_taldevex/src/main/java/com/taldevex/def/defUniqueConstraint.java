package com.taldevex.def;

/**
 * This class defines a Unique Constraint Definition.
 * This class extends the Abstract Def Constraint class.
 */

public class defUniqueConstraint extends defConstraint {

  /**
   * Type 1 stands for a unique constraint here.
   */
  public final int getConstraintType() {
    return defConstraintTypes.DEF_UNIQUE_CONSTRAINT;
  }

}
