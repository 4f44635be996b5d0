package com.taldevex.exp;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.dt.dtInterface;
import com.taldevex.qexp.qexpGroupBy;
import com.taldevex.qexp.qexpJoinCondition;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckContainerArray;

/**
 * Operator for a subquery; its single operand is a placeholder or, after modifyQB, the insert into
 * a temp table.
 */
public class expSubQuery extends expOperator implements tcheckContainerArray
{
	private qexpQueryBlock m_QueryBlock;
	private collxnIEnumerator m_SubquerySetEnum ;
	private boolean m_EvalAlways;
	private bufferRange m_RowRange;

	public expSubQuery(qexpQueryBlock queryBlock)
	{
		m_EvalAlways = false;
		m_QueryBlock = queryBlock;
		// Put a dummy operand on the first operand of the subquery operator
		// to make sure that expr stack can be properly rolled off...
		expInterface dummy = new expLiteral();
		
		this.addOperand(dummy);
	}

	public tcheckChecker getTypeChecker()
	{
		return new expSubQueryTypeChecker();
	}
	
	public void setEvalAlways(boolean b)
	{
		m_EvalAlways = b;
	}

	/**
	 * A subquery with a WHERE clause or GROUP BY is rewritten to fill a one-column temp table, and
	 * this query block is replaced by a select over that table.
	 */
	public void modifyQB() throws dbexcpException
	{
		// If subquery contains where clause, transform select to an insert
		if (m_QueryBlock.getWhereClause().getExpressionCount() > 0 ||
				m_QueryBlock.getGroupBy() != null) {
			refTable tempTable = defineTempTable();
			defineInsertBlock(tempTable);
		}
	}
	
	public Object[] getTypeCheckArray()
	{
		return m_QueryBlock.getTypeCheckArray();
	}
	
	public qexpQueryBlock getQueryBlock()
	{
		return m_QueryBlock;
	}

	/**
	 * Always one, matching the single placeholder or insert operand.
	 */
	public int getNumberOfOperands()
	{
		return 1;
	}
		
	public collxnIEnumerator getSubquerySetEnum()
	{
		return m_SubquerySetEnum;
	}
		
	public boolean isConstant()
	{
		return false;
	}

	/**
	 * Collects into detectedCorrRefs the expressions in the select list, WHERE, join conditions,
	 * GROUP BY and HAVING that refer to tables in mainQBRefs or match a grouping expression.
	 */
	public final static void scanSubqueryCorrRefs(qexpQueryBlock queryBlock, 
													collxnVector detectedCorrRefs, 
													collxnVector groupingExprs, 
													collxnVector mainQBRefs)
		throws dbexcpException
	{
		// Scan subquery for correlated column references and expressions
		// that can be source to correlated subquery.
		collxnVector exprVector = queryBlock.getExpressionVector();
		scanCollxnVectorCorrRefs(exprVector, detectedCorrRefs, groupingExprs, mainQBRefs);
		
		commandWhere subQueryWhere = queryBlock.getWhereClause();
		exprVector = subQueryWhere.getExpressionVector();
		scanCollxnVectorCorrRefs(exprVector, detectedCorrRefs, groupingExprs, mainQBRefs);
		
		// Scan join conditions for corr refs
		collxnIEnumerator joinCondEnum = queryBlock.getJoinConditionEnum();
		while(joinCondEnum.hasMoreElements())
		{
			qexpJoinCondition joinCond = (qexpJoinCondition) joinCondEnum.nextElement();
			exprVector = joinCond.getExpressionVector();
			scanCollxnVectorCorrRefs(exprVector, detectedCorrRefs, groupingExprs, mainQBRefs);
		}
		

		// Scan group by and having clause for corr refs
		qexpGroupBy groupBy = queryBlock.getGroupBy();
		if (groupBy != null) {
			scanCollxnVectorCorrRefs(queryBlock.getGroupBy(),detectedCorrRefs, groupingExprs, mainQBRefs);

			commandWhere having = groupBy.getHavingClause();
			if(having != null)
			{
				exprVector = having.getExpressionVector();
				scanCollxnVectorCorrRefs(exprVector, detectedCorrRefs, groupingExprs, mainQBRefs);
			}
		}

	}
	
	public final static void scanCollxnVectorCorrRefs(collxnVector exprVector, 
														collxnVector detectedCorrRefs, 
														collxnVector groupingExprs,
														collxnVector mainQBRefs)
		throws dbexcpException
	{
		for(int i=0;i<exprVector.size();i++)
		{
			expInterface expr = (expInterface) exprVector.elementAt(i);
			scanExprCorrRefs(expr, detectedCorrRefs, groupingExprs, mainQBRefs);
		}
	}
	
