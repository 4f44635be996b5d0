package com.taldevex.update;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.Operation;
import com.taldevex.def.TableDefinition;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.ref.ColumnBinding;
import com.taldevex.ref.QueryRef;
import com.taldevex.ref.TableRef;
import com.taldevex.syscat.SystemCatalog;

/**
 *
 * This class handles updating indexes for UPDATE commands.
 *
 */
public class UpdateIndexMaintainer extends Operation {
    /**
     * Creates the index maintainer.
     */
    public UpdateIndexMaintainer() {
        super();
    }

    /**
     * Performs all tasks necessary to update indexes with changing keys
     */
    protected void applyIndexUpdates() throws dbexcpException {
        UpdateExecutionContext update = (UpdateExecutionContext)getCommand();

        /**
         * Check for constraints on base table
         */
        TableRef tabRef = update.getTableRef();
        TableDefinition table = tabRef.getTableDef();
        // Looked up once for the base table and passed to every updateIndex call for it. Each
        // related table below gets its own lookup.
        boolean adminOption =
            SystemCatalog.hasAdminOption("U", table.getTableNumber());

        IndexDescriptor iDesc;
        boolean match = false;

        collxnIEnumerator iter = table.getRowDefs();

        while(iter.hasMoreElements()) {
            /**
             * Check to see if one of the columns in the index has changed
             */
            iDesc = (IndexDescriptor)iter.nextElement();
            // Reset for each index. The inner loop stops at the first assigned column the index
            // covers, so an index is updated at most once even when several of its columns change.
            match = false;
            collxnIEnumerator citer = update.getColumnList().elements();

            while(!match && citer.hasMoreElements()) {
                match = iDesc.isColumnIndexed(((ColumnExpression)citer.
                                               nextElement()).getColumnId());
            }

            if(match) {
                updateIndex(tabRef, iDesc, adminOption);
            }
        }

        // check the tables of the related refs for index updates
        if(getRelatedRefs() != null) {
            iter = getRelatedRefs().getRefList().elements();

            while(iter.hasMoreElements()) {
                tabRef = ((QueryRef)iter.nextElement()).getSecondaryRef();
                table = tabRef.getTableDef();
                adminOption =
                    SystemCatalog.hasAdminOption("U", table.getTableNumber());
                collxnIEnumerator rowEnum = table.getRowDefs();

                while(rowEnum.hasMoreElements()) {
                    /**
                     * Check to see if one of the columns in the index has changed
                     */
                    iDesc = (IndexDescriptor)rowEnum.nextElement();
                    match = false;
                    // Related tables are matched through their own column bindings, not through
                    // the statement's column list.
                    collxnIEnumerator citer = tabRef.getBindings();

                    while(!match && citer.hasMoreElements()) {
                        match = iDesc.isColumnIndexed(((ColumnBinding)citer.
                        nextElement()).getColumnId());
                    }

                    if(match) {
                        updateIndex(tabRef, iDesc, adminOption);
                    }
                }
            }
        }
    }
}
