package com.taldevex.update;

import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpValues;
import com.taldevex.ref.refTable;

/**
 * Parses an update statement producing the Update Command.
 */

public class updateParser extends parseDMLDQL
{
/**
 * Parser for the update command.
 * <br>Accepts either a parenthesized column list assigned from a
 * values clause, or a comma separated list of column = value
 * assignments, followed by the where clause.
 */
  public void parseCommand()
      throws dbexcpException
   {
	   setQexpParser(this);

       //
       // Allocate and prepare the update command and query block context.
       //
       updateCommand uc = new updateCommand();
       setCommand(uc);

       collxnVector cv;
       refTable refTab;

       refTab = parseTableReference();
       uc.setTable(refTab);
       qexpQueryBlock qb = new qexpQueryBlock();
       compileContext cc = getCompileContext();
       cc.setCurrentQueryBlock(qb);
       qb.setDefArea(cc.getDefArea());
       uc.setQueryExp(qb);
       // The target table is registered in the query block before the SET and WHERE clauses are
       // parsed.
       qb.addTable(refTab);
       parseMandatoryTerm(PARSE_TYPE_SET);
       cv = null;

        qexpValues v = null;
        if(parseOptionalTerm(PARSE_TYPE_LEFTPAREN))
        {
            parseUnwind();
            cv = parseColumnList();
            parseMandatoryTerm(PARSE_TYPE_EQUAL);
            v = (qexpValues)parseValuesClause();
            // without VALUES: the syntax message for the missing keyword
            if(v == null)
                parseMandatoryTerm(PARSE_TYPE_VALUES);
            // In the column-list form, the counts must match, otherwise error 15039 reports both,
            // for example "2" columns and "3" values.
            if(cv.size() != v.getElementCount())
                {
			
		    String [] params = {""+cv.size(),""+v.getElementCount()};

		    throw new dbexcpException(dbexcpException.dbexcpUpdateSetDifferentNumber, params);
		    
                }
        }
        else
        {
            cv = new collxnVector();
            v = new qexpValues();
            do
            {
                // Each column and its expression are appended together, so position i in cv pairs
                // with expression i in v. The loop continues while term PARSE_TYPE_COMMA follows.
                cv.addElement(parseColumnExpression());
                parseMandatoryTerm(PARSE_TYPE_EQUAL);
                v.addExpression(parseValuesExpression());
            }
            while(parseOptionalTerm(PARSE_TYPE_COMMA));
        }
       uc.setColumnList(cv);
       uc.setValues(v);

//
// Fill the where clause into the query block.
//
       qb.setWhereClause(parseWhereClause());
   }
}
