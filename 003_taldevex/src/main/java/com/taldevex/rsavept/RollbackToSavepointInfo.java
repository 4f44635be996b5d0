/*
 * Compiler entry that supplies a fresh RollbackToSavepointParser each time a parser is requested
 * for this statement.
 */
package com.taldevex.rsavept;

import com.taldevex.compile.Compiler;
import com.taldevex.compile.DefaultCompiler;
import com.taldevex.parse.parseInterface;

public class RollbackToSavepointInfo extends DefaultCompiler implements Compiler {
	public parseInterface getParser() {
		return new RollbackToSavepointParser();
	}
}
