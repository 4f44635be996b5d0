package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expSubQuery;
import com.taldevex.set.setInterface;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.tcheck.tcheckElement;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * Root of a query tree, holding one or more query blocks. When a set is attached, rows come from
 * the set, and most expression lookups go to the block at currentQueryBlockIndex.
 */
public class qexpQueryTop extends qexpBase
                          implements tcheckContainerArray, tcheckElement
{

   //--------------------------------------------------------------
   // Constructors
   //--------------------------------------------------------------

   public qexpQueryTop()
   {
   }

   //--------------------------------------------------------------
   // Public member methods
   //--------------------------------------------------------------

   // ****************************** Required by the tcheckElement interface
   public tcheckChecker getTypeChecker()
   {
      return new qexpQueryTopTypeChecker();
   }

   public void lockTables(transxnBase txn, 
                          boolean xlockFlag, 
                          boolean waitFlag) throws dbexcpException
   {
      // With no transaction, no locks are taken and the call does nothing.
      if (txn != null)
      {
         collxnIEnumerator blockEnum = queryBlocks.elements();

         while (blockEnum.hasMoreElements())
         {
            qexpQueryBlock qblock = (qexpQueryBlock) blockEnum.nextElement();
            qblock.lockTablesInQueryBlock(txn, xlockFlag,waitFlag);
         }
      }
   }

   public void releaseTableLocks() throws dbexcpException
   {
      // Release depends on the current transaction, not on the one passed to lockTables.
      transxnBase txn =
         transxnManager.getTxnManager().getCurrentTransaction();

      // Locks are kept for FOR UPDATE queries, when there is no current
      // transaction, and for repeatable read or higher isolation.
      if (forUpdate == false && txn != null && !txn.isRepeatableReadOrHigher())
      {
         for (int i = 0; i < queryBlocks.size();i++)
         {
            qexpQueryBlock qblock =
               (qexpQueryBlock) queryBlocks.elementAt(i);
            qblock.releaseTableLocks();
         }
      }
   }

   public Object[] getTypeCheckArray()
   {
      // Order matters to the type checker: query blocks first, then referential integrity, then
      // check constraints.
      return new Object[] {
         queryBlocks, getRefIntegrityVec(), getCheckConstraints()
      };
   }

   public collxnIEnumerator rows() throws dbexcpException
   {
      collxnIEnumerator rEnum = null;

      // Once setSet has supplied a set, its rows take precedence over the blocks. Without a set
      // there must be at least one block, or elementAt(0) fails.
      if (set == null)
      {
         rEnum = ((qexpQueryBlock)queryBlocks.elementAt(0)).rows();
      }
      else
      {
         rEnum = set.rows();
      }

      return rEnum;
   }

   public boolean getDistinct()
   {
      return distinct;
   }
   public qexpOrderBy getOrderBy()
   {
      return orderBy;
   }
   public qexpBase getParent()
   {
      return parent;
   }
   public expSubQuery getSubqueryExp()
   {
      return subqueryExp;
   }
   public boolean getSingleRowOutputFlag()
   {
      return singleRowOutputFlag;
   }
   public boolean getExistsSubqueryFlag()
   {
      return existsSubqueryFlag;
   }
   public boolean getCorrSubqueryFlag()
   {
      return corrSubqueryFlag;
   }
   public boolean getReferencesTargetTable()
   {
      return referencesTargetTable;
   }

   public setInterface getSet()
   {
      return set;
   }

   public collxnVector getQueryBlocks()
   {
      return queryBlocks;
   }

   public int getQueryBlockCount()
   {
      return queryBlocks.size();
   }

   /**
    * Counts only the current block's elements, so the index must point at an existing block.
    */
   public int getElementCount()
   {
      qexpQueryBlock qb =
         (qexpQueryBlock) queryBlocks.elementAt(currentQueryBlockIndex);

      return qb.getElementCount();
   }

   public qexpQueryBlock getQueryBlockAt(int idx) throws dbexcpException
   {
      return (qexpQueryBlock) queryBlocks.elementAt(idx);
   }

   public int getCurrentQueryBlockIndex()
   {
      return currentQueryBlockIndex;
   }

   public collxnIEnumerator getQueryBlockEnum()
   {
      return queryBlocks.elements();
   }

   public void addQueryBlock(qexpQueryBlock in_qb)
   {
      // The block gets a back reference to this top after it is added, so the block can reach it.
      queryBlocks.addElement(in_qb);

      in_qb.setQueryTop(this);
   }

   /**
    * 
    * @return true if the query must block on table locks, false if not
    */
   public boolean getWaitFlag()
   {
      return waitFlag;
   }

   /**
    * 
    * @return true if update statistics is performed on this query,
    * otherwise false
    */
   public boolean getUpdStatsPerformedFlag()
   {
      return updStatsPerformedFlag;
   }

   public void setCurrentQueryBlockIndex(int idx)
   {
     currentQueryBlockIndex  = idx;
   }

   public void setDistinct()
   {
      distinct = true;
   }

   public void setOrderBy(qexpOrderBy orderBy)
   {
      this.orderBy = orderBy;
   }

   public void setParent(qexpBase in_parent)
   {
      parent = in_parent;
   }

   public void setSubqueryExp(expSubQuery expQ)
   {
      subqueryExp = expQ;
   }

   public void setSingleRowOutputFlag(boolean in_flag)
   {
      singleRowOutputFlag = in_flag;
   }

   public void setExistsSubqueryFlag(boolean in_flag)
   {
      existsSubqueryFlag = in_flag;
   }

   public void setCorrSubqueryFlag(boolean in_flag)
   {
      corrSubqueryFlag = in_flag;
   }

   public void setReferencesTargetTable(boolean in_flag)
   {
      referencesTargetTable = in_flag;
   }

   /**
    * set the wait flag, used to specify if locks should block or not
    * 
    * @param waitFlag true if we should wait for locks, false if not.
    */
   public void setWaitFlag(boolean waitFlag)
   {
      this.waitFlag = waitFlag;
   }

   /**
    * set flag for indicating if update statistics is performed on this 
    * query or not
    * 
    * @param updStatPerf true if update statistics performed, otherwise 
    * false.
    */
   public void setUpdStatsPerformedFlag(boolean updStatPerf)
   {
      this.updStatsPerformedFlag = updStatPerf;
   }

   /**
    * allow the set inside a qexpQueryTop to be set
    */
   public void setSet(setInterface in_set)
   {
      set = in_set;
   }

    /************************************************************************
     * All methods in this section deal with the expressions vector          *
     * referenced for the query. All other operations are being redirected   *
     * to the current query block                                            *
     ************************************************************************/

   public collxnIEnumerator expressions()
   {
      qexpQueryBlock qb = (qexpQueryBlock) 
         queryBlocks.elementAt(currentQueryBlockIndex);

      return qb.expressions();
   }

   public collxnVector getExpressionVector()
   {
      qexpQueryBlock qb = (qexpQueryBlock)
         queryBlocks.elementAt(currentQueryBlockIndex);

      return qb.getExpressionVector();
   }

   public expInterface getExpressionAt(int idx)
   {
      collxnVector _v = getExpressionVector();

      return (expInterface) _v.elementAt(idx);
   }

   public collxnIEnumerator correlationNames()
   {
      // Always reads block 0, whatever the current block index is.
      qexpQueryBlock qb =
         (qexpQueryBlock) queryBlocks.elementAt(0);

      return qb.correlationNames();
   }


   public collxnIEnumerator expressionStrings()
   {
      qexpQueryBlock qb =
         (qexpQueryBlock) queryBlocks.elementAt(currentQueryBlockIndex);

      return qb.expressionStrings();
   }

   /**
    * Needs setForUpdateFlag(true) to have run first, because updateColumns is null otherwise.
    */
   public void addUpdateColumn(expInterface expr)
   {
      updateColumns.addElement(expr);
   }

   public collxnIEnumerator getUpdateColumnsEnum()
   {
      // Gives an empty enumeration, not null, when FOR UPDATE columns are not tracked.
      return ((updateColumns == null) ? 
              collxnVector.m_nullEnum : 
              updateColumns.elements());
   }

   // sets the FOR UPDATE state only if no update columns were set up
   public void setUpdatableCursor(boolean b)
   {
      // After setForUpdateFlag(true) this call has no effect, so a FOR UPDATE clause cannot be
      // turned off from here.
      if (updateColumns == null)
      {
         if (b == true)
            forUpdate = true;
         else
            forUpdate = false;
      }
   }

   public void setForUpdateFlag(boolean b)
   {
      forUpdate = b;

      // True starts a fresh, empty column list and drops any earlier columns. False discards the
      // list, which also clears getPromoteToXLockFlag.
      if (b == true)
         updateColumns = new collxnVector();
      else
         updateColumns = null;
   }

   /**
    * 
    * @return true if the FOR UPDATE clause was specified.
    */
   public boolean isForUpdate()
   {
      return forUpdate;
   }

   /**
    * @return true if update columns are tracked for this query,
    * which happens when the FOR UPDATE flag was set.
    */
   public boolean getPromoteToXLockFlag()
   {
      return (updateColumns != null);
   }

   public void releaseResources() 
         throws dbexcpException
   {
      // Locks go first, under the rules in releaseTableLocks, so FOR UPDATE and repeatable read
      // locks survive. Block resources are released after that.
      releaseTableLocks();

      releaseQueryBlockResources();
   }

   //--------------------------------------------------------------
   // Private member methods
   //--------------------------------------------------------------
   private void releaseQueryBlockResources()
         throws dbexcpException
   {
      for (int i = 0; i < queryBlocks.size(); i++)
      {
         qexpQueryBlock queryBlock =
               (qexpQueryBlock) queryBlocks.elementAt(i);

         queryBlock.releaseResources();
      }
   }
   

   //--------------------------------------------------------------
   // Instance Variables
   //--------------------------------------------------------------
   private qexpBase parent = null;

   private collxnVector queryBlocks = new collxnVector();
   /**
    * Index into queryBlocks used by the expression methods. It is not range checked when set.
    */
   private int currentQueryBlockIndex = 0;

   private boolean      distinct = false;
   private qexpOrderBy  orderBy = null;

   private expSubQuery subqueryExp = null;
   /**
    * Defaults to true until a caller clears it.
    */
   private boolean     singleRowOutputFlag = true;
   private boolean     existsSubqueryFlag = false;
   private boolean     corrSubqueryFlag = false;
   private boolean     referencesTargetTable = false;

   // When a query is executed the results are held here
   private setInterface set = null;

   /*
    * Used for insert/delete cursor manipulation
    */
   private boolean forUpdate = false;
   /**
    * Null unless setForUpdateFlag(true) ran. Its being non-null is what getPromoteToXLockFlag
    * reports.
    */
   private collxnVector updateColumns = null;

   // Whether table locks should block
   private boolean waitFlag = true;

   // Flag that shows if update statistics is performed on this
   // query or not
   private boolean updStatsPerformedFlag = false;
}
