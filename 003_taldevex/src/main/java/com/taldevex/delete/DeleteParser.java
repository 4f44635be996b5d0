/*
 * Parses a DELETE statement into a DeleteStatement whose context is a new QueryScope, the only
 * query in a fresh QueryBlockSet. The scope is registered with the parse context before any
 * further tokens are read. An optional leading token is parsed as options in a separate
 * ParseContext, and may set the scope's plan. Then token 84 is required, and the resolved row
 * reference becomes both the statement's target and a reference of the scope.
 */
package com.taldevex.delete;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.optdirect.OptionParser;
import com.taldevex.optdirect.OptionSet;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.QueryBlockSet;
import com.taldevex.qexp.QueryScope;
import com.taldevex.ref.RowHandle;

public class DeleteParser extends parseDMLDQL{


    /**
     * Parse a delete statement.
     */
    public void parseCommand() throws dbexcpException{

        setParent(this);

        // Parse DELETE (already know it is present)
        DeleteStatement delStmt = new DeleteStatement();
        setCommand(delStmt);
        QueryScope queryExpr = new QueryScope();
        QueryBlockSet qSet = new QueryBlockSet();
        qSet.addQuery(queryExpr);
        ParseContext pc = getState();
        pc.setSelectExpr(queryExpr);
        queryExpr.setTableDef(pc.getState());
        delStmt.setContext(queryExpr);
        parseToken lB = parseOptionalToken();

        if (lB != null) {
            // Options are parsed from the token text in their own context
            String pSeq = lB.getStringValue();
            // The option text gets its own context but shares the command, so the option parser
            // works on this DELETE without consuming the main token stream.
            ParseContext state = new ParseContext(pSeq);
            state.setCommand(pc.getCommand());
            OptionParser oP = new OptionParser();
            oP.parse(state);
            OptionSet opt = oP.parseOptionalPrecision();

            // When no option set is returned, the scope keeps its default plan.
            if (opt != null) {
                queryExpr.setPlan(opt);
            }
        }

        // The options come before this check, so they must precede token 84 in the statement text.
        expect(84);
        RowHandle rowRef = resolveColumnRef();
        delStmt.setRowRef(rowRef);
        queryExpr.addReference(rowRef);
        // The source is read after the target is resolved, so it reflects whatever
        // resolveColumnRef left as the select expression.
        queryExpr.setSource(getSelectExpr());
    }


}
