package com.taldevex.insert;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDMLDQLDefiner;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.exp.expColumn;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpValues;
import com.taldevex.ref.refTable;
import com.taldevex.view.viewComposer;

/**
 * Resolves names for INSERT, applies view composition, completes the target column list and checks
 * value counts.
 */
public class insertDefiner extends commandDMLDQLDefiner {

	//the number or columns in the result table
	int m_NumTargetCols = 0;

	public void define(compileContext ctx)
		throws dbexcpException {

		// call super DEFINER to resolve names
	    super.define(ctx);

  	    insertCommand command = (insertCommand)ctx.getCommand();
  	    
	    //get the query/values exp
	    qexpInterface sourceOp = command.getValues();

        //get the query block
        if(sourceOp instanceof qexpQueryBlock) {
    	    //process the query block
    	    defineQueryBlock(ctx, 
    	        	(qexpQueryBlock)sourceOp);
        }
    	        
		viewComposer compose = getViewComposer();
		if(compose != null && compose.getComposableViewRefs().size() > 0) {
			//do the compose stuff
			compose.viewComposeInsert();
			
			//Re-define the columns after the view composition.
			m_NumTargetCols = -1;
			// m_NumTargetCols was just set to -1, so this pass rebuilds the column list but keeps
			// -1, and the count check at the end is skipped.
			this.defineAllColumns(ctx);

			//since view is there, setup tableaccess, else it is already set
			setUpTableAccess();
		}				

  	    // define the constraints 
		defineConstraints(ctx);
    }
	    
	protected void defineCheckPrivileges(compileContext ctx)
	    throws dbexcpException {
	    String allPrivs = "INSERT";		
	    insertCommand command = (insertCommand)ctx.getCommand();
	    collxnVector columns = command.getColumnList();

		// Only the columns the statement names need the privilege, so the columns appended
		// after them are left out of the list while it is checked.
		collxnVector named = columns.copy();
		named.setSize(m_NumTargetCols);
		command.setColumnList(named);

		// Check the execute privileges for the command
	    this.defineDMLDQLCheckPrivileges(allPrivs);			
	    command.setColumnList(columns);
	    
	}	

  	/**
	 * Expands * in the SELECT query block, or else completes the column
	 * list with the table's columns that are not named in it, and checks
	 * that the number of values matches the number of target columns.
	 */    
	protected void defineAllColumns(compileContext ctx)
  	    throws dbexcpException {
  	    
  	    insertCommand command = (insertCommand)ctx.getCommand();
  	    
	    qexpInterface sourceOp = command.getValues();
  	    int elementCount = 0;
  	    
  	    // A positive count means an earlier pass set it. The source is then cast to a query block,
  	    // so it must be one.
  	    if (m_NumTargetCols > 0) {
 	       expandAsterisks((qexpQueryBlock)sourceOp);
 	       elementCount = sourceOp.getElementCount();
  	    }
        else {
		    //get the defArea
		    defArea da = ctx.getDefArea();
	
		    //and the vector of column expressions in the select list
			collxnVector vSelectExpList = da.getColExpVector();
			int vColExpSz = vSelectExpList.size();

			refTable rTable = (refTable)da.getTableRefVector().firstElement();

			rTable.getTableName();

			//now we need to loop through the columns in a table
			collxnIEnumerator cols  	= rTable.getTableDef().getColumnDefVector().elements();
			defColumnName   defColName;
			collxnVector colNames = command.getColumnList();
			int numTableCols = 0;

			while (cols.hasMoreElements()) {
				defColName = ((defColumn)cols.nextElement()).getColumnName();
				numTableCols++;

				// add the column unless it is already named in the column list
				boolean found = false;
				// With no column list, every table column is appended.
				if (colNames != null) {
					collxnIEnumerator names = colNames.elements();
					while (names.hasMoreElements() && !found) {
						if (defColName.getColumnName().getStringValue()
								.equals(((expColumn)names.nextElement()).getColumnName().getStringValue()))
							found = true;
					}
				}
				if (!found)
					da.addColumnExpression(new expColumn(defColName));
			}
			// The column list becomes the select expression vector, which now also holds the
			// appended columns.
			command.setColumnList(vSelectExpList);								
			
			if (m_NumTargetCols == 0) {	
				// vColExpSz was taken before columns were appended. With 5 table columns and 2
				// named, the target count is 2. With none named, it is 5.
				if (vColExpSz != 0 )
					m_NumTargetCols = vColExpSz;
				else
					m_NumTargetCols = numTableCols;
			}

  		    if (!(sourceOp instanceof qexpQueryBlock)) {
      	    	qexpValues    qexVal = (qexpValues)sourceOp;
      	    	int   numbRows = qexVal.getNumberOfRows();
      	    	// The total number of VALUES elements divided by the number of rows gives the
      	    	// count per row, e.g. 6 values in 2 rows give 3.
      	    	elementCount = sourceOp.getElementCount()/numbRows;      	   	
      	    }
     	}

        // A count of zero on either side skips the check. Otherwise a mismatch throws 1016.
        if ( (elementCount != 0) && (m_NumTargetCols>0) ) 
            if (m_NumTargetCols != elementCount )
	            throw new dbexcpException(dbexcpException.dbexcpWMismatchInAssignmentTerms);
   }	
}
