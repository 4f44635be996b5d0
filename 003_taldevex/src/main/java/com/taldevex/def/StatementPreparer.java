/*
 * Prepares a parsed statement for execution by binding table references, expanding star items,
 * resolving column names through nested ResolutionScopes, loading triggers and checking
 * privileges. prepare drives a fixed sequence: it picks the scope from the select expression or
 * the context state, binds every row handle to a TableDef, expands stars or runs preBind, resolves
 * every scope item, attaches trigger lists, then checks privileges and initializes the handles.
 * Several steps are empty hooks for subclasses. The column-binding and schema caches persist
 * across calls, and rebindNeeded and privilegeOk carry results from the resolution steps to the
 * security steps.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.command.ConstraintCommand;
import com.taldevex.command.WhereClause;
import com.taldevex.command.WriteCommand;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.exp.AbstractExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.SimpleExpression;
import com.taldevex.exp.QueryExpression;
import com.taldevex.parse.parseSQLRunStmts;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.QueryScope;
import com.taldevex.ref.ColumnRef;
import com.taldevex.ref.RowHandle;
import com.taldevex.ref.TriggerDef;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.setassign.SetAssignCommand;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.TriggerActionRow;
import com.taldevex.syscat.TriggerRow;
import com.taldevex.tcheck.ClauseTracker;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.update.UpdateCommand;
import com.taldevex.view.ViewDefinition;

public class StatementPreparer
	implements Preparable, dbexcpConstants
{
	private ParseContext compileContext;
	private ResolutionScope scope;
	/**
	 * Maps a ColumnKey of expression and row handle to the ColumnDef found; only hits are stored,
	 * so a missing column is searched again each time.
	 */
	protected collxnHashtable bindingCache;
	/**
	 * Schema descriptors keyed by the schema name token, filled as bindReference finds schemas.
	 */
	private collxnHashtable idCache;
	private Command command;
	/**
	 * Row handle of the command's own table; bindTokens compares each bound table's id with it.
	 */
	private RowHandle targetRef;
	/**
	 * Set when a column resolves only in a parent scope; prepare then marks the select as
	 * correlated.
	 */
	private boolean rebindNeeded;
	private ViewDefinition view;
	private boolean securityBypassed;
	private String overrideUserName;
	/**
	 * Cleared by the checks when a second, flag-true privilege test fails for a table, column or
	 * routine; it is also read before some checks to decide whether they run.
	 */
	private boolean privilegeOk;
	private boolean deferred;

	public StatementPreparer()
	{
		this.bindingCache = new collxnHashtable();
		this.idCache = new collxnHashtable();
		this.command = null;
		this.targetRef = null;
		this.rebindNeeded = false;
		this.view = null;
		this.securityBypassed = false;
		this.overrideUserName = null;
		this.privilegeOk = false;
		this.deferred = false;
	}

	public void prepare(ParseContext context)
		throws dbexcpException
	{
		// compileContext must be set before createDefaultCommand, which reads the command from it.
		this.rebindNeeded = false;
		this.compileContext = context;

		if (this.command == null)
		{
			this.command = createDefaultCommand();
		}

		// With a select expression, its scope is used, and a non-null wildcard list means star
		// items are expanded instead of running preBind.
		QueryScope qs = context.getSelectExpr();
		boolean reDispatch = false;
		boolean isSelect = false;
		if (qs == null)
		{
			this.scope = context.getState();
		}
		else
		{
			this.scope = qs.getScope();
			if (qs.getSelectInfo().getWildcardList() != null)
			{
				reDispatch = true;
			}
			if (this.command != null && this.command.getCommandId() == 2)
			{
				isSelect = true;
			}
			// If no caller set targetRef, it is taken from the command's row handle for command id
			// 2, or for ids 3 and 4 when stars are expanded; the cast requires a
			// ConstraintCommand.
			if (this.targetRef == null &&
				 (isSelect ||
					(reDispatch && this.command != null &&
					 (this.command.getCommandId() == 3 ||
						this.command.getCommandId() == 4))))
			{
				this.targetRef = ((ConstraintCommand) this.command).getRowRef();
			}
		}

		// A transaction is started if needed before any of the catalog lookups below.
		transxnManager.getTxnManager().condStartTransaction();

		// Tables are bound first because expandStar and resolveItems read each ref's TableDef.
		bindTokens();
		preProcess(qs);

		if (reDispatch)
		{
			expandStar(qs);
		}
		else
		{
			preBind(context);
		}

		// Runs after expansion, so the column items inserted for stars are resolved too.
		resolveItems(context);

		// For command ids 2, 3 and 4, and only while targetRef is null, the command's row handle
		// gets trigger lists built with grain "R": mode "B" for setBeforeTriggers and "A" for
		// setAfterTriggers.
		if (this.command != null &&
			 (this.command.getCommandId() == 2
			|| this.command.getCommandId() == 4
			|| this.command.getCommandId() == 3) &&
			this.targetRef == null)
		{
			RowHandle rh = ((ConstraintCommand) this.command).getRowRef();
			rh.setBeforeTriggers(
				loadTriggers(rh.getEventType(), "R", "B", null));
			rh.setAfterTriggers(
				loadTriggers(rh.getEventType(), "R", "A", null));
		}

		// Any outer reference found during resolveItems has set rebindNeeded by this point.
		if (qs != null && this.rebindNeeded)
		{
			qs.getSelectInfo().setCorrelated(this.rebindNeeded);
		}

		finishPrepare(context);

		dbgaProperties dp =
			dbgaProperties.getGlobaldbgaProperties();
		// Privileges are checked only when security is enabled globally and not bypassed; star or
		// id-2 statements need SELECT, and all others go to the postBind hook.
		if (dp.getPropertiesSecurityEnabled())
		{
			if (!securityBypassed)
			{
				if (reDispatch || isSelect)
				{
					checkPrivileges("SELECT");
				}
				else
				{
					postBind(context);
				}
			}
		}

		// Handles are initialized last, after binding and checks succeed; an exception above
		// leaves them uninitialized.
		finalizeTokens();
	}

	/**
	 * Looks up a schema descriptor by id, then that schema's table for oper; error 15037 reports
	 * the unknown id, and 15038 reports the schema name with oper. Each call returns a new
	 * RowHandle.
	 */
	public static RowHandle findReference(int id, int oper)
		throws dbexcpException
	{
		IdentDescriptor ident = new IdentDescriptor();
		boolean ok = ident.findById(id);
		if (!ok)
			throw new dbexcpException(15037, Integer.toString(id));

		TableDef tableDef = TableDef.findById(ident, oper);
		if (tableDef == null)
		{
			String[] ul = { ident.getIdent().getNameToken().getStringValue(),
											Integer.toString(oper) };
			throw new dbexcpException(15038, ul);
		}

		return new RowHandle(tableDef);
	}

	/**
	 * For each expression in order, checks execute privilege, which also binds routine
	 * descriptors, and then runs preProcess on the query scope of each ClauseTracker; the
	 * enumerator is consumed.
	 */
	public void processStatements(collxnIEnumerator e)
		throws dbexcpException
	{
		while (e.hasMoreElements())
		{
			Expression expr = (Expression) e.nextElement();
			checkExecutePrivilege(expr);
			if (expr instanceof ClauseTracker)
			{
				preProcess(((ClauseTracker)expr).getQueryScope());
			}
		}
	}

	public ViewDefinition getView()
	{
		return this.view;
	}

	public void setView(ViewDefinition view)
	{
		this.view = view;
	}

	public void setSecurityBypassed(boolean bypassed)
	{
		this.securityBypassed = bypassed;
	}

	public void setOverrideUserName(String username)
	{
		this.overrideUserName = username;
	}

	public boolean isPrivilegeOk()
	{
		return this.privilegeOk;
	}

	public void setPrivilegeOk(boolean po)
	{
		this.privilegeOk = po;
	}

	public boolean isDeferred()
	{
		return this.deferred;
	}

	public void setDeferred(boolean deferred)
	{
		this.deferred = deferred;
	}

	public Command getCommand()
	{
		return this.command;
	}

	public void setCommand(Command command)
	{
		this.command = command;
	}

	public RowHandle getTargetRef()
	{
		return this.targetRef;
	}

	public void setTargetRef(RowHandle targetRef)
	{
		this.targetRef = targetRef;
	}

	public void setScope(ResolutionScope scope)
	{
		this.scope = scope;
	}

	/**
	 * Checks the given privilege against every table of the current scope.
	 * Returns true or throws when the privilege is missing.
	 */
	public boolean checkPrivileges(String privilege)
		throws dbexcpException
	{
		boolean bypassSecuritySchema = false;
		UserSession us = currentSessionManager().getCurrentSession();
		// These two session values are passed as owner_id and dba_flag to every PasswordHasher
		// check below.
		int owner_id = us.getMaxRows();
		int dba_flag = us.getFetchSize();

		// Only the first letter of the privilege is used, e.g. "SELECT" gives "S" and "DELETE"
		// gives "D", which also sets bv for the table checks.
		String first = privilege.substring(0, 1);
		boolean bv = false;
		if (first.equals("D"))
		{
			bv = true;
		}

		// A superuser passes at once for owner id 2 or any S privilege; otherwise only the
		// schema-owner shortcut is skipped, and the table checks still run.
		if (PasswordHasher.isSuperUser(owner_id, dba_flag))
		{
			if (owner_id == 2 || first.equals("S"))
			{
				return true;
			}
			else
			{
				bypassSecuritySchema = true;
			}
		}

		// With an override user, the session keeps its owner id only if it is that user, with
		// dba_flag set to -1; otherwise owner_id becomes -1.
		if (overrideUserName != null)
		{
			if (owner_id == PasswordHasher.findUser(overrideUserName).getId()
																)
			{
				dba_flag = -1;
			}
			else
			{
				owner_id = -1;
			}
		}

		// dba_flag 6 with an S privilege returns early, but only while privilegeOk is false.
		if (dba_flag == 6)
		{
			if (first.equals("S"))
			{
				if (!this.privilegeOk)
				{
					return true;
				}
			}
		}

		collxnIEnumerator e = this.scope.getRefs().elements();
		while (e.hasMoreElements() )
		{
			RowHandle rh = (RowHandle) e.nextElement();
			TableDef td = rh.getTableDef();
			int creator = td.getSchemaId();
			int parid = td.getTableId();
			int typeval = td.getTableType();
			String trefName = rh.getSchemaToken().getStringValue();
			boolean schemaOk = false;
			boolean noBypassSecurity = false;
			// Tables of type 2 allow only S privileges; any other raises 15001, naming the user,
			// the privilege and schema.table.
			if (typeval == 2)
			{
				if (!first.equals("S"))
				{
					Object[] msgDetails0 =
						{ us.getUserName(), privilege, trefName + "." + td.getQualifiedName().getNameToken().getStringValue() };
					throw new dbexcpException(15001, msgDetails0);
				}
				schemaOk = true;
				noBypassSecurity = true;
			}
			else if (!bypassSecuritySchema
							 && (!PasswordHasher.isSchemaOwner(td.getOwnerId(), owner_id, dba_flag,
													 false) ||
									 typeval == 3))
			{
				// Outside a superuser bypass, the table privilege is required when isSchemaOwner
				// rejects the table's owner id, and always for type 3 tables; in every other case
				// the table passes.
				schemaOk = PasswordHasher.checkTablePrivilege(creator, parid, first,
														 owner_id, dba_flag, false,
														 bv);
				if (schemaOk)
				{
					// The second, flag-true check runs only while privilegeOk is set, and it
					// decides noBypassSecurity.
					if (this.privilegeOk)
					{
						noBypassSecurity = PasswordHasher.checkTablePrivilege(
							creator, parid, first, owner_id, dba_flag, true,
							false);
					}
				}
			}
			else
			{
				schemaOk = true;
				noBypassSecurity = true;
			}

			// A table passes when its privilege holds and either privilegeOk is off or the second
			// check also held; otherwise column privileges decide.
			if (schemaOk && (!this.privilegeOk || noBypassSecurity))
				continue;

			// table privilege missing: fall back to column privileges
			collxnIEnumerator en;
			// For command id 4 with a U privilege, the command's set columns are checked;
			// otherwise the columns referenced through this row handle are checked.
			if (this.command.getCommandId() == 4
					&&
					(first.equals("U")))
			{
				en = ( (UpdateCommand)
								this.command).getSetColumns().elements();
			}
			else
			{
				en = rh.getColumnRefs();
			}
			// With no columns to check, a missing table privilege fails with 15001, while a held
			// one only clears privilegeOk.
			if (!en.hasMoreElements())
			{
				if (!schemaOk)
				{
					Object[] msgDetails1 =
						{ us.getUserName(), privilege, trefName + "." + td.getQualifiedName().getNameToken().getStringValue() };
					throw new dbexcpException(15001, msgDetails1);
				}
				else
					this.privilegeOk = false;
			}

			while (en.hasMoreElements() )
			{
				ColumnDef cd;
				if (this.command.getCommandId() == 4
						&&
						(first.equals("U")))
				{
					ColumnExpression setColumn = (ColumnExpression )
														en.nextElement();
					cd = setColumn.getColumnRef().getColumnDef();
				}
				else
				{
					ColumnRef selExpr =
						(ColumnRef) en.nextElement();
					cd = selExpr.getColumnDef();
				}
				int colId = cd.getColumnId();
				// Without the table privilege, each column is checked on its own; the returned
				// value is not used here.
				if (!schemaOk)
				{
					PasswordHasher.checkColumnPrivilege(creator, parid, colId, first,
																			owner_id, dba_flag,
																			false,
																			true);
				}
				// privilegeOk is cleared as soon as any column fails the flag-true check.
				if (this.privilegeOk
						&&
						(!PasswordHasher.checkColumnPrivilege(
							 creator, parid, colId, first, owner_id, dba_flag,
							 true, false)))
				{
					this.privilegeOk = false;
				}
			}
		}
		return true;
	}

	public ParseContext getCompileContext()
	{
		return this.compileContext;
	}

	/**
	 * Re-resolves only the scope's items; tables are not rebound and rebindNeeded is not reset.
	 */
	public void rebind(ParseContext context)
		throws dbexcpException
	{
		resolveItems(context);
	}

	/**
	 * Hook that prepare runs instead of checkPrivileges for non-star, non-id-2 statements when
	 * security is on; empty here.
	 */
	protected void postBind(ParseContext context)
		throws dbexcpException
	{
	}

	/**
	 * Throws with the code alone; the expression is not reported.
	 */
	protected void raiseError(int code, Expression exp)
		throws dbexcpException
	{
		throw new dbexcpException(code);
	}

	/**
	 * Reports the token text and its position, e.g. token "T" at position 12 gives params {"T",
	 * "12"}.
	 */
	protected void raiseTokenError(int code, parseToken token)
		throws dbexcpException
	{
		String[] msgParams = { token.getStringValue(), "" + token.getPosition() };
		throw new dbexcpException(code, msgParams);
	}

	/**
	 * Used by prepare when no command was set; compileContext must already be assigned.
	 */
	protected Command createDefaultCommand()
	{
		return this.compileContext.getCommand();
	}

	protected void bindTokens()
		throws dbexcpException
	{
		collxnIEnumerator e = this.scope.getRefs().elements();
		while (e.hasMoreElements() )
		{
			RowHandle rex = (RowHandle) e.nextElement();
			parseToken token = rex.getCorrelationName();

			// A correlation name already registered in the scope raises 15005, except for command
			// ids 5 and 13, where the check is skipped.
			if (this.command.getCommandId() != 5 &&
				 this.command.getCommandId() != 13 &&
			this.scope.findRef(token) != null)
				raiseTokenError(15005, token);

			this.scope.putRef(token, rex);
			TableDef td = bindReference(rex);
			rex.setTableDef(td);
			// A ref to the same table id as targetRef is a self-reference. For command id 2, the
			// table is added as a base table of a view created on first need, whose remarks read
			// e.g. "Select * from S.T" for table S.T. For other ids, the select expression is
			// flagged self-referencing, so one must exist.
			if (this.targetRef != null &&
					 rex.getTableDef().getTableId() ==
					 this.targetRef.getTableDef().getTableId())
			{
				if (this.command.getCommandId() == 2)
				{
					StringBuffer cmdOrig = new StringBuffer();
					cmdOrig.append("Select * from ");
					cmdOrig.append(td.getQualifiedName().getSchemaToken().getStringValue());
					cmdOrig.append(".").append(td.getQualifiedName().getNameToken().getStringValue());
					ColumnDescriptor cdesc = new ColumnDescriptor();
					cdesc.setRemarks(cmdOrig.toString());
					cdesc.setDirty(true);

					ViewDefinition view = getView();
					if (view == null)
					{
						view = new ViewDefinition(this.compileContext);
						setView(view);
					}
					view.addBaseTable(rex, td, cdesc, false, null, null);
				}
				else
				{
					this.compileContext.getSelectExpr().getSelectInfo().setSelfReferencing(true);
				}
			}
		}
	}

	/**
	 * Binds a single ref like bindTokens does, but without the duplicate-name check or the target
	 * comparison.
	 */
	protected void bindToken(RowHandle rex)
		throws dbexcpException
	{
		parseToken token = rex.getCorrelationName();
		this.scope.putRef(token, rex);
		TableDef td = bindReference(rex);
		rex.setTableDef(td);
	}

	/**
	 * Builds a TriggerDef for each catalog trigger that matches event, grain and mode for this
	 * command, or returns null when none match. The current transaction's recursion count is
	 * raised around the whole build and lowered in finally, so it stays balanced when parsing
	 * throws.
	 */
	protected collxnVector loadTriggers(int event, String grain, String mode,
		RowHandle executeRef)
		throws dbexcpException
	{
		collxnVector triggers = null;
		collxnIEnumerator e = PasswordHasher.getTriggers(event, grain, mode, this.command);
		if (!e.hasMoreElements())
			return null;

		triggers = new collxnVector();
		transxnBase trans = transxnManager.getTxnManager().getCurrentTransaction();
		trans.incrementTriggerRecursionCount();
		try
		{
			while (e.hasMoreElements())
			{
				TriggerRow active = (TriggerRow ) e.nextElement();
				TriggerDescriptor tre = new TriggerDescriptor();
				tre.setCreator(active.getCreator());
				tre.setTiming(active.getTiming());
				tre.setEvent(active.getEvent());

				// A catalog value of 1 sets these flags true; any other value sets them false.
				tre.setForEachRow(active.getGranularity() ==
							1);
				tre.setEnabled(active.getEnabled() ==
							1);
				tre.setNewTableAlias(active.getNewTableAlias());
				tre.setOldTableAlias(active.getOldTableAlias());
				tre.setNewRowAlias(active.getNewRowAlias());
				tre.setOldRowAlias(active.getOldRowAlias());

				QualifiedTableName tft = new QualifiedTableName();
				parseToken nt = new parseToken();
				nt.setStringValue(PasswordHasher.getSchemaName(active.getTableSchemaId()));
				tft.setSchemaToken(nt);

				nt = new parseToken();
				nt.setStringValue(PasswordHasher.getTableName(
					active.getTableSchemaId(), active.getTableId()));
				tft.setNameToken(nt);
				tre.setTableName(tft);
				tre.setTriggerId(active.getTriggerId());

				QualifiedTableName trt = new QualifiedTableName();
				nt = new parseToken();
				nt.setStringValue(PasswordHasher.getSchemaName(active.getTriggerSchemaId()));
				trt.setSchemaToken(nt);

				nt = new parseToken();
				nt.setStringValue(active.getTriggerName());
				trt.setNameToken(nt);
				tre.setTriggerName(trt);
				tre.setColumns(
					PasswordHasher.getTriggerColumns(
						active.getTableId(), active.getTriggerId()));

				ResolutionScope authScope = new ResolutionScope();
				// executeRef defaults to the scope's first ref, which must exist; once set, it is
				// reused for every later trigger in this call.
				if (executeRef == null)
					executeRef = (RowHandle) this.scope.getRefs().
						elementAt(0);

				// Each non-empty alias goes to its fixed slot: new table 0, old table 1, new row
				// 2, old row 3.
				if (active.getNewTableAlias() != null &&
						 !active.getNewTableAlias().equals(""))
				{
					authScope.setAlias(0, active.getNewTableAlias(), executeRef);
				}

				if (active.getOldTableAlias() != null &&
						 !active.getOldTableAlias().equals(""))
				{
					authScope.setAlias(1, active.getOldTableAlias(), executeRef);
				}

				if (active.getNewRowAlias() != null &&
						 !active.getNewRowAlias().equals(""))
				{
					authScope.setAlias(2, active.getNewRowAlias(), executeRef);
				}

				if (active.getOldRowAlias() != null &&
						 !active.getOldRowAlias().equals(""))
				{
					authScope.setAlias(3, active.getOldRowAlias(), executeRef);
				}
				tre.setScope(authScope);

				TriggerDef td = new TriggerDef(tre);
				// A non-empty when clause is parsed against authScope, so its alias names resolve
				// through the slots just set.
				String whereClause = active.getWhenClause();
				if (!whereClause.equals(""))
				{
					WhereClause wc = new WhereClause();
					new parseSQLRunStmts(
						whereClause, wc,
						authScope);
					tre.setWhenClause(active.getWhenClause());
					td.setWhenClause(wc);
				}

				collxnIEnumerator tre_e = PasswordHasher.getTriggerActions(active.getTriggerId());
				parseSQLRunStmts ps = new parseSQLRunStmts();
				boolean firstTime = true;
				while (tre_e.hasMoreElements())
				{
					TriggerActionRow ttor = (TriggerActionRow ) tre_e.nextElement();
					Command tcmd = null;
					// Every action's text is stored; a parse failure is raised to the caller.
					tre.addAction((Object) ttor.getStatementText());

					// stop parsing further actions after the first failure
					if (firstTime)
					{
						try
						{
							tcmd = ps.parseStatement(ttor.getStatementText(), authScope);
							td.addAction(tcmd);
						}
						catch (dbexcpException dbe)
						{
							firstTime = false;
							throw dbe;
						}
					}

					// For grain R, mode B and command id 2 or 4, a parsed SetAssignCommand shares
					// this command's assignments; the command must then be a WriteCommand.
					if (grain.equals("R") && mode.equals("B")
							&&
							(this.command.getCommandId() == 2
							 || this.command.getCommandId() == 4
							 ) && (tcmd != null) &&
							(tcmd instanceof SetAssignCommand))
					{
						WriteCommand wcmd = (WriteCommand) this.command;
						( (SetAssignCommand) tcmd).setAssignments(
							wcmd.getAssignments());
					}
				}
				triggers.addElement(td);
			}
		}
		finally
		{
			trans.decrementTriggerRecursionCount();
		}

		return triggers;
	}

	/**
	 * Returns null when the table lacks the column, leaving callers to raise the error.
	 */
	protected ColumnDef resolveColumn(ColumnExpression exp, RowHandle tref)
		throws dbexcpException
	{
		ColumnKey key = new ColumnKey(exp, tref);
		ColumnDef nd = (ColumnDef) this.bindingCache.get(key);
		if (nd != null)
			return nd;

		nd = tref.getTableDef().findColumn(exp.getNameToken().getStringValue()
																						);
		if (nd != null)
		{
			this.bindingCache.put(key, nd);
		}
		return nd;
	}

	/**
	 * Returns the TableDef for ref: a still-valid one already on ref is kept and both hooks run;
	 * otherwise it is looked up by schema and name, and only onBindReference runs.
	 */
	protected TableDef bindReference(RowHandle ref)
		throws dbexcpException
	{
		IdentDescriptor real = null;
		TableDef td = null;
		if ((td = ref.getTableDef()) != null)
		{
			if (td.isValid())
			{
				onBindReference(this.compileContext, ref, td);
				onReferenceBound(td);
				return td;
			}
			td = null;
		}

		boolean ok = false;
		parseToken ptoken = ref.getSchemaToken();
		String owner = ptoken.getStringValue();
		parseToken mtoken = ref.getTableToken();

		// A null or empty owner means no schema was given.
		if (owner == null || owner.equals(""))
		{
			// no schema given: search the SQL path
			sessionManager sem = currentSessionManager();
			// Schemas are tried in SQL path order, and the first one holding the table wins; its
			// name is written into ref's schema token, e.g. path A, B with the table only in B
			// leaves the token as B.
			collxnIEnumerator e = sem.getCurrentSession().getSqlPath().elements();
			while (e.hasMoreElements())
			{
				ptoken = new parseToken();
				ptoken.setStringValue( (String) e.nextElement() );
				real = (IdentDescriptor) this.idCache.get(ptoken);

				// Schema descriptors not yet cached are loaded by name; names that do not resolve
				// are skipped and not cached.
				if (real == null)
				{
					real = new IdentDescriptor();
					if (!real.findByName(ptoken))
					{
						real = null;
					}
					else
					{
						this.idCache.put(ptoken, real);
					}
				}

				if (real != null)
				{
					td = TableDef.findByName(real, mtoken);
				}
				if (td != null)
				{
					ok = true;
					ref.getSchemaToken().setStringValue(ptoken.getStringValue());
					break;
				}
			}
		}
		else
		{

			// An explicit schema that does not exist raises 15300.
			real = (IdentDescriptor) this.idCache.get(ptoken);
			if (real == null)
			{
				real = new IdentDescriptor();
				if (!real.findByName(ptoken))
				{
					raiseTokenError(15300, ptoken);
				}
				this.idCache.put(ptoken, real);
			}

			td = TableDef.findByName(real, mtoken);
			if (td != null)
			{
				ok = true;
			}
		}

		// Raises 15006 with the table token when no schema holds the table.
		if (!ok)
		{
			raiseTokenError(15006, mtoken);
		}

		onBindReference(this.compileContext, ref, td);
		return td;
	}

	/**
	 * Hook called by prepare after binding and by processStatements for ClauseTracker scopes;
	 * empty here.
	 */
	protected void preProcess(QueryScope qs)
		throws dbexcpException
	{
	}

	/**
	 * Hook called by prepare when no star expansion is needed; empty here.
	 */
	protected void preBind(ParseContext context)
		throws dbexcpException
	{
	}

	/**
	 * Replaces every star item of the select list with the columns
	 * of the matching tables.
	 */
	protected void expandStar(QueryScope qs)
		throws dbexcpException
	{
		// ous keeps the starting scope, where expanded columns are always inserted, while ins may
		// walk up to parents to find the table.
		ResolutionScope ins = qs.getScope();
		ResolutionScope ous = ins;
		// lastSpot follows the scope item position matching the current select position, so each
		// star replaces the first SimpleExpression at or after it.
		int lastSpot = 0;
		int skip = 0;

		collxnVector orig = qs.getSelectItems();
		collxnVector tar = ins.getItems();
		int i = 0;
		while (i < orig.size())
		{
			AbstractExpression aexp = (AbstractExpression) orig.
																		  elementAt(i);
			// Only SimpleExpression entries are treated as star items; all others stay as they
			// are.
			if ( (aexp instanceof SimpleExpression) == false)
			{
				i++;
				continue;
			}

			int tarSize = tar.size();

			while (lastSpot < tarSize)
			{
				if ( ( (AbstractExpression) tar.elementAt(lastSpot)) instanceof
						SimpleExpression)
					break;
				lastSpot++;
			}

			// The star is removed from the scope items and the select list, and its columns are
			// then inserted in its place.
			ins.getItems().removeElementAt(lastSpot);
			qs.removeSelectItem(i);
			qs.removeColumnName(i);

			parseToken spec = ( (ColumnExpression) aexp).getQualifier();
			boolean success = false;
			while (ins != null &&
						 success == false)
			{
				collxnIEnumerator refe = ins.getRefs().elements();
				// An unqualified star expands every ref of the scope; a qualified star stops after
				// the ref whose correlation name equals the qualifier.
				while (refe.hasMoreElements() &&
							 (success == false ||
								spec == null))
				{

					RowHandle tref = (RowHandle) refe.nextElement();
					parseToken suggestedRef = tref.getCorrelationName();
					if (spec != null &&
							 !spec.equals(suggestedRef))
					{
						continue;
					}

					ColumnDef nd = null;
					TableDef atd = tref.getTableDef();
					collxnIEnumerator ne = atd.getColumns();
					while (ne.hasMoreElements())
					{
						nd = (ColumnDef) ne.nextElement();
						parseToken td = nd.getName().getName();
						String tdName = td.getStringValue();

						ColumnExpression col = new ColumnExpression(new QualifiedName(suggestedRef,
							td));
						// Both indexes advance per column, e.g. a star at i over columns x and y
						// puts x at i and y at i+1, and the outer loop resumes after y.
						ous.insertItem(col, lastSpot++);
						qs.insertSelectItem( (AbstractExpression) col, i);
						qs.insertColumnName(tdName, i);
						qs.insertAlias( (parseToken) null, i++);
					}
					success = true;
				} 

				// With no matching ref in this scope, the parent is searched; running out of
				// parents raises 15006 with the qualifier.
				if (!success)
				{
					ins = ins.getParent();
					if (ins == null)
					{
						raiseTokenError(15006,
														( (SimpleExpression)
														aexp).getQualifier());
					}
				}
			} 

			// Reset so the next star starts searching from the original scope.
			ins = ous;
		}
	}

	/**
	 * Every scope item must be a ColumnExpression; unqualified names search all refs up the scope
	 * chain, and qualified ones go by alias or correlation name.
	 */
	protected void resolveItems(ParseContext context)
		throws dbexcpException
	{
		collxnIEnumerator e = this.scope.getItems().elements();
		while (e.hasMoreElements() )
		{
			ColumnExpression dex = (ColumnExpression) e.nextElement();
			parseToken prefix = dex.getQualifier();
			if (prefix == null)
			{
				resolveInScope(dex, this.scope);
			}
			else
			{
				resolveNamedTarget(dex, prefix, this.scope);
			}
		}
	}

	/**
	 * Hook run by prepare after trigger loading and correlation marking, before security checks;
	 * empty here.
	 */
	protected void finishPrepare(ParseContext context)
		throws dbexcpException
	{
	}

	/**
	 * Only QueryExpressions are handled: the routine descriptor is looked up and attached with its
	 * return type before any privilege test, so even superusers get it bound. A missing routine
	 * raises 15025 with the routine name and the SQL path list.
	 */
	protected void checkExecutePrivilege(Expression obj)
		throws dbexcpException
	{
		if (obj instanceof QueryExpression)
		{
			QueryExpression qexp = (QueryExpression)obj;

			DescriptorLookup rd = new DescriptorLookup();
			Descriptor rdescriptor = null;
			rdescriptor = rd.find(qexp.getRoutineName());
			if (rdescriptor == null)
			{
				Object[] msgDetails0 = { qexp.getRoutineName().getName(), currentRoleNames() };
				throw new dbexcpException(15025, msgDetails0);
			}
			qexp.setDescriptor(rdescriptor);
			qexp.setReturnType(rdescriptor.getReturnType());

			sessionManager sm = currentSessionManager();
			UserSession us = sm.getCurrentSession();
			int owner_id = us.getMaxRows();
			int dba_flag = us.getFetchSize();
			if (PasswordHasher.isSuperUser(owner_id, dba_flag))
			{
				return;
			}

			// Same override-user adjustment as in checkPrivileges.
			if (this.overrideUserName != null)
			{
				if (owner_id ==
						PasswordHasher.findUser(this.
						overrideUserName).getId())
				{
					dba_flag = -1;
				}
				else
				{
					owner_id = -1;
				}
			}

			// Owners of the routine's schema pass; everyone else needs the E privilege on the
			// routine.
			String creatorName = rdescriptor.getSchemaToken().getStringValue();
			if (PasswordHasher.isSchemaOwnerByName(creatorName, owner_id, dba_flag,
				false))
			{
				return;
			}

			int creatorId = PasswordHasher.getSchemaId(creatorName);
			int parId = rdescriptor.getRoutineId();
			String typeVal = "E";

			PasswordHasher.checkRoutinePrivilege(creatorId, parId, typeVal, owner_id,
																				 dba_flag, false, true);
			// privilegeOk is cleared when the flag-true check fails.
			if (this.privilegeOk)
			{
				if (!PasswordHasher.checkRoutinePrivilege(
					creatorId, parId, typeVal, owner_id, dba_flag, true,
					false))
				{
					this.privilegeOk = false;
				}
			}
		} 
	}

	/**
	 * Initializes each ref of the scope not yet initialized, so a handle is not initialized twice
	 * across repeated prepares.
	 */
	protected void finalizeTokens()
		throws dbexcpException
	{
		collxnIEnumerator e = this.scope.getRefs().elements();
		while (e.hasMoreElements() )
		{
			RowHandle rex = (RowHandle) e.nextElement();
			if (!rex.isInitialized())
			{
				rex.initialize();
			}
		}
	}

	/**
	 * Joins the SQL path entries, each followed by "; ", e.g. A and B give "A; B; "; an empty path
	 * gives an empty string.
	 */
	protected String currentRoleNames()
		throws dbexcpException
	{
		sessionManager sm = currentSessionManager();
		collxnVector sp = sm.getCurrentSession().getSqlPath();
		collxnIEnumerator e = sp.elements();
		String rnames = new String();
		while (e.hasMoreElements())
		{
			rnames = rnames + (String) e.nextElement() + "; ";
		}

		return rnames;
	}

	protected sessionManager currentSessionManager()
	{
		return sessionManager.getSessionManager();
	}

	/**
	 * Hook run for each bound reference, including reused ones; empty here.
	 */
	protected void onBindReference(ParseContext context, RowHandle ref,
																	 TableDef td)
		throws dbexcpException
	{
	}

	/**
	 * Hook run only when an existing valid TableDef is reused; empty here.
	 */
	protected void onReferenceBound(TableDef td)
		throws dbexcpException
	{
	}

	/**
	 * Searches every ref of scope, and a second match raises 15003, so a result is bound to one
	 * ref. With no match, the parent chain is searched; a hit there marks the column as an outer
	 * reference, sets rebindNeeded and records the reference key on the owning row handle. A
	 * column found nowhere raises 15004, unless it is already an outer reference, in which case
	 * null is returned.
	 */
	private ColumnDef resolveInScope(
		ColumnExpression column, ResolutionScope scope)
		throws dbexcpException
	{
		ColumnDef identified = null;
		collxnIEnumerator e = scope.getRefs().elements();
		while (e.hasMoreElements() )
		{
			RowHandle ref = (RowHandle) e.nextElement();
			ColumnDef nd = resolveColumn(column, ref);
			if (nd != null)
			{
				if (identified != null)
				{
					raiseErrorFor(15003, column);
				}
				identified = nd;
				column.bind(identified, ref);
			}
		}

		if (identified == null)
		{
			ResolutionScope parent = scope.getParent();
			if (parent != null)
				identified = resolveInScope(column, parent);
			if (identified == null)
			{
				if (column.isOuterReference() == false)
				{
					raiseErrorFor(15004, column);
				}
			}
			else
			{
				column.setOuterReference(true);
				this.rebindNeeded = true;

				ColumnRef re =
					column.getColumnRef();
				re.getRowHandle().getOuterReferences().add(re.getReferenceKey());
			}
		}
		return identified;
	}

	/**
	 * Resolves a qualified column. The prefix is first matched, ignoring case, against alias slots
	 * 0 and 1, which marks an outer reference; otherwise it is looked up among the scope's
	 * correlation names. A found ref that lacks the column raises 15004. An unknown prefix is
	 * searched in parent scopes: a hit marks an outer reference and sets rebindNeeded, and a miss
	 * raises 15004.
	 */
	private RowHandle resolveNamedTarget(
		ColumnExpression column, parseToken prefix, ResolutionScope scope)
		throws dbexcpException
	{
		RowHandle rh = null;
		int aliasIndex = scope.indexOfAlias(prefix.getStringValue(),
		true);
		if (aliasIndex != -1)
		{
			rh = scope.getAliasRef(aliasIndex);
			// Slot 0 sets the source flag true; slot 1 sets it false.
			column.setSourceSlot(scope.isSourceSlot(aliasIndex));
			column.setOuterReference(true);
		}
		else
		{
			rh = scope.findRef(prefix);
		}

		if (rh != null)
		{
			ColumnDef nd = resolveColumn(column, rh);
			if (nd == null)
			{
				raiseErrorFor(15004, column);
			}
			else
			{
				column.bind(nd, rh);
			}
		}
		else
		{
			ResolutionScope parent = scope.getParent();
			if (parent != null)
				rh = resolveNamedTarget(column, prefix, parent);
			if (rh == null)
			{
				raiseErrorFor(15004, column);
			}
			else
			{
				column.setOuterReference(true);
				this.rebindNeeded = true;

				ColumnRef re =
					column.getColumnRef();
				rh.getOuterReferences().add(re.getReferenceKey());
			}
		}
		return rh;
	}

	/**
	 * Reports the column's name token and its position.
	 */
	private void raiseErrorFor(int code, ColumnExpression column)
		throws dbexcpException
	{
		raiseTokenError(code, column.getNameToken());
	}
}
