package com.taldevex.parse;

import com.taldevex.exclude.excludeList;
import com.taldevex.select.selectCompilerFactory;
import com.taldevex.snapshot.snapshotCompilerFactory;

/** This class initializes the factory builder with all of the DQL command types
*/
class parseDQLfactoryEntries{

	static {
		// SELECT matches the select type code in parseDDL; SNAPSHOT is registered here only.
		if (!excludeList.getExcludeList().isClassExcluded	("selectCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_SELECT, new selectCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("snapshotCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_SNAPSHOT, new snapshotCompilerFactory());
	}
}
