/*
 * Compiles query statements and the constraint actions of data-changing commands. processQueryList
 * walks the blocks of a query list and compiles each one through processQueryBlock, which recurses
 * into nested lists and then checks select items, builds each block's sort plan and maps the
 * block's source items onto its select columns. Each block saves and restores the compile state's
 * current query expression and the view context that onTableBound fills, so nested blocks never
 * share a context. processTriggers loads the rows tagged "B", builds referential plans, collects
 * cascade actions from catalog SQL text and then loads the rows tagged "A", storing each result on
 * the command's node frame.
 */
package com.taldevex.command;

import com.taldevex.bexp.EqualityCondition;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.ColumnDescriptor;
import com.taldevex.def.ConstraintDefinition;
import com.taldevex.def.ForeignKeyConstraint;
import com.taldevex.def.QualifiedNameToken;
import com.taldevex.def.QueryScope;
import com.taldevex.def.StatementCompiler;
import com.taldevex.def.TableDefinition;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;
import com.taldevex.exp.BufferedFunction;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.ColumnNode;
import com.taldevex.exp.Expression;
import com.taldevex.exp.FunctionCall;
import com.taldevex.exp.FunctionNode;
import com.taldevex.exp.Operand;
import com.taldevex.exp.QueryDescriptor;
import com.taldevex.optdirect.OptDirectives;
import com.taldevex.parse.parseSQLRunStmts;
import com.taldevex.parse.parseToken;
import com.taldevex.query.CompositeExpression;
import com.taldevex.query.QueryBlock;
import com.taldevex.query.QueryCommandNode;
import com.taldevex.query.QueryCostPlan;
import com.taldevex.query.QueryExpression;
import com.taldevex.query.QueryExpression2;
import com.taldevex.query.QueryNodeBase;
import com.taldevex.ref.ColumnBinding;
import com.taldevex.ref.CommandRef;
import com.taldevex.ref.TableRef;
import com.taldevex.ri.RiPlanBuilder;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ConstraintDescriptor2;
import com.taldevex.syscat.ConstraintEntry;
import com.taldevex.syscat.IndexEntry;
import com.taldevex.syscat.SysIndexColumnRow;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.unisynccmds.SyncRowSetCommand;
import com.taldevex.view.ViewExpander;

/**
 * Abstract base that layers query-block and constraint handling on StatementCompiler; subclasses
 * are expected to call compile, finishCompile or processTriggers on it.
 */
public abstract class QueryCommand2 extends StatementCompiler
{

    public void compile(CompileState comp)
        throws dbexcpException
    {
        super.compile(comp);
    }

    /**
     * Compiles every block of a query list in order, then finalizes the list and merges block
     * results when there are several blocks. The first block's select count becomes the reference,
     * and a later block with a different count raises 15036 unless the command is a
     * SyncRowSetCommand. For example, blocks yielding 3, 3 and 2 columns fail on the third block.
     */
    public void processQueryList(CompileState comp, QueryExpression2 lm)
        throws dbexcpException
    {
        Object obj = null;
        // -1 marks that no block has been compiled yet, so the first block's count is recorded
        // unconditionally.
        int i = -1;
        int j = 0;
        collxnIEnumerator eQueryNode = lm.blockEnumerator();
        while(eQueryNode.hasMoreElements()) 
        {
            CompositeExpression block = (CompositeExpression)eQueryNode.nextElement();
            // The active index is moved to each block before it is compiled, so code reached from
            // processQueryBlock sees the block being processed.
            lm.setActiveIndex(j++);
            processQueryBlock(comp, block);
            if(i < 0)
                i = block.expressionCount();
            // all blocks of a set operation must yield the same number of columns
            if(block.expressionCount() != i && !(comp.getCommand() instanceof SyncRowSetCommand))
                throwError(15036, (Operand)null);
        }
        // Resetting to index 0 lets finalizeQuery and mergeSubqueryResults, which start from block
        // 0, work on the first block.
        lm.setActiveIndex(0);
        finalizeQuery(comp, lm);
        if(lm.blockCount() > 1)
            mergeSubqueryResults(lm);
    }

