/*
 * Compiles one statement's query scope. compile binds every table reference to its catalog
 * definition, then either expands star columns or runs the afterBind hook, and resolves each
 * column expression against this scope and its parents. It then may load trigger lists for the
 * command's target, runs privilege checks when security is enabled, and finally ensures the bound
 * tables. The protected hooks prepareQuery, afterBind, finishCompile, checkSecurity, onTableBound
 * and onTableResolved are empty here. Scope, command, targetRef and the column and table caches
 * live in fields that persist between calls, so compile must run before rebind, checkPrivileges or
 * loadTriggers, which read scope and command.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.command.CommandBase;
import com.taldevex.command.FilterExpr;
import com.taldevex.command.QueryCommand;
import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.FunctionNode;
import com.taldevex.exp.Operand;
import com.taldevex.exp.StarColumn;
import com.taldevex.parse.parseSQLRunStmts;
import com.taldevex.parse.parseToken;
import com.taldevex.query.CompositeExpression;
import com.taldevex.ref.ColumnBinding;
import com.taldevex.ref.TableRef;
import com.taldevex.ref.TriggerStatements;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.setassign.SetAssignCommand;
import com.taldevex.syscat.SysConstraintEntry;
import com.taldevex.syscat.SysTableEntry;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.tcheck.EnumerableSource;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.update.UpdateExecutionContext;
import com.taldevex.view.ViewExpander;

/**
 * Callers may preset the command, target, view context, user name and check flags through the
 * setters before calling compile.
 */
public class StatementCompiler implements Compilable, dbexcpConstants {

    // list of columns we have resolved already, we'll cache them
    protected collxnHashtable columnCache = new collxnHashtable();
    /**
     * Caches IdentifierChecker objects by name token so lookupTable checks each name once per
     * compiler instance; entries persist across compile calls.
     */
    private collxnHashtable tableCache = new collxnHashtable();
    private CompileState compileUnit;
    private QueryScope scope;
    private CachedCommand command = null;
    private TableRef targetRef = null;
    /**
     * Set when some column resolves through a parent scope; compile then marks the query owner
     * dirty.
     */
    private boolean refResolved = false;
    private ViewExpander viewContext = null;
    private boolean skipSecurityCheck = false;
    private String userName = null;
    /**
     * When true, privilege checks also run a second catalog check per object and reset this flag
     * to false when that check fails, so callers can read back afterwards whether the stronger
     * check held.
     */
    private boolean checkRequired = false;
    private boolean deferredCheck = false;
    public StatementCompiler() {
    }

    public void compile(CompileState compileUnit) throws dbexcpException {
        // Reset on each call, because the resolve methods only ever set it to true.
        refResolved = false;
        this.compileUnit = compileUnit;

        // A command supplied through setCommand takes precedence; otherwise the compile unit's
        // command is used.
        if (command == null)
            command = getDefaultCommand();

        boolean targetAlreadyResolved = false;
        // Local flag that shadows the targetRef field; it only records whether the command id is
        // 2.
        boolean targetRef = false;

        CompositeExpression queryExpr = compileUnit.getQueryExpr();
        // Without a query expression the scope comes from the compile unit's parameters, and the
        // target lookup below is skipped.
        if (queryExpr == null) {
            scope = compileUnit.getParams();
        } else {
            scope = queryExpr.getDefinition();

            // A non-null saved state on the owner marks the target as already resolved; bindTables
            // sets it when a table matches the target for commands other than id 2.
            if (queryExpr.getOwner().getSavedState() != null)
                targetAlreadyResolved = true;

            if (this.command != null &&
                    this.command.getCommandId() == 2)
                targetRef = true;

            // fetch the target table reference when it is still unset
            if (this.targetRef == null) {
                // The target is taken from the command only for id 2, or for ids 3 and 4 once the
                // target is already resolved; the cast expects such commands to be QueryCommands.
                if (targetRef ||
                    ((targetAlreadyResolved) &&
                    (command != null) &&
                    ((command.getCommandId() == 3) ||
                       (command.getCommandId() == 4)))) {
                    this.targetRef =
                        ((QueryCommand)command).getTargetRef();
                }
            }
        }

        // bind the tables in this scope that it resolves to
        bindTables();

        // Receives null when the statement has no query expression.
        prepareQuery(queryExpr);

        // Star columns are expanded only on the already-resolved path; otherwise the afterBind
        // hook runs in their place.
        if (targetAlreadyResolved) {
            expandStars(queryExpr);
        } else {
            afterBind(compileUnit);
        }

        resolveColumns(compileUnit);

        // For command ids 2, 3 and 4 with no preset target, the command's target gets trigger
        // lists from loadTriggers with column name "R" and orders "B" and "A", stored as
        // projection and sort keys; either may be null when the catalog has no matches.
        if (this.command != null &&
            (this.command.getCommandId() == 2 ||
             this.command.getCommandId() == 4 ||
             this.command.getCommandId() == 3) &&
            this.targetRef == null) {
            TableRef tRef = ((QueryCommand)this.command).getTargetRef();
            tRef.setProjectionKeys(loadTriggers(tRef.getSchemaType(), "R", "B", null));
            tRef.setSortKeys(loadTriggers(tRef.getSchemaType(), "R", "A", null));
        }
        // refResolved can only be true here if some column resolved through a parent scope during
        // resolveColumns.
        if (queryExpr != null && refResolved)
            queryExpr.getOwner().setDirty(refResolved);

        finishCompile(compileUnit);

        // Security runs only when the process property SQLSecurity.enabled is true and no caller
        // disabled it; target-based statements check SELECT directly, all others go through the
        // checkSecurity hook.
        if (dbgaMain.getProcessIniProps().getBooleanValue
            ("SQLSecurity.enabled") && !skipSecurityCheck) {
            if (targetAlreadyResolved || targetRef)
                checkPrivileges("SELECT");
            else
                checkSecurity(compileUnit);
        }

        // Runs last, so tables are ensured only after binding, resolution and checks have all
        // succeeded; any exception above skips it.
        finishTables();
    }

