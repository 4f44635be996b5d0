package com.taldevex.query;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.QueryScope;
import com.taldevex.exp.Expression;
import com.taldevex.exp.Operand;
import com.taldevex.exp.RowDescriptor;
import com.taldevex.optdirect.OptDirectives;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.TableRef;
import com.taldevex.set.RowSource;
import com.taldevex.table.StorageInfo;
import com.taldevex.tcheck.ArgsProvider;
import com.taldevex.transxn.transxnBase;

/**
 * One block of a QueryExpression2, holding tokens, names, table references, operators, child
 * expressions and member expressions. QueryExpression2.addBlock sets the owning expression. reset,
 * lockRows and releaseLocks visit the table references first, then the children, then the members.
 */
public class CompositeExpression extends QueryNodeBase implements ArgsProvider
{

    // The tokens of this node, in the order they were added.
    private collxnVector tokens = new collxnVector();

    // The names of this node's items.
    private collxnVector names = new collxnVector();

    // The row source for this node.
    private RowSource rowSet = null;

    // The table references which this item depends upon.
    private collxnVector tableRefs = new collxnVector();

    // True if the composite is DISTINCT-oriented.
    private boolean distinct = false;

    /**
     * The filter command, exposed through getCommand and as slot 1 of getArgs.
     */
    private FilterExpr command = null;
    /**
     * Operator nodes, kept in the order addOperator received them.
     */
    private collxnVector operators = new collxnVector();

    // Plan information for this node.
    private QueryCostPlan plan = null;

    // Flag which indicates whether this composite has been marked finished.
    private boolean finished = false;

    // The query block this composite was derived from.
    private QueryBlock source = null;

    private RowSource altRowSet = null;

    // The query expressions directly under this composite.
    private collxnVector subqueries = new collxnVector();

    // The query scope definition that appears in the composite.
    private QueryScope definition = null;

    // The query expression nodes that are members of this composite.
    private collxnVector unionMembers = new collxnVector();

    // The query expression which owns this composite.
    private QueryExpression2 parent = null;

    // Optimizer directives for this composite.
    private OptDirectives accessPath = null;

    /**
     * Adds a token to the composite expression.
     *
     * @param token The syntactic element added to the composite expression.
     */
    public void addToken(parseToken token)
    {
        tokens.addElement(token);
    }

    /**
     * Inserts a token at the given position.
     *
     * @param token The syntactic element to add to the composite expression.
     */
    public void insertToken(parseToken token, int index)
    {
        // Tokens after index move up one place, which changes how they pair with expressions in
        // bindTokens.
        tokens.insertElementAt(token, index);
    }

    /**
     * Adds a name to the composite expression.
     *
     * @param name The literal name added to the composite expression.
     */
    public void addName(String name)
    {
        names.addElement(name);
    }

    /**
     * Inserts a name at the given position.
     *
     * @param name The literal name to add to the composite expression.
     */
    public void insertName(String name, int pos)
    {
        // Names after pos move up one place, so positions keep following the order that
        // nameEnumerator returns.
        names.insertElementAt(name, pos);
    }

    /**
     * Adds the specified operator to this composite expression.
     *
     * @param node The operator for this composite expression.
     */
    public void addOperator(QueryCommandNode node)
    {
        operators.addElement(node);
    }

    /**
     * Notifies this object that a query expression has been added as a
     * child.
     *
     * @param root The new child that was added.
     */
    @Override
    public void onChildAdded(QueryExpression2 root)
    {
        // Children are kept in arrival order, and reset, lockRows and releaseLocks visit them in
        // that order.
        subqueries.addElement(root);
    }

    /**
     * Adds a query expression as a member of this composite expression.
     *
     * @param node The query expression that provides the value
     */
    public void addUnionMember(QueryExpression2 node)
    {
        unionMembers.addElement(node);
    }

    /**
     * Adds a table reference to this composite expression.
     *
     * @param ref A table reference used by this
     *    composite expression.
     */
    public void addTableRef(TableRef ref)
    {
        tableRefs.addElement(ref);
    }