    /**
     * Compiles one block with its own compile context: the previous query expression and view
     * context are saved, the view context is cleared so that onTableBound creates a fresh one for
     * this block, and both are restored at the end. The steps run in a fixed order because
     * buildSortSpec creates the plan that mapSelectColumns, reorderSortKeys and pruneSortKeys
     * read.
     */
    protected void processQueryBlock(CompileState comp, CompositeExpression block)
        throws dbexcpException
    {
        CompositeExpression prevNode = comp.getQueryExpr();
        ViewExpander savedDefn = getViewContext();
        setViewContext((ViewExpander)null);
        comp.setQueryExpr(block);
        super.compile(comp);
        // Access-path directives attached to the block are resolved right after the block's own
        // compile, before any nested list is processed.
        OptDirectives hints = block.getAccessPath();
        if(hints != null)
            hints.resolve(comp);
        for(collxnIEnumerator eQueryList = block.childEnumerator(); eQueryList.hasMoreElements();)
        {
            QueryExpression2 queryList = (QueryExpression2)eQueryList.nextElement();
            // Nested lists whose first block has no definition are skipped and never compiled
            // here.
            if(queryList.getBlock(0).getDefinition() != null)
                processQueryList(comp, queryList);
        }

        // Views collected while compiling this block are merged only when at least one reference
        // was recorded.
        ViewExpander curCtx = getViewContext();
        if(curCtx != null && curCtx.getRefs().size() > 0)
        {
            // The pending flag is read before mergeAll runs, and finishTables is called only when
            // it was set before the merge.
            boolean finish = curCtx.isPending();
            curCtx.mergeAll();
            if(finish)
                finishTables();
        }
        checkStatements(block.getCommand().expressionEnumerator());
        processSelectItems(block.operatorEnumerator());
        buildSortSpec(block);
        // Source items are mapped only when the block has a source; pruneSortKeys still runs for
        // blocks without one.
        QueryBlock source = block.getSource();
        if(source != null)
        {
            checkStatements(source.getItems().elements());
            mapSelectColumns(source, block);
            reorderSortKeys(block);
        }
        pruneSortKeys(block);
        comp.setQueryExpr(prevNode);
        setViewContext(savedDefn);
    }

    /**
     * Adds equality conditions between same-named columns of a node's table and each table in its
     * argument list. Only nodes that are flagged or carry an explicit row list are handled; with a
     * row list, a column takes part only if its name appears in that list, ignoring case. For
     * example, table T(ID, NAME) with row list (id) joined to U(ID) gets U.ID = T.ID, while NAME
     * is skipped.
     */
    protected void prepareQuery(CompositeExpression lm)
        throws dbexcpException
    {
        if(lm == null)
            return;
        QueryScope qscope = lm.getDefinition();
        Object obj = null;
        for(collxnIEnumerator eQueryNode = lm.operatorEnumerator(); eQueryNode.hasMoreElements();)
        {
            QueryCommandNode node = (QueryCommandNode)eQueryNode.nextElement();
            collxnVector rows = node.getRows();
            // A node that is neither flagged nor has a row list takes no conditions; a flagged
            // node without a row list matches every column of its table.
            if(!node.isFlagged() && rows == null)
                continue;
            for(collxnIEnumerator eCol = node.getTableRef().getTableDef().getColumns(); eCol.hasMoreElements();)
            {
                ColumnDefinition col = (ColumnDefinition)eCol.nextElement();
                Object obj1 = null;
                String colName = col.getColumnName().getName().getStringValue();
                boolean found = true;
                if(rows != null)
                {
                    found = false;
                    collxnIEnumerator eExpr = node.rowEnumerator();
                    while(eExpr.hasMoreElements() && !found) 
                    {
                        ColumnExpression colExpr = (ColumnExpression)eExpr.nextElement();
                        String name = colExpr.getNameToken().getStringValue();
                        if(name.equalsIgnoreCase(colName))
                            found = true;
                    }
                }
                // add an equality condition for each same-named column of the joined tables
                for(collxnIEnumerator eArg = node.getArgs().elements(); eArg.hasMoreElements() && found;)
                {
                    TableRef tToJoin = (TableRef)eArg.nextElement();
                    for(collxnIEnumerator eJoinCol = tToJoin.getTableDef().getColumns(); eJoinCol.hasMoreElements();)
                    {
                        ColumnDefinition joinCol = (ColumnDefinition)eJoinCol.nextElement();
                        String joinName = joinCol.getColumnName().getName().getStringValue();
                        if(joinName.equalsIgnoreCase(colName))
                        {
                            // Both sides are qualified by their table tokens so the new column
                            // expressions bind to the intended tables, and they are registered in
                            // the query scope before being used in the condition.
                            parseToken token = new parseToken(tToJoin.getTableToken().getStringValue());
                            QualifiedNameToken qNameToken = new QualifiedNameToken(token, joinCol.getColumnName().getName());
                            ColumnExpression lcol = new ColumnExpression(qNameToken);
                            token = new parseToken(node.getTableRef().getTableToken().getStringValue());
                            qNameToken = new QualifiedNameToken(token, col.getColumnName().getName());
                            ColumnExpression rcol = new ColumnExpression(qNameToken);
                            qscope.addExpression(lcol);
                            qscope.addExpression(rcol);
                            EqualityCondition lEqualityCondition = new EqualityCondition();
                            lEqualityCondition.addOperand(lcol);
                            lEqualityCondition.addOperand(rcol);
                            node.appendOperand(lEqualityCondition);
                        }
                    }

                }

            }

        }

    }

