/*
 * Builds the parts the compiler needs for an insert: an InsertStatement to prepare, an
 * InsertParser and a DefaultTypeChecker. Each call creates a new instance.
 */
package com.taldevex.insert;

import com.taldevex.compile.AbstractCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;
import com.taldevex.tcheck.TypeChecker;

public class InsertFactory extends AbstractCompiler
{
	public Preparable createInsertDef()
	{
		return new InsertStatement();
	}

	public parseInterface getParser()
	{
		return new com.taldevex.insert.InsertParser();
	}

	public TypeChecker createTypeChecker()
	{
		return new com.taldevex.tcheck.DefaultTypeChecker();
	}
}
