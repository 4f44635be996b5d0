/*
 * Turns the token stream into an IndexCommand in a fixed order. It reads the index type from an
 * optional leading token, an optional two-token unique marker, the index name and the table
 * reference. Then comes a column list between tokens 514 and 526, where each column takes an
 * optional sort order. An optional page size clause closes the statement.
 */
package com.taldevex.cindex;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableNameHolder;
import com.taldevex.exp.Operand;
import com.taldevex.parse.parseDDL;
import com.taldevex.ref.TableRef;

public class CreateIndexParser extends parseDDL implements IndexConstants {
    private final int maxIndexSizeKb = 32;

    public CreateIndexParser() {
    }

    public void parseCommand() throws dbexcpException {
        IndexCommand indexCommand = new IndexCommand();
        setCommand(indexCommand);
        // Type 4 is the default; token 204 changes it to 2 and token 147 changes it to 1.
        indexCommand.setIndexType(4);
        pushBackToken();
        if (acceptToken(204))
            indexCommand.setIndexType(2);
        else
        if (acceptToken(147))
            indexCommand.setIndexType(1);

        indexCommand.setIndexMode(11);
        expectToken(97);
        boolean flag = false;
        // Unique is set only when token 84 is followed directly by token 39.
        if (acceptToken(84) && acceptToken(39))
            flag = true;
        indexCommand.setUnique(flag);
        TableNameHolder tableNameHolder = parseSchemaObjectName();
        indexCommand.setTable(tableNameHolder);
        expectToken(134);
        TableRef tableRef = parseTableReference();
        indexCommand.setTableRef(tableRef);
        expectToken(514);
        // Column list with optional sort order per column
        do {
            Operand operand = parseOperand();
            if (operand == null)
                reportExpected("an identifier");
            SortColumn sortColumn = new SortColumn(operand);
            indexCommand.addColumn(sortColumn);
            // Any token other than 10 or 60 means no sort order was given. It is pushed back, so
            // the loop test or token 526 reads it next, and the column gets the ascending order,
            // 1.
            int i = readToken();
            switch (i) {
            default:
                sortColumn.setSortOrder(1);
                pushBackToken();
                break;

            case 10:
                sortColumn.setSortOrder(1);
                break;

            case 60:
                sortColumn.setSortOrder(0);
                break;
            }
        } while (acceptToken(505));
        expectToken(526);
        if (acceptToken(97)) {
            expectToken(259);
            // The literal is in bytes and integer division truncates it. For example, 65536 gives
            // 64, which exceeds the 32 KB limit and raises 10032, while 1500 gives 1.
            int pageSizeKb = parseIntegerLiteral() / 1024;
            if (pageSizeKb > maxIndexSizeKb) {
                throw new dbexcpException(10032, (new Integer(pageSizeKb)).toString());
            } else {
                indexCommand.setPageSizeKb(pageSizeKb);
            }
        }
    }
}