    /**
     * Runs the statement checks on whatever root the compile state holds. Composite and list query
     * expressions are skipped when there is no current query expression, since their blocks are
     * checked block by block in processQueryBlock. Without a current query expression the command
     * must be a SelectCommand, or the cast fails.
     */
    protected void finishCompile(CompileState comp)
        throws dbexcpException
    {
        collxnIEnumerator eRoot = null;
        QueryNodeBase qNode = comp.getQueryExpr();
        if(qNode != null)
            eRoot = qNode.expressionEnumerator();
        else
        {
            QueryExpression lm1 = ((SelectCommand)comp.getCommand()).getQueryExpression();
            if(!(lm1 instanceof CompositeExpression) && !(lm1 instanceof QueryExpression2))
                eRoot = lm1.expressionEnumerator();
        }
        if(eRoot != null)
            checkStatements(eRoot);
    }

    /**
     * Collects the constraint-related plans for the command's target table on its node frame. Rows
     * tagged "B" are loaded first and rows tagged "A" last, with the referential plans and, except
     * for command id 3, the cascade actions built in between.
     */
    protected void processTriggers(CompileState comp)
        throws dbexcpException
    {
        CachedCommand queryCmd = comp.getCommand();
        TableRef target = ((QueryCommand)queryCmd).getTargetTable();
        // The object id and table number of the target definition are the catalog keys passed to
        // every later lookup.
        int objType = target.getTableDef().getObjectId();
        int objId = target.getTableDef().getTableNumber();
        QueryNodeBase queryFrame = (QueryNodeBase)((QueryCommand)queryCmd).getNodeFrame();
        loadRelatedRows(objId, "S", "B", queryFrame);
        processDeferredChecks(objType, objId, queryFrame, target, queryCmd, comp);
        if(queryCmd.getCommandId() != 3)
            executeCascadeActions(objType, objId, queryFrame, target, queryCmd);
        loadRelatedRows(objId, "S", "A", queryFrame);
    }

    /**
     * Hands each bound table with a column handle to the current view context, creating that
     * context on first use. Tables without a handle are ignored. A non-null result of resolve
     * replaces the target reference.
     */
    protected void onTableBound(CompileState comp, TableRef tRef, TableDefinition tTblDef)
        throws dbexcpException
    {
        ColumnDescriptor ldesc = tTblDef.getHandle();
        if(ldesc == null)
            return;
        ViewExpander elist = getViewContext();
        if(elist == null)
        {
            elist = new ViewExpander(comp);
            setViewContext(elist);
        }
        TableRef keep = elist.resolve(tRef, tTblDef, ldesc, getDeferredCheck(), getCommand(), getTargetRef());
        if(keep != null)
            setTargetRef(keep);
    }

    /**
     * Requires a view context to be set already, as onTableBound does for tables with a handle;
     * with none set this call fails on the null context.
     */
    protected void onTableResolved(TableDefinition tTblDef)
        throws dbexcpException
    {
        getViewContext().optimize(tTblDef);
    }

    /**
     * Does nothing when the list has no descriptor. The descriptor is finished only when the list
     * is neither enabled, ordered nor grouped. A grouped list with no owner loses its grouping,
     * while an owner that has a frame of its own becomes grouped, so grouping moves up one level
     * per call.
     */
    private void finalizeQuery(CompileState comp, QueryExpression2 list)
        throws dbexcpException
    {
        QueryDescriptor front = list.getDescriptor();
        if(front == null)
            return;
        if(!list.isEnabled() && !list.isOrdered() && !list.isGrouped())
            front.finish();
        if(list.isGrouped())
        {
            QueryExpression2 owner = list.getFrame().getOwner();
            if(owner == null)
                list.setGrouped(false);
            else
            if(owner.getFrame() != null)
                owner.setGrouped(true);
        }
    }

