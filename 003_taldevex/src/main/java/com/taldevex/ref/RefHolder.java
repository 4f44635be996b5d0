/*
 * Base holder carrying a ConstraintSpec descriptor for subclasses. The descriptor is given at
 * construction or set later, and stays null otherwise.
 */
package com.taldevex.ref;

import com.taldevex.def.ConstraintSpec;

/**
 * Base class RefHolder
 *
 */
public class RefHolder {

    private ConstraintSpec descriptor;
    private RowHandle table;

    public RefHolder() {
    }


    public RefHolder(ConstraintSpec descriptor) {

        this.descriptor = descriptor;
    }


    public ConstraintSpec getDescriptor() {

        return descriptor;
    }

    public void setDescriptor(ConstraintSpec descriptor) {

        this.descriptor = descriptor;
    }

    public RowHandle getTable() {

        return table;
    }
}
