package com.taldevex.ref;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableReference2;
import com.taldevex.parse.parseSQLRunStmts;

/**
 * Holds the compiled commands of a trigger definition.
 *
 */
public class TriggerStatements {
	// definition that owns these commands.
	private TableReference2 owner;
	// the compiled command.
	private FilterExpr compiled;
	// compiled run statements.
	private collxnVector triggerRuns;

	public TriggerStatements(TableReference2 owner) {
		this.owner = owner;
	}

	/**
	 * Sets the compiled command.
	 */
	public void setCompiled(FilterExpr compiled) throws dbexcpException {
		this.compiled = compiled;
	}

	/**
	 * Adds a compiled run statement.
	 */
	public void addRunStmt(CachedCommand runStmt) throws dbexcpException {
		// The list is created on first add.
		if (triggerRuns == null) {
			triggerRuns = new collxnVector();
		}
		triggerRuns.addElement(runStmt);
	}

	/**
	 * Returns the compiled command, parsing it on first use.
	 */
	public FilterExpr getCompiled() throws dbexcpException {
		// Parsed once and cached. With empty action text, compiled stays null and each call tries
		// again.
		if (compiled == null && !owner.getActionText().equals("")) {
			FilterExpr cmd = new FilterExpr();

			// the parser fills cmd
			new parseSQLRunStmts(owner.getActionText(), cmd, owner.getSchema());

			compiled = cmd;
		}
		return compiled;
	}

	/**
	 * Returns the compiled run statements, compiling those not yet compiled.
	 */
	public collxnVector getTriggerRuns() throws dbexcpException {
		collxnVector stmtList = owner.getRunStatementTexts();

		if (triggerRuns == null) {
			triggerRuns = new collxnVector(stmtList.size());
		}
		// Entries are matched to texts by position. Only texts past the current size are compiled;
		// if the owner holds fewer texts, nothing is removed.
		if (triggerRuns.size() != stmtList.size()) {
			parseSQLRunStmts parse = new parseSQLRunStmts();
			String obj;
			for (int i = 0; i < stmtList.size(); i++) {
				obj = (String)stmtList.elementAt(i);

				if (triggerRuns.size() <= i) {
					addRunStmt(parse.compileTriggerRunStmt(obj, owner.getSchema()));
				}
			}
		}
		return triggerRuns;
	}

	/**
	 * Returns the owner's statement list.
	 */
	public collxnVector getStatementList() {
		// This comes from the owner, not from the compiled run statements.
		return owner.getStatementList();
	}
}
