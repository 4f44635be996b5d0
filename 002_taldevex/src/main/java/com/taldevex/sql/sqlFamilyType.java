/*
 * Maps an SQL type code to its family code and to a display name for that family, using the
 * constants from sqlDataTypeConstants. getFamily scans a static table of type-family pairs from
 * the top, and getFamilyName uses that result to index an array of names kept by family code.
 */
package com.taldevex.sql;

public class sqlFamilyType  implements sqlDataTypeConstants {
    
    // type families; the SQLUnknown entry ends the table and catches unlisted types
    private static final int[][] typeFamilies = {
        { SQLCharacter, SQL_DTFAMILY_STRING},
        { SQLNumeric, SQL_DTFAMILY_NUMERIC},  	
        { SQLDecimal, SQL_DTFAMILY_NUMERIC},	
        { SQLInteger, SQL_DTFAMILY_NUMERIC},  	
        { SQLSmallInt, SQL_DTFAMILY_NUMERIC},  	
        { SQLFloat, SQL_DTFAMILY_NUMERIC},  	
        { SQLReal, SQL_DTFAMILY_NUMERIC},  	
        { SQLDoublePrecision, SQL_DTFAMILY_NUMERIC},         
        { SQLDate, SQL_DTFAMILY_DATETIME},  	 	
        { SQLTime, SQL_DTFAMILY_DATETIME},  	 	
        { SQLTimestamp, SQL_DTFAMILY_DATETIME}, 
		{ SQLTimeTimeZone, SQL_DTFAMILY_DATETIME},
        { SQLInterval,	SQL_DTFAMILY_DATETIME},  	
        { SQLVarChar, SQL_DTFAMILY_STRING},  
        { SQLBit, SQL_DTFAMILY_BINARY},            
        { SQLVarBit, SQL_DTFAMILY_BINARY},
        { SQLBoolean, SQL_DTFAMILY_LOGICAL},      
        { SQLUserDefined, SQL_DTFAMILY_STRING},       
        { SQLUserDefinedLocator, SQL_DTFAMILY_OTHER},
        
		{ SQLRow, SQL_DTFAMILY_OTHER},  
 		{ SQLBlob, SQL_DTFAMILY_BINARY},
        { SQLBlobLocator, SQL_DTFAMILY_OTHER},
        { SQLClob, SQL_DTFAMILY_BINARY},  
        { SQLClobLocate, SQL_DTFAMILY_OTHER},
        { SQLMarker, SQL_DTFAMILY_OTHER},   
        { SQLBinary, SQL_DTFAMILY_BINARY},
		{ SQLBigInt, SQL_DTFAMILY_NUMERIC},
       { SQLUnknown, 0}
		};
    
    // family names, indexed by family
    private static String[] familyNames = new String[SQL_DTFAMILY_OTHER+1];
    static {
        familyNames[SQL_DTFAMILY_STRING] = "String";
        familyNames[SQL_DTFAMILY_NUMERIC] = "numeric";
        familyNames[SQL_DTFAMILY_DATETIME] = "datetime";
        familyNames[SQL_DTFAMILY_BINARY] = "binary";
        // No name is set for SQL_DTFAMILY_OTHER or for index 0, so those slots stay null.
        familyNames[SQL_DTFAMILY_LOGICAL] = "boolean";
    }
    
    public static int getFamily(int dtType) {
        int i = 0;
        // The scan stops on a match or at the last row, whose type is 0; for example
        // SQLTimestampTimeZone (95) has no row, so the loop runs to that last row and the method
        // returns 0, just as it does for SQLUnknown.
        while((dtType != typeFamilies[i][0]) && (typeFamilies[i][0] != 0)) {
            i++;
        }
        return typeFamilies[i][1];
    }
    
    public static String getFamilyName(int dtType) {
        // Types in the OTHER family, such as SQLRow, and types with no table row return null here
        // rather than a name.
        return familyNames[getFamily(dtType)];
    }
}
