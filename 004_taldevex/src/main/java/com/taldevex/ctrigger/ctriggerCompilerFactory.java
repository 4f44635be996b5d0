package com.taldevex.ctrigger;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

/**
 * This class is used by the compiler to instantiate the 
 * correct objects for this statement.
 */
public class ctriggerCompilerFactory extends compileDefaultFactory {
	
	/**
	 * Instantiates the definer for this statement.
	 * @return defInterface the appropriate definer object.
	 */
	public defInterface getDefiner() {
		// Each call returns a new definer, so no define state is shared between compilations.
		return new ctriggerDefiner();
	}

	/**
	 * Instantiates the parser for this statement.
	 * @return parseInterface the appropriate parser object.
	 */
	public parseInterface getParser() {
		// Each call returns a new parser for one CREATE TRIGGER statement.
		return new ctriggerParser();
	}
}
