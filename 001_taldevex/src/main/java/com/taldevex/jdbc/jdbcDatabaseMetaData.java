package com.taldevex.jdbc;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.parse.parseTokenizer;
import com.taldevex.session.sessionManager;
import com.taldevex.util.utilSQL;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * jdbcDatabaseMetaData is an implementation of the
 * java.sql.DatabaseMetaData interface.
 *
 */
public class jdbcDatabaseMetaData extends jdbcObject implements DatabaseMetaData{

    private jdbcConnection conn;

    /**
     * Class constructor.
     *
     * @param Connection jdbcConnection Object
     * @exception SQLException
     */
    public jdbcDatabaseMetaData(jdbcConnection jdbcConn) throws SQLException{
        // The connection is kept until clearConnection sets it to null.
        this.conn = jdbcConn;

    }//end constructor

    /**
     * Returns true (which is always the case for PointBase.
     *
     * @return boolean value indicating if all procedures wil return True.
     * @exception SQLException
     */
    public boolean allProceduresAreCallable() throws SQLException{

         checkConnection();
         return true;

    }//end allProceduresAreCallable

    /**
     * Returns true (which is always the case for PointBase.
     *
     * @return boolean value indicating if all tables wil return True.
     * @exception SQLException
     */
    public boolean allTablesAreSelectable() throws SQLException{

         checkConnection();
         return true;

    }//end allTablesAreSelectable

    /**
     * Returns true (which is always the case for PointBase.
     *
     * @return boolean value indicating if max row size includes BLOBs.
     * @exception SQLException
     */
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException{

         checkConnection();
         return true;

    }//end doesMaxRowSizeIncludeBlobs

    /**
     * Returns a ResultSet object that contains the best optimal set of
     * columns that uniquely identifies a row in a table.
     *
     * @param catalog a String object indicating catalog name.
     * @param schema a String object indicating schema name.
     * @param table a String object indicating table name.
     * @param scope there are three possible scope values:
     *        <ul>
     *        <li> bestRowTemporary
     *        <li> bestRowTransaction
     *        <li> bestRowSession
     *        </ul>
     * @param nullable An <code> boolean </code> value; true, if nullable
     * @return ResultSet object
     * @exception SQLException
     */
    public ResultSet getBestRowIdentifier(String catalog,
                                      String schema,
                                      String table,
                                      int scope,
                                      boolean nullable)
                                        throws SQLException{
          /*
           *
           * All fields of this result set are nullable. If not null, then they contain the
           * following values:
           *
           *     SCOPE short: actual scope of result bestRowTemporary, bestRowTransaction,
           *                  bestRowSession. This scope indicates how long the identifier is valid
           *     COLUMN_NAME String: column name
           *     DATA_TYPE short: SQL data type from java.sql.Types
           *     TYPE_NAME String: Data source dependent type name.
           *     COLUMN_SIZE int: precision
           *     BUFFER_LENGTH int: not used
           *     DECIMAL_DIGITS short: scale
           *     PSEUDO_COLUMN short: is this a pseudo column like an Oracle ROWID
           *
           */

          checkConnection();

          // The numbers and quoted digits only fix each column's name and type for an empty
          // result; WHERE 1=0 in selectEmptyResult means no row with these values is ever
          // returned.
          final String EMPTY_ROW_SQL =
              " 1 AS SCOPE , '2' AS COLUMN_NAME , " +
              "3 AS DATA_TYPE, '4' AS TYPE_NAME," +
              "5 AS COLUMN_SIZE, 6 AS BUFFER_LENGTH, " +
              " 7 AS DECIMAL_DIGITS, 8 AS PSEUDO_COLUMN ";

          try{

          // A null table is rejected with an engine error rather than producing an unfiltered
          // query.
          if(table == null) throw new dbexcpException(25008);

          String SQL =
              "SELECT SYSTABLES.SCHEMAID, SYSTABLES.TABLEID, SYSINDEXES.INDEXID from " +
              "POINTBASE.SYSSCHEMATA, POINTBASE.SYSTABLES, POINTBASE.SYSINDEXES " +
              "WHERE ";

          // "%" matches every schema, so the schema join is left out; without a schema the
          // TABLENAME test below can match tables of the same name in several schemas.
          if(schema != null &&
             !schema.equals("%")) {
            SQL += " SYSSCHEMATA.SCHEMANAME LIKE '"+ stripQuotes(schema) +"' " +
                   "AND SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID AND";
          }

          // When nullable is false, only indexes of type 1 are considered, the type getPrimaryKeys
          // also treats as the primary key.
          SQL += " SYSTABLES.TABLENAME = '" + stripQuotes(table) + "' " +
                 "AND SYSINDEXES.TABLEID=SYSTABLES.TABLEID " +
                 "AND SYSINDEXES.INDEXSCHEMAID=SYSTABLES.SCHEMAID " +
                 (nullable ? "" : " AND SYSINDEXES.INDEXTYPE = 1");

          // Any non-empty catalog forces "AND 1=0", so the query returns no rows, as catalogs do
          // not exist in this database.
          if((catalog != null) && (catalog.length() != 0)){
              /* pointbase does not use catalogs */
              SQL += " AND 1=0";
          }

          // Ordering by index type makes the first row the index with the lowest type, the only
          // one used below.
          SQL += " ORDER BY SYSINDEXES.INDEXTYPE";

          Statement stmt = conn.createStatement();

          // Auto-commit is turned off while the system tables are read and restored in finally, so
          // the caller's mode survives both success and exceptions.
          boolean prevCommitMode = conn.getAutoCommit();

          ResultSet closeStmt_RS = null;
          ResultSet indexes_RS = null;

          try{
            conn.setAutoCommit(false);

            /*Make a query to get all the indexes defined on this table*/
            indexes_RS = stmt.executeQuery(SQL);

            // No matching index gives an empty result with the standard column layout rather than
            // null.
            if(!indexes_RS.next()){
              return selectEmptyResult(EMPTY_ROW_SQL);
            }

            // The schema id is read but not used.
            indexes_RS.getInt(1);
            int tableID = indexes_RS.getInt(2);
            int indexID = indexes_RS.getInt(3);

            // Only the first row is used; the rest of the index list is discarded by closing it
            // here.
            indexes_RS.close();

            /* Only the first index found (lowest index type) is used. */

             SQL = "SELECT CAST(" + scope + " AS SMALLINT) AS SCOPE, " +
                "SYSCOLUMNS.COLUMNNAME AS COLUMN_NAME, " +
                "CAST (SYSCOLUMNS.COLUMNTYPE AS SMALLINT) AS DATA_TYPE, " +
                "'UNKNOWN' AS TYPE_NAME, " +
                "SYSCOLUMNS.COLUMNLENGTH AS COLUMN_SIZE, " +
                "0 AS BUFFER_LENGTH,  " +
                "CAST (SYSCOLUMNS.COLUMNSCALE AS SMALLINT) AS DECIMAL_DIGITS, " +
                "CAST (" + 1 + " AS SMALLINT) AS PSEUDO_COLUMN " +
                "FROM POINTBASE.SYSINDEXKEYS, POINTBASE.SYSCOLUMNS " +
                "WHERE  SYSINDEXKEYS.INDEXID = " + indexID + " AND " +
                "SYSINDEXKEYS.TABLEID = " +  tableID + " AND " +
                "SYSCOLUMNS.TABLEID=SYSINDEXKEYS.TABLEID AND " +
                "SYSCOLUMNS.COLUMNID=SYSINDEXKEYS.COLUMNID " +
                "ORDER BY SYSINDEXKEYS.ORDINALPOSITION";

            // The scope argument is echoed straight into the SCOPE column; PSEUDO_COLUMN is always
            // 1.
            if(stmt.execute(SQL)){
               closeStmt_RS = stmt.getResultSet();
            }

            if(closeStmt_RS != null){

              // The rows are copied into a temporary result set so the statement can be closed and
              // the columns rewritten in place.
              jdbcTmpResultSet tmpRS = new jdbcTmpResultSet(
                  (jdbcResultSet) closeStmt_RS);

              closeStmt_RS.close();

              while(tmpRS.next()){
                  // The type name is looked up from the raw engine code before column 3 is
                  // overwritten with the normalized java.sql.Types value.
                  String type = utilSQL.getTypeName(tmpRS.getInt(3));
                  tmpRS.setColString(4, type);
                  int ntype = normalizeSqlType(tmpRS.getShort(3));
                  tmpRS.setColString(3, String.valueOf(ntype));
              }
              // rewind puts the cursor before the first row again, since the fix-up loop left it
              // after the last row.
              tmpRS.rewind();

              return tmpRS;

            }else{
              return selectEmptyResult(EMPTY_ROW_SQL);
            }
          }finally{
            if(stmt != null) stmt.close();
            conn.setAutoCommit(prevCommitMode);
          }

          }catch(dbexcpException e){
             // Engine exceptions are converted to SQLException at the JDBC boundary.
             throw e.getSQLException();
          }

    }//end getBestRowIdentifier

    /**
     * Returns empty ResultSet of catalog type.
     *
     * @return an empty ResultSet object of type catalog.
     * @exception SQLException
     */
    public ResultSet getCatalogs() throws SQLException{

         checkConnection();
         // Always empty, as no catalogs exist.
         final String EMPTY_ROW_SQL = " '' AS TABLE_CAT ";
         return selectEmptyResult(EMPTY_ROW_SQL);

    }//end getCatalogs

    /**
     * Returns a period(".") string.
     *
     * @return a String indicating the catalog seperator.
     * @exception SQLException
     */
    public String getCatalogSeparator() throws SQLException{

         checkConnection();
         return ".";
    }//end getCatalogSeparator

    /**
     * Return a string CATALOG.
     *
     * @return a String indicating the catalog term.
     * @exception SQLException
     */
    public String getCatalogTerm() throws SQLException{

         checkConnection();
         return "CATALOG";
    }//end getCatalogTerm

    /**
     * Returns privileges of columns.
     *
     * @param catalog a String indicating catalog name.
     * @param schema a String indicating schema pattern.
     * @param table a String indicating table name.
     * @param columnNamePattern a String indicating column name
     * @return ResultSet object
     * @exception SQLException
     */
    public ResultSet getColumnPrivileges(String catalog,
                                         String schema,
                                         String table,
                                         String columnNamePattern)
                                         throws SQLException{
         /**
          *
          * All fields of this result set are nullable. If not null, then they contain the
          * following values:
          *
          *     TABLE_CAT String: table catalog (may be null)
          *     TABLE_SCHEM String: table schema (may be null)
          *     TABLE_NAME String: table name
          *     COLUMN_NAME String: column name
          *     GRANTOR String: grantor of access (may be null)
          *     GRANTEE String: grantee of access
          *     PRIVILEGE String: name of access (SELECT, INSERT, UPDATE, REFRENCES, ...)
          *     IS_GRANTABLE: String, yes or no
          *
          */

          checkConnection();
          ResultSet rs = null;

          String SQL =
              "SELECT " +
               " NULL AS TABLE_CAT, " +
               "SYSSCHEMATA.SCHEMANAME AS TABLE_SCHEM, " +
               "TABLENAME AS TABLE_NAME, " +
               "COLUMNNAME AS COLUMN_NAME, " +
               "CAST( GRANTORID AS VARCHAR(30) ) AS GRANTOR, " +
               "CAST( GRANTEEID AS VARCHAR(30) ) AS GRANTEE, " +
               "PRIVILEGETYPE AS PRIVILEGE, 'YES' AS IS_GRANTABLE " +
               "FROM POINTBASE.SYSTABLES, POINTBASE.SYSCOLUMNS, POINTBASE.SYSSCHEMATA, " +
               "POINTBASE.SYSCOLUMNPRIVILEGES " +
               "WHERE " +
               "SYSTABLES.TABLEID = SYSCOLUMNS.TABLEID AND " +
               "SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID AND " +
               "SYSTABLES.TABLEID = SYSCOLUMNPRIVILEGES.TABLEID";

           // Unlike the table filter, the schema filter is skipped for "%", which saves a LIKE
           // that would match everything.
           if(schema != null &&
              !schema.equals("%")){
                SQL += " AND SCHEMANAME LIKE '" + stripQuotes(schema) +"'";
            }

           if(table != null){
                SQL += " AND TABLENAME LIKE '" + stripQuotes(table)+"'";
            }

            if(columnNamePattern != null &&
               !columnNamePattern.equals("%")){
                SQL += " AND COLUMNNAME LIKE '" + stripQuotes(columnNamePattern) +"'";
            }

          if((catalog != null) && (catalog.length() != 0)) {
             /* pointbase does not use catalogs */
             SQL += " AND 1=0";
          }

          // Sorted by column name and then privilege, the 4th and 7th select columns.
          SQL += " ORDER BY 4, 7";

         Statement stmt = conn.createStatement();

         boolean prevCommitMode = conn.getAutoCommit();

         try{
            conn.setAutoCommit(false);

            boolean gotRS = stmt.execute(SQL);

            if(gotRS){
               rs = stmt.getResultSet();
            }

            // If execute reports no result set, rs stays null and this cast and rs.close() throw
            // NullPointerException.
            jdbcTmpResultSet tmpRS = new jdbcTmpResultSet((jdbcResultSet) rs);

            rs.close();

            tmpRS.rewind();
            return tmpRS;
          }finally{
            stmt.close();
            conn.setAutoCommit(prevCommitMode);
          }

    }//end getColumnPrivileges

    /**
     * Returns ResultSet containing column descriptions.
     *
     * @param catalog a String indicating catalog name.
     * @param schema a String indicating schema pattern.
     * @param tablePattern a String indicating table name pattern.
     * @param columnNamePattern a String indicating column name pattern.
     * @return a ResultSet object
     * @exception SQLException
     */
    public ResultSet getColumns(String catalog,
                                String schema,
                                String tablePattern,
                                String columnNamePattern)
                                     throws SQLException {

       checkConnection();
       ResultSet rs = null;

         /**
          *
          * All fields of this result set are nullable. If not null, then they contain the
          * following values:
          *
          *     TABLE_CAT String: table catalog (may be null)
          *     TABLE_SCHEM String: table schema (may be null)
          *     TABLE_NAME String: table name
          *     COLUMN_NAME String: column name
          *     DATA_TYPE short: SQL type from java.sql.Types
          *     TYPE_NAME String: Data source dependent type name.
          *     COLUMN_SIZE int, column size
          *     BUFFER_LENGTH int: not used
          *     DECIMAL_DIGITS int: number of fractional digits
          *     NUM_PREC_RADIX int: = 10
          *     NULLABLE int: = columnNoNulls or columnNullable or columnNullableUnknown
          *     REMARKS String: comment describing column
          *     COLUMN_DEF String: default value
          *     SQL_DATA_TYPE int: ISO data type
          *     SQL_DATETIME_SUB int: =  datetime subcode for datetime, interval types
          *     CHAR_OCTET_LENGTH int: for char type = number of bytes in column
          *     ORDINAL_POSITION int: index of column in table
          *     IS_NULLABLE "No" means SQL92 semantics
          */

         String SQL = "SELECT " +
              " NULL AS TABLE_CAT, " +
              "SYSSCHEMATA.SCHEMANAME AS TABLE_SCHEM, " +
              "TABLENAME AS TABLE_NAME, " +
              "COLUMNNAME AS COLUMN_NAME, " +
              "CAST(COLUMNTYPE AS SMALLINT) AS DATA_TYPE, " +
              "'UNKNOWN' AS TYPE_NAME, " +
              "COLUMNLENGTH AS COLUMN_SIZE, " +
              "COLUMNLENGTH AS BUFFER_LENGTH, " +
              "COLUMNSCALE AS DECIMAL_DIGITS, " +
              "10 AS NUM_PREC_RADIX, " +
              "ISNULLABLE AS NULLABLE, " +
              "'' AS REMARKS, " +
              "COLUMNDEFAULT AS COLUMN_DEF, " +
              "0 AS SQL_DATA_TYPE , 0 AS SQL_DATETIME_SUB, " +
              "COLUMNLENGTH AS CHAR_OCTET_LENGTH, " +
              "ORDINALPOSITION+1 AS ORDINAL_POSITION, " +
              "ISNULLABLE AS IS_NULLABLE " +
              "FROM POINTBASE.SYSTABLES, POINTBASE.SYSCOLUMNS, POINTBASE.SYSSCHEMATA " +
              "WHERE SYSTABLES.TABLEID = SYSCOLUMNS.TABLEID " +
              "AND SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID";

           if(schema != null &&
              !schema.equals("%")){
                SQL += " AND SCHEMANAME LIKE '" + stripQuotes(schema) +"'";
            }

           if(tablePattern != null){
                SQL += " AND TABLENAME LIKE '" + stripQuotes(tablePattern) +"'";
            }

           if(columnNamePattern != null &&
              !columnNamePattern.equals("%")){
              SQL += " AND COLUMNNAME LIKE '" + stripQuotes(columnNamePattern) +"'";
            }

           if((catalog != null) && (catalog.length() != 0)) {
              /* pointbase does not use catalogs */
              SQL += " AND 1=0";
            }

           // Sorted by schema, table, then ORDINAL_POSITION, the 17th select column.
           SQL += " ORDER BY 2, 3, 17";

         this.conn.checkOpen();

         Statement stmt = this.conn.createStatement();

         boolean prevCommitMode = conn.getAutoCommit();

          try{
            conn.setAutoCommit(false);

            boolean gotRS = stmt.execute(SQL);
            if(gotRS){
               rs = stmt.getResultSet();
            }

            jdbcTmpResultSet tmpRS = new jdbcTmpResultSet((jdbcResultSet) rs);

            rs.close();

            while(tmpRS.next()){

               // Column 5 still holds the engine code here; it is only normalized on the next
               // lines.
               String type = utilSQL.getTypeName(tmpRS.getInt(5));
                 tmpRS.setColString(6, type);
                int ntype = normalizeSqlType(tmpRS.getShort(5));
                 tmpRS.setColString(5, String.valueOf(ntype));

                 String colNullable = tmpRS.getString(11);
                 // ISNULLABLE comes back as the text "TRUE" or something else; it sets both
                 // NULLABLE (column 11) and IS_NULLABLE (column 18), so the two always agree.
                 if(colNullable.equals("TRUE")){
                    tmpRS.setColString(11, Integer.toString(columnNullable));
                    tmpRS.setColString(18, "YES");
                 }else{
                    tmpRS.setColString(11, Integer.toString(columnNoNulls));
                    tmpRS.setColString(18, "NO");
                 }
              }

              tmpRS.rewind();

              return tmpRS;

           }finally{
            stmt.close();
            conn.setAutoCommit(prevCommitMode);
           }

    }//end getColumns

    /**
     * Returns jdbcConnection object.
     *
     * @return a Connection object .
     * @exception SQLException
     */
    public Connection getConnection() throws SQLException{

         checkConnection();
         return this.conn;
    }//end getConnection

