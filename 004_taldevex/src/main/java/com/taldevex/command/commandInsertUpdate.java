package com.taldevex.command;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * Shared base for INSERT and UPDATE, holding the column list, assign list and values expression.
 */
public abstract class commandInsertUpdate
    extends commandDML
{

    public commandInsertUpdate()
    {
        // Initialize the variables
        m_AssignList = null;
        m_ColumnList = null;
        m_Values = null;
    }

    /**
     * This only enforces the read-only rule; subclasses call it before changing rows.
     */
    public void execute()
        throws dbexcpException
    {
        if (getCurrentTransaction().isReadOnly() == true)
        {               
            throw new dbexcpException(dbexcpException.dbexcpStmtNotAllowed); 
        }              
    }

    /**
    * Get the column count - the size of the column list
    *
    * @return int count of the columns
    *
    */
    public int getColumnCount()
        throws dbexcpException
    {
        // Throws a NullPointerException until setColumnList is called, since the constructor
        // leaves the list null.
        return m_ColumnList.size();
    }

    /**
    * Public get for the column list
    *
    * @return vector of expression columns
    *
    */
    public collxnVector getColumnList()
    {
        return m_ColumnList;
    }

    /**
    * getTypeCheckArray
    *
    * @return Object[]
    *
    */
    public Object[] getTypeCheckArray() {
        // Get the column list, query expression (tree), assign list and the values 
        return new java.lang.Object[] {m_ColumnList, getQueryExp(), m_AssignList, m_Values};
    }

    /**
    * Get the values for the command
    *
    * @return Query Expression
    *
    */
    public qexpInterface getValues()
    {
        return m_Values;
    }

    /**
     * SQLBlob and SQLClob are the same codes processSearchCondition maps to a LOB holder.
     */
    public boolean isLobColumn(int sqlType)
    {
        switch (sqlType)
        {
            case sqlDataTypeConstants.SQLBlob:
            case sqlDataTypeConstants.SQLClob:
            {
                return true;
            }
            default:
            {
                return false;
            }
        }
    }

    /**
    * Set the assign list for the command
    *
    */
    public void setAssignList(collxnVector assignList)
    {
        m_AssignList = assignList;
    }

    /**
    * Set the column list for the command
    *
    */
    public void setColumnList(collxnVector columnList)
    {
        m_ColumnList = columnList;
    }

    /**
    * Set the values for the command
    *
    */
    public void setValues(qexpInterface values)
    {
        m_Values = values;
    }

    /**
    * Marks the current transaction to flush its pages.
    *
    */
    protected void setFlushPages()
        throws dbexcpException
    {
        getCurrentTransaction().setFlushPages(true);
    }

    /**
    * get the assign list for the command
    *
    */
    protected collxnVector getAssignList()
    {
        return m_AssignList;
    }

    // Member Variables
    private collxnVector m_ColumnList;
    private qexpInterface m_Values;
    private collxnVector m_AssignList;
}
