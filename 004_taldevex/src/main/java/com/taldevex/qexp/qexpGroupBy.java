package com.taldevex.qexp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.set.setGroupBy;
import com.taldevex.set.setInterface;

/**
 * Group-by step of a query; the column lists stay null until setGroupingColumns is called.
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
    
    public void setGroupingColumns(collxnVector scalarColumns, collxnVector aggColumns, collxnVector groupingColumns, collxnVector aggFunctions)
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
     * Sort keys are the grouping columns followed by the aggregate columns, so input sorted this
     * way brings each group's rows together. setGroupingColumns must run first.
     */
    public void makeSortInputVector()
    {
        m_SortInputVector = new collxnVector();
        m_SortInputVector.addElements(m_GroupingColumns);
        m_SortInputVector.addElements(m_AggColumns);
    }
    
    public void setScalarGroupColRefs(collxnVector scalarGroupColRefs)
    {
        m_ScalarGroupColRefs = scalarGroupColRefs;
    }
    
    public collxnVector getScalarGroupColRefs()
    {
        return m_ScalarGroupColRefs;
    }
    
    public qexpBase getQueryBlock()
    {
        return m_QueryBlock;
    }
    
    public collxnVector getScalarColumns()
    {
        return m_ScalarColumns;
    }
    
    public collxnVector getAggFunctions()
    {
        return m_AggFunctions;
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
