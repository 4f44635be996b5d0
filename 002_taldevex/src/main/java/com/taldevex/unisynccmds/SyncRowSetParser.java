/*
 * Parses a sync row set statement into a SyncRowSetCommand. After the first token, the first
 * matching keyword fixes the command mode, and the mode decides what follows. Modes 0, 1, 5 and 6
 * read comma-separated tables, each with an optional column list. Mode 8 reads query blocks
 * through parseQueryBlocks. The other branches read two values, a lock option, a disk name, or
 * lock tables. Each query block is registered with the compile context and takes the first or the
 * next query id. Modes 1 and 6 also require sync options, and the table-list modes accept an ORDER
 * BY that combineQueryBlocks handles.
 */
package com.taldevex.unisynccmds;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.command.OrderByClause;
import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.QualifiedName;
import com.taldevex.exp.FieldExpression;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.CompositeExpression;
import com.taldevex.qexp.QueryList;
import com.taldevex.ref.TableRef;

/** <p>Parses a sync row set statement into a SyncRowSetCommand.<p/>
 */
public class SyncRowSetParser
        extends parseDMLDQL
        implements SyncQexpParser
{
    /** Create a new Command (new SyncRowSetCommand()) and invoke methods
        to parse the command.<p>
     */
    public void parseCommand() throws dbexcpException
    {
        // This parser registers itself as the query-expression parser, and the command is
        // installed before any parsing, so later calls attach to it.
        setQexpParser(this);
        SyncRowSetCommand command = new SyncRowSetCommand();
        setCachedCommand((CachedCommand) command);

        // Example: the table-list modes start at 2 and add one for each extra table, so three
        // tables give 4.
        int combinableSelectCount = 0;

        // The statement's first token is skipped without being checked.
        skipToken();
        command.setQueryList(new QueryList());

        // The chain stops at the first accepted keyword; each branch sets the mode and the
        // starting count.
        if (accept(250)) {
            combinableSelectCount = 2;
            command.setMode(0);
        } else if (accept(294)) {
            combinableSelectCount = 2;
            command.setMode(5);
        } else if (accept(206)) {
            combinableSelectCount = 2;
            command.setMode(1);
        } else if (accept(295)) {
            combinableSelectCount = 2;
            command.setMode(6);
        } else if (accept(277)) {
            combinableSelectCount = 1;
            command.setMode(2);
        } else if (accept(278)) {
            combinableSelectCount = 0;
            command.setMode(3);
        } else if (accept(279)) {
            combinableSelectCount = 0;
            command.setMode(4);
        } else if (accept(304)) {
            combinableSelectCount = 0;
            command.setMode(7);
        } else if (accept(702)) {
            combinableSelectCount = 1;
            command.setMode(8);
        } else if (accept(306)) {
            combinableSelectCount = 0;
            command.setMode(9);
        }


        // In the table-list modes, each table becomes its own query block with an empty ORDER BY
        // clause.
        if ((command.getMode() == 0) ||
            (command.getMode() == 1) ||
            (command.getMode() == 5) ||
            (command.getMode() == 6)) {
            CompositeExpression singleQueryBlock = new CompositeExpression();

            CompileContext ctx = getCompileContext();
            ctx.registerQueryBlock(singleQueryBlock);
            // Only the first block takes firstQueryId; later blocks take nextQueryId inside the
            // loop.
            singleQueryBlock.setQueryId(ctx.firstQueryId());

            TableRef tableRef = parseTableRef();
            singleQueryBlock.addTableRef(tableRef);
            singleQueryBlock.setOrderBy(new OrderByClause());

            for (;;) // Loop thru the COLUMN clauses
            {
                if (accept(514)) // LEFT_PAREN
                {

                    for (;;) {
                        // The position is saved before the item is parsed so that getTextFrom can
                        // return the item's source text.
                        int columnRef = getPosition();
                        singleQueryBlock.addColumn(parseSelectItem()); // Column Expression

                        singleQueryBlock.addColumnText(getTextFrom(columnRef)); // Column Text
                        // A null alias is added when no alias follows, which keeps aliases aligned
                        // with columns by index.
                        singleQueryBlock.addColumnAlias((accept(9)) ? parseAlias() : null); // Column Alias

                        if (!accept(505)) // COMMA
                            break;
                    }
                    expect(526); // RIGHT_PAREN
                } else {
                    // Without a column list, the block selects an unqualified star field, which is
                    // bound before it is added.
                    parseToken starToken = new parseToken();
                    starToken.setStringValue("*");
                    QualifiedName qidExpr = new QualifiedName();
                    qidExpr.setName(starToken);
                    FieldExpression starExpr =
                            new FieldExpression(qidExpr);

                    bindExpression(starExpr);
                    singleQueryBlock.addColumn(starExpr);
                    singleQueryBlock.addColumnText(new String("*"));
                    singleQueryBlock.addColumnAlias((parseToken) null);
                }

                ((QueryList) command.getQueryList()).addQueryBlock(singleQueryBlock);
                // A comma after a block starts another table; any other token ends the list.
                if (!accept(505)) // COMMA
                    break;

                singleQueryBlock = new CompositeExpression();
                ctx.registerQueryBlock(singleQueryBlock);
                singleQueryBlock.setQueryId(ctx.nextQueryId());
                singleQueryBlock.addTableRef(parseTableRef());


                singleQueryBlock.setOrderBy(new OrderByClause());
                combinableSelectCount++;
            }
        } else if (command.getMode() == 3) {
            // Mode 3 reads exactly two values, in order.
            command.setFirstArgument(parseValue());
            command.setSecondArgument(parseValue());
        } else if (command.getMode() == 8) {
            // Mode 8 returns here, so the query count, sync options and ORDER BY below are
            // skipped; parseQueryBlocks sets the count itself.
            parseQueryBlocks(command);
            return;
        } else if (command.getMode() == 4) {
            // If neither token follows, no lock option is set.
            if (accept(16)) {
                command.setLockOption((byte) 27);
            } else if (accept(69)) {
                command.setLockOption((byte) 28);
            }
        } else if (command.getMode() == 7) {
            String disk_name = null;
            {
                // One token is always consumed. A token of type 508 leaves the disk name null; for
                // any other token, its string becomes the name.
                parseToken disk_name_tk = readToken();
                if (disk_name_tk.getType() != 508)
                    disk_name = disk_name_tk.getStringValue();
            }

            command.setDiskName(disk_name);
        } else if (command.getMode() == 9) {
            // Either SHARE or EXCLUSIVE must follow, and then one or more comma-separated tables.
            if (accept(134)) // SHARE
                command.setShared(true);
            else {
                expect(132); // EXCLUSIVE
                command.setShared(false);
            }

            collxnVector lockColumns = new collxnVector();
            command.setLockTables(lockColumns);

            for (boolean cont = true; cont;) {
                lockColumns.addElement(parseTableRef());
                if ( // COMMA
                        !accept(505))
                    cont = false;
            }
        }
        // This is reached by every mode except 8.
        command.setQueryCount(combinableSelectCount);

        // Modes 1 and 6 require one more token, then the six sync options, then an optional extra
        // value.
        if ((command.getMode ()==1)||
                (command.getMode()==6))
        {
            expect(209);
            parseSyncOptions(command);
            if (accept(5))
            {
                expect(509);
                command.setOptionValue(parseValue());
            }
        }

        // accept runs before the mode test, so an ORDER BY token is consumed even in a mode that
        // then skips the expression.
        if ((accept(215)) && // ORDER BY
                ((command.getMode() == 0)
                        || (command.getMode() == 1)
                        || (command.getMode() == 5)
                        || (command.getMode() == 6)
              )
                ) {

            combineQueryBlocks(command);
        }
    }

    /**
     * Reads one or more query blocks joined by the token tested at the loop's end. Each block has
     * an optional column list, a required token, a FROM clause and an optional ORDER BY expression
     * stored on the block's own clause.
     */
    private void parseQueryBlocks(SyncRowSetCommand command)
            throws dbexcpException
    {
        CompositeExpression queryBlock = new CompositeExpression();
        CompileContext ctx = getCompileContext();
        // Example: two blocks raise this to 2 in the loop, and the final increment stores 3, so
        // the count is always one more than the number of blocks.
        int totalQueries = 1;
        for (;;) {
            ctx.registerQueryBlock(queryBlock);
            if (totalQueries == 1)
                queryBlock.setQueryId(ctx.firstQueryId()); // Query number

            OrderByClause cx = new OrderByClause();
            queryBlock.setOrderBy(cx);

            // This becomes false only when a parenthesized column list is read.
            boolean selectAllColumns = true;

            if (accept(514)) // LEFT_PAREN
            {
                selectAllColumns =
                        false;

                for (;;) {
                    int columnRef = getPosition();
                    queryBlock.addColumn(parseSelectItem());
                    queryBlock.addColumnText(getTextFrom(columnRef)); // Column Text
                    queryBlock.addColumnAlias((accept(9)) ? parseAlias() : null); // Column Alias

                    if (!accept(505)) // COMMA
                        break;
                }
                expect(526); // RIGHT_PAREN
            }
            expect(84);

            parseFromClause(queryBlock);

            // The star is qualified with the first FROM table, so parseFromClause must run before
            // this.
            if (selectAllColumns) {
                parseToken qidTk = new parseToken();
                qidTk.setStringValue("*");
                String table_name =
                        ((TableRef) queryBlock.getTableRefs().firstElement()).getTableName().getStringValue();
                QualifiedName qidExpr = new QualifiedName(
                        new parseToken(table_name),
                        "*");
                qidExpr.setName(qidTk);
                FieldExpression starExpr =
                        new FieldExpression(qidExpr);
                bindExpression(starExpr);
                queryBlock.addColumn(starExpr);
                queryBlock.addColumnText("*");
                queryBlock.addColumnAlias((parseToken) null);
            }

            if (accept(215)) {
                cx.setExpression(parseExpression());
            }


            ((QueryList) command.getQueryList()).addQueryBlock(queryBlock);

            // Without the joining token, the count is stored and parsing ends.
            if (!accept(139)) {
                command.setQueryCount(++totalQueries);
                ((QueryList) command.getQueryList()).getQueryBlockCount();
                return;
            }
            // Later blocks are not registered separately here; on the next pass the loop registers
            // the block and keeps the id assigned here.
            queryBlock = new CompositeExpression();
            queryBlock.setQueryId(ctx.nextQueryId());
            totalQueries++;
        }
    }

    /**
     * With several blocks, one extra query id is drawn and the single ORDER BY expression is
     * attached to every block. With one block, this clause replaces that block's empty clause.
     */
    private void combineQueryBlocks(SyncRowSetCommand command)
            throws dbexcpException
    {
        QueryList query_list =
                (QueryList) command.getQueryList();

        int total_query_blocks = query_list.getQueryBlockCount();
        OrderByClause order_by_clause =
                new OrderByClause();

        if (total_query_blocks > 1)
        {
            // The id is drawn before the expression is parsed, so ids taken during that parse come
            // after it.
            getCompileContext().nextQueryId();
        }

        order_by_clause.setExpression(parseExpression());
        if (total_query_blocks > 1)
            for (collxnIEnumerator query_list_en = query_list.elements();
                 query_list_en.hasMoreElements(); )
            {
                CompositeExpression qblock =
                        (CompositeExpression)
                                query_list_en.nextElement();
                order_by_clause.attachQueryBlock(order_by_clause.getExpression(), qblock);
            }
        else
            (query_list.queryBlockAt(0)).setOrderBy(order_by_clause);
    }

    /**
     * All six options are required in this exact order. Each is a keyword, then token 509, then a
     * value, with token 7 separating the options.
     */
    private void parseSyncOptions(SyncRowSetCommand command)
            throws dbexcpException
    {
        expect(269); //STARTID
        expect(509);
        command.setStartId(parseValue());
        expect(7);
        expect(270);//STARTOFFSET
        expect(509);
        command.setStartOffset(parseValue());
        expect(7);
        expect(267);//SKIPID
        expect(509);
        command.setSkipId(parseValue());
        expect(7);
        expect(268);//SKIPOFFSET
        expect(509);
        command.setSkipOffset(parseValue());
        expect(7);
        expect(265);//CURRENTID
        expect(509);
        command.setCurrentId(parseValue());
        expect(7);
        expect(266);//CURRENTOFFSET
        expect(509);
        command.setCurrentOffset(parseValue());
    }

}
