/*
 * Holds one constraint's catalog entry together with the primary and foreign tables and index
 * definitions it joins, its update and delete clauses, and a check list. The constructor passes
 * the entry's index, table and column ids to PasswordHasher.findConstraint. It loads the result
 * into a new ForeignKeyConstraint and installs that as the RefHolder descriptor. The target set,
 * column and table start empty and are filled later through their setters, and the ordinal can be
 * reassigned.
 */
package com.taldevex.ref;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WhereClause;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ConstraintSpec;
import com.taldevex.def.ForeignKeyConstraint;
import com.taldevex.def.IndexDef;
import com.taldevex.set.RowSet;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysColumnEntry;
import com.taldevex.syscat.SysIndexEntry;
import com.taldevex.tcheck.TypeChecked;

public class ConstraintDef
        extends RefHolder
        implements TypeChecked {

    private SysIndexEntry constraintDef;
    private RowHandle primaryTable;
    private IndexDef primaryColumn;
    private RowHandle foreignTable;
    private IndexDef foreignColumn;
    private WhereClause onUpdateCommand;
    private WhereClause onDeleteCommand;
    /**
     * This field starts as an empty vector, but the single constructor always replaces it with the
     * groups argument, so it is null whenever null is passed in.
     */
    private collxnVector checkList = new collxnVector();
    /**
     * The three target fields stay null until the setters below are called.
     */
    private RowSet targetSet = null;
    private IndexDef targetColumn;
    private RowHandle targetTable;
    private int ordinal;

    public ConstraintDef(SysIndexEntry constraint,
                         RowHandle primaryTable,
                         IndexDef primaryColumn,
                         RowHandle foreignTable,
                         IndexDef foreignColumn,
                         WhereClause updateClause,
                         collxnVector groups,
                         WhereClause deleteClause,
                         int ordinal)
            throws dbexcpException {

        this.constraintDef = constraint;
        this.primaryTable = primaryTable;
        this.primaryColumn = primaryColumn;
        this.foreignTable = foreignTable;
        this.foreignColumn = foreignColumn;
        this.onUpdateCommand = updateClause;
        this.checkList = groups;
        this.onDeleteCommand = deleteClause;
        this.ordinal = ordinal;

        /* Create a descriptor for this constraint */
        SysColumnEntry colDef =
            PasswordHasher.findConstraint(constraint.getIndexId(),
                                                    constraint.getTableId(),
                                                    constraint.getColumnId());
        // The catalog entry is loaded into a fresh ForeignKeyConstraint, which replaces the null
        // descriptor left by RefHolder's no-argument constructor.
        ConstraintSpec spec = new ForeignKeyConstraint();
        spec.load(colDef);
        super.setDescriptor(spec);
    }

    /**
     * Hands both clauses and the check list to the type checker, and any of them may be null if
     * passed as null.
     */
    public Object[] getCheckedObjects() {
        return new Object[] {
                onUpdateCommand,
                onDeleteCommand,
                checkList};
    }


    public SysIndexEntry getConstraintDef() {

        return constraintDef;
    }


    public int getOrdinal() {

        return ordinal;
    }

    public void setOrdinal(int position) {

        this.ordinal = position;
    }


    public RowHandle getPrimaryTable() {

        return primaryTable;
    }


    public IndexDef getPrimaryColumn() {

        return primaryColumn;
    }

    public RowHandle getForeignTable() {

        return foreignTable;
    }


    public IndexDef getForeignColumn() {

        return foreignColumn;
    }


    public WhereClause getOnUpdateCommand() {

        return onUpdateCommand;
    }


    public WhereClause getOnDeleteCommand() {

        return onDeleteCommand;
    }


    public collxnVector getCheckList() {

        return checkList;
    }


    /**
     * Returns the column id stored in the SysIndexEntry, not a separately kept kind field.
     */
    public int getConstraintKind() {

        return constraintDef.getColumnId();
    }


    public RowSet getTargetSet() {

        return targetSet;
    }

    public IndexDef getTargetColumn() {

        return targetColumn;
    }


    public RowHandle getTargetTable() {

        return targetTable;
    }


    public void setTargetSet(RowSet set) {

        this.targetSet = set;
    }

    public void setTargetColumn(IndexDef column) {

        this.targetColumn = column;
    }

    public void setTargetTable(RowHandle table) {

        this.targetTable = table;
    }
}
