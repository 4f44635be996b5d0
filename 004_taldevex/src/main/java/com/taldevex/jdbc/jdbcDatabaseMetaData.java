/*
 * Answers JDBC database metadata requests for one connection: most methods return fixed capability
 * flags, limits and names, while the catalog methods build SQL text over the system tables and run
 * it on that connection. Each catalog method appends the caller's filters, passed through
 * escapeSql, to a base SELECT. It executes the SELECT on a new Statement and wraps the result in a
 * jdbcTmpResultSet. It closes the source result right away and closes the statement in a finally
 * block. Many of these methods then walk the wrapper with next() and setColString to turn engine
 * codes into JDBC values, and rewind it before returning. getCrossReference and getTypeInfo also
 * build extra rows in memory, and the connection reference is the only state, which close()
 * clears.
 */
package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.parse.parseConstants;
import com.taldevex.select.selectItemDescriptor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Holds a single jdbcConnection, set by the constructor. Every catalog query, as well as getURL,
 * isReadOnly, getUserName and getConnection, goes through it; the remaining methods answer from
 * constants, jdbcConstants or dbgaProperties without touching the engine.
 */
public class jdbcDatabaseMetaData
    implements java.sql.DatabaseMetaData
{

    /**
     * The boolean answers from here to the support flags further down are fixed values; none of
     * them queries the engine or looks at the connection, so changing one changes only what tools
     * are told.
     */
    public boolean allProceduresAreCallable() throws SQLException
    {
	return true;
    }

    public boolean allTablesAreSelectable() throws SQLException
    {
	return true;
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException
    {
	return false;
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException
    {
	return false;
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
    {
	return true;
    }

    /**
     * Every argument is ignored; the caller gets the no-row result from emptyResultSet, which has
     * that helper's single column rather than the column layout JDBC describes for best row
     * identifiers.
     */
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, 
			int scope, boolean nullable) throws SQLException
     {
    	return emptyResultSet();
     }

    // The table types by the TABLETYPE code of SYSTABLES less one
    private static final String[] TABLE_TYPES = { "TABLE", "SYSTEM TABLE", "VIEW" };

    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String escapeSql(String value)
    {
	// Example: a'b becomes a''b, so the literal 'a''b' reads back in SQL as a'b. A null value
	// stays null, and Java string concatenation then writes the four letters null into the SQL
	// text.
	return value == null ? null : value.replace("'", "''");
    }

    /**
     * Shared by getBestRowIdentifier, getVersionColumns, getUDTs and getClientInfoProperties. The
     * always-false condition 1=0 returns no rows but still yields a real result with the select
     * list's one column, produced by the same wrap, close and rewind steps as the catalog queries.
     */
    private ResultSet emptyResultSet() throws SQLException
    {
    String selectSql = new String("SELECT 1 FROM SYSTABLES WHERE 1=0");
            
          // A new Statement is made for each call and closed in the finally block once the result
          // has been wrapped, so no statement outlives this method even when execute throws.
          Statement selectStatement = m_connection.createStatement ();
    boolean hasResultSet = false;
    ResultSet resultSetCats = null;
        try
        {
        // execute returns true only for a statement that produces a result set; the wrapping step
        // below needs that result, so the SQL here must always be a query.
        hasResultSet = selectStatement.execute (selectSql);  
        if (hasResultSet)
        {
            resultSetCats = selectStatement.getResultSet ();
        } 
        
        // The cast requires that statements from this connection return this driver's
        // jdbcResultSet; the wrapper, not the source, is what the caller reads.
        jdbcTmpResultSet tmpResultSetCats = 
            new jdbcTmpResultSet((jdbcResultSet) resultSetCats);
        // The source result is closed as soon as it is wrapped, and the statement is closed later
        // in finally, so the returned object is read after both are closed.
        resultSetCats.close();
         
         tmpResultSetCats.rewind ();
        
            return tmpResultSetCats;
        }
    finally
    {
    selectStatement.close ();
    }
    
    }

    /**
     * Lists column privileges by joining each table, its columns, its schema and its
     * SYSCOLUMNPRIVILEGES rows on TABLEID. Grantor and grantee are the stored numeric ids cast to
     * text, and IS_GRANTABLE is the literal YES on every row.
     */
    public ResultSet getColumnPrivileges(String catalog, String schemaPattern, 
	String table, String columnNamePattern) throws SQLException
    {
         // The catalog argument filters nothing: it only becomes the upper-cased TABLE_CAT value,
         // and a null catalog puts a fixed name there instead.
         String selectSql = new String(
          "SELECT "
	    + 
	    (
	    catalog == null 
	    ? 
	    "UPPER('" + "PointBase" + "') AS TABLE_CAT,"
	    :
	    "UPPER('" + escapeSql(catalog) + "') AS TABLE_CAT,"
	    ) 
	    +
	    " SYSSCHEMATA.SCHEMANAME AS TABLE_SCHEM,"
	    + " TABLENAME AS TABLE_NAME,"
	    + " COLUMNNAME AS COLUMN_NAME,"
	    + " CAST( GRANTORID AS VARCHAR(30) ) AS GRANTOR,"
	    + " CAST( GRANTEEID AS VARCHAR(30) ) AS GRANTEE,"
	    + " PRIVILEGETYPE AS PRIVILEGE,"
	    + " 'YES' AS IS_GRANTABLE"
	    + " FROM SYSTABLES, SYSCOLUMNS, SYSSCHEMATA, SYSCOLUMNPRIVILEGES"
	    + " WHERE SYSTABLES.TABLEID = SYSCOLUMNS.TABLEID"
	    + " AND SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID"
	    + " AND SYSTABLES.TABLEID = SYSCOLUMNPRIVILEGES.TABLEID"
          );
          
    // A schema pattern of "%" would match every name, so the filter is skipped; UPPER on both
    // sides makes the LIKE match ignore case, so a pattern like app% also finds APPDATA.
    if ( schemaPattern != null && !schemaPattern.equals("%") )
    {
    selectSql = selectSql + " AND UPPER(SCHEMANAME) LIKE UPPER('" + escapeSql(schemaPattern) + "')";
    }
    // The table argument has no "%" shortcut: any non-null value is used as a LIKE pattern, so
    // wildcards in it still work and "%" simply matches all tables.
    if (table != null)
    {
        selectSql = selectSql + " AND UPPER(TABLENAME) LIKE UPPER('" + escapeSql(table) + "')";
    }
    // Only a null or "%" column pattern leaves the column filter out; an empty string is still
    // applied and matches only empty names.
    if ( columnNamePattern != null && !columnNamePattern.equals("%"))
    {
    selectSql = selectSql 
		+ " AND UPPER(COLUMNNAME) LIKE UPPER('" + escapeSql(columnNamePattern) + "')";
    }

    // Positions 4 and 7 of the select list are COLUMN_NAME and PRIVILEGE, so rows group by column,
    // then by privilege.
    selectSql = selectSql  +  " ORDER BY 4, 7";
            
         Statement selectStatement = m_connection.createStatement ();
    boolean hasResultSet = false;
    ResultSet resultSetCats = null;
        try
        {
        // Runs the assembled query; from here on the flow is the same wrap, close and rewind
        // sequence as emptyResultSet, with nothing rewritten.
        hasResultSet = selectStatement.execute (selectSql);  
        if (hasResultSet)
        {
            resultSetCats = selectStatement.getResultSet ();
        }  

        jdbcTmpResultSet tmpResultSetCats = 
            new jdbcTmpResultSet((jdbcResultSet) resultSetCats);
        resultSetCats.close();
        
        tmpResultSetCats.rewind();
    
            return tmpResultSetCats;
        }
    finally
    {
        selectStatement.close ();
    }
       
    }

    /**
     * Reports table columns in the 18-column getColumns layout. NULLABLE, TYPE_NAME, DATA_TYPE and
     * IS_NULLABLE come out of SQL as raw engine values, and the loop below rewrites them in place.
     */
    public ResultSet getColumns(String catalog, String schemaPattern, 
    String tableNamePattern, String columnNamePattern) throws SQLException
    {
         // ORDINAL_POSITION adds one to the stored zero-based position, so a stored 0 is reported
         // as 1. BUFFER_LENGTH and REMARKS are empty strings, and CHAR_OCTET_LENGTH repeats
         // COLUMNLENGTH.
         String selectSql =  new String(
          "SELECT "
	    +
	    (
	    catalog == null 
	    ? 
	    "UPPER('" + "PointBase" + "') AS TABLE_CAT"
	    :
	    "UPPER('" + escapeSql(catalog) + "') AS TABLE_CAT"
	    )
          + ", SYSSCHEMATA.SCHEMANAME AS TABLE_SCHEM"
	    + ", TABLENAME AS TABLE_NAME"
	    + ", COLUMNNAME AS COLUMN_NAME"
	    + ", COLUMNTYPE AS DATA_TYPE"
	    + ", CAST( COLUMNTYPE AS VARCHAR(30) ) AS TYPE_NAME"
	    + ", COLUMNLENGTH AS COLUMN_SIZE"
	    + ", '' AS BUFFER_LENGTH"
	    + ", COLUMNSCALE AS DECIMAL_DIGITS"
	    + ", 10 AS NUM_PREC_RADIX"
	    + ", ISNULLABLE AS NULLABLE"
	    + ", '' AS REMARKS"
	    + ", COLUMNDEFAULT AS COLUMN_DEF"
	    + ", 0 AS SQL_DATA_TYPE "
	    + ", 0 AS SQL_DATETIME_SUB"
	    + ", COLUMNLENGTH AS CHAR_OCTET_LENGTH"
          + ", ORDINALPOSITION+1 AS ORDINAL_POSITION"
	    + ", ISNULLABLE AS IS_NULLABLE"
	    + " FROM SYSTABLES, SYSCOLUMNS, SYSSCHEMATA"
          + " WHERE SYSTABLES.TABLEID = SYSCOLUMNS.TABLEID"
 	    + " AND SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID"
	    );
            
    // A null or "%" schema pattern adds no filter; any other value is matched with LIKE on
    // upper-cased names.
    if ( schemaPattern != null && !schemaPattern.equals("%") )
    {
    selectSql = selectSql  
        + " AND UPPER(SCHEMANAME) LIKE UPPER('" + escapeSql(schemaPattern) + "')";
    }
    // Any non-null table pattern is applied with LIKE, including "%", which matches every table.
    if (tableNamePattern != null)
    {
    selectSql = selectSql + 
		" AND UPPER(TABLENAME) LIKE UPPER('"+ escapeSql(tableNamePattern) +"')";
    }
    // The column filter follows the same rule as the schema filter: null or "%" means no filter.
    if (columnNamePattern != null && !columnNamePattern.equals("%"))
    {
        selectSql = selectSql + 
		" AND UPPER(COLUMNNAME) LIKE UPPER('" + 
		escapeSql(columnNamePattern) + "')";
    }
    // Sorts by TABLE_SCHEM, TABLE_NAME and ORDINAL_POSITION (positions 2, 3 and 17), so each
    // table's columns come out in ascending one-based position.
    selectSql = selectSql +  " ORDER BY 2, 3, 17";
            
         Statement selectStatement;
    boolean hasResultSet = false;
    ResultSet resultSetCats = null;
    // verifyConnection runs before the statement is created; getColumns is the only method in this
    // class that calls it.
    m_connection.verifyConnection();
         selectStatement = m_connection.createStatement ();
        try
        {
        hasResultSet = selectStatement.execute (selectSql); 
        if (hasResultSet)
        {
            resultSetCats = selectStatement.getResultSet ();
        } 
           
        jdbcTmpResultSet tmpResultSetCats =  
            new jdbcTmpResultSet((jdbcResultSet) resultSetCats);
        resultSetCats.close();

        // The loop edits each row in the wrapper through setColString; it leaves the cursor past
        // the last row, which is why rewind follows it.
        while (tmpResultSetCats.next())
        {
            // ISNULLABLE is compared with the text TRUE; any other text counts as not nullable.
            // Example: TRUE gives NULLABLE 1 and IS_NULLABLE YES, while FALSE gives 0 and NO.
            if (tmpResultSetCats.getString(11).equals("TRUE"))
            {
                tmpResultSetCats.setColString(11, Integer.toString(1));
                tmpResultSetCats.setColString(18, "YES");
            }
            else
            {
                tmpResultSetCats.setColString(11, Integer.toString(0));
                tmpResultSetCats.setColString(18, "NO");
            }
                // TYPE_NAME still holds the engine type code as text from the CAST, and it is read
                // as an int before being overwritten with that type's name. Column 5 is a separate
                // copy of the same code, so the order of these two rewrites does not matter.
                tmpResultSetCats.setColString(6, selectItemDescriptor.columnTypeName(tmpResultSetCats.getInt(6)));
                // DATA_TYPE is given as java.sql.Types, as ResultSetMetaData gives it.
                tmpResultSetCats.setColString(5, Integer.toString(jdbcResultSetMetaData.jdbcType(tmpResultSetCats.getInt(5))));
            }

        tmpResultSetCats.rewind();
    
            return tmpResultSetCats;
        }
    finally
    {
        selectStatement.close ();
    }
       
    }

    /**
     * Describes foreign keys between a referenced (parent) table and a constrained (foreign)
     * table. It first reads one row per referential constraint, then expands each row into one row
     * per key column pair with a second, prepared query.
     */
    public ResultSet getCrossReference(java.lang.String parentCatalog, 
	java.lang.String parentSchema, java.lang.String parentTable, 
	java.lang.String foreignCatalog, java.lang.String foreignSchema, 
	java.lang.String foreignTable) throws SQLException
    {
         // Table a and schema s are the referenced side, and b and t are the constrained side. The
         // column name places carry the two index ids as text, KEY_SEQ is 0, both rules are
         // importedKeyNoAction, deferrability is importedKeyNotDeferrable, and the two unnamed
         // 'NULL' literals fill columns 12 and 13.
         String selectSql = new String(
          "SELECT "
	    +
	    (
	    parentCatalog == null 
	    ? 
	    "UPPER('" + "PointBase" + "') AS PKTABLE_CAT"
	    :
	    "UPPER('" + escapeSql(parentCatalog) + "') AS PKTABLE_CAT"
	    )
	    + ", s.SCHEMANAME AS PKTABLE_SCHEM"
	    + ", a.TABLENAME AS PKTABLE_NAME"
	    + ", CAST( REFERENCEINDEXID AS VARCHAR(128) ) AS PKCOLUMN_NAME "
	    + 
	    (
	    foreignCatalog == null 
	    ? 
	    ", UPPER('" + "PointBase" + 
	    "') AS FKTABLE_CAT"
	    :
	    ", UPPER('" + escapeSql(foreignCatalog) + "') AS FKTABLE_CAT"
	    )
	    + ", t.SCHEMANAME AS FKTABLE_SCHEM"
	    + ", b.TABLENAME AS FKTABLE_NAME"
	    + ", CAST( CONSTRAINTINDEXID AS VARCHAR(128) ) AS FKCOLUMN_NAME"
	    + ", 0 AS KEY_SEQ"
	    + ", " + DatabaseMetaData.importedKeyNoAction 
	    + " AS UPDATE_RULE"
	    + ", " + DatabaseMetaData.importedKeyNoAction 
	    + " AS DELETE_RULE"
	    + ", 'NULL'" 
	    + ", 'NULL'"
	    + ", " + DatabaseMetaData.importedKeyNotDeferrable 
	    + " AS DEFERRABILITY " 
	    + " FROM SYSREFERENTIALCONSTRAINTS, SYSTABLES a, SYSTABLES b, SYSSCHEMATA s, SYSSCHEMATA t"
	    + " WHERE a.TABLEID = REFERENCETABLEID AND b.TABLEID = CONSTRAINTTABLEID"
	    + " AND s.SCHEMAID = a.SCHEMAID AND t.SCHEMAID = b.SCHEMAID"
	    );
            
    // Only the two table names filter the query, and they filter by case-insensitive equality, not
    // LIKE. The catalog arguments only set the reported catalog columns, and the schema arguments
    // do not enter the SQL at all.
    if ( parentTable != null && !parentTable.equals("%") )
    {
    selectSql = selectSql 
            + " AND UPPER(a.TABLENAME) = UPPER('" + escapeSql(parentTable) + "')";
    }
    // With a null or "%" foreign table, every constraint that references the parent table is kept,
    // which is how getExportedKeys gets all referencing tables.
    if (foreignTable != null && !foreignTable.equals("%"))
    {
      selectSql = selectSql + 
		" AND UPPER(b.TABLENAME) = UPPER('" + escapeSql(foreignTable) + "')";
    }

    // Sorts by FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME and KEY_SEQ (positions 5, 6, 7 and 9).
    // KEY_SEQ is still 0 at this point, and the expanded rows keep this constraint order.
    selectSql = selectSql +  " ORDER BY 5,6,7,9";
            
         Statement selectStatement = m_connection.createStatement ();
    boolean hasResultSet = false;
    ResultSet resultSetCats = null;
        try
        {
        hasResultSet = selectStatement.execute (selectSql); 
        if (hasResultSet)
        {
            resultSetCats = selectStatement.getResultSet ();
        } 
           
        jdbcTmpResultSet tmpResultSetCats = 
            new jdbcTmpResultSet((jdbcResultSet) resultSetCats);
        resultSetCats.close(); 

        // Rewound here because the expansion loop below reads the wrapper from its first row.
        tmpResultSetCats.rewind();
    
        // Each constraint row carries its two index ids in the column name places; it becomes
        // one row per key column, the columns paired by their position in the two indexes.
        PreparedStatement keyStatement = m_connection.prepareStatement(
            "SELECT pc.COLUMNNAME, fc.COLUMNNAME, pk.ORDINALPOSITION+1"
            + " FROM SYSINDEXKEYS pk, SYSINDEXKEYS fk, SYSCOLUMNS pc, SYSCOLUMNS fc"
            + " WHERE pk.INDEXID = ? AND fk.INDEXID = ? AND pk.ORDINALPOSITION = fk.ORDINALPOSITION"
            + " AND pc.TABLEID = pk.TABLEID AND pc.COLUMNID = pk.COLUMNID"
            + " AND fc.TABLEID = fk.TABLEID AND fc.COLUMNID = fk.COLUMNID"
            + " ORDER BY 3");
        // Collects the expanded Object[14] rows in the query's column order; they become the
        // returned result.
        Vector rows = new Vector();
        try
        {
        while (tmpResultSetCats.next())
        {
            // getInt reads back the index id that was cast to VARCHAR: column 4 holds the
            // referenced index and column 8 the constraint index.
            keyStatement.setInt(1, tmpResultSetCats.getInt(4));
            keyStatement.setInt(2, tmpResultSetCats.getInt(8));
            // Key columns pair up by equal ORDINALPOSITION in the two indexes and come back
            // ordered by position. Example: foreign columns (A, B) referencing (X, Y) give X with
            // A at sequence 1 and Y with B at sequence 2. A constraint with no matching key rows
            // adds no row.
            ResultSet keys = keyStatement.executeQuery();
            while (keys.next())
            {
                // All 14 values of the constraint row are copied first; then zero-based slots 3, 7
                // and 8 get the referenced column name, the foreign column name and the key
                // sequence, replacing the ids and the 0.
                Object[] row = new Object[14];
                for (int i = 0; i < 14; i++)
                    row[i] = tmpResultSetCats.getObject(i + 1);
                row[3] = keys.getString(1);
                row[7] = keys.getString(2);
                // KEY_SEQ is stored as the string form of ORDINALPOSITION+1, so key position 0
                // becomes "1".
                row[8] = keys.getString(3);
                rows.addElement(row);
            }
            // Each per-constraint result is closed before the next setInt and executeQuery reuse
            // the same prepared statement.
            keys.close();
        }
        }
        finally
        {
        // The prepared key statement is closed even when a lookup throws; the outer finally then
        // closes the constraint statement.
        keyStatement.close();
        }
            // The returned result is built from the collected rows plus the metadata of the
            // constraint result, so its column names and count are the 14 of the first query.
            return new jdbcTmpResultSet(rows, tmpResultSetCats.getMetaData());
        }
    finally
    {
    selectStatement.close ();
    }
       
    }

    public String getCatalogSeparator() throws SQLException
    {
	return ".";
    }

    public String getCatalogTerm() throws SQLException
    {
	return "CATALOG";
    }

    public String getDatabaseProductName() throws SQLException
    {
	return "PointBase";
    }

    public String getDatabaseProductVersion() throws SQLException
    {
	return jdbcConstants.PRODUCT_VERSION;
    }

    public int getDefaultTransactionIsolation() throws SQLException
    {
	// Comes from the driver's properties through dbgaProperties, not from the isolation level
	// currently set on this connection.
	return dbgaProperties.getPropertiesTransactionIsolationLevel();
    }

    public int getDriverMajorVersion()
    {
	return jdbcConstants.majorVersion;
    }

    public int getDriverMinorVersion()
    {
	return jdbcConstants.minorVersion;
    }

    public String getDriverName() throws SQLException
    {
	return jdbcConstants.DRIVER_NAME;
    }

    public String getDriverVersion() throws SQLException
    {
	// The driver version string is the same value as getDatabaseProductVersion.
	return getDatabaseProductVersion();
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table)
	throws SQLException
    {
    	// The given table is the referenced side, and the foreign side is unfiltered, so every
    	// constraint that points at the table is listed.
    	return getCrossReference(catalog, schema, table, null, null, null);
    }

    public String getExtraNameCharacters() throws SQLException
    {
	return "#@$";
    }

    public String getIdentifierQuoteString() throws SQLException
    {
	return "\"";
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table)
	throws SQLException
    {
     // The given table is the constrained side, and its catalog fills FKTABLE_CAT, while
     // PKTABLE_CAT gets the fixed name because the parent catalog is null.
     return getCrossReference(null, null, null, catalog, schema, table);
    }

    /**
     * One row per key column of each index on the named table. The approximate flag is never read,
     * and unique only drops rows of index type 4.
     */
    public ResultSet getIndexInfo(String catalog, String schema, String table, 
			boolean unique, boolean approximate) throws SQLException
    {
         // NON_UNIQUE first holds the SYSINDEXES.INDEXTYPE code as text. TYPE is '3', the JDBC
         // tableIndexOther value, INDEX_QUALIFIER is a fixed name, and CARDINALITY and PAGES start
         // as the placeholder X until the loop overwrites them.
         String selectSql = new String(
	    "SELECT "
	    + 
	    (
	    catalog == null 
	    ? 
	    "UPPER('" + "PointBase" + "') AS TABLE_CAT"
	    :
	    "UPPER('" + escapeSql(catalog) + "') AS TABLE_CAT"
	    )
	    + ", SYSSCHEMATA.SCHEMANAME AS TABLE_SCHEM"
	    + ", TABLENAME AS TABLE_NAME"
   	    + ", CAST( SYSINDEXES.INDEXTYPE AS VARCHAR(5) ) AS NON_UNIQUE"
	    + ", '" + "PointBase" + "' AS INDEX_QUALIFIER"
	    + ", INDEXNAME AS INDEX_NAME"
	    + ", '3' AS TYPE"
      	    + ", SYSINDEXKEYS.ORDINALPOSITION+1 AS ORDINAL_POSITION " 
	    + ", COLUMNNAME AS COLUMN_NAME"
	    + ", SORTDIRECTION AS ASC_OR_DESC"
	    + ", 'X' AS CARDINALITY"
	    + ", 'X' AS PAGES"
	    + ", '' AS FILTER_CONDITION"
	    + " FROM SYSTABLES, SYSINDEXES, SYSINDEXKEYS, SYSCOLUMNS, SYSSCHEMATA"
	    +" WHERE SYSTABLES.TABLEID=SYSINDEXES.TABLEID"
	    + " AND SYSINDEXES.INDEXID = SYSINDEXKEYS.INDEXID"
	    + " AND SYSCOLUMNS.COLUMNID = SYSINDEXKEYS.COLUMNID"
	    + " AND SYSTABLES.TABLEID = SYSCOLUMNS.TABLEID"
	    + " AND SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID"
	    );
            
    	// The table is matched by case-insensitive equality, not as a pattern; catalog only sets
    	// TABLE_CAT, and the schema argument is not used.
    	selectSql = selectSql
           + " AND UPPER(SYSTABLES.TABLENAME) = UPPER('" + escapeSql(table) + "')";
    // Type 4 is the code the loop below reports as NON_UNIQUE TRUE, so unique keeps only the rows
    // that will read FALSE.
    if (unique)
    {
        selectSql = selectSql 
       + "AND SYSINDEXES.INDEXTYPE <> " + 4;
    }
    
     // Sorts by NON_UNIQUE while it still holds the type code, then by TYPE, INDEX_NAME and
     // ORDINAL_POSITION. Codes 1, 2 and 4 sort the same as text or as numbers, so primary key rows
     // come first and each index's columns stay in key order.
     selectSql = selectSql +  " ORDER BY 4,7,6,8";
                   
         Statement selectStatement = m_connection.createStatement ();
    boolean hasResultSet = false;
    ResultSet resultSetCats = null;
  
        try
        {
        hasResultSet = selectStatement.execute (selectSql);  
        if (hasResultSet)
        {
            resultSetCats = selectStatement.getResultSet ();
        } 

        jdbcTmpResultSet tmpResultSetCats =  
            new jdbcTmpResultSet((jdbcResultSet) resultSetCats);
        resultSetCats.close();
        
        tmpResultSetCats.rewind();
        // size() counts every row of this result, one per index key column, and that one count
        // fills CARDINALITY and PAGES on every row. Example: a two-column primary key plus a
        // one-column index gives 3 rows, each with 3 and 3.
        String numTables = new Integer(tmpResultSetCats.size()).toString();
        while (tmpResultSetCats.next())
        {
            // setColString overwrites a value in the wrapper only; nothing is written back to the
            // engine.
            tmpResultSetCats.setColString(11,numTables);//11 = cardinality
            tmpResultSetCats.setColString(12,numTables);//12 = pages
            // Index type 4 is the index that is not unique (1 primary key, 2 unique).
            tmpResultSetCats.setColString(4, tmpResultSetCats.getInt(4) == 4 ? "TRUE" : "FALSE");
            // SORTDIRECTION is read as a boolean: true becomes A and false becomes D, the JDBC
            // codes for ascending and descending.
            if (tmpResultSetCats.getBoolean(10))
            { //10 = sort direction, Asc/Dsc
                tmpResultSetCats.setColString(10, "A"); 
            }
            else
            {
                tmpResultSetCats.setColString(10, "D");
            } 
     
        } 
        
        // A second rewind is needed because this loop moved the cursor past the last row after the
        // first rewind.
        tmpResultSetCats.rewind();
    
            return tmpResultSetCats;
        }
    finally
    {
    selectStatement.close ();
    }
       
    }

    /**
     * The size limits from here to getMaxUserNameLength are fixed numbers; under JDBC a 0 answer
     * means no limit or an unknown limit.
     */
    public int getMaxBinaryLiteralLength() throws SQLException
    {
	return 65536;
    }

    public int getMaxCatalogNameLength() throws SQLException
    {
	return 128;
    }

    public int getMaxCharLiteralLength() throws SQLException
    {
	return 65536;
    }

    public int getMaxColumnNameLength() throws SQLException
    {
	return 128;
    }

    public int getMaxColumnsInGroupBy() throws SQLException
    {
	return 0;
    }

    public int getMaxColumnsInIndex() throws SQLException
    {
	return 255;
    }

    public int getMaxColumnsInOrderBy() throws SQLException
    {
	return 255;
    }

    public int getMaxColumnsInSelect() throws SQLException
    {
	return 255;
    }

    public int getMaxColumnsInTable() throws SQLException
    {
	return 255;
    }

    public int getMaxConnections() throws SQLException
    {
	return 255;
    }

    public int getMaxCursorNameLength() throws SQLException
    {
	return 0;
    }

    public int getMaxIndexLength() throws SQLException
    {
	return 128;
    }

    public int getMaxProcedureNameLength() throws SQLException
    {
	return 128;
    }

    public int getMaxRowSize() throws SQLException
    {
	return 0;
    }

    public int getMaxSchemaNameLength() throws SQLException
    {
	return 128;
    }

    public int getMaxStatementLength() throws SQLException
    {
	return 65536;
    }

    public int getMaxStatements() throws SQLException
    {
	return 255;
    }

    public int getMaxTableNameLength() throws SQLException
    {
	return 128;
    }

    public int getMaxTablesInSelect() throws SQLException
    {
	return 255;
    }

    public int getMaxUserNameLength() throws SQLException
    {
	return 128;
    }

    public String getNumericFunctions() throws SQLException
    {
	return "+,-,*,/";
    }

    /**
     * Reports the columns of the named table's type 1 index as its primary key. KEY_SEQ is the key
     * position plus one, and PK_NAME is an empty string.
     */
    public ResultSet getPrimaryKeys(String catalog, String schema, String table)
	throws SQLException
    {
         String selectSql = new String(
	    "SELECT "
	    + 
	    (
	    catalog == null 
	    ? 
	    "UPPER('" + "PointBase" + "') AS TABLE_CAT"
	    :
	    "UPPER('" + escapeSql(catalog) + "') AS TABLE_CAT"
	    )
	    + ", SYSSCHEMATA.SCHEMANAME AS TABLE_SCHEM"
	    + ", TABLENAME AS TABLE_NAME"
	    + ", COLUMNNAME AS COLUMN_NAME"
	    + ", SYSINDEXKEYS.ORDINALPOSITION+1 AS KEY_SEQ"
	    + ", '' AS PK_NAME"
	    + " FROM SYSTABLES, SYSINDEXES, SYSINDEXKEYS, SYSCOLUMNS, SYSSCHEMATA"
	    + " WHERE SYSTABLES.TABLEID = SYSINDEXES.TABLEID"
	    + " AND SYSINDEXES.INDEXID = SYSINDEXKEYS.INDEXID"
	    + " AND SYSCOLUMNS.COLUMNID = SYSINDEXKEYS.COLUMNID"
	    + " AND SYSTABLES.TABLEID = SYSCOLUMNS.TABLEID"
	    + " AND SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID"
	    );
            
          // The table is matched by case-insensitive equality; catalog only sets TABLE_CAT, and
          // the schema argument is not used.
          selectSql = selectSql
             + " AND UPPER(SYSTABLES.TABLENAME) = UPPER('" + escapeSql(table) + "')";
     // Only indexes whose INDEXTYPE value is 1 are treated as primary key indexes here.
     selectSql = selectSql + " AND SYSINDEXES.INDEXTYPE = " + 1;
    // Rows are sorted by column name, so KEY_SEQ values may come out of numeric order; a caller
    // that needs key order must sort on KEY_SEQ.
    selectSql = selectSql +  " ORDER BY COLUMNNAME";
            
         Statement selectStatement = m_connection.createStatement ();
    boolean hasResultSet = false;
    ResultSet resultSetCats = null;
        try
        {
        hasResultSet = selectStatement.execute (selectSql); 
         if (hasResultSet)
        {
            resultSetCats = selectStatement.getResultSet ();
        }
         
         jdbcTmpResultSet tmpResultSetCats = 
            new jdbcTmpResultSet((jdbcResultSet) resultSetCats);
        resultSetCats.close();
         
         tmpResultSetCats.rewind();
        
            return tmpResultSetCats;
        }
    finally
    {
    selectStatement.close ();
    }
    
    }

    /**
     * Lists routine parameters. The stored mode and type values are turned into JDBC procedure
     * column codes in the loop below, and the catalog argument only sets the first column.
     */
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, 
        String procedureNamePattern, String columnNamePattern) throws SQLException
    {
         // COLUMN_TYPE first holds the stored parameter mode, and DATA_TYPE the engine type code.
         // TYPE_NAME is 'UNKNOWN' until the loop sets it, NULLABLE is attributeNullable on every
         // row, and a 14th column carries PARAMETERTYPE for the return check.
         String selectSql = new String(
          "SELECT "
	    +
	    (
	    catalog == null 
	    ? 
	    "UPPER('" + "PointBase" + "') AS TABLE_CAT,"
	    :
	    "UPPER('" + escapeSql(catalog) + "') AS PROCEDURE_CAT,"
	    )    
	    +	
	    " UPPER(SYSSCHEMATA.SCHEMANAME) AS PROCEDURE_SCHEM,"
	    + " UPPER(SYSROUTINES.ROUTINENAME) AS PROCEDURE_NAME,"
	    + " SYSPARAMETERS.PARAMETERNAME AS COLUMN_NAME,"
	    + " SYSPARAMETERS.PARAMETERMODE AS COLUMN_TYPE,"
	    + " SYSPARAMETERS.PARAMETERCODE AS DATA_TYPE,"
	    + " 'UNKNOWN' AS TYPE_NAME,"
	    + " SYSPARAMETERS.PARAMETERLENGTH AS PRECISION,"
	    + " SYSPARAMETERS.PARAMETERLENGTH AS LENGTH,"
	    + " SYSPARAMETERS.PARAMETERSCALE AS SCALE ,"
	    + " 10 AS RADIX ,"
	    + DatabaseMetaData.attributeNullable + " AS NULLABLE," 
	    + " '' AS REMARKS,"
	    + " SYSPARAMETERS.PARAMETERTYPE"
	    + " FROM SYSROUTINES, SYSSCHEMATA, SYSPARAMETERS"
	    + " WHERE SYSROUTINES.SCHEMAID = SYSSCHEMATA.SCHEMAID"
	    + " AND SYSROUTINES.ROUTINEID = SYSPARAMETERS.ROUTINEID"
	    );
        
    // In this method an empty string, not "%", means no filter; "%" is still passed to LIKE and
    // matches every name.
    if (columnNamePattern != null && !columnNamePattern.equals(""))
    {
        selectSql = selectSql 
      + " AND UPPER(SYSPARAMETERS.PARAMETERNAME) LIKE UPPER('" + escapeSql(columnNamePattern) + "')";
    }
    if (procedureNamePattern != null && !procedureNamePattern.equals("") )
    {
      selectSql = selectSql +
	    " AND UPPER(SYSROUTINES.ROUTINENAME) LIKE UPPER('" + escapeSql(procedureNamePattern) + "')";
    }
    if (schemaPattern != null && !schemaPattern.equals(""))
    {
      selectSql = selectSql 
          + " AND UPPER(SYSSCHEMATA.SCHEMANAME) LIKE UPPER('" + escapeSql(schemaPattern) + "')";
    }

    // Sorts by schema and routine name only; the query requests no order for the parameters within
    // one routine.
    selectSql = selectSql + " ORDER BY 2, 3";
            
         Statement selectStatement = m_connection.createStatement ();
    boolean hasResultSet = false;
    ResultSet resultSetCats = null;
        try
        {
        hasResultSet = selectStatement.execute (selectSql);  
        if (hasResultSet)
        {
            resultSetCats = selectStatement.getResultSet ();
        }  
           
        jdbcTmpResultSet tmpResultSetCats = 
            new jdbcTmpResultSet((jdbcResultSet) resultSetCats);
        resultSetCats.close();

        // map the stored parameter modes to the JDBC procedure column types
        while (tmpResultSetCats.next())
        {
            // Example: a parameter stored with mode PARSE_TYPE_OUT gets procedureColumnOut, and
            // any mode outside the three listed gets procedureColumnUnknown.
            switch (tmpResultSetCats.getInt(5))
            {
                case parseConstants.PARSE_TYPE_IN:
                    tmpResultSetCats.setColString(5, Integer.toString(DatabaseMetaData.procedureColumnIn));
                    break;
                case parseConstants.PARSE_TYPE_INOUT:
                    tmpResultSetCats.setColString(5, Integer.toString(DatabaseMetaData.procedureColumnInOut));
                    break;
                case parseConstants.PARSE_TYPE_OUT:
                    tmpResultSetCats.setColString(5, Integer.toString(DatabaseMetaData.procedureColumnOut));
                    break;
                default:
                    tmpResultSetCats.setColString(5, Integer.toString(DatabaseMetaData.procedureColumnUnknown));
            }
            // This check runs after the switch, so a parameter whose type code in column 14 is
            // PARSE_TYPE_RETURNS is reported as a return value whatever its mode.
            if (tmpResultSetCats.getInt(14) == parseConstants.PARSE_TYPE_RETURNS)
            {
                tmpResultSetCats.setColString(5, Integer.toString(DatabaseMetaData.procedureColumnReturn));
            }
            // TYPE_NAME (column 7) is the name for the engine type code in column 6. DATA_TYPE
            // itself keeps that engine code here, whereas getColumns turns it into a
            // java.sql.Types value.
            tmpResultSetCats.setColString(7, selectItemDescriptor.columnTypeName(tmpResultSetCats.getInt(6)));
            }

        tmpResultSetCats.rewind();
    
            return tmpResultSetCats;
        }
    finally
    {
    selectStatement.close ();
    }
       
    }

    /**
     * Lists routines with their schema and name. PROCEDURE_TYPE comes from the stored routine type
     * and is rewritten to procedureReturnsResult or procedureNoResult below.
     */
    public ResultSet getProcedures(String catalog, String schemaPattern, 
    String procedureNamePattern) throws SQLException
    {
         // The three unnamed 'X' columns and the 'X' REMARKS keep PROCEDURE_TYPE at column 8,
         // which is the position the loop reads and rewrites.
         String selectSql = new String(
	    "SELECT "
	    + 
	    (
	    catalog == null 
	    ? 
	    "UPPER('" + "PointBase" + "') AS TABLE_CAT,"
	    :
	    "UPPER('" + escapeSql(catalog) + "') AS PROCEDURE_CAT,"
	    )
	    + " SYSSCHEMATA.SCHEMANAME AS PROCEDURE_SCHEM,"
	    + " SYSROUTINES.ROUTINENAME AS PROCEDURE_NAME,"
	    + " 'X'," 
	    + " 'X',"
	    + " 'X',"
	    + " 'X' AS REMARKS,"
	    + " CAST( SYSROUTINES.ROUTINETYPE AS VARCHAR(5) ) AS PROCEDURE_TYPE"
	    + " FROM SYSROUTINES, SYSSCHEMATA"
	    + " WHERE SYSROUTINES.SCHEMAID = SYSSCHEMATA.SCHEMAID"
	    );
           
    // As in getProcedureColumns, only null or an empty string skips a filter, and the name is
    // matched case-insensitively with LIKE.
    if   (procedureNamePattern != null && !procedureNamePattern.equals("") )
    {
    selectSql = selectSql + " AND UPPER(SYSROUTINES.ROUTINENAME) LIKE UPPER('" + escapeSql(procedureNamePattern) + "')";
	
    }
    
    if (schemaPattern != null && !schemaPattern.equals("") )
    {
      selectSql = selectSql + " AND UPPER(SYSSCHEMATA.SCHEMANAME) LIKE UPPER('" + escapeSql(schemaPattern) + "')";
    }
        
    // Sorted by PROCEDURE_SCHEM, then PROCEDURE_NAME.
    selectSql = selectSql + " ORDER BY 2, 3";
        
         Statement selectStatement = m_connection.createStatement ();
    boolean hasResultSet = false;
    ResultSet resultSetCats = null;
        try
        {

        hasResultSet = selectStatement.execute (selectSql);  
        if (hasResultSet)
        {
            resultSetCats = selectStatement.getResultSet ();
        } 
           
        jdbcTmpResultSet tmpResultSetCats =  
            new jdbcTmpResultSet((jdbcResultSet) resultSetCats);
        resultSetCats.close();
        
        // The routine type is the engine's code for PROCEDURE (PARSE_TYPE_PROCEDURE) or FUNCTION
        // (PARSE_TYPE_FUNCTION).
        while (tmpResultSetCats.next())
            tmpResultSetCats.setColString(8, Integer.toString(tmpResultSetCats.getInt(8) == parseConstants.PARSE_TYPE_FUNCTION
                ? DatabaseMetaData.procedureReturnsResult : DatabaseMetaData.procedureNoResult));
        tmpResultSetCats.rewind();
    
            return tmpResultSetCats;
        }
    finally
    {
    selectStatement.close ();
    }
       
    }

    public String getProcedureTerm() throws SQLException
    {
	return "PROCEDURE";
    }

    public ResultSet getSchemas() throws SQLException
    {
        // A single TABLE_SCHEM column with every schema, sorted by name; this form takes no
        // arguments and therefore no filters.
        String selectSql = 
          "SELECT SCHEMANAME AS TABLE_SCHEM FROM SYSSCHEMATA" 
        + " ORDER BY SCHEMANAME";
           
         Statement selectStatement = m_connection.createStatement ();
    boolean hasResultSet = false;
    ResultSet resultSetCats = null;
        try
        {
        hasResultSet = selectStatement.execute (selectSql);    
        if (hasResultSet)
        {
            resultSetCats = selectStatement.getResultSet ();
        } 
           
        jdbcTmpResultSet tmpResultSetCats =  
            new jdbcTmpResultSet((jdbcResultSet) resultSetCats);
        resultSetCats.close();
        
        tmpResultSetCats.rewind();
    
            return tmpResultSetCats;
        }
    finally
    {
    selectStatement.close ();
    }
       
    }

    public String getSchemaTerm() throws SQLException
    {
	return "SCHEMA";
    }

    /**
     * The Java literal is a single backslash character, the escape callers put before _ or % in
     * the patterns given to the catalog methods.
     */
    public String getSearchStringEscape() throws SQLException
    {
	return "\\";
    }

    /**
     * No extra keywords are reported: the list is empty.
     */
    public String getSQLKeywords() throws SQLException
    {
	return "";
    }

    public String getStringFunctions() throws SQLException
    {
	return "SUBSTRING,LENGTH,UPPER,LOWER,TRIM,POSITION";
    }
    
    public String getSystemFunctions() throws SQLException
    {
    
	// No query is run; the constant comma-separated list is returned as it is.
	String selectSql =
	  "SYSDATE"
	  + ",USER"
	  + ",USERID"
	  + ",CURRENT_SCHEMA"
	  + ",CURRENT_SESSION"
	  + ",CURRENT_USER"
	  + ",CURRENT_TRANSACTION"
	  + ",CURRENT_PATH";
	    
    return selectSql;
	    
    }

    public ResultSet getTableTypes() throws SQLException
    {
    // The catalog's first three tables (ids 1, 2, 3) give one row for each of TABLE_TYPES.
    String selectSql =
	    "SELECT CAST( TABLEID AS VARCHAR(12) ) AS TABLE_TYPE FROM SYSTABLES WHERE TABLEID <= 3 ORDER BY TABLEID";
           
         Statement selectStatement = m_connection.createStatement ();
    boolean hasResultSet = false;
    ResultSet resultSetTypes = null;
        try
        {
        hasResultSet = selectStatement.execute (selectSql);    
        if (hasResultSet)
        {
            resultSetTypes = selectStatement.getResultSet ();
        } 
           
         jdbcTmpResultSet tmpResultSetTypes =  
            new jdbcTmpResultSet((jdbcResultSet) resultSetTypes);
        resultSetTypes.close();
    
        // Each TABLEID of 1 to 3 becomes a TABLE_TYPES name. Example: id 3 reads TABLE_TYPES[2],
        // VIEW.
        while (tmpResultSetTypes.next())
            tmpResultSetTypes.setColString(1, TABLE_TYPES[tmpResultSetTypes.getInt(1) - 1]);
        tmpResultSetTypes.rewind();
    
            return tmpResultSetTypes;
        }
    finally
    {
    selectStatement.close ();
    }
    
    }

    public ResultSet getCatalogs() throws SQLException
    {
         // Returns one row per system table entry named SYSTABLES, each carrying the same fixed
         // catalog name; the table serves only as a row source.
         String selectSql = new String(
          "SELECT "
	    + "'" + "PointBase" + "' AS TABLE_CAT"
	    + " FROM SYSTABLES"
	    + " WHERE TABLENAME = 'SYSTABLES'"
	    );
            
        Statement selectStatement = m_connection.createStatement ();
    boolean hasResultSet = false;
    ResultSet resultSetCats = null;
        try
        {
        hasResultSet = selectStatement.execute (selectSql); 
   
         if (hasResultSet)
        {
            resultSetCats = selectStatement.getResultSet ();
        } 
           
         jdbcTmpResultSet tmpResultSetCats = 
            new jdbcTmpResultSet((jdbcResultSet) resultSetCats);
        resultSetCats.close();

        tmpResultSetCats.rewind();
        
            return tmpResultSetCats;
        }
    finally
    {
    selectStatement.close ();
    }
    }

    public ResultSet getTables(String catalog, String schemaPattern,
						 String tableNamePattern, String[] types)
    throws SQLException
    {
         // TABLE_TYPE starts as the TABLETYPE code in text and is turned into a name after the
         // query. REMARKS is the literal DESCRIPTION on every row, and a null catalog gives the
         // fixed name.
         String selectSql = new String(
          "SELECT "
              + 
              (
              catalog == null 
              ? 
              "UPPER('" + "PointBase" + "') AS TABLE_CAT"
              :
              "UPPER('" + escapeSql(catalog) + "') AS TABLE_CAT"
              )
          + ", SYSSCHEMATA.SCHEMANAME AS TABLE_SCHEM"
              + ", TABLENAME AS TABLE_NAME"
              + ", CAST( TABLETYPE AS VARCHAR(12) ) AS TABLE_TYPE"
              + ", 'DESCRIPTION' AS REMARKS"
              + " FROM SYSTABLES, SYSSCHEMATA"
              + " WHERE SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID"
              );
              
	  // A null or "%" table pattern adds no filter; other values are matched case-insensitively
	  // with LIKE.
	  if (tableNamePattern != null 
                    && !tableNamePattern.equals("%"))
	  {
	      selectSql = selectSql 
                  + " AND UPPER(TABLENAME) LIKE UPPER('" 
         + escapeSql(tableNamePattern) +"')";
                
              }
              
      // A null or "%" schema pattern applies no schema filter at all.
      if (schemaPattern != null && !schemaPattern.equals("%"))
              {
        selectSql = 
               selectSql + " AND UPPER(SCHEMANAME) LIKE" 
                   + " UPPER('" + escapeSql(schemaPattern) + "')";
		}
              
      // The table types asked for, as the TABLETYPE codes 1, 2, 3 of TABLE_TYPES.
      if (types != null)
      {
          // codes starts with 0, so the IN list is never empty. Example: types {"VIEW", "table"}
          // gives TABLETYPE IN (0, 3, 1). Names that are not in TABLE_TYPES add nothing, so an
          // empty array or only unknown names gives IN (0), while a null array skips the filter.
          String codes = "0";
          for (int i = 0; i < types.length; i++)
              for (int j = 0; j < TABLE_TYPES.length; j++)
                  if (TABLE_TYPES[j].equalsIgnoreCase(types[i]))
                      codes = codes + ", " + (j + 1);
          selectSql = selectSql + " AND TABLETYPE IN (" + codes + ")";
      }

              // Only TABLENAME orders the rows, so tables of the same name in different schemas
              // sit next to each other.
              selectSql = selectSql + " ORDER BY TABLENAME";
              
         Statement selectStatement = m_connection.createStatement ();
    boolean  hasResultSet = false;
         ResultSet resultSetTables = null;
              try
              {
		  hasResultSet = selectStatement.execute (selectSql); 
      		  if (hasResultSet)
    {
			  resultSetTables = 
             selectStatement.getResultSet ();
		  }
    
         jdbcTmpResultSet tmpResultSetTables =  
             new jdbcTmpResultSet(
             (jdbcResultSet) 
                     resultSetTables);
         resultSetTables.close();
    
         // Each TABLETYPE must be 1 to 3 for this lookup. Example: code 2 becomes SYSTEM TABLE.
         while (tmpResultSetTables.next())
             tmpResultSetTables.setColString(4, TABLE_TYPES[tmpResultSetTables.getInt(4) - 1]);
         tmpResultSetTables.rewind();
    
             return tmpResultSetTables;
              }
    finally
    {
      selectStatement.close ();
    }
              
       }
              

    public ResultSet getTablePrivileges(String catalog, String schemaPattern,
	String tableNamePattern) throws SQLException
    {
         // Privileges come from SYSTABLEPRIVILEGES joined to tables and schemas. Grantor and
         // grantee are the numeric ids as text, and IS_GRANTABLE is always YES.
         String selectSql = new String(
          "SELECT "
	    +
	    (
	    catalog == null 
	    ? 
	    "UPPER('" + "PointBase" + "') AS TABLE_CAT,"
	    :
	    "UPPER('" + escapeSql(catalog) + "') AS TABLE_CAT,"   
	    )
              + " SYSSCHEMATA.SCHEMANAME AS TABLE_SCHEM,"
	    + " TABLENAME AS TABLE_NAME,"
	    + " CAST( GRANTORID AS VARCHAR(30) ) AS GRANTOR,"
	    + " CAST( GRANTEEID AS VARCHAR(30) ) AS GRANTEE,"
	    + " PRIVILEGETYPE AS PRIVILEGE,"
	    + " 'YES' AS IS_GRANTABLE"
	    + " FROM SYSTABLES, SYSSCHEMATA, SYSTABLEPRIVILEGES"
	    + " WHERE SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID"
	    + " AND SYSTABLES.TABLEID = SYSTABLEPRIVILEGES.TABLEID"
	    );
        
    // Both filters skip on null or "%", and otherwise match upper-cased names with LIKE.
    if ( schemaPattern != null && !schemaPattern.equals("%") )
    {
    selectSql = selectSql 
           + " AND UPPER(SCHEMANAME) LIKE UPPER('" + escapeSql(schemaPattern) + "')";
    }
    if  (tableNamePattern != null && !tableNamePattern.equals("%") )
    {
      selectSql = selectSql 
          + " AND UPPER(TABLENAME) LIKE UPPER('" + escapeSql(tableNamePattern) + "')";
    }

    // Sorts by TABLE_SCHEM, TABLE_NAME and PRIVILEGE (positions 2, 3 and 6).
    selectSql = selectSql + " ORDER BY 2, 3, 6";
            
         Statement selectStatement = m_connection.createStatement ();
    boolean hasResultSet = false;
    ResultSet resultSetCats = null;
        try
        {
        hasResultSet = selectStatement.execute (selectSql);  
        if (hasResultSet)
        {
            resultSetCats = selectStatement.getResultSet ();
        }   
        
        jdbcTmpResultSet tmpResultSetCats =  
            new jdbcTmpResultSet((jdbcResultSet) resultSetCats);
        resultSetCats.close();

        tmpResultSetCats.rewind();
    
            return tmpResultSetCats;
        }
    finally
    {
    selectStatement.close ();
    }
       
    }

    public String getTimeDateFunctions() throws SQLException
    {
	return "CURRENT_DATE,CURRENT_TIMESTAMP,CURRENT_TIME";
    }

    public ResultSet getTypeInfo() 
    throws SQLException
    {
        // The standard SQL code for BIT, placed in SQL_DATA_TYPE of the queried row; each appended
        // row computes its own code with the same method.
        int bitSqlDataType = 
            jdbcPreparedStatement
            .translateJavaSQLTypeToSQLStandard(
               java.sql.Types.BIT);
        
        String selectSql = new String("");
    // The query supplies only the BIT row, one per system table entry named SYSTABLES. Its 18
    // select items fix the column layout that every appended row must match in count and order.
    selectSql = selectSql
       + "SELECT "
       
       + " 'BIT' AS TYPE_NAME, "
       + java.sql.Types.BIT + " AS DATA_TYPE,"      
       + " 1 AS PRECISION,"
       + " 'NULL' AS LITERAL_PREFIX,"
       + " 'NULL' AS LITERAL_SUFFIX,"
       + " 'NULL' AS CREATE_PARAMS,"  
       + " " + DatabaseMetaData.typeNullable + " AS NULLABLE,"
       + " FALSE AS CASE_SENSITIVE,"
       + " " + DatabaseMetaData.typeSearchable + " AS SEARCHABLE,"
       + " FALSE AS UNSIGNED_ATTRIBUTE,"
       + " FALSE AS FIXED_PREC_SCALE,"
       + " FALSE AS AUTO_INCREMENT,"
       + " 'NULL' AS LOCAL_TYPE_NAME,"
       + " 0 AS MINIUM_SCALE," 
       + " 1 AS MAXIMUM_SCALE,"
       + " " + bitSqlDataType + " AS SQL_DATA_TYPE,"
       + " 0 AS SQL_DATETIME_SUB,"
       + " 10 AS NUM_PREC_RADIX";
 
    // ORDER BY 2 sorts only the queried rows; the appended rows follow in the order in which they
    // are added, not by DATA_TYPE.
    selectSql = selectSql
            + " FROM SYSTABLES WHERE TABLENAME = 'SYSTABLES'"
            + " ORDER BY 2";
    
         Statement selectStatement = m_connection.createStatement ();
    boolean hasResultSet = false;
    ResultSet resultSetTypes = null;
        try
        {
        hasResultSet = selectStatement.execute (selectSql); 
        if (hasResultSet)
        {
            resultSetTypes = selectStatement.getResultSet ();
                }
           
         jdbcTmpResultSet tmpResultSetTypes = 
            new jdbcTmpResultSet((jdbcResultSet) resultSetTypes);
        resultSetTypes.close();
    
        // Each Object[] holds 18 values in select order: name, java.sql.Types code, precision,
        // literal prefix, literal suffix, create params, nullable (1 is typeNullable), case
        // sensitive, searchable, unsigned, fixed precision scale, auto increment, local name,
        // minimum scale, maximum scale, standard SQL code, datetime sub and radix. BOOLEAN reuses
        // Types.BIT as its code.
        tmpResultSetTypes.appendRow(new Object [] { 
        "BOOLEAN",
        new Integer(java.sql.Types.BIT),
        new Integer(0),
        "NULL",
        "NULL",
        "NULL",
        new Integer(1),
        new Boolean(false),
        new Integer(DatabaseMetaData.typeSearchable),
            new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.BIT)),
        new Integer(0),
            new Integer(10)
        }); 

        tmpResultSetTypes.appendRow(new Object [] { 
        "TINYINT",
        new Integer(java.sql.Types.TINYINT),
        new Integer(1),
        "NULL",
        "NULL",
        "NULL",
        new Integer(1),
        new Boolean(false),
        new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.TINYINT)),
        new Integer(0),
        new Integer(10)
        }); 

        tmpResultSetTypes.appendRow(new Object [] { 
        "SMALLINT",
        new Integer(java.sql.Types.SMALLINT),
        new Integer(5),
        "NULL",
        "NULL",
        "NULL",
        new Integer(1),
        new Boolean(false), 
        new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.SMALLINT)),
        new Integer(0),
        new Integer(10)
        }); 

        tmpResultSetTypes.appendRow(new Object [] { 
        "INTEGER",
        new Integer(java.sql.Types.INTEGER),
        new Integer(10),
        "NULL",
        "NULL",
        "NULL",
        new Integer(1),
        new Boolean(false),
        new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.INTEGER)),
        new Integer(0),
        new Integer(10)
        }); 

        tmpResultSetTypes.appendRow(new Object [] { 
        "BIGINT",
        new Integer(java.sql.Types.BIGINT),
        new Integer(19),
        "NULL",
        "NULL",
        "NULL",
        new Integer(1),
        new Boolean(false),
        new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.BIGINT)),
        new Integer(0),
        new Integer(10)
        }); 


        // FLOAT, NUMERIC, DECIMAL and the character and binary types report Integer.MAX_VALUE as
        // precision. CREATE_PARAMS names what a column definition of that type takes, such as
        // precision or length.
        tmpResultSetTypes.appendRow(new Object [] { 
        "FLOAT",
        new Integer(java.sql.Types.FLOAT),
        new Integer(Integer.MAX_VALUE),
        "NULL",
        "NULL",
        "precision",
        new Integer(1),
        new Boolean(false),
        new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.FLOAT)),
        new Integer(0),
        new Integer(10)
        }); 
        
        tmpResultSetTypes.appendRow(new Object [] { 
        "REAL",
        new Integer(java.sql.Types.REAL),
        new Integer(23),
        "NULL",
        "NULL",
        "NULL",
        new Integer(1),
        new Boolean(false),
        new Integer(DatabaseMetaData.typeSearchable),
            new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.REAL)),
        new Integer(0),
        new Integer(10)
        }); 


        // DOUBLE PRECISION takes "scale,precision" as create params and allows a maximum scale of
        // 1, unlike the integer types, whose minimum and maximum scale are both 0.
        tmpResultSetTypes.appendRow(new Object [] { 
        "DOUBLE PRECISION",
        new Integer(java.sql.Types.DOUBLE),
        new Integer(52),
        "NULL",
        "NULL",
        "scale,precision",
        new Integer(1),
        new Boolean(false),
        new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(1),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.DOUBLE)),
        new Integer(0),
        new Integer(10)
        });                                   


        tmpResultSetTypes.appendRow(new Object [] { 
        "NUMERIC",
        new Integer(java.sql.Types.NUMERIC),
        new Integer(Integer.MAX_VALUE),
        "NULL",
        "NULL",
        "scale,precision",
        new Integer(1),
        new Boolean(false), 
        new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
            new Integer(32767),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.NUMERIC)),
        new Integer(0),
        new Integer(10)
        }); 
        

        tmpResultSetTypes.appendRow(new Object [] { 
        "DECIMAL",
        new Integer(java.sql.Types.DECIMAL),
        new Integer(Integer.MAX_VALUE),
        "NULL",
        "NULL",
        "scale,precision",
        new Integer(1),
        new Boolean(false),
        new Integer(DatabaseMetaData.typeSearchable),
            new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
            new Integer(32767), 
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.DECIMAL)),
        new Integer(0),
        new Integer(10)
        }); 
        
       
        // Character types wrap literals in a single quote on both sides; the binary types below
        // use X' as the prefix, and the date and time types their keyword followed by a quote.
        tmpResultSetTypes.appendRow(new Object [] { 
        "CHAR",
        new Integer(java.sql.Types.CHAR),
        new Integer(Integer.MAX_VALUE),
        "'",
        "'",
        "length",
        new Integer(1),
        new Boolean(false),
        new Integer(DatabaseMetaData.typeSearchable),
            new Boolean(false),
            new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.CHAR)),
        new Integer(0),
        new Integer(10)
        }); 

        tmpResultSetTypes.appendRow(new Object [] { 
        "VARCHAR",
        new Integer(java.sql.Types.VARCHAR),
        new Integer(Integer.MAX_VALUE),
        "'",
        "'",
        "length",
        new Integer(1),
        new Boolean(false),
        new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.VARCHAR)),
        new Integer(0),
        new Integer(10)
        }); 
 

        tmpResultSetTypes.appendRow(new Object [] { 
        "LONGVARCHAR", 
        new Integer(java.sql.Types.LONGVARCHAR),
        new Integer(Integer.MAX_VALUE),
        "'",
        "'",
        "length",
        new Integer(1),
        new Boolean(false),
        new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
            new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.LONGVARCHAR)),
        new Integer(0),
        new Integer(10)
        }); 
 

        tmpResultSetTypes.appendRow(new Object [] { 
        "BINARY",
        new Integer(java.sql.Types.BINARY),
        new Integer(Integer.MAX_VALUE),
        "X'",
        "'",
        "length",
        new Integer(1),
        new Boolean(false),
        new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.BINARY)),
        new Integer(0),
        new Integer(10)
        }); 
  

        tmpResultSetTypes.appendRow(new Object [] { 
        "VARBINARY",
        new Integer(java.sql.Types.VARBINARY),
        new Integer(Integer.MAX_VALUE),
        "X'",
        "'",
        "length",
        new Integer(1),
        new Boolean(false),
            new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.VARBINARY)),
        new Integer(0),
        new Integer(10)
        }); 


        tmpResultSetTypes.appendRow(new Object [] { 
        "LONGVARBINARY",
        new Integer(java.sql.Types.LONGVARBINARY),
        new Integer(Integer.MAX_VALUE),
        "X'",
        "'",
        "length",
        new Integer(1),
        new Boolean(false),
        new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(1),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.LONGVARBINARY)),
        new Integer(0),
        new Integer(10)
        }); 
           
     
	// DATE, TIME and TIMESTAMP report 0 as precision and take no create params.
	tmpResultSetTypes.appendRow(new Object [] { 
            "DATE",
        new Integer(java.sql.Types.DATE),
	    new Integer(0),
        "DATE'",
        "'",
        "NULL",
        new Integer(1),
        new Boolean(false),
            new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
            new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.DATE)),
        new Integer(0),
	    new Integer(10)
        }); 


        tmpResultSetTypes.appendRow(new Object [] { 
        "TIME",
        new Integer(java.sql.Types.TIME),
        new Integer(0),
        "TIME'",
        "'",
        "NULL",
        new Integer(1),
        new Boolean(false),
        new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.TIME)),
        new Integer(0),
        new Integer(10)
        }); 


        tmpResultSetTypes.appendRow(new Object [] { 
        "TIMESTAMP",
        new Integer(java.sql.Types.TIMESTAMP),
        new Integer(0),
        "TIMESTAMP'",
        "'",
        "NULL",
        new Integer(1),
        new Boolean(false),    
        new Integer(DatabaseMetaData.typeSearchable),
        new Boolean(false),
        new Boolean(false),
        new Boolean(false),
        "NULL",
        new Integer(0),
        new Integer(0),
        new Integer(jdbcPreparedStatement.translateJavaSQLTypeToSQLStandard(java.sql.Types.TIMESTAMP)),
        new Integer(0),
        new Integer(10)
        }); 
    
        // The appends leave the cursor where they leave it, so the wrapper is rewound before
        // return for the caller's first next().
        tmpResultSetTypes.rewind();
       
            return tmpResultSetTypes; 

        }
    finally
    {
    selectStatement.close ();
    }
       
   }

    public String getURL() throws SQLException
    {
	// Passed straight through from the connection; after close() this throws NullPointerException,
	// because m_connection is null.
	return m_connection.getURL();
    }

    /**
     * Version columns are never reported: the no-row result from emptyResultSet is returned
     * whatever the table.
     */
    public ResultSet getVersionColumns(String catalog, String schema, String table)
    throws SQLException
    {
	return emptyResultSet();
    }

    public boolean isCatalogAtStart() throws SQLException
    {
	return true;
    }

    public boolean isReadOnly() throws SQLException
    {
	// Reflects the connection's current read-only setting at call time, not a fixed answer.
	return m_connection.isReadOnly();
    }


    public boolean nullPlusNonNullIsNull() throws SQLException
    {
	return true;
    }

    public boolean nullsAreSortedAtEnd() throws SQLException
    {
	return false;
    }

    public boolean nullsAreSortedAtStart() throws SQLException
    {
	return false;
    }

    public boolean nullsAreSortedHigh() throws SQLException
    {
	return false;
    }

    /**
     * Of the four null ordering questions, only nullsAreSortedLow answers true.
     */
    public boolean nullsAreSortedLow() throws SQLException
    {
	return true;
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException
    {
	return false;
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
    {
	return false;
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException
    {
	return false;
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
    {
	return false;
    }


    /**
     * Unquoted and quoted identifiers are both reported as stored in upper case; no mixed or lower
     * case form is reported.
     */
    public boolean storesUpperCaseIdentifiers() throws SQLException
    {
	return true;
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
    {
	return true;
    }


    public boolean supportsAlterTableWithAddColumn() throws SQLException
    {
	return true;
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException
    {
	return true;
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException
    {
	return true;
    }

    public boolean supportsANSI92FullSQL() throws SQLException
    {
	return false;
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException
    {
	return true;
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException
    {
	return true;
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException
    {
	return false;
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
    {
	return false;
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException
    {
	return false;
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException
    {
	return false;
    }

    public boolean supportsColumnAliasing() throws SQLException
    {
	return true;
    }

    public boolean supportsConvert() throws SQLException
    {
	return true;
    }

    /**
     * Answers false for every pair of types, while the no-argument supportsConvert above answers
     * true.
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException
    {
	return false;
    }

    public boolean supportsCoreSQLGrammar() throws SQLException
    {
	return true;
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException
    {
	return true;
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions()
	throws SQLException
    {
	return true;
    }

    public boolean supportsDataManipulationTransactionsOnly()
	throws SQLException
    {
	return false;
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException
    {
	return true;
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException
    {
	return true;
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException
    {
	return true;
    }

    public boolean supportsFullOuterJoins() throws SQLException
    {
	return false;
    }

    public boolean supportsGroupBy() throws SQLException
    {
	return true;
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException
    {
	return true;
    }

    public boolean supportsGroupByUnrelated() throws SQLException
    {
	return true;
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException
    {
	return true;
    }

    public boolean supportsLikeEscapeClause() throws SQLException
    {
	return true;
    }

    public boolean supportsLimitedOuterJoins() throws SQLException
    {
	return true;
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException
    {
	return true;
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException
    {
	return false;
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
    {
	return false;
    }

    public boolean supportsMultipleResultSets() throws SQLException
    {
	return true;
    }

    public boolean supportsMultipleTransactions() throws SQLException
    {
	return true;
    }

    public boolean supportsNonNullableColumns() throws SQLException
    {
	return true;
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException
    {
	return false;
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException
    {
	return false;
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException
    {
	return true;
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException
    {
	return true;
    }

    public boolean supportsOrderByUnrelated() throws SQLException
    {
	return true;
    }

    public boolean supportsOuterJoins() throws SQLException
    {
	return true;
    }

    public boolean supportsPositionedDelete() throws SQLException
    {
	return false;
    }

    public boolean supportsPositionedUpdate() throws SQLException
    {
	return false;
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException
    {
	return true;
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException
    {
	return true;
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
    {
	return true;
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException
    {
	return true;
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException
    {
	return true;
    }

    public boolean supportsSelectForUpdate() throws SQLException
    {
	return false;
    }

    public boolean supportsStoredProcedures() throws SQLException
    {
	return true;
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException
    {
	return true;
    }

    public boolean supportsSubqueriesInExists() throws SQLException
    {
	return true;
    }

    public boolean supportsSubqueriesInIns() throws SQLException
    {
	return true;
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException
    {
	return false;
    }

    public boolean supportsTableCorrelationNames() throws SQLException
    {
	return true;
    }

    public boolean supportsTransactions() throws SQLException
    {
	return true;
    }

    public boolean supportsTransactionIsolationLevel(int level) throws SQLException
    {
	// Exactly the four standard levels answer true; TRANSACTION_NONE and any other value answer
	// false.
	if (  level == Connection.TRANSACTION_SERIALIZABLE 
	  || level == Connection.TRANSACTION_READ_UNCOMMITTED
	  || level == Connection.TRANSACTION_READ_COMMITTED
	  || level == Connection.TRANSACTION_REPEATABLE_READ )
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }
    
    public boolean supportsUnion() throws SQLException
    {
	// Only UNION ALL is reported as supported; plain UNION answers false.
	return false;
    }

    public boolean supportsUnionAll() throws SQLException
    {
	return true;
    }

    public boolean usesLocalFilePerTable() throws SQLException
    {
	return false;
    }

    public boolean usesLocalFiles() throws SQLException
    {
	return false;
    }

        public boolean supportsResultSetType(int type) throws SQLException
    {
    // Only forward only is supported: statements asking for a scroll type get a forward only one.
    switch (type)
    {
        case ResultSet.TYPE_FORWARD_ONLY: 
            return  true;
        default:
            return false;
    }
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) 
    throws SQLException
    {
    // Forward only accepts only read only (updatable result sets refuse the update methods);
    // scroll and unknown types are refused.
    switch (type)
    {
        case ResultSet.TYPE_FORWARD_ONLY:
        return concurrency == ResultSet.CONCUR_READ_ONLY;
        default: 
            return false;
    }
    }
    /**
     * None of the visibility and detection answers from here to insertsAreDetected depend on the
     * type argument; each one answers false.
     */
    public boolean ownUpdatesAreVisible(int type) throws SQLException{ 
    return false;
    }
    public boolean ownDeletesAreVisible(int type) throws SQLException{ 
    return false;
    }
    public boolean ownInsertsAreVisible(int type) throws SQLException{ 
    return false;
    }
    public boolean othersUpdatesAreVisible(int type) throws SQLException{ 
    return false;
    }
    public boolean othersDeletesAreVisible(int type) throws SQLException{ 
    return false; 
    }
    public boolean othersInsertsAreVisible(int type) throws SQLException{ 
    return false; 
    }
    public boolean updatesAreDetected(int type) throws SQLException{
    return false; 
    }
    public boolean deletesAreDetected(int type) throws SQLException{ 
    return false; 
    }
    public boolean insertsAreDetected(int type) throws SQLException{ 
    return false; 
    }
    /**
     * Batch updates are reported as unsupported, so JDBC tools that check this flag fall back to
     * single statements.
     */
    public boolean supportsBatchUpdates() throws SQLException{ 
    return false; 
    }

    public ResultSet getUDTs(String catalog, String schemaPattern,
	String typeNamePattern, int[] types) throws SQLException
    {
	// The type filters are ignored and the no-row result from emptyResultSet is returned.
	return emptyResultSet();
    }

    public Connection getConnection() throws SQLException
    {
	// The same connection passed to the constructor, or null once close() has run.
	return m_connection;
    }

    public boolean supportsSavepoints() throws SQLException { 
    // The JDBC 3.0 connection has them; a plain one (the pool's) answers "not supported".
    return m_connection instanceof jdbcConnection30; 
    }
    public boolean supportsNamedParameters() throws SQLException 
    { 
	return false; 
    }    
    public boolean supportsMultipleOpenResults() throws SQLException 
    {
    	return false;
    }
    public boolean supportsGetGeneratedKeys() throws SQLException 
    { 
	return false; 
    }
    /**
     * Unlike getUDTs and getBestRowIdentifier, these methods return null rather than an empty
     * result, so callers must check for null before calling next().
     */
    public ResultSet getSuperTypes(String catalog, String schemaPattern,
	String typeNamePattern) throws SQLException
    {
	return null;
    }
    public ResultSet getSuperTables(String catalog, String schemaPattern,
	String tableNamePattern) throws SQLException
    {
	return null;
    }
    public ResultSet getAttributes(String catalog, String schemaPattern,
	String typeNamePattern, String attributeNamePattern) throws SQLException
    {
	return null;
    }
    /**
     * No holdability value is reported as supported, and getResultSetHoldability answers 0 for
     * every call.
     */
    public boolean supportsResultSetHoldability(int holdability) 
    	throws SQLException
    { 
	return false; 
    }
    public int getResultSetHoldability() 
    	throws SQLException 
    { 
	return 0; 
    }
    public int getJDBCMajorVersion() throws SQLException
    {
	return jdbcConstants.jdbcMajorVersion;
    }
    public int getJDBCMinorVersion() throws SQLException
    {
	return jdbcConstants.jdbcMinorVersion;
    }
    /**
     * 0 is returned for the SQLSTATE type, a value that matches none of the sqlStateXOpen or
     * sqlStateSQL constants.
     */
    public int getSQLStateType() 
    	throws SQLException 
    { 
	return 0; 
    }
    public boolean locatorsUpdateCopy() 
    	throws SQLException 
    { 
	return false; 
    }
    public boolean supportsStatementPooling() 
    	throws java.sql.SQLException 
    { 
	return false; 
    }
    /**
     * Returns the no-row result from emptyResultSet instead of null, unlike getFunctions and
     * getFunctionColumns just below.
     */
    public ResultSet 	getClientInfoProperties() 
    					throws SQLException 
    { 
			return emptyResultSet(); 
    }
    public ResultSet 	getFunctions(String catalog, String schemaPattern, String functionNamePattern) 
    		throws SQLException
    { 
		return null; 
    } 

	public ResultSet getFunctionColumns(String catalog,
			String schemaPattern, String functionNamePattern,
			String columnNamePattern) 
			throws SQLException {
		return null;
	}

	public RowIdLifetime getRowIdLifetime() 
			throws SQLException {
		return null;
	}

	/**
	 * Unlike the no-argument getSchemas, this overload runs no query and returns null for any
	 * catalog or pattern.
	 */
	public ResultSet getSchemas(String catalog, String schemaPattern)
			throws SQLException {
		return null;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}
	
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}
	
	public boolean supportsRefCursors() throws SQLException {
		return false;
	}
	
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		return null;
	}
	
	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}

	/**
	 * No wrapper support: unwrap returns null for any interface, and isWrapperFor answers false.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

    /**
     * The metadata stays bound to this one connection until close() clears the reference; there is
     * no way to rebind it.
     */
    public jdbcDatabaseMetaData(jdbcConnection p_connection)
        throws SQLException
    {
	m_connection = p_connection;
    }

    private jdbcConnection m_connection;

    /**
     * Called when the connection closes; the metadata lets go of it.
     */
    void close()
    {
	// After this, getConnection returns null, and the catalog queries, getURL, isReadOnly and
	// getUserName throw NullPointerException.
	m_connection = null;
    }

    /**
     * Reports a JDBC function this driver does not support.
     */
    static void functionUnsupported(String p_function) throws SQLException
    {
	// The function name becomes the single message argument of the feature-not-supported error.
	String s[] = { p_function };
	// The method never returns normally: it always throws the SQLException that getSQLException
	// returns for the dbexcpJDBCFeatureNotSupported error.
	throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }
    public String getUserName() 
    		throws SQLException
	{ 
		// The user name is the one the connection was opened with, not from the database.
		return m_connection.getUser(); 
	}

	/**
	 * The database version numbers reuse the driver's major and minor numbers from jdbcConstants,
	 * so the two always agree.
	 */
	public int getDatabaseMajorVersion() throws SQLException {
		return jdbcConstants.majorVersion;
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return jdbcConstants.minorVersion;
	}

}
