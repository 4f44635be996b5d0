package com.taldevex.update;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.CommandPreparer;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.ExecContext;
import com.taldevex.qexp.QueryScope;
import com.taldevex.tcheck.ClauseTracker;
import com.taldevex.view.ViewBuilder;

/**
 * Prepares a compiled update. The query is prepared first, then any pending views, then the rest
 * of the preparation. Authorization requires the UPDATE privilege.
 */
public class UpdateExecutor
    extends CommandPreparer {

    /**
     * validate method
     *
     * @param ctx ParseContext
     * @throws dbexcpException if there is an error
     */
    public void validate(ParseContext ctx)
        throws dbexcpException {

        QueryScope query = (QueryScope)((UpdateCommand)ctx.getCommand()).getQuery();

        prepareQuery(ctx, query);

        ViewBuilder builder = getViewBuilder();
        // The view builder is prepared only when it exists and has at least one candidate.
        if (builder != null &&
            builder.getCandidates().size() > 0) {
            builder.prepare();
        }

        finishPrepare(ctx);
    }

    /**
     * checkViewObject
     *
     * @param ctx ParseContext
     * @throws dbexcpException if there is an error
     */
    protected void checkViewObject(ParseContext ctx)
        throws dbexcpException {

        // A select expression whose owner has a parent uses the default checks. Otherwise every
        // scope item of the command is checked as an expression, and a tracker's reference is
        // checked as well.
        if (ctx.getSelectExpr().getOwner().getParent() != null) {
            super.checkViewObject(ctx); // defaults
        } else {
            collxnIEnumerator items =
                ((UpdateCommand)ctx.getCommand()).getScope().getItems();

            // check all the rest of the scope items
            while (items.hasMoreElements() == true) {
                ExecContext item = (ExecContext)items.nextElement();

                if (item instanceof ClauseTracker) {
                    ClauseTracker tracker = (ClauseTracker)item;
                    checkReference(tracker.getReference());
                }

                checkExpression(item);
            }
        }
    }

    /**
     * checkAuthorization
     *
     * @param ctx ParseContext
     * @throws dbexcpException if there is an error
     */
    protected void checkAuthorization(ParseContext ctx)
        throws dbexcpException {
        checkPrivilege("UPDATE");
    }
}
