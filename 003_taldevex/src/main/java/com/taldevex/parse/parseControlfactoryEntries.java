package com.taldevex.parse;

import com.taldevex.call.CallCommand;
import com.taldevex.exclude.excludeList;
import com.taldevex.returnf.ReturnFieldsFactory;
import com.taldevex.signal.SignalDefinition;
import com.taldevex.values.QueryCommandDescriptor;

/**
 * static initialization block that maps class
 * implementations for excludes.
 *
 */

class parseControlfactoryEntries
{
	///////////////////////////////////////////////////////////////////////////////
	// parseFactory initialization
	///////////////////////////////////////////////////////////////////////////////

	static
	{
		// CALL
		if (!excludeList.getExcludeList().isClassExcluded("callCompilerFactory"))
			parseSQLType.register(parseConstants.PARSE_TYPE_CALL, new CallCommand());

		// RETURN
		if (!excludeList.getExcludeList().isClassExcluded("returnfCompilerFactory"))
			parseSQLType.register(parseConstants.PARSE_TYPE_RETURN, new ReturnFieldsFactory());

		// SIGNAL
		if (!excludeList.getExcludeList().isClassExcluded("signalCompilerFactory"))
			parseSQLType.register(parseConstants.PARSE_TYPE_SIGNAL, new SignalDefinition());

		// VALUES
		if (!excludeList.getExcludeList().isClassExcluded("valuesCompilerFactory"))
			parseSQLType.register(parseConstants.PARSE_TYPE_VALUES, new QueryCommandDescriptor());
	}
}
