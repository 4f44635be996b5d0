package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.exp.expAggFunction;
import com.taldevex.exp.expColumn;
import com.taldevex.set.setGroupBy;
import com.taldevex.set.setInterface;

/**
 * Group-by step of a query; the column lists stay null until setGroupingAndAggLists is called.
 */
public class qexpGroupBy extends qexpSortFilter
{ 
    public collxnVector getAggColumns()
    {
        return m_AggColumns;
    }
    
    public void setHavingClause(commandWhere havingClause)
    {
        m_HavingClause = havingClause;
    }
    
    public commandWhere getHavingClause()
    {
        return m_HavingClause;
    }
    
    public qexpGroupBy(qexpBase queryBlock)
    {
        m_QueryBlock = null;
        m_AggColumns = null;
        m_GroupingColumns = null;
        m_AggFunctions = null;
        m_ScalarColumns = null;
        m_HavingClause = null;
        m_SortInputVector = null;
        m_ScalarGroupColRefs = null;
        m_QueryBlock = queryBlock;
    }
    
    public collxnVector getSortInputVector()
    {
        return m_SortInputVector;
    }
    
    public void setGroupingAndAggLists(collxnVector scalarColumns, collxnVector aggColumns, collxnVector groupingColumns, collxnVector aggFunctions)
    {
        m_ScalarColumns = scalarColumns;
        m_AggColumns = aggColumns;
        m_GroupingColumns = groupingColumns;
        m_AggFunctions = aggFunctions;
    }
    
    public collxnVector getGroupingColumns()
    {
        return m_GroupingColumns;
    }
    
    /**
     * Sort keys are the grouping expressions, in their current order, followed by the aggregate columns, so input sorted this
     * way brings each group's rows together. setGroupingAndAggLists must run first.
     */
    public void makeSortInputVector()
    {
        m_SortInputVector = new collxnVector();
        m_SortInputVector.addElements(getGroupingExprs());
        m_SortInputVector.addElements(m_AggColumns);
    }
    
    public void setSelectHavingGBExprs(collxnVector scalarGroupColRefs)
    {
        m_ScalarGroupColRefs = scalarGroupColRefs;
    }
    
    public collxnVector getSelectHavingGBExprs()
    {
        return m_ScalarGroupColRefs;
    }
    
    public qexpBase getQueryBlock()
    {
        return m_QueryBlock;
    }
    
    public collxnVector getSelectHavingExprs()
    {
        return m_ScalarColumns;
    }
    
    public collxnVector getAggFunctions()
    {
        return m_AggFunctions;
    }
    
    /**
     * True when the index keys start with the grouping columns, in any order.
     */
    public boolean indexKeysSatisfyGroupByCols(defIndex index)
        throws dbexcpException
    {
        return indexKeysSatisfyReqArrangement(getGroupingExprs(), index, 0, 0);
    }

    /**
     * One Boolean per aggregate function: true for a DISTINCT aggregate on a column that is the
     * index key right after the grouping keys, so that rows come sorted on it within each group.
     */
    public collxnVector indexKeysSatisfyAggDistincts(defIndex index)
        throws dbexcpException
    {
        collxnVector flags = new collxnVector(m_AggFunctions.size());
        int keyPos = getGroupingExprs().size();
        defTable tblDef = index.getTableDef();
        collxnIEnumerator aggs = m_AggFunctions.elements();
        while (aggs.hasMoreElements())
        {
            expColumn distinctCol = ((expAggFunction)aggs.nextElement()).checkDistinctAggColumn();
            boolean sorted = distinctCol != null &&
                index.getNumberOfKeyColumns() > keyPos &&
                tblDef.getColDefOf(index.getKeyColumnId(keyPos)) ==
                    distinctCol.getColumnRef().getRefDefColumn();
            flags.addElement(new Boolean(sorted));
        }
        return flags;
    }

    /**
     * Builds the runtime set that groups the rows of input according to this definition.
     */
    public setInterface generateSet(setInterface input)
    {
        return new setGroupBy(this, input);
    }
    
    private qexpBase m_QueryBlock;
    private collxnVector m_AggColumns;
    private collxnVector m_GroupingColumns;
    private collxnVector m_AggFunctions;
    private collxnVector m_ScalarColumns;
    private commandWhere m_HavingClause;
    private collxnVector m_SortInputVector;
    private collxnVector m_ScalarGroupColRefs;
}
