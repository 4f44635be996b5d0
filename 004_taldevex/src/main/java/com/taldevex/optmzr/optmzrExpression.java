/*
 * Wraps one query expression for the optimizer and tracks which tables it depends on and whether
 * it has been applied. addTable records the dependent tables and sets a pending count to the
 * number held. adjustDependency then shifts that count. available is true only when the count is
 * zero and setUsed has not marked the expression used. getTableColumns walks the expression tree
 * to collect the columns that belong to one table.
 */
package com.taldevex.optmzr;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSet;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expOperator;
import com.taldevex.ref.refTable;

/**
 * This class represents the details of a query expression
 */

public class optmzrExpression implements optmzrIAvailable
{

    private expInterface m_BaseExpression;
    private int m_Dependency;
    private collxnSet m_Tables;
    private boolean m_Used;
    private boolean m_JoinExpression;

    public optmzrExpression(expInterface baseExpression)
    {
        m_BaseExpression = null;
        m_Dependency = 0;
        m_Tables = new collxnSet();
        m_Used = false;
        m_JoinExpression = false;
        m_BaseExpression = baseExpression;
    }

    public optmzrExpression(expInterface baseExpression, boolean joinExpression)
    {
        m_BaseExpression = null;
        m_Dependency = 0;
        m_Tables = new collxnSet();
        m_Used = false;
        m_JoinExpression = false;
        m_BaseExpression = baseExpression;
        m_JoinExpression = joinExpression;
    }

    public boolean available()
    {
        // Example: after two addTable calls with distinct tables the count is 2. Two
        // adjustDependency(-1) calls bring it to 0, which makes the expression available unless it
        // was already used.
        if(!m_Used && m_Dependency == 0)
            return true;
        else
            return false;
    }

    collxnIEnumerator getTableColumns(refTable table)
        throws dbexcpException
    {
        collxnVector columns = new collxnVector();
        getTableColumns(m_BaseExpression, table, columns);
        return columns.elements();
    }

    /**
     * Depth-first walk: a column leaf is kept when its table equals the argument, an operator
     * recurses into each operand in order, and any other node adds nothing.
     */
    private void getTableColumns(expInterface ei, refTable table, collxnVector columns)
        throws dbexcpException
    {
        if(ei instanceof expColumn)
        {
            expColumn column = (expColumn)ei;
            refTable columnTable = column.getColumnRef().getTableRef();
            if(columnTable.equals(table))
                columns.addElement(column);
        } else
        if(ei instanceof expOperator)
        {
            collxnIEnumerator enumerator = ((expOperator)ei).elements();
            while(enumerator.hasMoreElements()) 
            {
                expInterface operand = (expInterface)enumerator.nextElement();
                getTableColumns(operand, table, columns);
            }
        }
    }

    /**
     * The same fixed value is returned whatever the argument.
     */
    double getProbability(int i)
    {
        return 0.20000000000000001D;
    }

    void addTable(optmzrTable table)
    {
        m_Tables.addElement(table);
        // The count is reset to the set's size rather than incremented, so any adjustDependency
        // made before a later addTable is discarded.
        m_Dependency = m_Tables.size();
    }

    void adjustDependency(int delta)
    {
        m_Dependency += delta;
    }

    expInterface getBaseExpression()
    {
        return m_BaseExpression;
    }

    public expInterface getExpression()
    {
        return m_BaseExpression;
    }

    boolean isJoinExpression()
    {
        return m_JoinExpression;
    }

    public void setExpression(expInterface expression)
    {
        m_BaseExpression = expression;
    }

    collxnIEnumerator depTables()
    {
        return m_Tables.elements();
    }

    int getNumDepTables()
    {
        return m_Tables.size();
    }

    void setUsed(boolean used)
    {
        m_Used = used;
    }
}
