/*
 * Wraps a java.sql.SQLException as a batch-update exception. The constructor copies the
 * exception's message, SQL state and error code into both the superclass and its own fields.
 * Per-statement update counts are held separately and read back through getUpdateCounts.
 */
package com.taldevex.jdbc;

import com.taldevex.sql.SQLException;

public class jdbcBatchUpdateException extends SQLException
{
    private String m_Reason;
    private String m_SQLState;
    private int m_VendorCode;
    private int[] m_UpdateCount;

    public jdbcBatchUpdateException(java.sql.SQLException ex)
        throws SQLException
    {
		super(ex.getMessage(), ex.getSQLState(), ex.getErrorCode());
        m_Reason = ex.getMessage();
        m_SQLState = ex.getSQLState();
        m_VendorCode = ex.getErrorCode();
        // Until one of the BatchUpdateException methods supplies counts, callers see a single zero
        // entry.
        m_UpdateCount = new int[1];
    }

    /**
     * These are plain methods, not constructors. They replace this class's own fields and copy the
     * message, SQL state and vendor code into the superclass, whose accessors read them.
     */
    public void BatchUpdateException(String reason, String sqlState, int vendorCode,int[] updateCounts)
    {
        m_Reason=reason;
        m_SQLState = sqlState;
        m_VendorCode = vendorCode;
        m_UpdateCount = updateCounts;
        setNextException(new SQLException(m_Reason, m_SQLState, m_VendorCode));
    }
    public void BatchUpdateException(String reason, String sqlState,int[] updateCounts)
    {
        m_Reason=reason;
        m_SQLState = sqlState;
        m_VendorCode = 0;
        m_UpdateCount = updateCounts;
        setNextException(new SQLException(m_Reason, m_SQLState, m_VendorCode));
    }
    public void BatchUpdateException(String reason,int[] updateCounts)
    {  m_Reason=reason;
       m_UpdateCount = updateCounts;
       // Takes the state and code from the superclass accessors, not from m_SQLState or
       // m_VendorCode, which this overload leaves unchanged.
       setNextException(new SQLException(m_Reason, getSQLState(), getErrorCode()));
    }
    public void BatchUpdateException(int[] updateCounts)
    {
       m_UpdateCount = updateCounts;
    }
    public void BatchUpdateException()
    {
     }

    public int[] getUpdateCounts()
    {
        // Returns the stored array itself, so a change a caller makes to it shows here too.
        return m_UpdateCount;
    }

}
