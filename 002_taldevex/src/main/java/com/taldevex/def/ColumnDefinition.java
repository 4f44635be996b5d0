/*
 * Describes one table column: its name, type code, length, scale, nullability and default, plus
 * format and collation text. An instance is filled through the setters, from a TypeInfo via
 * setSizeInfo, or from a system catalog entry through loadFromCatalog. bindFromDescriptor reaches
 * loadFromCatalog only after checking that the column exists for the owning table. The stored
 * default token is built by parseDefault and turned into a typed data value by createDataType, and
 * the identity helpers read the same token's text. getStorageSize derives the on-page byte size
 * from the type code and length.
 */
package com.taldevex.def;

import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.BinaryValue;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.TableRef;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.syscat.ColumnCatalogEntry;
import com.taldevex.syscat.SystemCatalog;

public class ColumnDefinition implements parseConstants, sqlDataTypeConstants {
    /**
     * Set from the catalog entry's schema id in loadFromCatalog; IndexDescriptor compares it with
     * index key entries as the column id.
     */
    private int ordinal;
    private QualifiedName columnName;
    /**
     * Kept apart from ordinal; loadFromCatalog takes it from the entry's table id.
     */
    private int position;
    /**
     * Type code; loadFromCatalog folds codes 121 to 124 into 30 or 40 and keeps the variant in
     * scale.
     */
    private int type;
    private int length;
    private int scale;
    private boolean nullable;
    /**
     * Literal token whose type marks keyword defaults and whose data holder matches the column
     * type; see parseDefault.
     */
    private parseToken defaultValue;

    /**
     * No constructor sets it, so it stays 0 until loadFromCatalog copies the entry's ordinal or
     * the setter is called.
     */
    private int sequenceNumber;

    /**
     * Like sequenceNumber, format and collation stay null until loadFromCatalog or a setter fills
     * them.
     */
    private String format;
    private String collation;

    public ColumnDefinition() {
        ordinal = 0;
        columnName = null;
        position = 0;
        type = 0;
        length = 0;
        scale = 0;
        // Columns start nullable; only setNullable, the full constructor or loadFromCatalog can
        // clear it.
        nullable = true;
        defaultValue = null;
    }

    public ColumnDefinition(QualifiedName name) {
        ordinal = 0;
        columnName = name;
        position = 0;
        type = 0;
        length = 0;
        scale = 0;
        nullable = true;
        defaultValue = null;
    }

    public ColumnDefinition(int ordinal, QualifiedName columnName, int position, int type, int length, int scale,
            boolean nullable, parseToken defaultValue) {
        this.ordinal = ordinal;
        this.columnName = columnName;
        this.position = position;
        this.type = type;
        this.length = length;
        this.scale = scale;
        this.nullable = nullable;
        this.defaultValue = defaultValue;
    }

    public final void setDefault(parseToken defaultValue) {
        this.defaultValue = defaultValue;
    }

    public final void setColumnName(QualifiedName name) {
        columnName = name;
    }

    public final void setNullable(boolean value) {
        nullable = value;
    }

    public final void setPosition(int value) {
        position = value;
    }

    public final void setSizeInfo(TypeInfo typedef) {
        // Copies type, length and scale together, so all three come from the same type definition.
        type = typedef.getType();
        length = typedef.getLength();
        scale = typedef.getScale();
    }

    // types 30 and 40 ignore the scale
    public final boolean isCompatibleWith(ColumnDefinition that) {
        // Type and length must match exactly; e.g. two type 30 columns of length 8 with scales 1
        // and 3 are compatible, while two type 12 columns with scales 0 and 2 are not.
        if (that.getType() == this.getType() && that.getLength() == this.getLength()
                && (that.getScale() == this.getScale() || this.getType() == 30 || this.getType() == 40)) {
            return true;
        }
        return false;
    }

    public final parseToken getDefault() {
        return defaultValue;
    }

    // Returns default text. For no default, it returns "NULL".
    public final String getDefaultText() {
        return defaultValue == null ? "NULL" : defaultValue.getStringValue();
    }

    public boolean bindFromDescriptor(ColumnExpression columnExpression, TableRef owner) throws dbexcpException {
        // A fresh catalog entry is keyed by the column name and the owning table's base table
        // name, then checked for kind 2 before anything on this object changes.
        ColumnCatalogEntry localDefinition = new ColumnCatalogEntry();
        localDefinition.setColumnName(columnExpression.getColumnToken().getStringValue()); // column name
        localDefinition.setTableName(owner.getDefinition().getTableName()); // base table name
        if (!localDefinition.isKind(2)) {
            // Nothing has been modified on this path, so a false result leaves the definition as
            // it was.
            return false;
        }
        // Setting the name first keeps loadFromCatalog from replacing it with a built name.
        columnName = columnExpression.getQualifiedName();

        // The owner's correlation token is handed over as the schema qualifier for any name
        // loadFromCatalog has to build.
        parseToken schemaName = owner.getCorrelationToken();
        loadFromCatalog(localDefinition, schemaName);
        return true;
    }

