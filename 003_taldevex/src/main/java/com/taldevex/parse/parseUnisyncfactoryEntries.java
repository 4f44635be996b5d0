/*
 * Registers a UnisyncCompiler for each follow-up token after leading token 271, all under one
 * exclusion check in a static initializer that runs when parseSQLType loads this class.
 */
package com.taldevex.parse;

import com.taldevex.exclude.excludeList;
import com.taldevex.unisynccmds.UnisyncCompiler;

class parseUnisyncfactoryEntries {
	/**
	 * This class registers the Unisync command compilers with
	 * parseSQLType.
	 *
	 */

	static {
		if (!(excludeList.getExcludeList().isClassExcluded(
			"unisynccmdsCompilerFactory"))) {

			// Each pair is keyed as 271*1000 plus the second token, so 271 then 277 gives 271277,
			// and every pair gets its own compiler instance.
			parseSQLType.register(271,
								  277,
								  new UnisyncCompiler());
			parseSQLType.register(271,
								  278,
								  new UnisyncCompiler());
			parseSQLType.register(271,
								  279,
								  new UnisyncCompiler());
			parseSQLType.register(271,
								  250,
								  new UnisyncCompiler());
			parseSQLType.register(271,
								  294,
								  new UnisyncCompiler());
			parseSQLType.register(271,
								  206,
								  new UnisyncCompiler());
			parseSQLType.register(271,
								  295,
								  new UnisyncCompiler());
			parseSQLType.register(271,
								  304,
								  new UnisyncCompiler());
			parseSQLType.register(271,
								  702,
								  new UnisyncCompiler());
			parseSQLType.register(271,
								  306,
								  new UnisyncCompiler());

		}
	}

}
