package com.taldevex.parse;

import com.taldevex.exclude.excludeList;
import com.taldevex.unisynccmds.unisynccmdsCompilerFactory;

class parseUnisyncfactoryEntries
{
	static {
		// The registrations run once, when this class is first initialised, and are skipped
		// entirely if the factory class is on the exclude list.
		if (!excludeList.getExcludeList().isClassExcluded("unisynccmdsCompilerFactory")) {
			// Every code pair under 271 gets its own factory instance, so adding a code means
			// adding one line here.
			parseSQLType.addCommand(271, 277,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(271, 278,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(271, 279,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(271, 250,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(271, 294,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(271, 206,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(271, 295,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(271, 304,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(271, 702,new unisynccmdsCompilerFactory());
		}//end if
	}
}
