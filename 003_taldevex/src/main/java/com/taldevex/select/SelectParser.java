/*
 * Parses a SELECT in three steps: a query expression, then an optional ordering list attached to
 * the first query's limit context, then an optional trailing clause that enables pending
 * expressions on the set. While each part is parsed, the context's resolution state and select
 * scope point at the first query's table. They are restored afterwards so that enclosing parsing
 * sees its own values again.
 */
package com.taldevex.select;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ResolutionScope;
import com.taldevex.exp.AggregateFunction;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.QueryBlockContext;
import com.taldevex.qexp.QueryBlockSet;
import com.taldevex.qexp.QueryScope;

/**
 * SelectParser handles the grammar for SELECT statements, including an optional
 * ordering clause and an optional trailing clause with its column list.
 */
public class SelectParser extends parseDMLDQL {
	/**
	 * Constructor
	 */
	public SelectParser() {
		super();
	}

	public void parseCommand() throws dbexcpException {
		setCurrentParser(this);
		SelectCommand cmd = new SelectCommand();
		setCommand(cmd);
		ParseContext ctx = getParseContext();
		markStart();
		QueryBlockSet qe =
			parseQueryExpression(ctx);
		parseSelectOptions(ctx, qe);
		cmd.setQueryExpression(qe);
	}

	public QueryBlockSet parseQueryExpression(ParseContext ctx) throws dbexcpException {
		QueryBlockSet qe = parseQuery();
		if (qe == null) {
			raiseError(10007);
		}
		ResolutionScope s = ctx.getState();
		QueryScope oldScope = ctx.getSelectExpr();
		QueryScope expr = qe.getQuery(0);
		ctx.setState(expr.getTableDef());
		ctx.setSelectExpr(expr);
		boolean orderBy = acceptToken(139);
		// A query already marked done reuses its existing limit context; otherwise a new one is
		// created only when the ordering keyword was read.
		if (orderBy || expr.isDone()) {
			QueryBlockContext limit = null;
			if (expr.isDone()) {
				limit = expr.getLimit();
			} else {
				limit = new QueryBlockContext(expr, false);
				expr.setLimit(limit);
			}
			if (orderBy) {
				expectToken(22);
				do {
					parseToken tok = currentToken();
					markStart();
					Expression cx = parseExpression();
					if (cx instanceof ColumnExpression) {
						((ColumnExpression) cx).setOrderBy(true);
					}
					limit.addItem(cx, tok);
					// 1 ascending, 0 descending
					int order = 1;
					// Without either direction token the item defaults to ascending.
					if (acceptToken(60)) {
						order = 0;
					} else {
						acceptToken(10);
					}
					limit.addIndex(order);
				} while (acceptToken(505));
			}
		}
		// Restored in reverse order of setting, after the ordering items were resolved against the
		// first query's table.
		ctx.setSelectExpr(oldScope);
		ctx.setState(s);
		return qe;
	}

	private void parseSelectOptions(ParseContext ctx, QueryBlockSet qe) throws dbexcpException {
		ResolutionScope s = ctx.getState();
		ctx.setState(qe.getQuery(0).getTableDef());

		// The trailing clause raises error 15109, naming the feature, for a first query that is
		// done or has a predicate or limit, for a set of more than one query, and for aggregate
		// select items.
		if (acceptToken(82)) {
			if (qe.getQuery(0).isDone()) {
				Object[] args = { "Distinct" };
				throw new dbexcpException(15109, args);
			}
			if (qe.getQuery(0).getPredicate() != null) {
				Object[] args = { "Group By" };
				throw new dbexcpException(15109, args);
			}
			if (qe.getQuery(0).getLimit() != null) {
				Object[] args = { "Order By" };
				throw new dbexcpException(15109, args);
			}
			if (qe.queryCount() > 1) {
				Object[] args = { "Union" };
				throw new dbexcpException(15109, args);
			}
			collxnIEnumerator ie = qe.expressionEnumerator();
			while (ie.hasMoreElements()) {
				if (ie.nextElement() instanceof AggregateFunction) {
					Object[] args = { "Aggregate Functions" };
					throw new dbexcpException(15109, args);
				}
			}
			qe.setPendingEnabled(true);

			expectToken(206);
			if (acceptToken(131)) {
				do {
					Expression ex = parseOptionalExpression();
					if (ex == null) {
						break;
					}
					qe.addPending(ex);
				} while (acceptToken(505));
			}
			// Sorted defaults to true; only token 303 clears it, and token 302 is optional.
			if (acceptToken(303)) {
				qe.setSorted(false);
			} else {
				acceptToken(302);
				qe.setSorted(true);
			}
		}
		// Restores only the resolution state, since this method never changed the select scope.
		ctx.setState(s);
	}
}
