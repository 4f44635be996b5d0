package com.taldevex.exp;

import com.taldevex.def.QualifiedName;
import com.taldevex.ref.DefinitionReference;

//copies the name and the column definition of another column expression;
//resolving the copy does nothing
public class CopyExpression extends ColumnExpression {

    /**
     * Copies only the name and the column definition of the source, not its value.
     */
    public CopyExpression(ColumnExpression copySrc) {
        this.name = new QualifiedName(copySrc.getQualifier(), copySrc.getName());
        this.reference = new DefinitionReference(copySrc.getReference().getDefinition());
    }

    /**
     * Resolving never sets a value on the copy.
     */
    public void resolveValue() {
    }

}