    /**
     * Builds a table reference from a schema number and an object number.
     */
    public static TableRef resolveReference(int schemaNo, int objNo) throws
        dbexcpException {
        // The schema number is validated first and fails with 15037; a missing object then fails
        // with 15038, naming the schema and the object number. Each call returns a new TableRef.
        IdentifierChecker name = new IdentifierChecker();
        if (!name.checkId(schemaNo))
            throw new dbexcpException(15037,
                                      Integer.toString(schemaNo));
        TableDefinition tdef = TableDefinition.getById(name, objNo);
        if (tdef == null) {
            String params[] = {name.getIdentifier().getNameToken().
                               getStringValue(),
                               Integer.toString(objNo)};
            throw new dbexcpException(15038, params);
        }
        return new TableRef(tdef);
    }

    // checks each operand and recurses into the operands it contains
    public void checkStatements(collxnIEnumerator eligibleElements) throws
        dbexcpException {

        // Depth-first: each operand is checked before its children, and EnumerableSource operands
        // are recursed into, so nested function calls are visited as well.
        while (eligibleElements.hasMoreElements()) {

            Operand eligibleExpression = (Operand)eligibleElements.
                nextElement();

            checkStatement(eligibleExpression);

            if (eligibleExpression instanceof EnumerableSource) {
                checkStatements(((EnumerableSource)eligibleExpression).elements());
            }
        }
    }

    public ViewExpander getViewContext() {
        return this.viewContext;
    }

    public void setViewContext(ViewExpander viewExpander) {
        this.viewContext = viewExpander;
    }

