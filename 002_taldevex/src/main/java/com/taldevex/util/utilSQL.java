/*
 * Maps integer data-type codes to SQL type names, Java class names, a numeric flag and display
 * widths, and builds a typed cast of a parameter marker. Each method is a static switch over the
 * same code set. Unknown codes take a default: the code as decimal text for the name,
 * java.lang.String for the class, false for the numeric test, and for display size the
 * expression's result size or 64.
 */
package com.taldevex.util;

import com.taldevex.def.defColumn;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;

public class utilSQL
{
    public utilSQL()
    {
    }

    /**
     * Unknown codes never give null; they come back as their number in text, so 77 gives "77", and
     * castMarker then emits that text as the type.
     */
    public static String getTypeName(int dataTypeCode)
    {
        switch(dataTypeCode) {
        case 1:
            return "CHARACTER";

        case 2:
            return "NUMERIC";

        case 3:
            return "DECIMAL";

        case 4:
            return "INTEGER";

        case 5:
            return "SMALLINT";

        case 6:
            return "FLOAT";

        case 7:
            return "REAL";

        case 8:
            return "DOUBLE PRECISION";

        case 9:
            return "BIGINT";

        case 16:
            return "BOOLEAN";

        case 93:
            return "TIMESTAMP";

        case 91:
            return "DATE";

        case 92:
            return "TIME";

        case 30:
            return "BLOB";

        case 40:
            return "CLOB";

        case 120: 
            return "MARKER";

        case 12:
            return "VARCHAR";

        case 121: 
            return "BINARY";

        case 122: 
            return "VARBINARY";

        case 123: 
            return "LONGVARBINARY";

        case 124: 
            return "LONGVARCHAR";
        }
        return Integer.toString(dataTypeCode);
    }

    /**
     * A marker cast to a declared type, as "CAST(? AS VARCHAR(20))": character and LOB types take
     * their length, DECIMAL its length and scale.
     */
    public static String castMarker(int typeCode, int length, int scale)
    {
        String type = getTypeName(typeCode);
        // Only CHARACTER, VARCHAR, BLOB and CLOB get a length; LONGVARCHAR and the binary codes
        // get none. For example (3, 10, 2) gives CAST(? AS DECIMAL(10,2)), and (4, 10, 0) gives
        // CAST(? AS INTEGER) with length and scale ignored.
        if(typeCode == 1 || typeCode == 12 || typeCode == 30 || typeCode == 40)
            type += "(" + length + ")";
        else if(typeCode == 3)
            type += "(" + length + "," + scale + ")";
        return "CAST(? AS " + type + ")";
    }

    /**
     * FLOAT and DOUBLE PRECISION both map to Double while REAL maps to Float. The binary codes
     * return the source spelling "byte[]" rather than a qualified class name.
     */
    public static String getTypeClassName(int typeCode)
    {
        switch(typeCode) {
        case 6:
        case 8:
            return "java.lang.Double";

        case 2:
        case 3:
            return "java.math.BigDecimal";

        case 9:
            return "java.lang.Long";

        case 4:
            return "java.lang.Integer";

        case 5:
            return "java.lang.Short";

        case 7:
            return "java.lang.Float";

        case 30:
            return "java.sql.Blob";

        case 40:
            return "java.sql.Clob";

        case 1:
        case 12:
        case 124: 
            return "java.lang.String";

        case 16:
            return "java.lang.Boolean";

        case 121: 
        case 122: 
        case 123: 
            return "byte[]";

        case 91:
            return "java.sql.Date";

        case 92:
            return "java.sql.Time";

        case 93:
            return "java.sql.Timestamp";
        }
        // MARKER and any unlisted code fall back to String, the same as the character types.
        return "java.lang.String";
    }

    public static boolean isTypeNumeric(int typeCode)
    {
        // Exactly codes 2 through 9 are numeric; BOOLEAN, the temporal types and the LOB and
        // binary codes are not.
        switch(typeCode) {
        case 6:
        case 7:
        case 8:
        case 9:
        case 2:
        case 3:
        case 4:
        case 5:
            return true;
        }
        return false;
    }

    public static int columnDisplaySize(defDataType typeInfo, expInterface constraint)
    {
        // Both overloads pass the declared type code and length to the integer form.
        return columnDisplaySize(typeInfo.getType(), typeInfo.getLength(), constraint);
    }

    public static int columnDisplaySize(defColumn column, expInterface constraint)
    {
        return columnDisplaySize(column.getColumnType(), column.getColumnLength(), constraint);
    }

    /**
     * Character, binary and LOB widths are the declared size itself. Integer types add 1 to the
     * size, e.g. 10 gives 11; floating types add 7; NUMERIC and DECIMAL add 2, so precision 10
     * gives 12. BOOLEAN, DATE, TIME and TIMESTAMP use fixed widths of 7, 10, 18 and 29.
     */
    public static int columnDisplaySize(int columnTypeCode, int columnTypeSize, expInterface expression)
    {
        switch(columnTypeCode) {
        case 12:
        case 1:
        case 121: 
        case 122: 
        case 123: 
        case 124: 
        case 30:
        case 40:
            return columnTypeSize;

        case 16:
            return 7;

        case 4:
        case 5:
        case 9:
            return columnTypeSize + 1;

        case 6:
        case 7:
        case 8:
            return columnTypeSize + 7;

        case 2:
        case 3:
            return columnTypeSize + 2;

        case 91:
            return 10;

        case 92:
            return 18;

        case 93:
            return 29;
        }
        // Only codes outside the switch, such as MARKER, get here; expression may be null, and the
        // result type's size is used only when both are present.
        if(expression != null) {
            dtInterface resultType = expression.getData();
            if(resultType != null)
                return resultType.getDisplaySize();
        }
        return 64;
    }
}
