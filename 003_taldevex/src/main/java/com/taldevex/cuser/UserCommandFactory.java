package com.taldevex.cuser;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

/**
 * Pairs the CREATE USER parser with the privilege check used to prepare it.
 */
public class UserCommandFactory extends DefaultCompiler {
	/**
	 * Gets the executor for the CREATE USER statement.
	 * @return an executor object.
	 */
	public Preparable getExecutor() {
		return new UserPrivilegeCheck();
	}

	/**
	 * Gets the parser for the CREATE USER statement.
	 * @return the parser for the compiler instance.
	 */
	public parseInterface getParser() {
		return new CreateUserParser();
	}
}
