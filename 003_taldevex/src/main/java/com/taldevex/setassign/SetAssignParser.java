package com.taldevex.setassign;

import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.QualifiedName;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.QueryExpression;

/**
 * Parses a SET assignment command.
 */

public class SetAssignParser extends parseDMLDQL {

    public SetAssignParser() {
    }

    public void parseCommand() throws dbexcpException {
        setCurrentParser(this);	
        	
        SetAssignCommand s =
            new SetAssignCommand();
        	
        setCommand(s);
    
        advance();

        collxnVector idList = null;
        QueryExpression queryExpr = null;
         
        // a column list assigned from a query
        if (accept(514)) {
            advance();
            idList = parseColumnList();
            
            // qualify unqualified columns with the table name
            String tableQual = null;
            // Unqualified columns take the first table name in the parse context, so at least one
            // table name must be present there.
            tableQual = getParseContext().getTableNames().getName(0);
            for (int i = 0; i < idList.size(); i++) {
                ColumnExpression ce = (ColumnExpression)idList.elementAt(i);
                QualifiedName qn = ce.getName();
                if (qn.getQualifier() == null) {
                  // set the context name
                  qn.setQualifier(new parseToken(tableQual));
                }
            }
            j509: ;
            // Token 509 separates the column list from the query.
            expect(509);
            // parse the query
            queryExpr = (QueryExpression)parseQuery(false);
            // Issue an error if different number of columns.
            if (idList.size() != queryExpr.getColumnCount()) {        
              Object[] params = {String.valueOf(idList.size()),
                                 String.valueOf(queryExpr.getColumnCount())};
              throw new dbexcpException(15039, 
                                       params);
            }
        }
        else {
          // create the id list and the sub-query
          idList = new collxnVector();
          queryExpr = new QueryExpression();

          // add the query to the context
          ParseContext parseContext = getParseContext();
          // The new query is set on the context while right-hand expressions are parsed so they
          // attach to it, and it is cleared again after the loop.
          parseContext.setQueryExpr(queryExpr);
          do {
            // set the column
            idList.addElement(parseColumn());

            // skip past the equal sign
            expect(509);

            if (accept(210)) {

            }
            // parse the expression
            Expression rhsExpr = parseExpression();
            
            // Expressions are added in the same order as the columns, so the nth column pairs with
            // the nth select expression.
            queryExpr.addSelectExpression(rhsExpr);
            
        
        } while (accept(505));

        // remove the query from the context
        parseContext.setQueryExpr(null);
        }
        
        s.setColumns(idList);
        s.setQueryExpression(queryExpr);

        // The query also serves as the row source, whichever form was parsed.
        s.setRowSource(queryExpr);
    }
}