    /**
     * Returns a collxn enumerator for enumerating the syntactic
     * tokens used by this composite expression.
     *
     * @return A token enumerator over the syntactic elements
     *    that make up this composite expression.
     */
    public collxnIEnumerator tokenEnumerator()
    {
        return tokens.elements();
    }

    /**
     * Returns a collxn enumerator for enumerating the literal names
     * used by this composite expression.
     */
    public collxnIEnumerator nameEnumerator()
    {
        return names.elements();
    }

    /**
     * Returns the set of table references used by this
     * composite expression.
     *
     * @return A collxn set of table references.
     */
    public collxnVector getTableRefs()
    {
        // Returns the field itself, so anything a caller adds is visited by reset and the lock
        // methods.
        return tableRefs;
    }

    /**
     * Returns the plan for this composite expression.
     *
     * @return Plan information.
     */
    public QueryCostPlan getPlan()
    {
        return plan;
    }

    /**
     * Tests whether this node has been marked finished.
     *
     * @return True if this node is marked finished.
     */
    public boolean isFinished()
    {
        return finished;
    }

    /**
     * Returns the query block from which this composite was
     * derived.
     *
     * @return The originating query block.
     */
    public QueryBlock getSource()
    {
        return source;
    }

    /**
     * Returns a collxn set of the operators used by this composite
     * expression.
     *
     * @return A set of command nodes, each an operator.
     */
    public collxnVector getOperators()
    {
        // Returns the field itself, not a copy.
        return operators;
    }

    /**
     * Returns a collxn enumerator for enumerating the operators
     * used by this node.
     *
     * @return A collxn enumerator over the operators in this composite
     *    expression.
     */
    public collxnIEnumerator operatorEnumerator()
    {
        return operators.elements();
    }

    /**
     * Returns a set of the query expressions which
     * are directly under this expression.
     *
     * @return A set of query expressions that find themselves
     *    under this composite expression.
     */
    @Override
    public collxnVector getChildren()
    {
        // Returns the live child vector that onChildAdded appends to.
        return subqueries;
    }

    /**
     * Returns an enumerator over the query subexpressions directly
     * under this composite expression.
     *
     * @return An enumerator over the query expressions found
     *    in the tree below this composite expression.
     */
    @Override
    public collxnIEnumerator childEnumerator()
    {
        return subqueries.elements();
    }

    /**
     * Returns the parent expression of this composite expression.
     *
     * @return The direct parent of this expression, if one exists.
     */
    @Override
    public QueryExpression2 getOwner()
    {
        return parent;
    }

    /**
     * Returns the set of member query expressions.
     */
    public collxnVector getUnionMembers()
    {
        // Returns the live member vector that addUnionMember appends to.
        return unionMembers;
    }

    /**
     * Returns a collxn enumerator for enumerating the member
     * query expressions.
     *
     * @return An enumerator over the member query expressions.
     */
    public collxnIEnumerator unionMemberEnumerator()
    {
        return unionMembers.elements();
    }

    /**
     * Gets the row set of this composite expression.
     *
     * @return The row set of this composite expression.
     */
    public RowSource getRowSet()
    {
        return rowSet;
    }

    /**
     * Returns the arguments for checking.
     *
     * @return The object array with all the relevant fields
     */
    public Object[] getArgs()
    {
        // The slot order is fixed. Slots 3 and 4 are null while no plan is set, and slot 5 is null
        // while no source is set.
        Object[] args = new Object[9];
        args[0] = getExpressions();
        args[1] = command;
        args[2] = operators;
        args[3] = plan == null ? null : plan.getLeftList();
        args[4] = plan == null ? null : plan.getCommand();
        args[5] = source == null ? null : source.getItems();
        args[6] = getThirdResources();
        args[7] = getBindings();
        args[8] = unionMembers;
        return args;
    }

    /**
     * Returns the command of this composite.
     *
     * @return An object which represents the command semantics.
     */
    public FilterExpr getCommand()
    {
        return command;
    }

    /**
     * Returns the query scope definition of this composite.
     *
     * @return The query definition object, if any.
     */
    public QueryScope getDefinition()
    {
        return definition;
    }

