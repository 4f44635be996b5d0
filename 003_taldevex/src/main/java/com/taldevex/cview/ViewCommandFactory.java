/*
 * Pairs the CREATE VIEW parser with ViewDefinitionCommand as its preparer, returning a fresh
 * instance on each call.
 */
package com.taldevex.cview;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

public class ViewCommandFactory extends DefaultCompiler {
	//
	// DefaultCompiler implementation
	//
	public Preparable getExecutor() {
		return new ViewDefinitionCommand();
	}

	public parseInterface getParser() {
		return new CreateViewParser();
	}

}