    /**
     * Rewrites the plan's outer list as operands found in its left list, rebuilds the combined
     * list, and turns off sorting for each buffered function whose cursor column equals a column
     * in the left list. Blocks without a plan are left untouched.
     */
    private void pruneSortKeys(CompositeExpression qblk)
        throws dbexcpException
    {
        QueryCostPlan plan = qblk.getPlan();
        if(plan == null)
            return;
        collxnVector disabled = plan.getLeftList();
        collxnVector sortKeys = plan.getOuterList();
        // resolveSortKeys raises 15020 for any outer entry that cannot be found in the left list,
        // so a failing key stops the compile before the plan is changed.
        collxnVector fixedKeys = resolveSortKeys(sortKeys, disabled);
        plan.setHeads(fixedKeys);
        plan.buildCombined();
        if(disabled.size() > 0)
        {
            collxnIEnumerator efb = plan.getRightList().elements();
            do
            {
                if(!efb.hasMoreElements())
                    break;
                BufferedFunction bufFun = (BufferedFunction)efb.nextElement();
                ColumnExpression cNode = bufFun.getCursorNode();
                if(cNode != null)
                {
                    collxnIEnumerator eExp = disabled.elements();
                    while(eExp.hasMoreElements()) 
                    {
                        Operand expr = (Operand)eExp.nextElement();
                        if(expr instanceof ColumnExpression && ((ColumnExpression)expr).equals(cNode))
                        {
                            bufFun.disableSort();
                            continue;
                        }
                    }
                }
            } while(true);
        }
    }

    /**
     * Maps each entry of expList, in order, to its matching operand in lefts using
     * FunctionCall.findOperand and returns the matches in a new vector. The first entry without a
     * match raises 15020 with that entry's name, which assumes the entry is a column expression.
     */
    private collxnVector resolveSortKeys(collxnVector expList, collxnVector lefts)
        throws dbexcpException
    {
        collxnVector noLefts = new collxnVector();
        for(int i = 0; i < expList.size(); i++)
        {
            Operand oper = (Operand)expList.elementAt(i);
            oper = FunctionCall.findOperand(oper, lefts);
            if(oper == null)
                throw new dbexcpException(15020,((ColumnExpression)expList.elementAt(i)).getNameToken().getStringValue());
            noLefts.addElement(oper);
        }

        return noLefts;
    }

    /**
     * Runs the column-reference check on every operator node of a block.
     */
    private void processSelectItems(collxnIEnumerator qitems)
        throws dbexcpException
    {
        while(qitems.hasMoreElements()) 
        {
            QueryCommandNode qNode = (QueryCommandNode)qitems.nextElement();
            processSelectItem(qNode);
        }
    }

    /**
     * Checks that the operands of one node only use columns of its own table, of tables in its
     * argument list, or correlated columns. Nodes without a table reference are skipped. For nodes
     * of kind 4 the argument tables that are actually referenced are gathered and stored as the
     * node's extras.
     */
    private void processSelectItem(QueryCommandNode node)
        throws dbexcpException
    {
        collxnVector tables = node.getArgs();
        TableRef target = node.getTableRef();
        if(target == null)
            return;
        collxnVector inputs = null;
        if(node.getKind() == 4)
            inputs = new collxnVector();
        collxnIEnumerator efb = node.operandEnumerator();
        while(efb.hasMoreElements()) 
        {
            Expression expr = (Expression)efb.nextElement();
            collectColumnReferences(expr, tables, target, inputs);
        }
        if(inputs != null)
            node.setExtras(inputs);
    }

    /**
     * Walks an expression tree and raises 15032 for a column bound to neither the target table nor
     * any table in tables unless it is correlated. A table is added to inputs only when the match
     * comes from tables, and once per referencing column, so two columns of table U add U twice.
     * Arguments of function calls and function nodes are checked recursively, and other expression
     * kinds are not checked.
     */
    private void collectColumnReferences(Expression expr, collxnVector tables, TableRef target, collxnVector inputs)
        throws dbexcpException
    {
        boolean valid = false;
        if(expr instanceof ColumnExpression)
        {
            ColumnExpression cnode = (ColumnExpression)expr;
            TableRef bound = cnode.getBinding().getTableRef();
            if(bound == target || cnode.isCorrelated())
                valid = true;
            collxnIEnumerator etb = tables.elements();
            while(etb.hasMoreElements() && !valid) 
            {
                TableRef tmp = (TableRef)etb.nextElement();
                if(bound == tmp)
                {
                    valid = true;
                    if(inputs != null)
                        inputs.addElement(tmp);
                }
            }
            if(!valid)
                throwError(15032, cnode.getNameToken());
        } else
        if(expr instanceof FunctionCall)
        {
            collxnIEnumerator efp = ((FunctionCall)expr).getArgEnumerator();
            while(efp.hasMoreElements()) 
            {
                Expression rexpr = (Expression)efp.nextElement();
                collectColumnReferences(rexpr, tables, target, inputs);
            }
        } else
        if(expr instanceof FunctionNode)
        {
            collxnIEnumerator efn = ((FunctionNode)expr).getArgs().elements();
            while(efn.hasMoreElements()) 
            {
                Expression rexpr = (Expression)efn.nextElement();
                collectColumnReferences(rexpr, tables, target, inputs);
            }
        }
    }

