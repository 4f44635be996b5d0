package com.taldevex.select;

import com.taldevex.api.apiResultMetaData;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.dt.dtBase;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expColumn;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refTable;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * Builds per-column result metadata for a compiled SELECT and stores it in the command.
 */
public class selectItemDescriptor
{
    // *************************************************************************
    // Public Methods.
    // *************************************************************************

    /**
     * buildSelectItemDescriptor() gets the metadata for the each column in the
     * select list. The metadata is built during the compilation phase and it is
     * stored in command class.
     *
     * @param cc compile context.
     *
     * @throws dbexcpException - failed to build select item descriptor for each
     * expression in the select list.
     */
     public void buildSelectItemDescriptor(compileContext cc)
         throws dbexcpException {
         // Get a handle on the select command definition.
         selectCommand selectCmd = (selectCommand)cc.getCommand();
         // This is the same command object as selectCmd.
         selectCommand cmd = (selectCommand)cc.getCommand();

         // Build select item descriptor list and the select object.

         collxnIEnumerator selectItemDescriptorList = buildItemDescriptorList(
                                                              (qexpQueryTop)
                                                              selectCmd.
                                                              getQueryExp());

         // Descriptors are appended in order, so their list index equals the column position.
         while (selectItemDescriptorList.hasMoreElements()) {
             selectCmd.setSelectItemDescriptor((apiResultMetaData)
                 selectItemDescriptorList.nextElement());
         }
     }

    // *************************************************************************
    // Protected Methods.
    // *************************************************************************

