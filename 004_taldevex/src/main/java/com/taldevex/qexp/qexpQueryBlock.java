/*
 * Holds one SELECT block: the select list's correlation names and source strings, FROM tables,
 * join conditions, WHERE, GROUP BY, ORDER BY, nested subquery blocks and view query tops, plus
 * flags about how it is used as a subquery. The parser fills it in order. getTypeCheckArray hands
 * its parts to type checking, and rows() returns a qexpQueryBlockEnum for execution. The lock and
 * release methods walk a block, then its subqueries recursively, then its views, so tables in
 * nested blocks are covered by one call on the outer block.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expSubQuery;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.set.setInterface;
import com.taldevex.table.tableAccess;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

public 
class qexpQueryBlock
extends qexpBase
implements tcheckContainerArray
{
    /**
     * One entry per select expression, null where no AS was given, aligned by position with the
     * expressions and m_ExpStrings.
     */
    private collxnVector 		m_CorNames;	
	private collxnVector		m_ExpStrings;
	private qexpOrderBy			m_OrderBy;
	private setInterface		m_Set;
	/**
	 * FROM table references in parse order; each join condition holds its own copy of the list as
	 * it stood at that join.
	 */
	private collxnVector    	m_TableVector;
	private commandWhere		m_WhereClause;
	private collxnVector		m_JoinConditions;
	private qexpGroupBy			m_GroupBy;
	private boolean				m_distinct;
    private setInterface        m_RISet;
	/**
	 * Direct subquery blocks only; deeper levels are reached through each child's own vector.
	 */
	private collxnVector	    m_SubQueryVec;
	private qexpQueryBlock		m_Parent;
    private expSubQuery         m_SubqueryExp;
    /**
     * Starts true; the three subquery flags change only through their setters.
     */
    private boolean             m_SingleRowOutputFlag;
    private boolean             m_ExistsSubqueryFlag;
    private boolean             m_CorrSubqueryFlag;
    private defArea             m_DefArea;               
	private collxnVector	    m_ViewQueryTopVector;

    public qexpQueryBlock() 
    {
      super();
  	  m_CorNames = new collxnVector();
	  m_ExpStrings = new collxnVector();
	  m_OrderBy = null;
	  m_Set = null;
	  m_TableVector = new collxnVector();
	  m_WhereClause = null;
	  m_JoinConditions = new collxnVector();
	  m_GroupBy = null;
	  m_distinct = false;
	  m_RISet = null;
	  m_SubQueryVec = new collxnVector();
      m_Parent = null;
      m_SubqueryExp = null;
      m_SingleRowOutputFlag = true;
      m_ExistsSubqueryFlag = false;
      m_CorrSubqueryFlag = false;
      m_DefArea = null;
      m_ViewQueryTopVector = new collxnVector();
    }

	public void addCorrelationName (parseToken correlationName)
	{
		m_CorNames.addElement(correlationName);
	}


	/**
	 * insertElementAt shifts later names up one place, so the expression at the same index must be
	 * inserted as well to keep alignment.
	 */
	public void addCorrelationName (parseToken correlationName, int index)
	{
		m_CorNames.insertElementAt(correlationName, index);
	}

	public void addExpressionString (String exprString)
	{
		m_ExpStrings.addElement(exprString);
	}


	public void addExpressionString (String exprString, int index)
	{
		m_ExpStrings.insertElementAt(exprString, index);
	}

	public void addJoinCondition(qexpJoinCondition joinCondition)
	{
		m_JoinConditions.addElement(joinCondition);
	}


	public void addSubQuery(qexpQueryBlock subQueryBlock)
	{
		m_SubQueryVec.addElement(subQueryBlock);
	}


	public void addView(qexpQueryTop view)
	{
		m_ViewQueryTopVector.addElement(view);
	}


	public void addTable(refTable table)
	{
		m_TableVector.addElement(table);
	}
    

	public collxnIEnumerator correlationNames()
	{
		return m_CorNames.elements();
	}


	public collxnIEnumerator expressionStrings()
	{
		return m_ExpStrings.elements();
	}


	public collxnVector getTableVector()
	{
		return m_TableVector;
	}


	public boolean getDistinct()
	{
		return m_distinct;
	}


	public qexpGroupBy getGroupBy()
	{
		return m_GroupBy;
	}


	public collxnVector getJoinConditions()
	{
		return m_JoinConditions;
	}
    
    public  collxnIEnumerator   getJoinConditionEnum()
    {
        return m_JoinConditions.elements();
    }

	public qexpOrderBy getOrderBy()
	{
		return m_OrderBy;
	}


	public setInterface getSet()
	{
		return m_Set;
	}


	public collxnVector getSubQueryVector()
	{
		return m_SubQueryVec;
	}
    
    
    public  collxnIEnumerator   getSubQueryElements() 
    {    
       return m_SubQueryVec.elements();
    } 
    
	public qexpQueryBlock getParent()
	{
		return m_Parent;
	}


	public collxnVector getViewVector()
	{
		return m_ViewQueryTopVector;
	}
      
    public collxnIEnumerator getViewElements()
    {
        return m_ViewQueryTopVector.elements();
    }	


    /**
     * m_Set starts null, so setSet must be called before this.
     */
    public collxnIEnumerator getSetEnum() throws dbexcpException
    {
        return m_Set.rows();
    }

    /**
     * The row enumerations that the subqueries of this block have open.
     */
    public collxnIEnumerator getSubQuerySetEnums() throws dbexcpException
    {
        collxnVector openEnums = new collxnVector();
        for (collxnIEnumerator subs = getSubQueryElements(); subs.hasMoreElements();)
        {
            qexpQueryBlock sqb = (qexpQueryBlock)subs.nextElement();
            if (sqb == null || sqb.getSubqueryExp() == null) continue;
            collxnIEnumerator setEnum = sqb.getSubqueryExp().getSubquerySetEnum();
            if (setEnum != null)
                openEnums.addElement(setEnum);
        }
        return openEnums.elements();
    }

    /**
     * Without a current transaction the query counts as serializable.
     */
    private boolean isTxnSerializable()
    {
        transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
        return (txn == null) || txn.isSerializable();
    }

    public boolean getSingleRowOutputFlag()
    {
        return m_SingleRowOutputFlag;
    }

    public boolean getExistsSubqueryFlag()
    {
        return m_ExistsSubqueryFlag;
    }

    public boolean getCorrSubqueryFlag()
    {
        return m_CorrSubqueryFlag;
    }

    /**
     * The nine slots keep a fixed order; a missing GROUP BY or ORDER BY gives null slots rather
     * than a shorter array, so positions never shift.
     */
    public Object[] getTypeCheckArray()
    {
	    return  new Object[] {getExpressionVector(),
	                          m_WhereClause,
	 					      m_JoinConditions,
                              (m_GroupBy != null)? m_GroupBy.getGroupingExprs(): null,
                              (m_GroupBy != null)? m_GroupBy.getHavingClause(): null,
                              (m_OrderBy != null)? m_OrderBy.getOrderByExprs(): null,
                              getRefIntegrityVec(),
				 		      getCheckConstraints(),
                              m_ViewQueryTopVector };
    }

    public commandWhere getWhereClause()
    {
        return m_WhereClause;
    }

    public defArea getDefArea()
    {
        return m_DefArea;
    }

    public expSubQuery getSubqueryExp()
    {
        return m_SubqueryExp;
    }

     /**
      * Releases only this block's own tables, unlike releaseTablesInQueryBlock, which also
      * descends into subqueries and views.
      */
     public void releaseResources() throws dbexcpException
     {
        for(collxnIEnumerator tableEnum = m_TableVector.elements(); tableEnum.hasMoreElements();)
        {
            refTable table = (refTable)tableEnum.nextElement();
            table.releaseResources();
        }

    }

	public void removeExpressionString(int index)
	{
		m_ExpStrings.removeElementAt(index);
	}


    public collxnIEnumerator rows() throws dbexcpException
    {
        // Each call creates a new enumerator over this block.
        return new qexpQueryBlockEnum(this);
    }


	public void setDistinct()
	{
		m_distinct = true;
	}


	public void setGroupBy(qexpGroupBy groupBy)
	{
		m_GroupBy = groupBy;
	}


    public void setOrderBy(qexpOrderBy stmt)
    {
    	m_OrderBy = stmt;
    }


    public void setParent(qexpQueryBlock parent)
    {
    	m_Parent = parent;
    }


	public void setSet(setInterface set)
	{
		m_Set = set;
	}

	public void setSingleRowOutputFlag(boolean bool)
	{
		m_SingleRowOutputFlag = bool;
	}

	public void setExistsSubqueryFlag(boolean bool)
	{
		m_ExistsSubqueryFlag = bool;
	}

	public void setCorrSubqueryFlag(boolean bool)
	{
		m_CorrSubqueryFlag = bool;
	}



	public void setWhereClause(commandWhere whereClause)
	{
		m_WhereClause = whereClause;
	}

    public void setDefArea(defArea defArea)
    {
        m_DefArea = defArea;
    }

    public void setSubqueryExp(expSubQuery expr)
    {
        m_SubqueryExp = expr;
    }

	public collxnIEnumerator tables()
	{
		return m_TableVector.elements();
	}

    /**
     * Walks expressions and names in step and stops at the shorter list. Null names and
     * expressions that are not expBase are skipped. Example: SELECT a AS x, b gives names [x,
     * null], so only a receives x.
     */
    public void syncCorrelationNames() throws dbexcpException
    {
        collxnIEnumerator selEnum = expressions();
        collxnIEnumerator corNmsEnum = correlationNames();
        while(selEnum.hasMoreElements() && corNmsEnum.hasMoreElements())
        {
            parseToken corNm = (parseToken)corNmsEnum.nextElement();
            expInterface nextExpr = (expInterface)selEnum.nextElement();
            if( (corNm != null) && ( nextExpr instanceof expBase) )
            {
                ((expBase)nextExpr).setCorrelationName(corNm);
            }
        }
    }
    
    
    /**
     * Locks every non-temporary table in this block, then in its subqueries, then in views,
     * recursively. Lock mode 3 is used for writes and for serializable non-index scans; otherwise
     * mode 1. As this runs once per execution, a subquery is set to be evaluated (and its temp
     * table filled) afresh.
     */
    public  void    lockTablesInQueryBlock(qexpQueryBlock qblock, boolean writeAccess, transxnBase transx)
                throws dbexcpException
    {
        // The method acts on the qblock argument rather than on this, which lets the recursion
        // below pass each subquery block.
        if (qblock.getSubqueryExp() != null) {
            qblock.getSubqueryExp().setEvaluate(true);
            qblock.getSubqueryExp().getOperand(0).setEvaluate(true);
        }
        collxnIEnumerator tableEnum = qblock.tables();    
        for(;tableEnum.hasMoreElements();)
        {
            refTable reference = (refTable)tableEnum.nextElement();
            tableAccess table =reference.getTableAccess();
            // Temporary tables take no lock and get no existence check.
            if (reference.isTempTable()) continue;
            boolean checkTableExistence = false;
            if ( writeAccess || ( !reference.isIndexScan() && isTxnSerializable() ) )
            {
                checkTableExistence =  table.getTableLock((byte) 3, transx);
            }
            else
            {
                checkTableExistence = table.getTableLock((byte) 1, transx);
            }
            // The existence check runs only when getTableLock returns true.
            if (checkTableExistence)
                reference.checkTableExistence();
        }
        for(tableEnum=qblock.getSubQueryElements(); tableEnum.hasMoreElements();)
            lockTablesInQueryBlock((qexpQueryBlock)tableEnum.nextElement(), writeAccess, transx);
        for(tableEnum=qblock.getViewElements();tableEnum.hasMoreElements();)
        { 
            qexpQueryTop querytop = (qexpQueryTop)tableEnum.nextElement();
            querytop.lockTables(transx, writeAccess);
        }
    }
    
    /**
     * Unlike locking, temporary tables are not skipped here; tables without a table access and
     * null subquery blocks are skipped.
     */
    public void releaseLocksInQueryBlock(qexpQueryBlock qblock)
                throws dbexcpException
    {
        for(collxnIEnumerator qblockenum= qblock.tables(); qblockenum.hasMoreElements();)
        {
            tableAccess tbaccess = ((refTable)qblockenum.nextElement()).getTableAccess();
            if (tbaccess != null)tbaccess.releaseTableLock();
        }
        for(collxnIEnumerator subEnum=qblock.getSubQueryElements(); subEnum.hasMoreElements();)
        {
            qexpQueryBlock subqqblock=(qexpQueryBlock)subEnum.nextElement();
             if (subqqblock != null)releaseLocksInQueryBlock(subqqblock);
		}
        for(collxnIEnumerator viewEnum= qblock.getViewElements();viewEnum.hasMoreElements();)
        {
            qexpQueryTop querytop = (qexpQueryTop)viewEnum.nextElement();
            // Views release their own locks through their query tops.
            querytop.releaseLocksOnTables();
        }
    }
     /**
      * Releases table resources for the block and, recursively, for its subqueries, then has each
      * view's query top release its tables.
      */
     public void	releaseTablesInQueryBlock(qexpQueryBlock qblock) throws dbexcpException
     {
        for(collxnIEnumerator tableEnum = qblock.tables(); tableEnum.hasMoreElements();)
        {
            refTable table = (refTable)tableEnum.nextElement();
            table.releaseResources();
        }
        for(collxnIEnumerator subqblocks =qblock.getSubQueryElements(); subqblocks.hasMoreElements();)
        {
            qexpQueryBlock querybl = (qexpQueryBlock)subqblocks.nextElement();
            if (querybl != null)releaseTablesInQueryBlock(querybl);
        }
        for(collxnIEnumerator viewenum= qblock.getViewElements();viewenum.hasMoreElements();)
        {
            qexpQueryTop queryt = (qexpQueryTop)viewenum.nextElement();
            queryt.releaseTables();
        }
     }
    
}
