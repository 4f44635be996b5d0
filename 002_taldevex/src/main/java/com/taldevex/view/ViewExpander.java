package com.taldevex.view;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.command.QueryCommand;
import com.taldevex.command.JoinSpec;
import com.taldevex.compile.CompileContext;
import com.taldevex.cview.CreateViewCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.ColumnDescriptor;
import com.taldevex.def.SymbolTable;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.Operand;
import com.taldevex.exp.FunctionCall;
import com.taldevex.exp.FunctionNode;
import com.taldevex.exp.TypedOperand;
import com.taldevex.optdirect.OptDirectives;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.GroupByClause;
import com.taldevex.qexp.CompositeExpression;
import com.taldevex.qexp.SelectExpression;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.qexp.CompoundQuery;
import com.taldevex.qexp.Join;
import com.taldevex.qexp.NestedComposite;
import com.taldevex.ref.TableRef;
import com.taldevex.ref.ColumnRef;
import com.taldevex.ref.ViewTableRef;
import com.taldevex.select.SelectContext;
import com.taldevex.select.SelectParser;
import com.taldevex.select.SelectChecker;

/**
 * Expands the views referenced by one compiling query. Each view is either merged into the query,
 * its tables and conditions spliced in, or bound to a view table ref that runs the view's own
 * query.
 */
public class ViewExpander {


    //**************************************************************
    //         private VARIABLES
    //**************************************************************

    private CompileContext compiler;
    /**
     * Parallel to contexts: the ref at index i was merged using the sub-query at index i. Both
     * grow together in resolve(), and findContext() and mergeAll() rely on the indexes matching.
     */
    private collxnVector refs = new collxnVector();
    private collxnVector contexts = new collxnVector();

    /**
     * Overwritten by each parseQuery() call, so it holds only the most recently parsed view query.
     * canDirectMerge(), bindRef() and optimize() read it right after that parse.
     */
    private CompoundQuery root = null;
    private CompositeExpression current = null;


    //**************************************************************
    //         CONSTRUCTOR
    //**************************************************************

    public ViewExpander(CompileContext pCompiler) {
        compiler = pCompiler;
    }


    //**************************************************************
    //         PUBLIC METHODS
    //**************************************************************

    public collxnVector getRefs() {
        return refs;
    }


    //
    //  Parse the query of a referenced view and either record it for
    //  merging or bind the ref to it. When the view is the target of
    //  the current command and no modification ref was given, the
    //  first table ref of the view query is returned.
    //
    public TableRef resolve(
        TableRef pRef, TableDefinition pViewDef, ColumnDescriptor pColumnDesc, boolean pQuotedIdentifier, CachedCommand pModifyCommand, TableRef pModRef
    ) throws dbexcpException {

        boolean makeMergeable = false;

        // The command id and the target ref are taken from the outer command, not from the view
        // query.
        CachedCommand viewerStmt = compiler.getCommand();
        int viewerStmtId = viewerStmt.getCommandId();

        TableRef targetRef = null;

        //
        //  The view is the target table of the viewing command.
        //
        if ((viewerStmtId == 2 ||
             viewerStmtId == 4 ||
             viewerStmtId == 3) &&
            (pRef == ((QueryCommand) viewerStmt).getTargetRef())) {

            // A view used as the target must have its hidden flag set, otherwise error 15068 is
            // raised.
            if (pColumnDesc.isHidden() == false) {
                throw new dbexcpException(15068);
            }

            // Uses the flag value passed in, before the next step may force it to true.
            if (pQuotedIdentifier) {
                pRef.setForUpdate(true);
            }

            // A nullable flag of "C" forces column marking in the type check even when the caller
            // passed false.
            if (pColumnDesc.getNullableFlag().equals("C")) {
                pQuotedIdentifier = true;
            }

            makeMergeable = true;
        }

        parseQuery(
            pViewDef, pColumnDesc, pQuotedIdentifier, pModifyCommand, pModRef, viewerStmt
        );

        // The first table ref of the view query is handed back only when the view is the target
        // and no modification ref was given; otherwise null is returned.
        if (makeMergeable && pModRef == null) {
            targetRef = (TableRef) current.getTableRefs().firstElement();
        }

        // A merged ref is recorded together with its sub-query, at the same index in refs and
        // contexts. Anything else becomes a bound view table ref right away.
        if (canDirectMerge(pRef) && !pColumnDesc.isModified()) {
            refs.addElement(pRef);
            contexts.addElement(current);
        }
        else {
            //  The current sub-query cannot be merged into the
            //  current query, so the ref is bound to it instead.
            bindRef(pRef, pViewDef);
        }

        return targetRef;
    }


