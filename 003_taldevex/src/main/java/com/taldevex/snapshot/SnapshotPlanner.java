/*
 * Prepares a snapshot by casting the parse context's command to SnapshotSelect and running the
 * inherited query preparation on its query expression alone, so it expects the command that
 * SnapshotParser built.
 */
package com.taldevex.snapshot;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.select.SelectPreparer;

public class SnapshotPlanner extends SelectPreparer {
    public void prepare(ParseContext parseContext) throws dbexcpException {
        SnapshotSelect snapshotSelect = (SnapshotSelect)parseContext.getCommand();
        QueryExpression queryExpression = (QueryExpression)snapshotSelect.getQueryExpression();
        this.prepareQuery(parseContext, queryExpression);
    }
}