    /**
     * Returns ResultSet containing column descriptions.
     *
     * @param pkCatalog a String indicating parent catalog name.
     * @param pkSchema a String indicating parent schema pattern.
     * @param pkTable a String indicating parent table name.
     * @param fkCatalog a String indicating foreign key catalog name.
     * @param fkSchema a String indicating foreign key schema pattern.
     * @param fkTable a String indicating foreign key table name.
     * @return a ResultSet object
     * @exception SQLException
     */
    public ResultSet getCrossReference(String pkCatalog,
                                        String pkSchema,
                                        String pkTable,
                                        String fkCatalog,
                                        String fkSchema,
                                        String fkTable)
                                        throws SQLException{


         checkConnection();
         final String EMPTY_ROW_SQL_XREF =
             " '1' AS PKTABLE_CAT, '2' AS PKTABLE_SCHEM , '3' AS PKTABLE_NAME,  '4' AS PKCOLUMN_NAME, " +
             "'5' AS FKTABLE_CAT, '6' AS FKTABLE_SCHEM,  '7' AS FKTABLE_NAME, '8' AS FKCOLUMN_NAME, " +
             "CAST (9 AS SMALLINT) AS KEY_SEQ , 10 AS UPDATE_RULE,  11 AS DELETE_RULE, " +
             "'12' AS FK_NAME, '13' AS PK_NAME, " +
             "14 AS DEFERRABILITY ";

          ResultSet rs1 = null;
          ResultSet rs2 = null;
          PreparedStatement stmt2 = null;
          PreparedStatement stmt3 = null;
          PreparedStatement stmt4 = null;
          PreparedStatement stmt5 = null;

          // The literal NULL is inlined into the SELECT so the catalog columns come back as SQL
          // NULL.
          String catalog = "NULL";
          // A null schema adds no schema filter; the trailing "AND" joins onto the TABLENAME test
          // that follows.
          String pkSchemaClause = (pkSchema == null) ? " " :
                                  "SCHEMANAME = '" + stripQuotes(pkSchema) + "' AND";

          String fkCatalog1 = "NULL";
          String fkSchemaClause = (fkSchema == null) ? " " :
                                  "SCHEMANAME = '" + stripQuotes(fkSchema) + "' AND";

          jdbcTmpResultSet tmpRS = new jdbcTmpResultSet();

          jdbcTmpResultSetMetaData tmpRSmd =
              (jdbcTmpResultSetMetaData) tmpRS.getMetaData();

          ResultSetMetaData xrefRsmd = null;

          // This array is reused as a row template; fields 0-2 and 4-6 are set once and stay
          // fixed, the rest change for each key column.
          Object [] xrefRS = new Object[14];

          boolean ismd = false;
          Statement stmt1 = conn.createStatement();
          boolean prevCommitMode = conn.getAutoCommit();

          try{
             conn.setAutoCommit(false);

             String SQL1 =
               "SELECT " + catalog + " AS PKTABLE_CAT, SCHEMANAME AS PKTABLE_SCHEM, " +
               "TABLENAME AS PKTABLE_NAME, " +
               "SYSTABLES.SCHEMAID, SYSTABLES.TABLEID " +
               "FROM POINTBASE.SYSTABLES, POINTBASE.SYSSCHEMATA " +
               "WHERE " + pkSchemaClause +
               " TABLENAME = '" + stripQuotes(pkTable) + "' " +
               "AND SYSSCHEMATA.SCHEMAID = SYSTABLES.SCHEMAID";

              if((pkCatalog != null) && (!pkCatalog.equals(""))){
                 /* pointbase does not use catalogs */
                 SQL1 += " AND 1=0";
              }

             // Only the first matching parent table is used if the name exists in several schemas.
             stmt1.execute(SQL1);
             rs1 =  stmt1.getResultSet();
             xrefRsmd = rs1.getMetaData();

             // A missing parent table, foreign table, or constraint each yields the same empty
             // layout.
             if(!rs1.next()) {
                return selectEmptyResult(EMPTY_ROW_SQL_XREF);
             }

             // Column metadata is built as the data is found, so tmpRS gets its layout from the
             // first real rows seen.
             copyColumnMeta(xrefRsmd, 1, 1, tmpRSmd);
             copyColumnMeta(xrefRsmd, 2, 2, tmpRSmd);
             copyColumnMeta(xrefRsmd, 3, 3, tmpRSmd);

             int pkSchemaID = rs1.getInt(4);
             int pkTableID = rs1.getInt(5);

             xrefRS[0] = jdbcTmpResultSet.getTmpColumn(rs1, 1);
             xrefRS[1] = jdbcTmpResultSet.getTmpColumn(rs1, 2);
             xrefRS[2] = jdbcTmpResultSet.getTmpColumn(rs1, 3);
             rs1.close();

             SQL1 =
                 "SELECT " + fkCatalog1 + " AS FKTABLE_CAT, SCHEMANAME AS FKTABLE_SCHEM, " +
                 "TABLENAME AS FKTABLE_NAME, " +
                 "SYSTABLES.SCHEMAID, SYSTABLES.TABLEID " +
                 "FROM POINTBASE.SYSTABLES, POINTBASE.SYSSCHEMATA " +
                 "WHERE " + fkSchemaClause +
                 " TABLENAME = '" + stripQuotes(fkTable) + "' " +
                 "AND SYSSCHEMATA.SCHEMAID = SYSTABLES.SCHEMAID";

             if((fkCatalog != null) && (!fkCatalog.equals(""))){
                /* pointbase does not use catalogs */
                SQL1 += " AND 1=0";
             }

             stmt1.execute(SQL1);
             rs1 = stmt1.getResultSet();
             xrefRsmd = rs1.getMetaData();

             if(!rs1.next()){
                return selectEmptyResult(EMPTY_ROW_SQL_XREF);
             }

             copyColumnMeta(xrefRsmd, 1, 5, tmpRSmd);
             copyColumnMeta(xrefRsmd, 2, 6, tmpRSmd);
             copyColumnMeta(xrefRsmd, 3, 7, tmpRSmd);

             int fkSchemaID = rs1.getInt(4);
             int fkTableID = rs1.getInt(5);

             xrefRS[4] = jdbcTmpResultSet.getTmpColumn(rs1, 1);
             xrefRS[5] = jdbcTmpResultSet.getTmpColumn(rs1, 2);
             xrefRS[6] = jdbcTmpResultSet.getTmpColumn(rs1, 3);
             rs1.close();

             // The two index key sets are paired by ORDINALPOSITION, so each output row links one
             // foreign-key column to the primary-key column at the same position.
             String SQL2 =
                   "SELECT CAST (FKINDEXKEYS.ORDINALPOSITION AS SMALLINT) AS KEY_SEQ,  " +
                   "FKINDEXKEYS.COLUMNID, UPDATERULE AS UPDATE_RULE,  DELETERULE AS DELETE_RULE,  " +
                   "CONSTRAINTID, REFERENCEINDEXID, PKINDEXKEYS.COLUMNID " +
                   " FROM POINTBASE.SYSREFERENTIALCONSTRAINTS,  POINTBASE.SYSINDEXKEYS AS FKINDEXKEYS, " +
                   "POINTBASE.SYSINDEXKEYS AS PKINDEXKEYS " +
                   "WHERE  REFERENCESCHEMAID=" + pkSchemaID + " AND REFERENCETABLEID=" + pkTableID + " AND " +
                   "CONSTRAINTSCHEMAID=" + fkSchemaID + " AND CONSTRAINTTABLEID = " + fkTableID + " AND " +
                   "FKINDEXKEYS.INDEXID = CONSTRAINTINDEXID " +
                   " AND FKINDEXKEYS.TABLEID = " + fkTableID + " AND " +
                   "PKINDEXKEYS.INDEXID = REFERENCEINDEXID" +
                   " AND PKINDEXKEYS.TABLEID = " + pkTableID +
                   " AND FKINDEXKEYS.ORDINALPOSITION = PKINDEXKEYS.ORDINALPOSITION" +
                   " ORDER BY KEY_SEQ";

             // This statement is not stored in a variable, so the finally block does not close it.
             rs2 = conn.createStatement().executeQuery(SQL2);
             xrefRsmd = rs2.getMetaData();

             //constrain and index
             SQL1 = "SELECT CONSTRAINTNAME AS FK_NAME, ISDEFERRABLE AS DEFERRABILITY " +
                    "FROM POINTBASE.SYSTABLECONSTRAINTS " +
                    "WHERE CONSTRAINTID = ?";
             stmt2 = conn.prepareStatement(SQL1);

             //pk index name;
             SQL1 = "SELECT INDEXNAME AS PK_NAME "+
                     "FROM POINTBASE.SYSINDEXES "+
                     "WHERE INDEXID = ?";
             stmt3 = conn.prepareStatement(SQL1);

             //pk column name;
             SQL1 = "SELECT COLUMNNAME AS PKCOLUMN_NAME " +
                    "FROM POINTBASE.SYSCOLUMNS " +
                    "WHERE TABLEID=? AND COLUMNID=?";
             stmt4 = conn.prepareStatement(SQL1);

             //fk column name;
             SQL1 = "SELECT COLUMNNAME AS FKCOLUMN_NAME " +
                    "FROM POINTBASE.SYSCOLUMNS " +
                    "WHERE TABLEID=? AND COLUMNID=?";
             stmt5 = conn.prepareStatement(SQL1);

             // The table id parameters are fixed for the whole loop; only the column id is set for
             // each row.
             stmt4.setInt(1, pkTableID);
             stmt5.setInt(1, fkTableID);

             if(!rs2.next()){
                return selectEmptyResult(EMPTY_ROW_SQL_XREF);
             }

             do{
                stmt2.setInt(1, rs2.getInt(5));
                ResultSet rs6 = stmt2.executeQuery();

                stmt3.setInt(1, rs2.getInt(6));
                ResultSet rs7 = stmt3.executeQuery();

                int int_pk_index = rs2.getInt(7);
                stmt4.setInt(2, int_pk_index);
                ResultSet rs8 = stmt4.executeQuery();

                int int_fk_index = rs2.getInt(2);
                stmt5.setInt(2, int_fk_index);
                ResultSet rs9 = stmt5.executeQuery();

                // Each lookup must find exactly the referenced row; a missing one means the system
                // tables disagree, so the method fails rather than return a partial row.
                if(!rs6.next()) throw new SQLException("rs1.next() failed");
                if(!rs7.next()) throw new SQLException("rs2.next() failed");
                if(!rs8.next()) throw new SQLException("rs3.next() failed");
                if(!rs9.next()) throw new SQLException("rs4.next() failed");

                // Metadata for the remaining columns is copied only once, from the first key row.
                if(!ismd){

                  copyColumnMeta(rs8.getMetaData(), 1, 4, tmpRSmd); //PKCOLUMN_NAME
                  copyColumnMeta(xrefRsmd, 1, 9, tmpRSmd);   //KEY_SEQ
                  copyColumnMeta(rs9.getMetaData(), 1, 8, tmpRSmd); //FK_COLUMN NAME
                  copyColumnMeta(xrefRsmd, 3, 10, tmpRSmd);  //UPDATE_RULE
                  copyColumnMeta(xrefRsmd, 4, 11, tmpRSmd);  //DELETE_RULE
                  copyColumnMeta(rs6.getMetaData(), 1, 12, tmpRSmd); //FK_NAME
                  copyColumnMeta(rs7.getMetaData(), 1, 13, tmpRSmd); //PK_NAME
                  copyColumnMeta(rs6.getMetaData(), 2, 14, tmpRSmd); //DEFERRABILITY

                  ismd = true;
                }

                xrefRS[3] = jdbcTmpResultSet.getTmpColumn(rs8, 1); //PK_COLUMN
                xrefRS[7] = jdbcTmpResultSet.getTmpColumn(rs9, 1); //FK_COLUMN
                xrefRS[8] = jdbcTmpResultSet.getTmpColumn(rs2, 1); //Key sequence
                xrefRS[9] = jdbcTmpResultSet.getTmpColumn(rs2, 3); //UPDATE_RULE
                xrefRS[10] = jdbcTmpResultSet.getTmpColumn(rs2, 4); //DELETE_RULE
                xrefRS[11]= jdbcTmpResultSet.getTmpColumn(rs6, 1); //FK_NAME
                xrefRS[12]= jdbcTmpResultSet.getTmpColumn(rs7, 1); //PK_NAME
                xrefRS[13] = jdbcTmpResultSet.getTmpColumn(rs6, 2); //Deferrable

                // A fresh copy is appended because xrefRS is overwritten on the next pass;
                // appending xrefRS itself would make every row share one array.
                Object [] objRow = new Object[14];
                System.arraycopy(xrefRS, 0, objRow, 0, 14);

                tmpRS.appendRow(objRow);
                rs6.close();
                rs7.close();
                rs8.close();
                rs9.close();
             }while(rs2.next());

             rs2.close();
             tmpRS.rewind();
             return tmpRS;
        }finally{
          // Each statement is closed if opened, in any order, before auto-commit is restored.
          if (stmt1 != null) stmt1.close();
          if (stmt2 != null) stmt2.close();
          if (stmt3 != null) stmt3.close();
          if (stmt4 != null) stmt4.close();
          if (stmt5 != null) stmt5.close();
          conn.setAutoCommit(prevCommitMode);
        }

    }//end getCrossReference

    /**
     * Returns Pointbase.
     *
     * @return a String indicating databases product name.
     * @exception SQLException
     */
    public String getDatabaseProductName() throws SQLException{

        checkConnection();
        return "PointBase";

    }//end getDatabaseProductName

    /**
     * Returns version of current Pointbase runnning.
     *
     * @return a String indicating Pointbase's product version.
     * @exception SQLException
     */
    public String getDatabaseProductVersion() throws SQLException{

        checkConnection();
        final String EVALUATION = " evaluation version ";
        final String SIZE_R = " size restricted version ";
        String tag = "";

        if (conn.isEvaluation()) {
            tag = EVALUATION;
        }
        else if (conn.isSizeRestricted()) {
            tag = SIZE_R;
        }

        // The suffix marks evaluation or size-limited builds; evaluation takes precedence when
        // both apply.
        return "5.7 ECF Build 509 EMBEDDED" + tag;

    }//end getDatabaseProductVersion

    /** Retrieves the default transaction isolation level supported
     *  by this database.  This will be one of the values listed
     *  in java.sql.Connection.
     *
     * @return the default transaction isolation level
     * @exception SQLException if a database access error occurs
     */
    public int getDefaultTransactionIsolation() throws SQLException{

        checkConnection();
        // checkOpen runs a second time here, as checkConnection already calls it.
        conn.checkOpen();
        // Passing null reads the level from the session's settings.
        return resolveIsolationLevel(null);

    }//end getDefaultTransactionIsolation

    /**
     * Returns the driver's major version.
     *
     * @return an int value indicating the major version.
     */
    public int getDriverMajorVersion(){

        return 5;

    }//end getDriverMajorVersion

    /**
     * Returns the driver's minor version.
     *
     * @return an int value indicating the minor version.
     */
    public int getDriverMinorVersion(){

        return 7;

    }//end getDriverMinorVersion

    /**
     * Returns the name of the JDBC driver.
     *
     * @return a String indicating the driver name.
     * @exception SQLException
     */
    public String getDriverName() throws SQLException{

        checkConnection();
        return "PointBase JDBC Driver";

    }//end getDriverName

    /**
     * Returns the driver's version string.
     *
     * @return a String indicating the version of the driver.
     * @exception SQLException
     */
    public String getDriverVersion() throws SQLException{

        // The driver version string always equals the product version string.
        return getDatabaseProductVersion();

    }//end getDriverVersion

