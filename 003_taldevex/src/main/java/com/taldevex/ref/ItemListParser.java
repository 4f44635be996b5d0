/*
 * Parses a list of identifiers into ColumnExpressions, registering each one through
 * addColumnReference as it is collected.
 */
package com.taldevex.ref;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.QualifiedName;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.parse.parsePrimitives;

public abstract class ItemListParser extends parsePrimitives {

    /**
     * Parses a list of names into column expressions; returns null if no list starts here.
     */
    protected collxnVector parseItemList() throws dbexcpException {

        if (accept(514) == false)
            return null;

        collxnVector columns = new collxnVector();

        // Each name must be followed either by token 526, which ends the list, or by token 505
        // before the next name. parseIdentifier runs before any end check, so a list always holds
        // at least one name.
        do {
            QualifiedName item = new QualifiedName();
            item.setName(parseIdentifier());
            ColumnExpression ref = new ColumnExpression(item);
            addColumnReference(ref);
            columns.addElement(ref);

            if (accept(526)) {
                break;
            }

            expect(505);
        } while (true);

        return columns;
    }
}
