/*
 * Compiler entry that returns a new SavepointParser each time a parser is requested.
 */
package com.taldevex.savept;

import com.taldevex.compile.Compiler;
import com.taldevex.compile.DefaultCompiler;
import com.taldevex.parse.parseInterface;

public class SavepointInfo extends DefaultCompiler implements Compiler {
	public parseInterface getParser() {
		return new SavepointParser();
	}
}