    /**
     * Rewrites each source item to the select column it names and records where every select
     * column lands. rcolpos[j] holds the item index that uses select column j; targets lists, per
     * item, the select column index or, for an unmatched item kept as an extra, the operand
     * itself. The result is handed to the block through setSources.
     */
    private void mapSelectColumns(QueryBlock block, CompositeExpression qblk)
        throws dbexcpException
    {
        // rcolpos starts with one null slot per select column, and a null left after the item loop
        // marks a column that no item referenced.
        int icount = qblk.expressionCount();
        collxnVector rcolpos = new collxnVector(icount);
        rcolpos.setSize(icount);
        collxnVector items = block.getItems();
        int n = items.size();
        collxnVector targets = new collxnVector(icount);
        boolean warned = false;
        for(int i = 0; i < n; i++)
        {
            Operand oper = (Operand)items.elementAt(i);
            // a numeric item refers to a select column by its 1-based position
            if(oper instanceof ColumnNode)
            {
                DataValue dv = oper.getValue();
                if((dv instanceof ColumnType) && dv.getPrecision() == 0)
                {
                    int offset = ((ColumnType)dv).intValue2();
                    // A negative position is not treated as a position and falls through to the
                    // name matching below.
                    if(offset >= 0)
                    {
                        // Positions run from 1 to icount, so with 3 select columns an item of 0 or
                        // 4 raises 15007 with that item's token.
                        if(offset == 0 || offset > icount)
                            throwError(15007,(parseToken)block.getTokens().elementAt(i));
                        offset--;
                        oper = qblk.getExpression(offset);
                        block.setItem(oper, i);
                        rcolpos.setElementAt(new Integer(i), offset);
                        targets.addElement(new Integer(offset));
                        continue;
                    }
                }
            }
            boolean found = false;
            for(int j = 0; j < icount; j++)
            {
                boolean match = false;
                Object lexpr = qblk.getExpression(j);
                // Without an alias a column item must be bound and match a select column; with an
                // alias, an unqualified item matching the alias or an item with the same alias
                // counts. The && binds tighter than ||, so the alias-to-alias test holds for
                // qualified items as well.
                if(oper instanceof ColumnExpression)
                {
                    String qname = ((Expression)lexpr).getAlias();
                    if(qname == null)
                    {
                        if((lexpr instanceof ColumnExpression) && ((ColumnExpression)oper).getBinding() != null && ((ColumnExpression)lexpr).matches((ColumnExpression)oper))
                            match = true;
                    } else
                    if(qname.equals(((ColumnExpression)oper).getNameToken().getStringValue()) && ((ColumnExpression)oper).getQualifier() == null || qname.equals(((Expression)oper).getAlias()))
                    {
                        match = true;
                    }
                } else
                if(FunctionCall.sameOperand(oper, (Operand)lexpr))
                    match = true;
                if(!match)
                    continue;
                // A second match is allowed only when it is the same bound column as the first;
                // any other second match makes the item ambiguous and raises 15110 with the item
                // index.
                if(found)
                {
                    Operand prev = block.getItem(i);
                    if((lexpr instanceof ColumnExpression) && (prev instanceof ColumnExpression) && ((ColumnExpression)prev).getBinding() != null && ((ColumnExpression)lexpr).matches((ColumnExpression)prev))
                        continue;
                    String args[] = {
                        (new StringBuffer("")).append(i).toString()
                    };
                    throw new dbexcpException(15110, args
);
                }
                block.setItem((Operand)lexpr, i);
                rcolpos.setElementAt(new Integer(i), j);
                targets.addElement(new Integer(j));
                found = true;
            }

            // An unmatched unbound column raises 15004 with its name and position. An unmatched
            // item is rejected with 15008 when the block is finished, has a plan, or belongs to a
            // list of several blocks, and is otherwise kept as an extra object.
            if(!found)
            {
                if(oper instanceof ColumnExpression && ((ColumnExpression)oper).getBinding() == null)
                {
                    String args[] = {
                        ((ColumnExpression)oper).getNameToken().getStringValue(), (new StringBuffer("")).append(((ColumnExpression)oper).getNameToken().getPosition()).toString()
                    };
                    throw new dbexcpException(15004, args
);
                }
                if(qblk.isFinished() || qblk.getPlan() != null || qblk.getOwner().blockCount() > 1)
                    throw new dbexcpException(15008);
                // The 1015 warning is added to the current session at most once per call, however
                // many items are unmatched.
                if(!warned)
                {
                    dbexcpException warn = new dbexcpException(1015);
                    sessionManager.getSessionManager();
                    sessionManager.getCurrentSession().addWarning(warn);
                    warned = true;
                }
                block.setKeepObjects(true);
                targets.addElement(oper);
            }
        }

        // select columns not referenced by any item are appended after the items
        int adds = 0;
        for(int i = 0; i < icount; i++)
            if(rcolpos.elementAt(i) == null)
            {
                rcolpos.setElementAt(new Integer(n + adds), i);
                adds++;
                targets.addElement(new Integer(i));
            }

        block.setSources(rcolpos, targets);
    }

