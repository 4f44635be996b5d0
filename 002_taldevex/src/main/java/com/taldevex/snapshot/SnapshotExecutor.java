package com.taldevex.snapshot;

import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.select.SelectAuthorizer;

/**
 * This class authorizes a snapshot command.
 */

public class SnapshotExecutor extends SelectAuthorizer {

    /**
     * This method authorizes the query of a snapshot command.
     * @param ccxt Compile context of the command.
     * @throws dbexcpException Authorization exception.
     */
    public void authorize(CompileContext ccxt)
	throws dbexcpException {

	authorizeQuery(ccxt, (QueryExpression)((SnapshotCommand)ccxt.getCommand()).getQueryExpression());
    }
}
