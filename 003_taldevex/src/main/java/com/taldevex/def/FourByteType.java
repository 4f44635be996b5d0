/*
 * A ConstraintSpec whose kind is fixed at 4. getKind is final, so subclasses cannot change it.
 */
package com.taldevex.def;

public class FourByteType extends ConstraintSpec {

    public final int getKind() {
        return 4;
    }

}