    /**
     * buildItemDescriptorList() build select record list for the query tree
     * that is passed in by the caller. This metadata describes the select list
     * elements in the result set.
     *
     * @param query top query tree.
     *
     * @return collxnIEnumerator - Collection of expressions associated with the
     * selection criteria.
     *
     * @throws dbexcpException - failed to build select item descriptor.
     */
    protected collxnIEnumerator // protected;
        buildItemDescriptorList(qexpQueryTop query) // protected;
        throws dbexcpException { // thrown-arg;
        // One descriptor per select-list expression, in select-list order.
        collxnVector selectItemDescriptorList = new collxnVector();
        collxnIEnumerator vecEnumerator = null;
        collxnIEnumerator strVecEnumerator = null;

        // Get the vector enumeration for the list of expressions, each element is
        // one select item in the select item list. The select item descriptor is
        // built from the expressions and expression strings in qexpQueryTop.
        vecEnumerator = query.expressions();
        // expressions() and expressionStrings() are walked in step: each branch below takes one
        // string per expression so the two stay aligned.
        strVecEnumerator = query.expressionStrings();

        // Column positions are zero-based.
        int columnPosition = 0;

        while (vecEnumerator.hasMoreElements()) {
            // Allocate a select item descriptor.
            apiResultMetaData selectItemDescriptor =
                new apiResultMetaData();

            // Get the next expression.
            expBase exp = (expBase)vecEnumerator.nextElement();

            // A plain column reference takes its metadata from the column definition; any other
            // expression takes it from its data value.
            if (exp instanceof expColumn) {
                // Get the meta data from the internal description -
                // defColumn.
                defColumn defcol = ((expColumn)exp).getColumnRef().
                                   getRefDefColumn();
                // The schema and table come from the referenced table, so an alias still reports
                // the base table.
                refTable reftab = ((expColumn)exp).getColumnRef().getTableRef();

                // Schema name.
                selectItemDescriptor.setSchemaName(reftab.getSchemaName().
                                                   getStringValue());

                // Table name.
                selectItemDescriptor.setTableName(reftab.getTableName().
                                                  getStringValue());

                // Column name.
                String corrName = exp.getCorrelationName();

                // A correlation name (alias) overrides the column name; the label always equals
                // the final name.
                if (corrName == null) {
                    selectItemDescriptor.setColumnName(((expColumn)exp).
                        getColumnName().getStringValue());
                } else {
                    selectItemDescriptor.setColumnName(corrName);
                }

                // column label.
                selectItemDescriptor.setColumnLabel(selectItemDescriptor.
                    getColumnName());

                // Column precision.
                selectItemDescriptor.setColumnPrecision(defcol.
                    getColumnLength());

                // Column scale.
                selectItemDescriptor.setColumnScale(defcol.getColumnScale());

                // Column display size.
                selectItemDescriptor.setColumnDisplaySize(
                        columnDisplaySize(defcol, exp));

                // Column nullable.
                selectItemDescriptor.setColumnNullable(defcol.
                    isColumnNullable() ? 1 : 0);

                // The matching expression string is unused here but must be consumed to keep the
                // two enumerators aligned.
                defcol = null;

                // Keeps the string enumerator aligned with the expression enumerator.
                strVecEnumerator.nextElement();
            } else {
                // Schema name.
                selectItemDescriptor.setSchemaName(new String(""));

                // Table name.
                selectItemDescriptor.setTableName(new String(""));

                // Column name.
                String exprName = exp.getCorrelationName();
                // Computed expressions are named by their source text unless an alias is given;
                // they are reported nullable, as any expression may be null.
                String colName = (String)strVecEnumerator.nextElement();

                if (exprName == null) {
                    selectItemDescriptor.setColumnName(colName);
                } else {
                    selectItemDescriptor.setColumnName(exprName);
                }

                // column label.
                selectItemDescriptor.setColumnLabel(selectItemDescriptor.
                    getColumnName());

                // An untyped expression (a ? marker) defaults to type SQLVarChar of length 64,
                // stored back on the expression.
                if (exp.getData() == null) {
                    exp.setData(dtBase.generateDataForSQLDataType(sqlDataTypeConstants.SQLVarChar, 64, 0));
                    exp.setDataType(sqlDataTypeConstants.SQLVarChar);
                }

                // Column precision.
                selectItemDescriptor.setColumnPrecision(exp.getData().
                    getPrecision());

                // Column scale.
                selectItemDescriptor.setColumnScale(isColumnNumeric(
                        exp.getDataType()) ?
                    exp.getData().getScale() : 0);

                // Column display size.
                selectItemDescriptor.setColumnDisplaySize(exp.
                    getDisplaySize());

                // Column nullable.
                selectItemDescriptor.setColumnNullable(1);
            }

            // Database name.
            selectItemDescriptor.setDatabaseName(new String(cacheManager.
                    getCacheManager().getCurrentDatabase()));

            // Column position.
            selectItemDescriptor.setColumnPosition(columnPosition++);

            // Column type.
            selectItemDescriptor.setColumnType(exp.getDataType());

            // Column type name.
            selectItemDescriptor.setColumnTypeName(columnTypeName(
                        selectItemDescriptor.getColumnType()));

            // Column signed.
            selectItemDescriptor.setColumnSigned(isColumnNumeric(
                    selectItemDescriptor.getColumnType()));

            // Add select item descriptor to the list.
            selectItemDescriptorList.addElement(selectItemDescriptor);

            // Null out resources.
            selectItemDescriptor = null;
            // The database name is a fresh copy for each column.
            exp = null;
        }

        // Returns an enumerator, so callers see the list only once, in column order.
        return (selectItemDescriptorList.elements());
    }

