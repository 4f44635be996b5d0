package com.taldevex.def;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtBinary;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatStatic;

import java.util.Locale;

public class defColumn
	implements parseConstants, sqlDataTypeConstants {

	/**
	 * This defines the permanent numeric id of the column
	 * an example of using this would be to remove all dirty tuples
	 * from old columns when a column is dropped or modified, column
	 * Ids could be those numeric ids.
	 */

	private int columnId;

	/**
	 * Column Name object.
	 * The column name object has table name and column name as associates.
	 * it is important to keep column name as a state of the column,
	 * because column also could be a part of the material or permanent
	 * table, view or procedure view and may have a ranger variable name,
	 * so if somewhere there is a column name request,
	 * a reference to the column should be used instead of copying the
	 * column name associates somewhere else.
	 */

	private defColumnName columnName;

	/**
	 * Column position in the table.
	 * This should be only filled if a part of the table definition.
	 * when it is somehow derived from an expression or select statement
	 * column position could be irrelevant.
	 */

	private int position;

	/**
	 * Defined Data Type of the column.
	 * This should be just fixed type and not a user defined types.
	 * if a defined type is used for this column, it should be resolved
	 * to its corresponding fixed set of data type and scale values.
	 */

	private int type;

	/**
	 * Column length. Should be meaningful for what is in the type.
	 */

	private int length;

	/**
	 * Scale of the column. Should be meaningful for what is in the type
	 * Ussually this is only meanigful for NUMERIC data types.
	 */

	private int scale;

	/**
	 * Nullability of the column.
	 * Default value for the columns are true.
	 * Nullability of the column is important for index creation also.
	 */

	private boolean nullable;

	/**
	 * Default constraint of the column.
	 */

	private parseToken defaultToken;

	/**
	 * Unique Entries Count
	 */

	private int uec;

	private String lowValue;

	private String highValue;

	/**
	 * Egnine defined column datatype constructor.
	 * By default columns are nullable, and default values are null.
	 */
	public defColumn() {
		columnId=0;
		columnName=null;
		position=0;
		type=0;
		length=0;
		scale=0;
		nullable=true;
		defaultToken=null;
	}

	/**
	 * Egnine defined column datatype constructor.
	 */
	public defColumn(defColumnName name) {
		columnId = 0;
		columnName = name;
		position=0;
		type=0;
		length=0;
		scale=0;
		nullable=true;
		defaultToken=null;
	}

	/**
	 * Egnine defined column datatype constructor with all fields.
	 */
	public defColumn(int id, defColumnName name,
		int colPos, int colType, int colLength, int colScal, 
		boolean colNullable, parseToken token ) {

		columnId = id;
		columnName = name;
		position=colPos;
		type=colType;
		length=colLength;
		scale=colScal;
		nullable=colNullable;
		defaultToken=token;
	}

	/**
	 * Adds default value for the column
	 */
	final public void addColumnDefaultValue(parseToken token) {
		defaultToken = token;
	}

	/**
	 * Adds column's name to the defined datatype.
	 */
	final public void addColumnName(defColumnName colName) {
		columnName=colName;
	}

	/**
	 * Adds column nullabilty to defined datatype.
	 */
	final public void addColumnNullability(boolean isNull) {
		nullable=isNull;
	}

	/**
	 * Adds column position to defined datatype.
	 */
	final public void addColumnPosition(int colPos) {
		position=colPos;
	}

	/**
	 * Adds column type, length and scale to datatype.
	 */
	final public void addColumnType(defDataType colType) {
		type=colType.getType();
		length=colType.getLength();
		scale=colType.getScale();
	}

	/**
	 * Returns true if Types are equal
	 */
	final public boolean isColTypeDefEquals(defColumn col) {
		boolean result = false;

		// Types must match and lengths must match; scale is compared only for types other than 30
		// and 40, which carry a variant number in the scale.
		if (col.getColumnType()  == getColumnType())
			if (col.getColumnLength() == getColumnLength())
				if ((col.getColumnScale() == getColumnScale()) ||
					(getColumnType() == 30) ||
					(getColumnType() == 40))
					result = true;

		return result;
	}

	/**
	 * Gets the column default parse expression for column's definition.
	 */
	final public parseToken getColumnDefault() {
		return defaultToken;
	}

	/**
	 * Gets the column default expression for column's definition in string.
	 */
	final public String getColumnDefaultValue() {
		if (defaultToken == null)
			return "NULL";
		else
			return defaultToken.getStringValue();
	}

	public boolean getDefinition(
		expColumn aColumn,
		refTable table)
		throws dbexcpException {

		syscatColumns sysGen = new syscatColumns();

		sysGen.putColumnName(aColumn.getColumnName().getStringValue());
		sysGen.putTableId(table.getTableDef().getTableId());

		// lookup by column name index
		if (sysGen.selectRow(2) == false)
			return false;

		// The name is set before extractCatalogDef so that it keeps this name instead of building
		// one from the catalog.
		columnName = aColumn.getDefColumnName();

		extractCatalogDef(sysGen,table.getTableName());

		return true;
	}

	/**
	 * Gets column's tokens identifier value.
	 */
	final public int getColumnId() {
		return columnId;
	}

	/**
	 * Gets column length
	 */
	final public int getColumnLength() {
			return length;
	}

	/**
	 * Gets column storage length.
	 * Types 2 to 9 are stored as two digits per byte plus three bytes.
	 */
	final public int getColumnStorageLength() {
		int columnLength = 0;

		switch (getColumnType()) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				// Two digits per byte, rounded up, plus three bytes; for example length 7 gives
				// ceil(3.5) + 3 = 7 bytes, length 10 gives 5 + 3 = 8.
				columnLength = (int) Math.ceil(length / 2.0) + 3;
				break;

			default:
				columnLength = length;
		}

		return columnLength;
	}


	/**
	 * Gets column name construst.
	 */
	final public defColumnName getColumnName() {
		return columnName;
	}

	/**
	 * Gets column position
	 */
	final public int getColumnPosition() {
		return position;
	}

	/**
	 * Gets column scale
	 */
	final public int getColumnScale() {
		return scale;
	}

	/**
	 * Gets column type
	 */
	final public int getColumnType() {
		return type;
	}

	/**
	 * Gets column nullability, true means column is nullable
	 */
	final public boolean isColumnNullable() {
		return nullable;
	}

	/**
	 * Sets column's token identifier value.
	 */
	final public void setColumnId(int id) {
		columnId = id;
	}

	final public int getUEC() {
		return uec;
	}

    final public void setUEC(int uec) {
		this.uec = uec;
	}

	final public String getLowValue() {
		return lowValue;
	}

    final public void setLowValue(String lowValue) {
		this.lowValue = lowValue;
	}

	final public String getHighValue() {
		return highValue;
	}

	final public void setHighValue(String highValue) {
		this.highValue = highValue;
	}

	final public boolean checkDefaultValue() throws dbexcpException {
		if (generateDefaultValue() == null)
			return false;
		else
			return true;
	}

	public dtInterface generateDefaultValue() throws dbexcpException {
		dtInterface defaultDataType = null;
		// Never null: a missing default token yields the string "NULL", which each parser below
		// receives as text.
		String defaultValue = getColumnDefaultValue();

		// Identity columns get an empty number as their default; the actual value is produced from
		// getIdentityStart and getIdentityDelta.
		if (defaultValue.startsWith("IDENTITY"))
			return new dtNumber();

		switch (getColumnType()) {
			case 1:
			case 12:
			case 40:
				defaultDataType = new dtString(defaultValue);
				break;

			case 16:
				// The trailing true is passed to every parser in this switch the same way, so they
				// all behave consistently.
				defaultDataType = dtBoolean.parseBoolean(defaultValue.toCharArray(), 0, true);
				break;

			case 30:
				// 127 is the null literal token type
				if (getColumnDefault() == null || getColumnDefault().getType() == 127) {
					defaultDataType = new dtBinary();
					defaultDataType.setNull(true);
				} else
					defaultDataType = dtBinary.parseBinary(defaultValue.toCharArray(), 0, true);
				break;

			case 91:
				if (defaultValue.toUpperCase(Locale.ENGLISH).startsWith("CURRENT"))
					defaultDataType = dtDateTime.getCurrentTime();
				else
					defaultDataType = dtDateTime.parseDate(defaultValue.toCharArray(), 0, true);
				break;
			case 92:
				if (defaultValue.toUpperCase(Locale.ENGLISH).startsWith("CURRENT"))
					defaultDataType = dtDateTime.getCurrentTime();
				else
					defaultDataType = dtDateTime.parseTime(defaultValue.toCharArray(), 0, true);
				break;
			case 93:
				if (defaultValue.toUpperCase(Locale.ENGLISH).startsWith("CURRENT"))
					defaultDataType = dtDateTime.getCurrentTime();
				else
					defaultDataType = dtDateTime.parseTimestamp(defaultValue.toCharArray(), 0, true);
				break;

			default:
				defaultDataType = dtNumber.parseNumeric(defaultValue.toCharArray(), 0, true);
				break;
		}

		// The SQL type is set only when a parser returned a value; a null result makes
		// checkDefaultValue return false.
		if (defaultDataType != null)
			defaultDataType.setSQLType(getColumnType());

		return defaultDataType;
	}

	public void extractCatalogDef(
		syscatColumns syscatCol,
		parseToken aTable)
		throws dbexcpException {

		columnId = syscatCol.getColumnId();

		// A name supplied earlier, for example by getDefinition, is kept; one is built from the
		// catalog only when none is set.
		if (columnName == null)
			columnName = new defColumnName(aTable, new parseToken(syscatCol.getColumnName()));

		length = syscatCol.getColumnLength();
		scale = syscatCol.getColumnScale();
		type = syscatCol.getColumnType();
		nullable = syscatStatic.isSysColNullable(syscatCol);
		position = syscatCol.getPosition();
		// This runs before the type mapping below, so createDefaultToken sees the raw catalog
		// type; for 121 to 124 it falls to its default branch.
		defaultToken = createDefaultToken(syscatCol.getDefValue());
		uec = syscatCol.getUEC();
		lowValue = syscatCol.getLowValue();
		highValue = syscatCol.getHighValue();

		// map system catalog types to their defined type, keeping the variant in the scale
		if (type == 124) {
			type = 40;
			scale = 1;
		}
		else if (type == 121) {
			type = 30;
			scale = 1;
		}
		else if (type == 122) {
			type = 30;
			scale = 2;
		}
		else if (type == 123) {
			type = 30;
			scale = 3;
		}
	}

	public boolean isIdentity() {
		if (defaultToken == null)
			return false;
		else
		  return defaultToken.getStringValue().startsWith("IDENTITY");
	}

	public dtNumber getIdentityStart() throws dbexcpException {
		// Throws NullPointerException when the column has no default; call only after isIdentity
		// returns true.
		String defaultValue = defaultToken.getStringValue();

		int start_position = defaultValue.indexOf("(");

		if (start_position != -1) {
			int mid_position = defaultValue.indexOf(",");
			// For "IDENTITY(5,2)" this takes the text between the parenthesis and the first comma,
			// "5". A parenthesis without a comma makes substring throw.
			return new dtNumber(defaultValue.substring(start_position+1, mid_position));
		} else
			return null;
	}

	public dtNumber getIdentityDelta() throws dbexcpException {
		String defaultValue = defaultToken.getStringValue();

		int mid_position = defaultValue.indexOf(",");

		if (mid_position != -1) {
			int end_position = defaultValue.indexOf(")");
			// For "IDENTITY(5,2)" this takes "2", the text between the first comma and the first
			// closing parenthesis. A comma with no closing parenthesis makes substring throw.
			return new dtNumber( defaultValue.substring(mid_position+1, end_position));
		} else
			return null;
	}

	public String toString() {
		return "" + getColumnName() + "\tposition=" + getColumnPosition() + 
			"\ttype=" + getColumnType() + "\tlength=" + getColumnLength() + 
				"\tscale=" + getColumnScale() + "\tnullable=" + isColumnNullable() + 
					"\tdefault=" + getColumnDefault();
	}

	private parseToken createDefaultToken(String defaultDataValueString)
		throws dbexcpException {

		parseToken	defaultDataValueToken = new parseToken();
		defaultDataValueToken.setStringValue(defaultDataValueString);
		defaultDataValueToken.setLiteralFlag(true);

		// Exact, case-sensitive matches only; anything else gets the general literal token type
		// 603. SYSDATE, SYSTIME and SYSTIMESTAMP share the token types of their CURRENT_ forms.
		if (defaultDataValueString.equals("NULL"))
			defaultDataValueToken.setType(127);
		else if (defaultDataValueString.equals("CURRENT_DATE"))
			defaultDataValueToken.setType(45);
		else if (defaultDataValueString.equals("CURRENT_TIME"))
			defaultDataValueToken.setType(47);
		else if (defaultDataValueString.equals("CURRENT_TIMESTAMP"))
			defaultDataValueToken.setType(48);
		else if (defaultDataValueString.equals("SYSDATE"))
			defaultDataValueToken.setType(45);
		else if (defaultDataValueString.equals("SYSTIME"))
			defaultDataValueToken.setType(47);
		else if (defaultDataValueString.equals("SYSTIMESTAMP"))
			defaultDataValueToken.setType(48);
		else if (defaultDataValueString.equals("CURRENT_USER"))
			defaultDataValueToken.setType(49);
		else if (defaultDataValueString.equals("CURRENT_DATABASE"))
			defaultDataValueToken.setType(243);
		else if (defaultDataValueString.equals("CURRENT_SCHEMA"))
			defaultDataValueToken.setType(244);
		else if (defaultDataValueString.equals("CURRENT_PATH"))
			defaultDataValueToken.setType(46);
		else if (defaultDataValueString.equals("CURRENT_SESSION"))
			defaultDataValueToken.setType(245);
		else
			defaultDataValueToken.setType(603);

		dtBase	defaultDataType=null;

		switch (type) {
			case 1:
			case 12:
			case 40:
				defaultDataType = new dtString();
				break;

			case 16:
				defaultDataType = new dtBoolean();
				break;

			case 30:
				// Type 30 gets no data object, so the token carries null data.
				defaultDataType = null;
				break;

			case 91:
			case 92:
			case 93:
				defaultDataType = new dtDateTime();
				break;

			default:
				defaultDataType = new dtNumber();
				break;
		}

		defaultDataValueToken.setData(defaultDataType);

		return defaultDataValueToken;
	}

}
