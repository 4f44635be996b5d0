package com.taldevex.view;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.command.ConstraintCommand;
import com.taldevex.command.WhereClause;
import com.taldevex.compile.ParseContext;
import com.taldevex.cview.CreateViewCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableDef;
import com.taldevex.def.ColumnDescriptor;
import com.taldevex.def.ResolutionScope;
import com.taldevex.exp.AbstractExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.CompositeExpression;
import com.taldevex.exp.QueryExpression;
import com.taldevex.exp.ParameterSlot;
import com.taldevex.optdirect.OptionSet;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.QueryBlockContext;
import com.taldevex.qexp.QueryScope;
import com.taldevex.qexp.QueryNodeBase;
import com.taldevex.qexp.ExecContext;
import com.taldevex.qexp.QueryBlockSet;
import com.taldevex.qexp.ConditionSpec;
import com.taldevex.qexp.JoinSpec;
import com.taldevex.ref.RowHandle;
import com.taldevex.ref.ColumnRef;
import com.taldevex.ref.TransactionalTableRef;
import com.taldevex.select.SelectCommand;
import com.taldevex.select.SelectParser;
import com.taldevex.select.SelectExecutor;

/**
 * Builds the query for a view reference of an enclosing query and
 * either merges it into the enclosing query or substitutes it for
 * the reference.
 */
public class ViewBuilder
{
    // ParseContext of the enclosing query
    private ParseContext context;
    // references whose view queries are merged into the enclosing query
    private collxnVector candidates = new collxnVector();
    // view queries of the candidates, at the same positions
    private collxnVector candidateQueries = new collxnVector();
    // the query set parsed from the view text
    private QueryBlockSet rootSelect = null;
    // first query of rootSelect
    private QueryScope currentQuery = null;

    /**
     * Initializes a new instance of <code>ViewBuilder</code>
     * with the specified <code>ParseContext</code>.
     * @param context <code>ParseContext</code> of the enclosing query.
     */
    public ViewBuilder(ParseContext context)
    {
        this.context = context;
    }

    /**
     * Returns the references whose view queries are merged.
     * @return <code>collxnVector</code> of <code>RowHandle</code>s.
     */
    public collxnVector getCandidates()
    {
        return candidates;
    }

    /**
     * Builds the view query for the specified reference and either
     * registers it as a merge candidate or substitutes it for the reference.
     * @param ref <code>RowHandle</code> being rewritten.
     * @param tableDef <code>TableDef</code> bound to the reference.
     * @param cd <code>ColumnDescriptor</code> holding the query text.
     * @param atColBoundary boolean passed on to the executor.
     * @param subquery command passed on to the executor together with <code>rowRef</code>.
     * @param rowRef row reference, or <code>null</code>.
     * @return the first reference of the view query when <code>ref</code> is
     * the row reference of an update, insert or delete and <code>rowRef</code>
     * is <code>null</code>; <code>null</code> otherwise.
     */
    public RowHandle applyRewrite(RowHandle ref, TableDef tableDef,
        ColumnDescriptor cd, boolean atColBoundary,
        Command subquery, RowHandle rowRef)
        throws dbexcpException
    {
        RowHandle resultRef = null;
        // command of the enclosing query
        Command command = context.getCommand();
        int cmdId = command.getCommandId();
        boolean isIndexed = false;
        boolean effAtColBoundary = atColBoundary;
        // For command ids 2, 3 and 4, the cast is reached only after the id check. The block
        // applies only when ref is that command's own row reference.
        if ((cmdId == 2
        || cmdId == 4
        || cmdId == 3)
        && ref == ((ConstraintCommand) command).getRowRef())
        {
            // On that path a descriptor that is not marked not-null is rejected with 15068.
            if (!cd.isNotNull())
                throw new dbexcpException(15068);
            if (atColBoundary)
                ref.setDirty(true);
            // Null flag "C" forces the column boundary on even when the caller passed false.
            if (cd.getNullFlag().equals("C"))
                effAtColBoundary = true;
            isIndexed = true;
        }
        // Sets rootSelect and currentQuery. This must run before the first reference is read and
        // before canUseDirectly.
        buildQuery(tableDef, cd, effAtColBoundary, subquery, rowRef, command);
        if (isIndexed && rowRef == null)
            resultRef = (RowHandle)currentQuery.getReferences().firstElement();
        // merge the view query later if it can stand for the reference,
        // otherwise substitute it for the reference now
        if (canUseDirectly(ref) && !cd.isDirty())
        {
            // candidates and candidateQueries must stay the same length and in step.
            // mergeCandidates and findCandidateQuery pair them by index.
            candidates.addElement(ref);
            candidateQueries.addElement(currentQuery);
        }
        else
        {
            // A query that cannot be merged replaces the reference right away as a derived table.
            substituteRef(ref, tableDef);
        }
        return resultRef;
    }

