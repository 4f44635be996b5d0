/*
 * Parses an update statement into an UpdateCommand whose query scope holds the target table, the
 * assigned columns, their value query and the where condition. parseCommand creates the command
 * and the query first and registers both with the parse context. It then reads an optional
 * optimizer directive, the table reference, one of two assignment forms and, last, the where
 * clause, each step reading the tokens that follow the previous one.
 */
package com.taldevex.update;

import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.optdirect.OptionParser;
import com.taldevex.optdirect.OptionSet;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.QueryBlockSet;
import com.taldevex.qexp.QueryGroup;
import com.taldevex.qexp.QueryScope;
import com.taldevex.ref.RowHandle;

public class UpdateParser
    extends parseDMLDQL {

    /**
     * parseCommand method
     *
     * @throws dbexcpException if there is any error
     */
    public void parseCommand()
        throws dbexcpException {
        setParser(this);

        UpdateCommand updateCmd = new UpdateCommand();
        setCommand(updateCmd);

        /**
         * Query block + query expression
         */
        QueryScope query = new QueryScope();
        new QueryBlockSet().attach(query);
        ParseContext ctx = getParseContext();
        ctx.setQueryExpr(query);

        query.setTableDef(ctx.getState());

        updateCmd.setQuery(query);

        /**
         * Plan modifier
         */
        parseToken tok = parseOptimizerDirective();
        if (tok != null) {
            // The directive text is parsed in a separate context that shares the command; when it
            // yields no options, the query's plan is left unset.
            ParseContext directiveCtx = new ParseContext(tok.getStringValue());
            directiveCtx.setCommand(
                ctx.getCommand());
            OptionParser modifier = new OptionParser();
            modifier.setContext(directiveCtx);
            OptionSet options = modifier.getOptions();

            if (options != null) {
                query.setPlan(options);
            }
        }

        RowHandle ref = parseTableReference();

        updateCmd.setTableRef(ref);
        // The target is recorded both as the command's table and as a reference of the query.
        query.addReference(ref);

        expectToken(176);

        // columns and their values
        collxnVector updateColumns = null;

        QueryGroup queryExpr = null;

        // either a column list assigned from a query, or column/value pairs
        if (acceptToken(514)) {
            // Column-list form: the listed columns take their values from a single query.
            openColumnList();
            updateColumns = parseColumnList();
            expectToken(509);
            queryExpr = (QueryGroup)parseQuery(false);

            // The number of listed columns must equal the query's column count, or error 15039 is
            // raised with both counts; for example, three columns against a two-column query gives
            // the arguments 3 and 2.
            if (updateColumns.size() != queryExpr.getColumnCount()) {
                Object[] o = {
                    String.valueOf(updateColumns.size()),
                    String.valueOf(queryExpr.getColumnCount())};
                throw new dbexcpException(15039, o);
            }

        } else {
            updateColumns = new collxnVector();
            queryExpr = new QueryGroup();
            // The group is set on the context only while the pairs are parsed and is cleared
            // afterwards; each pair adds one column and one value, so both lists stay the same
            // length.
            ctx.setGroupExpr(queryExpr);

            // column/value pairs
            do {
                updateColumns.addElement(parseColumn());
                expectToken(509);
                queryExpr.addValue(parseExpression());
            } while (acceptToken(505));
            ctx.setGroupExpr((QueryGroup)null);
        }

        updateCmd.setRows(updateColumns);
        updateCmd.setValueQuery(queryExpr);
        query.setCondition(parseWhereClause());
    }
}
