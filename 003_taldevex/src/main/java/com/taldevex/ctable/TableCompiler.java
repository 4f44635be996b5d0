package com.taldevex.ctable;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

/**
 * Uses CreateTableParser for parsing and AlterTableCommand for preparing.
 */
public class TableCompiler extends DefaultCompiler
{

    /**
     * Get designated executor
     * @return a perparable command
     */

    public Preparable getExecutor()
    {
		// A new executor is returned on each call.
		return new AlterTableCommand();
    }

	/**
	 *	Get the parseInterface responsible for parseing this input statement.
	 *	@return statement parser.
	 */

	public parseInterface getParser()
	{
		return new CreateTableParser();
	}

}