    /**
     * Returns true if this is a distinct-oriented query.
     *
     * @return True if the composite expression has a DISTINCT
     *    notion.
     */
    public boolean isDistinct()
    {
        return distinct;
    }

    /**
     * Returns the optimization directives associated with
     * this composite expression.
     *
     * @return Optimization directives for this composite expression.
     */
    public OptDirectives getAccessPath()
    {
        return accessPath;
    }

    /**
     * Resets this node, its child and member expressions, and releases
     * its resources.
     */
    public void reset() throws dbexcpException
    {
        // Table references are flushed before any child or member is reset.
        collxnIEnumerator tenum = tableRefs.elements();
        while (tenum.hasMoreElements())
        {
            TableRef ref = (TableRef) tenum.nextElement();
            ref.flushTable();
        }

        collxnIEnumerator en = subqueries.elements();
        while (en.hasMoreElements())
        {
            QueryExpression2 expr = (QueryExpression2) en.nextElement();

            // Lock the descriptor and its first column before resetting.
            RowDescriptor layout = expr.getDescriptor();
            layout.setLocked(true);
            layout.getColumn(0).setLocked(true);
            expr.reset();
        }

        // Members reset without the descriptor locking that children get.
        en = unionMembers.elements();
        while (en.hasMoreElements())
        {
            QueryExpression2 member = (QueryExpression2) en.nextElement();
            member.reset();
        }

        // Resources are flushed last, after all children and members have reset.
        releaseResources();
    }

    /**
     * Removes a name from this composite expression.
     *
     * @param pos The position at which the name is located.
     */
    public void removeName(int pos)
    {
        names.removeElementAt(pos);
    }

    /**
     * Opens an enumerator over the contents of the composite expression.
     */
    public collxnIEnumerator openEnumerator() throws dbexcpException
    {
        // Each call builds a new enumerator over this node.
        return new CompositeEnumerator(this);
    }

    /**
     * Sets the plan for this composite expression.
     *
     * @param plan Plan information.
     */
    public void setPlan(QueryCostPlan plan)
    {
        this.plan = plan;
    }

    /**
     * Marks this composite as finished.
     */
    public void markFinished()
    {
        finished = true;
    }

    /**
     * Sets the query block this composite expression was derived from.
     *
     * @param source The source to correlate with the node.
     */
    public void setSource(QueryBlock source)
    {
        this.source = source;
    }

    /**
     * Sets the parent expression for this composite expression.
     *
     * @param expr The query expression which owns this node.
     */
    public void setParent(QueryExpression2 expr)
    {
        parent = expr;
    }

    /**
     * Sets the row set of this composite.
     *
     * @param rowSet The row set for the composite.
     */
    public void setRowSet(RowSource rowSet)
    {
        this.rowSet = rowSet;
    }

    /**
     * Sets the command associated with this composite expression.
     *
     * @param command The command applied by this composite.
     */
    public void setCommand(FilterExpr command)
    {
        this.command = command;
    }

    /**
     * Sets the query scope definition of this node.
     *
     * @param def The definition for this node.
     */
    public void setDefinition(QueryScope def)
    {
        definition = def;
    }

    /**
     * Sets whether this composite is DISTINCT-oriented.
     *
     * @param distinct True if the composite is DISTINCT-oriented.
     */
    public void setDistinct(boolean distinct)
    {
        this.distinct = distinct;
    }

    /**
     * Assigns optimization directives to this expression.
     *
     * @param ap The optimization directive information.
     */
    public void setAccessPath(OptDirectives ap)
    {
        accessPath = ap;
    }

    /**
     * Returns an enumerator over the table references for the
     * composite expression.
     *
     * @return A collxn enumerator over the table references
     *    for this composite expression.
     */
    public collxnIEnumerator tableRefEnumerator()
    {
        return tableRefs.elements();
    }

    // Pairs tokens with expressions in order and hands each non-null
    // token to its expression.
    public void bindTokens() throws dbexcpException
    {
        collxnIEnumerator exp_enum = expressionEnumerator();
        collxnIEnumerator tok_enum = tokens.elements();
        // Pairing stops at the shorter list, and the surplus tokens or expressions are left
        // untouched. A null token or an operand that is not an Expression skips that pair but
        // still uses up both positions.
        while (exp_enum.hasMoreElements() && tok_enum.hasMoreElements())
        {
            parseToken tok = (parseToken) tok_enum.nextElement();
            Operand op = (Operand) exp_enum.nextElement();
            if (tok != null && op instanceof Expression)
                ((Expression) op).setToken(tok);
        }
    }

