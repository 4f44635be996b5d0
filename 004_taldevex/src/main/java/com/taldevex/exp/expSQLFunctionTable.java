/*
 * Builds a registry that maps integer function IDs to expTableFunction entries. Each entry holds a
 * handler factory, an argument count, precision and scale indices and a SQL result type. The
 * constructor fills it with string, numeric, date/time, session and aggregate functions through
 * small add methods, and all of them delegate to addGenericFunction. lookup returns the entry for
 * an ID, and that entry's factory creates a new expSQLFunction handler each time one is needed.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnHashtable;

import static com.taldevex.parse.parseConstants.*;
import static com.taldevex.sql.sqlDataTypeConstants.SQLMarker;

public class expSQLFunctionTable
{
	/**
	 * Keyed by boxed Integer function ID and valued by expTableFunction; getTable hands out this
	 * same object.
	 */
	private collxnHashtable m_TableFunctions = new collxnHashtable();

	/**
	 * Every instance registers the full built-in set here, so a new table can be used without
	 * further add calls.
	 */
	public expSQLFunctionTable()
	{
		addLowerFunction() ;
		addUpperFunction() ;
		addTrimFunction() ;
		addAbsFunction() ;

		addSubstringFunction() ;
		addConcatFunction() ;
		addExtractDatetimeFunction() ;

		addPositionFunction() ;
		addCharLengthFunction() ;
		addOctetLengthFunction() ;
		addCurrentDateFunction() ;
		addSysDateFunction() ;
		addCurrentTimeFunction() ;
		addSysTimeFunction() ;
		addCurrentTimestampFunction() ;
		addSysTimestampFunction() ;
		addCurrentUserFunction() ;
		addCurrentDatabaseFunction() ;
		addCurrentPathFunction() ;
		addCurrentSchemaFunction() ;
		addCurrentSessionFunction() ;
		addCurrentLSNFunction() ;
		addLengthFunction() ;
		addSqrtFunction() ;
		addLocateFunction() ;

		addCountFunction() ;
		addMinFunction() ;
		addMaxFunction() ;
		addSumFunction() ;
		addAvgFunction() ;
	}

	public void addCurrentDateFunction()
	{
		addGenericFunction(PARSE_TYPE_CURRENTDATE, new expCurrentDateFactory(), 0, -6, 0, java.sql.Types.DATE) ;
	}
	/**
	 * Registers the same factory class and settings as CURRENT_DATE under a second parse ID, so
	 * both keywords yield identical handlers; the time and timestamp pairs below follow the same
	 * pattern.
	 */
	public void addSysDateFunction()
	{
		addGenericFunction(PARSE_TYPE_SYSDATE, new expCurrentDateFactory(), 0, -6, 0, java.sql.Types.DATE) ;
	}

	public void addCurrentTimeFunction()
	{
		addGenericFunction(PARSE_TYPE_CURRENTTIME, new expCurrentTimeFactory(), 0, -7, 0, java.sql.Types.TIME) ;
	}
	public void addSysTimeFunction()
	{
		addGenericFunction(PARSE_TYPE_SYSTIME, new expCurrentTimeFactory(), 0, -7, 0, java.sql.Types.TIME) ;
	}

	public void addCurrentTimestampFunction()
	{
		addGenericFunction(PARSE_TYPE_CURRENTTIMESTAMP, new expCurrentTimestampFactory(), 0, -13, 0, java.sql.Types.TIMESTAMP) ;
	}
	public void addSysTimestampFunction()
	{
		addGenericFunction(PARSE_TYPE_SYSTIMESTAMP, new expCurrentTimestampFactory(), 0, -13, 0, java.sql.Types.TIMESTAMP) ;
	}



	/**
	 * The six session-context functions from here through CURRENT_LSN share zero arguments, a
	 * VARCHAR result and identical precision and scale indices; only the factory differs, and
	 * CURRENT_LSN uses expCurrentTxnStartBookmarkFactory.
	 */
	public void addCurrentUserFunction()
	{
		addGenericFunction(PARSE_TYPE_CURRENTUSER, new expCurrentUserFactory(), 0, -30, 0, java.sql.Types.VARCHAR) ;
	}

	public void addCurrentDatabaseFunction()
	{
		addGenericFunction(PARSE_TYPE_CURRENTDATABASE, new expCurrentDatabaseFactory(), 0, -30, 0, java.sql.Types.VARCHAR) ;
	}

	public void addCurrentPathFunction()
	{
		addGenericFunction(PARSE_TYPE_CURRENTPATH, new expCurrentPathFactory(), 0, -30, 0, java.sql.Types.VARCHAR) ;
	}

	public void addCurrentSchemaFunction()
	{
		addGenericFunction(PARSE_TYPE_CURRENTSCHEMA, new expCurrentSchemaFactory(), 0, -30, 0, java.sql.Types.VARCHAR) ;
	}

	public void addCurrentSessionFunction()
	{
		addGenericFunction(PARSE_TYPE_CURRENTSESSION, new expCurrentSessionFactory(), 0, -30, 0, java.sql.Types.VARCHAR) ;
	}
	public void addCurrentLSNFunction()
	{
		addGenericFunction(PARSE_TYPE_CURRENTLSN, new expCurrentTxnStartBookmarkFactory(), 0, -30, 0, java.sql.Types.VARCHAR) ;
	}
	public void addExtractDatetimeFunction()
	{
		addGenericFunction(PARSE_TYPE_EXTRACT, new expExtractDatetimeFactory(), 2, -38, 0, java.sql.Types.INTEGER) ;
	}

	public void addConcatFunction()
	{
		// Registered under the literal ID -506 instead of a named parse constant, so a lookup for
		// this function must pass exactly that number.
		addGenericFunction(-506, new expConcatFactory(), 2, 1, 1, java.sql.Types.CHAR) ;
	}

	public void addLocateFunction()
	{
		// Like 281 for LENGTH and 285 for SQRT, this literal ID does not come from parseConstants
		// here, so it has to stay in step with whatever code produces it.
		addGenericFunction(284, new expLocateFactory(), 3, -38, 0, java.sql.Types.INTEGER) ;
	}
	public void addLowerFunction()
	{
		addGenericFunction(PARSE_TYPE_LOWER, new expLowerCaseFactory(), 1, 1, 1, java.sql.Types.CHAR) ;
	}

	public void addUpperFunction()
	{
		addGenericFunction(PARSE_TYPE_UPPER, new expUpperCaseFactory(), 1, 1, 1, java.sql.Types.CHAR) ;
	}

	public void addAbsFunction()
	{
		addGenericFunction(PARSE_TYPE_ABS, new expAbsFactory(), 1, 1, 1, java.sql.Types.DECIMAL) ;
	}

	public void addLengthFunction()
	{
		addGenericFunction(281, new expLengthFactory(), 1, -38, 0, java.sql.Types.INTEGER) ;
	}

	public void addTrimFunction()
	{
		// Two arguments, matching expTrim.generateResult, which reads the trim character string at
		// index 0 and the source string at index 1.
		addGenericFunction(PARSE_TYPE_TRIM, new expTrimFactory(), 2, 2, 2, java.sql.Types.CHAR) ;
	}

	public void addSubstringFunction()
	{
		addGenericFunction(PARSE_TYPE_SUBSTRING, new expSubstringFactory(), 3, 1, 1, java.sql.Types.CHAR) ;
	}

	public void addSqrtFunction()
	{
		// 285 matches the value expSqrt.getFunctionID returns; changing one without the other
		// leaves the table entry and the handler disagreeing.
		addGenericFunction(285, new expSqrtFactory(), 1, 1, 1, java.sql.Types.FLOAT) ;
	}

	public void addPositionFunction()
	{
		addGenericFunction(PARSE_TYPE_POSITION, new expPositionFactory(), 2, -38, 0, java.sql.Types.INTEGER) ;
	}

	public void addCharLengthFunction()
	{
		addGenericFunction(PARSE_TYPE_CHARLENGTH, new expCharLengthFactory(), 1, -38, 0, java.sql.Types.INTEGER) ;
	}
	public void addOctetLengthFunction()
	{
		addGenericFunction(PARSE_TYPE_OCTETLENGTH, new expOctetLengthFactory(), 1, -38, 0, java.sql.Types.INTEGER) ;
	}

	public void addCountFunction()
	{
		addGenericFunction(PARSE_TYPE_COUNT, new expCountFactory(), 1, -38, 0, java.sql.Types.INTEGER) ;
	}

	public void addMinFunction()
	{
		// Note: min depends on the type of the argument (its SQLMarker)
		addGenericFunction(PARSE_TYPE_MIN, new expMinFactory(), 1, -38, 0, SQLMarker) ;
	}

	public void addMaxFunction()
	{
		// Note: max depends on the type of the argument (its SQLMarker)
		addGenericFunction(PARSE_TYPE_MAX, new expMaxFactory(), 1, -38, 0, SQLMarker) ;
	}

	public void addSumFunction()
	{
		// Note: sum depends on the type of the argument (its SQLMarker)
		addGenericFunction(PARSE_TYPE_SUM, new expSumFactory(), 1, -38, 0, SQLMarker) ;
	}

	public void addAvgFunction()
	{
		// Note: avg depends on the type of the argument (its SQLMarker)
		addGenericFunction(PARSE_TYPE_AVG, new expAvgFactory(), 1, -38, 0, SQLMarker) ;
	}

	public expTableFunction lookup(int functionID)
	{
		// Boxing is needed because addGenericFunction stores entries under Integer keys.
		Integer key = new Integer(functionID) ;

		return (expTableFunction) m_TableFunctions.get(key) ;
	}

	public collxnHashtable getTable()
	{
		// Returns the live table, not a copy, so changes made through it are seen by lookup.
		return m_TableFunctions ;
	}

	/**
	 * Public, so callers can register further functions after construction; each call builds one
	 * expTableFunction from the arguments exactly as given and stores it under the boxed ID.
	 */
	public void addGenericFunction(int functionID, expISQLFunctionFactory factory, int numberArgs, int precisionIndex, int scaleIndex, int sqlResultType)
	{
		Integer key = new Integer(functionID) ;
		expTableFunction function = new expTableFunction(functionID, factory, numberArgs, precisionIndex, scaleIndex, sqlResultType) ;
		m_TableFunctions.put(key,function) ;
	}
}
