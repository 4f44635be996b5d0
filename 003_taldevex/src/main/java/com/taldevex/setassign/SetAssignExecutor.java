package com.taldevex.setassign;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.DmlPreparer;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.qexp.SelectItem;
import com.taldevex.session.sessionManager;

/**
 * Prepares a SET assignment command.
 */

public class SetAssignExecutor extends DmlPreparer {

	/**
	 * Prepares the command and applies the assignment expressions.
	 */
	public void prepare(ParseContext parseContext)
			throws dbexcpException {
		// The base preparation must run first so the command's query expression is resolved before
		// its items are walked.
		super.prepare(parseContext);

		// Now apply the assignment expressions.
		collxnIEnumerator enumer =
			((QueryExpression)
				((SetAssignCommand) parseContext.getCommand()).getQueryExpression()).getItems();

		// Only items whose first expression holds a subquery get an extra assignment pass; plain
		// expressions are left as the base preparation made them.
		while (enumer.hasMoreElements()) {
			SelectItem e = (SelectItem) enumer.nextElement();
			if (e.getExpression(0).getSubquery() != null) {
				applyAssignment(parseContext, e);
			}
		}
	}

	/**
	 * Resolve all the reference expressions that appear in the
	 * target list of the assignment expressions.
	 */
	protected void resolveTargets(ParseContext parseContext) throws dbexcpException {
		collxnIEnumerator enumer = 
			((SetAssignCommand)parseContext.getCommand()).getQueryExpression().getReferences();

		while (enumer.hasMoreElements()) {
			resolveReference((Expression)enumer.nextElement());
		}
	}

	/** 
	 * Gets the SQL path of the current session.
	 *
	 * @return a semi-colon separated list of the schema names in the path
	 * @exception dbexcpException if an error occurs.
	 */
	protected String getPathString() throws dbexcpException {
		// The session must exist before its SQL path is read.
		ensureSession();
		collxnIEnumerator enumer = 
			sessionManager.getCurrentSession().getSqlPath().elements();
		String path = new String();
		while (enumer.hasMoreElements()) {
			// Every name, including the last, is followed by "; ", so a path of A and B gives "A;
			// B; " and an empty path gives "".
			path = path + (String)enumer.nextElement() + "; ";
		}			
		return path;
	}	
}