    /**
     * Returns ResultSet containing column descriptions.
     *
     * @param catalog a String indicating catalog name.
     * @param schema a String indicating schema pattern.
     * @param table a String indicating primary key table name.
     * @return a ResultSet object
     * @exception SQLException
     */
     public ResultSet getExportedKeys(String catalog,
                                      String schema,
                                      String table)
                                      throws SQLException{

         checkConnection();
         final String EMPTY_ROW_SQL =
             " '1' AS PKTABLE_CAT, '2' AS PKTABLE_SCHEM, '3' AS PKTABLE_NAME, " +
             "'4' AS PKCOLUMN_NAME,  '5' AS FKTABLE_CAT, '6' AS FKTABLE_SCHEM , " +
             "'7' AS FKTABLE_NAME , '8' AS FKCOLUMN_NAME ,  " +
             "CAST (9 AS SMALLINT) AS KEY_SEQ, 10 AS UPDATE_RULE, 11 AS DELETE_RULE, " +
             "'12' AS FK_NAME, '13' AS PK_NAME, 14 AS DEFERRABILITY ";

         String catalogC = "NULL";
         String schemaC = (schema == null) ? " " :
                                  "SCHEMANAME = '" + stripQuotes(schema) + "' AND";

         ResultSet rs = null;

         jdbcTmpResultSet tmpRS = new jdbcTmpResultSet();

         jdbcTmpResultSetMetaData tmpRSmd = (jdbcTmpResultSetMetaData) tmpRS.getMetaData();

         ResultSetMetaData exportRsmd = null;

         Object [] exportRS = new Object[14];
         boolean ismd = false;
         Statement stmt1 = this.conn.createStatement();
         PreparedStatement stmt2, stmt3, stmt4, stmt6, stmt7, stmt8;

         stmt2 = stmt3 = stmt4 = stmt6 = stmt7 = stmt8 = null;

         boolean prevCommitMode = conn.getAutoCommit();

         try{
             conn.setAutoCommit(false);

             // The catalog literal is selected twice so the PK and FK catalog columns both get
             // NULL-typed metadata.
             String SQL1 =
               "SELECT " + catalogC + " AS PKTABLE_CAT, " + catalogC + " AS FKTABLE_CAT, " +
               "SCHEMANAME AS PKTABLE_SCHEM, " +
               "TABLENAME AS PKTABLE_NAME, " +
               "SYSTABLES.SCHEMAID, SYSTABLES.TABLEID " +
               "FROM POINTBASE.SYSTABLES, POINTBASE.SYSSCHEMATA " +
               "WHERE " + schemaC +
               " TABLENAME = '" + stripQuotes(table) + "' " +
               "AND SYSSCHEMATA.SCHEMAID = SYSTABLES.SCHEMAID";

              if((catalog != null) && (catalog.length() != 0)){
                 /* pointbase does not use catalogs */
                 SQL1 += " AND 1=0";
              }

              stmt1.execute(SQL1);

              rs =  stmt1.getResultSet();
              exportRsmd = rs.getMetaData();

              if(rs.next()) {
                  copyColumnMeta(exportRsmd, 1, 1, tmpRSmd);
                  copyColumnMeta(exportRsmd, 2, 5, tmpRSmd);
                  copyColumnMeta(exportRsmd, 3, 2, tmpRSmd);
                  copyColumnMeta(exportRsmd, 4, 3, tmpRSmd);
                  int pkSchemaID = rs.getInt(5);
                  int pkTableID = rs.getInt(6);

                  exportRS[0] = jdbcTmpResultSet.getTmpColumn(rs, 1);
                  exportRS[4] = jdbcTmpResultSet.getTmpColumn(rs, 2);
                  exportRS[1] = jdbcTmpResultSet.getTmpColumn(rs, 3);
                  exportRS[2] = jdbcTmpResultSet.getTmpColumn(rs, 4);

                  rs.close();

                  String SQL2 =
                          "SELECT " +
                          "SCHEMANAME AS FKTABLE_SCHEM, TABLENAME AS FKTABLE_NAME,  " +
                          "UPDATERULE AS UPDATE_RULE, DELETERULE AS DELETE_RULE, " +
                          "CONSTRAINTID,  CONSTRAINTINDEXID, CONSTRAINTSCHEMAID, CONSTRAINTTABLEID,  " +
                          "REFERENCEINDEXID " +
                          "FROM POINTBASE.SYSREFERENTIALCONSTRAINTS, POINTBASE.SYSTABLES, POINTBASE.SYSSCHEMATA " +
                          "WHERE " +
                          "REFERENCESCHEMAID=" + pkSchemaID + " AND " +
                          "REFERENCETABLEID=" + pkTableID +
                          " AND SYSTABLES.SCHEMAID=CONSTRAINTSCHEMAID " +
                          " AND SYSTABLES.TABLEID = CONSTRAINTTABLEID " +
                          " AND SYSSCHEMATA.SCHEMAID = SYSTABLES.SCHEMAID ORDER BY FKTABLE_SCHEM, FKTABLE_NAME";

                  // This statement is not stored in a variable and is not closed in finally.
                  rs = conn.createStatement().executeQuery(SQL2);

                  if(rs.next()){

                    exportRsmd = rs.getMetaData();   //export key MetaData

                    //constraint name
                    SQL1 = "SELECT CONSTRAINTNAME AS FK_NAME, " +
                            "ISDEFERRABLE AS DEFERRABILITY " +
                            "FROM POINTBASE.SYSTABLECONSTRAINTS " +
                            "WHERE CONSTRAINTID = ?";
                      stmt2 = conn.prepareStatement(SQL1);

                     //index name for pk columns
                      SQL1 = "SELECT INDEXNAME AS PK_NAME " +
                             "FROM POINTBASE.SYSINDEXES " +
                             "WHERE INDEXID = ?";
                      stmt8 = conn.prepareStatement(SQL1);

                     //index column position
                     SQL1 =
                             "SELECT COLUMNID, " +
                             "ORDINALPOSITION FROM POINTBASE.SYSINDEXKEYS " +
                             "WHERE INDEXID = ? ORDER BY ORDINALPOSITION";
                     stmt6 = conn.prepareStatement(SQL1);

                     // key sequence
                     SQL1 =
                             "SELECT CAST (ORDINALPOSITION AS SMALLINT) AS KEY_SEQ, " +
                             "COLUMNID " +
                             "FROM POINTBASE.SYSINDEXKEYS " +
                             "WHERE INDEXID = ? " +
                             "ORDER BY KEY_SEQ";
                     stmt7 = conn.prepareStatement(SQL1);

                     //pk column name;
                     SQL1 = "SELECT COLUMNNAME AS PKCOLUMN_NAME " +
                            "FROM POINTBASE.SYSCOLUMNS " +
                            "WHERE TABLEID=? AND COLUMNID=?";
                     stmt3 = conn.prepareStatement(SQL1);

                     //fk column name;
                     SQL1 = "SELECT COLUMNNAME AS FKCOLUMN_NAME " +
                            "FROM POINTBASE.SYSCOLUMNS " +
                            "WHERE TABLEID=? AND COLUMNID=?";
                     stmt4 = conn.prepareStatement(SQL1);

                     stmt3.setInt(1, pkTableID);

                     do{

                      exportRS[5]= jdbcTmpResultSet.getTmpColumn(rs, 1);
                      exportRS[6]= jdbcTmpResultSet.getTmpColumn(rs, 2);
                      exportRS[9] = jdbcTmpResultSet.getTmpColumn(rs, 3);
                      exportRS[10] = jdbcTmpResultSet.getTmpColumn(rs, 4);

                      stmt2.setInt(1, rs.getInt(5));
                      ResultSet rs3 = stmt2.executeQuery();

                      // Column 9 is REFERENCEINDEXID; the primary-key index supplies both the key
                      // column order and the PK_NAME lookup below.
                      stmt6.setInt(1, rs.getInt(9));
                      ResultSet rs4 = stmt6.executeQuery();

                      // Column 6 is CONSTRAINTINDEXID; the foreign-key index columns are read in
                      // KEY_SEQ order to pair with the primary-key columns.
                      stmt7.setInt(1, rs.getInt(6));
                      ResultSet rs6 = stmt7.executeQuery();

                      stmt8.setInt(1, rs.getInt(9));
                      ResultSet rs5 = stmt8.executeQuery();

                      if(!rs3.next()) throw new SQLException("Pointbase Internal Error");
                      if(!rs5.next()) throw new SQLException("Pointbase Internal Error");

                      exportRS[11]= jdbcTmpResultSet.getTmpColumn(rs3, 1);
                      exportRS[13] = jdbcTmpResultSet.getTmpColumn(rs3, 2);
                      exportRS[12]= jdbcTmpResultSet.getTmpColumn(rs5, 1);

                      // Column 8 is CONSTRAINTTABLEID, so foreign-key column names are looked up
                      // in the referencing table.
                      stmt4.setInt(1, rs.getInt(8));

                      // Primary-key and foreign-key index columns are walked in step; if one list
                      // is shorter, the loop stops at its end.
                      while(rs4.next() && rs6.next()){
                         stmt3.setInt(2, rs4.getInt(1));
                         ResultSet rs7 = stmt3.executeQuery();

                         stmt4.setInt(2, rs6.getInt(2));
                         ResultSet rs8 = stmt4.executeQuery();

                         //should be one row
                         if(!rs7.next()) throw new SQLException("Pointbase Internal Error");

                         //should be one row
                         if(!rs8.next()) throw new SQLException("Pointbase Internal Error");

                         if(!ismd){
                            copyColumnMeta(exportRsmd, 1, 6, tmpRSmd);  // SCHEMA
                            copyColumnMeta(exportRsmd, 2, 7, tmpRSmd);  // FK_TABLE_NAME
                            copyColumnMeta(exportRsmd, 3, 10, tmpRSmd); // UPDATE_RULE
                            copyColumnMeta(exportRsmd, 4, 11, tmpRSmd); // DELETE_RULE
                            copyColumnMeta(rs3.getMetaData(), 1, 12, tmpRSmd); //FK_NAME
                            copyColumnMeta(rs3.getMetaData(), 2, 14, tmpRSmd); //DEFERRABILITY
                            copyColumnMeta(rs5.getMetaData(), 1, 13, tmpRSmd);//PK_NAME
                            copyColumnMeta(rs6.getMetaData(), 1, 9, tmpRSmd);  //KEY_SEQUENCE

                            // PkColumn MetaData
                            copyColumnMeta(rs7.getMetaData(), 1, 4, tmpRSmd); //PKCOLUMN_NAME

                            // FkColumnMetaData
                            copyColumnMeta(rs8.getMetaData(), 1, 8, tmpRSmd);  //FK_COLUMN NAME
                            ismd = true;
                         }

                         exportRS[8] = jdbcTmpResultSet.getTmpColumn(rs6, 1);
                         exportRS[3] = jdbcTmpResultSet.getTmpColumn(rs7, 1);
                         exportRS[7] = jdbcTmpResultSet.getTmpColumn(rs8, 1);

                         Object [] objRow = new Object[14];
                         System.arraycopy(exportRS, 0, objRow, 0, 14);
                         tmpRS.appendRow(objRow);
                         rs7.close();
                         rs8.close();
                      }

                     rs3.close();
                     rs4.close();
                     rs6.close();
                 }while(rs.next());
                 rs.close();
                 tmpRS.rewind();
                 return tmpRS;
                 }else{
                    return selectEmptyResult(EMPTY_ROW_SQL);
                 }
              }else{
                  return selectEmptyResult(EMPTY_ROW_SQL);
              }
          }finally{
              if (stmt1 != null) stmt1.close();
              if (stmt2 != null) stmt2.close();
              if (stmt6 != null) stmt6.close();
              if (stmt7 != null) stmt7.close();
              if (stmt3 != null) stmt3.close();
              if (stmt4 != null) stmt4.close();
              if (stmt8 != null) stmt8.close();

            conn.setAutoCommit(prevCommitMode);
          }

    }//end getExportedKeys

    /**
     * Returns '#@$'.
     *
     * @return a String indicating extra name characters.
     * @exception SQLException
     */
    public String getExtraNameCharacters() throws SQLException{

        checkConnection();
        // These characters are reported as allowed in unquoted identifiers beyond letters, digits
        // and underscore.
        String meta = "#@$";
        return meta;

    }//end getExtraNameCharacters

    /**
     * Returns double quots: '"'.
     *
     * @return a String indicating string used to quote SQL identifiers.
     * @exception SQLException
     */
    public String getIdentifierQuoteString() throws SQLException{

        checkConnection();
        return "\"";

    }//end getIdentifierQuoteString

    /**
     * Returns ResultSet containing column descriptions.
     *
     * @param catalog a String indicating catalog name.
     * @param schema a String indicating schema pattern.
     * @param table a String indicating foreign key table.
     * @return a ResultSet object
     * @exception SQLException
     */
     public ResultSet getImportedKeys(String catalog,
                                    String schema,
                                    String table)
                                      throws SQLException{


         checkConnection();

         // FKTABLE_CAT is a number here while the other key methods use a quoted string, so the
         // empty-result column type differs between them.
         final String EMPTY_ROW_SQL =
          " '1' AS PKTABLE_CAT, '2' AS PKTABLE_SCHEM, '3' AS PKTABLE_NAME,  " +
          "'4' AS PKCOLUMN_NAME, 5 AS FKTABLE_CAT, '6' AS FKTABLE_SCHEM, " +
          " '7' AS FKTABLE_NAME, '8' AS FKCOLUMN_NAME , " +
          "CAST (9 AS SMALLINT) AS KEY_SEQ, " +
          " CAST (10 AS SMALLINT) AS UPDATE_RULE, " +
          "CAST (11 AS SMALLINT) AS DELETE_RULE, " +
          "'12' AS FK_NAME , " +
          "'13' AS PK_NAME, " +
          "CAST (14 AS SMALLINT) AS DEFERRABILITY ";



          String catalogC = "NULL";
          String schemaC = (schema == null) ? " " : "SCHEMANAME = '" + stripQuotes(schema) + "' AND";
          ResultSet rs = null;
          jdbcTmpResultSet tmpRS = new jdbcTmpResultSet();
          jdbcTmpResultSetMetaData tmpRSmd =
          (jdbcTmpResultSetMetaData) tmpRS.getMetaData();
          ResultSetMetaData importRsmd = null;
          Object [] importRS = new Object[14];
          boolean ismd = false;
          Statement stmt1 = conn.createStatement();
          PreparedStatement stmt4 =null;
          PreparedStatement stmt5 =null;
          PreparedStatement stmt6 =null;
          PreparedStatement stmt7 =null;
          PreparedStatement stmt8 =null;
          PreparedStatement stmt9 =null;

          boolean prevCommitMode = conn.getAutoCommit();

          try{
            conn.setAutoCommit(false);

            String SQL1 =
             "SELECT " + catalogC + " AS PKTABLE_CAT, " + catalogC + " AS FKTABLE_CAT, " +
             "SCHEMANAME AS FKTABLE_SCHEM, " +
             "TABLENAME AS FKTABLE_NAME, " +
             "SYSTABLES.SCHEMAID, SYSTABLES.TABLEID " +
             "FROM POINTBASE.SYSTABLES, POINTBASE.SYSSCHEMATA " +
             "WHERE " + schemaC +
             " TABLENAME = '" + stripQuotes(table) + "' " +
             "AND SYSSCHEMATA.SCHEMAID = SYSTABLES.SCHEMAID";

            if(catalog != null && catalog.length() != 0){
                 /* pointbase does not use catalogs */
                 SQL1 += " AND 1=0";
            }

            stmt1.execute(SQL1);
            rs = stmt1.getResultSet();

            importRsmd = rs.getMetaData();

            if(rs.next()) {
                copyColumnMeta(importRsmd, 1, 1, tmpRSmd);  //TABLE_CAT(PKTABLE_CAT)
                copyColumnMeta(importRsmd, 2, 5, tmpRSmd);  //FKTABLE_CAT
                copyColumnMeta(importRsmd, 3, 6, tmpRSmd);  //TABLE_SCHEM(FKTABLE_SCHEM)
                copyColumnMeta(importRsmd, 4, 7, tmpRSmd);  //TABLE_NAME(FKTABLE_NAME)

                int fkSchemaID = rs.getInt(5);
                int fkTableID = rs.getInt(6);

                importRS[0] = jdbcTmpResultSet.getTmpColumn(rs, 1);
                importRS[4] = jdbcTmpResultSet.getTmpColumn(rs, 2);
                importRS[5] = jdbcTmpResultSet.getTmpColumn(rs, 3);
                importRS[6] = jdbcTmpResultSet.getTmpColumn(rs, 4);

             rs.close();

             String SQL2 =
               "SELECT " +
               "SCHEMANAME AS PKTABLE_SCHEM, TABLENAME AS PKTABLE_NAME, " +
               "UPDATERULE AS UPDATE_RULE, DELETERULE AS DELETE_RULE, " +
               "CONSTRAINTID, CONSTRAINTINDEXID, REFERENCESCHEMAID, REFERENCETABLEID, " +
               "REFERENCEINDEXID " +
               "FROM POINTBASE.SYSREFERENTIALCONSTRAINTS, POINTBASE.SYSTABLES, POINTBASE.SYSSCHEMATA " +
               "WHERE " +
               "CONSTRAINTSCHEMAID=" + fkSchemaID + " AND " +
               "CONSTRAINTTABLEID=" + fkTableID +
               " AND SYSTABLES.SCHEMAID=REFERENCESCHEMAID " +
               "AND SYSTABLES.TABLEID = REFERENCETABLEID " +
               "AND SYSSCHEMATA.SCHEMAID = SYSTABLES.SCHEMAID ORDER BY PKTABLE_SCHEM, PKTABLE_NAME";


             // Reusing stmt1 closes the earlier result set, which was already closed on the line
             // before.
             rs = stmt1.executeQuery(SQL2);
             importRsmd = rs.getMetaData(); //importKey MetaData

             SQL1 = "SELECT CONSTRAINTNAME AS FK_NAME, " +
                    "ISDEFERRABLE AS DEFERRABILITY " +
                    "FROM POINTBASE.SYSTABLECONSTRAINTS " +
                    "WHERE CONSTRAINTID = ?";
             stmt4 = conn.prepareStatement(SQL1);

             //pk index name
             SQL1 = "SELECT INDEXNAME AS PK_NAME "+
                     "FROM POINTBASE.SYSINDEXES "+
                     "WHERE INDEXID = ?";
             stmt5 = conn.prepareStatement(SQL1);

             //index column poisition
             SQL1 =
                  "SELECT COLUMNID, ORDINALPOSITION " +
                  "FROM POINTBASE.SYSINDEXKEYS "+
                  "WHERE INDEXID = ? ORDER BY ORDINALPOSITION";
             stmt6 = conn.prepareStatement(SQL1);

             // pk Key Sequence
             SQL1 =
                   "SELECT CAST (ORDINALPOSITION AS SMALLINT) AS KEY_SEQ, " +
                   "COLUMNID " +
                   "FROM POINTBASE.SYSINDEXKEYS "+
                   "WHERE INDEXID = ? "+
                   "ORDER BY KEY_SEQ";
             stmt9 = conn.prepareStatement(SQL1);

             //pk column name;
             SQL1 = "SELECT COLUMNNAME AS PKCOLUMN_NAME "+
                     "FROM POINTBASE.SYSCOLUMNS "+
                     "WHERE TABLEID=? AND COLUMNID=?";
             stmt7 = conn.prepareStatement(SQL1);

             //fk column name;
             SQL1 = "SELECT COLUMNNAME AS FKCOLUMN_NAME "+
                    "FROM POINTBASE.SYSCOLUMNS "+
                    "WHERE TABLEID=? AND COLUMNID=?";
             stmt8 = conn.prepareStatement(SQL1);

             stmt8.setInt(1, fkTableID);

             if(rs.next()){

                do{
                 importRS[1] = jdbcTmpResultSet.getTmpColumn(rs, 1);
                 importRS[2] = jdbcTmpResultSet.getTmpColumn(rs, 2);
                 importRS[9] = jdbcTmpResultSet.getTmpColumn(rs, 3);
                 importRS[10] = jdbcTmpResultSet.getTmpColumn(rs, 4);

                 stmt4.setInt(1,  rs.getInt(5));
                 ResultSet rs2 = stmt4.executeQuery();

                 stmt5.setInt(1,  rs.getInt(9));
                 ResultSet rs3 = stmt5.executeQuery();

                 stmt6.setInt(1,  rs.getInt(6));
                 ResultSet rs4 = stmt6.executeQuery();

                 stmt9.setInt(1,  rs.getInt(9));
                 ResultSet rs5 = stmt9.executeQuery();

                 if(!rs2.next()) throw new SQLException("Pointbase Internal Error");
                 if(!rs3.next()) throw new SQLException("Pointbase Internal Error");

                 importRS[11]= jdbcTmpResultSet.getTmpColumn(rs2, 1); //FK_NAME
                 importRS[13] = jdbcTmpResultSet.getTmpColumn(rs2, 2);

                 importRS[12] = jdbcTmpResultSet.getTmpColumn(rs3, 1); //PK_NAME

                 // Column 8 is REFERENCETABLEID, so primary-key column names come from the
                 // referenced table.
                 stmt7.setInt(1,  rs.getInt(8));
                 // rs5 gives the primary-key index columns in key order and rs4 the foreign-key
                 // index columns; they pair by position and stop at the shorter list.
                 while(rs4.next() && rs5.next()){
                     stmt7.setInt(2,  rs5.getInt(2));
                     ResultSet rs6 = stmt7.executeQuery();

                     stmt8.setInt(2,  rs4.getInt(1));
                     ResultSet rs7 = stmt8.executeQuery();

                     if(!rs6.next())  throw new SQLException("Pointbase Internal Error");
                     if(!rs7.next())  throw new SQLException("Pointbase Internal Error");

                     //get Meta Data for results from queries
                     if(!ismd){
                         copyColumnMeta(importRsmd, 1, 2, tmpRSmd); //PKTABLE_SCHEM
                         copyColumnMeta(importRsmd, 2, 3, tmpRSmd);  //PKTABLE_NAME
                         copyColumnMeta(importRsmd, 3, 10, tmpRSmd); //UPDATE_RULE
                         copyColumnMeta(importRsmd, 4, 11, tmpRSmd); //DELETE_RULE
                         copyColumnMeta(rs2.getMetaData(), 1, 12, tmpRSmd);  //FK_NAME
                         copyColumnMeta(rs2.getMetaData(), 2, 14, tmpRSmd);  //DEFFERABILITY
                         copyColumnMeta(rs3.getMetaData(), 1, 13, tmpRSmd);  //PK_NAME
                         copyColumnMeta(rs5.getMetaData(), 1, 9, tmpRSmd); //KEY_SEQUENCE
                         copyColumnMeta(rs6.getMetaData(), 1, 4, tmpRSmd);  //PKCOLUMN_NAME
                         copyColumnMeta(rs7.getMetaData(), 1, 8, tmpRSmd);  //FK_COLUMN NAME

                         ismd = true;
                     }

                     importRS[8] = jdbcTmpResultSet.getTmpColumn(rs5, 1); //Key Sequence
                     importRS[3] = jdbcTmpResultSet.getTmpColumn(rs6, 1); //Pk Column Name
                     importRS[7] = jdbcTmpResultSet.getTmpColumn(rs7, 1); //Fk Column Name
                     Object [] objRow = new Object[14];
                     System.arraycopy(importRS, 0, objRow, 0, 14);
                     tmpRS.appendRow(objRow);
                     rs6.close();
                     rs7.close();
                 }

              rs2.close();
              rs3.close();
              rs4.close();
              rs5.close();

                }while(rs.next());
                rs.close();

                tmpRS.rewind();
                return tmpRS;
            }//end if resultSet.next

            // The table exists but declares no foreign keys.
            return selectEmptyResult(EMPTY_ROW_SQL);

            }else{
              return selectEmptyResult(EMPTY_ROW_SQL);
            }
            }finally{
             if(stmt1 != null) stmt1.close();
             if(stmt4 != null) stmt4.close();
             if(stmt5 != null) stmt5.close();
             if(stmt6 != null) stmt6.close();
             if(stmt9 != null) stmt9.close();
             if(stmt7 != null) stmt7.close();
             if(stmt8 != null) stmt8.close();

             conn.setAutoCommit(prevCommitMode);
           }

    }//end getImportedKeys