    /**
     * Will return a string representation of the columnType
     * @param columnType - type of the column
     * @return string
     */
    public static String columnTypeName(int columnType) {
        // Maps type codes to SQL type names; unknown codes yield the number itself. Example: 77
        // gives "77".
        String columnTypeName;

        switch (columnType) {
            case sqlDataTypeConstants.SQLCharacter:
                columnTypeName = "CHARACTER";

            break;

            case sqlDataTypeConstants.SQLClob:
                columnTypeName = "CLOB";

            break;

            case sqlDataTypeConstants.SQLBlob:
                columnTypeName = "BLOB";

            break;

            case sqlDataTypeConstants.SQLVarChar:
                columnTypeName = "VARCHAR";

            break;

            case sqlDataTypeConstants.SQLNumeric:
                columnTypeName = "NUMERIC";

            break;

            case sqlDataTypeConstants.SQLInteger:
                columnTypeName = "INTEGER";

            break;

            case sqlDataTypeConstants.SQLSmallInt:
                columnTypeName = "SMALLINT";

            break;

            case sqlDataTypeConstants.SQLBigInt:
                columnTypeName = "BIGINT";

            break;

            case sqlDataTypeConstants.SQLDecimal:
                columnTypeName = "DECIMAL";

            break;

            case sqlDataTypeConstants.SQLReal:
                columnTypeName = "REAL";

            break;

            case sqlDataTypeConstants.SQLDoublePrecision:
                columnTypeName = "DOUBLE PRECISION";

            break;

             case sqlDataTypeConstants.SQLFloat:
                columnTypeName = "FLOAT";

            break;

            case sqlDataTypeConstants.SQLBoolean:
                columnTypeName = "BOOLEAN";

            break;

            case sqlDataTypeConstants.SQLDate:
                columnTypeName = "DATE";

            break;

            case sqlDataTypeConstants.SQLTime:
                columnTypeName = "TIME";

            break;

            case sqlDataTypeConstants.SQLTimestamp:
                columnTypeName = "TIMESTAMP";

            break;

            case sqlDataTypeConstants.SQLBinary:
                columnTypeName = "BINARY";
            break;

            case sqlDataTypeConstants.SQLMarker:
                columnTypeName = "MARKER";

            break;

            default:
                columnTypeName = Integer.toString(columnType);

            break;
        }

        return columnTypeName;
    }

    /**
     * Will return a true if column is numeric type.
     * @param columnType - type of the column
     * @return boolean
     */
    private boolean isColumnNumeric(int columnType) {
        // Only the numeric type codes are true; scale and sign are reported only for these.
        boolean result;

        switch (columnType) {
            case sqlDataTypeConstants.SQLNumeric:
            case sqlDataTypeConstants.SQLInteger:
            case sqlDataTypeConstants.SQLSmallInt:
            case sqlDataTypeConstants.SQLBigInt:
            case sqlDataTypeConstants.SQLDecimal:
            case sqlDataTypeConstants.SQLReal:
            case sqlDataTypeConstants.SQLDoublePrecision:
            case sqlDataTypeConstants.SQLFloat:
                result = true;

                break;

            default:
                result = false;

                break;
        }

        return result;
    }

    /**
     * columnDisplaySize()
     *
     * @return int representing size needed to display the datatype
     *
     * @param defcol defColumn representing the colmn to display.
     * @param exp representing an expression to be described
     */
    private int columnDisplaySize(defColumn defcol, expBase exp) {
        // The switch uses the declared column type, not the expression type.
        int type = defcol.getColumnType();
        // Example: a column of length 10 and scale 2 gives 2 + 10 + 2 = 14; other types use the
        // data display size.
        int displaySize = 0;

        switch (type) {
            case sqlDataTypeConstants.SQLCharacter:
            case sqlDataTypeConstants.SQLVarChar:
            case sqlDataTypeConstants.SQLClob:
            case sqlDataTypeConstants.SQLBlob:
            case sqlDataTypeConstants.SQLSmallInt:
            case sqlDataTypeConstants.SQLInteger:
            case sqlDataTypeConstants.SQLBigInt:
            case sqlDataTypeConstants.SQLReal:
            case sqlDataTypeConstants.SQLDecimal:
            case sqlDataTypeConstants.SQLNumeric:
            case sqlDataTypeConstants.SQLDoublePrecision:
            case sqlDataTypeConstants.SQLFloat:

                // column length + column scale + two extra characters.
                displaySize = 2 + defcol.getColumnLength() +
                              defcol.getColumnScale();

                break;

            default:
                // Use the display size of the expression data.
                displaySize = exp.getData().getDisplaySize();

                break;
        }

        return displaySize;
    }
}
