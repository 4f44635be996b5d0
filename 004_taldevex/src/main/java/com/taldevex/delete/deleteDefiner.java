package com.taldevex.delete;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandDMLDQLDefiner;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defColumn;
import com.taldevex.exp.expColumn;
import com.taldevex.qexp.qexpBase;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refTable;
import com.taldevex.view.viewComposer;

/**
 * The DeleteDefiner class implements the definer functionality for
 * the query as part of the delete statement definition.
 *
 *
 */
public class deleteDefiner extends commandDMLDQLDefiner {
	/**
	 * Define this request.
	 */
	public void define(compileContext parsecontext) throws dbexcpException {

		// Get a reference to the query expression being defined.
		qexpQueryBlock qexp = (qexpQueryBlock) ((deleteCommand) parsecontext.
				getCommand()).getQueryExp();

		// Process the query.
		defineQueryBlock(parsecontext, qexp);

		// Process the querycomposer.
		viewComposer vcomposer = getViewComposer();
		// vcomposer may be null; view composition runs only when composable view references exist.
		if (vcomposer != null 
			&& vcomposer.getComposableViewRefs().size() > 0 ) {
			vcomposer.viewComposeDelete();
		}


		defineConstraints(parsecontext);
	}

	/**
	 * Adds a column expression for every lob column of the target table.
	 *
	 */
	protected void defineAllColumns(compileContext parsecontext) throws
			dbexcpException {

		defColumn defcol = null;
		expColumn expcol = null;
		//obtain the def area
		deleteCommand rpcom = (deleteCommand) parsecontext.getCommand();
		defArea defArea = parsecontext.getDefArea();

		//obtain the tableRef
		refTable tableRef = (refTable) defArea.getTableRefVector().elements().nextElement();

		tableRef.getTableName();

		//get the column list
		collxnIEnumerator collist = tableRef.getTableDef().getColDef();

		while (collist.hasMoreElements()) {
			defcol = (defColumn) collist.nextElement();

			// Columns of other types get no expression, so deleteCommand.deleteLobs evaluates only
			// these columns for each deleted row.
			switch (defcol.getColumnType()) {
			// lob column types
			case 30:
			case 40:
				//let's form the expColumn object
				expcol = new expColumn(defcol.getColumnName());

				//now insert this expcol into def area.
				defArea.addColumnExpression(expcol);

				((qexpBase) rpcom.getQueryExp()).addExpression(expcol);

				defcol = null;
				break;
			default:
				;
			}
		}
	}

	/**
	 * Method defineCheckPrivileges
	 *
	 */
	protected void defineCheckPrivileges(compileContext parsecontext) throws
			dbexcpException {
		// Privileges are checked for the DELETE operation on the referenced tables.
		defineDMLDQLCheckPrivileges("DELETE");
	}
}
