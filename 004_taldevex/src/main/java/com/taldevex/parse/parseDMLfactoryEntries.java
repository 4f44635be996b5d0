package com.taldevex.parse;

import com.taldevex.delete.deleteCompilerFactory;
import com.taldevex.exclude.excludeList;
import com.taldevex.insert.insertCompilerFactory;
import com.taldevex.update.updateCompilerFactory;

/** This class initializes the factory builder with all of the DML command types
*/
class parseDMLfactoryEntries{

	static {
		// The keys 59, 101 and 206 are the same type codes the body statement builders in parseDDL
		// set for delete, insert and update.
		if (!excludeList.getExcludeList().isClassExcluded	("deleteCompilerFactory"))
			parseSQLType.addCommand(59, new deleteCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("insertCompilerFactory"))
			parseSQLType.addCommand(101, new insertCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("updateCompilerFactory"))
			parseSQLType.addCommand(206, new updateCompilerFactory());
	}
}
