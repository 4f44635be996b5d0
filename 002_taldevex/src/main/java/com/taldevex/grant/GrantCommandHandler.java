/*
 * Connects grant statements to compilation, supplying a GrantStatementParser to build the command
 * and a GrantPrivilegeChecker to compile it.
 */
package com.taldevex.grant;

import com.taldevex.compile.CommandHandler;
import com.taldevex.def.Definition;
import com.taldevex.parse.parseInterface;

public class GrantCommandHandler extends CommandHandler
{
		public GrantCommandHandler()
    {
    }

		public Definition createDefinition()
    {
				return new GrantPrivilegeChecker();
    }

		public parseInterface getParser()
    {
				return new GrantStatementParser();
    }


}