    /**
     * Returns ResultSet containing column descriptions.
     *
     * @param catalog a String indicating catalog name.
     * @param schema a String indicating schema pattern.
     * @param table a String indicating primary key table name.
     * @param uniqueFlag a boolean indicating unique flag.
     * @param approxFlag a boolean indicating approximate flag.
     * @return a ResultSet object
     * @exception SQLException
     */
     public ResultSet getIndexInfo(String catalog,
                                   String schema,
                                   String table,
                                   boolean uniqueFlag,
                                   boolean approxFlag)
                                      throws SQLException{

         checkConnection();
         ResultSet rs = null;

         String SQL = "SELECT " +
           "NULL AS TABLE_CAT, SYSSCHEMATA.SCHEMANAME AS TABLE_SCHEM, TABLENAME AS TABLE_NAME, INDEXTYPE " +
           "AS NON_UNIQUE, NULL AS INDEX_QUALIFIER, INDEXNAME AS INDEX_NAME, " +
           "'3' AS TYPE, SYSINDEXKEYS.ORDINALPOSITION+1 AS ORDINAL_POSITION , " +
           "COLUMNNAME AS COLUMN_NAME, SORTDIRECTION AS ASC_OR_DESC, " +
           "'X' AS CARDINALITY, 'X' AS PAGES, " +
           "'' AS FILTER_CONDITION " +
           "FROM " +
           "POINTBASE.SYSTABLES, " +
           "POINTBASE.SYSINDEXES, " +
           "POINTBASE.SYSINDEXKEYS, " +
           "POINTBASE.SYSCOLUMNS, " +
           "POINTBASE.SYSSCHEMATA " +
           "WHERE " +
           "SYSTABLES.TABLEID=SYSINDEXES.TABLEID AND " +
           "SYSINDEXES.INDEXID = SYSINDEXKEYS.INDEXID AND " +
           "SYSCOLUMNS.COLUMNID = SYSINDEXKEYS.COLUMNID AND " +
           "SYSTABLES.TABLEID = SYSCOLUMNS.TABLEID AND " +
           "SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID" +
           " AND SYSTABLES.TABLENAME = '" + stripQuotes(table)+"'";

           // An empty schema adds no filter, the same as null, since only non-empty strings are
           // checked.
           if(schema != null && schema.length() != 0){
            SQL +=  " AND SYSSCHEMATA.SCHEMANAME = '" + stripQuotes(schema) +"'";
           }

           if(uniqueFlag){
            // No space comes before AND, so this text joins straight onto the quote closing the
            // table name literal.
            SQL += "AND SYSINDEXES.INDEXTYPE <> 4";
           }

          if((catalog != null) && (catalog.length() != 0)) {
             /* pointbase does not use catalogs */
             SQL += " AND 1=0";
          }

          SQL += " ORDER BY 4,7,6,8";

          Statement stmt = conn.createStatement();

          boolean prevCommitMode = conn.getAutoCommit();

          try{
            conn.setAutoCommit(false);

            boolean gotRS = stmt.execute(SQL);

            if(gotRS){
               rs = stmt.getResultSet();
            }

             jdbcTmpResultSet tmpResultSet =
                 new jdbcTmpResultSet((jdbcResultSet) rs);

            // Modify Meta data for Non_Unique field to Boolean;
             jdbcTmpResultSetMetaData metadata = (jdbcTmpResultSetMetaData)tmpResultSet.getMetaData();

             // NON_UNIQUE comes back from the query as the numeric index type; its metadata is
             // changed to BOOLEAN before the values are rewritten.
             metadata.getColumn(4).setColumnType(java.sql.Types.BOOLEAN);

             rs.close();

             tmpResultSet.rewind();

             // The row count is taken after rewind and before the loop; it fills both CARDINALITY
             // and PAGES.
             String tableCard = new Integer(tmpResultSet.size()).toString();


             while(tmpResultSet.next()){
                // Only index type 4 counts as non-unique, the same type the uniqueFlag filter
                // excludes.
                if(tmpResultSet.getInt(4) != 4) {
                    tmpResultSet.setColString(4, "FALSE");
                }else {
                    tmpResultSet.setColString(4, "TRUE");
                }

                //CARDINALITY and PAGES are set to the number of rows returned
                tmpResultSet.setColString(11, tableCard);
                tmpResultSet.setColString(12, tableCard);

                // SORTDIRECTION true means ascending, giving "A"; otherwise "D".
                boolean colOrder= tmpResultSet.getBoolean(10);
                if(colOrder){
                    tmpResultSet.setColString(10, "A");
                }else{
                    tmpResultSet.setColString(10, "D");
                }
             }

            tmpResultSet.rewind();

            return tmpResultSet;

          }finally{
            stmt.close();
            conn.setAutoCommit(prevCommitMode);
          }

    }//end getIndexInfo

    /**
     * Returns 65536.
     *
     * @return a int value indicating MaxBinaryLiteralLength.
     * @exception SQLException
     */
    public int getMaxBinaryLiteralLength() throws SQLException{

        checkConnection();
        return 65536;

    }//end getMaxBinaryLiteralLength

    /**
     * Returns 128.
     *
     * @return a int value indicating MaxCatalogNameLength.
     * @exception SQLException
     */
    public int getMaxCatalogNameLength() throws SQLException{

        checkConnection();
        return 128;

    }//end getMaxCatalogNameLength

    /**
     * Returns 65536.
     *
     * @return a int value indicating MaxCharacterLiteralLength.
     * @exception SQLException
     */
    public int getMaxCharLiteralLength() throws SQLException{

        checkConnection();
        return 65536;

    }//end getMaxCharLiteralLength

    /**
     * Returns 128.
     *
     * @return a int indicating Max Column name length.
     * @exception SQLException
     */
    public int getMaxColumnNameLength() throws SQLException{

        checkConnection();
        return 128;

    }//end getMaxColumnNameLength

    /**
     * Returns unlimited(0).
     *
     * @return a int value indicating number of columns support in group by.
     * @exception SQLException
     */
    public int getMaxColumnsInGroupBy() throws SQLException{

        checkConnection();
        return 0;

    }//end getMaxColumnsInGroupBy

    /**
     * Returns unlimited(0).
     *
     * @return a int value indicating MaxColumnsInIndex.
     * @exception SQLException
     */
    public int getMaxColumnsInIndex() throws SQLException{

        checkConnection();
        return 0;

    }//end getMaxColumnsInIndex

    /**
     * Returns unlimited(0).
     *
     * @return a int value indicating number of columns supported in order by.
     * @exception SQLException
     */
    public int getMaxColumnsInOrderBy() throws SQLException{

        checkConnection();
        return 0;

    }//end getMaxColumnsInOrderBy

    /**
     * Returns unlimited(0).
     *
     * @return a int value indicating number of columns support in aelect.
     * @exception SQLException
     */
    public int getMaxColumnsInSelect() throws SQLException{

        checkConnection();
        return 0;

    }//end getMaxColumnsInSelect

    /**
     * Returns unlimited(0).
     *
     * @return a int value indicating number of columns supported in a table.
     * @exception SQLException
     */
    public int getMaxColumnsInTable() throws SQLException{

        checkConnection();
        return 0;
    }//end getMaxColumnsInTable

    /**
     * Returns unlimited(0).
     *
     * @return a int value indicating number if active connections.
     * @exception SQLException
     */
    public int getMaxConnections() throws SQLException{

        checkConnection();
        return 0;

    }//end getMaxConnections

    /**
     * Returns unlimited(0).
     *
     * @return a int value indicating max cursor name length.
     * @exception SQLException
     */
    public int getMaxCursorNameLength() throws SQLException{

        checkConnection();
        return 0;

    }//end getMaxCursorNameLength

    /**
     * Returns 0 unlimited.
     *
     * @return a int value indicating max index length.
     * @exception SQLException
     */
    public int getMaxIndexLength() throws SQLException{

         checkConnection();
         return 0;

    }//end getMaxIndexLength

    /**
     * Returns 128.
     *
     * @return a int value indicating MaxProcedureNameLength.
     * @exception SQLException
     */
    public int getMaxProcedureNameLength() throws SQLException{

        checkConnection();
        return 128;

    }//end getMaxProcedureNameLength

    /**
     * Returns unlimited (0).
     *
     * @return a int value indicating unlimited Row Size.
     * @exception SQLException
     */
    public int getMaxRowSize() throws SQLException{

        checkConnection();
        return 0;

    }//end getMaxRowSize

    /**
     * Returns URL string.
     *
     * @return a String indicating URL.
     * @exception SQLException
     */
    public String getURL() throws SQLException{

        checkConnection();
        return conn.getURL();

    }//end getURL

    /**
     * Returns user name.
     *
     * @return a String indicating user name.
     * @exception SQLException
     */
    public String getUserName() throws SQLException{

        checkConnection();
        return conn.getUser();

    }//end getUserName

    /**
     * Return isReadOnly;
     *
     * @return a boolen value indicating read only or not.
     * @exception SQLException
     */
    public boolean isReadOnly() throws SQLException{

        checkConnection();
        return conn.isReadOnly();

    }//end isReadOnly

    /**
     * Returns false.
     *
     * @return a boolean.
     * @exception SQLException
     */
    public boolean nullsAreSortedHigh() throws SQLException{

        checkConnection();
        return false;

    }//end nullsAreSortedHigh

    /**
     * Returns true.
     *
     * @return a boolean
     * @exception SQLException
     */
    public boolean nullsAreSortedLow() throws SQLException{

        checkConnection();
        return true;

    }//end nullsAreSortedLow

    /**
     * Returns false.
     *
     * @return a boolean
     * @exception SQLException
     */
    public boolean nullsAreSortedAtStart() throws SQLException{

        checkConnection();
        return false;

    }//end nullsAreSortedAtStart

    /**
     * Returns false.
     *
     * @return a boolean
     * @exception SQLException
     */
    public boolean nullsAreSortedAtEnd() throws SQLException{

        checkConnection();
        return false;

    }//end nullsAreSortedAtEnd


    /**
     * Returns false.
     *
     * @return a boolean
     * @exception SQLException
     */
    public boolean usesLocalFiles() throws SQLException{

        checkConnection();
        return false;

    }//end usesLocalFiles

    /**
     * Returns false.
     *
     * @return a boolean
     * @exception SQLException
     */
    public boolean usesLocalFilePerTable() throws SQLException{

        checkConnection();
        return false;

    }//end usesLocalFilePerTable

    /**
     * Returns false b/c database doesn't support mixed case
     * identifiers.
     *
     * @return a boolean
     * @exception SQLException
     */
    public boolean supportsMixedCaseIdentifiers() throws SQLException{

        checkConnection();
        return false;

    }//end supportsMixedCaseIdentifiers

    /**
     * Returns true b/c database identifiers are stored upper case.
     *
     * @return a boolean
     * @exception SQLException
     */
    public boolean storesUpperCaseIdentifiers() throws SQLException{

        checkConnection();
        return true;

    }//end storesUpperCaseIdentifiers

    /**
     * Returns false b/c database doesn't stores identifiers in lower case.
     *
     * @return a boolean
     * @exception SQLException
     */
    public boolean storesLowerCaseIdentifiers() throws SQLException{

        checkConnection();
        return false;

    }//end storesLowerCaseIdentifiers

    /**
     * Returns false b/c database doesn't stores identifiers in mixed case.
     *
     * @return a boolean
     * @exception SQLException
     */
    public boolean storesMixedCaseIdentifiers() throws SQLException{

        checkConnection();
        return false;

    }//end storesMixedCaseIdentifiers

    /**
     * Returns true b/c database supports mixed case quoted identifiers.
     *
     * @return a boolean
     * @exception SQLException
     */
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException{

        checkConnection();
        return true;

    }//end supportsMixedCaseQuotedIdentifiers

    /**
     * Returns false indicating that the database doesn't stores quoted identifiers
     * in upper case.
     *
     * @return a boolean
     * @exception SQLException
     */
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException{

        checkConnection();
        return false;

    }//end storesUpperCaseQuotedIdentifiers

    /**
     * Returns false indicating that the database doesn't stores quoted identifiers
     * in lower case.
     *
     * @return a boolean
     * @exception SQLException
     */
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException{

        checkConnection();
        return false;

    }//end storesLowerCaseQuotedIdentifiers

    /**
     * Returns true indicating that the database stores quoted identifiers
     * in mixed case.
     *
     * @return a boolean
     * @exception SQLException
     */
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException{

        checkConnection();
        return true;

    }//end storesMixedCaseQuotedIdentifiers


    /**
     * gets a comma delimeted list of sql keywords.
     *
     * The list is not in alphabetical order.
     *
     * @return a String value of the list of keywords known to the parser
     * @exception SQLException
     */
    public String getSQLKeywords() throws SQLException{

        checkConnection();

        StringBuffer buffer = new StringBuffer();

        try{

          // Keywords come from the tokenizer table in hash order; the result ends with a trailing
          // comma.
          collxnIEnumerator iter = parseTokenizer.getKeywordHashTable().keys();
          while(iter.hasMoreElements()){
            buffer.append((String) iter.nextElement());
            buffer.append(",");
          }
        }catch(dbexcpException e){
              throw e.getSQLException();
        }

        return buffer.toString();

    }//end getSQLKeywords

    /**
     * Returns +,-,*,/ as of now.
     *
     * @return a String value of the list of numeric functions
     * @exception SQLException
     */
    public String getNumericFunctions() throws SQLException{

        checkConnection();
        return "+,-,*,/";

    }//end getNumericFunctions

    /**
     * Returns the list of string functions as string delimited by commas
     *
     * @return a String value of the list of string functions
     * @exception SQLException
     */
    public String getStringFunctions() throws SQLException{

        checkConnection();
        return "SUBSTRING,LENGTH,UPPER,LOWER,TRIM,POSITION";

    }//end getStringFunctions

    /**  Returns the list of system functions as string delimeted
     *  by commas.
     * @return a String value of the list of system functions
     * @exception SQLException
     */
    public String getSystemFunctions() throws SQLException{

        checkConnection();
        return "SYSDATE,USERID,CURRENT_SCHEMA,CURRENT_SESSION,CURRENT_USER,CURRENT_TRANSACTION,CURRENT_PATH";

    }//end getSystemFunctions


    /**
   *  Returns the list of time and date functions as string delimeted
   *  by commas.
   *
   * @return a String value of the list of time and date functions
   * @exception SQLException
   */
    public String getTimeDateFunctions() throws SQLException{

        checkConnection();
        return "CURRENT_DATE,CURRENT_TIMESTAMP,CURRENT_TIME";

    }//end getTimeDateFunctions


    /**
     * Returns the string used to excape wildcard characters.
     *
     * @return a String value of the List of wildcard characters
     * @exception SQLException
     */
    public String getSearchStringEscape() throws SQLException{

        checkConnection();
        // A backslash escapes % and _ in the pattern arguments.
        return "\\";

    }//end getSearchStringEscape

    /**
     * Returns true.
     *
     * @return a boolean indicating whether table can be altered to xtend number of columns.
     * @exception SQLException
     */
    public boolean supportsAlterTableWithAddColumn() throws SQLException{

        checkConnection();
        return true;

    }//end supportsAlterTableWithAddColumn

    /**
     * Returns true.
     *
     * @return a boolean indicating whether table can be altered
     * to drop any column.
     * @exception SQLException
     */
    public boolean supportsAlterTableWithDropColumn() throws SQLException{

        checkConnection();
        return true;

    }//end supportsAlterTableWithDropColumn

    /**
     * Returns true.
     *
     * @return a boolean indicating if column aliasing is allowed
     * @exception SQLException
     */
    public boolean supportsColumnAliasing() throws SQLException{

        checkConnection();
        return true;

    }//end supportsColumnAliasing

    /**
     * Returns true.
     *
     * @return a boolean indicating whether adding NULL to a non-null value gives NULL
     * @exception SQLException
     */
    public boolean nullPlusNonNullIsNull() throws SQLException{

        checkConnection();
        return true;

    }//end nullPlusNonNullIsNull

    /**  Returns false.  */
    public boolean supportsConvert() throws SQLException{

        checkConnection();
        return false;

    }//end supportsConvert

    /** Returns false.  */
    public boolean supportsConvert(int fromType, int toType) throws SQLException{

        checkConnection();
        return false;

    }//end supportsConvert

    /**
     * Returns true.
     *
     * @return a boolean indicating whether table names can be correlated
     * @exception SQLException
     */
    public boolean supportsTableCorrelationNames() throws SQLException{

        checkConnection();
        return true;

    }//end supportsTableCorrelationNames

    /**
     *  Returns true.
     *
     * @return a boolean indicating whether different TableCorrelationNames are supported
     * @exception SQLException
     */
    public boolean supportsDifferentTableCorrelationNames() throws SQLException{

        checkConnection();
        return true;

    }//end supportsDifferentTableCorrelationNames

    /**
     * Returns true.
     *
     * @return a boolean indicating whether expressions in order by are supported
     * @exception SQLException
     */
    public boolean supportsExpressionsInOrderBy() throws SQLException{

        checkConnection();
        return true;

    }//end supportsExpressionsInOrderBy


    /**
     * Returns true.
     *
     * @return a boolean indicating whether order by unrelated is supported
     * @exception SQLException
     */
    public boolean supportsOrderByUnrelated() throws SQLException{

        checkConnection();
        return true;

    }//end supportsOrderByUnrelated

    /**
     * Returns true.
     *
     * @return a boolean indicating whether group by is supported
     * @exception SQLException
     */
    public boolean supportsGroupBy() throws SQLException{

        checkConnection();
        return true;

    }//end supportsGroupBy

    /**
     * Returns false.
     *
     * @return a boolean indicating whether group by unrelated is supported
     * @exception SQLException
     */
    public boolean supportsGroupByUnrelated() throws SQLException{

        checkConnection();
        return false;

    }//end supportsGroupByUnrelated

    /**
     * Returns true.
     *
     * @return a boolean indicating whether group by beyond select is supported
     * @exception SQLException
     */
    public boolean supportsGroupByBeyondSelect() throws SQLException{

        checkConnection();
        return true;

    }//end supportsGroupByBeyondSelect

