package com.taldevex.revoke;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.PrivilegeCommand;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.StatementPreparer;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.exp.QueryExpression;

/**
* <P> The RevokeExecutor is involved in the compilation of the
* REVOKE statement.
*
*
*/

public class RevokeExecutor extends StatementPreparer {
    
	/**
	 * update preparation of REVOKE statement
	 */
	public void prepare (ParseContext context) throws dbexcpException {
        super.prepare(context);
	}

	protected void postBind (ParseContext context)
		throws dbexcpException {
        RevokeCommand command = ((RevokeCommand)context.getCommand());
        // Each bind gives the command a new BooleanValue.
        command.setValue(new BooleanValue());
    }

	// Processes the query expressions of the command
	protected void finishPrepare (ParseContext context)
		throws dbexcpException {
		PrivilegeCommand command =
			(RevokeCommand)context.getCommand();
		// only single-valued commands with these opcodes carry
		// a list of query expressions to process
		if (!command.isMultiValued()) {
			int what = command.getOpcode();
			if (what == 166 ||
				what == 86 ||
				what == 150) {
				// The first token list must hold query expressions. The schema name of the first
				// expression becomes the secondary token.
				collxnVector v = (collxnVector)command.getTokenLists().firstElement();
				processStatements(v.elements());
				command.setSecondaryToken(((QueryExpression) v.firstElement()).getQuerySpec().getDescriptor().getSchemaName())	;
			}
		}
	}
}
