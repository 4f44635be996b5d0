/*
 * Prepares a SELECT. When the query block set holds at least one query, it is prepared here and
 * its tables are checked; otherwise the base executor's preparation runs. The overrides supply the
 * SELECT keyword and append the context's select expression when one is set.
 */
package com.taldevex.select;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.CommandExecutor;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.qexp.QueryBlockSet;
import com.taldevex.qexp.QueryScope;
import com.taldevex.ref.RowHandle;

/**
 * This executor prepares a SELECT command.
 */
public class SelectExecutor extends CommandExecutor {
	public void prepare(ParseContext ctx) throws dbexcpException {
		QueryBlockSet qe = (QueryBlockSet) ((SelectCommand) ctx.getCommand()).getContext();
		if (qe.queryCount() > 0) {
			prepareQuery(ctx, qe);
			this.checkTableAccess(qe);
		} else {
			super.prepare(ctx);
		}
	}

	/**
	 * Here, the select expression is retrieved from the parse context and appended.
	 * @param  ctx	contains the select expression
	 */
	protected void appendClauses(ParseContext ctx) throws dbexcpException {
		QueryScope expr = ctx.getSelectExpr();
		if (expr != null) {
			appendQuery(expr);
		}
	}

	/**
	 * This method appends the SELECT keyword.
	 * @param  ctx	the parse context
	 */
	protected void appendKeyword(ParseContext ctx) throws dbexcpException {
		appendText("SELECT");
	}

	/**
	 * Does nothing unless the set reports pending items. Each table is reached through the pending
	 * column expressions or, when there are none, through the first query's references. It must be
	 * neither temporary nor available, else error 15109 is raised. Each table that passes is
	 * unlocked and given the set's sorted flag.
	 */
	private void checkTableAccess(QueryBlockSet qe) throws dbexcpException {
		if (qe.hasPending()) {
			collxnIEnumerator en = qe.pendingEnumerator();
			if (en.hasMoreElements()) {
				while (en.hasMoreElements()) {
					ColumnExpression ce = (ColumnExpression) en.nextElement();
					if (ce.getColumnRef().getRowHandle().isTemporary() || ce.getColumnRef().getRowHandle().isAvailable()) {
						Object[] args = { "Views or Temporary Tables" };
						throw new dbexcpException(15109, args);
					}
					ce.getColumnRef().getRowHandle().getAccess().unlock();
					ce.getColumnRef().getRowHandle().getAccess().setSorted(qe.isSorted());
				}
			} else {
				collxnIEnumerator me = qe.getQuery(0).referenceEnumerator();
				while (me.hasMoreElements()) {
					RowHandle dh = (RowHandle) me.nextElement();
					if (dh.isTemporary() || dh.isAvailable()) {
						Object[] args = { "Views or Temp Tables" };
						throw new dbexcpException(15109, args);
					}
					dh.getAccess().unlock();
					dh.getAccess().setSorted(qe.isSorted());
				}
			}
		}
	}
}
