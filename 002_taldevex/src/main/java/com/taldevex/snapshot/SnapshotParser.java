package com.taldevex.snapshot;

import com.taldevex.command.SelectType;
import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.QualifiedName;
import com.taldevex.exp.NameExpression;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.CompositeExpression;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.select.SelectCommand;

/**
 * This class parses SNAPSHOT SQL command.
 */

public class SnapshotParser extends parseDMLDQL {

    /**
     * This method parses SNAPSHOT keywords
     * @throws dbexcpException Exception occured while parsing.
     */
    public void parseCommand() throws dbexcpException {

	setQexpParser(this);

	// Held as a SelectCommand so the inherited query expression can take the built query.
	SelectCommand mc = new SnapshotCommand();

	setCommand(mc);

	// The result of token 187 is ignored, so the keyword is optional.
	matchToken(187);

	//Build the query of the snapshot
	CompositeExpression qcx = new CompositeExpression();

	// The new query becomes the current query so parseCondition below resolves names against it.
	CompileContext cc = getCompileContext();

	cc.setCurrentQuery(qcx);
	qcx.setQueryContext(cc.getQueryContext());
	qcx.setParseScope(getParseScope());

	//This is SELECT command
	qcx.setCommandType(new SelectType());

	//Add the select columns: "*"
	parseToken token = new parseToken();
	// Builds a "*" select item, so a snapshot selects all columns.
	token.setStringValue(new String("*"));
	QualifiedName qn = new QualifiedName();
	qn.setName(token);
	qcx.addSelectItem(new NameExpression(qn));

	qcx.setTableName(new String("*"));
	// No correlation name: the table can't be qualified by an alias.
	qcx.setCorrelationName((parseToken)null);

	//Optional search condition
	if (matchToken(215)) {

	    // A condition is parsed only when token 215 matches; otherwise every row is selected.
	    qcx.getSearchClause().setCondition(parseCondition());

	}

	((QueryExpression)mc.getQueryExpression()).addQuery(qcx);
    }
}
