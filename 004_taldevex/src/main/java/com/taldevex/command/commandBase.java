package com.taldevex.command;

import com.taldevex.api.apiBindParameter;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.ref.refTable;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * Base for all commands. Row count starts at zero, no result set is flagged, and the session is
 * the one current on the constructing thread, so a command built on one session's thread and run
 * on another needs setSession.
 */
public abstract class commandBase
    implements commandInterface
{

    //Constructor
    public commandBase() {
        setRowsAffected(0);
        m_ResultSetExist = false;
        // Captured once at construction; later session switches on this thread do not update it.
        m_Session = sessionManager.getSessionManager().getCurrentSession();
    }

    /**
    * Add a marker expression to the marker list
    *
    */
    public void addMarker(expInterface expression) {
        // The marker list is created lazily, so getMarkerList returns null until the first marker
        // is added.
        if(m_MarkerVector == null) {
            m_MarkerVector = new collxnVector();
        }
        m_MarkerVector.addElement(expression);
    }

    /**
    * Bind a Value for Dynamic SQL execution
    *
    */
    public void bind(apiBindParameter parms[])
        throws dbexcpException
    {
        // Commands that take no parameters reject binding; subclasses that accept markers override
        // this.
        throw new dbexcpException(dbexcpException.dbexcpRTEBind);
    }

    /**
    * Abstract method to Describe the output of a Dynamic SQL execution
    *
    */
    public abstract collxnIEnumerator describe(int stmtId)
        throws dbexcpException;

    /**
    * Abstract method to Execute the statement
    *
    */
    public abstract void execute()
        throws dbexcpException;

    /**
    * Abstract method to Fetch values from the output of a Dynamic SQL execution
    *
    */
    public abstract collxnIEnumerator fetch(int beginPosition, int numberOfRows)
        throws dbexcpException;

    /**
     * Referential integrity hook; subclasses that enforce RI override it.
     */
    public void executeRI(refTable mainTable, int testOptions)
        throws dbexcpException
    {
        // Does nothing by default.
    }

    /**
    * Retrieves the command Id
    *
    */
    public int getCommandId() {
        // Zero matches no commandConstants value, so trigger dispatch treats a command that does
        // not override this as illegal.
        return 0;
    }

    /**
    * Retrieves the marker vector
    *
    * @return pointer to marker vector
    */
    public collxnVector getMarkerList() {
        return m_MarkerVector;
    }

    /**
    * Retrieves the number of markers in the marker vector
    *
    * @return The number of elements in the marker vector
    */
    public int getMarkerListSize() {
        // Null-safe count, so callers get 0 rather than a failure before any marker exists.
        if(m_MarkerVector == null) {
            return 0;
        } else
        {
            return m_MarkerVector.size();
        }
    }

    /**
    * Public get for ResultSetExist.
    *
    * @return Boolean value which is true or false.
    */
    public boolean getResultSetExist()
        throws dbexcpException
    {
        return m_ResultSetExist;
    }

    /**
    * Public get for ResultSetCount.
    *
    * @return Integer value which is return count.
    */
    public abstract int getResultSetCount()
        throws dbexcpException;

    /**
    * Public get for RowsAffected.
    *
    * @return Integer value which is affected count.
    */
    public int getRowsAffected() {
        return m_RowsAffected;
    }

    /**
    * public get for Session
    *
    * @return Session object
    */
    public session getSession() {
        return m_Session;
    }

    /**
    * public get for SessionId
    *
    * @return Thread object
    */
    public Thread getSessionId() {
        // Fails with a NullPointerException if no session was current at construction and none was
        // set since.
        return m_Session.getSessionId();
    }

    /**
    * Method to set the resultSetExist flag in case of a result set arising
    * out of dynamic SQL
    *
    */
    public void setResultSetExist(boolean set)
        throws dbexcpException
    {
        m_ResultSetExist = set;
    }

    /**
    * public set for session.
    *
    */
    public void setSession(session sessionObj) {
        m_Session = sessionObj;
    }

    /*
     * Method to release any resources associated with a command.
     */
    public abstract void releaseResources()
        throws dbexcpException;

    // The getCurrentTransaction() method
    protected transxnBase getCurrentTransaction() {
        // Asks the transaction manager each time, so the result reflects whatever transaction is
        // current at the call.
        return transxnManager.getTxnManager().getCurrentTransaction();
    }

    /**
    * Protected Method to increment number of rows affected.
    */
    protected void incrementRowsAffected() {
        m_RowsAffected++;
    }

    /**
    * Protected Method to set number of rows affected
    */
    protected void setRowsAffected(int rowsAffected) {
        m_RowsAffected = rowsAffected;
    }

    /* Member Variables */
    private collxnVector m_MarkerVector;        // The marker expression list
    private session m_Session;                  // Session Object
    private int m_RowsAffected;                 // Rows Affected by the update,
                                                // insert, delete
    private boolean m_ResultSetExist;           // Determines if we should
                                                // describe, fetch, etc.
                                                // the result set
}
