/*
 * Runs as an IndexUpdater setup step and calls updateIndexes for every access path of every row
 * involved in a constraint command. It covers the command's own row first, then, when the
 * execution context is a QueryScope, each primary row and then each secondary row. Access paths
 * come from each row's own table definition.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.ConstraintCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.QueryScope;
import com.taldevex.qexp.ExecContext;
import com.taldevex.ref.RowHandle;

public class IndexItemCollector extends IndexUpdater {

    /**
     * setUp
     */
    protected void setUp () throws dbexcpException
    {
	// The command context is cast to ConstraintCommand, so this updater is only usable under such
	// a command.
	RowHandle ref = ((ConstraintCommand)getCommandContext()).getRowRef();      

	// For a table of type 5, getAccessPaths may return BTreeIndex or TableFile iterators instead
	// of the catalog-built list.
	collxnIEnumerator iter = ref.getTableDef().getAccessPaths();
	while (iter.hasMoreElements())
	    updateIndexes(ref, (IndexDef)iter.nextElement());

	ExecContext context = ((ConstraintCommand)getCommandContext()).getExecContext();  

	// Other context types update only the command's own row.
	if (context instanceof QueryScope) {

	    // Each row handle uses its own table's access paths, so rows from different tables update
	    // their own indexes.
	    collxnIEnumerator theIter=((QueryScope)context).getPrimaryRowRefs().elements();
	    while (theIter.hasMoreElements()) {		
		RowHandle rowHandle = (RowHandle)theIter.nextElement();
		collxnIEnumerator accessPaths =rowHandle.getTableDef().getAccessPaths();
		while (accessPaths.hasMoreElements()) 
		    updateIndexes(rowHandle,(IndexDef)accessPaths.nextElement());
	    }

	    // Secondary rows are handled after all primary rows, using the same per-row loop.
	    theIter=((QueryScope)context).getSecondaryRowRefs().elements();
	    while (theIter.hasMoreElements()) {		
		RowHandle rowHandle = (RowHandle)theIter.nextElement();
		collxnIEnumerator iterAccessPaths = rowHandle.getTableDef().getAccessPaths();
		while (iterAccessPaths.hasMoreElements()) 
		    updateIndexes(rowHandle,(IndexDef)iterAccessPaths.nextElement());
	    }
        }
    }
    
}
