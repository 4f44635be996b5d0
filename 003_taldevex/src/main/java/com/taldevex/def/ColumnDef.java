/*
 * Holds one table column's definition. It is filled either from parsed DDL, through the setters
 * and copyTypeInfo, or from the system catalog, through resolveFrom and loadFromCatalog. The
 * default is kept as a parseToken: createDefaultLiteral turns its text into a typed value chosen
 * by the column's type code, and hasDefault uses that conversion as its check. Identity columns
 * keep a default whose text starts with IDENTITY, optionally followed by (start,increment), which
 * isIdentity, getIdentityStart and getIdentityIncrement read back.
 */
package com.taldevex.def;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BinaryDataValue;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.RowHandle;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.syscat.SysColumnEntry;

/**
 * Describes a column of a table: its name, position, type, length,
 * scale, nullability and default value.
 */

public class ColumnDef
    implements parseConstants, sqlDataTypeConstants
{

    /**
     * Catalog object id; stays 0 until loadFromCatalog or setObjectId assigns it.
     */
    private int objectId;
    private QualifiedName name;

    private int position;
    /**
     * Type code matched against the case labels in getStorageSize, createDefaultLiteral and
     * createLiteralToken; loadFromCatalog rewrites codes 121 to 124 into 30 or 40.
     */
    private int type;
    private int length;
    private int scale;
    private boolean nullable;
    /**
     * Null after the no-argument and name constructors; for catalog-loaded columns it is the
     * literal token built by createLiteralToken.
     */
    private parseToken defaultValue;

    /**
     * Every field starts zero, null or false, so this column starts not nullable, unlike one made
     * by the name constructor.
     */
    public ColumnDef()
    {
        objectId = 0;
        name = null;
        position = 0;
        type = 0;
        length = 0;
        scale = 0;
        nullable = false;
        defaultValue = null;
    }

    /**
     * Starts nullable with type, length and scale zero; copyTypeInfo is what fills them in.
     */
    public ColumnDef(QualifiedName name)
    {
        objectId = 0;
        this.name = name;
        position = 0;
        type = 0;
        length = 0;
        scale = 0;
        nullable = true;
        defaultValue = null;

    }

    public ColumnDef(
        int objectId,
        QualifiedName name,
        int position,
        int type,
        int length,
        int scale,
        boolean nullable,
        parseToken defaultValue)
    {
        this.objectId = objectId;
        this.name = name;
        this.position = position;
        this.type = type;
        this.length = length;
        this.scale = scale;
        this.nullable = nullable;
        this.defaultValue = defaultValue;
    }

    public void setDefaultValue(parseToken def)
    {
        defaultValue = def;
    }

    public void setName(QualifiedName n)
    {
        name = n;
    }

    public void setNullable(boolean flag)
    {
        nullable = flag;
    }

    public void setPosition(int p)
    {
        position = p;
    }

    /**
     * Only type, length and scale are copied; name, position, nullability and default are left as
     * they were.
     */
    public void copyTypeInfo(TypeDescriptor2 folDef)
    {
        type = folDef.getType();
        length = folDef.getLength();
        scale = folDef.getScale();
    }


    /**
     * Are these 2 columns the same type.
     * The scale is not compared for types 30 and 40.
     *
     * @return boolean Returns true if this column is the same
     * type as the other column.
     */
    public boolean isSameType(ColumnDef other)
    {

        // Type and length must both match; scale is ignored only for codes 30 and 40. Example: two
        // type 30 columns of length 10 with scales 1 and 2 match, while the same pair with type 12
        // does not.
        if (other.getType2() == getType2() &&
            other.getLength() == getLength() &&
            (other.getScale() == getScale() ||
            getType2() == 30 ||
            getType2() == 40))
            return true;
        else
            return false;
    }

    public parseToken getDefaultValue()
    {
        return defaultValue;
    }

    public String getDefaultString()
    {
        // Requires a default to be set, since the token is dereferenced directly.
        return defaultValue.getStringValue();
    }

    public boolean resolveFrom(ColumnExpression col, RowHandle source)
        throws dbexcpException
    {
        SysColumnEntry cItem =
            new SysColumnEntry();
        cItem.setColumnName(col.getColumnName().getStringValue());
        cItem.setTableId(source.getTableInfo().getId());

        // When find reports no such column in the source table, nothing here changes. The name is
        // set before loadFromCatalog so that loadFromCatalog keeps the expression's qualified name
        // instead of building one from the schema and the catalog column name.
        if (cItem.find(
            2))
        {

            // get the desired columnDef position and name
            name = col.getQualifiedName();

            // get the properties from the cItem
            loadFromCatalog(cItem, source.getTableName());

            return true;
        }
        else
            return false;
    }

    public int getObjectId()
    {
        return objectId;
    }

    public int getLength()
    {
        return length;
    }

    /**
     * Get the amount of space this column will take up on disk.
     */
    public int getStorageSize()
    {
        int size = 0;

        // Example: type 5 with length 7 takes ceil(7 / 2) + 3 = 4 + 3 = 7 bytes; any code outside
        // 2 to 9 takes exactly length bytes.
        switch (getType2())
        {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // half the length, rounded up, plus 3 bytes
                size = (int)Math.ceil((double)length / 2) +
                    3;

                break;
            default:
                size = length;
        }

        return size;
    }

    public QualifiedName getName()
    {
        return name;
    }

    public int getPosition()
    {
        return position;
    }

    public int getScale()
    {
        return scale;
    }

    public int getType2()
    {
        return type;
    }

    public boolean isNullable()
    {
        return nullable;
    }

    public void setObjectId(int id)
    {
        objectId = id;
    }

    /**
     * Makes sure the default is a valid literal by attempting to
     * create it
     */
    public boolean hasDefault()
        throws dbexcpException
    {
        // False when no default is set; otherwise true unless parsing the default throws or
        // returns null. Calling this also evaluates CURRENT defaults.
        return defaultValue != null && createDefaultLiteral() != null;
    }

    /**
     * Creates an object representing the default for this column
     * as specified in the defaultValue parseToken.
     */
    public DataValue2 createDefaultLiteral()
        throws dbexcpException
    {
        DataValue2 defaultLiteral = null;
        // Needs a default to be set; the text read here decides both the identity case and the
        // parse below.
        String literalString = getDefaultString();

        // an identity column just gets an empty number
        if (literalString.startsWith("IDENTITY"))
            return new SqlDecimal();

        // The type code picks the parser. For 93, 91 and 92, text beginning with CURRENT in any
        // letter case becomes DateTimeValue.currentTime() at each call instead of being parsed.
        switch (getType2())
        {
            case 93:
                if (literalString.toUpperCase().startsWith("CURRENT"))
                    defaultLiteral =
                        DateTimeValue.currentTime();
                else
                    defaultLiteral =
                        DateTimeValue.parseTimestamp(
                            literalString.toCharArray(),
                            0, true);
                break;
            case 91:
                if (literalString.toUpperCase().startsWith("CURRENT"))
                    defaultLiteral =
                        DateTimeValue.currentTime();
                else
                    defaultLiteral =
                        DateTimeValue.parseDate(
                            literalString.toCharArray(),
                            0, true);
                break;
            case 92:
                if (literalString.toUpperCase().startsWith("CURRENT"))
                    defaultLiteral =
                        DateTimeValue.currentTime();
                else
                    defaultLiteral =
                        DateTimeValue.parseTime(
                            literalString.toCharArray(),
                            0, true);
                break;
            case 40:
            case 12:
            case 1:
                defaultLiteral =
                    new StringDataValue(literalString);
                break;
            case 30:
                // 127 is the token type createLiteralToken gives the text NULL, so a NULL default
                // on a type 30 column becomes a binary value flagged null instead of being parsed.
                if (getDefaultValue().getType() == 127)
                {
                    defaultLiteral = new BinaryDataValue();
                    defaultLiteral.setNull(true);
                    break;
                }
                defaultLiteral =
                    BinaryDataValue.parseBinary(
                        literalString.toCharArray(),
                        0, true);
                break;
            case 16:
                defaultLiteral =
                    BooleanValue.parseBoolean(
                        literalString.toCharArray(),
                        0, true);
                break;
            // Every code without its own case is parsed as a decimal number.
            default:
                defaultLiteral =
                    SqlDecimal.parseFrom(
                        literalString.toCharArray(),
                        0, true);
                break;
        }

        // if the default is valid set its intended data type
        if (defaultLiteral != null)
            defaultLiteral.setSqlType(
                getType2());

        // The IDENTITY return above skips setSqlType, so that SqlDecimal is not given this
        // column's type; null comes back only if the chosen parser returns null.
        return defaultLiteral;
    }

    /** fill in required data from the catalog */
    public void loadFromCatalog(SysColumnEntry cItem, parseToken schemaName)
        throws dbexcpException
    {
        // Every property is overwritten from the catalog entry except a name already set, for
        // example by resolveFrom.
        objectId = cItem.getObjectId();

        if (name == null)
        {
            // build the qualified name of the column
            name =
                new QualifiedName(
                    schemaName,
                    new parseToken(
                        cItem.getColumnName()));

        }
        length = cItem.getLength();
        scale = cItem.getScale();
        type = cItem.getType();
        // Any non-zero catalog value counts as nullable.
        nullable = cItem.getNullable() != 0;
        position = cItem.getPosition();
        // Built while type still holds the raw catalog code, because createLiteralToken picks its
        // data value from type; the remapping below runs after it.
        defaultValue =
            createLiteralToken(cItem.getDefault());

        // map older catalog type codes to the ones used at runtime
        if (type == 124)
        {
            // Example: catalog type 122 becomes type 30 with scale 2, replacing the scale read
            // from the catalog.
            type = 40;
            scale = 1;
        }
        else if (type == 121)
        {
            type = 30;
            scale = 1;
        }
        else if (type == 122)
        {
            type = 30;
            scale = 2;
        }
        else if (type == 123)
        {
            type = 30;
            scale = 3;
        }
    }

    /** determine if this is an identity column */
    public boolean isIdentity()
    {
        // True for both a bare IDENTITY and IDENTITY(start,increment); the prefix match is
        // case-sensitive, and a column without a default is never an identity.
        return defaultValue == null ? false : defaultValue.getStringValue().startsWith("IDENTITY");
    }

    /** retrieve the start of the identity for an existing column */
    public SqlDecimal getIdentityStart()
        throws dbexcpException
    {
        // Example: IDENTITY(5,2) yields the text between the first ( and the first comma, 5. A
        // bare IDENTITY has no ( and gives null.
        String theDefault = defaultValue.getStringValue();

        int index = theDefault.indexOf("(");
        if (index != -1)
        {
            int index2 = theDefault.indexOf(",");
            theDefault =
                theDefault.substring(index + 1, index2);
            return new SqlDecimal(theDefault);
        }

        return null;
    }

    /** retrieve the increment of the identity for an existing column */
    public SqlDecimal getIdentityIncrement()
        throws dbexcpException
    {
        // Example: IDENTITY(5,2) yields the text between the first comma and ), 2. Without a comma
        // the result is null.
        String theDefault = defaultValue.getStringValue();

        int index = theDefault.indexOf(",");
        if (index != -1)
        {
            int index2 = theDefault.indexOf(")");
            theDefault =
                theDefault.substring(index + 1, index2);
            return new SqlDecimal(theDefault);
        }

        return null;
    }

    /**
     * return a string representation of this columnDef.
     */
    public String toString()
    {

        // Tab-separated line; the name and default print through their own toString, or as null
        // when absent.
        return (
            "" +
            this.getName() +
            "\tposition=" +
            this.getPosition() +
            "\ttype=" +
            this.getType2() +
            "\tlength=" +
            this.getLength() +
            "\tscale=" +
            this.getScale() +
            "\tnullable=" +
            this.isNullable() +
            "\tdefault=" +
            this.getDefaultValue());
    }

    /** create a token from a literal string used for getting the default */
    private parseToken createLiteralToken(String defString)
        throws dbexcpException
    {
        // Marks the catalog text as a literal and maps exact, case-sensitive keywords to token
        // types. SYSDATE, SYSTIME and SYSTIMESTAMP share the types of their CURRENT_ spellings,
        // and any other text gets 603.
        parseToken tokLiteral = new parseToken();
        tokLiteral.setStringValue(defString);
        tokLiteral.setLiteralFlag(true);

        // set the proper token type
        if (defString.equals("NULL"))
            tokLiteral.setType(
                127);
        else if (defString.equals("CURRENT_DATE"))
            tokLiteral.setType(
                45);
        else if (defString.equals("CURRENT_TIME"))
            tokLiteral.setType(
                47);
        else if (defString.equals("CURRENT_TIMESTAMP"))
            tokLiteral.setType(
                48);
        else if (defString.equals("SYSDATE"))
            tokLiteral.setType(
                45);
        else if (defString.equals("SYSTIME"))
            tokLiteral.setType(
                47);
        else if (defString.equals("SYSTIMESTAMP"))
            tokLiteral.setType(
                48);
        else if (defString.equals("CURRENT_USER"))
            tokLiteral.setType(
                49);
        else if (defString.equals("CURRENT_DATABASE"))
            tokLiteral.setType(
                243);
        else if (defString.equals("CURRENT_SCHEMA"))
            tokLiteral.setType(
                244);
        else if (defString.equals("CURRENT_PATH"))
            tokLiteral.setType(
                46);
        else if (defString.equals("CURRENT_SESSION"))
            tokLiteral.setType(
                245);
        else
            tokLiteral.setType(
                603);

        // fill in the token's literal value
        DataValue val = null;
        // Attaches an empty data value whose class follows the column type: codes 93, 92 and 91
        // get a date-time value, 16 a boolean, 12, 1 and 40 a string, 30 none, and any other code
        // a SqlDecimal.
        switch (type)
        {
            case 93:
            case 92:
            case 91:
                val = new DateTimeValue();
                break;
            case 16:
                val = new BooleanValue();
                break;
            case 30:
                val = null;
                break;
            case 12:
            case 1:
            case 40:
                val = new StringDataValue();
                break;
            default:
                val = new SqlDecimal();
                break;
        }

        tokLiteral.setData(val);
        return tokLiteral;
    }
}
