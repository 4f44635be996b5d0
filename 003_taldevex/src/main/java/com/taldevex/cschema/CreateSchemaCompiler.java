package com.taldevex.cschema;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.parse.parseInterface;

/**
 * Compiler whose only role here is to supply the schema parser.
 */
public class CreateSchemaCompiler extends DefaultCompiler
{

	/**
	 *	Get the parseInterface responsible for parseing this input statement.
	 *	@return statement parser.
	 */

	public parseInterface getParser()
	{
		// A new parser is returned on each call, so no parse state is shared.
		return new CreateSchemaParser();
	}

}
