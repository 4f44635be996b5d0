/*
 * Wraps a check-constraint descriptor with a WhereClause command. The descriptor is registered
 * with RefHolder, and the command is exposed for type checking. The one-argument constructor
 * starts with an empty WhereClause, while the two-argument one uses the caller's command.
 */
package com.taldevex.ref;

import com.taldevex.command.WhereClause;
import com.taldevex.def.CheckConstraint;
import com.taldevex.tcheck.TypeChecked;

public class CheckConstraintDef
        extends RefHolder
        implements TypeChecked {

    private CheckConstraint definition;
    private WhereClause command;

    public CheckConstraintDef(CheckConstraint descriptor) {

        super(descriptor);
        this.definition = descriptor;
        this.command = new WhereClause();
    }


    public CheckConstraintDef(CheckConstraint descriptor, WhereClause command) {

        super(descriptor);
        this.definition = descriptor;
        this.command = command;
    }

    public WhereClause getCommand() {

        return command;
    }


    /**
     * The command is the only object this class hands to the type checker.
     */
    public Object[] getCheckedObjects() {
        return new Object[] {
                command
        };
    }
}
