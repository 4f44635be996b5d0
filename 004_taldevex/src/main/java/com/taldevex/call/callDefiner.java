/*
 * Resolves the names in a CALL statement at compile time. Column references must carry a table
 * qualifier and are looked up in that table within the current session's schema. Each column that
 * is found is bound to its definition, and its table reference is recorded in the definition area.
 * The called routine is resolved through the inherited routine definition, and getPath renders the
 * session's current path as text.
 */
package com.taldevex.call;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defBase;
import com.taldevex.def.defColumn;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatStatic;

public class callDefiner extends defBase {

	public void define(compileContext context) throws dbexcpException {
		super.define(context);
	}



/*
 * Explicitly defines column references.
 */
	protected void defineColumns(compileContext context)
		throws dbexcpException {
		defArea area = context.getDefArea();
		// Only expColumn entries are handled; other expressions in the column vector are skipped.
		collxnIEnumerator colElements = area.getColExpVector().elements();

		while (colElements.hasMoreElements()){
			expInterface exp = (expInterface)colElements.nextElement();
			if (exp instanceof expColumn) {
				expColumn colExp = (expColumn)exp;
				parseToken parse = colExp.getTableName();
				// A name without a table, such as a routine parameter, is no column here.
				if (parse == null)
					error(dbexcpException.dbexcpColumnNotFoundInTable, colExp);
				// The schema is always the session's current schema; only the table name comes
				// from the qualifier.
				refTable refTableName = constructRefTable(
	                syscatStatic.getSchemaId(
	                    getSessionManager().getCurrentSession().getSchemaName()),
	                syscatStatic.getTableId(
	                    getSessionManager().getCurrentSession().getSchemaName(),
	                    parse.getStringValue()));
	       	// A null definition means the table has no such column, which is reported as an error.
	       	defColumn columnDef = getColumnDef(colExp, refTableName);
				if (columnDef == null){
        			error(dbexcpException.dbexcpColumnNotFoundInTable, colExp);
				}
				else {
					colExp.setDefAndTabRef(columnDef, refTableName);
					area.addTableReference(refTableName);
				}
			}
		}
	}

	protected void defineSQLRoutines(compileContext context)
        throws dbexcpException {

        // Assumes the context holds a callCommand, since the cast fails for any other command.
        // The routine is resolved and the user's EXECUTE privilege checked as for a function.
        defineSQLRoutine(((callCommand)context.getCommand()).getRoutine());
	}

     /**
      * Appends "; " after each path entry, so entries A and B give "A; B; " and an empty path
      * gives an empty string.
      */
     protected String getPath() throws dbexcpException {
        collxnIEnumerator currentPathCatalog = 
            getSessionManager().getCurrentSession().getCurrentPath().elements();
        String pathString = new String();    
        while(currentPathCatalog.hasMoreElements()) {
            pathString = pathString + (String)currentPathCatalog.nextElement() + "; ";
        }        
    return pathString;
    }

}
