/*
 * Compiler entry for the rollback statement; it returns a new RollbackParser on each call.
 */
package com.taldevex.rollback;

import com.taldevex.compile.Compiler;
import com.taldevex.compile.DefaultCompiler;
import com.taldevex.parse.parseInterface;

public class RollbackCommandInfo extends DefaultCompiler implements Compiler {
	public parseInterface getParser() {
		return new RollbackParser();
	}
}
