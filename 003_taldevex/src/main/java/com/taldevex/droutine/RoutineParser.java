/*
 * Parses DROP ROUTINE into a DropRoutineCommand. After the routine header, parseRoutineBody reads
 * an optional token 182, a routine kind, a qualified name and, for a plain routine, an argument
 * list, then stores the resulting QueryExpression on the command. The trailing option flag becomes
 * the cascade setting.
 */
package com.taldevex.droutine;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableRefBase;
import com.taldevex.exp.QueryExpression;
import com.taldevex.parse.parseDDL;

/**
 * DROP ROUTINE Phrases
 *
 */
public class RoutineParser extends parseDDL
{
	/**
	 * This method is called to begin the parsing of the
	 * DROP ROUTINE command.
	 */
	public void parseCommand()
		throws dbexcpException
	{
		DropRoutineCommand command = new DropRoutineCommand();

		setCommand(command);
		parseRoutineHeader();

		parseRoutineBody(command);

		command.setCascade(parseOptionFlag());
	}

	/**
	 * Parse a routine specification.
	 */
	private void parseRoutineBody(DropRoutineCommand command)
		throws dbexcpException
	{
		boolean withClass = false;

		// When token 182 is present, the name is treated as a class, and the method is defined on
		// it with kind 166 and an empty argument list, whatever kind was parsed.
		if (isNextToken(182))
		{
			withClass = true;
		}

		int identitySpec = parseIdentitySpec();

		QueryExpression methodRef = new QueryExpression();

		if (withClass)
		{
			TableRefBase qualifier = parseTableRef();
			methodRef.defineMethodOnClass(qualifier.getCorrelationName(),
										  qualifier.getTableName(),
										  qualifier.getTableName(),
										  166,
										  new collxnVector());
		}
		else
		{
			TableRefBase nameQualifier = parseTableRef();
			methodRef.defineMethod(nameQualifier.getCorrelationName(),
								   nameQualifier.getTableName(),
								   identitySpec,
								   parseArgumentList(methodRef));
		}
		command.setRoutine(methodRef);
	}

	private int parseIdentitySpec()
		throws dbexcpException
	{
		if (isNextToken(86))
		{
			return 86;
		}
		else if (isNextToken(150))
		{
			return 150;
		}

		// If neither token 86 nor token 150 comes next, token 166 is expected and its kind is
		// returned.
		expectToken(166);
		return 166;
	}
}