    //
    //  This method merges the saved view sub-queries into the
    //  current query, using the refs and their contexts recorded
    //  by resolve( ).
    //
    public void mergeAll() throws dbexcpException {

        CompositeExpression target = compiler.getComposite();
        // The number of table refs before expansion. mergeWith() receives it as a base position
        // for every merged sub-query.
        int refPos = target.getTableRefs().size();
        int tablePos = 0;

        collxnIEnumerator colls;
        collxnVector joins = target.getJoinList();

        // Table refs are flattened before column links are replaced. resolveLink() looks refs up
        // by identity in refs, so this works whichever order the two run in.
        expandRefs(target);
        collectRefs(target);

        contexts.elements();

        //
        //  Merge all of the saved sub-queries into the target query.
        //
        for (int i = 0; i < contexts.size(); ++i) {
            CompositeExpression subquery = (CompositeExpression) contexts.elementAt(i);

            // Appends the view's conditions to the outer WHERE, so they combine with the existing
            // conditions.
            addAll(subquery.getWhere().enumerateConditions(), target.getWhere().getConditions());

            colls = subquery.getJoins();
            while (colls.hasMoreElements()) {
                // The view's joins go to the front of the outer join list, in order. tablePos
                // keeps counting across all sub-queries, so the joins of later views follow those
                // of earlier ones.
                joins.insertElementAt(colls.nextElement(), tablePos++);
            }

            addAll(subquery.getSubqueries(), target.getSubqueryList());
            addAll(subquery.getOuterRefs(), target.getOuterRefList());

            //
            //  Merging optimizer directives is handled separately
            //
            OptDirectives subqueryOpts = subquery.getOptDirectives();
            OptDirectives queryOpts = target.getOptDirectives();
            // Directives are merged whenever either side has some. An empty directive set is
            // created on the target first if it has none.
            if ((subqueryOpts != null) || (queryOpts != null)) {
                if (queryOpts == null) {
                    queryOpts = new OptDirectives();
                    target.setOptDirectives(queryOpts);
                }
                queryOpts.mergeWith(
                    subqueryOpts, (TableRef) refs.elementAt(i), refPos, target, subquery
                );
            }
        }
    }


    //
    //  These methods have no work to do here.
    //
    public boolean isPending() {
        return false;
    }

    public void reset() {
    }

    public void finish() {
    }

    public void release() {
    }

    //
    //  Define the columns of a view from the parsed view query.
    //
    public void optimize(TableDefinition viewToOptimize) throws dbexcpException {
        CreateViewCommand viewDefn = new CreateViewCommand();
        viewDefn.setQuery(root);
        viewDefn.defineColumns(viewToOptimize);
    }


    //**************************************************************
    //         PRIVATE METHODS
    //**************************************************************

    //
    //  Parse the query text of a referenced view, keep its first
    //  composite as the current sub-query and type-check it.
    //
    private void parseQuery(
        TableDefinition pViewDef, ColumnDescriptor pColumnDesc, boolean pQuotedIdentifier,
        CachedCommand pModifyCommand, TableRef pModRef, CachedCommand pViewerStmt
    ) throws dbexcpException {

        // The view's query text is stored as the column descriptor's default value.
        String viewQuery = pColumnDesc.getDefaultValue();

        //
        //  Now, parse the view query in its own compile context
        //
        CompileContext viewCompiler = new CompileContext(viewQuery);

        SelectContext registrar = new SelectContext();
        viewCompiler.setSelectContext(registrar);

        SelectParser parser = new SelectParser();
        parser.setCompileContext(viewCompiler);
        // The parser is given itself as its query expression parser.
        parser.setQexpParser(parser);

        // root is replaced here, which drops the previously parsed view query.
        root = parser.parse(viewCompiler);
        registrar.setQuery(root);

        //
        //  select at pos 0
        //
        current = root.getComposite(0);

        SelectChecker typeChecker = new SelectChecker();
        typeChecker.setNested(true);
        typeChecker.setMarkColumns(pQuotedIdentifier);

        if (pModRef != null) {
            typeChecker.setModifyRef(pModRef);
            typeChecker.setModifyCommand(pModifyCommand);
        }

        //
        //  Check column types for sub-query
        //
        typeChecker.check(viewCompiler, root);

        //
        //  Put the parameters of the view query into the free
        //  parameter slots of the viewing command, in order.
        //
        collxnVector subqueryParms = registrar.getParameters();
        if (subqueryParms != null) {

            int i, pos = 0, bound;
            collxnVector queryParms = pViewerStmt.getParameters();

            TypedOperand newParm, oldParm = null;
            Object ref, host = null;

            for (int j = 0; j < subqueryParms.size(); ++j) {

                newParm = (TypedOperand) subqueryParms.elementAt(j);

                bound = 0;
                // Stops at the first placeholder. pos then points just past that slot.
                for (i = pos; (i < queryParms.size()) && (bound == 0); ++i) {
                    oldParm = (TypedOperand) queryParms.elementAt(i);
                    if (oldParm.isPlaceholder()) {
                        queryParms.setElementAt(newParm, i);
                        bound = 1;
                    }
                }
                pos = i;
            }
        }
    }

