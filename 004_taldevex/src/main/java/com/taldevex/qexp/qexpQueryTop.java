/*
 * Holds an ordered list of query expressions, with an index that selects the current one, and
 * sends expression, correlation-name and count lookups to that current entry. Table handling walks
 * each entry that is a query block, plus its non-null subquery blocks, to take locks, free table
 * resources or release locks. Lock strength depends on read-only mode, index scans and whether the
 * current transaction is serializable. Row iteration is handed to qexpQueryTopEnum, which moves
 * the current index forward as each block runs out, so the expression lookups follow the block
 * being read.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableAccess;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.tcheck.tcheckElement;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * Top level query: a list of query expressions, one of which is the current one.
 */

public class qexpQueryTop extends qexpBase implements tcheckContainerArray,tcheckElement {


	private collxnVector m_QueryExpressions = new collxnVector();

	/**
	 * Index into m_QueryExpressions of the current entry; it starts at 0 and changes only through
	 * setQueryBlock.
	 */
	private int m_QueryBlock;
	
	/**
	 * @return expression strings of the current query block
	 */ 
	public collxnIEnumerator expressionStrings() {

		collxnIEnumerator res = null;

		qexpInterface qi = (qexpInterface)m_QueryExpressions.elementAt(m_QueryBlock);

		// Only query blocks carry expression strings; any other kind of entry yields null.
		if (qi instanceof qexpQueryBlock) {
			res = ((qexpQueryBlock)qi).expressionStrings();
		}
		return res;
	}		


	public collxnIEnumerator getQueryExpressions() {
		return m_QueryExpressions.elements();
	}

	/**
	 * @return Enumeration of expression over all query blocks
	 */
	public collxnIEnumerator allExpressions() throws dbexcpException {

		// With a single entry, its own enumerator is returned directly, without copying; this path
		// expects at least one entry.
		if (m_QueryExpressions.size()<=1) {
			return ((qexpInterface)m_QueryExpressions.elementAt(0)).expressions();
		}

		collxnVector allExprs = new collxnVector();

		// With several entries, expressions are concatenated into a new vector in list order,
		// block 0's first.
		for (int qxpi=0; qxpi<m_QueryExpressions.size(); qxpi++) {
			collxnIEnumerator texps = ((qexpInterface)m_QueryExpressions.elementAt(qxpi)).expressions();
			while (texps.hasMoreElements()) {
				allExprs.addElement(texps.nextElement());
			}
		}

		return allExprs.elements();
	}		

	public Object[] getTypeCheckArray() {

		Object[] objarray = new Object[1];

		// The single slot hands the whole expression list to the type checker as one container.
		objarray[0] = m_QueryExpressions;

		return objarray;
	}


	/**
	* Locks the tables of a query block. Temporary tables without
	* table access are skipped.
	*/
	private void lockTablesInQueryBlock(qexpQueryBlock qb, boolean readonly, transxnBase txn) throws dbexcpException {
		
		collxnIEnumerator tab_enum = qb.tables();

		while (tab_enum.hasMoreElements()) {
			refTable tab_ref = (refTable) tab_enum.nextElement();
	
			tableAccess ta = tab_ref.getTableAccess();

			// A temporary table with no table access has nothing to lock and is skipped.
			if ((ta == null) && tab_ref.isTempTable()) {
				continue;
			}

			// Level 3 is the default; it becomes 1 only when the query may write and either the
			// table is read by index scan or the transaction is not serializable. Example:
			// readonly false, full scan and a serializable transaction keep 3; readonly false with
			// an index scan gives 1; readonly true always keeps 3.
			byte desired_lock = 3;

			if (readonly == false && (tab_ref.isIndexScan() || isTxnSerializable() == false)) {
				desired_lock = 1;
			}

			ta.getTableLock(desired_lock,txn);
		}
	}	

	/**
	* Returns the number of expressions in the current query block
	*/
	public int getExpressionCount() {
		return  ((qexpInterface)m_QueryExpressions.elementAt(m_QueryBlock)).getElementCount();
	}

