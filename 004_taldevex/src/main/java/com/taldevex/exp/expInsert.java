package com.taldevex.exp;

import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * An Insert expression operator. The insert 
 * handles the process of populating derived tables
 * with values.
 */
public class expInsert
	extends expOperator
	implements tcheckContainerArray {

	private qexpQueryBlock 	m_QueryBlock;
	private collxnVector 	m_AssingnsList = new collxnVector();
	private collxnVector 	m_ColumnList = new collxnVector();
	private refTable	m_Table;
	private int		m_ControlPageId;
	private tableAccess 	m_TableAccess;
	private tableRow	m_Row;
	private transxnBase	m_Txn;

	/**
	 * Constructs the insert expression. The query block expression
	 * contained in the subquery is used to populate the result set
	 * (I.e. the derived table).
	 *
	 * @param qb The query block.
	 * @param table The result table.
	 */
	public expInsert(qexpQueryBlock qb, refTable table) {

		super();
		// This is a placeholder operand that fills the single slot declared by
		// getNumberOfOperands, so the operand array is not left with a null entry.
		addOperand(new expLiteral()); 
		m_QueryBlock	= qb;	
		m_Table		= table;
		// +- Setup the row used for inserts
		genAssigns();		
	}

	public qexpQueryBlock getQueryBlock() {
		return m_QueryBlock;		 
	}

	/** @return The type check elements. */
	public Object[] getTypeCheckArray() { 
		return m_QueryBlock.getTypeCheckArray();	
	}

	/** @return The type checker. */
	public tcheckChecker getTypeChecker() {	
		return (tcheckChecker) new expInsertTypeChecker();
	}

	/** @return The number of operands. */
	public int getNumberOfOperands() { return 1; }

	/**
	 * Creates an empty table in the current transaction, using the cache's default page size for
	 * both size arguments, and attaches it to the result table reference.
	 */
	void createTable() throws dbexcpException {
		m_TableAccess = new tableAccess();
		m_Txn         = transxnManager.getTxnManager().getCurrentTransaction();
		final int pageSize = cacheManager.getCacheManager().getDefaultPageSizeInK();
		m_ControlPageId    = m_TableAccess.createTable(m_Txn, pageSize, pageSize);
		// The new table is registered with the transaction as temporary, so the transaction knows
		// about it by its control page id.
		m_Txn.addTempTable(m_ControlPageId);
		m_Table.setUpTableAccess(m_TableAccess);
	}	

	void insertRow() throws dbexcpException {
		// Only the first select expression is stored, into field 0 of the one reused row; any
		// other select columns are ignored.
		m_Row.addField(0, m_QueryBlock.getExpressionAt(0).getData().getBufferRange());
		m_TableAccess.insertRow(m_Row, m_Txn);
	}

	protected void evaluateOperator() throws dbexcpException {		
		// Once the table has been filled, the evaluate flag is cleared, so later evaluations skip
		// creating and refilling the table.
		if (getEvaluate() == false) return;
		createTable();
		final collxnIEnumerator e = m_QueryBlock.getSetEnum();
		expInterface exp;
		int counter=0;
		while (e.hasMoreElements()) {
			e.nextElement();
			exp = m_QueryBlock.getExpressionAt(0);
			exp.evaluate();
			// Each fetched value is copied before insertion, so the next fetch cannot overwrite
			// the buffer that the row points to.
			exp.getData().setBufferRange(exp.getData().getBufferRange().makeCopy());
			insertRow();
			++counter;
		}  
		setEvaluate(false);
		e.releaseResources();
	}

	private void genAssigns() {
		// There is one row object with one field, and it is refilled for every insert instead of
		// being allocated again.
		m_Row = new tableRow();
		m_Row.addField(0);
	}
}