    /**
     * Merges the queries in <code>candidateQueries</code>
     * into the select expression of the <code>ParseContext</code>.
     */
    public void mergeCandidates() throws dbexcpException
    {
        QueryScope qset = context.getSelectExpr();
        // number of references in the current query before merging
        int instance = qset.getReferences().size();
        // position at which merged groups are inserted
        int insertionPoint = 0;
        collxnVector refsInQuery = qset.getGroups();
        // The enclosing query is rewritten before any candidate content is copied in, so these
        // passes see only what it already held.
        resolveQueryRefs(qset);
        collectSubqueryRefs(qset);
        collxnIEnumerator queryIt = candidateQueries.elements();
        for (int i = 0; i < candidateQueries.size(); i++)
        {// get the merge candidate's query block
            QueryScope query = (QueryScope) candidateQueries.elementAt(i);
            copyElements(query.getCommand().elements(), qset.getCommand().getItems());
            collxnIEnumerator cjIt = query.groupEnumerator();
            while (cjIt.hasMoreElements())
                refsInQuery.insertElementAt(cjIt.nextElement(), insertionPoint++);
            // Child and sub blocks are appended at the end, in candidate order.
            copyElements(query.childEnumerator(), qset.getChildBlocks());
            copyElements(query.subBlockEnumerator(), qset.getSubBlocks());
            // merge the plans if either query has one
            OptionSet rootPlan = query.getPlan(), qsetplan = qset.getPlan();
            if (rootPlan != null || qsetplan != null)
            {
                if (qsetplan == null)
                {
                    // When only the candidate has a plan, an empty one is created so mergeFrom has
                    // a target. rootPlan may be null when only the enclosing query has one.
                    qsetplan = new OptionSet();
                    qset.setPlan(qsetplan);
                }
                // instance is the reference count taken before resolveQueryRefs expanded any
                // references.
                qsetplan.mergeFrom(rootPlan, (RowHandle) candidates.elementAt(i), instance, qset, query);
            }
        }
    }

    /**
     * Always returns <code>false</code>.
     */
    public boolean isMergeable()
    {
        return false;
    }

    public void reset() {}

    public void cleanup() {}

    public void release() {}

    /**
     * Creates a view for the specified table from the query set
     * built by this builder.
     * @param tableDef Table the view is created for.
     */
    public void outputTo(TableDef tableDef)
        throws dbexcpException
    {
        CreateViewCommand command = new CreateViewCommand();
        // Uses the query set from the most recent buildQuery.
        command.setQueryExpression(rootSelect);
        command.createView(tableDef);
    }

