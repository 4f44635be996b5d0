/*
 * Decides the single SQL type that two operand types combine into, using a static table filled
 * once when the class loads. Each entry is a castResultType holding only the result code, stored
 * under a key packed from the two operand codes. getResultDataType tries the pair as given and
 * then reversed, so a row listed in one order also answers the other. It throws
 * dbexcpCastResultType when neither order is listed.
 */
package com.taldevex.cast;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.select.selectItemDescriptor;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This is for internal use only.<p>
 * 
 */
public class castResultType implements sqlDataTypeConstants
{
	/**
	 * The combined type code of one table entry; the no-argument constructor leaves it at 0.
	 */
	private int m_Result;
	/**
	 * Maps the packed key from calculateKey to a castResultType; it is written only during static
	 * initialisation.
	 */
	private static collxnHashtable m_ResultHash;

	static
	{
		m_ResultHash = null;
		m_ResultHash = new collxnHashtable();

		// Rows read as (x, y, result): two numbers give the wider type, SMALLINT, INTEGER, BIGINT,
		// DECIMAL, REAL, then FLOAT and DOUBLE PRECISION.
		addResult(SQLBoolean,		SQLBoolean,		SQLBoolean);
		addResult(SQLSmallInt,		SQLSmallInt,		SQLSmallInt);
		addResult(SQLSmallInt,		SQLInteger,		SQLInteger);
		addResult(SQLSmallInt,		SQLBigInt,		SQLBigInt);
		addResult(SQLSmallInt,		SQLFloat,		SQLFloat);
		addResult(SQLSmallInt,		SQLDoublePrecision,		SQLDoublePrecision);
		addResult(SQLSmallInt,		SQLDecimal,		SQLDecimal);
		addResult(SQLSmallInt,		SQLReal,		SQLReal);

		addResult(SQLInteger,		SQLSmallInt,		SQLInteger);
		addResult(SQLInteger,		SQLBigInt,		SQLBigInt);
		addResult(SQLInteger,		SQLInteger,		SQLInteger);
		addResult(SQLInteger,		SQLFloat,		SQLFloat);
		addResult(SQLInteger,		SQLDoublePrecision,		SQLDoublePrecision);
		addResult(SQLInteger,		SQLDecimal,		SQLDecimal);
		addResult(SQLInteger,		SQLReal,		SQLReal);

		addResult(SQLBigInt,		SQLBigInt,		SQLBigInt);
		addResult(SQLBigInt,		SQLSmallInt,		SQLBigInt);
		addResult(SQLBigInt,		SQLInteger,		SQLBigInt);
		addResult(SQLBigInt,		SQLFloat,		SQLFloat);
		addResult(SQLBigInt,		SQLDoublePrecision,		SQLDoublePrecision);
		addResult(SQLBigInt,		SQLDecimal,		SQLDecimal);
		addResult(SQLBigInt,		SQLReal,		SQLReal);


		addResult(SQLDecimal,		SQLSmallInt,		SQLDecimal);
		addResult(SQLDecimal,		SQLBigInt,		SQLDecimal);
		addResult(SQLDecimal,		SQLInteger,		SQLDecimal);
		addResult(SQLDecimal,		SQLFloat,		SQLFloat);
		addResult(SQLDecimal,		SQLDoublePrecision,		SQLDoublePrecision);
		addResult(SQLDecimal,		SQLDecimal,		SQLDecimal);
		addResult(SQLDecimal,		SQLReal,		SQLReal);

		// Pairs SQLFloat/SQLInteger, SQLFloat/SQLSmallInt, SQLDoublePrecision/SQLInteger,
		// SQLDoublePrecision/SQLSmallInt and SQLDoublePrecision/SQLFloat are not listed this way; they
		// resolve only through the reversed rows.
		addResult(SQLFloat,		SQLFloat,		SQLFloat);
		addResult(SQLFloat,		SQLBigInt,		SQLFloat);
		addResult(SQLFloat,		SQLDoublePrecision,		SQLDoublePrecision);
		addResult(SQLFloat,		SQLDecimal,		SQLFloat);
		addResult(SQLFloat,		SQLReal,		SQLFloat);

		addResult(SQLDoublePrecision,		SQLDoublePrecision,		SQLDoublePrecision);
		addResult(SQLDoublePrecision,		SQLBigInt,		SQLDoublePrecision);
		addResult(SQLDoublePrecision,		SQLDecimal,		SQLDoublePrecision);
		addResult(SQLDoublePrecision,		SQLReal,		SQLDoublePrecision);

		addResult(SQLReal,		SQLReal,		SQLReal);
		// These three rows, and the SQLReal pair after them, repeat earlier entries with the same
		// results, so each put replaces an entry with an equal one.
		addResult(SQLDecimal,		SQLDecimal,		SQLDecimal);
		addResult(SQLDecimal,		SQLBigInt,		SQLDecimal);
		addResult(SQLDecimal,		SQLReal,		SQLReal);

		addResult(SQLReal,		SQLReal,		SQLReal);


		addResult(SQLCharacter,		SQLCharacter,		SQLCharacter);

		addResult(SQLVarChar,		SQLVarChar,		SQLVarChar);
		// SQLCharacter with SQLVarChar gives SQLVarChar in either order, and either string type
		// with SQLClob gives SQLClob.
		addResult(SQLVarChar,		SQLCharacter,		SQLVarChar);


		addResult(SQLClob,		SQLClob,		SQLClob);
		addResult(SQLClob,		SQLCharacter,		SQLClob);
		addResult(SQLClob,		SQLVarChar,		SQLClob);

		addResult(SQLDate,		SQLDate,		SQLDate);

		addResult(SQLTime,		SQLTime,		SQLTime);

		addResult(SQLTimestamp,		SQLTimestamp,		SQLTimestamp);

		addResult(SQLBlob,		SQLBlob,		SQLBlob);

		// Listed only as SQLBinary then SQLBlob; the reverse-order lookup also gives SQLBlob for the
		// pair SQLBlob, SQLBinary.
		addResult(SQLBinary,		SQLBlob,		SQLBlob);

		addResult(SQLBinary,		SQLBinary,	SQLBinary);

	}

	public castResultType()
	{
	}

	public castResultType(int typ)
	{
		m_Result = typ;
	}

	public static int getResultDataType(int x, int y)
											throws dbexcpException
	{
		castResultType crt = (castResultType)
								m_ResultHash.get(calculateKey(x,y));
		// The given order has no row: for (SQLCharacter, SQLVarChar), only the reversed row
		// exists, and it yields SQLVarChar.
		if(crt == null)
		{
			// try the opposite combination
			crt = (castResultType)
								m_ResultHash.get(calculateKey(y,x));
			if(crt == null)
			{
				// Neither order is listed, for example SQLBoolean with SQLInteger, so the error
				// names both types.
				Object[] objarr = new Object[2];
				objarr[0] = selectItemDescriptor.columnTypeName(x);
				objarr[1] = selectItemDescriptor.columnTypeName(y);

				throw (new dbexcpException(dbexcpException.dbexcpCastResultType,
															objarr));
			}
		}
		return (crt.m_Result);
	}

	private static void addResult(int x, int y, int res)
	{
		castResultType crt = new castResultType(res);
		m_ResultHash.put(calculateKey(x,y), crt);
	}

	/** combines the two type codes into a single lookup key **/

	public static Integer calculateKey(int x, int y)
	{
		// For codes 3 and 7 the key is 3007. Keys stay distinct only while every y lies between 0
		// and 999 and x*1000 fits in an int.
		return(new Integer( x * 1000 + y));
	}

}