    //**************************************************************
    //         MERGE - RELATED METHODS
    //**************************************************************

    //
    //  Determine if the current sub-query is mergable to our
    //  query. If it is not SPJ or has multiple sub-query parts,
    //  then we cannot directly merge it.
    //
    private boolean canDirectMerge(TableRef baseRef) {

        // A compound view query, such as a set operation with more than one composite, is never
        // merged.
        if (root.getCompositeCount() > 1) {
            return false;
        }

        CompositeExpression expr = current;

        if (current.isDistinct()) {
            return false;
        }
        else if (current.getGroupBy() != null) {
            return false;
        }
        else if (current.getNested() != null) {
            return false;
        }
        else if (
            baseRef.isOuter() &&
            ((current.getTableRefs().size() > 1) || (current.getWhere().getConditionCount() > 0))
            ) {
            return false;
        }

        return true;
    }


    //  Replace refs to merged views in the symbol table, the table
    //  ref list and the joins with the table refs of the view queries.
    //
    private void expandRefs(CompositeExpression pTarget) throws dbexcpException {

        collxnVector refs = pTarget.getSymbolTable().getTableRefs();
        flattenRefs(refs);

        refs = pTarget.getTableRefs();
        flattenRefs(refs);

        collxnIEnumerator joins = pTarget.getJoins();
        while (joins.hasMoreElements()) {

            Join join = (Join) joins.nextElement();

            refs = join.getTableRefs();
            flattenRefs(refs);

            TableRef joinRef = join.getTableRef();
            // A join's own single ref is replaced only when it is an unbound view ref.
            if (joinRef.getTableInfo().getView() != null && !joinRef.isBound()) {

                refs = new collxnVector();
                refs.addElement(joinRef);

                flattenRefs(refs);

                //
                //  If the ref expanded to more than one table ref,
                //  the join loses its single ref; otherwise it
                //  points to the one expanded ref.
                //
                if (refs.size() > 1) {
                    // A ref that expands to several tables cannot be the join's single ref, so
                    // that ref is cleared.
                    join.setTableRef((TableRef) null);
                }
                else {
                    join.setTableRef((TableRef) refs.elementAt(0));
                }
            }
        }
    }


    //
    //  Replace each ref to a merged view with the table refs of the
    //  view's query. The first replacing ref takes over the outer
    //  flag of the replaced one.
    //
    private void flattenRefs(collxnVector pRefs) throws dbexcpException {

        for (int i = 0; i < pRefs.size(); ++i) {

            TableRef tabRef = (TableRef) pRefs.elementAt(i);
            CompositeExpression context = findContext(tabRef);

            if (context != null) {

                int insertPos = i;
                collxnIEnumerator aliases = context.enumerateTableRefs();

                while (aliases.hasMoreElements()) {
                    TableRef aliasRef = (TableRef) aliases.nextElement();
                    if (insertPos == i) {
                        if (tabRef.isOuter()) {
                            aliasRef.setOuter(true);
                        }
                        pRefs.setElementAt(aliasRef, insertPos++);
                    }
                    else {
                        pRefs.insertElementAt(aliasRef, insertPos++);
                    }
                }
                // Moves the loop index to the last inserted ref so the loop continues with the
                // element after it. A view with no tables keeps its ref unchanged.
                i = Math.max(i, insertPos - 1);
            }
        }
    }