    private void buildQuery(TableDef tableDef,
        ColumnDescriptor cd, boolean atColBoundary,
        Command subquery, RowHandle rowRef, Command command)
        throws dbexcpException
    {
        // The view's query text is stored in the descriptor's remarks.
        String querysql = cd.getRemarks();
        ParseContext newContext = new ParseContext(querysql);
        SelectCommand selectCmd = new SelectCommand();
        newContext.setCommand(selectCmd);
        SelectParser parser = new SelectParser();
        parser.setParseContext(newContext);
        parser.setCurrentParser(parser);
        rootSelect = parser.parseQuerySet(newContext);
        selectCmd.setQueryExpression(rootSelect);
        // Only the first query of the set is tracked. canUseDirectly rejects sets with more than
        // one query.
        currentQuery = rootSelect.getQuery(0);
        SelectExecutor executor = new SelectExecutor();
        executor.setViewQuery(true);
        executor.setColumnBoundary(atColBoundary);
        if (rowRef != null)
        {
            // The row reference and source command are set only together.
            executor.setRowRef(rowRef);
            executor.setSourceCommand(subquery);
        }
        executor.prepareQuerySet(newContext, rootSelect);
        // put the parameters of the view query into the resolved
        // parameter slots of the command, in order
        collxnVector selectParams = selectCmd.getItems(), commandParams = null;
        // Each view parameter takes the next resolved slot of the command, in order, and
        // unresolved slots are skipped. With command slots [resolved, unresolved, resolved] and
        // view parameters [a, b], the result is [a, unresolved, b].
        if (selectParams != null)
        {
            commandParams = command.getItems();
            int p = 0;
            for (int i = 0; i < selectParams.size(); i++)
            {
                ParameterSlot selectParam = (ParameterSlot) selectParams.elementAt(i);
                boolean loneWolf = false;
                // loneWolf stops the search once a slot has been filled. p is not reset, so no
                // slot is filled twice.
                while (p < commandParams.size() && !loneWolf)
                {
                    ParameterSlot commandParam = (ParameterSlot) commandParams.elementAt(p);
                    if (commandParam.isResolved())
                    {
                        commandParams.setElementAt(selectParam, p);
                        loneWolf = true;
                    }
                    p++;
                }
            }
        }
    }

    // Determines whether the view query can be merged in place of
    // the reference.
    private boolean canUseDirectly(RowHandle ref)
    {
        // Merging in place is refused for sets of several queries and for queries that are done or
        // have a limit or predicate.
        if (rootSelect.queryCount() > 1)
            return false;
        QueryScope current = currentQuery;
        if (currentQuery.isDone())
            return false;
        if (currentQuery.getLimit() != null)
            return false;
        if (currentQuery.getPredicate() != null)
            return false;
        // A materialized reference can be merged only into a single-reference view with no command
        // items.
        if (ref.isMaterialized()
        && (currentQuery.getReferences().size() > 1
        || currentQuery.getCommand().count() > 0))
            return false;
        return true;
    }

    // Replaces candidate references in the reference lists of the query
    // by the references of their view queries.
    private void resolveQueryRefs(QueryScope query)
        throws dbexcpException
    {
        // Expands candidates in the resolution block refs, in the reference list, and in each
        // group's item list.
        expandRefs(query.getTableDef().getRefs());
        expandRefs(query.getReferences());
        collxnIEnumerator groupIt = query.groupEnumerator();
        while (groupIt.hasMoreElements())
        {
            ConditionSpec crossJoin = (ConditionSpec)groupIt.nextElement();
            expandRefs(crossJoin.itemVector());
            RowHandle primary = crossJoin.getReference();
            // Temporary or uncatalogued drivers are never candidates, so they are left as they
            // are.
            if (primary.getTableDef().getCatalogEntry() == null
            || primary.isTemporary())
                continue;
            collxnVector v = new collxnVector();
            v.addElement(primary);
            expandRefs(v);
            // a reference expanded to several has no single replacement
            if (v.size() > 1)
                crossJoin.setReference((RowHandle) null);
            else
                crossJoin.setReference((RowHandle)v.elementAt(0));
        }
    }

