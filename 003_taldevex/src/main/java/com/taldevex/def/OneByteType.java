/*
 * A ConstraintSpec whose kind is fixed at 1. getKind is final, so subclasses cannot change it.
 */
package com.taldevex.def;

public class OneByteType extends ConstraintSpec {

    public final int getKind() {
        return 1;
    }

}
