package com.taldevex.returnf;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.exp.QueryExpression;
import com.taldevex.parse.parseDMLDQL;

/**
* <P> The ReturnFieldsParser knows how to parse SyntaxTrees for the
* return fields command conforming to the ReturnFields command grammar.
*
*/

public class ReturnFieldsParser extends parseDMLDQL {

    // Parse the command
    public void parseCommand () throws dbexcpException {
        ReturnFieldsCommand command = new ReturnFieldsCommand();
        // The command is registered before parsing. A non-query expression ends in error 10035 and
        // leaves the source unset.
        setCommand(command);
        Expression e = parseExpression();
        if(e instanceof QueryExpression) {
            command.setSource( e );
        }else throwError(10035);
    }
}
