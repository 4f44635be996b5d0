/*
 * Builds snapshot statements with snapshotParser and snapshotDefiner, which reuse the select
 * machinery; each call returns a new instance and remaining stages are inherited.
 */
package com.taldevex.snapshot;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

public class snapshotCompilerFactory extends compileDefaultFactory
{
	public snapshotCompilerFactory()
	{
		super();
	}
	
	public defInterface getDefiner()
	{
		return(new snapshotDefiner());
	}
	
    public parseInterface getParser() 
    {
        return(new snapshotParser());
    }
	
} // snapshotCompilerFactory
