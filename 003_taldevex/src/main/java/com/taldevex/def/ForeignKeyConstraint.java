/*
 * Describes a foreign key constraint (kind 3): a RowHandle built over the referenced table, the
 * key column list, a cascade flag, update and delete rule values, and an optional IndexDef. The
 * TableReference constructor fills the reference, the list and the rule defaults. The no-argument
 * constructor leaves them at Java defaults, so those fields must then be set through the setters
 * before use.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.ref.RowHandle;

public class ForeignKeyConstraint extends ConstraintSpec {

    private RowHandle    reference;
    private collxnVector keyColumns;
    private boolean       cascadeDelete;
    private short         updateRule;
    private short         deleteRule;
    /**
     * Neither constructor sets this, so it stays null until setIndexSpec.
     */
    private IndexDef      indexSpec;

    /**
     * Leaves reference, keyColumns and indexSpec null, cascadeDelete false and both rules 0.
     */
    public ForeignKeyConstraint() { }

    /**
     * Wraps the table in a new RowHandle, starts an empty key list, turns cascadeDelete on and
     * sets both rules to 0.
     */
    public ForeignKeyConstraint(TableReference tableRef) {

        reference = new RowHandle(tableRef);
        keyColumns = new collxnVector();
        cascadeDelete = true;
        updateRule = 0;
        deleteRule = 0;

    }

    public final int getKind() { return 3; }

    /**
     * getUpdateRule 
     *
     * @return short
     */

    public short getUpdateRule() {
    
        return updateRule;
    
    }

    /**
     * isCascadeDelete 
     *
     * @return boolean
     */

    public boolean isCascadeDelete() {
    
        return cascadeDelete;
    
    }

    /**
     * getKeyColumnElements 
     *
     * @return collxnIEnumerator
     */

    public collxnIEnumerator getKeyColumnElements() {
    
        // Unlike getKeyColumnCount, this has no null check: keyColumns must first have been set by
        // the TableReference constructor or by setKeyColumns.
        return keyColumns.elements();
    
    }

    /**
     * getKeyColumnCount 
     *
     * @return int
     */

    public int getKeyColumnCount() {
    
        // A null key list counts as 0 columns.
        if (keyColumns == null) { return 0; }
    
        return keyColumns.size();
    
    }

    /**
     * getIndexSpec 
     *
     * @return IndexDef
     */

    public final IndexDef getIndexSpec() {
    
        return indexSpec;
    
    }

    /**
     * getReference 
     *
     * @return RowHandle
     */

    public RowHandle getReference() {
    
        return reference;
    
    }

    /**
     * getDeleteRule 
     *
     * @return short
     */

    public short getDeleteRule() {
    
        return deleteRule;
    
    }

    /**
     * setUpdateRule 
     *
     * @param updateRule the updateRule
     */

    public void setUpdateRule(short updateRule) {
    
        this.updateRule = updateRule;
    
    }

    /**
     * setCascadeDelete 
     *
     * @param cascadeDelete the cascadeDelete
     */

    public void setCascadeDelete(boolean cascadeDelete) {
    
        this.cascadeDelete = cascadeDelete;
    
    }

    /**
     * setKeyColumns 
     *
     * @param keyColumns the keyColumns
     */

    public void setKeyColumns(collxnVector keyColumns) {
    
        // Stores the caller's vector as is; passing null makes the count 0 again.
        this.keyColumns = keyColumns;
    
    }

    /**
     * setIndexSpec 
     *
     * @param indexSpec the indexSpec
     */

    public final void setIndexSpec(IndexDef indexSpec) {
    
        this.indexSpec = indexSpec;
    
    }

    /**
     * setReference 
     *
     * @param reference the reference
     */

    public void setReference(RowHandle reference) {
    
        this.reference = reference;
    
    }

    /**
     * setDeleteRule 
     *
     * @param deleteRule the deleteRule
     */

    public void setDeleteRule(short deleteRule) {
    
        this.deleteRule = deleteRule;
    
    }

}
