/*
 * Implements a SQL function node that returns the first LSN of the current session's current
 * transaction as text. The constructor types the node as VARCHAR up front.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseConstants;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.wal.walLSN;

public class expCurrentTxnStartBookmark extends expSQLFunction implements expISQLFunction
{
    public expCurrentTxnStartBookmark()
    {
        super();
        setData(new dtString());
        setDataType(sqlDataTypeConstants.SQLVarChar);
    }

    /**
     * This method returns the first LSN of the current transaction,
     * or the zero LSN if the transaction has none.
     */
    public dtInterface generateResult(collxnVector operands)
        throws dbexcpException
    {  
       walLSN lsn = sessionManager.getSessionManager().getCurrentSession().
                        getCurrentTransaction().getFirstLSN();
       // A transaction with no first LSN yields the text of walLSN(0, 0) instead of failing, so
       // both cases return a string datum.
       if (lsn == null)
           return new dtString(new walLSN(0, 0).toString());
       else
           return new dtString(lsn.toString());
    }

    public int getFunctionID()
    {
        return parseConstants.PARSE_TYPE_CURRENTLSN;
    }
}
