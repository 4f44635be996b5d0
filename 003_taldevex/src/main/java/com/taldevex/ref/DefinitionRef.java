/*
 * Keeps a ForeignKeyConstraint both as the RefHolder descriptor and in a typed field, so
 * getDefinition returns it without a cast.
 */
package com.taldevex.ref;

import com.taldevex.def.ForeignKeyConstraint;

public class DefinitionRef extends RefHolder {

    private ForeignKeyConstraint definition;

    public DefinitionRef(ForeignKeyConstraint descriptor) {

        super(descriptor);
        definition = descriptor;
    }

    public ForeignKeyConstraint getDefinition() {

        return definition;
    }
}
