package com.taldevex.api;

import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.util.utilSQL;

/**
 *  Type and property information describing a column or a parameter
 *  marker in a dynamic SQL statement.
 */
public class SqlTypeInfo {

    // SQL type
    private int sqlType = 12;

    // name of the SQL type
    private String typeName = utilSQL.getTypeName(12);

    // fully qualified Java class name for the SQL type
    private String className = "java.lang.String";

    // the precision of the SQL type
    private int precision = 64;

    // the scale of the SQL type
    private int scale = 0;

    // can the SQL type be nulled
    private int nullable = 1;

    // whether or not the database type is one of the numeric types
    private boolean numeric = false;

    // the display size for the SQL type
    private int displaySize = 96;

    /**
     * Defaults describe type 12 with precision 64, scale 0, nullable 1 and display size 96, with
     * String as its class.
     */
    public SqlTypeInfo() {
    }

    /**
     * Gets the SQL data type
     *
     * @return sql type 
     */
    public int getSqlType() {
        return sqlType;
    }

    /**
     * Gets the name of the SQL data type.
     *
     * @return sql name
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Gets the class name corresponding to the SQL data type
     *
     * @return string containing the Java class name 
     * of corresponding data type
     */
    public String getClassName() {
        return className;
    }

    /**
     * Gets the precision for the type
     *
     * @return precision
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * Gets the scale for the type
     *
     * @return scale
     */
    public int getScale() {
        return scale;
    }

    /**
     * <p>
     * Gets the display size for the type.  This is the amount of 
     * characters required 
     * to display a value of this type on a terminal or
     * in a report.
     *
     * @return display size
     */
    public int getDisplaySize() {
        return displaySize;
    }

    /**
     * <p>
     * Gets nullability for the column or parameter marker type.
     *
     * @return int indicated nullability
     */
    public int getNullable() {
        return nullable;
    }

    /**
     * <P>Gets whether or not the type is numeric
     *
     * @return  boolean indicated the type is numeric
     */
    public boolean getNumeric() {
        return numeric;
    }

    /**
     * <p>
     * Sets the SQL data type directly 
     *
     * @param type SQL type 
     */
    public void setSqlType(int type) {
        sqlType = type;
    }

    /**
     * <p>Sets the SQL type, precision and scale 
     * directly
     *
     * 
     * @param type SQL data type
     * @param precision precision value
     * @param scale scale value
     */
    public void setTypeInfo(int type, int precision, int scale) {

        // save the SQL type, precision and scale
        this.sqlType = type;
        this.precision = precision;
        this.scale = scale;

        // remap combined type and scale codes to a single type code
        if (this.sqlType == sqlDataTypeConstants.SQLClob && this.scale == 1) {
            this.sqlType = 124;
            this.scale = 0;
        }
        else if (this.sqlType == sqlDataTypeConstants.SQLBlob && this.scale > 0) {

            if (this.scale == 1) {
                this.sqlType = sqlDataTypeConstants.SQLBinary;
            }
            else if (this.scale == 2) {
                this.sqlType = 122;
            }
            else if (this.scale == 3) {
                this.sqlType = 123;
            }
            this.scale = 0;
        }

        // update other appropriate values
        this.numeric = utilSQL.isTypeNumeric(this.sqlType);
        this.typeName = utilSQL.getTypeName(this.sqlType);
        this.className = utilSQL.getTypeClassName(this.sqlType);
    }

    /**
     * <p>
     * Sets the sql type name
     *
     * @param typeName string name of SQL type
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * <p>Sets the sql type class name
     *
     * @param className string corresponding to the Java data type
     * for the SQL data type
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * <p>Sets the precision for the type
     *
     * @param precision precision value
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * <p>Sets the scale for the type
     * @param scale scale
     */
    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * <p>
     * Sets the nullability for the type 
     *
     * @param nullable nullability value
     */
    public void setNullable(int nullable) {
        this.nullable = nullable;
    }

    /**
     * <p>Sets whether or not the type is numeric
     *
     * @param numeric boolean indicates if numeric type
     */
    public void setNumeric(boolean numeric) {
        this.numeric = numeric;
    }

    /**
     * <p>Sets the display size for the type
     *
     * @param displaySize  display size
     */
    public void setDisplaySize(int displaySize) {
        this.displaySize = displaySize;
    }
}
