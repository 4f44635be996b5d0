/*
 * Parses a journal-read statement into a JournalReadCommand. After the leading token is skipped,
 * one of ten tokens selects mode 0 to 9, and a mode-specific tail follows. Modes 0, 1, 5 and 6
 * take comma-separated tables with optional column lists. Mode 3 takes two numbers, and mode 8
 * takes queries with FROM and WHERE clauses. Mode 4 takes an optional source, mode 7 an object
 * name, and mode 9 an on/off token with target tables. The pass count is built up along the way;
 * modes 1 and 6 then need a threshold block, and the table-list modes may end with a condition
 * that parseUnion attaches. Queries share the parse context, whose select expression and state are
 * switched for each query.
 */
package com.taldevex.unisynccmds;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.command.WhereClause;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.QualifiedName;
import com.taldevex.exp.SimpleExpression;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.QueryBlockSet;
import com.taldevex.qexp.QueryScope;
import com.taldevex.ref.RowHandle;

/**
* Parser for statements pertaining to unisync commands.
*/
public class UnisyncParser extends parseDMLDQL implements UnisyncParseable {

    public void parseCommand() throws dbexcpException {

        setParser(this);

        JournalReadCommand cmd = new JournalReadCommand();
        setCommand((Command) cmd);

        // pass count starts at 1 for the modes that read or dump the journal
        int numpasses = 0;
        // Consumes the statement's first token so the mode token can be tested next.
        skipToken();

        // Created for every mode, so getQuerySet is non-null even for modes that add no query.
        cmd.setQuerySet(new QueryBlockSet());
        // If no token here matches, no mode is set by this chain and numpasses stays 0.
        if (acceptToken(250)) {
            cmd.setMode(0);
            numpasses = 1;
        }
        else if (acceptToken(294)) {
            cmd.setMode(5);
            numpasses = 1;
        }
        else if (acceptToken(206)) {
            cmd.setMode(1);
            numpasses = 1;
        }
        else if (acceptToken(295)) {
            cmd.setMode(6);
            numpasses = 1;
        }
        else if (acceptToken(277)) {
            cmd.setMode(2);
            numpasses = 1;
        }
        else if (acceptToken(278)) {
            cmd.setMode(3);
            numpasses = 0;
        }
        else if (acceptToken(279)) {
            cmd.setMode(4);
            numpasses = 0;
        }
        else if (acceptToken(304)) {
            cmd.setMode(7);
            numpasses = 0;
        }
        else if (acceptToken(702)) {
            cmd.setMode(8);
            numpasses = 1;
        }
        else if (acceptToken(306)) {
            cmd.setMode(9);
            numpasses = 0;
        }

        if (cmd.getMode() == 0
        || cmd.getMode() == 1
        || cmd.getMode() == 5
        || cmd.getMode() == 6) {
            // These modes get one extra pass, and each further table adds one more, e.g. mode 0
            // over tables A, B gives 1 + 1 + 1 = 3.
            numpasses++;

            QueryScope q = new QueryScope();
            ParseContext ctx = getParseContext();
            ctx.setSelectExpr(q);
            // The first table uses the context's current state; later tables get ctx.newState(),
            // so each query has its own.
            q.setTableDef(ctx.getState());
            q.setSource(parseTableName());
            q.setCommand(new WhereClause());
            do {
                if (acceptToken(514)) {
                    do {
                        int p = getTokenPosition();
                        q.addExpression(parseExpression());
                        // The expression's own source text, taken from position p, becomes the
                        // column name; the alias slot holds the alias after token 9, or null.
                        q.addName(getTextFrom(p));
                        boolean flag1 = acceptToken(9);
                        q.addToken(flag1 ? parseAlias() : (parseToken) null);
                    }
                    while (acceptToken(505));
                    expectToken(526);
                }
                else {
                    // Without a column list, a single bound "*" expression is added, named "*"
                    // with no alias.
                    parseToken qualifier = new parseToken();
                    qualifier.setStringValue("*");
                    QualifiedName qname = new QualifiedName();
                    qname.setName(qualifier);
                    SimpleExpression ffc = new SimpleExpression(qname);
                    bindExpression(ffc);
                    q.addExpression(ffc);
                    q.addName(new String("*"));
                    q.addToken((parseToken)null);
                }
                // The query is added before the check for a following table, so the last one is
                // never lost.
                QueryBlockSet sc = (QueryBlockSet)cmd.getQuerySet();
                sc.addQuery(q);
                if (acceptToken(505)) {
                    q = new QueryScope();
                    ctx.setSelectExpr(q);
                    q.setTableDef(ctx.newState());
                    q.setSource(parseTableName());
                    q.setCommand(new WhereClause());
                    numpasses++;
                }
                else {
                    break;
                }
            }
            while (true);
        }
        else if (cmd.getMode() == 3) {
            // The first number is stored as the LSN id, the second as its offset.
            long lsnID = parseNumber();
            cmd.setLsnId(lsnID);
            long lsnOffset = parseNumber();
            cmd.setLsnOffset(lsnOffset);
        }
        else if (cmd.getMode() == 8) {
            // Returns early: parseSourceList sets its own pass count, and the threshold and
            // condition steps below are skipped.
            parseSourceList(cmd);
            return;
        }
        else if (cmd.getMode() == 4) {
            // Optional; with neither token the last source is left unset.
            if (acceptToken(16))
                cmd.setLastSource((byte) 27);
            else if (acceptToken(69))
                cmd.setLastSource((byte) 28);
        }
        else if (cmd.getMode() == 7) {
            String tableOrIndexName = null; 
            // One token is always read; a token of type 508 leaves the object name null.
            parseToken currTok = readToken();
            if (currTok.getType() != 508) {
                tableOrIndexName = currTok.getStringValue();
            }
            cmd.setObjectName(tableOrIndexName);
        }
        else if (cmd.getMode() == 9) {
            // Token 134 means enabled; anything else must be token 132, meaning disabled, before
            // one or more comma-separated table names.
            if (acceptToken(134)) {
                cmd.setEnabled(true);
            }  else {
                expectToken(132);
                cmd.setEnabled(false);
            }

            collxnVector targets = new collxnVector();
            cmd.setTargets(targets);
            boolean cont = true;
            while (cont) {
                targets.addElement(parseTableName());
                cont = acceptToken(505);
            }
        }

        // Modes 3, 4, 7 and 9 store 0 here.
        cmd.setPassCount(numpasses);

        if (cmd.getMode() == 1
        || cmd.getMode() == 6) {
            // Thresholds are required only for modes 1 and 6, after the table list.
            expectToken(209);
            parseThresholds(cmd);
        }

        // A trailing condition is parsed only for the table-list modes.
        if (acceptToken(215) && (cmd.getMode() == 0 
        || cmd.getMode() == 1
        || cmd.getMode() == 5
        || cmd.getMode() == 6)) {
            parseUnion(cmd);
        }
    }

