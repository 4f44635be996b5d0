package com.taldevex.insert;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.qexp.qexpInterface;

public class insertParser extends parseDMLDQL {

	public void parseCommand()
		throws dbexcpException {

		setQexpParser(this);

		//Create an insertCommand object
		insertCommand insertCmd = new insertCommand();
	
		//Insert the insertCommand object into the curent command
		setCommand(insertCmd);

		//Parse the token INSERT  
		parseMandatoryTerm(PARSE_TYPE_INTO);

		//Parse table name (<qualified name>)
		insertCmd.setTable(parseTableReference());	

		//Parse column list, if any
		insertCmd.setColumnList(parseColumnList());	

		//Parse the query expression or the rowValueConstructor
		qexpInterface queryOrValues = parseQueryExpression();
		// The same object serves as both query expression and values. Execution takes rows from
		// the first and checks the type of the second.
		insertCmd.setQueryExp(queryOrValues);
		insertCmd.setValues(queryOrValues);
	}
}
