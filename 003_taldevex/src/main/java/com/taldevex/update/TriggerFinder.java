/*
 * Picks the indexes an update statement touches and passes each one to updateIndexes, which
 * TriggerFinder inherits from IndexUpdater. setUp first scans every index of the updated table and
 * selects each index that contains at least one of the command's update columns. When a runtime
 * context exists, it then scans every index of each constraint's child table and selects each
 * index that contains any of that child reference's column references. The command comes from
 * getCommandContext, so setUp expects that context to hold an UpdateCommand.
 */
package com.taldevex.update;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDef;
import com.taldevex.def.IndexUpdater;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.ref.ColumnRef;
import com.taldevex.ref.ConstraintDef;
import com.taldevex.ref.RowHandle;

public class TriggerFinder
    extends IndexUpdater {

    /**
     * setUp method
     *
     * @throws dbexcpException if there is any error
     */
    protected void setUp() throws dbexcpException {

        UpdateCommand updateCmd = (UpdateCommand)getCommandContext();

        // examine the primary table
        RowHandle ref = updateCmd.getTableRef();
        collxnIEnumerator items = ref.getIndexList().enumerate();
        while (items.hasMoreElements() == true) {
            IndexDef indexDef = (IndexDef)items.nextElement();
            boolean found = false;
            collxnIEnumerator enum1 = updateCmd.getUpdateColumns().elements();
            // The loop stops at the first matching column, so an index covering several updated
            // columns is still passed to updateIndexes only once; with no update columns, no index
            // is selected.
            while (found == false && enum1.hasMoreElements() == true) {
                found = indexDef.containsColumn(((ColumnExpression)enum1.
                    nextElement()).getColumnId());
            }
            if (found == true) {
                updateIndexes(ref, indexDef);
            }
        }

        // then the tables of the constraints, matched on their column references
        if (getRuntimeContext() != null) {
            // Reached only when a runtime context exists; without one, the constraint tables are
            // skipped and only the primary table's indexes are selected.
            items = getRuntimeContext().getConstraints().elements();
            while (items.hasMoreElements() == true) {
                ref = ((ConstraintDef)items.nextElement()).getChildRef();
                collxnIEnumerator enum2 = ref.getIndexList().enumerate();
                while (enum2.hasMoreElements() == true) {
                    IndexDef indexDef = (IndexDef)enum2.nextElement();
                    boolean found = false;
                    collxnIEnumerator enum1 = ref.getColumnRefs();
                    // Same first-match rule as above, but matched against the child reference's
                    // own column references rather than the command's update columns.
                    while (found == false && enum1.hasMoreElements() == true) {
                        found = indexDef.containsColumn(((ColumnRef)enum1.
                            nextElement()).getColumnId());
                    }
                    if (found == true) {
                        updateIndexes(ref, indexDef);
                    }
                }
            }
        }
    }
}