  ///
  // Parse a multiple source query
  ///

    private void parseSourceList(JournalReadCommand cmd) throws dbexcpException {

        QueryScope q = new QueryScope();
        ParseContext ctx = getParseContext();
        int numpasses = 1;

        // Each query has an optional column list, token 84, a FROM clause and an optional
        // condition stored in its own WhereClause; token 139 starts another query.
        do {
            ctx.setSelectExpr(q);

            q.setTableDef(ctx.getState());
            WhereClause pred = new WhereClause();
            q.setCommand(pred);

            boolean star = true;
            if (acceptToken(514)) {
                star = false;
                do {
                    int p = getTokenPosition();

                    q.addExpression(parseExpression());

                    q.addName(getTextFrom(p));

                    boolean flag = acceptToken(9);

                    q.addToken(flag ? parseAlias() : (parseToken) null);
                }
                while (acceptToken(505));
                expectToken(526);
            }
            expectToken(84);
            parseFromClause(q);

            // The star expression is built only after the FROM clause is parsed, because it
            // qualifies "*" with the first table reference, e.g. a first table T gives T.*.
            if (star) {
                parseToken qualifier = new parseToken();
                qualifier.setStringValue("*");
                RowHandle r = (RowHandle)q.getReferences().firstElement();
                parseToken curr = r.getNameToken();
                String tabName = curr.getStringValue();
                QualifiedName qname = new QualifiedName(new parseToken(tabName), "*");
                qname.setName(qualifier);
                SimpleExpression ffc = new SimpleExpression(qname);
                bindExpression(ffc);
                q.addExpression(ffc);
                q.addName("*");
                q.addToken((parseToken)null);
            }

            if (acceptToken(215)) {
                pred.addCondition(parseCondition());
            }

            QueryBlockSet sc = (QueryBlockSet)cmd.getQuerySet();
            sc.addQuery(q);

            if (acceptToken(139)) {
                q = new QueryScope();
                // The next query gets a fresh context state; it becomes the select expression at
                // the top of the loop.
                q.setTableDef(ctx.newState());
                numpasses++;
            } else {
                break;
            }                
        }
        while (true);

        // One is added on top of the query count, e.g. two queries give 2, then 3.
        cmd.setPassCount(++numpasses);
        QueryBlockSet sc = (QueryBlockSet)cmd.getQuerySet();
        sc.queryCount();

    }

    private void parseUnion(JournalReadCommand cmd) throws dbexcpException {
        QueryBlockSet sc = (QueryBlockSet)cmd.getQuerySet();
        int numQueries = sc.queryCount();

        // One condition is parsed for the whole statement.
        WhereClause pred = new WhereClause();
        if (numQueries > 1) {
            // With several queries the condition gets a new context state and is bound against
            // each query's columns in turn.
            getParseContext().newState();
        }
        
        pred.addCondition(parseCondition());

        if (numQueries > 1) {
            // Resolve the predicate against each query
            for (collxnIEnumerator qenum = sc.queryEnumerator(); qenum.hasMoreElements(); ) {
                QueryScope q = (QueryScope)qenum.nextElement();
                pred.bindColumns(pred.elements(), q);
            }
        }
        else { //only one query
            // With a single query the condition replaces that query's empty WhereClause.
            sc.getQuery(0).setCommand(pred);
        }
    }

    private void parseThresholds(JournalReadCommand cmd) throws dbexcpException {
        // Six pairs must appear in fixed order: start id, start offset, skip id, skip offset,
        // current id and current offset. Each pair is a keyword, token 509 and a number, with
        // token 7 between pairs; any other order fails in expectToken.
        expectToken(269);
        expectToken(509);
        cmd.setStartId(parseNumber());
        expectToken(7);

        expectToken(270);
        expectToken(509);
        cmd.setStartOffset(parseNumber());
        expectToken(7);

        expectToken(267);
        expectToken(509);
        cmd.setSkipId(parseNumber());
        expectToken(7);

        expectToken(268);
        expectToken(509);
        cmd.setSkipOffset(parseNumber());
        expectToken(7);

        expectToken(265);
        expectToken(509);
        cmd.setCurrentId(parseNumber());
        expectToken(7);

        expectToken(266);
        expectToken(509);
        cmd.setCurrentOffset(parseNumber());
    }
}
