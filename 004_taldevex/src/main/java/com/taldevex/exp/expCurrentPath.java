package com.taldevex.exp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseConstants;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This represents the CurrentPath() built-in function of SQL. This
 * function returns the current user path for the current user.
 * 
 */
public class expCurrentPath extends expSQLFunction implements expISQLFunction
{
    public expCurrentPath()
    {
        super();
        setData(new dtString());
        setDataType(sqlDataTypeConstants.SQLVarChar);
    }

    /**
     * This method returns the current path value of the current session.
     */
    public dtInterface generateResult(collxnVector operands)
        throws dbexcpException
    {
        // Walks the session's path entries in order.
        collxnIEnumerator enumer =
            getSessionManager().getCurrentSession().getCurrentPath().elements();
        String          elem = "";
        String          path = new String("");

        while (enumer.hasMoreElements()) {
            elem = (String)enumer.nextElement();

           // A comma and space goes before every entry except the first, e.g. entries A and B give
           // "A, B"; an empty path gives an empty string.
           if (path.equals("") == false) 
               path += ", ";

            path += elem;
        }

        return new dtString(path);
    }

    public int getFunctionID()
    {
        return parseConstants.PARSE_TYPE_CURRENTPATH;
    }

    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }

}