    /**
     * Returns true.
     *
     * @return a boolean indicating whether lile escape clause is supported
     * @exception SQLException
     */
    public boolean supportsLikeEscapeClause() throws SQLException{

        checkConnection();
        return true;

    }//end supportsLikeEscapeClause

    /**
     * Returns true.
     *
     * @return a boolean indicating whether multiple result sets are supported
     * @exception SQLException
     */
    public boolean supportsMultipleResultSets() throws SQLException{

        checkConnection();
        return true;

    }//end supportsMultipleResultSets

    /**
     * Returns true.
     *
     * @return a boolean indicating whether multiple transactions are supported
     * @exception SQLException
     */
    public boolean supportsMultipleTransactions() throws SQLException{

        checkConnection();
        return true;

    }//end supportsMultipleTransactions

    /**
     * Returns true.
     *
     * @return a boolean indicating whether is nullable column is supported
     * @exception SQLException
     */
    public boolean supportsNonNullableColumns() throws SQLException{

        checkConnection();
        return true;

    }//end supportsNonNullableColumns

    /**
     * Returns true.
     *
     * @return a boolean indicating whether minimum SQL grammar is supported
     * @exception SQLException
     */
    public boolean supportsMinimumSQLGrammar() throws SQLException{

        checkConnection();
        return true;

    }//end supportsMinimumSQLGrammar

    /**
     * Returns true.
     *
     * @return a boolean indicating whether core SQL grammar is supported
     * @exception SQLException
     */
    public boolean supportsCoreSQLGrammar() throws SQLException{

        checkConnection();
        return true;

    }//end supportsCoreSQLGrammar

    /**
     * Returns true.
     *
     * @return a boolean indicating whether extended SQL grammar is supported
     * @exception SQLException
     */
    public boolean supportsExtendedSQLGrammar() throws SQLException{

        checkConnection();
        return true;

    }//end supportsExtendedSQLGrammar

    /**
     * Returns true.
     *
     * @return a boolean indicating whether database supports ANSI92 ENTRY LEVEL SQL.
     * @exception SQLException
     */
    public boolean supportsANSI92EntryLevelSQL() throws SQLException{

        checkConnection();
        return true;

    }//end supportsANSI92EntryLevelSQL


    /**
     * Returns true.
     *
     * @return a boolean indicating whether database supports ANSI92 Intermediate SQL.
     * @exception SQLException
     */
    public boolean supportsANSI92IntermediateSQL() throws SQLException{

        checkConnection();
        return true;

    }//end supportsANSI92IntermediateSQL

    /**
     * Returns false.
     *
     * @return a boolean indicating whether database supports ANSI92 Full SQL.
     * @exception SQLException
     */
    public boolean supportsANSI92FullSQL() throws SQLException{

        checkConnection();
        return false;
    }//end supportsANSI92FullSQL


    /**
     * Returns true.
     *
     * @return a boolean indicating whether database supports integrity enhancement facility
     * @exception SQLException
     */
    public boolean supportsIntegrityEnhancementFacility() throws SQLException{

        checkConnection();
        return true;

    }//end supportsIntegrityEnhancementFacility

    /**
     * Returns true.
     *
     * @return a boolean indicating whether database supports outer joins
     * @exception SQLException
     */
    public boolean supportsOuterJoins() throws SQLException{

        checkConnection();
        return true;

    }//end supportsOuterJoins

    /**
     * Returns false.
     *
     * @return a boolean indicating whether database supports full outer joins
     * @exception SQLException
     */
    public boolean supportsFullOuterJoins() throws SQLException{

        checkConnection();
        return false;

    }//end supportsFullOuterJoins

    /**
     * Returns ture.
     *
     * @return a boolean indicating whether limited outer joins are supported
     * @exception SQLException
     */
    public boolean supportsLimitedOuterJoins() throws SQLException{

        checkConnection();
        return true;

    }//end supportsLimitedOuterJoins

    /**
     * Returns "SCHEMA".
     *
     * @return a String indicating the shcema term
     * @exception SQLException
     */
    public String getSchemaTerm() throws SQLException{

        checkConnection();
        return "SCHEMA";

    }//end getSchemaTerm

    /**
     * Returns "PROCEDURE".
     *
     * @return a String indicating the procedure term
     * @exception SQLException
     */
    public String getProcedureTerm() throws SQLException{

        checkConnection();
        return "PROCEDURE";

    }//end getProcedureTerm

    /**
     * Returns true.
     *
     * @return a boolean indicating whether catalogs appear at start of a statement
     * @exception
     */
    public boolean isCatalogAtStart() throws SQLException{

        checkConnection();
        return true;

    }//end isCatalogAtStart


    /**
     * Returns true.
     *
     * @return a boolean indicating if schemas are supported in data manipulation
     * @exception SQLException
     */
    public boolean supportsSchemasInDataManipulation() throws SQLException{

        checkConnection();
        return true;

    }//end supportsSchemasInDataManipulation

    /**
     * Returns true.
     *
     * @return a boolean indicating if schemas are supported in procedure calls
     * @exception SQLException
     */
    public boolean supportsSchemasInProcedureCalls() throws SQLException{

        checkConnection();
        return true;

    }//end supportsSchemasInProcedureCalls

    /**
     * Returns true.
     *
     * @return a boolean indicating if schemas are supported in table definitions
     * @exception SQLException
     */
    public boolean supportsSchemasInTableDefinitions() throws SQLException{

        checkConnection();
        return true;

    }//end supportsSchemasInTableDefinitions

    /**
     * Returns false.
     *
     * @return a boolean indicating if schemas are supported in index definitions
     * @exception SQLException
     */
    public boolean supportsSchemasInIndexDefinitions() throws SQLException{

        checkConnection();
        return false;

    }//end supportsSchemasInIndexDefinitions

    /**
     * Returns false.
     *
     * @return a boolean indicating if schemas are supported in PriviledgeDefinitions
     * @exception SQLException
     */
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException{

        checkConnection();
        return false;

    }//end supportsSchemasInPrivilegeDefinitions

    /**
     * Returns false.
     *
     * @return a boolean indicating if catalogs are supported in Data manipulation
     * @exception SQLException
     */
    public boolean supportsCatalogsInDataManipulation() throws SQLException{

        checkConnection();
        return false;

    }//end supportsCatalogsInDataManipulation

    /**
     * Returns false.
     *
     * @return a boolean indicating if catalogs are supported in procedure calls
     * @exception SQLException
     */
    public boolean supportsCatalogsInProcedureCalls() throws SQLException{

        checkConnection();
        return false;

    }//end supportsCatalogsInProcedureCalls


    /**
     * Returns false.
     *
     * @return a boolean indicating if catalogs are supported in table definitions
     * @exception SQLException
     */
    public boolean supportsCatalogsInTableDefinitions() throws SQLException{

        checkConnection();
        return false;
    }//end supportsCatalogsInTableDefinitions

    /**
     * Returns false.
     *
     * @return a boolean indicating if catalogs are supported in index definitions
     * @exception SQLException
     */
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException{

        checkConnection();
        return false;

    }//end supportsCatalogsInIndexDefinitions

    /**
     * Returns false.
     *
     * @return a boolean indicating if catalogs will be support in privilege definition
     * @exception SQLException
     */
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException{

        checkConnection();
        return false;

    }//end supportsCatalogsInPrivilegeDefinitions

    /**
     * Returns false.
     *
     * @return a boolean indicating if positioned delete is supported
     * @exception SQLException
     */
    public boolean supportsPositionedDelete() throws SQLException{

        checkConnection();
        return false;

    }//end supportsPositionedDelete

    /**
     * Returns false.
     * @return a boolean indicating if positioned update is supported
     * @exception SQLException
     */
    public boolean supportsPositionedUpdate() throws SQLException{

        checkConnection();
        return false;

    }//end supportsPositionedUpdate

    /**
     * Returns true.
     *
     * @return a boolean indicating if select for update is support or not.
     * @exception SQLException
     */
    public boolean supportsSelectForUpdate() throws SQLException{

        checkConnection();
        return true;

    }//end supportsSelectForUpdate

    /**
     * Returns true.
     *
     * @return a boolean indicating if stored procedures are supported or not
     * @exception SQLException
     */
    public boolean supportsStoredProcedures() throws SQLException{

        checkConnection();
        return true;

    }//end supportsStoredProcedures

    /**
     * Returns true.
     *
     * @return a boolean indicating if subqueries in comparisons are supported or not.
     * @exception SQLException
     */
    public boolean supportsSubqueriesInComparisons() throws SQLException{

        checkConnection();
        return true;

    }//end supportsSubqueriesInComparisons

    /**
     * Returns false.
     *
     * @return a boolean indicating if subqueries in exists is supported or not.
     * @exception SQLException
     */
    public boolean supportsSubqueriesInExists() throws SQLException{

        checkConnection();
        return false;

    }//end supportsSubqueriesInExists

    /**
     * Returns true.
     *
     * @return a boolean indicating if subqueries in IN statements are suppoorted or not.
     * @exception SQLException
     */
    public boolean supportsSubqueriesInIns() throws SQLException{

        checkConnection();
        return true;

    }//end supportsSubqueriesInIns

    /**
     * Returns false.
     *
     * @return a boolean indicating if subqueries in quantifieds are supported or not.
     * @exception SQLException
     */
    public boolean supportsSubqueriesInQuantifieds() throws SQLException{

        checkConnection();
        return false;

    }//end supportsSubqueriesInQuantifieds

    /**
     * Returns true.
     *
     * @return a boolean indicating if quantified correlated subqueries are supported or not.
     * @exception SQLException
     */
    public boolean supportsCorrelatedSubqueries() throws SQLException{

        checkConnection();
        return true;

    }//end supportsCorrelatedSubqueries

    /**
     * Returns true.
     *
     * @return a boolean indicating if UNION statement is supported or not.
     * @exception SQLException
     */
    public boolean supportsUnion() throws SQLException{

        checkConnection();
        return true;

    }//end supportsUnion

    /**
     * Returns true.
     *
     * @return a boolean indicating if UNION ALL statement is supported or not.
     * @exception SQLException
     */
    public boolean supportsUnionAll() throws SQLException{

        checkConnection();
        return true;

    }//end supportsUnionAll

    /**
     * Returns false.
     *
     * @return a boolean indicating if open cursors are supported across commit or not.
     * @exception SQLException
     */
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException{

        checkConnection();
        return false;

    }//end supportsOpenCursorsAcrossCommit

    /**
     * Returns false.
     *
     * @return a boolean indicating if open cursors are supported across rollback or not.
     * @exception SQLException
     */
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException{

        checkConnection();
        return false;

    }//end supportsOpenCursorsAcrossRollback

    /**
     * Returns true.
     *
     * @return a boolean indicating if open statements are supported across commit or not.
     * @exception SQLException
     */
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException{

        checkConnection();
        return true;
    }//end supportsOpenStatementsAcrossCommit

    /**
     * Returns true.
     *
     * @return a boolean indicating if open statements are supported across rollback or not.
     * @exception SQLException
     */
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException{

        checkConnection();
        return true;

    }//end supportsOpenStatementsAcrossRollback

    /**
     * Returns 128.
     *
     * @return a int value
     * @exception SQLException
     */
    public int getMaxSchemaNameLength() throws SQLException{

        checkConnection();
        return 128;

    }//end getMaxSchemaNameLength

    /**
     * Returns 65536.
     *
     * @return a int value indicating statement length
     * @exception SQLException
     */
    public int getMaxStatementLength() throws SQLException{

        checkConnection();
        return 65536;

    }//end getMaxStatementLength

    /**
     * Returns unlimited statements(0).
     *
     * @return a int value indicating max statements
     * @exception SQLException
     */
    public int getMaxStatements() throws SQLException{

        checkConnection();
        return 0;

    }//end getMaxStatements

    /**
     * Returns 128.
     *
     * @return a int value
     * @exception SQLException
     */
    public int getMaxTableNameLength() throws SQLException{

        checkConnection();
        return 128;

    }//end getMaxTableNameLength

    /**
     * Returns unlimited tables(0).
     *
     * @return a int value indicating max tables in select
     * @exception SQLException
     */
    public int getMaxTablesInSelect() throws SQLException{

        checkConnection();
        return 0;

    }//end getMaxTablesInSelect

    /**
     * Returns 128.
     *
     * @return a int value
     * @exception SQLException
     */
    public int getMaxUserNameLength() throws SQLException{

        checkConnection();
        return 128;

    }//end getMaxUserNameLength

    /**
     * Returns true.
     *
     * @return a boolean indicating if transactions are supported or not.
     * @exception SQLException
     */
    public boolean supportsTransactions() throws SQLException{

        checkConnection();
        return true;

    }//end supportsTransactions

    /**
     * Returns true for serializable, read committed, read uncommitted and repeatable read.
     *
     * @return a boolean indicating if the given transaction isolation level specified is supported
     * @exception SQLException
     */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException{

        checkConnection();

        // TRANSACTION_NONE and unknown values are reported as unsupported.
        if (level == Connection.TRANSACTION_SERIALIZABLE ||
            level == Connection.TRANSACTION_READ_COMMITTED ||
            level == Connection.TRANSACTION_READ_UNCOMMITTED ||
            level == Connection.TRANSACTION_REPEATABLE_READ) {

          return true;

        } else{
           return false;
        }
    }//end supportsTransactionIsolationLevel

    /**
     * Returns  true.
     *
     * @return a boolean indicating if data transactions are supported
     * @exception SQLException
     */
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException{

        checkConnection();
        return true;

    }//end supportsDataDefinitionAndDataManipulationTransactions

    /**
     * Returns false.
     *
     *
     * @return a boolean indicating if only data manipulation transactions are supported
     * @exception SQLException
     */
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException{

        checkConnection();
        return false;

    }//end supportsDataManipulationTransactionsOnly

    /**
     * Returns false.
     *
     * @return a boolean indicating if data definition language commits transaction
     * @exception SQLException
     */
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException{

        checkConnection();
        return false;

    }//end dataDefinitionCausesTransactionCommit

    /**
     * Returns false.
     *
     * @return a boolean indicating if data definition language is ignored in transaction
     * @exception SQLException
     */
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException{

        checkConnection();
        return false;

    }//end dataDefinitionIgnoredInTransactions

    /**
     * Returns ResultSet containing names of procedures.
     *
     * @param catalog a String indicating catalog name.
     * @param schemaPattern a String indicating schema pattern.
     * @param procedureNamePattern a String indicating procedure name pattern.
     * @return a ResultSet object
     * @exception SQLException
     */
    public ResultSet getProcedures(String catalog,
                                   String schemaPattern,
                                   String procedureNamePattern)
                                       throws SQLException{

         checkConnection();
         ResultSet rs = null;

         String SQL =
             "SELECT " +
             "NULL AS PROCEDURE_CAT, " +
             "SYSSCHEMATA.SCHEMANAME AS PROCEDURE_SCHEM, " +
             "SYSROUTINES.ROUTINENAME AS PROCEDURE_NAME, " +
             "'X', " +
             "'X', " +
             "'X', " +
             "'X' AS REMARKS, " +
             "CAST (SYSROUTINES.ROUTINETYPE AS SMALLINT) AS PROCEDURE_TYPE " +
             "FROM " +
             "POINTBASE.SYSROUTINES, POINTBASE.SYSSCHEMATA " +
             "WHERE " +
             "SYSROUTINES.SCHEMAID = SYSSCHEMATA.SCHEMAID";

         /* NO ';' at end of SQL statement*/

         if((procedureNamePattern != null) &&
            (!procedureNamePattern.equals(""))){
             SQL += " AND SYSROUTINES.ROUTINENAME LIKE '" + stripQuotes(procedureNamePattern) +"'";
         }

         if((schemaPattern != null) &&
            (!schemaPattern.equals(""))){
             SQL += " AND SYSSCHEMATA.SCHEMANAME LIKE '" + stripQuotes(schemaPattern) +"'";
         }

          if((catalog != null) && (catalog.length() != 0)) {
             /* pointbase does not use catalogs */
             SQL += " AND 1=0";
          }

         SQL += " ORDER BY 2, 3";

         Statement stmt = conn.createStatement();

         boolean prevCommitMode = conn.getAutoCommit();

         try{
           conn.setAutoCommit(false);

         boolean gotRS = stmt.execute(SQL);

         if(gotRS){
            rs = stmt.getResultSet();
         }

         jdbcTmpResultSet tmpRS = new jdbcTmpResultSet((jdbcResultSet) rs);

         rs.close();

         tmpRS.rewind();

         return tmpRS;

         }finally{
           stmt.close();
           conn.setAutoCommit(prevCommitMode);
        }

    }//end getProcedures

    /**
    * Returns ResultSet containing parameters of procedures.
    *
    * @param catalog a String indicating catalog name.
    * @param schemaPattern a String indicating schema pattern.
    * @param procedureNamePattern a String indicating procedure name pattern.
    * @param columnNamePattern a String indicating column name pattern
    * @return a ResultSet object
    * @exception SQLException
    */
    public ResultSet getProcedureColumns(String catalog,
                                         String schemaPattern,
                                         String procedureNamePattern,
                                         String columnNamePattern)
                                         throws SQLException{

         checkConnection();
         ResultSet rs = null;

         String SQL =
             "SELECT " +
             "NULL AS PROCEDURE_CAT, " +
             "SYSSCHEMATA.SCHEMANAME AS PROCEDURE_SCHEM, " +
             "SYSROUTINES.ROUTINENAME AS PROCEDURE_NAME, " +
             "SYSPARAMETERS.PARAMETERNAME AS COLUMN_NAME, " +
             "CAST (SYSPARAMETERS.PARAMETERMODE AS SMALLINT) AS COLUMN_TYPE, " +
             "CAST (SYSPARAMETERS.PARAMETERCODE AS SMALLINT) AS DATA_TYPE, " +
             "'UNKNOWN' AS TYPE_NAME, " +
             "SYSPARAMETERS.PARAMETERLENGTH AS PRECISION, " +
             "SYSPARAMETERS.PARAMETERLENGTH AS LENGTH, " +
             "CAST (SYSPARAMETERS.PARAMETERSCALE AS SMALLINT) AS SCALE ," +
             " CAST (10 AS SMALLINT) AS RADIX ," +
             " CAST ( 1 AS SMALLINT) AS NULLABLE, " +
             "'' AS REMARKS, " +
             "SYSPARAMETERS.PARAMETERTYPE " +
             "FROM " +
             "POINTBASE.SYSROUTINES, POINTBASE.SYSSCHEMATA, POINTBASE.SYSPARAMETERS " +
             "WHERE " +
             "SYSROUTINES.SCHEMAID = SYSSCHEMATA.SCHEMAID AND " +
             "SYSROUTINES.ROUTINEID = SYSPARAMETERS.ROUTINEID";

         /* NO ; at end of queries */

        if((columnNamePattern != null) &&
           (!columnNamePattern.equals(""))){
            SQL += " AND SYSPARAMETERS.PARAMETERNAME LIKE '" + stripQuotes(columnNamePattern) + "'";
        }

         if((procedureNamePattern != null) &&
            (!procedureNamePattern.equals(""))){
             SQL += " AND SYSROUTINES.ROUTINENAME LIKE '" + stripQuotes(procedureNamePattern) + "'";
         }

         if((schemaPattern != null) &&
            (!schemaPattern.equals(""))){
             SQL += " AND SYSSCHEMATA.SCHEMANAME LIKE '" + stripQuotes(schemaPattern) + "'";
         }

          if((catalog != null) && (catalog.length() != 0)) {
             /* pointbase does not use catalogs */
             SQL += " AND 1=0";
          }

         SQL += " ORDER BY 2, 3";

         Statement stmt = conn.createStatement();

         boolean prevCommitMode = conn.getAutoCommit();

         try{
          conn.setAutoCommit(false);

         boolean gotRS = stmt.execute(SQL);

         if(gotRS){
            rs = stmt.getResultSet();
         }

         jdbcTmpResultSet tmpRS = new jdbcTmpResultSet((jdbcResultSet) rs);

         rs.close();

         while(tmpRS.next()){
                // map the internal parameter mode to the JDBC procedure column type
                switch(tmpRS.getInt(5)){
                    // 96, 235 and 236 are the engine codes for IN, INOUT and OUT parameter modes;
                    // any other code becomes procedureColumnUnknown.
                    case 96:
                    tmpRS.setColString(5, Integer.toString(procedureColumnIn));
                    break;

                    case 235:
                    tmpRS.setColString(5, Integer.toString(procedureColumnInOut));
                    break;

                    case 236:
                    tmpRS.setColString(5, Integer.toString(procedureColumnOut));
                    break;

                    default:
                    tmpRS.setColString(5, Integer.toString(procedureColumnUnknown));
                    break;
                }

                // Column 14 is the raw PARAMETERTYPE; code 234 marks a return value and overrides
                // the mode mapping above.
                if(tmpRS.getInt(14) == 234) //return value
                    tmpRS.setColString(5, Integer.toString(procedureColumnReturn));

                String type = utilSQL.getTypeName(tmpRS.getInt(6));
                tmpRS.setColString(7, type);
                int ntype = normalizeSqlType(tmpRS.getShort(6));
                tmpRS.setColString(6, String.valueOf(ntype));
         }

         tmpRS.rewind();
         return tmpRS;

         }finally{
           stmt.close();
           conn.setAutoCommit(prevCommitMode);
        }
    }//end getProcedureColumns

