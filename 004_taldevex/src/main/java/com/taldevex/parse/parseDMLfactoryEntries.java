package com.taldevex.parse;

import com.taldevex.delete.deleteCompilerFactory;
import com.taldevex.exclude.excludeList;
import com.taldevex.insert.insertCompilerFactory;
import com.taldevex.update.updateCompilerFactory;

/** This class initializes the factory builder with all of the DML command types
*/
class parseDMLfactoryEntries{

	static {
		// The keys DELETE, INSERT and UPDATE are the same type codes the body statement builders in parseDDL
		// set for delete, insert and update.
		if (!excludeList.getExcludeList().isClassExcluded	("deleteCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_DELETE, new deleteCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("insertCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_INSERT, new insertCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("updateCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_UPDATE, new updateCompilerFactory());
	}
}
