/*
 * Parses a grant statement into a GrantCommand: an object grant when token 134 follows the
 * privilege list, otherwise a role grant reread from the saved position, then token 194, the
 * grantee list and an optional grant-option clause.
 */
package com.taldevex.grant;

import com.taldevex.command.CachedCommand;
import com.taldevex.command.GrantStatementBase;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseGrantRevoke;
import com.taldevex.parse.parseSavePoint;

public class GrantStatementParser extends parseGrantRevoke
{

		public void parseCommand()
		    throws dbexcpException
		{
				GrantCommand command = new GrantCommand();
				initCommand((CachedCommand) command);
				// Saved so the privilege list can be reread as role names when token 134 is
				// absent.
				parseSavePoint s = savePosition();
				parsePrivileges(command);
				if(acceptToken(134))
				{
						parseGrantObject((GrantStatementBase) command);
						if(!currentTokenText().equals(" "))
								throw new dbexcpException(10017, new Object[] {
										currentTokenText()
								});
				} else
				{
						restorePosition(s);
						// A fresh command drops whatever parsePrivileges stored on the first one.
						command = new GrantCommand();
						initCommand((CachedCommand) command);
						command.setRoleGrant(true);
						command.setRoles(parseNameList());
				}
				expectToken(194);
				command.setGrantees(parseNameList());
				boolean grantoption = parseWithGrantOption(command);
				command.setGrantOption(grantoption);
				command.setStatementText(getStatementText());
		}

		private boolean parseWithGrantOption(GrantCommand command)
		    throws dbexcpException
		{
				// Token 216 must be followed by 289 for role grants or by 89 otherwise, and then
				// by 137; without 216 the grant option is false.
				if(acceptToken(216))
				{
						if(command.isRoleGrant())
								expectToken(289);
						else
								expectToken(89);
						expectToken(137);
						return true;
				} else
				{
						return false;
				}
		}

}