    /**
     * Returns ResultSet containing column descriptions.
     *
     * @param catalog a String indicating catalog name.
     * @param schemaPattern a String indicating schema pattern.
     * @param tableName a String indicating table name.
     * @param types[] a String array indicating Table types ["TABLE" | "VIEW" | "SYSTEM TABLE" | "GLOBAL TEMPORARY" | "LOCAL TEMPORARY"  | "ALIAS" | "SYNONYM"]
     * @return a ResultSet object
     * @exception SQLException
     */
     public ResultSet getTables(String catalog,
                                String schemaPattern,
                                String tableName,
                                String types[])
                                   throws SQLException{

         checkConnection();
         ResultSet rs = null;

         /*All fields of this result set are nullable. If not null, then they contain the*/
         /*following values:*/
         /*TABLE_CAT String: table catalog (may be null)*/
         /*TABLE_SCHEM String: table schema (may be null)*/
         /*TABLE_NAME String: table name*/
         /*TABLE_TYPE String: table type. Typical types are "TABLE", "VIEW",  "SYSTEM TABLE", */
         /*"GLOBAL TEMPORARY", "LOCAL TEMPORARY",  "ALIAS", "SYNONYM".*/
         /*REMARKS String: explanatory comment on the table*/

         String SQL =
             "SELECT " +
             "NULL AS TABLE_CAT, " +
             "SYSSCHEMATA.SCHEMANAME AS TABLE_SCHEM, " +
             "TABLENAME AS TABLE_NAME, " +
             "CAST( TABLETYPE as VARCHAR(10)) AS TABLE_TYPE, " +
             "'DESCRIPTION' AS REMARKS " +
             "FROM " +
             "POINTBASE.SYSTABLES, POINTBASE.SYSSCHEMATA " +
             "WHERE " +
             "SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID";

             /* NO ; at end of Query*/
         if((schemaPattern != null) &&
            (!schemaPattern.equals("%"))){

            SQL += " AND SYSSCHEMATA.SCHEMANAME LIKE '" + stripQuotes(schemaPattern) + "'";

          }

         if((tableName != null)&&
            (!tableName.equals("%"))){

            SQL += " AND SYSTABLES.TABLENAME LIKE '" + stripQuotes(tableName) + "'";

         }

         if(types != null){

             // The delimiter becomes a comma only once a known type has been added, so unknown
             // names such as "ALIAS" add nothing to the IN list below.
             String delimiter = "";
             String comma = ",";
             String tableTypes = "";

             // internal table type codes: 1 table, 2 system table, 3 view, 5 global temporary
             for(int i = 0; i < types.length; i++){
                 if(types[i].equals("TABLE")){
                     tableTypes +=  delimiter  + 1;
                 }else if(types[i].equals("SYSTEM TABLE")){
                     tableTypes += delimiter + 2;
                 }else if(types[i].equals("VIEW")){
                      tableTypes += delimiter + 3;
                 }else if(types[i].equals("GLOBAL TEMPORARY")){
                     tableTypes += delimiter + 5;
                 }
                 if(tableTypes.length() != 0) delimiter = comma;
             }

            // A types array with no known names matches nothing.
            if(tableTypes.length() == 0) {

               SQL += " AND 0<>0";
            }else{

               SQL += " AND SYSTABLES.TABLETYPE IN (" + tableTypes + ")";
            }
         }

          if((catalog != null) && (catalog.length() != 0)) {
             /* pointbase does not use catalogs */
             SQL += " AND 1=0";
          }

         SQL += " ORDER BY 2,3,4";

         Statement stmt = conn.createStatement();

         boolean prevCommitMode = conn.getAutoCommit();

         try{
           conn.setAutoCommit(false);

         boolean gotRS = stmt.execute(SQL);

         if(gotRS){
            rs = stmt.getResultSet();
         }

         jdbcTmpResultSet tmpRS = new jdbcTmpResultSet((jdbcResultSet) rs);

         rs.close();

         while(tmpRS.next()){
           // Type code 5 has no case here, so global temporary tables keep TABLE_TYPE "5".
           if(tmpRS.getString(4).equals(Integer.toString(1)))
                tmpRS.setColString(4, "TABLE");
           else if(tmpRS.getString(4).equals(Integer.toString(2)))
                    tmpRS.setColString(4,"SYSTEM TABLE");
           else if(tmpRS.getString(4).equals(Integer.toString(3)))
                    tmpRS.setColString(4, "VIEW");
         }
         tmpRS.rewind();
         return tmpRS;

         }finally{
           stmt.close();
           conn.setAutoCommit(prevCommitMode);
        }
    }//end getTables

    /**
     * Returns ResultSet containing schema names.
     *
     * @return a ResultSet object
     * @exception SQLException
     */
     public ResultSet getSchemas() throws SQLException{

        checkConnection();
        ResultSet rs = null;

        /***all fields of this result set are nullable. If not null, then they contain the*/
        /*following values:*/
        /*TABLE_SCHEM String: schema name*/

        String SQL =
            "SELECT SCHEMANAME AS TABLE_SCHEM, NULL AS TABLE_CATALOG " +
            "FROM POINTBASE.SYSSCHEMATA" +
            " ORDER BY TABLE_SCHEM";

        Statement stmt = conn.createStatement();

        boolean prevCommitMode = conn.getAutoCommit();

        try{
          conn.setAutoCommit(false);

          boolean gotRS = stmt.execute(SQL);

          if(gotRS){
            rs = stmt.getResultSet();
          }

          jdbcTmpResultSet tmpRS = new jdbcTmpResultSet((jdbcResultSet) rs);

          rs.close();

          tmpRS.rewind();
          return tmpRS;
        }finally{
          stmt.close();
          conn.setAutoCommit(prevCommitMode);
        }
    }//end getSchemas

    /**
     * Returns a ResultSet containing table descriptions.
     *
     * @return a ResultSet object
     * @exception SQLException
     */
    public ResultSet getTableTypes() throws SQLException{

        checkConnection();

        ResultSet rs = null;

        /*All fields of this result set are nullable. If not null, then they contain the*/
        /*following values:*/
        /*TABLE_TYPE String: => table type. Typical types are "TABLE", "VIEW",  "SYSTEM TABLE",*/
        /*"GLOBAL TEMPORARY", "LOCAL TEMPORARY",  "ALIAS", "SYNONYM".*/

        String SQL = "SELECT DISTINCT(CAST(TABLETYPE AS VARCHAR(10))) AS TABLE_TYPE FROM POINTBASE.SYSTABLES ORDER BY TABLE_TYPE";

        Statement stmt = conn.createStatement();

        boolean prevCommitMode = conn.getAutoCommit();

        try{
           conn.setAutoCommit(false);
           boolean gotRS = stmt.execute(SQL);

          if(gotRS){
           rs = stmt.getResultSet();
          }

        Object[] table = new Object[1];
        Vector v = new Vector(4);

        table[0] = "TABLE";
        v.addElement(table);
        table = new Object[1];
        table[0] = "SYSTEM TABLE";
        v.addElement(table);
        table = new Object[1];
        table[0] = "VIEW";
        v.addElement(table);
        table = new Object[1];
        table[0] = "GLOBAL TEMPORARY";
        v.addElement(table);

        // the query result only supplies the column metadata
        jdbcTmpResultSetMetaData tmp = new jdbcTmpResultSetMetaData(((jdbcResultSet)rs).getMetaData());
        jdbcTmpResultSet tmpRS = new jdbcTmpResultSet(v , tmp);
        rs.close();

        tmpRS.rewind();
        return tmpRS;
        }finally{
          stmt.close();
          conn.setAutoCommit(prevCommitMode);
        }
    }//end getTableTypes

    /**
     * Returns ResultSet containing PrivilegeDefinitions of column descriptions.
     *
     * @param catalog a String indicating catalog name.
     * @param schemaPattern a String indicating schema pattern.
     * @param tableNamePattern a String indicating table name pattern.
     * @return a ResultSet object
     * @exception SQLException
     */
     public ResultSet getTablePrivileges(String catalog,
                                     String schemaPattern,
                                     String tableNamePattern)
                                          throws SQLException {
     /**
     * Each table Privilege description has the following columns:
     *
     * TABLE_CAT String: table catalog (may be null)
     * TABLE_SCHEM String: table schema (may be null)
     * TABLE_NAME String: table name
     * GRANTOR String: grantor of access (may be null)
     * GRANTEE String: grantee of access
     * PRIVILEGE String: name of access (SELECT, INSERT, UPDATE, REFRENCES, ...)
     * IS_GRANTABLE String: "YES" if grantee is permitted to grant to others "NO" if not; null if unknown
     */

         checkConnection();
         ResultSet rs = null;

         String SQL = "SELECT " +
                      "NULL AS TABLE_CAT, " +
                      "SYSSCHEMATA.SCHEMANAME AS TABLE_SCHEM, " +
                      "TABLENAME AS TABLE_NAME, " +
                      "CAST( GRANTORID AS VARCHAR(30) ) AS GRANTOR, " +
                      "CAST( GRANTEEID AS VARCHAR(30) ) AS GRANTEE, " +
                      "PRIVILEGETYPE AS PRIVILEGE, " +
                      "'YES' AS IS_GRANTABLE " +
                      "FROM POINTBASE.SYSTABLES, POINTBASE.SYSSCHEMATA, POINTBASE.SYSTABLEPRIVILEGES " +
                      "WHERE SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID " +
                      "AND SYSTABLES.TABLEID = SYSTABLEPRIVILEGES.TABLEID";

         if((schemaPattern != null) &&
            (!schemaPattern.equals("%"))){

              SQL += " AND SCHEMANAME LIKE '" + stripQuotes(schemaPattern) +"'";
         }

         if((tableNamePattern != null) &&
            (!tableNamePattern.equals("%"))){
             SQL += " AND TABLENAME LIKE '" + stripQuotes(tableNamePattern) +"'";
         }

          if((catalog != null) && (catalog.length() != 0)) {
             /* pointbase does not use catalogs */
             SQL += " AND 1=0";
          }
         SQL += " ORDER BY 2, 3, 6";

         Statement stmt = conn.createStatement();

         boolean prevCommitMode = conn.getAutoCommit();
         try{
          conn.setAutoCommit(false);

          boolean gotRS = stmt.execute(SQL);

          if(gotRS){
            rs = stmt.getResultSet();
          }

         jdbcTmpResultSet tmpRS = new jdbcTmpResultSet((jdbcResultSet) rs);

         rs.close();

         tmpRS.rewind();
         return tmpRS;

         }finally{
          stmt.close();
          conn.setAutoCommit(prevCommitMode);
         }
    }//end getTablePrivileges

    /**
     * Returns an empty ResultSet of version column descriptions.
     *
     * @param catalog a String indicating catalog name.
     * @param schema a String indicating schema pattern.
     * @param table a String indicating table name.
     * @return a ResultSet object
     * @exception SQLException
     */
     public ResultSet getVersionColumns(String catalog,
                                  String schema,
                                  String table) throws SQLException{

        checkConnection();
        final String EMPTY_ROW_SQL =
            " CAST (1  AS SMALLINT) AS SCOPE, " +
            "'2' AS COLUMN_NAME, " +
            " CAST (3  AS SMALLINT) AS DATA_TYPE, " +
            "'4' AS TYPE_NAME,  " +
            "5  AS COLUMN_SIZE,  " +
            "6  AS BUFFER_LENGTH,  " +
            "CAST (7 AS SMALLINT) AS DECIMAL_DIGITS,  " +
            "CAST (8 AS SMALLINT) AS PSEUDO_COLUMN ";


        // Returns an empty layout; the catalog, schema and table arguments are ignored.
        return selectEmptyResult(EMPTY_ROW_SQL);
    }//end getVersionColumns

    /**
   * Returns ResultSet containing primary key columns of a table.
   *
   * @param catalog a String indicating catalog name.
   * @param schema a String indicating schema pattern.
   * @param table a String indicating table name.
   * @return a ResultSet object
   * @exception SQLException
   */
    public ResultSet getPrimaryKeys(String catalog,
                                    String schema,
                                    String table)
                                        throws SQLException{

        checkConnection();
        final String EMPTY_ROW_SQL =
            " '1' AS TABLE_CAT, '2' AS TABLE_SCHEM, '3' AS TABLE_NAME, '4' AS COLUMN_NAME, " +
            " CAST (5 AS SMALLINT) AS KEY_SEQ, '6' AS PK_NAME ";

         String catalogC = "NULL";
         String schemaC = (schema == null) ? " " : "SCHEMANAME = '" + stripQuotes(schema) + "' AND";
         // Only rs2 is closed directly; rs3 is left open until its prepared statement closes in
         // finally.
         PreparedStatement stmt3 = null;
         PreparedStatement stmt2 = null;

         jdbcTmpResultSet tmpRS = new jdbcTmpResultSet();
         jdbcTmpResultSetMetaData tmpRSmd =  (jdbcTmpResultSetMetaData) tmpRS.getMetaData();

         Object [] primaryKeys = new Object[6];
         ResultSet rs1 = null;
         ResultSet rs2 = null;
         ResultSet rs3 = null;

         ResultSetMetaData pkeysRsmd = null;

         Statement stmt1 = conn.createStatement();
         boolean prevCommitMode = conn.getAutoCommit();

         try{
           conn.setAutoCommit(false);

          //tableID
          String SQL =
             "SELECT " + catalogC + " AS TABLE_CAT, SCHEMANAME AS TABLE_SCHEM, " +
             "TABLENAME AS TABLE_NAME, SYSTABLES.TABLEID " +
             "FROM POINTBASE.SYSTABLES, POINTBASE.SYSSCHEMATA " +
             "WHERE " + schemaC +
             " TABLENAME = '" + stripQuotes(table) + "' " +
             "AND SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID";


             // No catalog is supported, so any non-empty catalog adds AND 1=0.
             if((catalog != null) && (catalog.length() != 0)){
                 SQL += " AND 1=0";
             }

             stmt1.execute(SQL);

             rs1  = stmt1.getResultSet();
             pkeysRsmd = rs1.getMetaData();

             if(!rs1.next()){
               //No result in sysTables
               return selectEmptyResult(EMPTY_ROW_SQL);
             }

             copyColumnMeta(pkeysRsmd, 1, 1, tmpRSmd);
             copyColumnMeta(pkeysRsmd, 2, 2, tmpRSmd);
             copyColumnMeta(pkeysRsmd, 3, 3, tmpRSmd);

             int int_tableID = rs1.getInt(4);

             primaryKeys[0] = jdbcTmpResultSet.getTmpColumn(rs1, 1);
             primaryKeys[1] = jdbcTmpResultSet.getTmpColumn(rs1, 2);
             primaryKeys[2] = jdbcTmpResultSet.getTmpColumn(rs1, 3);

             rs1.close();

             //primary key index name
             SQL = "SELECT INDEXNAME AS PK_NAME, INDEXID "+
                     "FROM POINTBASE.SYSINDEXES "+
                     "WHERE TABLEID = ? AND SYSINDEXES.INDEXTYPE = 1";

           stmt3 = conn.prepareStatement(SQL);
           stmt3.setInt(1, int_tableID);

           rs2 =stmt3.executeQuery();

           if(!rs2.next()){
              //there is no primary key
              return selectEmptyResult(EMPTY_ROW_SQL);
           }

           int int_indexID = rs2.getInt(2);

           primaryKeys[5] = jdbcTmpResultSet.getTmpColumn(rs2, 1);

           //column name and key sequence
           SQL =
             "SELECT COLUMNNAME AS COLUMN_NAME, CAST (SYSINDEXKEYS.ORDINALPOSITION+1 AS SMALLINT) AS KEY_SEQ " +
             "FROM POINTBASE.SYSINDEXKEYS, POINTBASE.SYSCOLUMNS "+
             "WHERE SYSINDEXKEYS.TABLEID = ? AND "+
             "SYSINDEXKEYS.INDEXID = ? AND  "+
             "SYSCOLUMNS.TABLEID = ? AND "+
             "SYSINDEXKEYS.COLUMNID = SYSCOLUMNS.COLUMNID ORDER BY COLUMN_NAME";

           stmt2 = conn.prepareStatement(SQL);
           stmt2.setInt(1, int_tableID);
           stmt2.setInt(2, int_indexID);
           stmt2.setInt(3, int_tableID);

           rs3 = stmt2.executeQuery();

           pkeysRsmd = rs3.getMetaData();                       //get resultSetMetaData from rs3
           copyColumnMeta(pkeysRsmd, 1, 4, tmpRSmd);    //copy column name, type
           copyColumnMeta(pkeysRsmd, 2, 5, tmpRSmd);   //copy key sequence

           //pkColumn MetaData
           pkeysRsmd = rs2.getMetaData();
           copyColumnMeta(pkeysRsmd, 1, 6, tmpRSmd);

           while(rs3.next()){

             primaryKeys[3] = jdbcTmpResultSet.getTmpColumn(rs3, 1); //column name
             primaryKeys[4] = jdbcTmpResultSet.getTmpColumn(rs3, 2); //key sequence

             Object [] objRow = new Object[6];
             System.arraycopy(primaryKeys, 0, objRow, 0, 6);

             tmpRS.appendRow(objRow);
            }

           rs2.close();

           tmpRS.rewind();
           return tmpRS;

         }finally{
           if (stmt1 != null)  stmt1.close();
           if (stmt3 != null)  stmt3.close();
           if (stmt2 != null)  stmt2.close();

           conn.setAutoCommit(prevCommitMode);
         }

    }//end getPrimaryKeys