    /**
     * Returns the identifier position within a table
     */
    public final int getOrdinal() {
        return ordinal;
    }

    public final int getLength() {
        return length;
    }

    // returns number of bytes on the page
    public final int getStorageSize() {
        // Types 2 through 9 take half the length rounded up plus 3 bytes; e.g. length 7 gives
        // ceil(3.5)+3 = 7 and length 10 gives 8. Every other type uses the length unchanged.
        int size = 0;
        switch (getType()) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            size = (int) Math.ceil(((double) length) / 2) + 3;
            break;
        default:
            size = length;
        }
        return size;
    }

    /**
     * Returns the columns name
     */
    public final QualifiedName getColumnName() {
        return columnName;
    }

    /**
     * Returns the columns position in the table.
     */
    public final int getPosition() {
        return position;
    }

    public final int getScale() {
        return scale;
    }

    public final int getType() {
        return type;
    }

    public final boolean isNullable() {
        return nullable;
    }

    public final void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public final int getSequenceNumber() {
        return sequenceNumber;
    }

    public final void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public final String getFormat() {
        return format;
    }

    public final void setFormat(String format) {
        this.format = format;
    }

    public final String getCollation() {
        return collation;
    }

    public final void setCollation(String collation) {
        this.collation = collation;
    }

    public final boolean hasValueType() throws dbexcpException {
        // Builds a complete data value just to test it, so it can throw the same exceptions as
        // createDataType.
        return createDataType() != null;
    }

    // Creates a data value for this column's default
    public DataValue createDataType() throws dbexcpException {
        DataValue dv = null;
        // Works on the text form, so a column with no default is parsed from the text NULL for its
        // type.
        String def = getDefaultText();
        // An identity default yields an empty ColumnType without parsing and returns before
        // setSqlType below.
        if (def.startsWith("IDENTITY")) { // special case
            dv = new ColumnType();
            return dv;
        }
        switch (getType()) {
        // Codes 1, 12 and 40 keep the default text as a string value; parseDefault picks a string
        // holder for the same codes.
        case 1:
        case 12:
        case 40:
            dv = new StringValue(def);
            break;
        case 16:
            dv = BooleanValue.parseBoolean(def.toCharArray(), 0, true);
            break;
        case 30: {
            // parseDefault assigns token type 127 to a catalog default of exactly NULL, so both no
            // default and an explicit NULL become a binary value marked null.
            if (getDefault() == null || getDefault().getType() == 127) {
                dv = new BinaryValue();
                // Since we don't have anything in the default value token
                // we must take the null value and set it explicitly here.
                dv.setNull(true);
            } else {
                dv = BinaryValue.parseBinary(def.toCharArray(), 0, true);
            }
            break;
        }
        case 91:
            // The prefix test ignores case, so any default starting with CURRENT, such as
            // CURRENT_DATE, takes the current time instead of being parsed; the two cases below
            // follow the same rule.
            if (def.toUpperCase().startsWith("CURRENT")) {
                dv = DateTimeValue.currentTime();
            } else
                dv = DateTimeValue.parseDate(def.toCharArray(), 0, true);
            break;
        case 92:
            if (def.toUpperCase().startsWith("CURRENT")) {
                dv = DateTimeValue.currentTime();
            } else
                dv = DateTimeValue.parseTime(def.toCharArray(), 0, true);
            break;
        case 93:
            if (def.toUpperCase().startsWith("CURRENT")) {
                dv = DateTimeValue.currentTime();
            } else
                dv = DateTimeValue.parseTimestamp(def.toCharArray(), 0, true);
            break;
        default:
            // Any type code not listed above, including codes 2 to 9, is parsed as a ColumnType.
            dv = ColumnType.parse(def.toCharArray(), 0, true);
            break;
        }

        if (dv != null) {
            // Tags the value with this column's type code, so codes that share a value class, such
            // as 1 and 12, stay distinct.
            dv.setSqlType(getType());
        }
        return dv;
    }

    public void loadFromCatalog(ColumnCatalogEntry entry, parseToken schema) throws dbexcpException {
        // Fields come from the entry's accessors: schema id gives the ordinal, table id the
        // position, page slot the length, record count the scale and page number the type.
        ordinal = entry.getSchemaId();
        if (columnName == null) {
            // A name is built from the schema token and the entry's name only when none is set
            // yet, which bindFromDescriptor avoids by setting it first.
            columnName = new QualifiedName(schema, new parseToken(entry.getName())); // create dummy name
        }
        position = entry.getTableId();
        length = entry.getPageSlot();
        scale = entry.getRecordCount();
        type = entry.getPageNo();
        nullable = SystemCatalog.isEntryFlagged(entry);
        // parseDefault reads the type field to choose its data holder, so type must be assigned
        // before this call.
        defaultValue = parseDefault(entry.getDefaultText());
        sequenceNumber = entry.getOrdinal();
        format = entry.getComment();
        collation = entry.getCheckText();
        // internal type mapping
        if (type == 124) {
            type = 40;
            scale = 1;
        } else if (type == 121) {
            type = 30;
            scale = 1;
        } else if (type == 122) {
            type = 30;
            scale = 2;
        } else if (type == 123) {
            type = 30;
            scale = 3;
        }
    }

    public boolean isIdentity() {
        if (defaultValue == null) {
            return false;
        } else {
            // Uses the same IDENTITY prefix test that createDataType applies to the default text.
            return defaultValue.getStringValue().startsWith("IDENTITY");
        }
    }

    public ColumnType getIdentityStart() throws dbexcpException {
        // Expects text like IDENTITY(5,2) and returns the part between the opening bracket and the
        // first comma, here 5; with no bracket it returns null. Call it only when isIdentity is
        // true, since defaultValue is read directly.
        String stringStart = defaultValue.getStringValue();
        int bracket = stringStart.indexOf("(");
        if (bracket != -1) {
            int comma = stringStart.indexOf(",");
            String sv = stringStart.substring(bracket + 1, comma);
            return new ColumnType(sv);
        } else {
            return null;
        }
    }

    public ColumnType getIdentityIncrement() throws dbexcpException {
        // For IDENTITY(5,2) the increment is the text between the first comma and the closing
        // bracket, here 2; with no comma it returns null. Like getIdentityStart, it needs a
        // non-null default.
        String stringStart = defaultValue.getStringValue();
        int comma = stringStart.indexOf(",");
        if (comma != -1) {
            int bracket = stringStart.indexOf(")");
            String sv = stringStart.substring(comma + 1, bracket);
            return new ColumnType(sv);
        } else
            return null;
    }

    public String toString() {
        // Tab-separated debug form; a missing name or default prints as null.
        return "" + getColumnName() + "\tposition=" + getPosition() + "\ttype=" + getType() + "\tlength=" + getLength()
                + "\tscale=" + getScale() + "\tnullable=" + isNullable() + "\tdefault=" + getDefault();
    }

    private parseToken parseDefault(String clause) throws dbexcpException {
        // The token is always marked literal and carries the raw clause text; only its type and
        // data holder vary.
        parseToken expression = new parseToken();
        expression.setStringValue(clause);
        expression.setLiteralFlag(true);

        // Matching is exact and case-sensitive; the SYS forms share the codes of their CURRENT_
        // counterparts, and any other text, such as a number, gets type 603.
        if (clause.equals("NULL")) {
            expression.setType(127);
        } else if (clause.equals("CURRENT_DATE")) {
            expression.setType(45);
        } else if (clause.equals("CURRENT_TIME")) {
            expression.setType(47);
        } else if (clause.equals("CURRENT_TIMESTAMP")) {
            expression.setType(48);
        } else if (clause.equals("SYSDATE")) {
            expression.setType(45);
        } else if (clause.equals("SYSTIME")) {
            expression.setType(47);
        } else if (clause.equals("SYSTIMESTAMP")) {
            expression.setType(48);
        } else if (clause.equals("CURRENT_USER")) {
            expression.setType(49);
        } else if (clause.equals("CURRENT_DATABASE")) {
            expression.setType(243);
        } else if (clause.equals("CURRENT_SCHEMA")) {
            expression.setType(244);
        } else if (clause.equals("CURRENT_PATH")) {
            expression.setType(46);
        } else if (clause.equals("CURRENT_SESSION")) {
            expression.setType(245);
        } else {
            expression.setType(603);
        }

        // set default data holder for the column type
        AbstractDataValue data;

        switch (type) {
        case 1:
        case 12:
        case 40:
            data = new StringValue();
            break;
        case 16:
            data = new BooleanValue();
            break;
        case 30:
            // Type 30 gets no holder; createDataType builds a BinaryValue itself for this type.
            data = null;
            break;
        case 91:
        case 92:
        case 93:
            data = new DateTimeValue();
            break;
        default:
            data = new ColumnType();
        }
        expression.setData(data);
        return expression;
    }
}
