package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.QueryCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.CompositeExpression;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.ref.TableRef;
import com.taldevex.syscat.SystemCatalog;

public class TableColumnCheck extends Operation {

	/**
	 * Check the indexes of every table of the command, including the
	 * tables of a composite query expression. For command id 3 the
	 * privilege flag is looked up for each table.
	 */
	protected void checkColumns() throws dbexcpException {
		QueryCommand command = (QueryCommand) getCommand();
		TableRef tableRef = command.getTableRef();
		TableDefinition table = tableRef.getTableDefinition();
		boolean hasAdmin = false;
		boolean checkPrivilege = false;

		// look up the privilege flag for this command type
		if (command.getCommandId() == 3) {
			checkPrivilege = true;
			hasAdmin = SystemCatalog.hasAdminOption(
				"D", table.getTableNumber());
		}

		// Goes through the indexes returned by getRowDefs, not the column definitions.
		collxnIEnumerator columns = table.getRowDefs();
		while (columns.hasMoreElements()) {
			checkIndexColumns(
				tableRef,
				(IndexDescriptor) columns.nextElement(),
				hasAdmin);
		}

		QueryExpression expression = command.getQueryExpression();
		if (expression instanceof CompositeExpression) {
			collxnIEnumerator subtables = ((CompositeExpression)expression).getPrimaryTableRefs().elements();
			while (subtables.hasMoreElements()) {
			    tableRef = (TableRef) subtables.nextElement();
			    table = tableRef.getTableDefinition();

				// look up the privilege flag for this table
				if (checkPrivilege) {
					// The flag is looked up again for each subtable, so each table's indexes are
					// checked with its own privilege.
					hasAdmin = SystemCatalog.hasAdminOption(
						"D", table.getTableNumber());
				}

			    collxnIEnumerator subcolumns = table.getRowDefs();
			    while (subcolumns.hasMoreElements()) { 
					checkIndexColumns(
						tableRef,
						(IndexDescriptor) subcolumns.nextElement(),
						hasAdmin);
			    }
			}

			// Secondary table refs go through the same checks as primary ones, after them.
			subtables = ((CompositeExpression)expression).getSecondaryTableRefs().elements();
			while (subtables.hasMoreElements()) {
			    tableRef = (TableRef) subtables.nextElement();
			    table = tableRef.getTableDefinition();

				// look up the privilege flag for this table
				if (checkPrivilege) {
					// Same per-table lookup as for the primary refs.
					hasAdmin = SystemCatalog.hasAdminOption(
						"D", table.getTableNumber());
				}

			    collxnIEnumerator subcolumns = table.getRowDefs();
			    while (subcolumns.hasMoreElements()) { 
					checkIndexColumns(
						tableRef,
						(IndexDescriptor) subcolumns.nextElement(),
						hasAdmin);
			    }
			}
		}
	}

}
