package com.taldevex.parse;

import com.taldevex.exclude.excludeList;
import com.taldevex.select.selectCompilerFactory;
import com.taldevex.snapshot.snapshotCompilerFactory;

/** This class initializes the factory builder with all of the DQL command types
*/
class parseDQLfactoryEntries{

	static {
		// 173 matches the select type code in parseDDL; 250 is registered here only.
		if (!excludeList.getExcludeList().isClassExcluded	("selectCompilerFactory"))
			parseSQLType.addCommand(173, new selectCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("snapshotCompilerFactory"))
			parseSQLType.addCommand(250, new snapshotCompilerFactory());
	}
}
