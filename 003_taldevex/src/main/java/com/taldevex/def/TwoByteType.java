/*
 * A ConstraintSpec whose kind is fixed at 2. getKind is final, so subclasses cannot change it.
 */
package com.taldevex.def;

public class TwoByteType extends ConstraintSpec {

    public final int getKind() {
        return 2;
    }

}
