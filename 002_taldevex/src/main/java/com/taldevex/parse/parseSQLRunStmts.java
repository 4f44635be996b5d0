/*
 * Parses a run-statement expression into a FilterExpr, then walks the command's calls to check
 * function operands and handle column operands, and finally type-checks every boolean expression
 * of the command. The first two constructors do these steps in that order. The scoped constructor
 * recurses through nested calls and compiles the stored source for each column operand. The other
 * constructor looks at operands 0 and 1 only and binds columns against the system catalog. The
 * third constructor only parses.
 */
package com.taldevex.parse;

import com.taldevex.bexp.BooleanExpression;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.command.FilterExpr;
import com.taldevex.compile.CompileState;
import com.taldevex.compile.StatementExecutor;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.ParserBase;
import com.taldevex.def.QueryScope;
import com.taldevex.def.StatementCompiler;
import com.taldevex.exp.BinaryCall;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.FunctionNode;
import com.taldevex.exp.Operand;
import com.taldevex.ref.TableRef;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;

public class parseSQLRunStmts extends ParserBase {

	/**
	 * Receives the parsed expression; its calls and boolean expressions drive the later checking
	 * passes.
	 */
	private FilterExpr command;

	/**
	 * Kept after parsing so collectRunStatements can compile the same source for column operands.
	 */
	private CompileState sqlSource;

	public parseSQLRunStmts() {

	}

	// This will provide default scope for compiling a Run Statement STMT
	public parseSQLRunStmts(String stmtstr, FilterExpr command, QueryScope qscope) throws dbexcpException {
		this.command = command;
		sqlSource = new CompileState(stmtstr);
		// The scope is stored in the same CompileState that parse and the later compile receive,
		// so it must be set before parse.
		sqlSource.getParams().setScope(qscope);
		parse(sqlSource);

		StatementCompiler tmpc = new StatementCompiler();
		collxnIEnumerator elist = this.command.getCalls();
		// Each top-level call is searched recursively; an empty call list goes straight to type
		// checking.
		while (elist.hasMoreElements()) {
			BinaryCall exp = (BinaryCall) elist.nextElement();
			collectRunStatements(tmpc, exp);
		}
		doTypeChecking(stmtstr);
	}

	public parseSQLRunStmts(String stmtstr, FilterExpr command) throws dbexcpException {

		this.command = command;
		sqlSource = new CompileState(stmtstr);
		parse(sqlSource);

		// Escape Function parser to check and get the all the embedded
		// statements
		StatementCompiler tmpc = new StatementCompiler();
		collxnIEnumerator elist = this.command.getCalls();
		while (elist.hasMoreElements()) {
			BinaryCall exp = (BinaryCall) elist.nextElement();

			// Only operands 0 and 1 are examined here, and nested BinaryCall operands are not
			// descended into.
			for (int i = 0; i < 2; i++) {

				Operand opn = exp.getOperand(i);

				if (opn instanceof FunctionNode) {
					collxnVector businessTables = new collxnVector();
					businessTables.addElement(opn);
					// A function operand is checked on its own, wrapped as a one-element
					// enumeration.
					tmpc.checkStatements(businessTables.elements());

				} else if (opn instanceof ColumnExpression) {

					// The current session's user name gives both the schema id and the owner under
					// which the table token is looked up.
					sessionManager sess = currentSessionManager();
					String ownername = sess.getCurrentSession().getUserName();
					int schid = SystemCatalog.getUserIdByName(ownername);

					String tname = ((ColumnExpression) opn).getTableToken().getStringValue();
					int tid = SystemCatalog.getIvIdByNames(ownername, tname);
					TableRef tref = StatementCompiler.getTableRef(schid, tid);

					ColumnDefinition idef = tref.getTableDef().getColumn(((ColumnExpression) opn).getColumnToken().getStringValue());
					if (idef == null) {
						// The message argument joins table and column with no separator, so table
						// T and column C give TC, followed by the number 1.
						Object[] msgArgs = { new StringBuffer().append(tname).append(((ColumnExpression) opn).getColumnToken().getStringValue())
								.toString(), new Integer(1) };
						throw new dbexcpException(15004, msgArgs);
					} else {
						((ColumnExpression) opn).bind(idef, tref);
					}
				}
			}
		}
		doTypeChecking(stmtstr);
	}

	public parseSQLRunStmts(CompileState stmtstr, FilterExpr command) throws dbexcpException {
		this.command = command;
		sqlSource = stmtstr;
		parse(sqlSource);
	}

	/**
	 * Registers this instance as the expression parser, then replaces command's expression with
	 * the result of parseExpression.
	 */
	public void parseCommand() throws dbexcpException {

		setQexpParser(this);
		command.setExpression(parseExpression());
	}

	public CachedCommand compileTriggerRunStmt(String stmtstr, QueryScope qscope) throws dbexcpException {
		// Does not use this instance's state: a fresh executor compiles the given text in the
		// given scope, passing true to compileWith.
		StatementExecutor tmpc = new StatementExecutor(stmtstr);
		return tmpc.compileWith(qscope, true);
	}

	private sessionManager currentSessionManager() {
		return sessionManager.getSessionManager();
	}

	public void doTypeChecking(String stmtstr) throws dbexcpException {

		// A fresh executor on the same text checks each boolean expression in turn; an exception
		// from typeCheck stops the loop.
		collxnIEnumerator elist = command.getBooleanExpressions();
		while (elist.hasMoreElements()) {
			BooleanExpression opn = (BooleanExpression) elist.nextElement();
			StatementExecutor tmpc = new StatementExecutor(stmtstr);
			tmpc.typeCheck(opn);
		}
	}

	private void collectRunStatements(StatementCompiler tmpc, BinaryCall exp) throws dbexcpException {

		// Unlike the unscoped constructor, this visits every operand and recurses into nested
		// calls, giving a depth-first walk of the whole call tree.
		for (int i = 0; i < exp.getOperandCount(); i++) {
			Operand opn = exp.getOperand(i);

			if (opn instanceof FunctionNode) {
				collxnVector businessTables = new collxnVector();
				businessTables.addElement(opn);
				tmpc.checkStatements(businessTables.elements());
			} else if (opn instanceof ColumnExpression) {

				// Each column operand found compiles the whole stored source, so two column
				// operands compile it twice.
				tmpc.compile(sqlSource);
			} else if (opn instanceof BinaryCall) {
				BinaryCall subexp = (BinaryCall) opn;
				collectRunStatements(tmpc, subexp);
			}
		}
	}
}
