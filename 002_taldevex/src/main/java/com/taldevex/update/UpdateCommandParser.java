package com.taldevex.update;

import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.optdirect.OptDirectParser;
import com.taldevex.optdirect.OptDirectives;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.query.CompositeExpression;
import com.taldevex.query.QueryExpression2;
import com.taldevex.query.QueryGroup;
import com.taldevex.ref.TableRef;

/**
 * The <B>UpdateCommandParser</B> class parses Update
 * SQL statements.
 *
 */
public class UpdateCommandParser extends parseDMLDQL {

    /**
     * Overrides the parseInterface interface.
     *
     * @exception dbexcpException
     */
    public void parseCommand() throws dbexcpException {
        /**
         * Set QueryExpressionParser
          */
        setQexpParser(this);

        // Create the command that executes the update.
        UpdateExecutionContext update = new UpdateExecutionContext();

        // Set this command on the parser.
        setCommand(update);

        // Create class for building a query operation.
        CompositeExpression qstmt = new CompositeExpression();
        // The composite expression is built first because the hint, the table reference and the
        // compile state all attach to it.
        new QueryExpression2().build(qstmt);

        // Set the QueryExpression on the current compile state.
        CompileState cstate = getCompileContext();

        cstate.setQueryExpr(qstmt);
        // This definition from the compile parameters is replaced at the end, once every
        // assignment has been parsed.
        qstmt.setDefinition(cstate.getParams());

        // Set the QueryStmt on the update command.
        update.setQueryExpression(qstmt);

        // optional access path hint
        parseToken saveToken = parseHint();

        if(saveToken != null) {
            // store hint string in compile state
            CompileState scstate =
                    new CompileState(saveToken.getStringValue());
            // The hint gets its own compile state over the hint text and shares only the current
            // command.
            scstate.setCommand(cstate.getCommand());
            // parse the optimizer directives
            OptDirectParser optDirParser = new OptDirectParser();

            optDirParser.setCompileContext(scstate);

            OptDirectives aclause = optDirParser.parseDirectives();

            // A hint that yields no directives leaves the access path unset.
            if(aclause != null)
                qstmt.setAccessPath(aclause);
        }

        /**
         * Parse the table reference.
         */
        TableRef restblref = parseTableReference();

        update.setTableRef(restblref);

        /**
         * Add the table reference to the query expression.
         */
        qstmt.addTableRef(restblref);

        // Consume SET keyword.
        consume(176);

        collxnVector insertlist = null;
        QueryGroup past = null;

        // Is this subquery syntax ?
        if(consumeIf(514)) {
            // Get open paren.
            consumeOpenParen();

            // Get the list of columns.
            insertlist = parseColumnList();

            // Consume equal.
            consume(509);

            // Get the source list.
            past = (QueryGroup)parseQueryExpression(false);

            // Check if the number of elements in the column list is the same
            // as the number of
            // elements in the source list of query expressions.
            if(insertlist.size() != past.getExpressionCount()) {
                // Example: two target columns against a source of three expressions gives the
                // parameters "2" and "3".
                Object[] sparms =
                        {String.valueOf(insertlist.size()),
                         String.valueOf(past.getExpressionCount())};
                throw new dbexcpException(15039, sparms);
            }
        } else {
            // Get the list of columns.
            insertlist = new collxnVector();

            // The source list is set as the queryStmt of the CompileState
            // while its expressions are parsed and cleared afterwards.
            past = new QueryGroup();
            cstate.setQueryStmt(past);

            // At least one assignment is always parsed. Each pass adds one column and one
            // expression, so both lists stay the same length and pair up by position.
            do {
                insertlist.addElement(parseColumnName());
                // Consume equal.
                consume(509);
                // Add the query expression to the source list.
                past.addExpression(parseValueExpression());
            } while(consumeIf(505));

            cstate.setQueryStmt((QueryGroup)null);
        }

        // Set the list of columns being assigned.
        update.setColumnList(insertlist);

        // Set the source query expression for re-evaluation.
        update.setValueList(past);
        qstmt.setDefinition(getDefinition());
    }
}
