/*
 * Resolves an SQL type code to its family by scanning a table of code and family pairs, then uses
 * that family code as an index into a table of family names. getFamilyName builds on getFamily,
 * and a code with no row resolves to family 0, whose name is null.
 */
package com.taldevex.sql;

/** 
 * Maps SQL data-type identifiers to their data-type family and
 * the family's name.
 */
public class sqlFamilyType implements sqlDataTypeConstants
{

 // Pairs of { SQL type, family }; the { 0, 0 } entry ends the table
 // and is the result for unlisted types.
 private static final int [][] m_SQLFamilyMap = 
 { 
   { SQLCharacter,         SQL_DTFAMILY_STRING   },
   { SQLNumeric,           SQL_DTFAMILY_NUMERIC  },
   { SQLDecimal,           SQL_DTFAMILY_NUMERIC  },
   { SQLInteger,           SQL_DTFAMILY_NUMERIC  },
   { SQLSmallInt ,         SQL_DTFAMILY_NUMERIC  },
   { SQLFloat,             SQL_DTFAMILY_NUMERIC  },
   { SQLReal ,             SQL_DTFAMILY_NUMERIC  },
   { SQLDoublePrecision,   SQL_DTFAMILY_NUMERIC  },
   { SQLDate,              SQL_DTFAMILY_DATETIME },
   { SQLTime,              SQL_DTFAMILY_DATETIME },
   { SQLTimestamp,         SQL_DTFAMILY_DATETIME },
   { SQLTimeTimeZone,      SQL_DTFAMILY_DATETIME },
   { SQLInterval,          SQL_DTFAMILY_DATETIME },
   { SQLVarChar,           SQL_DTFAMILY_STRING   },
   { SQLBit,               SQL_DTFAMILY_BINARY   },
   { SQLVarBit,            SQL_DTFAMILY_BINARY   },
   { SQLBoolean,           SQL_DTFAMILY_LOGICAL  },
   { SQLUserDefined,       SQL_DTFAMILY_STRING },
   { SQLUserDefinedLocator,SQL_DTFAMILY_OTHER },
   { SQLRow,  	        SQL_DTFAMILY_OTHER },
   { SQLBlob,              SQL_DTFAMILY_BINARY },
   { SQLBlobLocator,       SQL_DTFAMILY_OTHER },
   { SQLClob,              SQL_DTFAMILY_BINARY },
   { SQLClobLocate,        SQL_DTFAMILY_OTHER },
   { SQLMarker,            SQL_DTFAMILY_OTHER },
   { SQLBinary,            SQL_DTFAMILY_BINARY },
   { 0,0 }
 };


 /**
  * Indexed directly by family code: codes 1 to 5 have names, while 0 and 6 to 10, including
  * SQL_DTFAMILY_OTHER, give null.
  */
 private static String [] m_SQLFamilyName =
 {
  null,
  "String",
  "numeric",
  "datetime",
  "binary",
  "boolean",
  null, null, null, null, null
 };


 /**
  * A linear scan that stops on a match or on the { 0, 0 } row; for example SQLDate (91) matches
  * the ninth row and returns 3, while 999 reaches the end row and returns 0.
  */
 public static int getFamily(int a_SQLType)
 {
   int l_index = 0;

   // The check against 0 keeps the index inside the table, which holds only because the { 0, 0 }
   // row stays last.
   while( (a_SQLType != m_SQLFamilyMap[l_index][0]) &&
      (m_SQLFamilyMap[l_index][0] != 0))
    l_index++;

   return m_SQLFamilyMap[l_index][1];
 }

 /**
  * For example SQLInteger (4) gives family 2 and so "numeric", while SQLBlobLocator (31) gives
  * family 10 and so null.
  */
 public static String getFamilyName(int a_SQLType)
 {
   return m_SQLFamilyName[getFamily(a_SQLType)];
 }
}