	/**
	* Releases the resources of the tables of a query block.
	*/
	private void releaseTablesInQueryBlock(qexpQueryBlock qb) throws dbexcpException {
		
		collxnIEnumerator tab_enum = qb.tables();

		while (tab_enum.hasMoreElements()) {
			refTable tab_ref = (refTable) tab_enum.nextElement();
	
			tab_ref.releaseResources();
		
		}
	}	

	/**
	 * Nothing is held at this level; table resources are freed by releaseTables.
	 */
	public void releaseResources() throws dbexcpException { 
		return;
	}

	public qexpInterface getCurrentQueryExpression() throws dbexcpException { 

		return getQueryExpressionAt(m_QueryBlock);
	}

	public qexpInterface getQueryExpressionAt(int idx) throws dbexcpException { 
		return (qexpInterface)m_QueryExpressions.elementAt(idx);
	}

	public collxnIEnumerator rows() throws dbexcpException { 
		// Each call builds a fresh enumerator, and building one resets the current block to 0.
		return new qexpQueryTopEnum(this); // query top enum
	}

	private boolean isTxnSerializable() { 

		// With no current transaction the query runs inline and is treated as serializable.
		if  (transxnManager.getTxnManager().getCurrentTransaction() == null) {   // inline query
			return true;
		}
		else {
			return transxnManager.getTxnManager().getCurrentTransaction().isSerializable();
		}
	}

	public collxnIEnumerator correlationNames() {

		collxnIEnumerator res = null;

		qexpInterface qi = (qexpInterface)m_QueryExpressions.elementAt(m_QueryBlock);

		if (qi instanceof qexpQueryBlock) {
			res = ((qexpQueryBlock)qi).correlationNames();
		}
		return res;
	}		

	/**
	* Releases the table locks of the tables of a query block.
	*/
	private void releaseLocksInQueryBlock(qexpQueryBlock qb) throws dbexcpException {
		
		collxnIEnumerator tab_enum = qb.tables();

		while (tab_enum.hasMoreElements()) {

			refTable tab_ref = (refTable) tab_enum.nextElement();
	
			tableAccess ta = tab_ref.getTableAccess();

			ta.releaseTableLock();
		}
	}	

	public int getQueryExpressionCount() {

		return m_QueryExpressions.size();
	}

	/**
	* Releases subquery enums in all query blocks
	*/
	public void releaseSubQuerySetEnums() throws dbexcpException { 
		
		for (int qi=0; qi<m_QueryExpressions.size(); qi++) {
			// Entries that are not query blocks hold no subquery enumerators, so they are skipped.
			if (!(m_QueryExpressions.elementAt(qi) instanceof qexpQueryBlock)) { continue; }
			qexpQueryBlock tqb = (qexpQueryBlock)(qexpInterface)m_QueryExpressions.elementAt(qi);
			collxnIEnumerator openenums = tqb.getSubQuerySetEnums();
			while (openenums.hasMoreElements()) {
				collxnIEnumerator tenum = (collxnIEnumerator)openenums.nextElement();
				tenum.releaseResources();
			}	
		}
	}

	/**
	* Locks the tables of all query blocks and their subqueries
	*/
	public void lockTables(boolean readonly, transxnBase txn) throws dbexcpException { 
		
		collxnIEnumerator qens = m_QueryExpressions.elements();

		while (qens.hasMoreElements()) {
			qexpInterface qi = (qexpInterface)qens.nextElement();

			if (qi instanceof qexpQueryBlock) {

				// The block's own tables are locked before those of its subqueries, and null
				// subquery slots are skipped.
				lockTablesInQueryBlock((qexpQueryBlock)qi, readonly, txn);

				collxnIEnumerator sqs = ((qexpQueryBlock)qi).getSubQueryElements();
				while (sqs.hasMoreElements()) {
					qexpQueryBlock sqb = (qexpQueryBlock)sqs.nextElement();
				
					if (sqb == null) { continue; }

					lockTablesInQueryBlock(sqb, readonly, txn);
				}
			}
		}
	}

