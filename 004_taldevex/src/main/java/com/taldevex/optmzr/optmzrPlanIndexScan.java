package com.taldevex.optmzr;

import com.taldevex.bexp.bexpConstants;
import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.exp.expInterface;
import com.taldevex.ref.refTable;
import com.taldevex.set.setIndexScan;
import com.taldevex.set.setInterface;

/**
* An index scan plan 
*
*/
  
public class optmzrPlanIndexScan extends optmzrTablePlan implements bexpConstants {

    /**
    * Index scan type
    */
    private int m_Type = 6;

    /**
    * Underlying table index reference
    */
    private defIndex m_Index = null;

    /**
    * in case index only flag is set to true, then columns are retrieved from refIndex
    * else refTable is used to extract row
    */
    private boolean m_IndexOnly = false;

    /**
    * Start key value expressions
    */
    private collxnVector m_StartExpressions = new collxnVector();

    /**
    * Start key values to use to position index
    */
    private collxnVector m_StartKeyValues = new collxnVector();

    /*
    * Terminate key value expressions
    */
    private collxnVector m_TermExpressions = new collxnVector();

    /**
    * terminate key values to use to position index
    */
    private collxnVector m_TermKeyValues = new collxnVector();

    /**
    * Predicte position for start of key range
    */
    private int m_StartKeyRangePredPos = -1;

    /**
    * Used to add an start key value
    */
    void addStartKeyValue(expInterface value) {
       m_StartKeyValues.addElement(value);
     }

    /**
    * Used to add an terminate key value
    */
    void addTerminateKeyValue(expInterface value) {
       m_TermKeyValues.addElement(value);
    }

    /**
    * Used to add an terminate expression
    */
    void addTerminateExpression(expInterface expr) {
       m_TermExpressions.addElement(expr);
    }

    /**
    * Used to add an start expression
    */
    void addStartExpression(expInterface expr) {
       m_StartExpressions.addElement(expr);
    }

    /**
    * Copy the data in this instance initialized by the query,
    * and send it to the argument.
    */
    void copyTo(optmzrPlanIndexScan plan) throws dbexcpException {
       // The key value and expression vectors are appended to, not replaced, so the target should
       // start with empty vectors or entries will be duplicated. The expressions are shared, not
       // cloned. The index-only flag is not copied.
       super.copyTo(plan);
       plan.m_Type = m_Type;
       plan.m_Index = m_Index;

       //copy the start and term key value expressions
       for (collxnIEnumerator e = m_StartKeyValues.elements(); e.hasMoreElements();  ) {
           plan.addStartKeyValue( (expInterface)e.nextElement());
       }
       for (collxnIEnumerator e = m_TermKeyValues.elements(); e.hasMoreElements();  ) {
           plan.addTerminateKeyValue( (expInterface)e.nextElement());
       }

       //copy the start and term expressions
       for (collxnIEnumerator e = m_StartExpressions.elements(); e.hasMoreElements();  ) {
           plan.addStartExpression( (expInterface)e.nextElement());
       }
       for (collxnIEnumerator e = m_TermExpressions.elements(); e.hasMoreElements();  ) {
           plan.addTerminateExpression( (expInterface)e.nextElement());
       }

       //copy the start key range predicate position
       plan.setStartKeyRangePredPos( m_StartKeyRangePredPos )  ;
    }
  
    /*
    * Used to generate a set for the scan
    */
    public setInterface generateSet() throws dbexcpException {

        // The table reference is set up with the index page, index-only mode and index definition
        // before the set is built.
        refTable tableRef = getTable().getRefTable();
        tableRef.setIndexPageId( m_Index.getPageId());
        tableRef.setIndexOnly(m_IndexOnly);
        tableRef.setIndexDef(m_Index);

        boolean hasStartExpression = false;

        //create start where clause
        commandWhere startWhereClause = new commandWhere ();
        // Each start expression must be a bexpInterface, or the cast fails.
        for (collxnIEnumerator e = m_StartExpressions.elements(); e.hasMoreElements(); ) {
            bexpInterface pExpr = (bexpInterface) e.nextElement();
            startWhereClause.addBooleanExpression(pExpr);
            // The flag tells the scan whether any start expression exists; an empty start clause
            // leaves it false.
            hasStartExpression = true;
        }

        //create terminate where clause
        commandWhere termWhereClause = new commandWhere ();
        for (collxnIEnumerator e = m_TermExpressions.elements(); e.hasMoreElements(); ) {
            bexpInterface pExpr = (bexpInterface) e.nextElement();
            termWhereClause.addBooleanExpression(pExpr);
        }
 
        // Only the start key values are passed; the terminate key values are used only for
        // costing.
        return new setIndexScan(tableRef, startWhereClause, termWhereClause,
                                m_StartKeyValues, m_Index, hasStartExpression);
    }

