package com.taldevex.returnf;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

/**
* The ReturnFieldsFactory knows how to create parsers and executors
* for return fields statements.
*
*/

public class ReturnFieldsFactory extends DefaultCompiler {

	// Create an executor for the return fields command.
	public Preparable getExecutor () {
		// Each call returns a new executor, so no preparation state is shared between statements.
		return new ReturnFieldsExecutor();
	}

	// Create a parser that knows how to parse return fields command syntax
	public parseInterface getParser () {
		// Each call returns a new parser instance.
		return new ReturnFieldsParser();
	}
}
