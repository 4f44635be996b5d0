package com.taldevex.call;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.exp.QueryExpression;
import com.taldevex.parse.parseDMLDQL;

/**
 * Parses a call statement.
 */
public class CallParser extends parseDMLDQL
{
    /**
     * This method initiates this instance of the parser.
     * @exception dbexcpException Thrown on a parse error.
     */
    public void parseCommand() throws dbexcpException
    {
        CallStatement $call = new CallStatement();
        // The command is registered before the expression is parsed.
        setCommand($call);
        
        Expression $exp;
        // Only a query expression is accepted; any other expression raises parse error 10035.
        if (($exp = parseExpression()) instanceof QueryExpression)
        {
            $call.setStatement((QueryExpression) $exp);
            QueryExpression $sel = $call.getStatement();
            // Statement type 166 is written to the definition of the stored query.
            int $t = 166;
            $sel.getDefinition().setStatementType($t);
        }
        else raiseParseError(10035);
    }
}
