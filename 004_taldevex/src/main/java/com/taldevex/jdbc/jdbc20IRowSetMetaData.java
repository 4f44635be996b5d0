/*
 * Extends ResultSetMetaData with setters, so column properties can be written as well as read.
 * Each setter takes an int first and a value of the property's type second; setColumnCount takes
 * only the int.
 */
package com.taldevex.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public interface jdbc20IRowSetMetaData extends ResultSetMetaData 
{
    void setAutoIncrement(int f, boolean c) throws SQLException;
    void setCaseSensitive(int f, boolean c) throws SQLException;
    void setCatalogName(int f, String c) throws SQLException;
    /**
     * This is the only setter here that takes a single int.
     */
    void setColumnCount(int f) throws SQLException;
    void setColumnDisplaySize(int f, int c) throws SQLException;
    void setColumnLabel(int f, String c) throws SQLException;
    void setColumnName(int f, String c) throws SQLException;
    void setColumnType(int f, int c) throws SQLException;
    void setColumnTypeName(int f, String c) throws SQLException;
    void setCurrency(int f, boolean c) throws SQLException;
    void setNullable(int f, int c) throws SQLException;
    void setPrecision(int f, int c) throws SQLException;
    void setScale(int f, int c) throws SQLException;
    void setSchemaName(int f, String c) throws SQLException;
    void setSearchable(int f, boolean c) throws SQLException;
    void setSigned(int f, boolean c) throws SQLException;
    void setTableName(int f, String c) throws SQLException;

}
