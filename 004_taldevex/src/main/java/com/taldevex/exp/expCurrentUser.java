package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseConstants;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This represents the CurrentUser() built-in function of SQL. This 
 * function returns the user associated with the current session.
 * 
 */
public class expCurrentUser extends expSQLFunction implements expISQLFunction
{
    public expCurrentUser()
    {
        super();
        // The result type is fixed when the node is built.
        setData(new dtString());
        setDataType(sqlDataTypeConstants.SQLVarChar);
    }

    /**
     * This method returns the datum which is the current user name
     */
    public dtInterface generateResult(collxnVector operands)
        throws dbexcpException
    {
        // Read at evaluation time from the current session.
        return new dtString(sessionManager.getSessionManager().
                    getCurrentSession().getUserName());
    }

    public int getFunctionID()
    {
        return parseConstants.PARSE_TYPE_CURRENTUSER;
    }

}
