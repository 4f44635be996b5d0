/*
 * Implements a SQL function node that returns the schema name of the session that the session
 * manager reports as current. The constructor gives it an empty string datum and the VARCHAR type
 * before any evaluation.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseConstants;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This represents the CurrentSchema() built-in function of SQL. This 
 * function returns the current user Schema for the current user.
 * 
 */
public class expCurrentSchema extends expSQLFunction implements expISQLFunction {
    public expCurrentSchema() {
        super();
        setData(new dtString());
        setDataType(sqlDataTypeConstants.SQLVarChar);
    }

    public dtInterface generateResult(collxnVector operands) 
        throws dbexcpException {
        // The schema name is looked up again on each call, so the result follows whichever session
        // is current at evaluation time.
        return new dtString(getSessionManager().
                    getCurrentSession().getSchemaName());
    }

    public int getFunctionID() {
        return parseConstants.PARSE_TYPE_CURRENTSCHEMA;
    }

    private sessionManager getSessionManager() {
        return sessionManager.getSessionManager();
    }

}
