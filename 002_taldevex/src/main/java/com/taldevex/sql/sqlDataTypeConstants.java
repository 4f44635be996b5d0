/*
 * Defines integer codes for SQL data types, upper-case SQL keyword names for many of those types,
 * and integer codes for the families the types are grouped into. Classes that implement the
 * interface, such as the family lookup, use these constants without qualification. The type codes
 * are compared and used as table keys, and the family codes also index a name array, so values
 * within each group must stay distinct and the family codes small.
 */
package com.taldevex.sql;

public interface sqlDataTypeConstants {

    /**
     * Zero marks an unknown type, and the family lookup also treats a type code of 0 as the end of
     * its table, so no real type may be given 0.
     */
    public final static int SQLUnknown                     =   0;
    public final static int SQLCharacter                   =   1;
    public final static int SQLNumeric                     =   2;
    public final static int SQLDecimal                     =   3;  	
    public final static int SQLInteger                     =   4;   	
    public final static int SQLSmallInt                    =   5;  	
    public final static int SQLFloat                       =   6;  	
    public final static int SQLReal                        =   7;  	
    public final static int SQLDoublePrecision             =   8;  	
    public final static int SQLBigInt                      =   9;  	
    public final static int SQLInterval                    =  10;  	
    /**
     * The codes are not contiguous: 11 and 13 are skipped, and later values jump to 19-20, 30-31,
     * 40-41, 91-95 and 120-124, so they suit lookup tables rather than direct array indexing.
     */
    public final static int SQLVarChar                     =  12;  	
    public final static int SQLBit                         =  14;     
    public final static int SQLVarBit                      =  15;   
    public final static int SQLBoolean                     =  16; 	
    public final static int SQLUserDefined                 =  17; 	
    public final static int SQLUserDefinedLocator          =  18;
	public final static int SQLRow                         =  19;  	
	public final static int SQLReference                   =  20;    
	public final static int SQLBlob                        =  30;          	
	public final static int SQLBlobLocator                 =  31; 
	public final static int SQLClob                        =  40;   	
	public final static int SQLClobLocate                  =  41; 
	public final static int SQLDate                        =  91;  	 	
	public final static int SQLTime                        =  92;  	 	
	public final static int SQLTimestamp                   =  93;  
	public final static int SQLTimeTimeZone                =  94; 
    public final static int SQLTimestampTimeZone           =  95; 
    public final static int SQLMarker                      = 120; 
    public final static int SQLBinary            	       = 121;   
    public final static int SQLVarBinary                   = 122;   
    public final static int SQLLongVarBinary       		   = 123;
    public final static int SQLLongVarChar  			   = 124;
    
    /**
     * Only some int codes have a name here: none exists for SQLUnknown, SQLBit, SQLVarBit, the
     * user-defined, locator or time-zone types, and the name for SQLReference is the short form
     * REF.
     */
    public final static String SQLCharacterString           = "CHARACTER"; 
    public final static String SQLVarCharString             = "VARCHAR";
    public final static String SQLNumericString             = "NUMERIC";
    public final static String SQLDecimalString             = "DECIMAL";
    public final static String SQLIntegerString             = "INTEGER";
    public final static String SQLSmallIntString            = "SMALLINT";
    public final static String SQLFloatString               = "FLOAT";
    public final static String SQLRealString                = "REAL";
    public final static String SQLDoublePrecisionString     = "DOUBLE PRECISION";
    public final static String SQLBigIntString              = "BIGINT";
    public final static String SQLIntervalString            = "INTERVAL";
    public final static String SQLBooleanString             = "BOOLEAN"; 
    public final static String SQLRowString               	= "ROW";
    public final static String SQLReferenceString         	= "REF";       	
    public final static String SQLBlobString               	= "BLOB";  
    public final static String SQLClobString         		= "CLOB";
    public final static String SQLDateString         		= "DATE";       	 	
	public final static String SQLTimeString                = "TIME";  	 	
	public final static String SQLTimestampString           = "TIMESTAMP";   
    public final static String SQLMarkerString              = "MARKER"; 
    public final static String SQLBinaryString              = "BINARY"; 
    public final static String SQLVarBinaryString           = "VARBINARY";    
	public final static String SQLLongVarBinaryString       = "LONGVARBINARY";
	public final static String SQLLongVarCharString  			   = "LONGVARCHAR";
    
    // data type families
    public final static int SQL_DTFAMILY_STRING             = 1;
    /**
     * Family codes run 1 to 5 and then jump to 10, and sqlFamilyType sizes its name array as
     * SQL_DTFAMILY_OTHER+1, so a family code above 10 would index past that array; the lookup
     * returns 0, which is not defined here, for unlisted types.
     */
    public final static int SQL_DTFAMILY_NUMERIC      		= 2;  	 	
    public final static int SQL_DTFAMILY_DATETIME           = 3;
    public final static int SQL_DTFAMILY_BINARY        		= 4;
    public final static int SQL_DTFAMILY_LOGICAL     		= 5;
    public final static int SQL_DTFAMILY_OTHER     			= 10;
}
