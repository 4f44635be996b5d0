/*
 * Parses the SNAPSHOT, UPDATE and GETLASTLSN sync commands into a unisynccmdsCommand. For the
 * first two, parseCommand builds one query block per comma-separated table, each with its own
 * column list or "*" and its own where clause, and adds every block to the command's query top.
 * UPDATE must then give an LSN range through parseLSN. An optional WHERE is split among the blocks
 * by associatePredicates.
 */
package com.taldevex.unisynccmds;

import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumnName;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expPseudoColumn;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refTable;

public
class unisynccmdsParser extends parseDMLDQL {

    /**
     * Parses the WHERE predicate once. Each element goes to every block whose table name matches
     * the table qualifier of its first operand, or else its second, ignoring case. An element that
     * names none of the block tables is attached nowhere.
     */
    private void associatePredicates (unisynccmdsCommand theCmd) throws dbexcpException {
	commandWhere where = new commandWhere();
	where.setBooleanExp (parseBoolExp());

	collxnIEnumerator qexps = ((qexpQueryTop)theCmd.getQueryExp()).getQueryExpressions();
	while(qexps.hasMoreElements()) {
	    qexpQueryBlock qBlock = (qexpQueryBlock)qexps.nextElement();
	    /*
		Get the table name of the query block
          */
	    refTable rTable = (refTable)qBlock.tables().nextElement();
	    String tableName = rTable.getTableName().getStringValue();
	    collxnIEnumerator bexpElements = where.elements();
	    while (bexpElements.hasMoreElements()) {
		bexpInterface eq = (bexpInterface)bexpElements.nextElement();
		/* Searching for tableName */
		if (eq.getOperand(0) instanceof expColumn
		    && tableName.equalsIgnoreCase(((expColumn)eq.getOperand(0)).getTableName().getStringValue())) {
			qBlock.getWhereClause().setBooleanExp(eq);
			// Skipping the second-operand test means an element that names this table on both
			// sides is set only once.
			continue;
		}
		if (eq.getOperand(1) instanceof expColumn) {
		    if (tableName.equalsIgnoreCase(((expColumn)eq.getOperand(1)).getTableName().getStringValue())) {
			qBlock.getWhereClause().setBooleanExp(eq);
		    }
		}
	    }
	}
    }