    /**
     * Requests locks on the referenced tables for the given transaction,
     * then does the same for the child and member expressions.
     *
     * @param txnBase  The transaction to use for locking.
     * @param top When true, the table lock modes are always used.
     * @param cookie Whether references are validated even when no lock was granted.
     */
    public void lockRows(transxnBase txnBase, boolean top, boolean cookie) throws dbexcpException
    {
        // getOwner is the parent set through setParent, and a null parent throws here.
        if (getOwner().isLockMode())
        {
            // Lock mode is not allowed under this isolation level
            int il = txnBase.getIsolationLevel();
            if (il == 3)
            {
                Object[] args = {"Read Uncommitted Transactions"};
                throw new dbexcpException(15109, args);
            }
        }

        collxnIEnumerator en = tableRefEnumerator();
        while (en.hasMoreElements())
        {
            TableRef ref = (TableRef) en.nextElement();
            StorageInfo table = ref.getTable();

            // Tables being deleted are skipped.
            if (ref.isDeleting())
                continue;

            // tl is overwritten on both branches, and its value only goes to requestLock.
            byte tl = 1;

            boolean gotlock = false;
            // The first branch runs only when top is false and any one of these holds: a
            // referenced table, an exhausted reference, a dirty table outside lock mode, or a
            // non-serializable transaction. Otherwise, and always when top is true, the second
            // branch picks the mode.
            if (!top && (ref.hasRefTable() || ref.isExhausted() || (table.isDirty() && !getOwner().isLockMode()) || !txnBase.isSerializable()))
            {
                tl = 1;
                // Lock mode or a dirty table raises the mode from 1 to 2 here, and from 3 to 6 in
                // the other branch.
                if (getOwner().isLockMode() || table.isDirty())
                    tl = 2;
                gotlock = table.requestLock(tl, txnBase);
            }
            else
            {
                tl = 3;
                if (getOwner().isLockMode() || table.isDirty())
                    tl = 6;
                gotlock = table.requestLock(tl, txnBase);
            }

            // With cookie true the reference is validated even if requestLock returned false. The
            // same cookie value is also passed to validateReference.
            if (gotlock || cookie)
            {
                ref.validateReference(cookie);
            }
        }

        // Children and members lock through propagateLocks, which does nothing for a null
        // transaction. top and cookie are passed down unchanged.
        en = childEnumerator();
        while (en.hasMoreElements())
        {
            QueryExpression2 expr = (QueryExpression2) en.nextElement();
            expr.propagateLocks(txnBase, top, cookie);
        }

        en = unionMemberEnumerator();
        while (en.hasMoreElements())
        {
            QueryExpression2 expr = (QueryExpression2) en.nextElement();
            expr.propagateLocks(txnBase, top, cookie);
        }
    }

    /**
     * Releases the locks on the referenced tables that are not dirty,
     * then does the same for the child and member expressions.
     */
    public void releaseLocks() throws dbexcpException
    {
        collxnIEnumerator en = tableRefs.elements();
        while (en.hasMoreElements())
        {
            TableRef ref = (TableRef) en.nextElement();

            StorageInfo table = ref.getTable();
            // Dirty tables keep their locks. References being deleted, and references without a
            // table, are skipped.
            if (ref.isDeleting() || table == null || table.isDirty())
                continue;

            table.releaseLock();
        }

        // Children and members release through their own releaseLocks, which checks the current
        // transaction's isolation first.
        en = subqueries.elements();
        while (en.hasMoreElements())
        {
            QueryExpression2 expr = (QueryExpression2) en.nextElement();
            expr.releaseLocks();
        }

        en = unionMembers.elements();
        while (en.hasMoreElements())
        {
            QueryExpression2 expr = (QueryExpression2) en.nextElement();
            expr.releaseLocks();
        }
    }

}
