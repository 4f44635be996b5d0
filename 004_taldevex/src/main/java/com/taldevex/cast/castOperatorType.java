/*
 * Holds the table that maps an ordered (source type, target type) pair to a factory for the cast
 * operator between them. The static block fills it once, when the class loads, through the private
 * addCast, and after that getCastOperator only reads it. Lookups use the exact direction and never
 * fall back to the reversed pair, so an unregistered pair fails even when its reverse is
 * registered. Most numeric-to-numeric pairs share the factories that text sources use. Marker
 * sources are resolved a second time during evaluation by castMarkerToAny, which calls
 * getCastOperator again.
 */
package com.taldevex.cast;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.select.selectItemDescriptor;

import static com.taldevex.sql.sqlDataTypeConstants.*;

/**

* This is for internal use only.<p>
 *
 * 
 */

public class castOperatorType implements castConstants
{

	
	/**
	 * Keys are castDriverType objects built from (src, dest), and values are castIFactory
	 * instances. A lookup finds an entry only when a castDriverType built later from the same two
	 * codes matches the stored key.
	 */
	private static collxnHashtable m_CastHash;
	static
	{
		m_CastHash = null;
		// The table is created before the first addCast, which puts into it; any later addCast for
		// a pair already present replaces that pair's factory.
		m_CastHash = new collxnHashtable();

        // SQLCharacter and SQLVarChar are registered side by side throughout, so both string types get
        // the same conversions.
        addCast(SQLCharacter,
				SQLSmallInt,
				new castStringToSmallIntFactory());
        addCast(SQLVarChar,
				SQLSmallInt,
				new castStringToSmallIntFactory());

        addCast(SQLCharacter,
				SQLBigInt,
				new castStringToBigIntFactory());
        addCast(SQLVarChar,
				SQLBigInt,
				new castStringToBigIntFactory());
	
        addCast(SQLCharacter,
				SQLInteger,
				new castStringToIntegerFactory());
        addCast(SQLVarChar,
				SQLInteger,
				new castStringToIntegerFactory());

        addCast(SQLCharacter,
				SQLDecimal,
				new castStringToDecimalFactory());
        addCast(SQLVarChar,
				SQLDecimal,
				new castStringToDecimalFactory());

        addCast(SQLCharacter,
				SQLReal,
				new castStringToRealFactory());
        addCast(SQLVarChar,
				SQLReal,
				new castStringToRealFactory());

        addCast(SQLCharacter,
				SQLFloat,
				new castStringToFloatFactory());
        addCast(SQLVarChar,
				SQLFloat,
				new castStringToFloatFactory());

        addCast(SQLCharacter,
				SQLDoublePrecision,
				new castStringToDoublePrecisionFactory());
        addCast(SQLVarChar,
				SQLDoublePrecision,
				new castStringToDoublePrecisionFactory());

		addCast(SQLCharacter,
				SQLBoolean,					
				new castStringToBooleanFactory());
        addCast(SQLVarChar,
				SQLBoolean,
				new castStringToBooleanFactory());

        // Same-type pairs of SQLBoolean, SQLDate, SQLTime, SQLTimestamp, SQLInteger, SQLSmallInt,
        // SQLFloat, SQLReal, SQLDoublePrecision, SQLBigInt and SQLBinary pass the value through
        // unchanged; SQLDecimal to SQLDecimal goes through the decimal cast instead.
        addCast(SQLBoolean, SQLBoolean,
			    new castStraightThroughFactory());

		// Boolean sources use a separate factory for each string type, while date, time,
		// timestamp, clob and numeric sources share one factory for SQLCharacter and SQLVarChar.
		addCast(SQLBoolean, SQLCharacter,
				new castBooleanToCharacterFactory());

        addCast(SQLBoolean, SQLVarChar,
				new castBooleanToVarcharFactory());

        addCast(SQLCharacter, SQLCharacter, new castStringToCharacterFactory());

        addCast(SQLCharacter, SQLVarChar, new castStringToVarcharFactory());

        addCast(SQLVarChar, SQLCharacter, new castStringToCharacterFactory());

        addCast(SQLVarChar, SQLVarChar, new castVarcharToVarcharFactory());

        addCast(SQLCharacter,
				SQLClob,
				new castStringToClobFactory());

        addCast(SQLVarChar,
				SQLClob,
				new castStringToClobFactory());

        // Clob to clob builds a new dtLob from the source's stream instead of passing the value
        // through. There is no entry from SQLBlob to SQLClob, so that cast is rejected.
        addCast(SQLClob, SQLClob,
				new castLobToClobFactory());

        addCast(SQLClob, SQLVarChar,
				new castClobToStringFactory());

        addCast(SQLClob, SQLCharacter,
				new castClobToStringFactory());

        addCast(SQLCharacter,
				SQLDate,
				new castStringToDateFactory());

        addCast(SQLVarChar,
				SQLDate,
				new castStringToDateFactory());

        addCast(SQLCharacter,
				SQLTime,
				new castStringToTimeFactory());

        addCast(SQLVarChar,
				SQLTime,
				new castStringToTimeFactory());

        addCast(SQLCharacter,
				SQLTimestamp,
				new castStringToTimestampFactory());

        addCast(SQLVarChar,
				SQLTimestamp,
				new castStringToTimestampFactory());

        addCast(SQLDate,
				SQLCharacter,
				new castDateToStringFactory());

        addCast(SQLDate,
				SQLVarChar,
				new castDateToStringFactory());

		addCast(SQLTime,
				SQLCharacter,
				new castTimeToStringFactory());
		
		// Dates and times can widen to SQLTimestamp, and a timestamp can narrow to either part,
		// but SQLDate and SQLTime have no entry between them in either direction.
		addCast(SQLTime,
				SQLTimestamp,
				new castTimeToTimestampFactory());

		addCast(SQLDate,
				SQLTimestamp,
				new castDateToTimestampFactory());

        addCast(SQLTime,
				SQLVarChar,
				new castTimeToStringFactory());

		addCast(SQLTimestamp,
				SQLCharacter,
				new castTimestampToStringFactory());

        addCast(SQLTimestamp,
				SQLVarChar,
				new castTimestampToStringFactory());

		addCast(SQLTimestamp,
				SQLTime,
				new castTimestampToTimeFactory());

		addCast(SQLTimestamp,
				SQLDate,
				new castTimestampToDateFactory());

		addCast(SQLDate, SQLDate, new castStraightThroughFactory());
		addCast(SQLTime, SQLTime, new castStraightThroughFactory());
		addCast(SQLTimestamp, SQLTimestamp, new castStraightThroughFactory());

		// Every other numeric type reaches SQLDecimal through the same factory that SQLCharacter
		// and SQLVarChar use, so one operator class serves both text and numeric sources.
		addCast(SQLDoublePrecision,
				SQLDecimal,
				new castStringToDecimalFactory());
		addCast(SQLInteger,
				SQLDecimal,
				new castStringToDecimalFactory());
		addCast(SQLReal,
				SQLDecimal,
				new castStringToDecimalFactory());
		addCast(SQLSmallInt,
				SQLDecimal,
				new castStringToDecimalFactory());
		addCast(SQLBigInt,
				SQLDecimal,
				new castStringToDecimalFactory());
		addCast(SQLFloat,
				SQLDecimal,
				new castStringToDecimalFactory());

		addCast(SQLDoublePrecision,
				SQLInteger,
				new castStringToIntegerFactory());

		addCast(SQLReal,
				SQLInteger,
				new castStringToIntegerFactory());
		
		addCast(SQLSmallInt,
				SQLInteger,
				new castStringToIntegerFactory());

		addCast(SQLBigInt,
				SQLInteger,
				new castStringToIntegerFactory());
		
		addCast(SQLFloat,
				SQLInteger,
				new castStringToIntegerFactory());
		
		addCast(SQLDoublePrecision,
				SQLSmallInt,
				new castStringToSmallIntFactory());

		addCast(SQLInteger,
				SQLSmallInt,
				new castStringToSmallIntFactory());

		addCast(SQLBigInt,
				SQLSmallInt,
				new castStringToSmallIntFactory());

		// Repeats the pair registered earlier as SQLDoublePrecision to SQLInteger; a later put for the same key replaces the
		// earlier factory.
		addCast(SQLDoublePrecision,
				SQLInteger,
				new castStringToIntegerFactory());

		addCast(SQLDecimal,
				SQLFloat,
				new castStringToFloatFactory());


		addCast(SQLDecimal,
				SQLInteger,
				new castStringToIntegerFactory());

		addCast(SQLDecimal, SQLDoublePrecision, new castStringToDoublePrecisionFactory());
		addCast(SQLSmallInt, SQLDoublePrecision, new castStringToDoublePrecisionFactory());
		addCast(SQLBigInt, SQLDoublePrecision, new castStringToDoublePrecisionFactory());

		addCast(SQLDecimal, SQLSmallInt, new castStringToSmallIntFactory());

		// These casts run castStringToBigInt, which parses the source's text with BigDecimal and
		// drops the fraction toward zero. A SQLDoublePrecision value printed as -7.9 becomes -7,
		// and a value outside the long range raises dbexcpDENumericValueRange.
		addCast(SQLDecimal, SQLBigInt, new castStringToBigIntFactory());
		addCast(SQLInteger, SQLBigInt, new castStringToBigIntFactory());
		addCast(SQLSmallInt, SQLBigInt, new castStringToBigIntFactory());
		addCast(SQLFloat, SQLBigInt, new castStringToBigIntFactory());
		addCast(SQLReal, SQLBigInt, new castStringToBigIntFactory());
		addCast(SQLDoublePrecision, SQLBigInt, new castStringToBigIntFactory());

		addCast(SQLReal,
				SQLSmallInt,
				new castStringToSmallIntFactory());

		addCast(SQLFloat,
				SQLSmallInt,
				new castStringToSmallIntFactory());

		addCast(SQLFloat,
				SQLDoublePrecision,
				new castStringToDoublePrecisionFactory());
		addCast(SQLInteger,
				SQLDoublePrecision,
				new castStringToDoublePrecisionFactory());

		addCast(SQLReal,
				SQLDoublePrecision,
				new castStringToDoublePrecisionFactory());

		// Repeats the pair registered earlier as SQLFloat to SQLDoublePrecision; the later entry
		// replaces the earlier one.
		addCast(SQLFloat,
				SQLDoublePrecision,
				new castStringToDoublePrecisionFactory());

		addCast(SQLInteger,
				SQLFloat,
				new castStringToFloatFactory());


		addCast(SQLSmallInt,
				SQLFloat,
				new castStringToFloatFactory());
		

		addCast(SQLBigInt,
				SQLFloat,
				new castStringToFloatFactory());
		
		addCast(SQLDoublePrecision,
				SQLFloat,
				new castStringToFloatFactory());


		addCast(SQLReal,
				SQLFloat,
				new castStringToFloatFactory());

		addCast(SQLInteger,
				SQLReal,
				new castStringToRealFactory());		
		addCast(SQLFloat,
				SQLReal,
				new castStringToRealFactory());
		
		addCast(SQLSmallInt,
				SQLReal,
				new castStringToRealFactory());		

		addCast(SQLBigInt,
				SQLReal,
				new castStringToRealFactory());		

		addCast(SQLDoublePrecision,
				SQLReal,
				new castStringToRealFactory());		

		addCast(SQLDecimal,
				SQLReal,
				new castStringToRealFactory());		

		addCast(SQLDoublePrecision, SQLDoublePrecision, new castStraightThroughFactory());

		addCast(SQLFloat, SQLFloat, new castStraightThroughFactory());

		addCast(SQLReal, SQLReal, new castStraightThroughFactory());

		addCast(SQLDecimal, SQLDecimal, new castStringToDecimalFactory());
		addCast(SQLInteger,
				SQLInteger,
				new castStraightThroughFactory());
		addCast(SQLSmallInt,
				SQLSmallInt,
				new castStraightThroughFactory());
		

		addCast(SQLBigInt,
				SQLBigInt,
				new castStraightThroughFactory());
		
		// from smallint/bigint to string types
        addCast(SQLSmallInt,
				SQLCharacter,
				new castSmallIntToStringFactory());
        addCast(SQLSmallInt,
				SQLVarChar,
				new castSmallIntToStringFactory());

        addCast(SQLBigInt,
				SQLCharacter,
				new castBigIntToStringFactory());
        addCast(SQLBigInt,
				SQLVarChar,
				new castBigIntToStringFactory());


		// from integer/decimal/real to string types
        addCast(SQLInteger,
				SQLCharacter,
				new castIntegerToStringFactory());
        // This SQLVarChar target still gives a value stamped SQLCharacter, because
        // castIntegerToString fixes its result type; the smallint and real casts to text do the
        // same.
        addCast(SQLInteger,
				SQLVarChar,
				new castIntegerToStringFactory());

        addCast(SQLDecimal,
				SQLCharacter,
				new castDecimalToStringFactory());
        addCast(SQLDecimal,
				SQLVarChar,
				new castDecimalToStringFactory());

        addCast(SQLReal,
				SQLCharacter,
				new castRealToStringFactory());
        addCast(SQLReal,
				SQLVarChar,
				new castRealToStringFactory());

        addCast(SQLFloat,
				SQLCharacter,
				new castFloatToStringFactory());
        addCast(SQLFloat,
				SQLVarChar,
				new castFloatToStringFactory());

        addCast(SQLDoublePrecision,
				SQLCharacter,
				new castDoublePrecisionToStringFactory());
        addCast(SQLDoublePrecision,
				SQLVarChar,
				new castDoublePrecisionToStringFactory());

		// cast operator for blob operators.
        addCast(SQLCharacter,
				SQLBlob,
				new castStringToBlobFactory());

        addCast(SQLVarChar,
				SQLBlob,
				new castStringToBlobFactory());

        // A clob source reuses castLobToBlob, so its content is read from the source dtLob's input
        // stream and stamped SQLBlob.
        addCast(SQLClob,
				SQLBlob,
				new castLobToBlobFactory());

        // Blob to blob uses the lob-copy operator, so the result is a new dtLob with type SQLBlob.
        addCast(SQLBlob,
				SQLBlob,
				new castLobToBlobFactory());

		// SQLBinary converts to and from SQLBlob, but it has no entry to or from either string
		// type, so those casts are rejected.
		addCast(SQLBinary,
				SQLBlob, 
				new castBinaryToBlobFactory());
		addCast(SQLBlob,
				SQLBinary, 
				new castBlobToBinaryFactory());

        addCast(SQLBinary,
				SQLBinary,
				new castStraightThroughFactory());

        // cast operator when input is an unknown marker
        addCast(SQLMarker,	SQLBlob,					new castMarkerToAnyFactory());
        // Each marker entry builds castMarkerToAny, which at evaluation looks this table up again
        // using the bound value's own type (or SQLCharacter) and this target. A marker holding
        // SQLInteger cast to SQLDecimal resolves to the string-to-decimal operator, while one
        // holding SQLClob cast to SQLDate finds no entry and throws.
        addCast(SQLMarker, SQLSmallInt,				new castMarkerToAnyFactory());
        addCast(SQLMarker, SQLBigInt,				new castMarkerToAnyFactory());
		addCast(SQLMarker, SQLInteger, 				new castMarkerToAnyFactory());
        addCast(SQLMarker, SQLDecimal, 				new castMarkerToAnyFactory());
        addCast(SQLMarker, SQLReal, 				new castMarkerToAnyFactory());
        addCast(SQLMarker, SQLFloat, 				new castMarkerToAnyFactory());
        addCast(SQLMarker, SQLDoublePrecision,	 			new castMarkerToAnyFactory());
        addCast(SQLMarker, SQLBoolean,	 			new castMarkerToAnyFactory());
        addCast(SQLMarker, SQLCharacter, 				new castMarkerToAnyFactory());
        addCast(SQLMarker, SQLVarChar, 				new castMarkerToAnyFactory());
        addCast(SQLMarker, SQLClob, 				new castMarkerToAnyFactory());
        addCast(SQLMarker, SQLDate, 				new castMarkerToAnyFactory());
        addCast(SQLMarker, SQLTime, 				new castMarkerToAnyFactory());
        addCast(SQLMarker, SQLTimestamp, 			new castMarkerToAnyFactory());
        // SQLMarker is never registered as a target, so a cast from marker to marker is rejected.
        addCast(SQLMarker, SQLBinary, 				new castMarkerToAnyFactory());

	}


	/**
	 * Builds a new operator through the pair's factory on every call. An unregistered pair,
	 * including the reverse of a registered one, raises dbexcpDENoApplicableCastOperator with both
	 * type names.
	 */
	public static castBase getCastOperator(int src, int dest) throws dbexcpException
	{
		castDriverType cdt =  new castDriverType(src, dest);
		castIFactory cif = (castIFactory)m_CastHash.get(cdt);
		if(cif == null)
		{
			// The message carries readable names from selectItemDescriptor.columnTypeName; for
			// example, SQLBoolean to SQLInteger has no entry and fails here.
			Object[] msgobj = new Object[2];
			msgobj[0] = selectItemDescriptor.columnTypeName(src);
			msgobj[1] = selectItemDescriptor.columnTypeName(dest);
			throw (new dbexcpException(dbexcpException.dbexcpDENoApplicableCastOperator,msgobj));
		}
		return (cif.makeNew());
	}

	/**
	 * src is the type of the value being cast and dest the type requested; the key is not
	 * normalised, so order matters.
	 */
	private static void addCast(int src,
								int dest,
								castIFactory caf)
	{
		castDriverType cdt =  new castDriverType(src, dest);
		m_CastHash.put(cdt, caf);
	}

	
}
