package com.taldevex.call;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.FunctionNode;
import com.taldevex.exp.Operand;
import com.taldevex.parse.parseDMLDQL;

/**
 * CallParser implements the parse for the CallCommand
 *
 */
public class CallParser extends parseDMLDQL
{

    /**
     * CallParser is the constructor 
     */
    public CallParser()
    {
    }

    /**
     * parseCommand
     *
     * @exception dbexcpException dbexcpException
     */
    public void parseCommand()
	throws dbexcpException
    {
	// The command is registered before parsing, so it exists even when a syntax error follows.
	CallCommand call = new CallCommand();

	setCommand(call);

	// Only a function call is a valid CALL body; anything else raises syntax error 10035.
	Operand n = parseOperand();

	if (n instanceof FunctionNode)
	{
	    call.setStatement(( FunctionNode)n);
	    // Attribute 166 is set on the function node of every parsed CALL.
	    call.getStatement().getAttributes().set(166);
	}
	else
	    syntaxError(10035);
    }

}