    // check to see if we have a candidate replacement,
    // replace with each of the references in that query's set
    private void expandRefs(collxnVector refs)
        throws dbexcpException
    {
        for (int i = 0; i < refs.size(); i++)
        {
            RowHandle ref = (RowHandle) refs.elementAt(i);
            QueryScope currentQuery = findCandidateQuery(ref);
            // if there is one, the original reference is replaced
            // by all of its references
            if (currentQuery != null)
            {
                // The first replacement overwrites position i and the rest are inserted after it,
                // e.g. [A, X, B] with X giving [P, Q] becomes [A, P, Q, B]. Scanning then resumes
                // at B.
                int p = i;
                collxnIEnumerator qsIt = currentQuery.referenceEnumerator();
                while (qsIt.hasMoreElements())
                {
                    RowHandle replace = (RowHandle) qsIt.nextElement();
                    if (p == i)
                    {
                        if (ref.isMaterialized())
                            replace.setMaterialized(true);
                        refs.setElementAt(replace, p++);
                    }
                    else
                        refs.insertElementAt(replace, p++);
                }
                // advance past the inserted elements
                i = p - 1;
            }
        }
    }

    // returns the candidate query that composes the given reference
    private QueryScope findCandidateQuery(RowHandle ref)
    {
        // Candidates are matched by identity, never by name.
        if (ref.getTableDef().getCatalogEntry() == null || ref.isTemporary())
            return null;
        for (int i = 0; i < candidates.size(); i++)
            if (ref == (RowHandle) candidates.elementAt(i))
                return (QueryScope)candidateQueries.elementAt(i);
        return null;
    }

    // appends all elements of iter to vec
    private void copyElements(collxnIEnumerator iter, collxnVector vec)
        throws dbexcpException
    {
        while (iter.hasMoreElements())
            vec.addElement(iter.nextElement());
    }

    // Replaces column references to candidates in all expression
    // lists of the query and of its nested queries.
    private void collectSubqueryRefs(QueryScope query)
        throws dbexcpException
    {
        replaceOuterRefs(query.getExpressions());
        replaceOuterRefs(query.getCommand().getItems());
        collxnIEnumerator groupIt = query.groupEnumerator();
        while (groupIt.hasMoreElements())
        {
            ConditionSpec clause = (ConditionSpec) groupIt.nextElement();
            replaceOuterRefs(clause.getConditionExpressions());
        }
        JoinSpec predicate = query.getPredicate();
        if (predicate != null)
        {
            replaceOuterRefs(query.getPredicate());
            WhereClause command = predicate.getCommand();
            if (command != null)
                replaceOuterRefs(command.getItems());
        }
        QueryBlockContext limitSpec = query.getLimit();
        if (limitSpec != null)
            replaceOuterRefs(limitSpec.getItems());
        // nested queries and query sets
        collxnIEnumerator childIt = query.childEnumerator();
        while (childIt.hasMoreElements())
        {
            ExecContext c = (ExecContext) childIt.nextElement();
            if (c instanceof QueryScope)
            {
                collectSubqueryRefs((QueryScope) c);
                continue;
            }
            QueryBlockSet qs = (QueryBlockSet) c;
            collxnIEnumerator qIt = qs.queryEnumerator();
            while (qIt.hasMoreElements())
            {
                QueryScope q = (QueryScope) qIt.nextElement();
                collectSubqueryRefs(q);
            }
        }
    }

    // replaces column expressions referring to a candidate by the
    // corresponding expression of the candidate query
    private void replaceOuterRefs(collxnVector outer)
    {
        for (int i = 0; i < outer.size(); i++)
        {
            Expression xpr = (Expression)outer.elementAt(i);
            if (xpr instanceof ColumnExpression)
            {
                Expression replace = resolveOuterRef((ColumnExpression) xpr);
                if (replace != null)
                {
                    ColumnExpression qualExp = (ColumnExpression) xpr;
                    // The replacement takes the column's exposed name, or its name token if it has
                    // none, so the visible column name is kept.
                    parseToken exposedName = qualExp.getExposedName();
                    if (exposedName == null)
                        exposedName = qualExp.getNameToken();
                    ((AbstractExpression) replace).setExposedName(exposedName);
                    outer.setElementAt(replace, i);
                }
            }
            else
                replaceInExpr(xpr, null, 0);
        }
    }

