/*
 * Describes the SQL type of a column with a type code plus its name, Java class name, numeric
 * flag, precision, scale, nullability and display size. setTypeInfo is the only method that
 * derives name, class and numeric flag from the code through utilSQL; every other setter writes
 * just its own field.
 */
package com.taldevex.api;

import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.util.utilSQL;

public class ColumnTypeInfo {

	private int typeCode;
	private String typeName;
	private String className;
	private int precision;
	private int scale;
	private int nullable;
	private boolean numeric;
	private int displaySize;

	/**
	 * Defaults to type code 12 with its utilSQL name, a String class, precision 64, display size
	 * 96 and nullable 1.
	 */
	public ColumnTypeInfo() {

		typeCode = 12;
		typeName = utilSQL.getTypeName(typeCode);
		className = "java.lang.String";
		precision = 64;
		scale = 0;
		nullable = 1;
		numeric = false;
		displaySize = 96;

	}

	public int getTypeCode() {
		return typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getClassName() {
		return className;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public int getNullable() {
		return nullable;
	}

	public boolean isNumeric() {
		return numeric;
	}

	public int getDisplaySize() {
		return displaySize;
	}

	/**
	 * Changes only the code; name, class and numeric flag keep their old values unless setTypeInfo
	 * runs.
	 */
	public void setTypeCode(int nType) {

		typeCode = nType;

	}

	public void setTypeInfo(int nType, int nPrecision, int nScale) {

		typeCode = nType;
		precision = nPrecision;
		scale = nScale;
		
		// For example, SQLBlob with scale 2 becomes code 122 with scale 0, and its name and class
		// then come from 122. SQLBlob with scale 4 or more keeps its code but also has its scale
		// reset to 0.
		if (typeCode == sqlDataTypeConstants.SQLClob && scale == 1) {
			// type SQLClob with scale 1 has its own type code
			typeCode = 124;
			scale = 0;
		}
		else if (typeCode == sqlDataTypeConstants.SQLBlob && scale > 0) {
			// type SQLBlob with scale 1 to 3 maps to its own type codes
			if (scale == 1){
				typeCode = sqlDataTypeConstants.SQLBinary;
			}
			else if (scale == 2) {
				typeCode = 122;
			}
			else if (scale == 3) {
				typeCode = 123;
			}
			scale = 0;
		}

		numeric = utilSQL.isTypeNumeric(typeCode);

		typeName = utilSQL.getTypeName(typeCode);
		className = utilSQL.getTypeClassName(typeCode);
	}

	public void setTypeName(String sTypeName) {

		typeName = sTypeName;

	}

	public void setClassName(String sClassName) {

		className = sClassName;

	}

	public void setPrecision(int nPrecision) {

		precision = nPrecision;

	}

	public void setScale(int nScale) {

		scale = nScale;

	}

	public void setNullable(int nNullable) {

		nullable = nNullable;

	}

	public void setNumeric(boolean bNumeric) {

		numeric = bNumeric;

	}

	public void setDisplaySize(int nDisplaySize) {

		displaySize = nDisplaySize;

	}

}