    //
    //  Find the saved sub-query of a view ref, or null if the ref
    //  is not one of the merged views.
    //
    private CompositeExpression findContext(TableRef pTableRef) {

        // Bound refs already point at a view table ref and are never looked up here.
        if (pTableRef.getTableInfo().getView() == null || pTableRef.isBound()) {
            return null;
        }

        CompositeExpression result = null;
        for (int i = 0; i < refs.size(); ++i) {
            // Matching is by identity, not equality.
            if (pTableRef == (TableRef) refs.elementAt(i)) {
                result = (CompositeExpression) contexts.elementAt(i);
                break;
            }
        }
        return result;
    }


    //**************************************************************
    //         GENERIC HELPER METHODS
    //**************************************************************

    private void addAll(collxnIEnumerator src, collxnVector dst) throws dbexcpException {
        while (src.hasMoreElements()) {
            dst.addElement(src.nextElement());
        }
    }

    //**************************************************************
    //         MERGE TOKEN METHODS
    //**************************************************************

    //
    //  Replace column links to merged views throughout a composite
    //  query and its sub-queries.
    //
    private void collectRefs(CompositeExpression pTarget) throws dbexcpException {

        //
        //  First, look for columns in the select list and the conditions
        //
        resolveTokens(pTarget.getSelectList());
        resolveTokens(pTarget.getWhere().getConditions());

        //
        //  Do the same for the join conditions
        //
        collxnIEnumerator joins = pTarget.getJoins();

        while (joins.hasMoreElements()) {
            Join join = (Join) joins.nextElement();
            resolveTokens(join.getConditions());
        }

        //
        //  Examine the nested composite
        //
        NestedComposite targetRel;
        targetRel = pTarget.getNested();
        if (targetRel != null) {

            //
            //  Scan the nested composite first, then its join spec
            //
            collectRefs(pTarget.getNested());

            JoinSpec joinSpec = targetRel.getJoinSpec();
            if (joinSpec != null) {
                resolveTokens(joinSpec.getConditions());
            }
        }


        //
        //  Now do it for the grouping clause
        //
        GroupByClause holder = pTarget.getGroupBy();
        if (holder != null) {
            resolveTokens(holder.getExpressions());
        }

        //
        //  Process sub-queries, which are either single composites
        //  or compound queries made of composites.
        //
        collxnIEnumerator correlatedRefs = pTarget.getSubqueries();
        while (correlatedRefs.hasMoreElements()) {

            QueryExpression subquery =
                (QueryExpression) correlatedRefs.nextElement();

            if (subquery instanceof CompositeExpression) {
                collectRefs((CompositeExpression) subquery);
            }
            else {
                collxnIEnumerator subsubqueries = ((CompoundQuery) subquery).enumerateComposites();
                while (subsubqueries.hasMoreElements()) {

                    subquery =
                        (QueryExpression) subsubqueries.nextElement();

                    collectRefs((CompositeExpression) subquery);
                }
            }
        }
    }


    //
    //  Replace value expressions & conditions with that of the
    //  underlying sub-query
    //
    private void resolveTokens(collxnVector pTokens) {

        ColumnExpression link;

        Operand alias, token;

        parseToken expr;

        for (int i = 0; i < pTokens.size(); ++i) {

            token = (Operand) pTokens.elementAt(i);

            if (token instanceof ColumnExpression) {

                //
                //  Link to a column of a merged view
                //
                link = (ColumnExpression) token;

                alias = resolveLink(link);
                // The view's select expression is given the column's alias token, or its name
                // token if there is none, so the output keeps the outer query's naming.
                if (alias != null) {

                    link = (ColumnExpression) token;
                    if (alias instanceof ColumnExpression && !link.isModifiable()) {
                        alias = ((ColumnExpression) alias).copy();
                    }
                    expr = link.getAliasToken();
                    if (expr == null) {
                        expr = link.getNameToken();
                    }

                    ((Expression) alias).setToken(expr);
                    pTokens.setElementAt(alias, i);
                }
            }
            else {
                //
                //  Traverse non-column expressions
                //
                substituteNode((Operand) token, null, 0);
            }
        }
    }