    private Expression resolveOuterRef(ColumnExpression colrex)
    {
        Expression replace = null;
        ColumnRef cref = colrex.getColumnRef();
        if (cref != null && cref.getTable() != null)
        {
            QueryNodeBase replaceQuery = findCandidateQuery(cref.getTable());
            if (replaceQuery != null)
            {// replace the reference by the candidate query's expression
                // The column index must match the position of the view column in the candidate
                // query's expression list.
                replace = (Expression)replaceQuery.getExpressions().elementAt(colrex.getColumnIndex());
                if (colrex.isOuterRef() && replace instanceof ColumnExpression)
                {   // use a copy of the column expression
                    // Only outer references get a copy. Others share the candidate's expression,
                    // so setting the outer flag never changes the candidate query.
                    replace = ((ColumnExpression)replace).copy();
                    // and mark the copy as an outer reference
                    ((ColumnExpression)replace).setOuterRef(true);
                }
            }
        }
        return replace;
    }

    // checks a type of expression for references
    private void replaceInExpr(Expression expr, Expression parent, int index)
    {
        // A column with no composite or query-expression parent is not replaced here. Top-level
        // columns are handled by replaceOuterRefs.
        if (expr instanceof ColumnExpression)
        {
            Expression replace = resolveOuterRef((ColumnExpression) expr);
            if (replace != null)
            {
                if (parent instanceof CompositeExpression)
                    ((CompositeExpression)parent).setChild(index, replace);
                else
                    if (parent instanceof QueryExpression)
                        ((QueryExpression)parent).setArgument(index, replace);
            }
        }
        else
            if (expr instanceof CompositeExpression)
            {
                CompositeExpression opExpr = (CompositeExpression) expr;
                int exprs = opExpr.childCount();
                for (int i = 0; i < exprs; i++)
                {
                    Expression term = opExpr.childAt(i);
                    replaceInExpr(term, expr, i);
                }
            }
            else
                if (expr instanceof QueryExpression)
                {
                    QueryExpression funcExp = (QueryExpression) expr;
                    int args = funcExp.getArgumentCount();
                    for (int i = 0; i < args; i++)
                    {
                        Expression term = funcExp.getArgument(i);
                        replaceInExpr(term, expr, i);
                    }
                }
    }

    private void substituteRef(RowHandle ref, TableDef tableDef)
        throws dbexcpException
    {
        QueryScope parentQuerySet = context.getSelectExpr();
        ResolutionScope querySetResolutionBlock =
            parentQuerySet.getTableDef();
        // The view query becomes a sub block of the enclosing query, and the new reference points
        // at it as a derived table.
        parentQuerySet.addSubBlock(rootSelect);
        TransactionalTableRef replacement = new TransactionalTableRef(ref, tableDef);
        replacement.setQuery(rootSelect);
        replacement.setDerived(true);
        if (ref.isMaterialized())
            replacement.setMaterialized(true);
        replaceInVector(ref, replacement, querySetResolutionBlock.getRefs());
        parseToken refToken = ref.getOwnerToken();
        // The old entry is removed first, so the owner token maps only to the replacement.
        querySetResolutionBlock.removeRef(refToken);
        querySetResolutionBlock.putRef(refToken, replacement);
        replaceInVector(ref, replacement, parentQuerySet.getReferences());
        collxnIEnumerator crossJoins = parentQuerySet.groupEnumerator();
        while (crossJoins.hasMoreElements())
        {
            ConditionSpec crossJoin = (ConditionSpec)crossJoins.nextElement();
            collxnVector joinRefs = crossJoin.itemVector();
            replaceInVector(ref, replacement, joinRefs);
            // A group whose driver is the old reference is switched to the replacement.
            RowHandle driver = crossJoin.getReference();
            if (driver == ref)
                crossJoin.setReference(replacement);
        }
    }

    private void replaceInVector(RowHandle oldRef,
        RowHandle replacement, collxnVector elements)
    {
        RowHandle element = null;
        for (int i = 0; i < elements.size(); i++)
            if ((RowHandle) elements.elementAt(i) == oldRef)
                elements.setElementAt(replacement, i);
    }
}
