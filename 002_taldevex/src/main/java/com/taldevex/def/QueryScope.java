/*
 * Holds the name-resolution state for one query level. That state is the expressions to resolve,
 * the table references in the FROM list, a token-to-table map, an optional parent scope and up to
 * four bound aliases. The compiler fills the table list and registers each table by its token,
 * then resolves column expressions against this scope and follows parent links when a name is not
 * found locally. Alias slots 0 and 1 point straight at the given table, while slots 2 and 3 hold
 * temporary references stored on that table's right and left refs. The alias arrays are created on
 * the first bind and may be shared with another scope.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Operand;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.TableRef;
import com.taldevex.ref.TempTableRef;

//
// The QueryScope is used to contain all the elements we'll need for
// resolving columns and tables.
//

public class QueryScope {

    /**
     * Kept in select-list order; insertExpression lets star expansion splice generated columns in
     * at a given index.
     */
    private collxnVector expressions;
    private collxnVector tables;
    private QueryScope parent = null;
    /**
     * Keyed by parse token, so lookups depend on parseToken's equality and hashing.
     */
    private collxnHashtable tablesByName;
    /**
     * Both alias arrays stay null until the first bindAlias call and are then sized to four slots,
     * indexed 0 to 3; getAlias tolerates the null state, getAliasTable does not.
     */
    private String[] aliasNames;
    private TableRef[] aliasTables;

    public QueryScope() {
        expressions = new collxnVector();
        tables = new collxnVector();
        tablesByName = new collxnHashtable();
    }

    public void addExpression(Operand expr) {
        expressions.addElement(expr);
    }
    public void insertExpression(Operand expr, int idx) {
        expressions.insertElementAt(expr, idx);
    }

    public void addTable(TableRef tref) {
        tables.addElement(tref);
    }

    public collxnVector getExpressions() {
        return expressions;
    }

    public collxnVector getTables() {
        return tables;
    }

    public QueryScope getParent() {
        return parent;
    }
    public void setParent(QueryScope parent) {
        this.parent = parent;
    }


    //
    // TableRef lookup by name
    //
    public TableRef findTable(parseToken name) {
        return(TableRef)tablesByName.get(name);
    }
    public void addTableByName(parseToken name,TableRef tref) {
        tablesByName.put(name, tref);
    }
    public void removeTableByName(parseToken name) {
	tablesByName.remove(name);
    }

    public String getAlias(int which) {
        if (aliasNames == null)
            return null;

        // Once the arrays exist, which must lie in 0 to 3 or the array access throws.
        return aliasNames[which];
    }

    public void bindAlias(int which, String name, TableRef table) throws dbexcpException {
        if (aliasNames == null) {
            aliasNames = new String[4];
            aliasTables = new TableRef[4];
        }

        aliasNames[which] = name;

        TableRef tableRef = null;

        // Slots 2 and 3 reuse the table's right or left reference when present; otherwise they
        // build a TempTableRef whose table is the owner token and whose alias is the given name,
        // and store it back on the table so later binds reuse it.
        switch (which) {
        case 0:
        case 1:
            tableRef = table;
            break;
        case 2:
            // create the temporary reference when none was defined yet
            tableRef = table.getRightRef();
            if (tableRef == null) {
                TableReference tref = new TableReference();
                new parseToken(name);
                tref.setTable(table.getOwnerToken());
		tref.setAlias(new parseToken(name));
                tableRef = new TempTableRef(tref, table);
                table.setRightRef(tableRef);
            }
            aliasTables[which] = tableRef;
            break;
        case 3:
            tableRef = table.getLeftRef();
            if (tableRef == null) {
                TableReference tref = new TableReference();
                tref.setTable(table.getOwnerToken());
		tref.setAlias(new parseToken(name));
                tableRef = new TempTableRef(tref, table);
                table.setLeftRef(tableRef);
            }
            break;
        }
        aliasTables[which] = tableRef;

    }

    /**
     * Primary lookups search slots 0 and 1, secondary ones slots 2 and 3, ignoring case; unbound
     * slots hold null and never match. Example: after binding "new" into slot 2,
     * findAliasIndex("NEW", false) returns 2.
     */
    public int findAliasIndex(String name, boolean primary) {
        if (aliasNames == null)
            return -1;
        if (primary) {
            for (int i = 0; i < 2; i++)
                if (name.equalsIgnoreCase(aliasNames[i]))
                    return i;
        } else {
            for (int i = 2; i < 4; i++)
                if (name.equalsIgnoreCase(aliasNames[i]))
                    return i;

        }

        return -1;
    }

    public TableRef getAliasTable(int which) {
        return aliasTables[which];
    }

    public boolean isPrimaryAlias(int which) {
        // This flag is copied onto a column bound through an alias in resolveTableInScope.
        return(which == 0 || which == 2);
    }

    public void copyAliasesFrom(QueryScope otherScope) {
        // Shares the other scope's arrays rather than copying them, so later binds through either
        // scope are visible in both; a null scope or already-shared arrays leave this scope
        // unchanged.
        if (otherScope == null || aliasNames == otherScope.aliasNames)
            return;
        aliasNames = otherScope.aliasNames;
        aliasTables = otherScope.aliasTables;
    }

}