    /**
     * Returns ResultSet containing primary key columns of a table.
     *
     * @param catalog a String indicating catalog name.
     * @param schema a String indicating schema pattern.
     * @param table a String indicating table name.
     * @return a ResultSet object
     * @exception SQLException
     */
     public ResultSet getPrimaryKeys2(String catalog,
                                    String schema,
                                    String table)
                                        throws SQLException{

        checkConnection();

         String catalogC = "NULL";
         String schemaC = (schema == null) ? " " : "SCHEMANAME = '" + stripQuotes(schema) + "' AND";

         ResultSet rs1 = null;
         ResultSet rs2 = null;

         jdbcTmpResultSet tmpRS = new jdbcTmpResultSet();
         jdbcTmpResultSetMetaData tmpRSmd =  (jdbcTmpResultSetMetaData) tmpRS.getMetaData();

         Object [] primaryKeys = new Object[6];

         ResultSetMetaData pkeysRsmd = null;

         Statement stmt1 = conn.createStatement();
         PreparedStatement stmt2 = null;

         boolean prevCommitMode = conn.getAutoCommit();

         try{
            conn.setAutoCommit(false);

            String SQL1 =
             "SELECT " + catalogC + " AS TABLE_CAT, SCHEMANAME AS TABLE_SCHEM, " +
             "TABLENAME AS TABLE_NAME, " +
             "SYSTABLES.SCHEMAID, SYSTABLES.TABLEID " +
             "FROM POINTBASE.SYSTABLES, POINTBASE.SYSSCHEMATA " +
             "WHERE " + schemaC +
             " TABLENAME = '" + stripQuotes(table) + "' " +
             "AND SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID";

            if ((catalog != null) && (catalog.length() != 0)) {
                SQL1 += " AND 1=0";
            }

            stmt1.execute(SQL1);

            rs1 =  stmt1.getResultSet();
            pkeysRsmd = rs1.getMetaData();

            if (!rs1.next()) {
                //No result in sysTables
                return getEmptyResultSet();
            }
            copyColumnMeta(pkeysRsmd, 1, 1, tmpRSmd);
            copyColumnMeta(pkeysRsmd, 2, 2, tmpRSmd);
            copyColumnMeta(pkeysRsmd, 3, 3, tmpRSmd);

            // The schema id is read but not used.
            rs1.getInt(4);
            int int_tableID = rs1.getInt(5);

            primaryKeys[0] = jdbcTmpResultSet.getTmpColumn(rs1, 1);
            primaryKeys[1] = jdbcTmpResultSet.getTmpColumn(rs1, 2);
            primaryKeys[2] = jdbcTmpResultSet.getTmpColumn(rs1, 3);

            rs1.close();

            String SQL2 =
                "SELECT COLUMNNAME AS COLUMN_NAME, COLUMNID " +
                "FROM POINTBASE.SYSCOLUMNS "+
                "WHERE SYSCOLUMNS.TABLEID = " + int_tableID + " " +
                "ORDER BY COLUMN_NAME";

            rs1 = stmt1.executeQuery(SQL2);
            pkeysRsmd = rs1.getMetaData();

            //key sequence;
            SQL2 =
                "SELECT ORDINALPOSITION+1 AS KEY_SEQ, INDEXNAME AS PK_NAME " +
                "FROM POINTBASE.SYSINDEXES, POINTBASE.SYSINDEXKEYS "+
                "WHERE COLUMNID = ? AND SYSINDEXES.TABLEID = " + int_tableID + " " +
                "AND SYSINDEXKEYS.TABLEID = " + int_tableID + " " +
                "AND SYSINDEXKEYS.INDEXID = SYSINDEXES.INDEXID " +
                "AND SYSINDEXES.INDEXTYPE = " + 1;


            stmt2 = conn.prepareStatement(SQL2);

            // Each column of the table is checked against the type 1 index; columns outside it add
            // no row.
            while(rs1.next()){

                stmt2.setInt(1, rs1.getInt(2));
                rs2 = stmt2.executeQuery();

                if(rs2.next()){
                    // Metadata is copied again for every matching column, each time into the same
                    // positions.
                    copyColumnMeta(pkeysRsmd, 1, 4, tmpRSmd);
                    copyColumnMeta(rs2.getMetaData(), 1, 5, tmpRSmd);
                    copyColumnMeta(rs2.getMetaData(), 2, 6, tmpRSmd);

                    primaryKeys[3] = jdbcTmpResultSet.getTmpColumn(rs1, 1); //column name
                    primaryKeys[4] = jdbcTmpResultSet.getTmpColumn(rs2, 1); //key sequence
                    primaryKeys[5]= jdbcTmpResultSet.getTmpColumn(rs2, 2); //pk name

                    Object [] objRow = new Object[6];
                    System.arraycopy(primaryKeys, 0, objRow, 0, 6);
                    tmpRS.appendRow(objRow);
                }
            }

            rs1.close();
            tmpRS.rewind();
            return tmpRS;

         }finally {
            if (stmt1 != null) stmt1.close();
            conn.setAutoCommit(prevCommitMode);
         }
    }//end getPrimaryKeys2

    /**
    * Returns ResultSet containing primary key columns of a table.
    *
    * @param catalog a String indicating catalog name.
    * @param schemaPattern a String indicating schema pattern.
    * @param table a String indicating table name.
    * @return a ResultSet object
    * @exception SQLException
    */
    public ResultSet getPrimaryKeys1(String catalog,
                                    String schemaPattern,
                                    String tableName)
                                         throws SQLException{

         checkConnection();
         ResultSet rs = null;
         String SQL =
             "SELECT "+
             "NULL AS TABLE_CAT, "+
             "SYSSCHEMATA.SCHEMANAME AS TABLE_SCHEM, " +
             "TABLENAME AS TABLE_NAME, "+
             "COLUMNNAME AS COLUMN_NAME, " +
             "SYSINDEXKEYS.ORDINALPOSITION+1 AS KEY_SEQ, " +
             "INDEXNAME AS PK_NAME " +
             "FROM POINTBASE.SYSTABLES, POINTBASE.SYSINDEXES, POINTBASE.SYSINDEXKEYS, POINTBASE.SYSCOLUMNS, POINTBASE.SYSSCHEMATA " +
             "WHERE SYSTABLES.TABLEID = SYSINDEXES.TABLEID AND " +
             "SYSINDEXES.INDEXID = SYSINDEXKEYS.INDEXID AND " +
             "SYSCOLUMNS.COLUMNID = SYSINDEXKEYS.COLUMNID AND "+
             "SYSTABLES.TABLEID = SYSCOLUMNS.TABLEID AND "+
             "SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID";

        if((schemaPattern != null) &&
            (!schemaPattern.equals("%"))) {

            SQL += " AND SCHEMANAME LIKE '" + stripQuotes(schemaPattern) +"'";
         }

         if((tableName != null) &&
            (!tableName.equals("%"))) {

             SQL += " AND SYSTABLES.TABLENAME = '" + stripQuotes(tableName) +"'";
         }

         // Only index type 1 rows are kept, matching getPrimaryKeys.
         SQL += " AND SYSINDEXES.INDEXTYPE = 1";

          if((catalog != null) && (catalog.length() != 0)) {
             /* pointbase does not use catalogs */
             SQL += " AND 1=0";
          }

         SQL += " ORDER BY COLUMN_NAME";

         Statement stmt = conn.createStatement();

         boolean prevCommitMode = conn.getAutoCommit();

         try{
           conn.setAutoCommit(false);

         boolean gotRS = stmt.execute(SQL);

         if(gotRS){
            rs = stmt.getResultSet();
         }

         jdbcTmpResultSet tmpRS = new jdbcTmpResultSet((jdbcResultSet) rs);

         rs.close();

         tmpRS.rewind();
         return tmpRS;

         }finally {
            stmt.close();
            conn.setAutoCommit(prevCommitMode);
         }

    }//end getPrimaryKeys1

    /**
     * Returns ResultSet containing descriptions of the supported data types.
     *
     *
     * @return a ResultSet object
     * @exception SQLException
     */
    public ResultSet getTypeInfo() throws SQLException{

        checkConnection();

        ResultSet rs = null;

        /** All fields of this result set are nullable. If not null, then they contain the
         * following values:
         *
         * TYPE_NAME String: => Type name
         * DATA_TYPE short: => SQL data type from java.sql.Types
         * PRECISION int: => maximum precision
         * LITERAL_PREFIX String: => prefix used to quote a literal (may be null)
         * LITERAL_SUFFIX String: => suffix used to quote a literal (may be null)
         * CREATE_PARAMS String: => parameters used in creating the type (may be null)
         * NULLABLE short: => can you use NULL for this type.
         * typeNoNulls - does not allow NULL values
         * typeNullable - allows NULL values
         * typeNullableUnknown - nullability unknown
         * CASE_SENSITIVE boolean: => is it case sensitive.
         * SEARCHABLE short: => can you use "WHERE" based on this type:
         * typePredNone - No support
         * typePredChar - Only supported with WHERE .. LIKE
         * typePredBasic - Supported except for WHERE .. LIKE
         * typeSearchable - Supported for all WHERE ..
         * UNSIGNED_ATTRIBUTE boolean: => is it unsigned.
         * FIXED_PREC_SCALE boolean: => can it be a money value.
         * AUTO_INCREMENT boolean: => can it be used for an auto-increment value.
         * LOCAL_TYPE_NAME String: => localized version of type name (may be null)
         * MINIMUM_SCALE short: => minimum scale supported
         * MAXIMUM_SCALE short: => maximum scale supported
         * SQL_DATA_TYPE int: => unused
         * SQL_DATETIME_SUB int: => unused
         * NUM_PREC_RADIX int: => usually 2 or 10
         *
         */

        String SQL = "SELECT " +
                     " NAME AS TYPE_NAME, " +
                     "SQLTYPE AS DATA_TYPE, " +
                     "LENGTH AS PRECISION, " +
                     "'NULL' AS LITERAL_PREFIX, " +
                     "'NULL' AS LITERAL_SUFFIX, " +
                     "'NULL' AS CREATE_PARAMS, " +
                     "1 AS NULLABLE, " +
                     "FALSE AS CASE_SENSITIVE, " +
                     "2 AS SEARCHABLE, " +
                     "FALSE AS UNSIGNED_ATTRIBUTE, " +
                     "FALSE AS FIXED_PREC_SCALE, " +
                     "FALSE AS AUTO_INCREMENT, " +
                     "NAME AS LOCAL_TYPE_NAME, " +
                     "SCALE AS MINIMUM_SCALE, " +
                     "SCALE AS MAXIMUM_SCALE, " +
                     "SQLTYPE AS SQL_DATA_TYPE, 0 AS SQL_DATETIME_SUB, " +
                     "10 AS NUM_PREC_RADIX" +
                     " FROM POINTBASE.SYSSQLDATATYPES ORDER BY DATA_TYPE";


        Statement stmt = conn.createStatement();

        boolean prevCommitMode = conn.getAutoCommit();

        try{
           conn.setAutoCommit(false);

          boolean gotRS = stmt.execute(SQL);

          if(gotRS){
            rs = stmt.getResultSet();
          }

          jdbcTmpResultSet tmpRS = new jdbcTmpResultSet((jdbcResultSet) rs);

          rs.close();

          // SQLTYPE holds internal type codes; map them to java.sql.Types values
          while(tmpRS.next()){
             // The literal 'NULL' strings from the query are replaced with real nulls, and set
             // again only for the types handled below.
             tmpRS.setColObject(4, null);
             tmpRS.setColObject(5, null);
             tmpRS.setColObject(6, null);

             // These SQLTYPE values are engine codes mapped to java.sql.Types; the other codes are
             // taken to equal their Types value, as in normalizeSqlType.
             if(tmpRS.getInt(2) == 30  ||
                tmpRS.getInt(2) == 121 ||
                tmpRS.getInt(2) == 122 ||
                tmpRS.getInt(2) == 123){

                 if(tmpRS.getInt(2) == 30)
                     tmpRS.setColObject(2, new String(new Integer(Types.BLOB).toString()));

                 else if(tmpRS.getInt(2) == 121)
                     tmpRS.setColObject(2, new String(new Integer(Types.BINARY).toString()));

                 else if(tmpRS.getInt(2) == 122)
                     tmpRS.setColObject(2, new String(new Integer(Types.VARBINARY).toString()));

                 else if(tmpRS.getInt(2) == 123)
                     tmpRS.setColObject(2, new String(new Integer(Types.LONGVARBINARY).toString()));

                 tmpRS.setColObject(4, "X'");
                 tmpRS.setColObject(5, "'");
                 tmpRS.setColObject(6, new String("Optional Large Object Length"));

             }else if(tmpRS.getInt(2) == 1 ||
                      tmpRS.getInt(2) == 12 ||
                      tmpRS.getInt(2) == 40 ||
                      tmpRS.getInt(2) == 124){

                 if(tmpRS.getInt(2) == 40){
                      tmpRS.setColObject(2, new String(new Integer(Types.CLOB).toString()));
                      tmpRS.setColObject(6, new String("Optional Large Object Length"));
                 }
                 else if(tmpRS.getInt(2) == 124){
                      tmpRS.setColObject(2, new String(new Integer(Types.LONGVARCHAR).toString()));
                      tmpRS.setColObject(6, new String("Optional Large Object Length"));
                 }
                 else if(tmpRS.getInt(2) == 1)
                      tmpRS.setColObject(6, new String("Optional Length"));
                 else
                      tmpRS.setColObject(6, new String("Length"));

                 tmpRS.setColObject(4, "'");
                 tmpRS.setColObject(5, "'");
                 // Column 9 is SEARCHABLE; 3 (typeSearchable) is set for character types only, the
                 // rest keep the 2 from the query.
                 tmpRS.setColObject(9, new String(new Integer(3).toString()));

             }else if(tmpRS.getInt(2) == 2 ||
                      tmpRS.getInt(2) == 3){

                 tmpRS.setColObject(6, new String("Optional Precision and Scale"));
                 // Column 15 is MAXIMUM_SCALE; 38 replaces the stored scale for the two types
                 // matched here.
                 tmpRS.setColObject(15, new String(new Integer(38).toString()));

             }else if(tmpRS.getInt(2) == 6){

                 tmpRS.setColObject(6, new String("Optional Precision"));

             }else if(tmpRS.getInt(2) == 9){

                 tmpRS.setColObject(2, new String(new Integer(Types.BIGINT).toString()));

             }

          }

          tmpRS.rewind();
          return tmpRS;

        }finally{
          stmt.close();
          conn.setAutoCommit(prevCommitMode);
        }
    }//end getTypeInfo

    /**
     * Returns an empty ResultSet of user-defined type descriptions.
     *
     * @param catalog a String indicating catalog name.
     * @param schemaPattern a String indicating schema pattern.
     * @param customizedType a String indicating type name.
     * @return a ResultSet object
     * @exception SQLException
     */
     public ResultSet getUDTs(String catalog,
                              String schemaPattern,
                              String customizedType,
                              int types[])
                                  throws SQLException{
      /**
       * Type# should be the data type (such as DISTINCT or STRUCT)
       * if DOMAIN is allowed will need to set data Type as well
       *
       * REMARKS String: => explanatory comment on the type
       *
       * DATA_TYPE int: => type value defined in java.sql.Types. One of JAVA_OBJECT, STRUCT, or DISTINCT
       *
       * TYPE_NAME  String: => Type name
       *
       * CLASS_NAME String: => Java class name
       *
       * All fields of this result set are nullable. If not null, then they contain the
       * following values:
       * TYPE_CAT String: => the type's catalog (may be null). Currently ignored by pointbase
       * TYPE_SCHEM String: => type's schema (may be null)
       */
       checkConnection();
       // Returns an empty UDT layout; all filter arguments are ignored.
       return selectEmptyResult("'1' AS TYPE_CAT, '2' AS TYPE_SCHEM, '3' AS TYPE_NAME, " +
                                "'4' AS CLASS_NAME, " +
                                " 5  AS DATA_TYPE, " +
                                "'6' AS REMARKS ");

    }//end getUDTs


    /** Retrieves whether this database supports batch updates.
    *  @return true if this database supports batch updates.
    *  @exception SQLException if a database access error occurs.
    */
    public boolean supportsBatchUpdates() throws SQLException {

      checkConnection();

      return true;
    }

    /**  Retrieves whether this database supports the given result set type.
    * @return true if the result set type is supported.
    * @exception SQLException if a database access error occurs.
    */
    public boolean supportsResultSetType(int type) throws SQLException {

      checkConnection();

      switch (type) {
         // All three standard result set types are reported as supported; unknown values return
         // false.
         case ResultSet.TYPE_FORWARD_ONLY:
            return true;
     	 case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return true;
         case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
         default :
            return false;
      }
    }

    /** Retrieves whether this database supports the given concurrency
    * type in combination with the given result set type.
    * The definition of the tokens keywords they can have are:
    * type - a result set type;one of ResultSet.TYPE_SCROLL, ResultSet.TYPE_SCROLL_SENSITIVE,TYPE_SCROLL_INSENSITIVE
    * @param type defines that scroll type
    * @param concurrency type defines that concurrency type
    * @return true if so; false otherwise; false unless concurrency is one of CONCUR_READ_ONLY or CONCUR_UPDATABLE
    * @exception SQLException if a database access error occurs
    */
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {

      checkConnection();

      // Every pairing of the three types with read-only or updatable concurrency is reported as
      // supported.
      switch (type) {
         case ResultSet.TYPE_FORWARD_ONLY:
            switch(concurrency) {
               case ResultSet.CONCUR_READ_ONLY:
                  return true;
               case ResultSet.CONCUR_UPDATABLE:
                  return true;
               default:
                  return false;
            }
         case ResultSet.TYPE_SCROLL_INSENSITIVE:
            switch(concurrency) {
               case ResultSet.CONCUR_READ_ONLY:
                  return true;
               case ResultSet.CONCUR_UPDATABLE:
                  return true;
               default:
                  return false;
            }
         case ResultSet.TYPE_SCROLL_SENSITIVE:
            switch(concurrency) {
               case ResultSet.CONCUR_READ_ONLY:
                  return true;
               case ResultSet.CONCUR_UPDATABLE:
                  return true;
               default:
                  return false;
            }
         default:
            return false;
      }
    }

    /** Retrieves whether auto-generated keys can be retrieved after a statement has been executed
    *
    * @return true if auto-generated keys can be retrieved after a statement has been executed; false otherwise
    * @exception SQLException if a database access error occurs
    */
    public boolean supportsGetGeneratedKeys() throws SQLException {

      checkConnection();
      return true;
    }

