package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseConstants;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This represents the Current_Database built-in function of SQL. This function
 * returns the database name associated with the current session.
 * 
 */
public class expCurrentDatabase extends expSQLFunction implements expISQLFunction {
    /**
     * Constructs the expression node.
     */
    public expCurrentDatabase() {
        super();
        // The result type is fixed at construction, before any evaluation.
        setData(new dtString());
        setDataType(sqlDataTypeConstants.SQLVarChar);
    }

    /**
     * This method returns the datum which is the current database name
     */
    public dtInterface generateResult(collxnVector operands) 
    throws dbexcpException {
        // The name is read when the result is generated, so it follows the session current at that
        // time.
        return new dtString(getSessionManager().getCurrentSession().getDatabaseName());
    }

    public int getFunctionID() {
        return parseConstants.PARSE_TYPE_CURRENTDATABASE;
    }

    private sessionManager getSessionManager() {
        // Goes through the session manager each time rather than holding a session.
        return sessionManager.getSessionManager();
    }

}