    /**
     * Gathers the operands of the block's select expressions, and of the plan's filter expression
     * when there is one, into the flat, extra, left and disabled lists that initLists stores on
     * the plan. Any existing plan entries are copied into the left list first. With no plan and
     * nothing placed in the disabled list, the block keeps no plan at all.
     */
    private void buildSortSpec(CompositeExpression qblk)
        throws dbexcpException
    {
        collxnVector flat = new collxnVector();
        collxnVector cleft = new collxnVector();
        collxnVector extras = new collxnVector();
        collxnVector disabled = new collxnVector();
        QueryCostPlan plan = qblk.getPlan();
        if(plan != null)
        {
            for(collxnIEnumerator letb = plan.elements(); letb.hasMoreElements(); cleft.addElement((Operand)letb.nextElement()));
        }
        for(collxnIEnumerator eOper = qblk.expressionEnumerator(); eOper.hasMoreElements(); FunctionCall.collectOperand((Operand)eOper.nextElement(), flat, disabled, extras, false, cleft, qblk.getTableRefs()));
        if(plan == null)
        {
            if(disabled.size() <= 0)
            {
                return;
            } else
            {
                plan = new QueryCostPlan(qblk);
                qblk.setPlan(plan);
                // A plan gets a fixed table only when exactly one buffered function, itself
                // flagged, was collected, the block reads one table and the block's command mode
                // is 0.
                if(disabled.size() == 1 && ((BufferedFunction)disabled.elementAt(0)).isFlagged() && qblk.getTableRefs().size() == 1 && qblk.getCommand().getMode() == 0)
                    plan.setTable((TableRef)qblk.getTableRefs().elementAt(0));
            }
            // The filter expression is checked before its operands are collected, in the same way
            // on both branches, so both lists include the filter's operands.
            FilterExpr jexp = plan.getCommand();
            if(jexp != null)
            {
                checkStatements(jexp.expressionEnumerator());
                for(collxnIEnumerator eRoot = jexp.expressionEnumerator(); eRoot.hasMoreElements(); FunctionCall.collectOperand((Operand)eRoot.nextElement(), flat, disabled, extras, false, cleft, qblk.getTableRefs()));
            }
            plan.initLists(flat, extras, cleft, disabled);
        } else
        {
            FilterExpr jexp = plan.getCommand();
            if(jexp != null)
            {
                checkStatements(jexp.expressionEnumerator());
                for(collxnIEnumerator eRoot = jexp.expressionEnumerator(); eRoot.hasMoreElements(); FunctionCall.collectOperand((Operand)eRoot.nextElement(), flat, disabled, extras, false, cleft, qblk.getTableRefs()));
            }
            plan.initLists(flat, extras, cleft, disabled);
        }
    }

    /**
     * Reorders the plan's left list so the source's sort keys come first and in their own order,
     * followed by the remaining entries in their old order. For example, left list [a, b, c] with
     * sort keys [c, a] becomes [c, a, b]. Only when reordering succeeds are the plan keys set from
     * the source codes and the source marked limited.
     */
    private void reorderSortKeys(CompositeExpression qblk)
        throws dbexcpException
    {
        QueryCostPlan plan = qblk.getPlan();
        QueryBlock block = qblk.getSource();
        if(block == null || plan == null)
            return;
        collxnVector lefts = plan.getLeftList();
        int expCount = lefts.size();
        if(expCount == 0)
            return;
        collxnVector oSpec = block.getSortKeys();
        // A copy is worked on so that the plan's own list is unchanged when the method returns
        // early.
        collxnVector sortExp = lefts.copy();
        collxnVector ordered = new collxnVector(expCount);
        int resolvedCount = oSpec.size();
        int expPos = 0;
        // reorder only when every sort key is a plain column found in the list
        do
        {
            if(expPos >= resolvedCount)
                break;
            Operand oExp = block.resolve(oSpec.elementAt(expPos));
            if(!(oExp instanceof ColumnExpression))
                return;
            ColumnExpression oColExp = (ColumnExpression)oExp;
            boolean bFound = false;
            int endCount = sortExp.size();
            int i = 0;
            while(i < endCount && !bFound) 
            {
                Operand sortOper = (Operand)sortExp.elementAt(i);
                if(sortOper instanceof ColumnExpression && ((ColumnExpression)sortOper).equals(oColExp))
                {
                    bFound = true;
                    ordered.addElement(sortOper);
                    sortExp.removeElementAt(i);
                }
                i++;
            }
            if(!bFound)
                return;
            expPos++;
        } while(true);
        for(int i = 0; i < sortExp.size(); i++)
            ordered.addElement(sortExp.elementAt(i));

        plan.setLeftList(ordered);
        plan.setKeys(block.getCodes());
        block.setLimited(true);
    }