    //
    //  Find an underlying token based on a link. The key for the
    //  lookup is the table ref and the column position.
    //
    private Operand resolveLink(ColumnExpression pLink) {

        ColumnRef colRef = pLink.getColumnRef();
        if (colRef == null || colRef.getTableRef() == null) {
            return null;
        }

        Operand result = null;

        SelectExpression sib = findContext(colRef.getTableRef());
        if (sib != null) {

            // The column position of the link is used as the index into the view's select list.
            // This assumes the view column order matches its select list.
            result = (Operand)
                sib.getSelectList().elementAt(pLink.getColumnPosition()); //  column position

            if (pLink.isModifiable() && result instanceof ColumnExpression) {
                //
                //  Use a copy of the column, marked as modifiable
                //
                result = ((ColumnExpression) result).copy();
                ((ColumnExpression) result).setModifiable(true);
            }
        }

        return result;
    }


    //
    //  Walks an expression tree and replaces column links to merged
    //  views by the matching select list expressions of the views.
    //
    private void substituteNode(Operand pNode, Operand pParent, int pPosition) {

        if (pNode instanceof ColumnExpression) { // 1 - column

            Operand colTokenValue = resolveLink((ColumnExpression) pNode);
            if (colTokenValue != null) {
                // Only nodes whose parent is a function can be replaced. A column at the top level
                // is handled by resolveTokens().
                if (pParent instanceof FunctionCall) {
                    ((FunctionCall) pParent).setOperand(pPosition, colTokenValue);
                }
                else if (pParent instanceof FunctionNode) {
                    ((FunctionNode) pParent).setOperand(pPosition, colTokenValue);
                }
            }
        }
        else if (pNode instanceof FunctionCall) { // 2 - function

            int operands = ((FunctionCall) pNode).getOperandCount();
            for (int i = 0; i < operands; ++i) {
                substituteNode(((FunctionCall) pNode).getOperand(i), pNode, i);
            }
        }
        else if (pNode instanceof FunctionNode) { // 3 - function node

                int operands = ((FunctionNode) pNode).getOperandCount();
                for (int i = 0; i < operands; ++i) {
                    substituteNode(((FunctionNode) pNode).getOperand(i), pNode, i);
                }
            }
    }


    //**************************************************************
    //         TABLE REF BINDER METHOD
    //**************************************************************

    //
    //  Bind a view ref that cannot be merged to the view's own
    //  query through a new view table ref.
    //
    private void bindRef(TableRef pRef, TableDefinition pViewDef) throws dbexcpException {

        //
        //  This query expression cannot be merged into the current
        //  one, so all references to the view are bound to it.
        //
        CompositeExpression target = compiler.getComposite();
        SymbolTable queryDefs = target.getSymbolTable();

        // The view query is attached as a sub-query of the outer composite.
        target.addSubquery(root);

        //
        //  Build a view table ref from the old one that points
        //  to the view's query.
        //
        ViewTableRef newRef = new ViewTableRef(pRef, pViewDef);

        newRef.setQuery(root);
        newRef.setCommand(compiler.getCommand());

        if (pRef.isOuter()) {
            newRef.setOuter(true);
        }

        //
        //  Replace the entry in the symbol table's ref list
        //
        replaceRef(pRef, newRef, queryDefs.getTableRefs());

        //
        //  Re-register the ref's name with the new ref
        //
        parseToken euid = pRef.getNameToken();

        // The name is undefined before it is defined again, so the name resolves to the new ref.
        queryDefs.undefine(euid);
        queryDefs.define(euid, newRef);

        //
        //  Replace the entry in the table ref list
        //
        replaceRef(pRef, newRef, target.getTableRefs());

        //
        //  Replace entries in joins
        //
        collxnIEnumerator joins = target.getJoins();
        while (joins.hasMoreElements()) {
            Join join = (Join) joins.nextElement();
            replaceRef(pRef, newRef, join.getTableRefs());

            if (join.getTableRef() == pRef) {
                join.setTableRef(newRef);
            }
        }
    }


    //
    //  Replace every occurrence of a table ref in a list with
    //  a new ref
    //
    private void replaceRef(TableRef pOldRef, TableRef pNewRef, collxnVector pExpression) {

        TableRef tokenRef = null;
        for (int i = 0; i < pExpression.size(); ++i) {
            tokenRef = (TableRef) pExpression.elementAt(i);
            if (tokenRef == pOldRef) {
                pExpression.setElementAt(pNewRef, i);
            }
        }
    }


}
