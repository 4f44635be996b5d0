/*
 * Wires signal statements to signalParser, which builds the signalCommand, and to signalDefiner,
 * which binds its routine calls, with fresh instances per call.
 */
package com.taldevex.signal;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

public class signalCompilerFactory extends compileDefaultFactory
{
	public signalCompilerFactory()
	{
		super();
	}
	
	public defInterface getDefiner()
	{
		return(new signalDefiner());
	}
	
	public parseInterface getParser()
	{
		return(new signalParser());
	}
	
} // signalCompilerFactory
