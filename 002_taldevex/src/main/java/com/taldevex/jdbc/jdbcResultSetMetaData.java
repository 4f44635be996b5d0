/*
 * Answers JDBC column-metadata questions from a RowSet in which each row describes one result
 * column. Most public getters first call checkColumnInfo, which throws once clearColumnInfo has
 * dropped the RowSet. They turn any dbexcpException into the SQLException it supplies. Several
 * flags are fixed answers rather than values read from the RowSet, but they still go through the
 * same check. jdbcNewRowSet builds one instance for each metadata RowSet its statement returns.
 */
package com.taldevex.jdbc;

import com.taldevex.api.RowSet;
import com.taldevex.dbexcp.dbexcpException;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

//
// Implements java.sql.ResultSetMetaData.
//
public class jdbcResultSetMetaData extends jdbcObject 
    implements ResultSetMetaData
{
    //
    // Private data
    //

    //
    // RowSet containing meta data.
    //
    private RowSet columnInfo;

    /**
     * The RowSet is kept as given without a null check; a null one makes every checked getter
     * throw the same error as cleared metadata.
     */
    public jdbcResultSetMetaData(RowSet tempColumnInfo)
    {
        columnInfo = tempColumnInfo;
    }

    //
    // number of columns in the result set
    //
    public int getColumnCount()
        throws SQLException
    {
        // err is only set in the catch. A successful call returns from inside the try, so the
        // final throw runs only after a failure, and the getters below repeat this pattern.
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            // The column count is the number of description rows; for example, a three-column
            // query gives a RowSet of three rows.
            return columnInfo.getRowCount();
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // check if the column is autoincrement
    //
    public boolean isAutoIncrement(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            // JDBC column numbers start at 1 while RowSet rows start at 0, hence col - 1: column 1
            // reads row 0.
            return columnInfo.getRow(col -1).isAutoIncrement();
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // check if the column is case sensitive
    //
    public boolean isCaseSensitive(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            // The answer is true for every column and col is not examined; only cleared metadata
            // makes this call fail.
            return true;
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // is the column searchable
    //
    public boolean isSearchable(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            // Fixed answer for every column; the check above is the only way this call can fail.
            return true;
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // is it a currency
    //
    public boolean isCurrency(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            // Fixed answer of false for every column, still guarded by the metadata check.
            return false;
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // can u set the column as null
    //
    public int isNullable(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            // The internal flag maps 1 to columnNullable, 0 to columnNoNulls and any other value
            // to columnNullableUnknown; for example, 2 reports unknown.
            int nullable = columnInfo.getRow(col -1).getNullable();
            if(nullable == 1)
               return columnNullable;
            else if(nullable == 0)
                return columnNoNulls;
            else
                return columnNullableUnknown;
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // check if the column is signed
    //
    public boolean isSigned(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            return columnInfo.getRow(col -1).isSigned();
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // max column display size
    //
    public int getColumnDisplaySize(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            return columnInfo.getRow(col -1).getDisplaySize();
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // get column label
    //
    public String getColumnLabel(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            return columnInfo.getRow(col -1).getLabel();
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // get column name
    //
    public String getColumnName(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            return columnInfo.getRow(col -1).getName();
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // gets db schema name
    //
    public String getSchemaName(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            return columnInfo.getRow(col -1).getSchemaName();
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

   //
    // get precision
    //
    public int getPrecision(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            return columnInfo.getRow(col -1).getPrecision();
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // get scale
    //
    public int getScale(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            return columnInfo.getRow(col -1).getScale();
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // get column's table name
    //
    public String getTableName(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            return columnInfo.getRow(col -1).getTableName();
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // catalog name, always empty
    //
    public String getCatalogName(int col)
        throws SQLException
    {
        // This getter skips checkColumnInfo, so it returns an empty string even after
        // clearColumnInfo.
        return "";
    }

    //
    // datatype
    //
    public int getColumnType(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            // The engine's internal type code is converted through
            // jdbcDatabaseMetaData.getSQLType, the same mapping jdbcParameterMetaData uses for
            // parameter types.
            return jdbcDatabaseMetaData.getSQLType(columnInfo.getRow(col -1).getType());
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // data type name
    //
    public String getColumnTypeName(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            return columnInfo.getRow(col -1).getTypeName();
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // is column read only
    //
    public boolean isReadOnly(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            // Fixed answer, consistent with isWritable returning true.
            return false;
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // is column writable
    //
    public boolean isWritable(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            return true;
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }

    //
    // is column definitely writable
    //
    public boolean isDefinitelyWritable(int col)
        throws SQLException
    {
        // Gives whatever isWritable gives, including its exception when the metadata has been
        // cleared.
        return isWritable(col);
    }

    //
    // class name for that column
    //
    public String getColumnClassName(int col)
        throws SQLException
    {
        dbexcpException err = null;
        try
        {
            checkColumnInfo();
            return columnInfo.getRow(col - 1).getClassName();
        }
        catch(dbexcpException e)
        {
            err = e;
        }
        throw err.getSQLException();
    }
    //
    // Find a column index by it's name.
    //
    int findColumnIndex (String name)
        throws dbexcpException
    {
        // These package-private helpers throw the raw dbexcpException instead of converting it,
        // leaving conversion to their callers. The index returned is whatever RowSet.findColumn
        // gives for the name.
        checkColumnInfo();
        return columnInfo.findColumn (name);
    }
    
    //
    // Get this object's column info.
    //
    RowSet getColumnInfo ()
        throws dbexcpException
    {
        checkColumnInfo();
        // The held RowSet object itself is returned, so changes made through it are seen by this
        // metadata object.
        return columnInfo;
    }
    
    //
    // Clear the meta data in this jdbcResultSetMetaData.
    //
    void clearColumnInfo ()
    {
        // After this call every getter except getCatalogName fails through checkColumnInfo, and no
        // method in this class sets the RowSet again.
        columnInfo = null;
    }

    //
    // Throw if the column info has been cleared.
    //
    private void checkColumnInfo ()
        throws dbexcpException
    {
        if (columnInfo == null)
        {
            // Error 86018 is raised both after clearColumnInfo and when the constructor was given
            // a null RowSet.
            throw new dbexcpException (86018);
        }
    }

}