    /**
     * Called only for lists with more than one block. Builds a list-level frame that takes over
     * the source items of block 0, or a frame created because the list is resolved, and attaches
     * it to the list. A finished block 0 is remapped against an empty source, which maps every
     * select column to its own position: with 3 columns rcolpos and targets are both [0, 1, 2].
     * Otherwise the source is detached from the block.
     */
    private void mergeSubqueryResults(QueryExpression2 list)
        throws dbexcpException
    {
        QueryBlock frame = null;
        int outer = 0;
        if(list.isResolved())
            frame = new QueryBlock(list, true);
        CompositeExpression lastItem = list.getBlock(0);
        QueryBlock source = lastItem.getSource();
        if(source != null)
        {
            collxnVector sItems = source.getItems();
            if((outer = sItems.size()) > 0)
            {
                collxnVector sCodes = source.getCodes();
                if(frame == null)
                    frame = new QueryBlock(list, false);
                frame.setItems(sItems);
                frame.setCodes(sCodes);
                frame.setSources(source.getSources(), source.getSortKeys());
                if(lastItem.isFinished())
                {
                    source.setItems(new collxnVector());
                    source.setCodes(new collxnVector());
                    mapSelectColumns(source, lastItem);
                    source.setLimited(false);
                    reorderSortKeys(lastItem);
                } else
                {
                    lastItem.setSource(null);
                }
            }
        }
        if(frame != null)
        {
            // A frame that received no source items is mapped against block 0's select columns
            // here, since no mapping was copied into it.
            if(outer == 0)
                mapSelectColumns(frame, lastItem);
            // Field buffers are built only after the frame's items and mapping are final.
            frame.buildFieldBuffers();
            list.setSource(frame);
        }
    }

    /**
     * Turns each catalog constraint of the table that has SQL text into a command reference on the
     * frame. The text is parsed into a new filter expression, and each parameter must be a column
     * of the target table, or 15018 is raised with the column, table and owner names. For command
     * id 2 every such action is kept; for id 4 one is kept only when a parameter name equals,
     * case-sensitively, one of the command's select column names; other ids keep none.
     */
    private void executeCascadeActions(int objType, int oType, QueryNodeBase frame, TableRef tRef, CachedCommand cmd)
        throws dbexcpException
    {
        for(collxnIEnumerator eConstraint = SystemCatalog.getClassEntries(objType, oType); eConstraint.hasMoreElements();)
        {
            ConstraintDescriptor2 desc = (ConstraintDescriptor2)eConstraint.nextElement();
            ForeignKeyConstraint action = (ForeignKeyConstraint)fillColumnDescriptor(objType, oType, tRef, desc, new ForeignKeyConstraint());
            ConstraintEntry entry = SystemCatalog.findConstraintEntry(objType, oType, desc.getKeyId());
            action.setSqlText(entry.getSqlText());
            // The SQL text is assigned before this test, so a skipped entry still leaves its text
            // on the discarded action object.
            if(entry.getSqlText().equals(""))
                continue;
            FilterExpr jexp = new FilterExpr();
            CompileState lcomp = new CompileState(entry.getSqlText());
            new parseSQLRunStmts(lcomp, jexp);
            collxnIEnumerator elist = lcomp.getParams().getExpressions().elements();
            boolean bValid = false;
            if(cmd.getCommandId() == 2)
                bValid = true;
            while(elist.hasMoreElements()) 
            {
                ColumnExpression lnode = (ColumnExpression)elist.nextElement();
                ColumnDefinition cDef = resolveColumn(lnode, tRef);
                if(cDef == null)
                {
                    Object param[] = new Object[3];
                    param[0] = lnode.getNameToken().getStringValue();
                    param[1] = tRef.getNameToken().getStringValue();
                    param[2] = tRef.getOwnerToken().getStringValue();
                    throw new dbexcpException(15018, param);
                }
                lnode.bind(cDef, tRef);
                ColumnBinding cb = lnode.getBinding();
                // Binding marks the column in its table's row set, so the column is read for every
                // action parsed here, even those not kept.
                cb.getTableRef().getRowSet().markColumn(cb.getColumnId());
                if(cmd.getCommandId() == 4)
                {
                    collxnIEnumerator ollist = ((CommandBase)cmd).getSelectColumns().elements();
                    while(ollist.hasMoreElements()) 
                    {
                        ColumnExpression onode = (ColumnExpression)ollist.nextElement();
                        if(lnode.getNameToken().getStringValue().equals(onode.getNameToken().getStringValue()))
                        {
                            // A parameter matching a select column is flagged and the scan stops
                            // at the first matching column.
                            lnode.setFlagged(true);
                            bValid = true;
                            break;
                        }
                    }
                }
            }
            if(bValid)
            {
                CommandRef cRef = new CommandRef(action, jexp);
                frame.addBinding(cRef);
            }
        }

    }

