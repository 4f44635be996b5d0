/*
 * Supplies the user commands' compile pieces, creating a new UserPrivilegeChecker as the
 * definition and a new UserDdlParser as the parser on each call.
 */
package com.taldevex.cuser;

import com.taldevex.compile.CommandFactory;
import com.taldevex.def.CommandDefinition;
import com.taldevex.parse.parseInterface;

public
class UserCommandFactory
    extends CommandFactory
{
public 	CommandDefinition newDefinition()
{
  return new com.taldevex.cuser.UserPrivilegeChecker();
}

/**
 * Returns the parser interface.
 *
 * @return	Parser
 */
public parseInterface getParser()
{
  return new UserDdlParser();
}

}
// UserCommandFactory
