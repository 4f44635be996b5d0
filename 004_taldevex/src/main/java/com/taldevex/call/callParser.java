package com.taldevex.call;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseDMLDQL;

public class callParser extends parseDMLDQL {
     
	/**
	 * The command is registered before the expression is parsed. If the expression is not a
	 * routine, the command keeps the empty routine from its constructor.
	 */
	public void parseCommand() throws dbexcpException {
		callCommand command = new callCommand();
		setCommand(command);
        expInterface exp = parseExpression();
		if (exp instanceof expRoutine){
			command.setRoutine((expRoutine)exp);
            // Tags the signature with routine type PARSE_TYPE_PROCEDURE before the definer looks it up.
            command.getRoutine().getSignature().setRoutineType(PARSE_TYPE_PROCEDURE);
		}
	}
}