    /*
	Parses the command type, the table list with optional expression lists,
	an optional LSN range and an optional WHERE clause.
    */
    public void parseCommand ()
        throws dbexcpException
    {
        unisynccmdsCommand theCmd = new unisynccmdsCommand();

        setCommand(theCmd);

        parseUnwind();
	// Counts one result set for the command itself plus one per table reference, so SNAPSHOT_COMMAND
	// with two tables gives 3 and GETLASTLSN_COMMAND gives 1.
	int resultSetCount = 0;
	// The alternatives are tried in this order, and anything other than the first two must be the
	// GETLASTLSN term.
	if (parseOptionalTerm(PARSE_TYPE_SNAPSHOT)) {
           theCmd.setCommandType(unisynccmdsConstants.SNAPSHOT_COMMAND);
	   resultSetCount++;
	} else if (parseOptionalTerm(PARSE_TYPE_UPDATE)) {
           theCmd.setCommandType(unisynccmdsConstants.UPDATE_COMMAND);
	   resultSetCount++;
	} else { 
           parseMandatoryTerm(PARSE_TYPE_GETLASTLSN);
           theCmd.setCommandType(unisynccmdsConstants.GETLASTLSN_COMMAND);
	   resultSetCount++;
	}

	// GETLASTLSN takes no table list, so it builds no query block and its result set count stays
	// at 1.
	if (theCmd.getCommandType() != unisynccmdsConstants.GETLASTLSN_COMMAND) {
	   /*
		Generate the queryBlock.
	    */
	    qexpQueryBlock qBlock = new qexpQueryBlock();
	    qBlock.addTable(parseTableReference());
	    qBlock.setWhereClause(new commandWhere());
	    qBlock.setDefArea(getCompileContext().getDefArea());
	    resultSetCount++;
	    while(!false) {
		  if(parseOptionalTerm(PARSE_TYPE_LEFTPAREN)) {
			 do {
			    // The marker lets the exact source text of each expression be stored next to its
			    // parsed form.
			    int marker = parseGetCurrentPosition();


			    qBlock.addExpression(parseExpression());

			    qBlock.addExpressionString(parseGetConsumedString(marker));

			    // get correlation name
			    parseToken corrName = null;
			    if (parseOptionalTerm(PARSE_TYPE_AS))
			    {
				   corrName = parseIdentifier();
			    }
			    // A null is added when there is no AS name. This keeps expressions, their strings
			    // and their correlation names aligned by index.
			    qBlock.addCorrelationName(corrName);
			 } while (parseOptionalTerm(PARSE_TYPE_COMMA));
			 parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
		  } else {
			 // no expression list given: select all columns
			 parseToken token = new parseToken();

			 token.setStringValue("*");

			 defColumnName dName = new defColumnName();

			 dName.addColumnName(token);

			 // Without a column list the block selects "*" through a pseudo column, which is
			 // registered with the parser as well as with the block.
			 expPseudoColumn expression = new expPseudoColumn(dName);

			 addColumnExpression(expression);

			 qBlock.addExpression(expression);
			 qBlock.addExpressionString(new String("*"));
			 qBlock.addCorrelationName(null);
		  }
		  // add the query block to top
		  ((qexpQueryTop) theCmd.getQueryExp()).addQueryExpression(qBlock);

		  // prep for next query block.
		  qBlock = new qexpQueryBlock();

		  // Only a comma after a table's column list continues the loop. For example, two tables
		  // give two blocks and, counting the command itself, a result set count of 3.
		  if(!parseOptionalTerm(PARSE_TYPE_COMMA))
		  {
			  break;
		  }
		  // Each later table gets a fresh def area before its reference is parsed, while the first
		  // block uses the area that was already current.
		  getCompileContext().createNewDefArea();
		  qBlock.addTable(parseTableReference());
		  qBlock.setWhereClause(new commandWhere());

		  qBlock.setDefArea(getCompileContext().getDefArea());
		  resultSetCount++;
	    }
	}
	// The count is fixed before the LSN and WHERE parts, which add no result sets.
	theCmd.setResultSetCount(resultSetCount);
	if (theCmd.getCommandType() == unisynccmdsConstants.UPDATE_COMMAND) {
	    // Only UPDATE requires USING followed by the LSN range.
	    parseMandatoryTerm(PARSE_TYPE_USING); 
	    parseLSN(theCmd);
	}

	if (parseOptionalTerm(PARSE_TYPE_WHERE)) {
	    // Associate the WHERE clause with the FROM table
	    if (theCmd.getCommandType() != unisynccmdsConstants.GETLASTLSN_COMMAND) {
		associatePredicates(theCmd);
	    }
	}
    }
    /**
     * The six pairs are all mandatory and come in this fixed order, joined by AND with none after
     * the last offset. Each value must be read by parsePositiveInteger.
     */
    private void parseLSN(unisynccmdsCommand theCmd) throws dbexcpException {
	  /*
	   Reads the start, skip and current file id / offset pairs of the LSN.
       */
	    parseMandatoryTerm(PARSE_TYPE_LSNSTARTID);
	    parseMandatoryTerm(PARSE_TYPE_EQUAL);
	    theCmd.addLSNStartFileId(parsePositiveInteger());
	    parseMandatoryTerm(PARSE_TYPE_AND);
	    parseMandatoryTerm(PARSE_TYPE_LSNSTARTOFFSET);
	    parseMandatoryTerm(PARSE_TYPE_EQUAL);
	    theCmd.addLSNStartFileOffset(parsePositiveInteger());
	    parseMandatoryTerm(PARSE_TYPE_AND);
	    // SKIPFILEID
	    parseMandatoryTerm(PARSE_TYPE_LSNSKIPID);
	    parseMandatoryTerm(PARSE_TYPE_EQUAL);
	    theCmd.addLSNSkipFileId(parsePositiveInteger());
	    parseMandatoryTerm(PARSE_TYPE_AND);
	    parseMandatoryTerm(PARSE_TYPE_LSNSKIPOFFSET);
	    parseMandatoryTerm(PARSE_TYPE_EQUAL);
	    theCmd.addLSNSkipFileOffset(parsePositiveInteger());
	    parseMandatoryTerm(PARSE_TYPE_AND);
	    // CURRENTFILEID
	    parseMandatoryTerm(PARSE_TYPE_LSNCURRENTID);
	    parseMandatoryTerm(PARSE_TYPE_EQUAL);
	    theCmd.addLSNCurrentFileId(parsePositiveInteger());
	    parseMandatoryTerm(PARSE_TYPE_AND);
	    parseMandatoryTerm(PARSE_TYPE_LSNCURRENTOFFSET);
	    parseMandatoryTerm(PARSE_TYPE_EQUAL);
	    theCmd.addLSNCurrentFileOffset(parsePositiveInteger());
    }
}
