/*
 * Prepares a signal statement by running the standard preparation and then checking execute
 * privilege on every expression the command holds. It also builds a text list of the current
 * session's roles.
 */
package com.taldevex.signal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.StatementPreparer;
import com.taldevex.exp.Expression;
import com.taldevex.session.sessionManager;

public class SignalExecutor extends StatementPreparer {
    public void prepare(ParseContext parseContext) throws dbexcpException {
        super.prepare(parseContext);
    }

    protected void finishPrepare(ParseContext parseContext) throws dbexcpException {
        SignalCommand signalCommand;
        collxnIEnumerator enumerator;
        // The loop body is empty, because the update clause calls checkExecutePrivilege once for
        // each item.
        for (enumerator = (signalCommand = (SignalCommand)parseContext.getCommand()).getItems().elements(); enumerator.hasMoreElements(); this.checkExecutePrivilege((Expression)enumerator.nextElement())) {
        }
    }

    protected String currentRoleNames() throws dbexcpException {
        this.currentSessionManager();
        collxnIEnumerator enumerator = sessionManager.getCurrentSession().getRoles().elements();
        String names = new String();
        // Each role name is followed by "; ", so roles A and B give "A; B; " and no roles give an
        // empty string.
        do {
            if (!enumerator.hasMoreElements()) {
                return names;
            }
            String name = (String)enumerator.nextElement();
            names = new StringBuffer().append(names).append(name).append("; ").toString();
        } while (true);
    }
}
