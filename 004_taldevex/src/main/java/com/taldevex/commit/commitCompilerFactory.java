/*
 * Supplies commitParser for COMMIT; every other compilation stage keeps compileDefaultFactory's
 * defaults.
 */
package com.taldevex.commit;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.compile.compileIFactory;
import com.taldevex.parse.parseInterface;

public class commitCompilerFactory extends compileDefaultFactory 
	implements compileIFactory { 

	public parseInterface getParser() {

		return (new commitParser());
	}
}
