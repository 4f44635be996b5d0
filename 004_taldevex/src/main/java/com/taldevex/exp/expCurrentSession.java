package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseConstants;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This represents the CurrentSession() built-in function of SQL. This 
 * function returns the current user session id for the current user.
 * 
 */
public class expCurrentSession extends expSQLFunction implements expISQLFunction
{
    public expCurrentSession()
    {
        super();
        // The result type is fixed when the node is built.
        setData(new dtString());
        setDataType(sqlDataTypeConstants.SQLVarChar);
    }

    /**
     * This method returns the current Session id of the current session.
     */
    public dtInterface generateResult(collxnVector operands)
        throws dbexcpException
    {
        // The session id is turned into a string.
        return new dtString(sessionManager.getSessionManager().
                    getCurrentSession().getSessionId().toString());
    }

    public int getFunctionID()
    {
        return parseConstants.PARSE_TYPE_CURRENTSESSION;
    }

}