	public final static void scanExprCorrRefs(expInterface expr, 
												collxnVector detectedCorrRefs, 
												collxnVector groupingExprs,
												collxnVector mainQBRefs)						
		throws dbexcpException
	{
		// Scan expression for correlated sub expression.
		if(expOperator.checkIfGroupingExpr(expr, groupingExprs)!=null)
		{
			detectedCorrRefs.addElement(expr);
			return;
		}

		// Is current op a corr op
		if(expr instanceof expColumn)
		{
			expColumn colRef = (expColumn) expr;
			refColumn refCol = colRef.getColumnRef();
			refTable refTab = refCol.getTableRef();
			if(mainQBRefs.contains(refTab))
				detectedCorrRefs.addElement(expr);
		}
		else if (expr instanceof expOperator)
		{
			// If subquery itself contains correlated subquery
			if (expr instanceof expSubQuery)
			{
				qexpQueryBlock qb = ((expSubQuery) expr).getQueryBlock();
				if (qb.getCorrSubqueryFlag())
				{
					expSubQuery.scanSubqueryCorrRefs(qb, detectedCorrRefs, groupingExprs, mainQBRefs);
				}
			}
				
			expOperator op = (expOperator) expr;
			int numberOfOperands = op.getNumberOfOperands();
			for(int k=0;k<numberOfOperands;k++)
			{
				expInterface subExpr = op.getOperand(k);
				scanExprCorrRefs(subExpr, detectedCorrRefs, groupingExprs, mainQBRefs);
			}
		}
		else if (expr instanceof expRoutine)
		{
			expRoutine op = (expRoutine) expr;
			int numberOfOperands = op.getNumberOfOperands();
			for(int k=0;k<numberOfOperands;k++)
			{
				expInterface subExpr = op.getOperand(k);
				scanExprCorrRefs(subExpr, detectedCorrRefs, groupingExprs, mainQBRefs);
			}
		}
	}
		
	/**
	 * Must run after defineTempTable, since the new block reads the temp table's columns and the
	 * parent must be non-null.
	 */
	private void defineInsertBlock(refTable tempTable) throws dbexcpException
	{
		expInsert insertExpr = new expInsert(m_QueryBlock,tempTable);
		
		// Place insert expression as the first operand on the expression stack
		setOperand(0,insertExpr);
		
		// Introduce new Query Block that refers to temp table
		qexpQueryBlock qb = new qexpQueryBlock();
		
		// Generate expressions for all column names of temp table
		collxnIEnumerator tempTabColEnum = tempTable.getColumns();
		while(tempTabColEnum.hasMoreElements())
		{
			expColumn expr = new expColumn((refColumn) tempTabColEnum.nextElement());
			qb.addExpression(expr);
		}
		
		// Add temp table to table list of current query block
		qb.addTable(tempTable);
		
		// Set dummy where clause...
		commandWhere where = new commandWhere();
		qb.setWhereClause(where);
		
		// Make current query blocks parent, the parent of the new query block
		qb.setParent(m_QueryBlock.getParent());
		qb.setSingleRowOutputFlag(m_QueryBlock.getSingleRowOutputFlag());

		// The new block is registered with the parent before it replaces this one, so the parent
		// evaluates it as a subquery.
		m_QueryBlock.getParent().addSubQuery(qb);

		m_QueryBlock =qb; 
	}
	
	/**
	 * Only the first row is read; a single-row subquery fails with 25011 on a second row and an
	 * empty result yields NULL.
	 */
	protected void evaluateOperator() throws dbexcpException
	{
	    if (!getEvaluate())
	        return;

		m_SubquerySetEnum = m_QueryBlock.getSetEnum();
	
		expInterface expr = m_QueryBlock.getExpressionAt(0);
		
		// Evaluate first row
		if (m_SubquerySetEnum.hasMoreElements())
		{
			m_SubquerySetEnum.nextElement();
			// A literal never refills the range an empty result took away, so it is put back
			if (expr.getData().getBufferRange() == null)
				expr.getData().setBufferRange(m_RowRange);
			expr.evaluate();
		
			if(m_QueryBlock.getSingleRowOutputFlag())
			{
				// Make copy of result
				bufferRange result = expr.getData().getBufferRange().makeCopy();

				// Throw exception if more than one row fetched from subquery...
				if (m_SubquerySetEnum.hasMoreElements())
					throw new dbexcpException(dbexcpException.dbexcpNotSingleScalarValue);

				// Put copy back into expression			
				expr.getData().setBufferRange(result);
				m_SubquerySetEnum.releaseResources();
			}
		}
		else
		{
			// Subquery evaluated to empty set so assign NULL
			if (expr.getData().getBufferRange() != null)
				m_RowRange = expr.getData().getBufferRange();
			expr.getData().setBufferRange(null);
			if (m_QueryBlock.getSingleRowOutputFlag())
				m_SubquerySetEnum.releaseResources();
		}

		// Uncorrelated subqueries are evaluated once per execution unless setEvalAlways(true) was called;
		// correlated ones are evaluated on every call.
		if (m_EvalAlways)
			return;
			
		// Don't evaluate if we have correlated subquery.
		if (!m_QueryBlock.getCorrSubqueryFlag())
		{
			setEvaluate(false);
		}
	}

	/**
	 * The temp table has one column, C0, whose type, precision and scale come from type-checking
	 * the first select expression.
	 */
	private refTable defineTempTable() throws dbexcpException
	{
		refTable wkTable = refTable.defineTempTable(1);

		// Create dummy column...
		expInterface expr = m_QueryBlock.getExpressionAt(0);
		compileMain compileHandler = new compileMain("");
		compileHandler.typeCheck(expr);

		dtInterface exprDType = expr.getData();
		defColumnName colName = new defColumnName(wkTable.getTableName(),".C0");
		defColumn colDef = new defColumn(0, colName,0, exprDType.getSQLType(), exprDType.getPrecision(), exprDType.getScale(),true, null); 

		refColumn refCol = new refColumn(colDef);
		refCol.setTableRef(wkTable);
		wkTable.putColumnRef(colDef, refCol);
		return wkTable;
	}
}
