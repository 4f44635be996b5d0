/*
 * Holds a VALUES list: its rows are stored as vectors, along with the query tops of any subqueries
 * found in them. Type checking covers the expression vector, the referential integrity vector and
 * the check constraints. Subqueries are locked with no-wait, non-exclusive locks and released
 * through their own query tops. releaseResources finishes by releasing the referential integrity
 * resources.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expSubQuery;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.transxn.transxnBase;

public class qexpValues extends qexpBase 
				             implements tcheckContainerArray
{
   /**
    * Holds one element per addRow call, and each element is a vector for one row; getRows returns
    * this same vector and rows enumerates it.
    */
   private collxnVector rows = new collxnVector();
	private collxnVector subQueries = new collxnVector();



   public qexpValues()
   {
   }

				    
   public void addRow(collxnVector row)
      throws dbexcpException
   {
      rows.addElement(row);
   }

   public int getNumberOfRows()
      throws dbexcpException
   {
      return rows.size();
   }

   public collxnVector getRows()
      throws dbexcpException
   {
      return rows;
   }


	public Object[] getTypeCheckArray()
	{
		return new Object[] {
			getExpressionVector(), getRefIntegrityVec(), getCheckConstraints()
		};
	}

   /**
	* 
	* Releases all resources held by the subqueries and 
	* the referential integrity resources.
	*/
	public void releaseResources()
		throws dbexcpException
	{
		//close any subqueries
		collxnIEnumerator subQueryEnum = subQueries.elements();
		while (subQueryEnum.hasMoreElements())
		{
			qexpQueryTop qTop = (qexpQueryTop) subQueryEnum.nextElement();
			expSubQuery subQ = qTop.getSubqueryExp(); 
			// Sets the evaluate flag to true on both the subquery expression and its first operand
			// before the query top releases its resources.
			subQ.setEvaluate(true);
			subQ.getOperand(0).setEvaluate(true);
			qTop.releaseResources();
		}

		releaseRIResources();
	}

  /**
   * Returns an enumeration over the rows.
   */
	public collxnIEnumerator rows()
		throws dbexcpException
	{
		return rows.elements();
	}

   /**
    * Not used for this object.
    */
	public void typeCheck(compileContext cc)
	{
	}

	public void addSubQuery(qexpQueryTop sub)
	{
		subQueries.addElement(sub);
	}

	public collxnVector getSubQueryVector()
	{
		return subQueries;
	}

	public collxnIEnumerator getSubQueryElements()
	{
		return subQueries.elements();
	}


	/**
	 * Always returns null, even when subqueries have been added.
	 */
	public qexpQueryTop getQueryTop()
	{
		//no query top for this in the actual tree, bypass
		return null;
	}
	   
	/************************************************************************
	*	 Lock management methods
	*  
	************************************************************************/

	public void lockTablesInSubqueries(transxnBase txn)
		throws dbexcpException
	{
		// Passes false for both the exclusive-lock flag and the wait flag; a null transaction
		// makes each lockTables call do nothing.
		collxnIEnumerator subQueryEnum = subQueries.elements();
		//use no wait locks
		while (subQueryEnum.hasMoreElements())
			((qexpQueryTop)subQueryEnum.nextElement()).lockTables(txn, false, false);
	}


	public void releaseTableLocksInSubqueries()
		throws dbexcpException
	{
		collxnIEnumerator subQueryEnum = subQueries.elements();

		// Each query top keeps its locks for FOR UPDATE, when there is no current transaction, or
		// at repeatable read isolation or higher.
		while(subQueryEnum.hasMoreElements())
			((qexpQueryTop)subQueryEnum.nextElement()).releaseTableLocks();
	}

	
}