    /**
     * Returns the name tokens of the columns in a constraint key, in the order the catalog yields
     * the relation entries. Each entry's flags value is used as the column id for the lookup in
     * the table definition.
     */
    private collxnVector getColumnsForKey(int objectType, int objectId, TableRef tRef, int keyId)
        throws dbexcpException
    {
        TableDefinition tTableDef = tRef.getTableDef();
        collxnVector list = new collxnVector();
        for(collxnIEnumerator eEntries = SystemCatalog.getRelationEntries(objectType, objectId, keyId); eEntries.hasMoreElements();)
        {
            SysIndexColumnRow idxCol = (SysIndexColumnRow)eEntries.nextElement();
            ColumnDefinition cDef = tTableDef.findColumnById(idxCol.getFlags());
            QualifiedNameToken qNameToken = cDef.getColumnName();
            list.addElement(qNameToken);
        }

        return list;
    }

    /**
     * Fills the given constraint object with its descriptor and key columns and returns that same
     * object, which lets the caller cast it back to its concrete type.
     */
    private ConstraintDefinition fillColumnDescriptor(int objectType, int objectId, TableRef tRef, ConstraintDescriptor2 desc, ConstraintDefinition action)
        throws dbexcpException
    {
        action.setDescriptor(desc);
        collxnVector list = getColumnsForKey(objectType, objectId, tRef, desc.getKeyId());
        action.setColumns(list);
        return action;
    }

    /**
     * Builds the referential plans for the command when index column list 0 of a new IndexEntry is
     * not empty. The builder is registered as the compile state's resolver before it runs, and its
     * plans, visited tables and affected tables are stored on the frame after releaseAll. Every
     * visited table then gets its own rows tagged "R" reloaded.
     */
    private void processDeferredChecks(int objType, int oType, QueryNodeBase queryFrame, TableRef tRef, CachedCommand cmd, CompileState comp)
        throws dbexcpException
    {
        IndexEntry idxEntry = new IndexEntry();
        collxnVector idxColList = idxEntry.getIndexColumns(0);
        if(idxColList.size() == 0)
            return;
        RiPlanBuilder fMaster = new RiPlanBuilder(cmd);
        comp.setResolver(fMaster);
        fMaster.enter(oType, tRef);
        fMaster.build(idxColList);
        fMaster.releaseAll();
        queryFrame.setResources(fMaster.getPlans(), fMaster.getVisited(), fMaster.getAffected());
        refreshKeyRefs(fMaster.getVisited());
    }

    /**
     * Loads rows for the table number with no table reference; the "B" list becomes the frame's
     * right keys and any other tag fills its left keys.
     */
    private void loadRelatedRows(int oType, String bound, String msg, QueryNodeBase maskExp)
        throws dbexcpException
    {
        collxnVector cList = loadTriggers(oType, bound, msg, (TableRef)null);
        if(msg.equals("B"))
            maskExp.setRightKeys(cList);
        else
            maskExp.setLeftKeys(cList);
    }

    /**
     * For each table, rows tagged "R" and "B" become its projection keys and rows tagged "R" and
     * "A" become its sort keys, both looked up by the table's schema type.
     */
    private void refreshKeyRefs(collxnVector tables)
        throws dbexcpException
    {
        collxnIEnumerator etb = tables.elements();
        while(etb.hasMoreElements()) 
        {
            TableRef tmp = (TableRef)etb.nextElement();
            collxnVector curList = loadTriggers(tmp.getSchemaType(), "R", "B", tmp);
            tmp.setProjectionKeys(curList);
            curList = loadTriggers(tmp.getSchemaType(), "R", "A", tmp);
            tmp.setSortKeys(curList);
        }
    }
}