    /**
    * If the planVector does not have this tables dependency in it, we
    * will introduce a new dependency in the plan. Introducing a new
    * dependency is not allowed because then we will be changing the results
    * (not just order) of the execution if it happens. The way we introduce new
    * dependency is by creating a predicate that depends on a column from a
    * table other than this planTable but for all such predicates, that table
    * is not already in the join tree. Also, this predicate can not already
    * be part of our join tree.
    */
    public boolean predIntroducesNewDependency (optmzrPredicate pred)
                                                throws dbexcpException {
      // Returns true when any table the predicate depends on matches none of this plan's dependent
      // tables, compared by refTable equality.
      for (collxnIEnumerator e = pred.getDepTablesEnum();
           e.hasMoreElements();   ) {
        optmzrTable depPlan = (optmzrTable)e.nextElement();
        boolean predDependentTableNotInPlanTable = true;
        for (collxnIEnumerator e1 = getDepTablesEnum();
             e1.hasMoreElements() && predDependentTableNotInPlanTable;   ) {
          optmzrTable planDepTable = (optmzrTable) e1.nextElement();
          if (depPlan.getRefTable().equals (planDepTable.getRefTable())) {
            predDependentTableNotInPlanTable = false;
          }
        }

        if (predDependentTableNotInPlanTable) {
          return true;
        }
      }
      // A predicate with no dependent tables never introduces a new dependency.
      return false;
    }
    
    /**
    * Retrieve index plan type
    */
    public int getType() {
        return m_Type;
    }

    /**
    * Retrieve the underlying index def
    */
    public defIndex getDefIndex() {
        return m_Index;
    }

     /**
    * Retrieve starting key range predicate position
    */
    public int getStartKeyRangePredPos () {
        return m_StartKeyRangePredPos;
    }
    public void setStartKeyRangePredPos (int startKeyRangePredPos) {
        m_StartKeyRangePredPos = startKeyRangePredPos;
    }

    /**
    * Retrieve whether this plan is index only or not
    */
    public boolean isIndexOnly() {
        return m_IndexOnly;
    }
    public void setIndexOnly(boolean flag) {
        m_IndexOnly = flag;
    }

    /**
    * Used to set the type of plan
    */
    public void setType(int type) {
        m_Type = type ;
    }

    public void setIndex(defIndex index) {
        m_Index = index;
    }

    public String toString()
    {
        return "optmzrPlanIndexScan: " + getTable();
    }

    /**
    * Used to get the Cost for this index
    */
    protected long computeCost() {
      
      refTable tableRef = getRefTable();
      double selFactor1;
      //start key value
      int startKeyValueListSize, termKeyValueListSize;

      // Types 1 and 7 use only the start key; a larger selectivity factor means a smaller fraction
      // of the index is read.
      if (m_Type == 1 || m_Type == 7) {
      
          //get the start key
          startKeyValueListSize = m_StartKeyValues.size();
          
          if (startKeyValueListSize > 0) {
              //get the selectivity factor for this index
              int factor = m_Index.getSelectivityFactor(startKeyValueListSize -1);

              // A factor of zero would divide by zero, so it is replaced by Integer.MAX_VALUE,
              // which makes the selectivity close to zero.
              if (factor == 0) { 
                  factor = Integer.MAX_VALUE;
              }
              selFactor1 = ( 1.0 / factor );
          } // check for 0 size
          else {
              // With no start key values the selectivity is Integer.MAX_VALUE, which makes this
              // plan's cost very large.
              selFactor1 = Integer.MAX_VALUE;
          }
          
      }
      else if (m_Type == 4 || m_Type == 5 || m_Type == 2 || m_Type == 3) {
          //compose both start and end key
          startKeyValueListSize = m_StartKeyValues.size();
          termKeyValueListSize =  m_TermKeyValues.size();
          int factor1 = 1, factor2 = 1;

          if (startKeyValueListSize > 0) {
              //get the selectivity factor for this index
              factor1 = m_Index.getSelectivityFactor(startKeyValueListSize -1);
          }
          
          if (termKeyValueListSize > 0) {
              factor2 = m_Index.getSelectivityFactor(termKeyValueListSize -1);
          }

          // The product of two factors can overflow int and wrap to a negative or zero value; only
          // zero is replaced here.
          int selFactor = factor2 * factor1;
          if (selFactor == 0) {
              selFactor = Integer.MAX_VALUE;
          }

          // For range types the selectivity is 3 divided by the combined factor; for example,
          // factors 10 and 20 give 3/200 = 0.015.
          selFactor1 = (double) 3 / selFactor;
      }
      else {
          // Any other type uses a fixed selectivity of 0.3.
          selFactor1 = 0.3;
      }

      //calculate the final cost

      //search cost= indexheight + (num leaf pages * selectivity)
      // plus the 'table-row fetch' cost only if it's not an 'index only' fetch,
      // all multiplied by the number of input rows
      return (long) (m_Index.getDepth() + m_Index.getNumberOfLeafPages() * selFactor1
                     + (isIndexOnly() ? 0.0 : tableRef.getNumberOfRows() * selFactor1)) * getInputRows();
  }
}
