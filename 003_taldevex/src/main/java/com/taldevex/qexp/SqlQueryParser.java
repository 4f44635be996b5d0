/*
 * Parses query text into query structures by calling accept and expect with token codes inherited
 * from ExpressionParser. parseParenthesizedExpression first tries a value list and then falls back
 * to parseUnaryExpression. That method attaches a QueryBlockSet to the current select or query
 * group and adds each SELECT block returned by parseLiteralOperand. parseLiteralOperand installs a
 * fresh ResolutionScope and itself as the current select on the ParseContext, then parses the
 * select list, FROM items with their joins, WHERE, the column list and the optional 92 clause. It
 * restores the previous scope and select afterwards. The parenDepth2 counter is shared by
 * skipNestedParens and parseFromItems, which balance tokens 514 and 526 around table references
 * between them.
 */
package com.taldevex.qexp;

import com.taldevex.bexp.ExpressionParser;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WhereClause;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.ResolutionScope;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.SimpleExpression;
import com.taldevex.optdirect.OptionParser;
import com.taldevex.optdirect.OptionSet;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.RowHandle;

/**
 * Parses query expressions: SELECT blocks joined by UNION, value lists and
 * FROM clauses with their joins.
 */
public abstract class SqlQueryParser extends ExpressionParser
  implements dbexcpConstants {

    /**
     * Counts the 514 tokens that skipNestedParens took and that no 526 has matched yet. It is
     * never reset here, so the count carries across calls on the same parser.
     */
    int parenDepth2;

    /**
     * Skips opening parentheses and closes the ones still open, counting
     * the depth.
     */
    private void skipNestedParens() 
    throws dbexcpException {

        // Each 514 raises the count, and a 526 is taken only while the count is positive. For
        // example, from count 0, the tokens 514 514 then a name leave the count at 2. After the
        // table, the tokens 526 526 bring it back to 0.
        while (true) {
            if (accept(514)) {
                parenDepth2++;
                continue;
            }
            if (parenDepth2 <= 0 || !accept(526)) {
                return;
            }
            parenDepth2--;
        }
    }
    
    /**
     * Parses SELECT blocks joined by UNION into a query block set.
     */
    public QueryBlockSet parseUnaryExpression() throws dbexcpException {

        // expectingTerm stays true until the second SELECT block has been added. Because of that,
        // previousAll's starting value never reaches the check.
        boolean expectingTerm = true;
        boolean previousAll = true;
        boolean unionAll = true;

        QueryBlockSet set = new QueryBlockSet();
        QueryScope scope = getState().getSelectExpr();

        // With neither a current select nor a query group, the set gets no parent.
        if (scope != null) {
            scope.attachBlock(set);
            set.setParent(scope);
        }
        else {
            QueryGroup group = getState().getQueryExpr();
            if (group != null) {
                group.attachBlock(set);
                set.setParent(group);
            }
        }

        scope = parseLiteralOperand();
        if (scope == null)
            errorAt(10007); 

        /* set operations merge a series of queries into a flat tail list */
        set.addQuery(scope);

        /* further SELECT blocks after UNION */
        while (accept(203)) {
            // Token 5 means the non-ALL form. Without it, 63 is optionally taken and the set is
            // marked done.
            if (accept(5)) {
                unionAll = false;
            }
            else {
                unionAll = true;
                accept(63);
                set.markDone();
            }

            /* all UNIONs must agree on ALL */
            if (!expectingTerm && (unionAll != previousAll)) {
                // Every UNION after the first must use the same form as the one before it. For
                // example, a UNION with token 5 followed by a UNION without it reports 10049.
                errorAt(10049);
            }
            scope = parseLiteralOperand();
            if (scope == null)
                errorAt(10007); 

            /* set operations merge a series of queries into a flat tail list */
            set.addQuery(scope);
            expectingTerm = false;
            previousAll = unionAll;
        }
        return set;
    }

    /**
     * Parses one SELECT block, or returns null when none starts here.
     */
    protected QueryScope parseLiteralOperand()
      throws dbexcpException {

        // Returns null without consuming anything when 173 is not next, which callers read as "no
        // block here".
        if (! accept(173)) {
            return null;
        }
        QueryScope select = new QueryScope();
        ParseContext context = getState();

        /* build a distinct name resolution scope for this select, with the
         correct parent scope (may be a parent-level or another subquery!) */
        ResolutionScope previous = context.getState();
        // The old scope is kept in previous, so it can be reinstalled at the end and the names of
        // this block do not leak into the enclosing one.
        ResolutionScope local = new ResolutionScope();

        select.setTableDef(local);
        context.setState(local);
        QueryScope parent = context.getSelectExpr();

        /* link to the enclosing select's scope */
        if (parent != null)
            local.setParent(parent.getTableDef());

        /* this select becomes the current one */
        context.setSelectExpr(select);

        /* optional plan specification */
        parseToken token = parseOptionalToken();
        // The token's text is parsed again in its own ParseContext that shares the current
        // command. A null option set leaves the plan unset.
        if (token != null) {

            /* re-parse the plan spec like any other option list */
            ParseContext local2 = new ParseContext(token.getStringValue());
            local2.setCommand(context.getCommand());

            OptionParser parser = new OptionParser();
            parser.setContext(local2);
            OptionSet options = parser.parseOptionalPrecision();

            if (options != null) {
                select.setPlan(options);
            }
        }

        /* optional set quantifier */
        if (accept(63) || accept(204)) {  
            select.markDone();            
            select.setLimit(new QueryBlockContext(select, true));
        }
        else {
            accept(5);            
        }

        /* build the SELECT clause with the selects back to back */
        if (! accept(502)) {

            // Names are resolved leniently only while the select list is parsed.
            setLenient(true);
            while (true) {
                // The position saved before each item lets getTextFrom record that item's source
                // text as its name.
                int start = getPositionAndAdvance();
                select.addExpression(parseOrExpression());
                String sname = getTextFrom(start);
                select.addName(sname);

                // Token 505 ends an item without an alias, and a null token keeps the token and
                // name lists the same length.
                if (accept(505)) {
                    select.addToken(null);
                    continue;
                }
                // When 84 or 305 comes next, the list ends with a null token for its last item.
                if (accept(84) || accept(305)) {
                    advance();
                    select.addToken(null);                  
                }
                else {                    
                    /* optional alias */
                    accept(9);
                    // An alias identifier is required here, and 505 after the alias starts the
                    // next item.
                    select.addToken(expectIdentifier());                    
                    if (accept(505)) {                        
                        continue;
                    }                    
                }                
                // Runs once, when the list ends after its last item.
                select.bindTokens();
                break;
            }
            setLenient(false);
        }
        else {

            /* expand the star into a single expression */
            QualifiedName name = new QualifiedName();
            // The star becomes one SimpleExpression named by starToken and listed under the name
            // "*".
            name.setName(starToken());
            SimpleExpression simple = new SimpleExpression(name);
            setSimpleExpression(simple);

            select.addExpression(simple);
            select.addName("*");
        }        
        // Token 305 makes the block read-only; otherwise 84 must follow.
        if (accept(305)) {            
            select.setReadOnly(true);
        }
        else {            
            expect(84);
        }        
        /*
         FROM clause with its joins
        */
        parseFromItems(select); 
        select.setCommand(parseWhereClause());
        JoinSpec join = parseUsingColumns(select);

        /* leniently resolve names in the HAVING clause */             
        setLenient(true);        
        // Always returns a clause, so emptiness is tested by its elements. A non-empty clause goes
        // into the join spec, which is created here when no 90 column list came before.
        WhereClause clause = parseOptionalClause(92);
        if (clause.elements().hasMoreElements()) {
            if (join == null) {
               join = new JoinSpec(select);
            }            
            join.setCommand(clause);
        }        
        select.setPredicate(join);
        setLenient(false);        
        // Restores the enclosing select and scope saved on entry. The restore happens only on a
        // normal return.
        context.setSelectExpr(parent);
        context.setState(previous);        

        return select;
    }

    /**
     * Parses a value list or, failing that, a query expression.
     */
    public ExecContext parseParenthesizedExpression()
      throws dbexcpException {

        // With inParens true, parseValues gives null rather than failing when its keyword is
        // absent, which lets the UNION path have its turn.
        ExecContext parsed = parseValues(true);
        if (parsed == null) {
            parsed = parseUnaryExpression();
            if (parsed == null)
                errorAt(10007); 
        }        
        return parsed;
    }

    /**
     * Parses a list of parenthesized value rows. With <code>inParens</code>
     * set, returns null when the list's keyword is absent.
     */
    protected ExecContext parseValues(boolean inParens)
      throws dbexcpException {

        // Token 56 followed by 210 yields a group with a single empty row set.
        if (accept(56)) {
            expect(210);

            QueryGroup group = new QueryGroup();
            group.addRowSet(new collxnVector());
            return group;
        }
        // Without 210 and with inParens false, parsing goes on as if the keyword were there.
        if (! accept(210) && inParens) {
            return null;
        }
        int clauseCount = 0;
        int remaining = 0;
        collxnVector sub = null;
        Expression pseudo;

        QueryGroup group = new QueryGroup();
        ParseContext context = getState();
        // The group is the current query expression while the values are parsed and is cleared
        // before returning.
        context.setQueryExpr(group);

        sub = new collxnVector();
        expect(514);
        while (true) {
            pseudo = parseSelectItem();
            remaining++;

            // Every value goes both into the group's flat expression list and into the current
            // row.
            group.addExpression(pseudo);
            sub.addElement(pseudo);

            /* end of a row; another row follows after a comma */
            if (accept(526)) {
                if (accept(505)) {
                    // A 526, then 505, then 514 closes one row and opens the next. The first
                    // closed row fixes the width, and later rows must match it; for example, rows
                    // of 2 and then 1 value report 1016.
                    if (accept(514)) {
                        /* all rows must have the same number of values */
                        if (clauseCount == 0)
                            clauseCount = remaining;
                        else if (remaining != clauseCount) {
                            errorAt(1016);
                        }
                        remaining = 0;
                        group.addRowSet(sub);

                        pseudo = null;
                        sub = new collxnVector();
                        continue;
                    }
                    advance();
                }
                else {
                    advance();
                }
            }

            /* next value of the same row */
            else if (accept(505)) {
                continue;
            }
            break;
        }
        expect(526);
        // A single-row list leaves clauseCount at 0, so no width check happens for it.
        if ((clauseCount != 0) && (remaining != clauseCount)) {
            errorAt(1016);
        }

        /* register the last value set as well */
        group.addRowSet(sub);
        context.setQueryExpr(null);
        return group;
    }

    protected WhereClause parseWhereClause()
      throws dbexcpException {

        return parseOptionalClause(215);
    }

    /**
     * An absent keyword yields an empty clause rather than null.
     */
    protected WhereClause parseOptionalClause(int keyword)
      throws dbexcpException {

        WhereClause clause = new WhereClause();
        if (accept(keyword)) {
            clause.addCondition(restoreNestingDepth());
        }
        return clause;
    }

    protected JoinSpec parseUsingColumns(QueryScope context)
      throws dbexcpException {

        // Returns null when 90 is absent. After 22, each comma-separated item must parse to a
        // ColumnExpression.
        if (! accept(90))
            return null;

        /* comma-separated list of columns */
        JoinSpec join = new JoinSpec(context);
        expect(22);

        do {
            Expression column = parseOrExpression();
            if (! (column instanceof ColumnExpression)) {
                failExpected("a column");
            }
            join.addElement(column);
        }
        while (accept(505));

        return join;
    }

    private RowHandle parseCommaJoin(QueryScope context,
                                     collxnVector outer)
      throws dbexcpException {

        RowHandle table = parseAndExpression();
        // A type-1 condition joins the snapshot of earlier references with the new table.
        context.addCondition(new ConditionSpec(1, outer, table));

        return table;
    }

    private RowHandle parseInnerJoin(QueryScope context,
                                     collxnVector outer,
                                     boolean notFlag)
      throws dbexcpException {

        int ix= 0;
        RowHandle table = parseAndExpression();
        ConditionSpec cond;

        /* join specifications must extend the original/outer table list */
        cond = new ConditionSpec(2, outer, table);
        cond.setNegated(notFlag);
        context.addCondition(cond);
        if (! notFlag)
            parseJoinCondition(context, cond);

        return table;
    }

    /**
     * Parses the ON condition or the USING column list of a join.
     */
    private void parseJoinCondition(QueryScope context,
                                    ConditionSpec condition)
      throws dbexcpException {

        // Token 134 takes a condition and then balances any open parentheses. Token 209 takes
        // identifiers until 526, each stored as a ColumnExpression. Anything else fails.
        if (accept(134)) {
            condition.setOrderKeys(restoreNestingDepth());
            skipNestedParens();
        }
        else {
            if (accept(209)) {
                expect(514);
                for (;;) {
                    QualifiedName name = new QualifiedName();
                    name.setName(expectIdentifier());

                    condition.addCondition(new ColumnExpression(name));
                    if (accept(526))
                        return;
                    expect(505);
                }
            }
            failExpected("ON or USING");
        }
    }

    private RowHandle parseOuterJoin(QueryScope context,
                                     collxnVector outers,
                                     boolean notFlag)
      throws dbexcpException {

        // 229 gives type 4 and 230 gives type 5; with neither, ptype stays 0.
        boolean reverse = false;
        int ptype= 0;

        /* outer joins are either LEFT or RIGHT */
        if (accept(229))
            ptype = 4;
        else if (accept(230))
            ptype = 5;

        accept(140);
        expect(108);

        RowHandle inner = parseAndExpression();
        RowHandle outer = inner;

        /* re-orient RIGHT OUTER joins into symmetrical LEFT joins */
        if (ptype == 5) {

            // A type-5 join is rewritten as type 4 with the sides swapped, and that needs at most
            // one earlier reference. For example, with outers [A] and inner B, outers becomes [B]
            // and A becomes the condition's table, with the descending flag set.
            if (outers.size() > 1) {
                errorAt(10046);
            }
            outer = (RowHandle)outers.elementAt(0);
            // outers is the copy made in parseFromItems, so this reordering does not touch the
            // scope's own reference list.
            outers.removeElementAt(0);
            outers.addElement(inner);

            ptype = 4;
            reverse = true;
        }
        // Marks the condition's table: the inner table for type 4, or the former first outer table
        // after a type-5 swap.
        outer.setMaterialized(true);

        ConditionSpec condition = new ConditionSpec(ptype, outers, outer);
        condition.setNegated(notFlag);
        condition.setDescending(reverse);

        context.addCondition(condition);
        if (! notFlag)
            parseJoinCondition(context, condition);

        // The inner table is returned in both cases, so the caller adds it as the next reference.
        return inner;
    }

    /**
     * Parses the table references of the FROM clause and their joins.
     */
    protected void parseFromItems(QueryScope context)
      throws dbexcpException {

        collxnVector outer;
        RowHandle inner = null, source = parseAndExpression();

        while (true) {
            boolean notFlag = false;
            context.addReference(source);
            // Each table is added first, and a copy of all references so far becomes the left side
            // of the next join.
            outer = context.getReferences().copy();

            if (accept(505)) {
                inner = parseAndExpression();
                context.addCondition(new ConditionSpec(1, outer, inner));
            }
            else if (accept(99) || accept(108) ||
              accept(229) || accept(230) ||
              accept(85) || accept(122) ||
              accept(42)) {                
                advance();                
                if (accept(122)) {
                    notFlag = true;
                }
                if (accept(108)) {
                    inner = parseInnerJoin(context, outer, notFlag);
                }
                else if (accept(42)) {
                    expect(108);
                    inner = parseCommaJoin(context, outer);
                }
                else if (accept(99)) {
                    expect(108);
                    inner = parseInnerJoin(context, outer, notFlag);
                }
                else if (accept(229) || accept(230) || accept(85)) {
                    advance();                    
                    inner = parseOuterJoin(context, outer, notFlag);
                }
            }
            else {
                // When the list ends, at most one remaining 526 is taken here.
                if (parenDepth2 > 0) {
                    expect(526);
                    parenDepth2--;
                }
                break;
            }

            /* re-bootstrap the subquery join map for the next table */
            source = inner;
        }
    }
    
    private RowHandle parseAndExpression()
      throws dbexcpException {

        // When no subquery reference starts here, parentheses are balanced on both sides of
        // parseValueTail.
        RowHandle table = parseSubqueryRef();
        if (table == null) {            
            skipNestedParens();            
            table = parseValueTail();
            skipNestedParens();
        }
        return table;
    }
}
