package com.taldevex.drole;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ReferencePair;
import com.taldevex.parse.parseDDL;

/**
 * DROP ROLE Phrases
 *
 */
public class RoleParser extends parseDDL
{
	/**
	 * This method is called to begin the parsing
	 * of the DROP ROLE command.
	 */
	public void parseCommand()
		throws dbexcpException
	{
		DropRoleCommand roleCmd = new DropRoleCommand();
		setCommand(roleCmd);
		// The order follows the statement text: the role reference, then the trailing option flag.
		// The flag overrides the command's default of true.
		ReferencePair rolePair = parseReferencePair();
		roleCmd.setRoleRef(rolePair);
		roleCmd.setAdminOption(parseOptionFlag());
	}
}
