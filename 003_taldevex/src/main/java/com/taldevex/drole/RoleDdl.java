package com.taldevex.drole;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

/**
 * DROP ROLE Language Unit
 *
 */
public class RoleDdl extends DefaultCompiler
{
	/**
	 * Factory method to get the executor for this
	 * ddl command.
	 */
	public Preparable getExecutor()
	{
		// Each call returns a new executor. This pairs with RoleParser, which builds the
		// DropRoleCommand the executor reads.
		return new RoleExecutor();
	}

	/**
	 * Factory method to get the parser
	 * for this command.
	 */
	public parseInterface getParser()
	{
		return new RoleParser();
	}
}
