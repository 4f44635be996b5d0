/*
 * Expression operator that evaluates a query's rows and stores each row's first expression value
 * into a table's storage. When evaluation proceeds, prepareStorage first builds that storage. For
 * table organization 2 it is a temporary btree on the table's primary index, and each row also
 * gets an identity value; otherwise it is a temporary table with the default page size.
 * evaluateOperator then inserts every value in the current transaction and clears the evaluate
 * flag, so later evaluations return at once. initRow's layout must match: field 0 holds the value,
 * and field 1 holds the identity value for btree storage.
 */
package com.taldevex.exp;

import com.taldevex.btree.btreeTempBtree;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDefaultIndexMapper;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;
import com.taldevex.table.tableTempTable;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

public class expInsert 
	extends expOperator
	implements tcheckContainerArray {

	private qexpQueryTop queryTop;
	private refTable table;
	private tableAccess access;
	private tableRow row;
	/**
	 * Set only for btree storage; when non-null, insertCurrentRow also fills field 1.
	 */
	private expIdentity identity = null;

	public expInsert(qexpQueryTop qTop,
					 refTable table)
		throws dbexcpException {                                               

		// The single operand is an empty literal placeholder, matching getNumberOfOperands
		// returning 1.
		addOperand(new expLiteral());                            
		this.queryTop = qTop;
		this.table = table;    
		initRow();                   
	}        

	public qexpQueryTop getQueryTop() {
		return queryTop;
	}

	public Object[] getTypeCheckArray() {
		return queryTop.getTypeCheckArray();
	}

	public tcheckChecker getTypeChecker() {
		return new expInsertTypeChecker();
	}	    

	public int getNumberOfOperands() {
		return 1;
	}

	/**
	 * Replaces access each time it runs and, for btree storage, repoints the table's index page
	 * and primary index to a newly created btree.
	 */
	void prepareStorage()
		throws dbexcpException {

		defTable defTable = table.getTableDef();

		// table organization 2 is a btree
		if (defTable.getTableOrgType() == 2) {
			access = new tableAccess();
			table.setUpTableAccess(access);

			defIndex primaryIndex = defTable.getPrimaryIndex();

			// create a btree on-the-fly
			btreeTempBtree btree =
				new btreeTempBtree(primaryIndex.getNumberOfKeyColumns(),
								   primaryIndex.getIndexPageSize(),
								   true,
								   access);
			btree.setAutoincrementColumn();
			int pageAddr = btree.getControlPageId();
			// The new btree's control page id is stored on both the primary index and the table,
			// so both refer to this btree.
			primaryIndex.setControlPageId(pageAddr);

			// Get page_count, row_count statistics at execution time
			primaryIndex.getIndexStatistics();

			// the index vector is set on the btree directly
			collxnVector indexVector = new collxnVector();
			indexVector.addElement(primaryIndex); // only the primary index

			btree.setDefIndexVector(indexVector);

			table.setIndexPageId(pageAddr);
			table.setIndexDef(primaryIndex);

			// register the index in the index map
			new defDefaultIndexMapper().addToIndexMap(table, primaryIndex,
																 false,
																 false);
			identity = new expIdentity(table, 4);
		}
		else {
			access = new tableTempTable(cacheManager.getCacheManager().getDefaultPageSizeInK(),
										cacheManager.getCacheManager().getDefaultPageSizeInK()).getTableAccess();
			table.setUpTableAccess(access);
		}
	}

	void insertCurrentRow(expInterface expression)
		throws dbexcpException {
			
		// Field 0 takes the buffer range of the evaluated value, which evaluateOperator has
		// already replaced with a copy.
		row.addField(0, expression.getData().getBufferRange());

		if (identity != null) {
			identity.evaluate();
			row.addField(1, identity.getData().getBufferRange());
		}
			
		transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
		access.insertRow(row, txn);
	}

	protected void evaluateOperator()
		throws dbexcpException {

	   	if (!getEvaluate()) { 
	    	return;
		}

		prepareStorage();

		collxnIEnumerator cie = queryTop.rows();
		int expCount = 0;
		
		while (cie.hasMoreElements()) {

			cie.nextElement();
			expInterface expression = queryTop.getExpressionAt(0);
			
			expression.evaluate();
			// The value's buffer range is swapped for a copy before insertion, so the row is built
			// from the copy rather than the buffer the expression produced.
			expression.getData().setBufferRange(expression.getData().getBufferRange().makeCopy()); 

			insertCurrentRow(expression);
			
			expCount++;
		}

		setEvaluate(false);        
		// The insert group and enumerator resources are released only after the loop has inserted
		// every row.
		access.releaseInsertGroup();
	    cie.releaseResources();                
	}      

	private void initRow()
		throws dbexcpException {

		row = new tableRow();
		row.addField(0);
		
		// Uses the same organization test as prepareStorage, so field 1 exists exactly when
		// identity is set.
		if (table.getTableDef().getTableOrgType() == 2) {
			row.addField(1);
		}
	}
}
