/*
 * Parses a search condition from SQL text into a WhereClause and prepares it for execution. The
 * SQL-taking constructors parse the text, then walk the clause's expression containers. Along the
 * way they run subqueries through one StatementPreparer and bind column expressions to their
 * column definitions. Finally applyConditions passes each condition to a new SqlCompiler. Every
 * constructor sets wc before calling parse, because parseCommand adds the parsed condition to it.
 */
package com.taldevex.parse;

import com.taldevex.bexp.ConditionNode;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.command.WhereClause;
import com.taldevex.compile.ParseContext;
import com.taldevex.compile.SqlCompiler;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.ColumnDefParser;
import com.taldevex.def.ResolutionScope;
import com.taldevex.def.StatementPreparer;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.ExpressionContainer;
import com.taldevex.exp.QueryExpression;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;

/**
 *
 * This class handles one or more statements being parsed
 * 1- Prepares the query expressions found in the where clause
 * 2- Gets the RowHandle and column definition for column expressions, and sets them
 * 3- Compiles the conditions of the where clause
 */

public class parseSQLRunStmts extends ColumnDefParser {

	private ParseContext context;
	private WhereClause wc;

	public parseSQLRunStmts() {
	}

	public parseSQLRunStmts(String sql, WhereClause wc)
		throws dbexcpException {
		this.wc = wc;
		this.context = new ParseContext(
			sql);
		parse(context);

		StatementPreparer sp = new StatementPreparer();
		collxnIEnumerator elements = wc.elements();

		while (elements.hasMoreElements()) {
			ExpressionContainer ec = (ExpressionContainer) elements.nextElement();
			// Only children 0 and 1 of each container are checked, and nested containers are not
			// descended into here, unlike in bindExpressions.
			for (int i = 0; i < 2; i++) {
				Expression expr = ec.childAt(i);
				if (expr instanceof QueryExpression) {
					collxnVector v = new collxnVector();
					v.addElement(expr);
					sp.processStatements(v.elements());
				}
				else if (expr instanceof ColumnExpression) {
					currentSessionManager();
					// The table is resolved in the current session's schema: the schema name gives
					// a schema id, and the schema and table names together give the table id that
					// findReference needs.
					String oname = sessionManager.
						getCurrentSession().getSchemaName();
					int oid = PasswordHasher.getSchemaId(
						oname);
					String tname =
						((ColumnExpression) expr).getTableNameToken().getStringValue();
					RowHandle ref
						= StatementPreparer.findReference(
						oid, PasswordHasher.getTableId(oname, tname));

					ColumnDef cdef = ref.getTableDef().
						findColumn(((ColumnExpression) expr).getColumnNameToken().
						  getStringValue());
					// An unknown column raises error 15004, and its first argument joins the table
					// and column names with no separator, so table EMP and column ID give EMPID.
					if (cdef == null) {
						Object[] messageArgs = new Object[2];
						messageArgs[0] = tname +
							((ColumnExpression) expr).getColumnNameToken().
							getStringValue();
						messageArgs[1] = new
							Integer(1);
						throw new dbexcpException(
							15004,
							messageArgs);
					}
					((ColumnExpression) expr).bind(cdef, ref);
				}
			}
		}
		// Conditions are compiled only after every container has been bound.
		applyConditions(sql);
	}

	public parseSQLRunStmts(String sql, WhereClause wc, ResolutionScope scope)
		throws dbexcpException {
		this.wc = wc;
		this.context = new ParseContext(
			sql);
		// Aliases from the outer scope are copied into the parse state before parsing, so they are
		// present while the condition is read.
		this.context.getState().copyAliasesFrom(scope);
		parse(this.context);

		StatementPreparer sp = new StatementPreparer();
		collxnIEnumerator elements = wc.elements();

		while (elements.hasMoreElements()) {
			bindExpressions(sp,
						(ExpressionContainer) elements.
						nextElement());

		}
		applyConditions(sql);

	}

	/**
	 * Parses into wc with the caller's context only; binding and applyConditions are left to the
	 * caller.
	 */
	public parseSQLRunStmts(ParseContext context, WhereClause wc)
		throws dbexcpException {
			this.wc = wc;
			this.context = context;
			parse(this.context);

	}

	public void parseCommand()
		throws dbexcpException {
			this.setParent(this);

			// parse the where clause
			ConditionNode cn = parseSearchCondition();
			// applyConditions later reads the entries of wc back and casts each one to
			// ConditionNode.
			wc.addCondition(cn);

	}

	public Command compile(
		String sql, ResolutionScope scope)
		throws dbexcpException {
		SqlCompiler c = new SqlCompiler(sql);
		return c.compileWithParams(scope, true);
	}

	private sessionManager currentSessionManager() {
		return sessionManager.getSessionManager();
	}

	public void applyConditions(String sql)
		throws dbexcpException {
		for (collxnIEnumerator ec = wc.iterator(); ec.hasMoreElements(); ) {
			ConditionNode cn = (ConditionNode) ec.nextElement();
			new SqlCompiler(sql).visit(cn);
		}
	}

	/**
	 * Recursive form of the binding loop: containers nested in either child are walked
	 * depth-first, and column expressions are prepared through the parse context instead of being
	 * looked up by session schema.
	 */
	private void bindExpressions(StatementPreparer sp,
								 ExpressionContainer ec)
		throws dbexcpException {
		for (int i = 0; i < 2; i++) {
			Expression expr = ec.childAt(i);
			if (expr instanceof QueryExpression) {
				collxnVector v = new collxnVector();
				v.addElement(expr);
				sp.processStatements(v.elements());
			}

			else if (expr instanceof ColumnExpression) {
				sp.prepare(this.context);
			}
			else if (expr instanceof ExpressionContainer) {
				bindExpressions(sp, (ExpressionContainer) expr);
			}
		}

	}
}