    public void setSkipSecurityCheck(boolean skipSecurityCheck) {
        this.skipSecurityCheck = skipSecurityCheck;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean getCheckRequired() {
        return this.checkRequired;
    }

    public void setCheckRequired(boolean checkRequired) {
        this.checkRequired = checkRequired;
    }

    public boolean getDeferredCheck() {
        return this.deferredCheck;
    }

    public void setDeferredCheck(boolean deferredCheck) {
        this.deferredCheck = deferredCheck;
    }

    public CachedCommand getCommand() {
        return command;
    }

    public void setCommand(CachedCommand command) {
        this.command = command;
    }

    public TableRef getTargetRef() {
        return targetRef;
    }

    public void setTargetRef(TableRef targetRef) {
        this.targetRef = targetRef;
    }

    public CompileState getCompileUnit() {
        return this.compileUnit;
    }

    public void setScope(QueryScope scope) {
        this.scope = scope;
    }

    /**
     * Checks the privilege against every table in the scope, first at table level and then column
     * by column when that is not enough. Every shown path either returns true or throws.
     */
    public boolean checkPrivileges(String privilege) throws dbexcpException {
        boolean adminOnly = false;
        getSessionManager();
        Session currentSession = sessionManager.getCurrentSession();
        // The session's getResultLimit and getQueryTimeout values serve as the user id and role id
        // throughout this method.
        int userId = currentSession.getResultLimit();
        int roleId = currentSession.getQueryTimeout();
        // Only the first letter drives the checks. For example "DELETE" gives "D", which also sets
        // the delete flag passed to the table check.
        String tmp = privilege.substring(0, 1);
        boolean alreadyHasDeletePrivilege = false;

        if (tmp.equals("D")) {
            alreadyHasDeletePrivilege = true;
        }

        // A privileged account returns at once when the user id is 2 or the privilege starts with
        // S. Otherwise adminOnly makes every table whose defType is not 2 pass at table level
        // below.
        if (SystemCatalog.isPrivilegedFor(userId, roleId)) {
            if (userId == 2 || tmp.equals("S"))
                return true;
            else
                adminOnly = true;
        }
        // With a named user only one identity is checked: the user id when the name matches the
        // session user, else the role id, with the other set to -1.
        if (userName != null) {
            if (userId == SystemCatalog.getUserByName(userName).getUserId())
                roleId = -1;
            else
                userId = -1;
        }
        // Role id 6 asking for an S privilege without checkRequired returns before any per-table
        // check.
        if ((roleId == 6) && (tmp.equals("S")) &&
                  !this.checkRequired)
            return true;

        // Based upon the account trying to perform the action, check
        // whether the account has the privilege for that operation on the
        // tables, or else on all the columns involved

        collxnIEnumerator e = scope.getTables().elements();

        while (e.hasMoreElements()) {
            TableRef ref = (TableRef)e.nextElement();
            TableDefinition td = ref.getTableDef();

            int objectId = td.getObjectId();
            int defType = td.getDefType();

            boolean hasTable = false;
            boolean tableSufficient = false;

	   String refName = ref.getNameToken().getStringValue();

            // Tables with defType 2 allow only S privileges; any other privilege fails with 15001,
            // naming the user, the privilege and ref.table.
            if (defType == 2) {
                if (tmp.equals("S")) {
                    hasTable = true;
                    tableSufficient = true;
                } else {
                    Object params2[] = {
                        currentSession.getUserName(),
                        privilege,
                        refName + "." +
                        td.getName().getNameToken().getStringValue()};

                    throw new dbexcpException(15001, params2);
                }
            } else if (!adminOnly && (!(SystemCatalog.hasRoleInHierarchy(td.getOwnerId(),
                                userId,
                                roleId,
                                false)) ||
                       (defType == 3))) {
                // check for table privileges
                boolean fromPath =
                    false;
                // Runs when the table owner is outside the caller's role hierarchy or defType is
                // 3. Passing sets hasTable, and with checkRequired the second call with the true
                // flag decides tableSufficient.
                if ((SystemCatalog.checkTablePrivilege(objectId,
                        td.getTableNumber(), tmp, userId, roleId, fromPath,
                        alreadyHasDeletePrivilege))) {
                    hasTable = true;
                    if (!checkRequired ||
                        SystemCatalog.
                        checkTablePrivilege(objectId,
                                            td.getTableNumber(),
                                            tmp, userId, roleId, true,
                                            false))
                        tableSufficient = true;
                }
            } else {
                // Reached when the caller's hierarchy includes the owner, or adminOnly is set; the
                // table passes outright.
                hasTable = true;
                tableSufficient = true;
            }

            // fall back to the column privileges only when the table ones do not suffice
            if (!hasTable || (checkRequired && !tableSufficient)) {
                // For command id 4 with a U privilege only the update target columns are checked;
                // every other case checks all columns bound from this table.
                collxnIEnumerator check = null;
                // pass thru Update target list here to make sure we check only update columns
                if (this.command.getCommandId() == 4 &&
                    privilege.substring(0, 1).equals("U")) {
                    check =
                            ((UpdateExecutionContext)command).getUpdateColumns().
                            elements();
                } else {
                    check = ref.getBindings();
                }

                if (!check.hasMoreElements()) {
                    // without columns to check, a missing table privilege
                    // is fatal; otherwise checkRequired is reset
                    if (!hasTable) {
                        Object params3[] = {
                            currentSession.getUserName(),
                            privilege,
                            refName + "." +
                            td.getName().getNameToken().getStringValue()};

                        throw new dbexcpException(15001,
                                                  params3);
                    } else
                        checkRequired = false;
                }

                // Elements are ColumnExpressions in the update case and ColumnBindings otherwise,
                // matching the enumeration chosen above.
                while (check.hasMoreElements()) {
                    ColumnDefinition cd = null;
                    if (this.command.getCommandId() == 4 &&
                        privilege.substring(0, 1).equals("U")) {
                        cd =
                                ((ColumnExpression)check.nextElement()).getBinding().
                                getKey();
                    } else {
                        cd = ((ColumnBinding)check.nextElement()).getKey();
                    }

                    // now check for this privilege on a column level
                    int columnOrdinal = cd.getOrdinal();

                    // Column checks apply only to tables with a positive table number. The first
                    // check's result is not tested, and a failed checkRequired check only clears
                    // the flag rather than throwing.
                    if (!hasTable && td.getTableNumber() > 0)
                        SystemCatalog.checkColumnPrivilege(objectId,
                                td.getTableNumber(), columnOrdinal, tmp, userId,
                                roleId, false, true);
                    if (checkRequired && td.getTableNumber() > 0) {
                        if (!SystemCatalog.
                            checkColumnPrivilege(objectId,
                                                 td.getTableNumber(),
                                                 columnOrdinal, tmp,
                                                 userId, roleId, true,
                                                 false)) {
                            // reset checkRequired if we don't have the sufficient privilege.
                            checkRequired = false;
                        }
                    }
                }
            }
        }
        // If we get here, we're guaranteed to have the privilege in some manner
        return true;
    }

    /**
     * Re-runs column resolution over the current scope without rebinding tables; columns already
     * in columnCache resolve without a table search.
     */
    public void rebind(CompileState compileUnit) throws dbexcpException {
        resolveColumns(compileUnit);
    }

    /**
     * Called by compile when security is on and the statement is not target-based.
     */
    protected void checkSecurity(CompileState compileUnit) throws dbexcpException {}
        /**
         * The operand is not used; only the bare error number is raised.
         */
        protected void throwError(int errorNum,
                              Operand expr) throws dbexcpException {
        throw new dbexcpException(errorNum);
    }
    protected void throwError(int errorNum,
                              parseToken token) throws dbexcpException {
        // The parameters are the token text and its position; a token "T1" at position 14 gives
        // {"T1", "14"}.
        String params[] = {token.getStringValue(), "" + token.getPosition()};
        throw new dbexcpException(errorNum, params);
    }
    /**
     * Reads compileUnit, so it works only after compile has stored it.
     */
    protected CachedCommand getDefaultCommand() {
        return compileUnit.getCommand();
    }
    /**
     * Registers each FROM-list table by its token, attaches its catalog definition and handles the
     * statement's target. Command ids 5 and 13 allow the same token twice; all others fail with
     * 15005 on a duplicate.
     */
    protected void bindTables() throws dbexcpException {
        collxnIEnumerator tables = scope.getTables().elements();
        while (tables.hasMoreElements()) {

            TableRef tref = (TableRef)tables.nextElement();
            // first, make sure there's no duplicate of this in this
            // query's scope
            parseToken token = tref.getTableToken();

            if (command.getCommandId() != 5 &&
                command.getCommandId() != 13) {
                if (scope.findTable(token) != null) {
                    throwError(15005, token);
                }
            }

            // add it to the scope
            scope.addTableByName(token, tref);

            // now make sure the database contains this reference
            TableDefinition tdef = lookupTable(tref);
            tref.setTableDef(tdef);

            // A table whose table number equals the target's is treated as the target. For command
            // id 2 it is resolved through the view expander, using a "Select * from schema.name"
            // text held as a column descriptor default; schema S and table T give "Select * from
            // S.T". For other commands the owner is marked with a saved state, so later compiles
            // treat the target as already resolved.
            if ((targetRef != null) &&
                (tref.getTableDef().getTableNumber() ==
                 targetRef.getTableDef().getTableNumber())) {
                if (command.getCommandId() == 2) {
                    String curatedQueryText = "Select * from " + tdef.getName().getSchemaToken().getStringValue() + "." +
                                              tdef.getName().getNameToken().
                                              getStringValue();
                    ColumnDescriptor cd = new ColumnDescriptor();
                    cd.setDefaultValue(curatedQueryText);
                    cd.setModified(true);

                    // The expander is created once and kept in viewContext, so later targets reuse
                    // it.
                    ViewExpander ve = getViewContext();
                    if (ve == null) {
                        ve = new ViewExpander(this.compileUnit);
                        setViewContext(ve);
                    }

                    ve.resolve(tref,tdef, cd, false, null, null);
                } else {
                    this.compileUnit.getQueryExpr().getOwner().setSavedState(
                        true);
                }
            }
        }
    }

    /**
     * Single-table variant of bindTables, without the duplicate check or target handling.
     */
    protected void bindTable(TableRef tref) throws dbexcpException {
        // make sure the database contains this reference
        parseToken token = tref.getTableToken();

        scope.addTableByName(token, tref);

        TableDefinition tdef = lookupTable(tref);

        tref.setTableDef(tdef);
    }

    /**
     * Replaces each star column with one column expression per table column. The node's names and
     * tokens and the scope's expression list are kept in step. currentExpr tracks the star's
     * position in the scope list and i tracks it in the node list, and both advance past each
     * inserted column. Example: a, *, b over a table T with columns x and y becomes a, T.x, T.y,
     * b, with i ending on b.
     */
    protected void expandStars(CompositeExpression node) throws dbexcpException {
        QueryScope origScope = node.getDefinition();
        QueryScope currentScope = origScope;
        int currentExpr = 0;
        collxnVector nodeExprs = node.getExpressions();
        collxnVector currentExprs = origScope.getExpressions();
        int numberExprs;
        parseToken token;
        boolean starResolved;

        for (int i = 0; i < nodeExprs.size();) {
            Expression expr = (Expression)nodeExprs.elementAt(i);
            if (expr instanceof StarColumn) {
                // find out where in the list of expressions this star
                // column is
                numberExprs = currentExprs.size();

                // The scan starts where the previous star's columns ended, so stars in the two
                // lists are matched in order.
                while ((currentExpr < numberExprs) &&
                       !(currentExprs.elementAt(currentExpr) instanceof
                         StarColumn)) {
                    currentExpr++;
                }

                // remove the star in both lists
                currentExprs.removeElementAt(currentExpr);
                node.removeExpression(i);
                node.removeName(i);

                token = ((ColumnExpression)expr).getToken();
                starResolved = false;

                // we'll move into the parent scope if we can't resolve the
                // star in the first scope
                while ((currentScope != null) && (!starResolved)) {
                    // now run through the tables in this scope and expand the
                    // columns for each
                    collxnIEnumerator tables =
                        currentScope.getTables().elements();
                    // Both an unqualified star (null token) and a qualified one scan every table
                    // in the scope.
                    while (tables.hasMoreElements()) {
                        // A qualified star matches every table in the scope whose token equals it.
                        // Generated columns are qualified with the table's token so resolveColumns
                        // later binds them by table name.
                        TableRef tref = (TableRef)tables.nextElement();
                        parseToken tableName = tref.getTableToken();
                        // only expand this table if the token matches it
                        if ((token == null) || (token.equals(tableName))) {
                            // now expand all the columns in this table and
                            // insert them at the current position
                            collxnIEnumerator columns =
                                tref.getTableDef().getColumns();
                            while (columns.hasMoreElements()) {
                                ColumnDefinition cdef =
                                    (ColumnDefinition)columns.nextElement();
                                parseToken columnToken =
                                    cdef.getColumnName().getName();
                                String columnName = columnToken.getStringValue();

                                ColumnExpression cexpr =
                                    new ColumnExpression(new QualifiedName(tableName,
                                                                           columnToken));

                                origScope.insertExpression(cexpr, currentExpr++);
                                node.insertExpression(cexpr, i);
                                node.insertName(columnName, i);
                                node.insertToken(null, i++);
                            }
                            starResolved = true;
                        }
                    }

                    // if it wasn't resolved in the current scope, we'll have
                    // to resolve it in one of the parents scopes
                    if (!starResolved) {
                        // Moving to the parent keeps the star removed from both lists; running out
                        // of parents throws 15006 with the star's token.
                        currentScope = currentScope.getParent();
                        if (currentScope == null) {
                            throwError(15006,
                                       ((StarColumn)expr).getToken());
                        }
                    }
                }
                // continue skips the increment because i already points past the inserted columns.
                currentScope = origScope; // success, so reset
                continue;
            }
            i++;
        }
    }

    /**
     * Every scope expression is treated as a ColumnExpression. Unqualified ones search this scope
     * and then its parents; qualified ones look up the alias or table named by their token.
     */
    protected void resolveColumns(CompileState c) throws dbexcpException {
        collxnIEnumerator expressions = scope.getExpressions().elements();
        while (expressions.hasMoreElements()) {
            ColumnExpression cexpr =
                (ColumnExpression)expressions.nextElement();

            parseToken table = cexpr.getToken();
            if (table == null) {
                // first resolve it in this scope and if it doesn't resolve
                // in this scope, we'll resolve it in one of the parent scopes
                resolveInScopes(cexpr, scope);
            } else {
                resolveTableInScope(cexpr, table, scope);
            }
        }
    }

    protected void finishCompile(CompileState compileUnit) throws dbexcpException {}

    /**
      * Checks an operand that can also act as a statement.
      */

    protected void checkStatement(Operand statement) throws dbexcpException {
        // bind a function call to its definition and check the
        // execute privilege on it
        if (statement instanceof FunctionNode) {
            // The call is resolved through FunctionResolver. No match fails with 15025, listing
            // the function name and the session SQL path gathered by getSessionRoles.
            FunctionNode functionNode = (FunctionNode)statement;
            FunctionResolver fr = new FunctionResolver();
            SubqueryReference fmeta = fr.findFunction(functionNode.getDefs());
            if (fmeta != null) {
                functionNode.setRef(fmeta);

		//Copy all the output parameters from fmeta.
                functionNode.copyOutParams(fmeta.getParamVector());
            } else {
                Object params2[] = {functionNode.getDefs().getName(),
                                    getSessionRoles()};
                throw new dbexcpException(15025,
                                          params2);
            }

            // Now check for the permission

            getSessionManager();
            Session currentSession = sessionManager.getCurrentSession();
            int userId = currentSession.getResultLimit();
            int roleId = currentSession.getQueryTimeout();

            // Same identity rules as checkPrivileges: privileged accounts pass, and a named user
            // narrows the check to either the user id or the role id.
            if (SystemCatalog.isPrivilegedFor(userId, roleId)) {
                return; // no need to check any more
            }

            if (userName != null) {
                if (userId == SystemCatalog.getUserByName(userName).getUserId())
                    roleId = -1;
                else
                    userId = -1;
            }

            // The routine owner is looked up by this function name, both for the ownership
            // shortcut and as the first argument of the routine privilege checks.
            String pfname = fmeta.getFunctionName().getStringValue();

            // Check if the user has the schema ownership.
            if (SystemCatalog.
                hasPrivilegeByName(pfname, userId, roleId, false)) {
                // Schema ownership implies the execute privilege.
                return;
            }

            // check for the execute privilege
            SystemCatalog.
                checkRoutinePrivilege(SystemCatalog.getUserIdByName(pfname),
                                      fmeta.getObjectNumber(), "E",
                                      userId, roleId, false, true);
            // With checkRequired, a failed second routine check with the true flag clears the flag
            // instead of throwing.
            if (checkRequired &&
                !SystemCatalog.
                checkRoutinePrivilege(SystemCatalog.getUserIdByName(pfname),
                                      fmeta.getObjectNumber(), "E",
                                      userId, roleId, true, false)) {
                checkRequired = false;
            }
        }
    }
    /**
     * lookupTable calls this only for virtual definitions, right after onTableBound.
     */
    protected void onTableResolved(TableDefinition def) throws dbexcpException {}

    protected void prepareQuery(CompositeExpression node) throws dbexcpException {}

    protected void afterBind(CompileState compileUnit) throws dbexcpException {}

    /**
     * Ensures every bound table except those marked as deleting.
     */
    protected void finishTables() throws dbexcpException {
        collxnIEnumerator tables = scope.getTables().elements();
        while (tables.hasMoreElements()) {
            TableRef tref = (TableRef)tables.nextElement();
            if (!tref.isDeleting())
                tref.ensureTable();
        }

    }

    /**
     * Joins the session SQL path entries, each followed by "; ". A path [A, B] gives "A; B; ", and
     * an empty path gives an empty string.
     */
    protected String getSessionRoles() throws dbexcpException {
        getSessionManager();
        Session currentSession = sessionManager.getCurrentSession();
        collxnIEnumerator sqlPathElements = currentSession.getSqlPath().elements();
        String grantedRoles = new String();
        while (sqlPathElements.hasMoreElements()) {
            grantedRoles += ((String)sqlPathElements.nextElement()) + "; ";
        }
        return grantedRoles;
    }

    /**
     * Callers discard the result and use the static getCurrentSession instead.
     */
    protected sessionManager getSessionManager() {
        return sessionManager.getSessionManager();
    }

    protected void onTableBound(CompileState c, TableRef ref,
                                TableDefinition def) throws dbexcpException {}

    /**
     * Tries the column against every table in the scope, and a second matching table raises 15003.
     * With no local match it recurses to the parent. A hit there marks the column resolved, sets
     * refResolved and adds the column id to the bound table's row set. With no match anywhere it
     * throws 15004, unless the column was already marked resolved.
     */
    private ColumnDefinition resolveInScopes(ColumnExpression column,
                                             QueryScope aScope) throws dbexcpException {
        ColumnDefinition columnDef = null;
        collxnIEnumerator tableRefs = aScope.getTables().elements();
        while (tableRefs.hasMoreElements()) {
            TableRef tRef = (TableRef)tableRefs.nextElement();
            ColumnDefinition cdef = resolveColumn(column, tRef);
            if (cdef != null) {

                if (columnDef != null) {
                    throwErrorAt(15003, column);
                }
                columnDef = cdef;
                column.bindColumn(cdef, tRef);
            }
        }

        if (columnDef == null) {
            QueryScope parent = aScope.getParent();
            if (parent != null)
                columnDef = resolveInScopes(column, parent);

            if (columnDef != null) {
                column.setResolved(true);
                this.refResolved = true;
                ColumnBinding binding = column.getBinding();
                binding.getTableRef().getRowSet().addColumnId(binding.
                        getColumnId());
            } else if (!column.isResolved()) {
                throwErrorAt(15004, column);
            }
        }
        return columnDef;
    }

    /**
     * Looks up a qualified column's table, first among the primary alias slots 0 and 1, then in
     * the table map by token. A found table must contain the column or 15004 is thrown. An unknown
     * table is searched for in the parent scopes, and a hit there marks the column resolved, sets
     * refResolved and adds the column id to that table's row set.
     */
    private TableRef resolveTableInScope(ColumnExpression column,
                                         parseToken table,
                                         QueryScope aScope) throws dbexcpException {
        TableRef tableRef = null;
        int aliasId = aScope.findAliasIndex(table.getStringValue(), true);
        if (aliasId != -1) {
            tableRef = aScope.getAliasTable(aliasId);
            column.setPrimaryAlias(aScope.isPrimaryAlias(aliasId));
            column.setResolved(true);
        } else {
            tableRef = aScope.findTable(table);
        }
        if (tableRef != null) {
            ColumnDefinition cdef = resolveColumn(column, tableRef);
            if (cdef == null)
                throwErrorAt(15004, column);
            else {
                column.bindColumn(cdef, tableRef);
            }
        } else {
            // if we can't find the table, try to match
            // a column to a table name in the parent context
            QueryScope parent = aScope.getParent();
            if (parent != null)
                tableRef = resolveTableInScope(column, table, parent);

            if (tableRef == null) {
                throwErrorAt(15004, column);
            } else {
                column.setResolved(true);
                this.refResolved = true;
                ColumnBinding binding = column.getBinding();
                tableRef.getRowSet().addColumnId(binding.getColumnId());
            }
        }
        return tableRef;
    }

    private void throwErrorAt(int errorNum,
                              ColumnExpression column) throws dbexcpException {
        throwError(errorNum, column.getNameToken());
    }

    /**
     * Caches by a key built from expression and table, so repeated lookups skip findColumn; misses
     * are not cached and are searched again each time.
     */
    protected ColumnDefinition resolveColumn(ColumnExpression expr,
                                             TableRef target) throws dbexcpException {
        ColumnCacheKey key = new ColumnCacheKey(expr, target);
        ColumnDefinition def = (ColumnDefinition)columnCache.get(key);
        if (def != null)
            return def;
        parseToken columnName = expr.getNameToken();

        def = target.getTableDef().findColumn(columnName.getStringValue());

        // cache the found column so we don't have to search
        // for it the next time
        if (def != null) {
            columnCache.put(key, def);
        }
        return def;
    }

    /**
     * Virtual definitions already on the ref skip the catalog and get both hooks. An empty table
     * name is tried against each SQL path entry in order; the first hit wins and that entry is
     * written back into the name token. A named table is looked up directly, and an invalid name
     * fails with 15300. Finding nothing fails with 15006 on the owner token.
     */
    protected TableDefinition lookupTable(TableRef tref) throws dbexcpException {

        TableDefinition def = null;
        if ((def = tref.getTableDef()) != null && def.isVirtual()) {
           onTableBound(compileUnit, tref, def);
           onTableResolved(def);
           return def;
        }
        boolean found = false;
        parseToken name = tref.getNameToken();
        String sName = name.getStringValue();
        parseToken owner = tref.getOwnerToken();

        if ((sName == null) || sName.equals("")) {
            getSessionManager();
            Session currentSession = sessionManager.getCurrentSession();
            collxnIEnumerator e = currentSession.getSqlPath().elements();
            while (e.hasMoreElements()) {
                parseToken tok = new parseToken();
                tok.setStringValue((String)e.nextElement());
                IdentifierChecker ic = (IdentifierChecker)tableCache.get(tok);
                if (ic == null) {
                    ic = new IdentifierChecker();
                    if (!ic.checkName(tok))
                        ic = null;
                    else
                        tableCache.put(tok, ic);
                }
                if (ic != null) {
                    boolean resolveOnly = false;
                    // For command id 2 without a query expression the lookup passes false as its
                    // last argument; otherwise it passes true.
                    if ((command != null) &&
                        (command.getCommandId() == 2)) {
                        if (compileUnit.getQueryExpr() == null)
                            resolveOnly = true;

                    }
                    def = TableDefinition.get(ic, owner, !resolveOnly);
                }
                if (def != null) {
                    found = true;
                    tref.getNameToken().setStringValue(tok.getStringValue());
                    break;
                }

            }
        } else {
            IdentifierChecker name1 = (IdentifierChecker)tableCache.get(name);
            if (name1 == null) {
                name1 = new IdentifierChecker();
                if (!name1.checkName(name))
                    throwError(15300, name);
                tableCache.put(name, name1);
            }

            boolean resolveOnly = false;
            if ((command != null) &&
                (command.getCommandId() == 2)) {
                if (compileUnit.getQueryExpr() == null)
                    resolveOnly = true;
            }
            def = TableDefinition.get(name1, owner, !resolveOnly);

            if (def != null) {
                found = true;
            }
        }

        // if it still didn't get found within the existing sql path, throw
        if (!found) {
            throwError(15006, owner);
        }
        // onTableBound runs only for definitions with a handle, and only when the default command
        // id is not 34.
        if ((def.getHandle() != null) &&
            (getDefaultCommand().getCommandId() != 34)) {
            onTableBound(compileUnit, tref, def);
        }

        return def;

    }

      /**
       * Builds one TriggerStatements per catalog entry that matches the schema id, column name and
       * order for the current command, and returns null when there are none. Each entry becomes a
       * TriggerDefinition with outer and inner table references, an alias scope bound to tRef, a
       * compiled source filter and compiled run statements. The trigger recursion count is raised
       * around the loop and lowered in finally, even when compilation throws.
       */
      protected collxnVector loadTriggers(int schemaId, String columnName, String order,
                                 TableRef tRef) throws dbexcpException {
       collxnVector triggerRefs = null;

       collxnIEnumerator select =
               SystemCatalog.getMatchingPrivileges(schemaId,
               columnName, order, this.command);

       if (!select.hasMoreElements())
            return triggerRefs;

       triggerRefs = new collxnVector();
       TriggerDefinition triggerDef = null;
       transxnManager tm = transxnManager.getTxnManager();

       tm.condStartTransaction();
       transxnBase ti = tm.getCurrentTransaction();
       ti.incrementTriggerRecursionCount();

      try {

       while (select.hasMoreElements()) {
           SysTableEntry table = (SysTableEntry)select.nextElement();
           triggerDef = new TriggerDefinition();

           triggerDef.setSchemaName(table.getSchemaName());
           triggerDef.setQualifier(table.getQualifier());
           triggerDef.setAlias(table.getAlias());
           triggerDef.setUniqueFlag(table.getUnique()
                   == 1 ? true : false);
           triggerDef.setNullableFlag(table.getNullable()
                   == 1 ? true : false);
           triggerDef.setDescription(table.getDescription());
           triggerDef.setTypeName(table.getTypeName());
           triggerDef.setRemarks(table.getRemarks());
           triggerDef.setOwnerName(table.getOwnerName());

           TableReferenceBase tref = new TableReferenceBase();

           parseToken t1 = new parseToken();
           // The outer reference is named from the entry's root page and object id, and the inner
           // one from its key count and name, each passed through catalog lookups.
           t1.setStringValue(SystemCatalog.getUserNameById(table.getRootPage()));
           tref.setCorrelationName(t1);

           t1 = new parseToken();
           t1.setStringValue(SystemCatalog.getObjectName(table.getRootPage(),
                   table.getObjectId()));
           tref.setTableName(t1);

           triggerDef.setOuterRef(tref);

           triggerDef.setOrdinal(table.getOrdinal());

           tref = new TableReferenceBase();

           t1 = new parseToken();
           t1.setStringValue(SystemCatalog.getUserNameById(table.getKeyCount()));
           tref.setCorrelationName(t1);

           t1 = new parseToken();
           t1.setStringValue(table.getName());
           tref.setTableName(t1);

           triggerDef.setInnerRef(tref);
           triggerDef.setColumnIds(SystemCatalog.getRelatedEntries(
                   table.getObjectId(), table.getOrdinal()));


           QueryScope triggerScope = new QueryScope();
           // Defaults to the first table of this scope; once set, the same tRef is reused for
           // every later entry.
           if (tRef == null)
               tRef = (TableRef)this.scope.getTables().elementAt(0);
           // Each non-empty field fills one slot: description 0, type name 1, remarks 2, owner
           // name 3. Slots 2 and 3 therefore create or reuse the right and left temporary
           // references on tRef.
           if ((table.getDescription() != null) && (!table.getDescription().equals("")))
             triggerScope.bindAlias(0, table.getDescription(), tRef);
           if ((table.getTypeName() != null) && (!table.getTypeName().equals("")))
             triggerScope.bindAlias(1, table.getTypeName(), tRef);
           if ((table.getRemarks() != null) && (!table.getRemarks().equals("")))
             triggerScope.bindAlias(2, table.getRemarks(), tRef);
           if ((table.getOwnerName() != null) && (!table.getOwnerName().equals("")))
             triggerScope.bindAlias(3, table.getOwnerName(), tRef);

           triggerDef.setQueryScope(triggerScope);

           TriggerStatements triggers = new TriggerStatements(triggerDef);

           //compile the definition text
           if (!table.getSourceText().equals("")) {
               // The source text is parsed into a FilterExpr against the trigger scope so that its
               // aliases resolve.
               FilterExpr f = new FilterExpr();
               new parseSQLRunStmts(table.getSourceText(), f, triggerScope);
               triggerDef.setTriggerSource(table.getSourceText());
               triggers.setCompiled(f);
           }
           // now compile the trigger run statements
           collxnIEnumerator selectTrigRunStmts =
                   SystemCatalog.getTriggerRunEntries(table.getOrdinal());

           parseSQLRunStmts statements = new parseSQLRunStmts();

           // After the first run statement fails to compile, later ones are still recorded on the
           // definition but are no longer compiled, and cmd stays null for them.
           boolean goodCompile = true;

           while (selectTrigRunStmts.hasMoreElements()) {
               SysConstraintEntry triggerRunEntry =
                       (SysConstraintEntry)selectTrigRunStmts.nextElement();
               triggerDef.addTriggerRun((Object) triggerRunEntry.getDetail());

               CachedCommand cmd = null;

               if (goodCompile) {

                   try {
                       cmd = statements.
                               compileTriggerRunStmt(triggerRunEntry.getDetail(),
                               triggerScope);
                       triggers.addRunStmt(cmd);
                   } catch (dbexcpException caught) {
                       // stop compiling the remaining statements
                       goodCompile = false;
                   }
               }

                   // For the R/B call with command ids 2 or 4, a compiled SetAssignCommand marks
                   // the current command's assigned columns; the command is cast to CommandBase
                   // for that.
                   if (columnName.equals("R") && order.equals("B")) {
                       if (this.command.getCommandId() == 2 ||
                           this.command.getCommandId() == 4) {
                           if (cmd != null &&
                               cmd instanceof SetAssignCommand) {
                               CommandBase cb = (CommandBase)command;
                               ((SetAssignCommand)cmd).markAssignedColumns(cb.
                                       getColumnVector());
                           }
                       }
                   }
           }
           triggerRefs.addElement(triggers);
       }
      }
      finally {
          ti.decrementTriggerRecursionCount();
      }

       return triggerRefs;
      }
   }