	public void releaseTables() throws dbexcpException {

		// Only query expressions that are query blocks are released here.
		for (int qi=0; qi<m_QueryExpressions.size(); qi++) {
			qexpInterface qi_exp = (qexpInterface)m_QueryExpressions.elementAt(qi);

			if (!(qi_exp instanceof qexpQueryBlock)) { continue; }

			// Release order follows lockTables: the block's tables first, then those of each
			// non-null subquery block.
			releaseTablesInQueryBlock((qexpQueryBlock)qi_exp);

			collxnIEnumerator sqs = ((qexpQueryBlock)qi_exp).getSubQueryElements();

			while (sqs.hasMoreElements()) {

				qexpQueryBlock sqb = (qexpQueryBlock)sqs.nextElement();

				if (sqb == null) { continue; }

				releaseTablesInQueryBlock(sqb);
			}
		}
	}

	/**
	 * append a new query expression
	 */
	public void addQueryExpression(qexpInterface qi) {
		// Entries keep insertion order, which fixes both their index and the order in which
		// qexpQueryTopEnum reads their rows.
		m_QueryExpressions.addElement(qi);
	}	

	public void addQueryBlock(qexpQueryBlock qb) {
		addQueryExpression(qb);
	}

	public qexpQueryBlock getQueryBlockAt(int idx) throws dbexcpException {
		return (qexpQueryBlock)getQueryExpressionAt(idx);
	}

	public int getQueryBlockCount() {
		return getQueryExpressionCount();
	}

	/**
	 * Selects the block by the identity search in setQueryBlock(qexpInterface), not by an index.
	 */
	public void setCurrentQueryBlockIndex(qexpQueryBlock qb) {
		setQueryBlock(qb);
	}

	public collxnIEnumerator getQueryBlockEnum() {
		return getQueryExpressions();
	}

	/**
	 * Locks the tables of every query block with its subqueries and views, in the modes of
	 * qexpQueryBlock.lockTablesInQueryBlock.
	 */
	public void lockTables(transxnBase txn, boolean writeAccess) throws dbexcpException {
		// Each query block locks its own tables through its own method, and entries that are not
		// blocks are skipped.
		collxnIEnumerator qens = m_QueryExpressions.elements();
		while (qens.hasMoreElements()) {
			qexpInterface qi = (qexpInterface)qens.nextElement();
			if (qi instanceof qexpQueryBlock) {
				((qexpQueryBlock)qi).lockTablesInQueryBlock((qexpQueryBlock)qi, writeAccess, txn);
			}
		}
	}

	public tcheckChecker getTypeChecker() {
		return new qexpQueryTopTypeChecker();
	}	

	/**
	 * No range check is made, so blk must be a valid index before any lookup of the current entry.
	 */
	public void setQueryBlock(int blk) {
		m_QueryBlock = blk;
	}

	/**
	* Purpose : Release locks of all tables in the query when there is
	*	    no current transaction and the transaction is not serializable.
	*/
	public void releaseLocksOnTables() throws dbexcpException {
		
		for (int qi=0; qi<m_QueryExpressions.size(); qi++) {

			qexpInterface qi_exp = (qexpInterface)m_QueryExpressions.elementAt(qi);

			// Locks are released only when no transaction is current; the cast below expects every
			// entry to be a query block.
			if (transxnManager.getTxnManager().getCurrentTransaction() == null) { // not a transaction
				if (this.isTxnSerializable() == false) {
					releaseLocksInQueryBlock((qexpQueryBlock)qi_exp);
					collxnIEnumerator sqs = ((qexpQueryBlock)qi_exp).getSubQueryElements();
					while (sqs.hasMoreElements()) {
						qexpQueryBlock sqb = (qexpQueryBlock)sqs.nextElement();

						if (sqb == null) { continue; }

						releaseLocksInQueryBlock(sqb);
					}
				}
			}
		}
	}

	public void setQueryBlock(qexpInterface qi) { 

		// Entries are compared by identity. If the same object appears twice the last index wins,
		// and if it is absent the current index stays unchanged.
		for (int xi=0; xi<m_QueryExpressions.size(); xi++) {
			qexpInterface tqi = (qexpInterface)m_QueryExpressions.elementAt(xi);
			if (tqi == qi) {
				setQueryBlock(xi);
			}
		}
	}	

	public collxnIEnumerator expressions() {
		qexpInterface qi = (qexpInterface)m_QueryExpressions.elementAt(m_QueryBlock);
		return qi.expressions() ;
	}
}
