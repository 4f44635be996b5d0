package com.taldevex.net;

/**
 * Values shared by both ends of the network JDBC protocol, taken by every
 * class that reads or writes it (netJDBCPrimitives and its subclasses).
 */
public interface netJDBCProtocol
{
    /** State flags a new network statement starts with: none set. */
    int statementFlags = 0;

    /**
     * The server method each request id names, indexed by id (the server looks methods up by
     * name). A null entry is an id no request uses.
     */
    String[] methodNames = {
        /*   0 */ "createStatement", "createStatement", "createStatement", "prepareStatement", "prepareStatement",
        /*   5 */ "prepareStatement", "prepareStatement", "prepareCall", "prepareCall", "prepareCall",
        /*  10 */ "commit", "rollback", "getAutoCommit", "setAutoCommit", "getTransactionIsolation",
        /*  15 */ null, "getMetaData", "prepare", "isXAConnection", "start",
        /*  20 */ "end", "commit", "rollback", "recover", "closeXA",
        /*  25 */ "getRMName", "setXAConnection", "clearWarnings", "close", "getCurrentTransactionId",
        /*  30 */ "getWarnings", "getCatalog", "setCatalog", "setTransactionName", "addBatch",
        /*  35 */ null, "clearBatch", "close", "execute", "execute",
        /*  40 */ "executeBatch", "executeQuery", "executeUpdate", "executeUpdate", "getFetchDirection",
        /*  45 */ "getFetchSize", "getGeneratedKeys", "getMaxFieldSize", "getMaxRows", "getMoreResults",
        /*  50 */ "getResultSet", "getResultSetConcurrency", "getResultSetHoldability", "getResultSetType", "getUpdateCount",
        /*  55 */ "setEscapeProcessing", "setFetchDirection", "setFetchSize", "setMaxFieldSize", "setMaxRows",
        /*  60 */ "addBatch", "clearBatch", "clearParameters", "executeBatch", "executeQuery",
        /*  65 */ "executeUpdate", "getMetaData", "setNull", "setBoolean", "setByte",
        /*  70 */ "setShort", "setInt", "setLong", "setFloat", "setDouble",
        /*  75 */ "setBigDecimal", "setString", "setBytes", "setDate", "setTime",
        /*  80 */ "setTimestamp", "setAsciiStream", "setUnicodeStream", "setBinaryStream", "setObject",
        /*  85 */ "setObject", "setObject", "setBlob", "setCharacterStream", "setClob",
        /*  90 */ "setDate", "setTime", "setTimestamp", "getMetaData", "isFirst",
        /*  95 */ "isBeforeFirst", "isLast", "isAfterLast", "getRow", "absolute",
        /* 100 */ "updateRow", "moveToInsertRow", "insertRow", "deleteRow", "getColumnCount",
        /* 105 */ "isAutoIncrement", "isNullable", "isSigned", "getColumnDisplaySize", "getColumnName",
        /* 110 */ "getSchemaName", "getPrecision", "getScale", "getTableName", "getCatalogName",
        /* 115 */ "getColumnTypeName", "getDefaultTransactionIsolation", "getProcedures", "getProcedureColumns", "getTables",
        /* 120 */ "getSchemas", "getCatalogs", "getTableTypes", "getColumns", "getColumnPrivileges",
        /* 125 */ "getTablePrivileges", "getBestRowIdentifier", "getVersionColumns", "getPrimaryKeys", "getImportedKeys",
        /* 130 */ "getExportedKeys", "getCrossReference", "getTypeInfo", "getIndexInfo", "getUDTs",
        /* 135 */ "supportsResultSetType", "supportsResultSetConcurrency", "getSuperTypes", "getSuperTables", "getAttributes",
        /* 140 */ "getSQLKeywords", "registerOutParameter", "registerOutParameter", "wasNull", "getString",
        /* 145 */ "getBoolean", "getByte", "getShort", "getInt", "getLong",
        /* 150 */ "getFloat", "getDouble", "getBigDecimal", "getBigDecimal", "getBytes",
        /* 155 */ "getDate", "getTime", "getTimestamp", "getObject", "registerOutParameter",
        /* 160 */ null, "getArray", "getBlob", "getClob", "getRef",
        /* 165 */ "getDate", "getTime", "getTimestamp", "getString", "getInt",
        /* 170 */ "getLong", "refreshRow", "rowUpdated", "rowDeleted", "next",
        /* 175 */ "absolute", "close", "close", "close", "getColumnType",
        /* 180 */ "getColumnLabel", "getColumnClassName", "execute", "getParameterMetaData", "getParameterCount",
        /* 185 */ "getParameterType", "getParameterTypeName", "getParameterClassName", "getPrecision", "getScale",
        /* 190 */ "isNullable", "isSigned", "getParameterMode"
    };
}