    /** Retrieves whether or not a visible row delete can be detected by calling ResultSet.rowDeleted()**
    * @param <code>type</code> ResultSet types
    * @return true if changes are detected; false otherwise
    * @exception SQLException if a database access error occurs
    */
    public boolean deletesAreDetected(int type) throws SQLException {

      checkConnection();

      switch (type) {
         case ResultSet.TYPE_FORWARD_ONLY:
            return true;
         case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return true;
         case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
         default:
            return false;
      }
    }

     /** Retrieves whether or not a visible row update can be detected by calling ResultSet.rowUpdated()
    *
    * @param <code>type</code> ResultSet types
    * @return <code> true </code> if changes are detected; else <code> false </code>.
    * @exception SQLException if a database access error occurs
    */
    public boolean updatesAreDetected(int type) throws SQLException {

      checkConnection();

      switch (type) {
         case ResultSet.TYPE_FORWARD_ONLY:
            return true;
         case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return true;
         case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
         default:
            return false;
      }
    }

    /** Retrieves whether or not a visible row insert can be detected by calling ResultSet.rowInserted
    *
    * @param <code>type</code> ResultSet types
    * @return <code> true </code> if changes are detected; else <code> false </code>.
    * @exception SQLException if a database access error occurs
    */
    public boolean insertsAreDetected(int type) throws SQLException {

      checkConnection();

      switch (type) {
         // Every type is reported as not detecting inserts.
         default:
            return false;
     }
    }

    /** A resultSet may see the changes made to  by other transactions with this data visible.
    * @param type defines that scroll type
    * @return true if so; false otherwise
    * @exception SQLException if a database access error occurs
    */
    public boolean othersDeletesAreVisible(int type) throws SQLException {

      checkConnection();

      switch (type) {
         // Only scroll-sensitive result sets see deletes made by others.
         case ResultSet.TYPE_FORWARD_ONLY:
            return false;
         case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return false;
         case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
         default:
            return false;
     }
    }

     /** Retrieves whether a resultSet may see the changes made to by other transactions with this data visible.
    * The definition of the tokens keywords they can have are:
    * type - a result set type;
    * @param <code>type</code> of changes that are detected or visible
    * @return <code> true </code> if so; <code> false </code> otherwise.
    * @exception SQLException if a database access error occurs
    */
    public boolean othersUpdatesAreVisible(int type) throws SQLException {

      checkConnection();

      switch (type) {
         case ResultSet.TYPE_FORWARD_ONLY:
            return false;
         case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return false;
         case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
         default:
            return false;
     }
   }

    public boolean othersInsertsAreVisible(int type) throws SQLException {

      checkConnection();

      return false;
   }

    /** Retrieves whether a result set's own changes are visible.
    * @param type ResultSet type
    * @return true if changes are visible; false otherwise
    * @exception SQLException if a database access error occurs
    */
    public boolean ownDeletesAreVisible(int type) throws SQLException {

      checkConnection();

      switch (type) {
         case ResultSet.TYPE_FORWARD_ONLY:
            return true;
         case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return true;
         case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
         default:
            return false;
     }
   }

    /** Retrieves whether a result set's own changes are visible.
    * The definition of the tokens keywords they can have are:
    * type - a result set type;
    * @param type defines that scroll type
    * @return true if changes are visible; false otherwise
    * @exception SQLException if a database access error occurs
    */
    public boolean ownUpdatesAreVisible(int type) throws SQLException {

      checkConnection();

      switch (type) {
         case ResultSet.TYPE_FORWARD_ONLY:
            return true;
         case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return true;
         case ResultSet.TYPE_SCROLL_SENSITIVE:
            return true;
         default:
            return false;
     }
   }

    /** Retrieves whether a result set's own inserts are visible.
    * The definition of the tokens keywords they can have are:
    * type - a result set type;
    * @param type defines that scroll type
    * @return true if inserts are visible; false otherwise
    * @exception SQLException if a database access error occurs
    */
    public boolean ownInsertsAreVisible(int type) throws SQLException {

      checkConnection();

      // Only forward-only result sets report their own inserts as visible.
      switch (type) {
         case ResultSet.TYPE_FORWARD_ONLY:
            return true;
         default:
            return false;
     }
   }

    /** Retrieves whether this database supports savepoints.
    * @return true if savepoints are supported; false otherwise
    * @exception SQLException if a database access error occurs
    */
    public boolean supportsSavepoints() throws SQLException {

      checkConnection();

      return true;
    }

    /**
    * Retrieves whether this database supports named parameters to callable statements.
    * @return <code> true </code> if named parameters are supported; <code> false </code> otherwise
    * @exception SQLException if a database access error occurs
    */
    public boolean supportsNamedParameters() throws SQLException {

      checkConnection();

      return false;
    }

   /**
    * Retrieves whether it is possible to have multiple ResultSet objects
    * returned from a CallableStatement object simultaneously.
   * @return true if it is possible to have multiple ResultSet objects returned from a CallableStatement object simultaneously; false otherwise
   * @exception SQLException if a database access error occurs
   */
   public boolean supportsMultipleOpenResults() throws SQLException {

      checkConnection();

      return false;
   }

    /**
    * Retrieves a description of the type hierarchies defined in a particular schema in this database.
    * Only the immediate super type/ sub type relationship is modeled.
    * Each type description has the following columns:
    *
    *     TYPE_CAT String => the type's catalog (may be null)
    *     TYPE_SCHEM String => type's schema (may be null)
    *     TYPE_NAME String => type name
    *     SUPERTYPE_CAT String => the direct super type's catalog (may be null)
    *     SUPERTYPE_SCHEM String => the direct super type's schema (may be null)
    *     SUPERTYPE_NAME String => the direct super type's name
    *
    * An empty resultset is returned.
    *
    * @param catalog a String object representing a type's catalog;It can be null;
    * @param schemaPattern  a String object representing a type's schema;It can be null
    * @param typeNamePattern  a String representing a type name;It can not be null
    * @return ResultSet Object
    * @exception SQLException if a database access error occurs.
   */
   public  ResultSet  getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
      checkConnection();
      // Returns an empty layout whatever the arguments are.
      return selectEmptyResult("'1' AS TYPE_CAT, '2' AS TYPE_SCHEM, " +
                               "'3' AS TYPE_NAME, '4' AS SUPERTYPE_CAT, " +
                               "'5' AS SUPERTYPE_SCHEM, " +
                               "'6' AS SUPERTYPE_NAME");
   }

    /**
    * Returns an empty resultset of table hierarchies.
    *
    * @param catalog a String object representing a type's catalog;It can be null;
    * @param schemaPattern  a String object representing a type's schema;It can be null
    * @param tableNamePattern  a String representing a table name
    * @return ResultSet Object
    * @exception SQLException if a database access error occurs.
   */
   public  ResultSet  getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
      checkConnection();
      return selectEmptyResult("'1' AS TYPE_CAT, '2' AS TYPE_SCHEM, " +
                               "'3' AS TABLE_NAME, '4' AS SUPERTABLE_NAME");
   }

    /**
    * Retrieves a description of the given attribute of the given type for a user-defined type (UDT) that is available in the given schema and catalog.
    * An empty result set with the following columns is returned:
    * TYPE_CAT String => type catalog (may be null)
    * TYPE_SCHEM String => type schema (may be null)
    * TYPE_NAME String => type name
    * ATTR_NAME String => attribute name
    * DATA_TYPE int => attribute type SQL type from java.sql.Types
    * ATTR_TYPE_NAME String => Data source dependent type name. For a UDT, the type name is fully qualified. For a REF, the type name is fully qualified and represents the target type of the reference type.
    * ATTR_SIZE int => column size. For char or date types, this is the maximum number of characters; for numeric or decimal types, this is precision.
    * DECIMAL_DIGITS int => the number of fractional digits
    * NUM_PREC_RADIX int => Radix (typically either 10 or 2)
    * NULLABLE int => whether NULL is allowed
    * REMARKS String => comment describing column (may be null)
    * ATTR_DEF String => default value (may be null)
    * SQL_DATA_TYPE int => unused
    * SQL_DATETIME_SUB int => unused
    * CHAR_OCTET_LENGTH int => for char types the maximum number of bytes in the column
    * ORDINAL_POSITION int => index of the attribute in the UDT (starting at 1)
    * IS_NULLABLE String => ISO rules are used to determine the nullability of the Attribute. YES --- if the parameter can include NULLs; NO --- if the parameter cannot include NULLs; empty string ---- if the nullability for the parameter is unknown
    * SCOPE_CATALOG String => catalog of table that is the scope of a reference attribute (null if DATA_TYPE id nt REF)
    * SCOPE_SCHEMA String => schema of table that is the scope of a reference attribute (null if the DATA_TYPE id nt REF)
    * SCOPE_TABLE String => table of table that is the scope of a reference attribute (null if the DATA_TYPE id nt REF)
    * SOURCE_DATA_TYPE short => source type of a distinct type or user-generated ref type, SQL type from java.sql.Types (null if DATA_TYPE is not DISTINCT or user-generate Ref)
    * @param catalog a String object indicating type's catalog;It can be null
    * @param schemaPattern  a String object indicating type's schema;It can be null
    * @param typeNamePattern  a String indicating type name;It can not be null
    * @param attributeNamePattern  a String indicating attribute name;It can not be null
    * @return a ResultSet object in which each row is an attribute description
    * @exception a SQLException if a database access error occurs.
   */
   public  ResultSet  getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
      checkConnection();
      StringBuffer attributeNames = new StringBuffer();

      //build attribute description;
      attributeNames.append("'1' AS TYPE_CAT, '2' AS TYPE_SCHEM, '3' AS TYPE_NAME, '4' AS ATTR_NAME,");
      attributeNames.append("5 AS DATA_TYPE, '6' AS ATTR_TYPE_NAME, 7 AS ATTR_SIZE,");
      attributeNames.append("8 AS DECIMAL_DIGITS, 9 AS NUM_PREC_RADIX, 10 AS NULLABLE, '11' AS REMARKS,");
      attributeNames.append("'12' AS ATTR_DEF, 13 AS SQL_DATA_TYPE, 14 AS SQL_DATETIME_SUB, ");
      attributeNames.append("15 AS CHAR_OCTET_LENGTH, 16 AS ORDINAL_POSITION, '17' AS IS_NULLABLE,");
      attributeNames.append("'18' AS SCOPE_CATALOG, '19' AS SCOPE_SCHEMA, '20' AS SCOPE_TABLE, 21 AS SOURCE_DATA_TYPE");

      // Returns an empty layout with the 21 JDBC attribute columns; the arguments are ignored.
      return selectEmptyResult(attributeNames.toString());
   }

    /**
    * Retrieves whether this database supports the given result set holdability.
    * The possible values for holdability are:
    * 1. ResultSet.HOLD_CURSORS_OVER_COMMIT
    * 2. ResultSet.CLOSE_CURSORS_AT_COMMIT
    * @param int (holdability - the holdability)
    * @return boolean
    * @throws SQLException
    */
   public boolean supportsResultSetHoldability(int holdability) throws SQLException {

      checkConnection();

      boolean supported = false;

      // Both holdabilities are reported as supported, though getResultSetHoldability returns
      // CLOSE_CURSORS_AT_COMMIT.
      if(holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT)
         supported = true;
      else if(holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT)
         supported = true;

    return supported;
   }

    /**
    * Returns ResultSet.CLOSE_CURSORS_AT_COMMIT
    * @return int
    * @throws SQLException
    */
   public int getResultSetHoldability() throws SQLException {
      checkConnection();
      return ResultSet.CLOSE_CURSORS_AT_COMMIT;
   }

   /**
    * Retrieves the major(e.g. 5 in "5.7 ECF Build 1") version number of the underlying database.
    * @return an int value for the major(e.g. 5 in "5.7 ECF Build 1") version number of the underlying database
    */
   public int getDatabaseMajorVersion() throws SQLException {

      checkConnection();

      return 5;
   }

   /**
    * Retrieves the minor(e.g. 7 in "5.7 ECF Build 1") version number of the underlying database.
    * @return an int value for the minor(e.g. 7 in "5.7 ECF Build 1") version number of the underlying database
    */
   public int getDatabaseMinorVersion() throws SQLException {

      checkConnection();

      return 7;
   }

   /**
    * Retrieves the major JDBC version number for this driver.
    * @return an int value for the major JDBC version number for this driver
    */
   public int getJDBCMajorVersion() throws SQLException {

      checkConnection();

      return 3;
   }

    /**
    * Retrieves the minor JDBC version number for this driver.
    * @return an int value for the minor JDBC version number for this driver
    */
   public int getJDBCMinorVersion() throws SQLException {

      checkConnection();

      return 0;
   }

   /**
    * Indicates whether the SQLSTATE returned by SQLException.getSQLState is X/Open (now known as Open Group) SQL CLI or SQL99.
   * @return an int-- one of the two following values:
   * sqlStateXOpen or sqlStateSQL99
   */
   public int getSQLStateType() throws SQLException {

   checkConnection();

   return DatabaseMetaData.sqlStateSQL99;
   }

   /**Indicates whether updates made to a LOB are made on a copy or directly to the LOB.
   * Returns true.
    * @return true if updates are made to a copy of the LOB; false otherwise
    * @exception SQLException if a database access error occurs.
    */
   public boolean locatorsUpdateCopy() throws SQLException {

         checkConnection();

         return true;
   }

   /**
    * Retrieves weather this driver supports poolable statements.
    * Returns false.
    *
    * @return boolean
    * @throws SQLException
    */
   public boolean supportsStatementPooling() throws SQLException {

      checkConnection();

      return false;
   }


    /**
     * Maps internal column type codes to java.sql.Types values;
     * other codes are returned unchanged.
     */
    static int normalizeSqlType(int type) {
        // Engine type codes outside these cases are assumed to equal their java.sql.Types value
        // already and pass through unchanged; 14 and 15 both map to BIT.
        switch (type) {
            case 9:
                return Types.BIGINT;

            case 14:
            case 15:
                return Types.BIT;

            case 30:
                return Types.BLOB;

            case 40:
                return Types.CLOB;

            case 121:
                return Types.BINARY;

            case 122:
                return Types.VARBINARY;

            case 123:
                return Types.LONGVARBINARY;

            case 124:
                return Types.LONGVARCHAR;

            default:
                return type;
        }
    }

    static void throwNotSupported(String funcName) throws SQLException {
        try {
            // The funcName argument is never used; the message always names "p_Function".
            throw new dbexcpException(86009, "p_Function");
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }//end throwNotSupported


    /* Internal use only */
    void clearConnection() {
        // After this, every method that calls checkConnection throws, and getConnection no longer
        // returns the connection.
        this.conn = null;
    }


    /***************************** Private methods****************************************/


    private void checkConnection() throws SQLException{

        // A null conn means clearConnection has detached this object; every metadata call then
        // fails with the engine error for a closed connection.
        if(this.conn == null){
            throw new dbexcpException(2003).getSQLException();
        }
        // checkOpen also rejects a connection object that has been closed.
        this.conn.checkOpen();

    }//end checkConnection

    private ResultSet getEmptyResultSet() throws SQLException{
      return selectEmptyResult("1");
    }

     private ResultSet selectEmptyResult(String SQL_ROTUINE) throws SQLException{

        ResultSet rs = null;
        // WHERE 1=0 yields no rows, so the statement only serves to give the empty result its
        // column names and types from the aliases passed in.
        String SQL = "SELECT " + SQL_ROTUINE + " FROM POINTBASE.SYSTABLES WHERE 1=0";

        // Despite its name, this holds whether auto-commit was on at entry; only in that case is
        // it switched off and then back on in the finally block.
        boolean autoCommitChanged = conn.getAutoCommit();

        if (autoCommitChanged){
            conn.setAutoCommit(false);
        }

        Statement stmt = conn.createStatement();

        try{

          boolean gotRS = stmt.execute(SQL);

          if(gotRS){
            rs = stmt.getResultSet();
          }

         // The live result set is copied into a jdbcTmpResultSet before the statement is closed in
         // finally, so the returned object must not depend on the closed statement.
         jdbcTmpResultSet tmpRS = new jdbcTmpResultSet((jdbcResultSet) rs);

         rs.close();

         tmpRS.rewind();

         return tmpRS;

         }finally{
          stmt.close();

          if (autoCommitChanged) {
              conn.setAutoCommit(true);
          }
       }
    }//end selectEmptyResult

     /**
      * A null argument means use the session's configured "transaction.isolationlevel" value; the
      * shown caller always passes null.
      */
     private int resolveIsolationLevel(String isolationLevel) {
         String txIsoLevelStr = null;
         if (isolationLevel != null) {
             txIsoLevelStr = isolationLevel;
         }
         else {
             txIsoLevelStr = sessionManager.getCurrentSession().getSessionIniProps()
                 .getStrValue("transaction.isolationlevel");
         }
         return dbgaMain.convertTransactionIsolationLevelToInt(txIsoLevelStr);
     }
    /**
     * strips off leading and trailing quotes of a String and doubles
     * embedded single quotes for use inside an SQL string literal.
     */
    private String stripQuotes(String target){

       // Returns null for a null target, so callers concatenating the result into SQL get the text
       // "null" in the literal rather than an exception.
       String result = null;

       if(target != null){

          String searchFor = "\"";
          result = target.trim();

          // Quotes are stripped only when the trimmed text both starts and ends with a double
          // quote, so a name like "ABC stays unchanged.
          if(result.startsWith(searchFor) &&
             result.endsWith(searchFor)){
                // Every double quote in the text is replaced by a space, not just the outer pair,
                // and trim then drops only the outer spaces; "A"B" becomes A B with an inner
                // space.
                result = result.replace('\"', ' ');
                result = result.trim();
          }

          // Each single quote is doubled so the value stays inside the enclosing SQL string
          // literal; O'NEIL becomes O''NEIL.
          if(result.indexOf('\'') >= 0){
             // Eight spare characters are reserved for the doubled quotes; StringBuffer grows if
             // more are needed.
             StringBuffer buffer = new StringBuffer(result.length() + 8);
             for(int i = 0; i < result.length(); i++){
                char c = result.charAt(i);
                buffer.append(c);
                if(c == '\''){
                   buffer.append('\'');
                }
             }
             result = buffer.toString();
          }
       }

       return result;
    }//endc stripQuotes

    /**
     * Get column metaData from a resultSet and copy to tmpRSMetaData.
     */
    private void copyColumnMeta(ResultSetMetaData rsmd,
                                int col_rs,
                                int col_tmp,
                                jdbcTmpResultSetMetaData tmpRSmd)
    throws SQLException{

        // Column positions in tmpRSmd are 1-based like JDBC; col_tmp picks the output column, so
        // the same source column can fill any target slot.
        tmpRSmd.addColumn( col_tmp,
                           rsmd.isNullable(col_rs),
                           rsmd.isSigned(col_rs),
                           rsmd.getColumnDisplaySize(col_rs),
                           rsmd.getPrecision(col_rs),
                           rsmd.getScale(col_rs),
                           rsmd.getColumnType(col_rs),
                           rsmd.getColumnLabel(col_rs),
                           rsmd.getColumnName(col_rs),
                           rsmd.getSchemaName(col_rs),
                           rsmd.getTableName(col_rs),
                           rsmd.getCatalogName(col_rs),
                           rsmd.getColumnTypeName(col_rs));

    }//end copyColumnMeta

}//end jdbcDatabaseMetaData
