/*
 * Registers UnisyncCommandFactory under ten two-token keys that all start with type 271, using a
 * fresh instance for each key. All ten registrations are skipped together when the unisync factory
 * is excluded.
 */
package com.taldevex.parse;

import com.taldevex.exclude.excludeList;

public class parseUnisyncfactoryEntries {

	static {

		if (!excludeList.getExcludeList().isClassExcluded("unisynccmdsCompilerFactory")) {

			// Keys are 271 * 1000 plus the second type, for example 271277. This file registers no
			// single-token key for 271, so these entries are reached through getCompilerFactory's
			// second-token lookup.
			parseSQLType.registerFactory(271, 277,
					new com.taldevex.unisynccmds.UnisyncCommandFactory());

			parseSQLType.registerFactory(271, 278,
					new com.taldevex.unisynccmds.UnisyncCommandFactory());

			parseSQLType.registerFactory(271, 279,
					new com.taldevex.unisynccmds.UnisyncCommandFactory());

			parseSQLType.registerFactory(271, 250,
					new com.taldevex.unisynccmds.UnisyncCommandFactory());

			parseSQLType.registerFactory(271, 294,
					new com.taldevex.unisynccmds.UnisyncCommandFactory());

			parseSQLType.registerFactory(271, 206,
					new com.taldevex.unisynccmds.UnisyncCommandFactory());

			parseSQLType.registerFactory(271, 295,
					new com.taldevex.unisynccmds.UnisyncCommandFactory());

			parseSQLType.registerFactory(271, 304,
					new com.taldevex.unisynccmds.UnisyncCommandFactory());

			parseSQLType.registerFactory(271, 702,
					new com.taldevex.unisynccmds.UnisyncCommandFactory());

			parseSQLType.registerFactory(271, 306,
					new com.taldevex.unisynccmds.UnisyncCommandFactory());
		}
	}
}
