package com.taldevex.cindex;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

/**
 *
 * CINDEX COMPILER FACTORY.
 *
 * This Class Extends The Default Compiler Factory and Returns The Definer 
 * and Parser Objects For The Create INDEX Command.
 */

public class cindexCompilerFactory extends compileDefaultFactory {

	// Method To Get Definer.  

	public defInterface getDefiner() {

		// Each call returns a new definer, so no state is shared between compilations.
		return new cindexDefiner();
	}

	// Method to Get Parser  

	public parseInterface getParser() {
		
		return new cindexParser();
	}
}
