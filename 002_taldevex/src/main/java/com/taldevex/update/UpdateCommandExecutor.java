package com.taldevex.update;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.QueryCommand2;
import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Operand;
import com.taldevex.query.CompositeExpression;
import com.taldevex.tcheck.EnumerableSource;
import com.taldevex.view.ViewExpander;

/**
 *
 * The <B>UpdateCommandExecutor</B> implements the query analyzer phase
 * for a single table UPDATE expression.
 *
 */
public class UpdateCommandExecutor extends QueryCommand2 {
/**
 * The constructor: create an instance.
 */
    public UpdateCommandExecutor() {
        super();
    }

/**
 * Compile this node and all its children.
 * @param cstate the compilation state (and output).
 */
    public void compile(CompileState cstate) throws dbexcpException {
        // The QueryExpression is set as the QueryStmt (record source) by the
        // parser.
        UpdateExecutionContext update =
                (UpdateExecutionContext)cstate.getCommand();
        CompositeExpression qexp = (CompositeExpression)update.getQueryExpression();

        // The query block is processed before the view expander is finished and before triggers
        // are processed.
        processQueryBlock(cstate, qexp);

        ViewExpander vstmt = getViewExpander();
        // finish() is called only when the expander exists and has collected refs.
        if (vstmt != null && vstmt.getRefs().size() > 0) {
            vstmt.finish();
        }

        processTriggers(cstate);
    }

    /**
     * This method finalizes the compile operation. It's strictly meant for the
     * resolution of correspodent semantic side-effects of a compile.
     *
     * @param cstate CompileState
     * @exception dbexcpException
     */
    protected void finishCompile(CompileState cstate) throws dbexcpException {
        // When the owner has a plan, the inherited finish applies. Otherwise each assigned value
        // is resolved here.
        if (cstate.getQueryExpr().getOwner().getPlan() != null)
            super.finishCompile(cstate);
        else {
            // Resolve all subquery column types.
            UpdateExecutionContext update =
                    (UpdateExecutionContext)cstate.getCommand();

            // Resolve() the expressions of the list of assigned values
            collxnIEnumerator iter = update.getValueList().expressionEnumerator();

            while(iter.hasMoreElements()) {
                Operand operand = (Operand)iter.nextElement();
                if (operand instanceof EnumerableSource) {
                    // The elements of an enumerable source are resolved before the operand itself.
                    resolveElements(((EnumerableSource)
                        operand).elements());
                }
                resolveOperand(operand);
            }
        }
    }

/**
 * Sets the command type of this statement.
 * @param cstate the compilation state.
 */
    protected void defineCommandType(CompileState cstate) throws dbexcpException {
        setCommandType("UPDATE");
    }
}
