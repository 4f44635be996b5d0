package com.taldevex.sql;

/**
    class to hold sql exceptions.
*/

public class SQLException extends Exception 
{
    private String  m_Reason;
    private String  m_SQLState;
    private int     m_VendorCode;

    /**
        Constructor 
    */

    public SQLException() 
    {
        // The fields are assigned to themselves, so every field keeps its default: reason and
        // SQLState stay null and the vendor code stays 0.
        this.m_Reason = m_Reason;

        this.m_SQLState = m_SQLState;

        this.m_VendorCode = m_VendorCode;
    }

    public SQLException(String reason)
    {
        // The SQLState stays null and the vendor code stays 0 unless the three-argument
        // constructor is used.
        this.m_Reason = reason;
    }

    public SQLException(String reason, String SQLState)
    {
        this.m_Reason = reason;
        this.m_SQLState = SQLState;
    }

    public SQLException(String reason, String sqlstate, int vendorCode)
    {
        this.m_Reason = reason;
        this.m_SQLState = sqlstate;
        this.m_VendorCode = vendorCode;
    }


    /**
        Returns an integer value representing the exception's vendor-specific error code.
        @return the vendor code
    */

    public int getErrorCode() 
    {
        return this.m_VendorCode;
    }

    /**
        Returns the reason of the exception.
    */

    public String getMessage() 
    {
        // This returns only the stored reason; it returns null when the no-argument constructor
        // was used.
        return this.m_Reason;
    }

    /**
      * Returns a new SQLException holding a copy of this object's
      * reason, SQLState and vendor code.
      *
      * @returns the copied SQLException object
      *
      * @see java.sql.SQLException
      */
    public SQLException getNextException()
    {
        // The copy is a separate object, so later changes to this exception do not reach it and
        // changes to the copy do not reach this one.
        SQLException HyperSQLException = new SQLException();

        HyperSQLException.m_Reason = this.m_Reason;
        HyperSQLException.m_SQLState = this.m_SQLState;
        HyperSQLException.m_VendorCode = this.m_VendorCode;

        return HyperSQLException;
    }

    /**
        Return the SQLState information
    */
    public String getSQLState()
    {
       return this.m_SQLState;
    }

    /**
        Copies the reason, SQLState and vendor code of the given exception
        into this object.
        @param exception the SQLException 
    */
    public synchronized void setNextException(SQLException exception) 
    {
        // A null argument throws NullPointerException before any field is written, so this object
        // is left unchanged.
        this.m_Reason = exception.m_Reason;
        this.m_SQLState = exception.m_SQLState;
        this.m_VendorCode = exception.m_VendorCode;
    }

    /**
        main -- testing purposes only
    */
    public static void main(String[] argv)
    {
        SQLException    SQLE;
        SQLException    SQLE1;
        SQLException    SQLE2;

        SQLE = new SQLException("The SQL Statement: xxyy is invalid");
        System.out.println("Message:" + SQLE.getMessage());

        SQLE1 = new SQLException("The Table: xyz was not found", "98A05");
        System.out.println("Message:" + SQLE1.getMessage() +
            "\nSQLState:" + SQLE1.getSQLState());

        SQLE2 = new SQLException("The Table: xyz was not found", "98A05", 10001);
        System.out.println("Message:" + SQLE2.getMessage() +
            "\nSQLState:" + SQLE2.getSQLState() + 
            "\nVendorCode:" + SQLE2.getErrorCode());

        SQLE.m_Reason = "This is a message for setNextException";
        SQLE.m_SQLState = "ABCDE";
        SQLE.m_VendorCode = 99999;
        
        // Passing the object itself copies each field onto itself, so the values set just above
        // remain as they are.
        SQLE.setNextException(SQLE);

        SQLException HyperSQLException = SQLE.getNextException();

        System.out.println("Results of getNextException are--\n" +
                            "\tMessage:" + HyperSQLException.m_Reason +
                            "\n\tSQLState:" + HyperSQLException.m_SQLState +
                            "\n\tVendorCode:" + HyperSQLException.m_VendorCode);
    }
}
