package com.taldevex.select;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpOrderBy;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;

/**
 * Parses a SELECT, a union of query blocks, plus an optional ORDER BY that is attached to the last
 * block.
 */
public class selectParser extends parseDMLDQL
{
    /**
     * parseCommand() parses a select command.
     *
     * @throws dbexcpException unable to parse the select command.
     */
    public void parseCommand() throws dbexcpException {
        // Set the reference to this parser.
        setQexpParser(this);

        // Create a select command.
        selectCommand cmd = new selectCommand();
        // The def area is cleared so name resolution cannot reach outside the query.
        setCommand(cmd);

        // Grab the compile context.
        compileContext cc = getCompileContext();

        // null the def area because we don't want resolution going out of query
        cc.setDefArea(null);

        // Move to the next token.
        parseUnwind();

        // Parse query statment into a query expression.
        qexpQueryTop topBlock = parseQueryBlockUnion();

        // After error() this code still calls topBlock below, so error() must throw for a null
        // block.
        if (topBlock == null) {
            error(dbexcpException.dbexcpMissingQueryExpression);
        } else {
            // Load Query block.
            cmd.setQueryTop(topBlock);
        }

        // Use the last query block for the order by.

        qexpQueryBlock qb = topBlock.getQueryBlockAt
                            (topBlock.getQueryBlockCount() - 1);

        // Save the current def area and the current query.
        defArea savearea = cc.getDefArea();
        // Both current values are saved so the ORDER BY can resolve against the last block, then
        // restored at the end.
        qexpQueryBlock saveqb = cc.getCurrentQueryBlock();

        // Set currents.
        cc.setDefArea(qb.getDefArea());
        // ORDER BY names resolve in the last block's scope.
        cc.setCurrentQueryBlock(qb);

        // Order by.
        boolean orderby = parseOptionalTerm(PARSE_TYPE_ORDER);

        // Parse order by expression. With distinct, the query block's own
        // order by object is used.
        if (orderby || qb.getDistinct()) {
            qexpOrderBy theOrderBy = null;

            // set to point to correct OrderBy object
            if (qb.getDistinct()) {
                // A DISTINCT block already has an order-by object, used even without an ORDER BY
                // clause; otherwise a new one is attached.
                theOrderBy = qb.getOrderBy();
            } else {
                theOrderBy = new qexpOrderBy(qb);

                qb.setOrderBy(theOrderBy);
            }

            // parse optional part
            if (orderby) {
                parseMandatoryTerm(PARSE_TYPE_BY);

                do {
                    // The token is read for its name and then pushed back, so parseExpression
                    // starts at the same token.
                    parseToken name = parseNextToken();

                    parseUnwind();

                    // Build APPROPRIATE order by expression
                    expInterface theOrderByExpr = parseExpression();

                    // Marks columns that come from ORDER BY.
                    if (theOrderByExpr instanceof expColumn) {
                        ((expColumn)theOrderByExpr).
                        setOrderByColumnExprFlag(true);
                    }

                    theOrderBy.addOrderByExpr(theOrderByExpr, name);

                    // Ascending (PARSE_TYPE_ASC) unless DESC (PARSE_TYPE_DESC) is given.
                    int sortDirection = PARSE_TYPE_ASC;

                    if (parseOptionalTerm(PARSE_TYPE_DESC)) {
                        // Each item's sort direction is set just after the item is added, so it
                        // applies to that item.
                        sortDirection = PARSE_TYPE_DESC;
                    } else {
                        parseOptionalTerm(PARSE_TYPE_ASC);
                    }

                    theOrderBy.setSortDirection(sortDirection);
                } while (parseOptionalTerm(PARSE_TYPE_COMMA));
            }
        }

        // Restore the current pointers.
        cc.setCurrentQueryBlock(saveqb);
        cc.setDefArea(savearea);
    }
}
