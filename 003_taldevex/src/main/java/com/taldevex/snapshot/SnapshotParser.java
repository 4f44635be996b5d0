/*
 * Parses a snapshot statement into a SnapshotSelect whose query expression holds one QueryScope:
 * every column of one table reference, an empty where clause, no correlation name and an optional
 * sort order. The scope is registered on the parse context and takes its state before the table
 * reference is parsed. It is added to the command's query expression only at the end.
 */
package com.taldevex.snapshot;

import com.taldevex.command.WhereClause;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.QualifiedName;
import com.taldevex.exp.SimpleExpression;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.qexp.QueryScope;
import com.taldevex.select.SelectCommand;

public class SnapshotParser extends parseDMLDQL {
    public void parseCommand() throws dbexcpException {
        this.setActiveParser(this);
        SelectCommand snapshotSelect = new SnapshotSelect();
        this.setCommand(snapshotSelect);
        // Token 187 is optional, and its result is ignored, so parsing continues either way.
        this.acceptToken(187);
        // A snapshot is built as a "select *" over the named table
        QueryScope queryScope = new QueryScope();
        ParseContext parseContext = this.getParseContext();
        parseContext.setSelectExpr(queryScope);
        queryScope.setState(parseContext.getState());
        queryScope.setTableReference(this.parseTableReference());
        queryScope.setWhereClause(new WhereClause());
        parseToken token = new parseToken();
        token.setStringValue(new String("*"));
        QualifiedName qualifiedName = new QualifiedName();
        qualifiedName.setName(token);
        SimpleExpression simpleExpression = new SimpleExpression(qualifiedName);
        queryScope.addSelectItem(simpleExpression);
        queryScope.setSelectText(new String("*"));
        queryScope.setCorrelationName((parseToken)null);
        // An order-by list is parsed into the scope's sort items only when token 215 follows.
        if (this.acceptToken(215)) {
            queryScope.getOrderBy().setSortItems(this.parseOrderByList());
        }
        ((QueryExpression)snapshotSelect.getQueryExpression()).addQuery(queryScope);
    }
}
