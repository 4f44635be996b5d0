/*
 * Registers UNISYNC command codes with parseSQLType, each mapped to a unisynccmdsCompilerFactory,
 * inside a static initializer that runs once when the class is first initialized, so nothing is
 * registered until that happens.
 */
package com.taldevex.parse;

import com.taldevex.exclude.excludeList;
import com.taldevex.unisynccmds.unisynccmdsCompilerFactory;

class parseUnisyncfactoryEntries
{
	static {
		// The check is by class-name string; if that name is on the exclude list, all nine codes
		// stay unregistered together.
		if (!excludeList.getExcludeList().isClassExcluded("unisynccmdsCompilerFactory")) {
			// Every code pair under UNISYNC gets its own factory instance, so adding a code means
			// adding one line here.
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_UNISYNC, parseConstants.PARSE_TYPE_GETLASTLSN,new unisynccmdsCompilerFactory());
			// Bare numeric codes sit beside named constants and reach addCommand the same way.
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_UNISYNC, 278,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_UNISYNC, 279,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_UNISYNC, parseConstants.PARSE_TYPE_SNAPSHOT,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_UNISYNC, 294,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_UNISYNC, parseConstants.PARSE_TYPE_UPDATE,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_UNISYNC, 295,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_UNISYNC, 304,new unisynccmdsCompilerFactory());
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_UNISYNC, 702,new unisynccmdsCompilerFactory());
		}//end if
	}
}
