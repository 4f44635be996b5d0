package com.taldevex.jdbc;

import com.taldevex.api.apiResultHeader;
import com.taldevex.dbexcp.dbexcpException;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * <p> JDBC Result Set Meta Data implementation class. </p> <br> Each instance
 * of this class contains meta data information about the columns in the
 * result set. The actual meta data comes from the result header.
 */
public class jdbcResultSetMetaData extends jdbcObject
        implements java.sql.ResultSetMetaData {

    private apiResultHeader header = null;

    /**
     * <p> Constructor method for jdbcResultSetMetaData.</p>
     *
     * @param header A result header is passed in to this jdbcResultSetMetaData
     *               object so the meta data can be populated.
     */
    public jdbcResultSetMetaData(apiResultHeader header) {
        // A null header is treated as closed by checkOpen.
        this.header = header;
    }

    /**
     * <p> What's the number of columns in the ResultSet? </p>
     *
     * @return the number <code>int</code>
     */
    public int getColumnCount() throws SQLException {
        try {
            checkOpen();

            // Every accessor checks that this object is open first, so use after close throws
            // instead of a null dereference.
            return this.header.getResultSetMetaDataColumnCount();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> Is the column automatically numbered and thus read-only? </p>
     *
     * @param column the first column is 1, the second is 2...
     * @return <code>true</code> if so;
     *         <code>false</code> otherwise
     */
    public boolean isAutoIncrement(int column) throws SQLException {
        try {
            checkOpen();

            // JDBC columns are 1-based and the header is 0-based, hence column - 1; the column
            // number itself is not range-checked here.
            return this.header.getResultMetaData(column - 1).getColumnAutoIncrement();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> Does a column's case matter? </p>
     * NOTE: strings are always case-sensitive.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return true if so; false otherwise
     */
    public boolean isCaseSensitive(int column) throws SQLException {
        try {
            checkOpen();

            // Always true for any column number, including out-of-range ones; only the open check
            // can fail.
            return true;
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> Can the column be used in a search clause? </p> NOTE: all types of
     * column can be searched.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return true if so; false otherwise
     */
    public boolean isSearchable(int column) throws SQLException {
        try {
            checkOpen();

            return true;
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> Is the column a cash value? </p>
     *
     * @param column the first column is 1, the second is 2, ...
     * @return true if so; false otherwise
     */
    public boolean isCurrency(int column) throws SQLException {
        try {
            checkOpen();

            return false;
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> Can you put a NULL in this column? </p> NOTE: columns are
     * not always nullable.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return columnNoNulls, columnNullable or columnNullableUnknown
     */
    public int isNullable(int column) throws SQLException {
        try {
            checkOpen();

            int nullable = this.header.getResultMetaData(column - 1)
                    .getColumnNullable();
            // The header reports 1 for nullable and 0 for not nullable; any other value falls
            // through to columnNullableUnknown.
            if (nullable == 1) {
                return ResultSetMetaData.columnNullable;
            } else if (nullable == 0) {
                return ResultSetMetaData.columnNoNulls;
            }
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
        return ResultSetMetaData.columnNullableUnknown;
    }

    /**
     * <p> Is the column a signed number? </p>NOTE: signed numbers are
     * supported.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return true if so; false otherwise
     */
    public boolean isSigned(int column) throws SQLException {
        try {
            checkOpen();

            return this.header.getResultMetaData(column - 1).getColumnSigned();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> What's the column's normal max width in chars? </p>
     *
     * @param column the first column is 1, the second is 2, ...
     * @return max width
     */
    public int getColumnDisplaySize(int column) throws SQLException {
        try {
            checkOpen();

            return this.header.getResultMetaData(column - 1).getColumnDisplaySize();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> What's the suggested column title for use in printouts and displays?
     * </p>
     *
     * @param column the first column is 1, the second is 2, ...
     * @return column label
     */
    public String getColumnLabel(int column) throws SQLException {
        try {
            checkOpen();

            return this.header.getResultMetaData(column - 1).getColumnLabel();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> What's a column's name? </p>
     *
     * @param column the first column is 1, the second is 2, ...
     * @return column name
     */
    public String getColumnName(int column) throws SQLException {
        try {
            checkOpen();

            return this.header.getResultMetaData(column - 1).getColumnName();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> What's a column's schema name? </p>
     *
     * @param column the first column is 1, the second is 2, ...
     * @return schema name
     */
    public String getSchemaName(int column) throws SQLException {
        try {
            checkOpen();

            return this.header.getResultMetaData(column - 1).getSchemaName();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> What's a column's number of decimal digits. </p>
     *
     * @param column the first column is 1, the second is 2, ...
     * @return precision
     */
    public int getPrecision(int column) throws SQLException {
        try {
            checkOpen();

            return this.header.getResultMetaData(column - 1).getColumnPrecision();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> What's a column's number of digits to right of the decimal point?
     * </p>
     *
     * @param column the first column is 1, the second is 2, ...
     * @return scale
     */
    public int getScale(int column) throws SQLException {
        try {
            checkOpen();

            return this.header.getResultMetaData(column - 1).getColumnScale();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> What's a column's table name? </p>
     *
     * @param column the first column is 1, the second is 2, ...
     * @return table name
     */
    public String getTableName(int column) throws SQLException {
        try {
            checkOpen();

            return this.header.getResultMetaData(column - 1).getTableName();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> What's a column's table's catalog name? </p>
     * NOTE: catalogs are not supported.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return always ""
     */
    public String getCatalogName(int column) throws SQLException {
        // Returns "" without the open check, so this works even after close.
        return "";

    }

    /**
     * <p> What's a column's SQL type? </p>
     *
     * @param column the first column is 1, the second is 2, ...
     * @return sql type
     * @see java.sql.Types
     */
    public int getColumnType(int column) throws SQLException {
        try {
            checkOpen();
            int type = this.header.getResultMetaData(column - 1).getColumnType();

            // The engine's type code is mapped to a java.sql.Types value, as getParameterType
            // does.
            return jdbcDatabaseMetaData.normalizeSqlType(type);
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> What's a column's data source specific type name? </p>
     *
     * @param column the first column is 1, the second is 2, ...
     * @return type name
     */
    public String getColumnTypeName(int column) throws SQLException {
        try {
            checkOpen();

            return this.header.getResultMetaData(column - 1).getColumnTypeName();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> Is a column definitely not writable? </p> NOTE: columns are
     * writable.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return true if so; false otherwise
     */
    public boolean isReadOnly(int column) throws SQLException {
        try {
            checkOpen();

            // Every column is reported as writable, regardless of the header.
            return false;
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> Is it possible for a write on the column to succeed? </p>
     *
     * @param column the first column is 1, the second is 2, ...
     * @return true if so; false otherwise
     */
    public boolean isWritable(int column) throws SQLException {
        try {
            checkOpen();

            return true;
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> Will a write on the column definitely succeed? </p>
     *
     * @param column the first column is 1, the second is 2, ...
     * @return true if so; false otherwise
     */
    public boolean isDefinitelyWritable(int column) throws SQLException {
        // Gives the same answer as isWritable, so it also fails once the object is closed.
        return isWritable(column);
    }

    /**
     * <p> Returns the fully-qualified name of the Java class whose instances
     * should be passed to the method <code>ResultSet.getObject</code>. </p>
     *
     * @param column the first column is 1, the second is 2, ...
     * @return a String containing the name of Java Class
     */
    public String getColumnClassName(int column) throws SQLException {
        try {
            checkOpen();

            return this.header.getResultMetaData(column - 1).getColumnClassName();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * <p> Given the column name, return the column index. </p>
     *
     * @param colname the column name
     * @return column index
     */
    int findColumnIndex(String colname) throws dbexcpException {
        checkOpen();
        // The header resolves the name; any case handling or missing-name behaviour is decided
        // there.
        return this.header.getResultMetaData(colname);
    }

    /**
     * <p> Gets the underlying result header associated with this
     * jdbcResultSetMetaData object. </p>
     *
     * @return reference to the apiResultHeader object.
     */
    apiResultHeader getHeader() throws dbexcpException {
        checkOpen();
        return this.header;
    }

    /**
     * <p>Close this object, cannot use it anymore after this.</p>
     */
    void close() {
        // Releases the header; every later call that uses checkOpen then throws.
        this.header = null;
    }

    /**
     * Throws an exception if this object has been closed
     */
    private void checkOpen() throws dbexcpException {
        if (this.header == null) {
            // Error raised for any use after close.
            throw new dbexcpException(86018);
        }
    }

}
