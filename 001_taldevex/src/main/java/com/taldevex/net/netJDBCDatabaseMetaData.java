package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.jdbc.jdbcConstants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Client-side DatabaseMetaData. Most capability questions are answered here from fixed values
 * after a connection check. Keywords, default isolation, the catalog queries, and result set type
 * and concurrency support are sent to the server by method id over the connection's streams.
 */
public class netJDBCDatabaseMetaData extends netJDBCPrimitives implements java.sql.DatabaseMetaData 

{
 /**
  * The streams belong to the connection and are shared with it. This class only writes requests to
  * them and reads replies, and it drops the references in releaseResources.
  */
 DataOutputStream outputStream = null;
 DataInputStream inputStream = null;
 Driver  driver = null;
 netJDBCConnection connection;

    /**
     * The constructor sends nothing to the server. It only records the shared streams, the object
     * id, the driver and the connection's session properties, so no request can be made before
     * these are set.
     */
    public netJDBCDatabaseMetaData(netJDBCConnection con,DataOutputStream os,DataInputStream is,int oid, Driver drv) throws SQLException
          { 
	        connection=con;
                outputStream=os;
                inputStream=is;
                setObjectId(oid);
                driver=drv;
		
		setSessionProps(con.sessionProps);
          }
    
    //allProceduresAreCallable() Retrieves whether the current user can call all the procedures
    //returned by the method getProcedures.
    @Override
    public boolean allProceduresAreCallable() throws SQLException 
          {
            checkConnection();
                return true;
          }
    
    //allTablesAreSelectable() Retrieves whether the current user can use all the tables returned
    //by the method getTables in a SELECT statement.
    @Override
    public boolean allTablesAreSelectable() throws SQLException 
          {
            checkConnection();
                return true;
          }
    
    //getURL() Retrieves the URL for this DBMS. 
    @Override
    public String getURL() throws SQLException 
          {
            checkConnection();
                // The URL and the user name come from the connection object, not from a server
                // request.
                return connection.getURL();
          }
    
    //getUserName() Retrieves the user name as known to this database.
    @Override
    public String getUserName() throws SQLException 
          {
            checkConnection();
                return connection.getUser();
          }
    
    //isReadOnly() Retrieves whether this database is in read-only mode. 
    @Override
    public boolean isReadOnly() throws SQLException 
          {
            checkConnection();
                return false;
          }
    
    //nullsAreSortedHigh() Retrieves whether NULL values are sorted high. 
    @Override
    public boolean nullsAreSortedHigh() throws SQLException 
          {
            checkConnection();
                return false;
          }
    
    //nullsAreSortedLow() Retrieves whether NULL values are sorted low.
    @Override
    public boolean nullsAreSortedLow() throws SQLException 
          {
            checkConnection();
                // Exactly one of the four null-ordering answers is true: nulls sort low. Changing
                // one of them means revisiting the other three.
                return true;
          }
    
    //nullsAreSortedAtStart() Retrieves whether NULL values are sorted at the start regardless
    //of sort order. 
    @Override
    public boolean nullsAreSortedAtStart() throws SQLException 
          {
            checkConnection();
                return false;
          } 
    
    //nullsAreSortedAtEnd() Retrieves whether NULL values are sorted at the end regardless of
    //sort order. 
    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException 
          {
            checkConnection();
                return false;
          } 
    
    //getDatabaseProductName() Retrieves the name of this database's product.
    @Override
    public String getDatabaseProductName() throws SQLException 
          {
            checkConnection();
                return "PointBase";
          } 
    
    //getDatabaseProductVersion() Retrieves the version number of this database's product.
    @Override
    public String getDatabaseProductVersion() throws SQLException 
          {
            checkConnection();
                // The numeric version getters read the same program's version numbers.
                return jdbcConstants.PRODUCT_VERSION;
          }
    
    //getDriverName() Retrieves the name of this JDBC driver.
    @Override
    public String getDriverName() throws SQLException 
          {
            checkConnection();
                return "PointBase JDBC Driver";
          } 
    
    //getDriverVersion() Retrieves the version number of this JDBC driver as a String.
    @Override
    public String getDriverVersion() throws SQLException 
          {
            checkConnection();
                // The driver version is the product version string itself, so changing one changes
                // both.
                return getDatabaseProductVersion();
          } 
    
    //getDriverMajorVersion() Retrieves this JDBC driver's major version number. 
    @Override
    public int getDriverMajorVersion() 
          {
                // The interface declares this getter without SQLException, so no connection check
                // can be made. It and getDriverMinorVersion still answer after releaseResources.
                return jdbcConstants.majorVersion;
          } 
    
    //getDriverMinorVersion() Retrieves this JDBC driver's minor version number. 
    @Override
    public int getDriverMinorVersion() 
          {
                return jdbcConstants.minorVersion;
          }
       
    //usesLocalFiles() Retrieves whether or not a table is stored in a file local
    //to this JDBC driver.
    @Override
    public boolean usesLocalFiles() throws SQLException 
          {
            checkConnection();
                return false;
          }
    
    //usesLocalFilePerTable() Retrieves whether this database uses a file for each table.
    @Override
    public boolean usesLocalFilePerTable() throws SQLException 
          {
            checkConnection();
                return false;
          }
    
    //supportsMixedCaseIdentifiers() Retrieves whether or not this database supports
    //mixed case unquoted SQL identifiers.
    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //supportsGetGeneratedKeys() Retrieves whether this database supports JDBC autogenerated
    //keys retrieval.
    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //storesUpperCaseIdentifiers() Retrieves whether or not this database treats mixed
    //case unquoted SQL identifiers as case insensitive and stores them in upper case.
    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException 
      {
        checkConnection();
          // Unquoted identifiers are reported as folded to upper case, and so are quoted ones, as
          // storesUpperCaseQuotedIdentifiers says. These case answers should stay
          // mutually consistent.
          return true;
      }
    
    //storesLowerCaseIdentifiers() Retrieves whether or not this database treats mixed
    //case unquoted SQL identifiers as case insensitive and stores them in lower case.
    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //storesMixedCaseIdentifiers() Retrieves whether or not this database treats mixed
    //case unquoted SQL identifiers as case insensitive and stores them in mixed case.
    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //supportsMixedCaseQuotedIdentifiers() Retrieves whether or not this database supports
    //mixed case quoted SQL identifiers.
    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
      {
        checkConnection();
          return false;
      }
    
    //storesUpperCaseQuotedIdentifiers() Retrieves whether or not this database treats
    //mixed case quoted SQL identifiers as case insensitive and stores them in upper case.
    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //storesLowerCaseQuotedIdentifiers() Retrieves whether or not this database treats
    //mixed case quoted SQL identifiers as case insensitive and stores them in lower case.
    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //storesMixedCaseQuotedIdentifiers() Retrieves whether or not this database treats
    //mixed case quoted SQL identifiers as case insensitive and stores them in mixed case.
    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //getIdentifierQuoteString() Retrieves the string used to quote SQL identifiers.
    @Override
    public String getIdentifierQuoteString() throws SQLException 
      {
        checkConnection();
          // This is a single double-quote character, used to quote identifiers such as "MyTable".
          return "\"";
      } 
    
    //getSQLKeywords() Retrieves a comma separated list of all of this database's SQL
    //keywords that are NOT also SQL92 keywords.
    @Override
    public String getSQLKeywords() throws SQLException 
      {
        checkConnection();
          // The keyword list comes from the server rather than from a constant here. The reply is
          // cast to String, so any other reply type fails with a ClassCastException.
          synchronized (connection.getMonitor()) {
          checkConnection();
          sendMethodRequestByID(connection, outputStream,
				      (short) 140, null);
          return (String)handlePrimitiveResponse(inputStream);
          }
      } 
    
    //getNumericFunctions() Retrieves a comma separated list of math functions available
    //with this database.
    @Override
    public String getNumericFunctions() throws SQLException 
      {
        checkConnection();
          return "+,-,*,/";
      } 
    
    //getStringFunctions() Retrieves a comma separated list of string functions available
    //with this database.
    @Override
    public String getStringFunctions() throws SQLException 
      {
        checkConnection();
          return "SUBSTRING,LENGTH,UPPER,LOWER,TRIM,POSITION";
      }
    
    //getSystemFunctions() Retrieves a comma separated list of system functions available
    //with this database.
    @Override
    public String getSystemFunctions() throws SQLException 
      {
        checkConnection();
          return "SYSDATE,USERID,CURRENT_SCHEMA,CURRENT_SESSION,CURRENT_USER,CURRENT_TRANSACTION,CURRENT_PATH";
      }
    
    //getTimeDateFunctions() Retrieves a comma separated list of time and date functions
    //available with this database.
    @Override
    public String getTimeDateFunctions() throws SQLException 
      {
        checkConnection();
          return "CURRENT_DATE,CURRENT_TIMESTAMP,CURRENT_TIME";
      } 
    
    //getSearchStringEscape() Retrieves the string that can be used to escape wildcard
    //characters.
    @Override
    public String getSearchStringEscape() throws SQLException 
      {
        checkConnection();
          // The Java literal is one backslash. For example, LIKE 'A\_B' with this escape matches
          // the literal text A_B rather than any character in the middle.
          return "\\";
      } 
    
    //getExtraNameCharacters() Retrieves all the "extra" characters that can be used in
    //unquoted identifier names (those beyond a-z, A-Z, 0-9 and _).
    @Override
    public String getExtraNameCharacters() throws SQLException 
      {
        checkConnection();
          return "#@$";
      } 
    
    //supportsAlterTableWithAddColumn() Retrieves whether this database supports "ALTER
    //TABLE" with add column.
    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException 
      {
        checkConnection();
          return true;
      }

    //supportsAlterTableWithDropColumn() Retrieves whether this database supports "ALTER
    //TABLE" with drop column.
    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsColumnAliasing() Retrieves whether this database supports column aliasing.
    @Override
    public boolean supportsColumnAliasing() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //nullPlusNonNullIsNull() Retrieves whether this database supports concatenations
    //between NULL and non-NULL values being NULL.
    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    /**
      supportsConvert() Retrieves whether this database supports the JDBC scalar function
      CONVERT for the conversion of one JDBC type to another.
    */
    @Override
    public boolean supportsConvert() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    /**
      supportsConvert(int,int) Retrieves whether this database supports the JDBC scalar
      function CONVERT for conversions between the JDBC types fromType and toType.
    */
    @Override
    public boolean supportsConvert(int fromType,int toType) throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //supportsTableCorrelationNames() Retrieves whether this database supports table
    //correlation names.
    @Override
    public boolean supportsTableCorrelationNames() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsDifferentTableCorrelationNames() Retrieves whether, when table correlation
    //names are supported, they are restricted to being different from the names of the
    //tables.
    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    //supportsExpressionsInOrderBy() Retrieves whether this database supports expressions
    //in ORDER BY lists.
    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsOrderByUnrelated() Retrieves whether this database supports using a column
    //that is not in the SELECT statement in an ORDER BY clause.
    @Override
    public boolean supportsOrderByUnrelated() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    //supportsGroupBy() Retrieves whether this database supports some form of GROUP BY
    //clause.
    @Override
    public boolean supportsGroupBy() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    //supportsGroupByUnrelated() Retrieves whether this database supports using a column
    //that is not in the SELECT statement in a GROUP BY clause.
    @Override
    public boolean supportsGroupByUnrelated() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    //supportsGroupByBeyondSelect() Retrieves whether this database supports using columns
    //not included in the SELECT statement in a GROUP BY clause provided that all of the
    //columns in the SELECT statement are included in the GROUP BY clause.
    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsLikeEscapeClause() Retrieves whether this database supports specifying a
    //LIKE escape clause.
    @Override
    public boolean supportsLikeEscapeClause() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsMultipleResultSets() Retrieves whether this database supports getting
    //multiple ResultSet objects from a single call to the method execute .
    @Override
    public boolean supportsMultipleResultSets() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsMultipleTransactions() Retrieves whether this database supports having
    //multiple transactions open at once (on different connections).
    @Override
    public boolean supportsMultipleTransactions() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    //supportsNonNullableColumns() Retrieves whether columns in this database may be
    //defined as non-nullable.
    @Override
    public boolean supportsNonNullableColumns() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    //supportsMinimumSQLGrammar() Retrieves whether this database supports the ODBC
    //Minimum SQL grammar.
    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    //supportsCoreSQLGrammar() Retrieves whether this database supports the ODBC Core
    //SQL grammar.
    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsExtendedSQLGrammar() Retrieves whether this database supports the ODBC
    //Extended SQL grammar.
    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsANSI92EntryLevelSQL() Retrieves whether this database supports the ANSI92
    //entry level SQL grammar.
    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    //supportsANSI92IntermediateSQL() Retrieves whether this database supports the ANSI92
    //intermediate SQL grammar supported.
    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    //supportsANSI92FullSQL() Retrieves whether this database supports the ANSI92 full
    //SQL grammar supported.
    @Override
    public boolean supportsANSI92FullSQL() throws SQLException 
      {
        checkConnection();
          return false;
      } 
    
    //supportsIntegrityEnhancementFacility() Retrieves whether this database supports
    //the SQL Integrity Enhancement Facility.
    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    //supportsOuterJoins() Retrieves whether this database supports some form of outer
    //join.
    @Override
    public boolean supportsOuterJoins() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    //supportsFullOuterJoins() Retrieves whether this database supports full nested
    //outer joins.
    @Override
    public boolean supportsFullOuterJoins() throws SQLException 
      {
        checkConnection();
          return false;
      } 
    
    //supportsLimitedOuterJoins() Retrieves whether this database provides limited support
    //for outer joins (for full support, use supportsFullOuterJoins ).
    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //getSchemaTerm() Retrieves the database vendor's preferred term for "schema".
    @Override
    public String getSchemaTerm() throws SQLException 
      {
        checkConnection();
          return "SCHEMA";
      } 
    
    //getProcedureTerm() Retrieves the database vendor's preferred term for "procedure".
    @Override
    public String getProcedureTerm() throws SQLException 
      {
        checkConnection();
          return "PROCEDURE";
      } 
    
    //getCatalogTerm() Retrieves the database vendor's preferred term for "catalog".
    @Override
    public String getCatalogTerm() throws SQLException 
      {
        checkConnection();
          return "CATALOG";
      } 
    
    //isCatalogAtStart() Retrieves whether a catalog appears at the start of a fully
    //qualified table name.
    @Override
    public boolean isCatalogAtStart() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //getCatalogSeparator() Retrieves the String that this database uses as the
    //separator between a catalog and table name.
    @Override
    public String getCatalogSeparator() throws SQLException 
      {
        checkConnection();
          return ".";
      } 
    
    //supportsSchemasInDataManipulation() Retrieves whether a schema name can be used
    //in a data manipulation statement.
    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsSchemasInProcedureCalls() Retrieves whether a schema name can be used in
    //a procedure call statement.
    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsSchemasInTableDefinitions() Retrieves whether a schema name can be used
    //in a table definition statement.
    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsSchemasInIndexDefinitions() Retrieves whether a schema name can be used in
    //an index definition statement.
    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    //supportsSchemasInPrivilegeDefinitions() Retrieves whether a schema name can be used
    //in a privilege definition statement.
    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //supportsCatalogsInDataManipulation() Retrieves whether a catalog name can be used
    //in a data manipulation statement.
    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //supportsCatalogsInProcedureCalls() Retrieves whether a catalog name can be used in
    //a procedure call statement.
    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //supportsCatalogsInTableDefinitions() Retrieves whether a catalog name can be used
    //in a table definition statement.
    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //supportsCatalogsInIndexDefinitions() Retrieves whether a catalog name can be used
    //in an index definition statement.
    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //supportsCatalogsInPrivilegeDefinitions() Retrieves whether a catalog name can be used
    //in a privilege definition statement.
    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //supportsPositionedDelete() Retrieves whether this database supports positioned DELETE
    //statements.
    @Override
    public boolean supportsPositionedDelete() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //supportsPositionedUpdate() Retrieves whether this database supports positioned UPDATE
    //statements.
    @Override
    public boolean supportsPositionedUpdate() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //supportsSelectForUpdate() Retrieves whether this database supports SELECT FOR UPDATE
    //statements.
    @Override
    public boolean supportsSelectForUpdate() throws SQLException 
      {
        checkConnection();
          return false;
      } 
    
    //supportsStoredProcedures() Retrieves whether this database supports stored procedure
    //calls that use the stored procedure escape syntax.
    @Override
    public boolean supportsStoredProcedures() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsSubqueriesInComparisons() Retrieves whether this database supports subqueries
    //in comparison expressions.
    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    //supportsSubqueriesInExists() Retrieves whether this database supports subqueries in
    //'exists' expressions.
    @Override
    public boolean supportsSubqueriesInExists() throws SQLException 
      {
        checkConnection();
          return true;
      } 
    
    //supportsSubqueriesInIns() Retrieves whether this database supports subqueries in
    //'in' expressions.
    @Override
    public boolean supportsSubqueriesInIns() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsSubqueriesInQuantifieds() Retrieves whether this database supports subqueries
    //in quantified expressions.
    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException 
      {
        checkConnection();
          return false;
      } 
    
    //supportsCorrelatedSubqueries() Retrieves whether this database supports correlated
    //subqueries.
    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsUnion() Retrieves whether this database supports SQL UNION.
    @Override
    public boolean supportsUnion() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //supportsUnionAll() Retrieves whether this database supports SQL UNION ALL.
    @Override
    public boolean supportsUnionAll() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsOpenCursorsAcrossCommit() Retrieves whether this database supports keeping
    //cursors open across commits.
    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //supportsOpenCursorsAcrossRollback() Retrieves whether this database supports keeping
    //cursors open across rollbacks.
    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    //supportsOpenStatementsAcrossCommit() Retrieves whether this database supports keeping
    //statements open across commits.
    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsOpenStatementsAcrossRollback() Retrieves whether this database supports keeping
    //statements open across rollbacks.
    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //getMaxBinaryLiteralLength() Retrieves the maximum number of hex characters this
    //database allows in an inline binary literal.
    @Override
    public  int getMaxBinaryLiteralLength() throws SQLException 
      {
        checkConnection();
          // 2 << 15 shifts 2 left by 15 bits: 2 * 32768 = 65536. The same value is used for the
          // character literal and statement length limits.
          return 2 << 15;
      }
    
    //getMaxCharLiteralLength() Retrieves the maximum number of characters this database
    //allows for a character literal.
    @Override
    public  int getMaxCharLiteralLength() throws SQLException 
      {
        checkConnection();
          return 2 << 15;
      }
    
    //getMaxColumnNameLength() Retrieves the maximum number of characters this database
    //allows for a column name.
    @Override
    public  int getMaxColumnNameLength() throws SQLException 
      {
        checkConnection();
          return 128;
      }
    
    //getMaxColumnsInGroupBy() Retrieves the maximum number of columns this database
    //allows in a GROUP BY clause.
    @Override
    public  int getMaxColumnsInGroupBy() throws SQLException 
      {
        checkConnection();
          // Under JDBC a maximum of 0 means there is no limit or it is unknown. Every getMax
          // method here that returns 0 reports that.
          return 0;
      }
    
    //getMaxColumnsInIndex() Retrieves the maximum number of columns this database
    //allows in an index.
    @Override
    public  int getMaxColumnsInIndex() throws SQLException 
      {
        checkConnection();
          return 0;
      }
    
    //getMaxColumnsInOrderBy() Retrieves the maximum number of columns this database
    //allows in an ORDER BY clause.
    @Override
    public  int getMaxColumnsInOrderBy() throws SQLException 
      {
        checkConnection();
          return 0;
      }
    
    //getMaxColumnsInSelect() Retrieves the maximum number of columns this database
    //allows in a SELECT list.
    @Override
    public  int getMaxColumnsInSelect() throws SQLException 
      {
        checkConnection();
          return 0;
      }
    
    //getMaxColumnsInTable() Retrieves the maximum number of columns this database
    //allows in a table.
    @Override
    public  int getMaxColumnsInTable() throws SQLException 
      {
        checkConnection();
          return 0;
      }
    
    //getMaxConnections() Retrieves how many active connections this database allows at
    //one time.
    @Override
    public  int getMaxConnections() throws SQLException 
      {
        checkConnection();
          return 0;
      }
    
    //getMaxCursorNameLength() Retrieves the maximum number of characters that this
    //database allows in a cursor name.
    @Override
    public  int getMaxCursorNameLength() throws SQLException 
      {
        checkConnection();
          return 0;
      }
    
    //getMaxIndexLength() Retrieves the maximum number of bytes this database allows for
    //an index, including all of the parts of the index.
    @Override
    public  int getMaxIndexLength() throws SQLException 
      {
        checkConnection();
          return 0;
      }
    
    //getMaxSchemaNameLength() Retrieves the maximum number of characters this database
    //allows for a schema name.
    @Override
    public  int getMaxSchemaNameLength() throws SQLException 
      {
        checkConnection();
          return 128;
      }
    
    //getMaxProcedureNameLength() Retrieves the maximum number of characters this database
    //allows for a procedure name.
    @Override
    public  int getMaxProcedureNameLength() throws SQLException 
      {
        checkConnection();
          return 128;
      }
    
    //getMaxCatalogNameLength() Retrieves the maximum number of characters this database
    //allows for a catalog name.
    @Override
    public  int getMaxCatalogNameLength() throws SQLException 
      {
        checkConnection();
          return 128;
      }
    
    //getMaxRowSize() Retrieves the maximum number of bytes this database allows in a
    //single row.
    @Override
    public  int getMaxRowSize() throws SQLException 
      {
        checkConnection();
          return 0;
      }
    
    //doesMaxRowSizeIncludeBlobs() Retrieves whether the return value for the method
    //getMaxRowSize includes SQL data types LONGVARCHAR and LONGVARBINARY .
    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException 
      {
        checkConnection();
          // This returns true even though getMaxRowSize reports 0, meaning no stated row size
          // limit.
          return true;
      }
    
    //getMaxStatementLength() Retrieves the maximum number of characters this database
    //allows in an SQL statement.
    @Override
    public  int getMaxStatementLength() throws SQLException 
      {
        checkConnection();
          return 2 << 15;
      }
    
    //getMaxStatements() Retrieves the maximum number of active statements to this database that can be open at the same time.
    @Override
    public  int getMaxStatements() throws SQLException 
      {
        checkConnection();
          return 0;
      }
    
    //getMaxTableNameLength() Retrieves the maximum number of characters this database
    //allows for a table name.
    @Override
    public  int getMaxTableNameLength() throws SQLException 
      {
        checkConnection();
          return 128;
      }
    
    //getMaxTablesInSelect() Retrieves the maximum number of tables this database allows
    //in a SELECT statement.
    @Override
    public  int getMaxTablesInSelect() throws SQLException 
      {
        checkConnection();
          return 0;
      }
    
    //getMaxUserNameLength() Retrieves the maximum number of characters this database
    //allows for a user name.
    @Override
    public  int getMaxUserNameLength() throws SQLException 
      {
        checkConnection();
          return 128;
      }
    
    //getDefaultTransactionIsolation() Retrieves this database's default transaction
    //isolation level.
    @Override
    public  int getDefaultTransactionIsolation() throws SQLException 
      {
	checkConnection();
	// The request and its reply share streams with the connection, so the send and the matching
	// read happen while holding the connection's monitor. Without it, another thread's request
	// could be written between them, and each thread would read the other's reply.
	synchronized (connection.getMonitor()) {
		// This is checked again once the monitor is held, because the connection may have been
		// released or invalidated while this thread waited. The check before the lock only fails
		// fast without taking the monitor.
		checkConnection();
		sendMethodRequestByID(connection, outputStream, (short) 116,null);
		// The reply must be an Integer. It is unboxed into the JDBC isolation constant returned to
		// the caller.
		return ((Integer)handlePrimitiveResponse(inputStream)).intValue();
	}
      }
    
    //supportsTransactions() Retrieves whether this database supports transactions.
    @Override
    public boolean supportsTransactions() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsTransactionIsolationLevel(int level) Retrieves whether this database
    //supports the given transaction isolation level.
    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException 
      {
        checkConnection();
          // Only the four standard isolation levels are accepted. TRANSACTION_NONE and any other
          // value give false.
          if ((level == Connection.TRANSACTION_SERIALIZABLE) || (level == Connection.TRANSACTION_REPEATABLE_READ) ||
              (level == Connection.TRANSACTION_READ_UNCOMMITTED) ||
              (level == Connection.TRANSACTION_READ_COMMITTED))
                return true;
          return false;
      }
    
    //supportsDataDefinitionAndDataManipulationTransactions() Retrieves whether this
    //database supports both data definition and data manipulation statements within
    // transactions
    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException 
      {
        checkConnection();
          return true;
      }
    
    //supportsDataManipulationTransactionsOnly() Retrieves whether this database supports
    //only data manipulation statements within transactions.
    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException 
      {
        checkConnection();
          return false;
      } 
    
    //dataDefinitionCausesTransactionCommit() Retrieves whether a data definition statement
    //within a transaction forces the transaction to commit.
    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException 
      {
        checkConnection();
          return false;
      } 
    
    /**
      dataDefinitionIgnoredInTransactions() Retrieves whether this database ignores a data
      definition statement within a transaction.
    */
    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    /*
      getProcedures(String catalog,String schemaPattern,String procedureNamePattern) Retrieves
      a description of the stored procedures available in the given catalog.
    */
    @Override
    public ResultSet getProcedures(String catalog,String schemaPattern,String procedureNamePattern) throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();
                Serializable args[] = new Serializable[3];
                args[0] = catalog; 
                args[1] = schemaPattern;
                args[2] = procedureNamePattern;

                // 117 is the method id the server dispatches on. The arguments travel as a
                // positional array, so their order (catalog, schema pattern, procedure name
                // pattern) must match what the server expects for this id.
                sendMethodRequestByID(connection, outputStream, (short) 117,args);
                int oid = handleJDBCObjectResponse(inputStream);
                // An object id of -10 from the server yields null instead of a result set. Callers
                // of this and every other catalog query in this class must allow a null return.
                if(oid==-10)
                        return null;
                // The result set is tied to the object id the server returned, and it reads
                // through the same streams as this metadata object and its connection.
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    /*
      getProcedureColumns(String catalog,String schemaPattern,String procedureNamePattern,
      String columnNamePattern) Retrieves a description of the given catalog's stored
      procedure parameter and result columns.
    */
    @Override
    public ResultSet getProcedureColumns(String catalog,String schemaPattern,String procedureNamePattern,String columnNamePattern) throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();
                Serializable args[] = new Serializable[4];
                args[0] = catalog; 
                args[1] = schemaPattern;
                args[2] = procedureNamePattern;
                args[3] = columnNamePattern;

                sendMethodRequestByID(connection, outputStream, (short) 118,args);
                int oid = handleJDBCObjectResponse(inputStream);
                if(oid==-10)
                        return null;
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    /*
      getTables(String catalog,String schemaPattern,String tableNamePattern,String[] types)
      Retrieves a description of the tables available in the given catalog.
    */
    @Override
    public ResultSet getTables(String catalog,String schemaPattern,String tableNamePattern,String[] types) throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();
                Object[] args = new Object[4];
                args[0] = catalog; 
                args[1] = schemaPattern;
                args[2] = tableNamePattern;
                // Element 3 carries the whole types array as one argument, not its entries, and a
                // null filter is sent as null. The array is therefore Object[] rather than
                // Serializable[].
                args[3] = types; //types is a String[]

                sendMethodRequestByID(connection, outputStream, (short) 119,args);
                int oid = handleJDBCObjectResponse(inputStream);
                if(oid==-10)
                        return null;
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    /*
      getSchemas() Retrieves the schema names available in this database.
    */
    @Override
    public ResultSet getSchemas() throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();

                sendMethodRequestByID(connection, outputStream, (short) 120,null);
                int oid = handleJDBCObjectResponse(inputStream);
                if(oid==-10)
                        return null;
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    /* getCatalogs()
      Retrieves the catalog names available in this database. 
    */
    @Override
    public ResultSet getCatalogs() throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();

                sendMethodRequestByID(connection, outputStream, (short) 121,null);
                int oid = handleJDBCObjectResponse(inputStream);
                if(oid==-10)
                        return null;
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    /* getTableTypes()
      Retrieves the table types available in this database.
    */
    @Override
    public ResultSet getTableTypes() throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();

                sendMethodRequestByID(connection, outputStream, (short) 122,null);
                int oid = handleJDBCObjectResponse(inputStream);

		if (oid== -10)
		    return null;
		
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    /* getColumns(String catalog,String schemaPattern,String tableNamePattern,String columnNamePattern)
      Retrieves a description of table columns available in the specified catalog. */
    
    @Override
    public ResultSet getColumns(String catalog,String schemaPattern,String tableNamePattern,String columnNamePattern) throws SQLException 
      {
		checkConnection();
		synchronized (connection.getMonitor()) {
			checkConnection();
			Serializable[] args = new Serializable[4];
			args[0] = catalog;
			args[1] = schemaPattern;
			args[2] = tableNamePattern;
			args[3] = columnNamePattern;

			sendMethodRequestByID(
				connection,
				outputStream,
				(short) 123,
				args);
			int oid = handleJDBCObjectResponse(inputStream);
			if (oid == -10)
				return null;
			return new netJDBCResultSet(connection, null, outputStream, inputStream, oid, true);
		}
	}

    /* getColumnPrivileges(String catalog,String schema,String table,String columnNamePattern)
      Retrieves a description of the access rights for a table's columns.
    */
    @Override
    public ResultSet getColumnPrivileges(String catalog,String schema,String table,String columnNamePattern) throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();
                Serializable args[] = new Serializable[4];
                args[0] = catalog; 
                args[1] = schema;
                args[2] = table;
                args[3] = columnNamePattern;

                sendMethodRequestByID(connection, outputStream, (short) 124,args);
                int oid = handleJDBCObjectResponse(inputStream);

		if (oid== -10)
		    return null;
		
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    /*
      getTablePrivileges(String catalog,String schemaPattern,String tableNamePattern)
      Retrieves a description of the access rights for each table available in a catalog.
    */
    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern,
		String tableNamePattern) throws SQLException {
		checkConnection();
		synchronized (connection.getMonitor()) {
			checkConnection();
			Serializable args[] = new Serializable[3];
			args[0] = catalog;
			args[1] = schemaPattern;
			args[2] = tableNamePattern;

			sendMethodRequestByID(
				connection,
				outputStream,
				(short) 125,
				args);
			int oid = handleJDBCObjectResponse(inputStream);

			if (oid == -10)
				return null;

			return new netJDBCResultSet(connection, null, outputStream, inputStream, oid, true);
		}
	}

    /*
      getBestRowIdentifier(String catalog,String schema,String table,int scope,boolean nullable)
      Retrieves a description of a table's optimal set of columns that uniquely identifies a row.
    */
    @Override
    public ResultSet getBestRowIdentifier(String catalog,String schema,String table,int scope, boolean nullable) throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();
                Serializable args[] = new Serializable[5];
                args[0] = catalog; 
                args[1] = schema;
                args[2] = table;
                // Primitive scope and nullable are boxed so they fit the object argument array,
                // with scope before nullable.
                args[3] = new Integer(scope);
                args[4] = new Boolean(nullable);

                sendMethodRequestByID(connection, outputStream, (short) 126,args);
                int oid = handleJDBCObjectResponse(inputStream);
                if(oid==-10)
                        return null;
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    /* getVersionColumns(String catalog,String schema,String table)
      Retrieves a description of a table's columns that are automatically updated
      when any value in a row is updated.
    */
    @Override
    public ResultSet getVersionColumns(String catalog,String schema,String table) throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();
                Serializable args[] = new Serializable[3];
                args[0] = catalog; 
                args[1] = schema;
                args[2] = table;

                sendMethodRequestByID(connection, outputStream, (short) 127,args);
                int oid = handleJDBCObjectResponse(inputStream);
                if(oid==-10)
                        return null;
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    /* getPrimaryKeys(String catalog,String schema,String table)
        Retrieves a description of a table's primary key columns.
    */
    @Override
    public ResultSet getPrimaryKeys(String catalog,String schema,String table) throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();
                Serializable args[] = new Serializable[3];
                args[0] = catalog; 
                args[1] = schema;
                args[2] = table;

                sendMethodRequestByID(connection, outputStream, (short) 128,args);
                int oid = handleJDBCObjectResponse(inputStream);
		if (oid== -10)
		    return null;
		
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    /*
      getImportedKeys(String catalog,String schema,String table) Retrieves a description
      of the primary key columns that are referenced by the given table's foreign key columns.
    */
    @Override
    public ResultSet getImportedKeys(String catalog,String schema,String table) throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();
                Serializable args[] = new Serializable[3];
                args[0] = catalog; 
                args[1] = schema;
                args[2] = table;

                sendMethodRequestByID(connection, outputStream, (short) 129,args);
                int oid = handleJDBCObjectResponse(inputStream);
                if(oid==-10)
                        return null;
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    /*
      getExportedKeys(String catalog,String schema,String table)
      Retrieves a description of the foreign key columns that reference the given table's
      primary key columns.
    */
    @Override
    public ResultSet getExportedKeys(String catalog,String schema,String table) throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();
                Serializable args[] = new Serializable[3];
                args[0] = catalog; 
                args[1] = schema;
                args[2] = table;

                sendMethodRequestByID(connection, outputStream, (short) 130,args);
                int oid = handleJDBCObjectResponse(inputStream);
		if (oid== -10)
		    return null;
					
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    /*
      getCrossReference(String parentCatalog,String parentSchema,String parentTable,
      String foreignCatalog,String foreignSchema,String foreignTable)
      Retrieves a description of the foreign key columns in the given foreign key table
      that reference the primary key or the columns representing a unique constraint of
      the parent table (could be the same or a different table).
    */
    @Override
    public ResultSet getCrossReference(String parentCatalog,String parentSchema,String parentTable,String foreignCatalog,String foreignSchema,String foreignTable) throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();
                // The three parent identifiers come first and the three foreign ones follow, so
                // swapping the groups reverses the relationship being asked about.
                Serializable args[] = new Serializable[6];
                args[0] = parentCatalog; 
                args[1] = parentSchema;
                args[2] = parentTable;
                args[3] = foreignCatalog; 
                args[4] = foreignSchema;
                args[5] = foreignTable;

                sendMethodRequestByID(connection, outputStream, (short) 131,args);
                int oid = handleJDBCObjectResponse(inputStream);
                if(oid==-10)
                        return null;
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);					
            }
      }

    /*  getTypeInfo()
      Retrieves a description of all the data types supported by this database. */
    @Override
    public ResultSet getTypeInfo() throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();

                sendMethodRequestByID(connection, outputStream, (short) 132,null);
                int oid = handleJDBCObjectResponse(inputStream);
                if(oid==-10)
                        return null;
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    /*  getIndexInfo(String catalog,String schema,String table,boolean unique,boolean approximate)
      Retrieves a description of the given table's indices and statistics.
    */
    @Override
    public ResultSet getIndexInfo(String catalog,String schema,String table,boolean unique, boolean approximate) throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();
                Serializable args[] = new Serializable[5];
                args[0] = catalog; 
                args[1] = schema;
                args[2] = table;
                // Unique is boxed before approximate, and the server reads them by position in
                // that order.
                args[3] = new Boolean(unique);
                args[4] = new Boolean(approximate);

                sendMethodRequestByID(connection, outputStream, (short) 133,args);
                int oid = handleJDBCObjectResponse(inputStream);
                if(oid==-10)
                        return null;
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    @Override
    public ResultSet getUDTs(String catalog,String schemaPattern,String typeNamePattern,int[] types) throws SQLException 
      {
            checkConnection();
            synchronized (connection.getMonitor()) {
                checkConnection();
                Object[] args = new Object[4];
                args[0] = catalog; 
                args[1] = schemaPattern;
                args[2] = typeNamePattern;
                // The int[] of type codes is sent as one element; a null array is passed on as
                // null.
                args[3] = types; 

                sendMethodRequestByID(connection, outputStream, (short) 134,args);
                int oid = handleJDBCObjectResponse(inputStream);
                if(oid==-10)
                        return null;
                return new netJDBCResultSet(connection, null, outputStream,
                                        inputStream, oid, true);
            }
      }

    /*  
      getConnection() Retrieves the connection that produced this metadata object.
    */
    @Override
    public Connection getConnection() throws SQLException  
      {
        checkConnection();
          // This returns the netJDBCConnection passed to the constructor, typed as a Connection.
          return connection;
      }

    /*  
      supportsBatchUpdates() Retrieves whether this database supports batch updates: the
      statements refuse addBatch, as the embedded driver's do.
    */
    @Override
    public boolean supportsBatchUpdates() throws SQLException 
      {
        checkConnection();
          return false;
      }
    
    /* supportsResultSetType(int type) Retrieves whether this database supports the given
       result set type.
    */
    @Override
    public boolean supportsResultSetType(int type) throws SQLException    
    {
	checkConnection();
	// Val starts false but is always overwritten inside the monitor, unless an exception
	// propagates first.
	boolean val=false;
	synchronized (connection.getMonitor()) {
		checkConnection();
		Serializable[] args = new Serializable[1];
		// The result set type is boxed as the only argument of request 135.
		args[0]=new Integer(type);
		sendMethodRequestByID(connection,
						 outputStream,
						  (short) 135,
						  args);
		// The reply must be a Boolean. Val stays false only until this line, because otherwise an
		// exception propagates.
		val=((Boolean) handlePrimitiveResponse(inputStream)).booleanValue();					  
		}
	
	return val;
				  
    }
    
    /*
      supportsResultSetConcurrency(int type,int concurrency) Retrieves whether this database
      supports the given concurrency type in combination with the given result set type.
    */
    @Override
    public boolean supportsResultSetConcurrency(int type,int concurrency) throws SQLException    
   {
	checkConnection();
	boolean val=false;
	synchronized (connection.getMonitor()) {
		checkConnection();
		Serializable[] args = new Serializable[2];
		// The type is placed before the concurrency; the server reads them by position.
		args[0]=new Integer(type);
		args[1]=new Integer(concurrency);
		sendMethodRequestByID(connection,
						 outputStream,
						  (short) 136,
						  args);
		val=((Boolean) handlePrimitiveResponse(inputStream)).booleanValue();					  
		}
	
	return val;				  
    }
    
    /*
    ownUpdatesAreVisible(int type) Retrieves whether for the given result set type,
    a result set's own updates are visible.
    */
    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException  
      {
        checkConnection();
          // Type codes other than the three ResultSet type constants fall through to false. The
          // same holds for the other switch-based visibility and detection methods below.
          switch(type)
            {
                case ResultSet.TYPE_FORWARD_ONLY: return true;
                case ResultSet.TYPE_SCROLL_INSENSITIVE: return true;
                case ResultSet.TYPE_SCROLL_SENSITIVE: return false;
            }
            return false;
      }

    /*
      ownDeletesAreVisible(int type) Retrieves whether for the given result set type,
      a result set's own deletes are visible.
    */
    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException  
      {
        checkConnection();
          switch(type)
      {
        case ResultSet.TYPE_FORWARD_ONLY: return true;
        case ResultSet.TYPE_SCROLL_INSENSITIVE: return true;
        case ResultSet.TYPE_SCROLL_SENSITIVE: return false;
      }
            return false;
      }

    /*
      ownInsertsAreVisible(int type) Retrieves whether for the given result set type,
      a result set's own inserts are visible.
    */
    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException  
      {
        checkConnection();
          switch(type)
            {
                case ResultSet.TYPE_FORWARD_ONLY: return true;
                case ResultSet.TYPE_SCROLL_INSENSITIVE: return false;
                case ResultSet.TYPE_SCROLL_SENSITIVE:  return false;
            }
            return false;
      }

    /*
      othersUpdatesAreVisible(int type) Retrieves whether updates made by others are visible
      for the given result set type.
    */
    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException  
      {
        checkConnection();
          return false;
      }

    /*
      othersDeletesAreVisible(int type) Retrieves whether deletes made by others are visible
      for the given result set type.
    */
    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException  
      {
        checkConnection();
          return false;
      }

    /*
      othersInsertsAreVisible(int type) Retrieves whether inserts made by others are visible
      for the given result set type.
    */
    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException  
      {
        checkConnection();
          return false;
      }

    /*
      updatesAreDetected(int type) Retrieves whether or not a visible row update can be
      detected by calling the method ResultSet.rowUpdated .
    */
    @Override
    public boolean updatesAreDetected(int type) throws SQLException  
      {
        checkConnection();
          switch(type)
            {
                case ResultSet.TYPE_FORWARD_ONLY: return true;
                case ResultSet.TYPE_SCROLL_INSENSITIVE: return true;
          case ResultSet.TYPE_SCROLL_SENSITIVE: return false;
            }
            return false;
      }

    /*
      deletesAreDetected(int type) Retrieves whether or not a visible row delete can be
      detected by calling the method ResultSet.rowDeleted .
    */
    @Override
    public boolean deletesAreDetected(int type) throws SQLException  
      {
        checkConnection();
          switch(type)
            {
                case ResultSet.TYPE_FORWARD_ONLY: return true;
                case ResultSet.TYPE_SCROLL_INSENSITIVE: return true;
          case ResultSet.TYPE_SCROLL_SENSITIVE: return false;
            }
            return false;
      }

    /*
      insertsAreDetected(int type) Retrieves whether or not a visible row insert can be
      detected by calling the method ResultSet.rowInserted .
    */
    @Override
    public boolean insertsAreDetected(int type) throws SQLException  
      {
        checkConnection();
          switch(type)
            {
                // Inserts are reported as undetectable for every result set type, and unknown
                // types also give false.
                case ResultSet.TYPE_FORWARD_ONLY: return false;
                case ResultSet.TYPE_SCROLL_INSENSITIVE: return false;
          case ResultSet.TYPE_SCROLL_SENSITIVE: return false;
            }
            return false;
      }

    /*
      supportsSavepoints() Retrieves whether this database supports savepoints.
    */
    @Override
    public boolean supportsSavepoints() throws SQLException
      {
        checkConnection();
          return true;
      }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
	checkConnection();
	return false;
    }

    /*  supportsMultipleOpenResults() Retrieves whether it is possible to have multiple
       ResultSet objects returned from a CallableStatement at the same time.
    */
	@Override
	public boolean supportsMultipleOpenResults() throws SQLException {
	checkConnection();
	return false;
    }

    /*
      supportsStatementPooling() Retrieves whether this database supports statement
       pooling.
    */
    @Override
    public boolean supportsStatementPooling() throws SQLException   
      {
        checkConnection();
          return false;
      }

    /*
      getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
      Retrieves a description of the user-defined type (UDT) hierarchies defined
      in a particular schema in this database. 
    */
 public ResultSet getSuperTypes(
		String catalog, 
		String schemaPattern,
		String typeNamePattern) throws SQLException
    {
      checkConnection();
      synchronized (connection.getMonitor()) {
	checkConnection();
	Object[] args = new Object[3];
	args[0] = catalog; 
	args[1] = schemaPattern;
	args[2] = typeNamePattern;

	sendMethodRequestByID(connection, outputStream, (short) 137, args);
	int oid = handleJDBCObjectResponse(inputStream);
	if (oid== -10)
	    return null;
		
	return new netJDBCResultSet(connection, null, outputStream,	inputStream, oid, true);
      }
    }

/*
  getSuperTables(String catalog, String schemaPattern,String tableNamePattern)
  Retrieves a description of the table hierarchies defined in a particular schema in this database.
*/
 public ResultSet getSuperTables(
		String catalog, 
		String schemaPattern,
		String tableNamePattern) throws SQLException
    {
      checkConnection();
      synchronized (connection.getMonitor()) {
	      checkConnection();
	      Object[] args = new Object[3];
	      args[0] = catalog; 
	      args[1] = schemaPattern;
	      args[2] = tableNamePattern;
	      sendMethodRequestByID(connection, outputStream, (short) 138, args);
	      int oid = handleJDBCObjectResponse(inputStream);
	      if (oid== -10)
		  return null;
		
	      return new netJDBCResultSet(connection, null, outputStream,	inputStream, oid, true);
      }
    }

/*
  Retrieves a description of the given attribute of the given type for a user-defined type (UDT) that is available
  in the given schema and catalog.
*/
public ResultSet getAttributes(
		String catalog, 
		String schemaPattern,
		String typeNamePattern,
		String attributeNamePattern) throws SQLException
    {
      checkConnection();
      synchronized (connection.getMonitor()) {
	      checkConnection();
	      Object[] args = new Object[4];

	      args[0] = catalog; 
	      args[1] = schemaPattern;
	      args[2] = typeNamePattern;
	      args[3] = attributeNamePattern;
	      sendMethodRequestByID(connection, outputStream, (short) 139, args);
	      int oid = handleJDBCObjectResponse(inputStream);
	      if (oid== -10)
		  return null;
		
	      return new netJDBCResultSet(connection, null, outputStream, inputStream, oid, true);
      }
  }

  public boolean supportsResultSetHoldability(int holdability) throws SQLException{
	  checkConnection();
	  boolean supported = false;
	  // Both standard holdability constants are accepted. Any other value gives false.
	  if (holdability== ResultSet.HOLD_CURSORS_OVER_COMMIT){
		supported = true;
	  }else if (holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT){
		supported= true;
	  }
	  return supported;
  }

  public int getResultSetHoldability()throws SQLException{
	  checkConnection();
	  //Default holdability: cursors are closed at commit.
	
       return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  public int getDatabaseMajorVersion() throws SQLException{
	checkConnection();
  return jdbcConstants.majorVersion;
  }

  public int getDatabaseMinorVersion() throws SQLException{
	checkConnection();
  return jdbcConstants.minorVersion;
  }

  /**
   * Together with getJDBCMinorVersion this reports JDBC 3.0.
   */
  public int getJDBCMajorVersion() throws SQLException{
	checkConnection();
	return 3;
  }

  public int getJDBCMinorVersion() throws SQLException{
	checkConnection();
	return 0;
  }

  /**
   * DatabaseMetaData.sqlStateSQL reports that SQLSTATE values follow the SQL standard convention
   * rather than the X/Open one.
   */
  public int getSQLStateType() throws SQLException{
	checkConnection();
	return DatabaseMetaData.sqlStateSQL;
  }

  public boolean locatorsUpdateCopy() throws SQLException{
	checkConnection();
	return true;
  }

	/**
	 * This drops the references only and does not close the streams. Afterwards checkConnection
	 * throws on every public method except getDriverMajorVersion and getDriverMinorVersion, which
	 * never check.
	 */
	void releaseResources()
    {
		outputStream=null;
		inputStream=null;
		driver=null;
		connection=null;
    }

    /**
     * Every public method runs this first, except the two driver version getters. A null
     * connection means releaseResources has run, so the call fails with the SQLException built
     * from dbexcpException code 2003 instead of answering from constants. Otherwise the
     * connection's own validate() decides whether the call may go on.
     */
    private void checkConnection() throws SQLException 
	{
		if (connection == null) throw new dbexcpException(dbexcpException.dbexcpNoConnectionExists).getSQLException();
		connection.checkNotClosed();
	}

    /**
     * JDBC 4.1; the feature is not supported.
     */
    public boolean generatedKeyAlwaysReturned() throws SQLException
	{
		throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "generatedKeyAlwaysReturned()").getSQLException();
	}

    /**
     * JDBC 4.1; the feature is not supported.
     */
    public ResultSet getPseudoColumns(String catalog, String schemaPattern,
                                      String tableNamePattern, String columnNamePattern)
        throws SQLException
	{
		throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getPseudoColumns(String,String,String,String)").getSQLException();
	}

    // JDBC 4.0 methods; the features are not supported.

    public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException
	{
		throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getRowIdLifetime()").getSQLException();
	}

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
	{
		throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getSchemas(String,String)").getSQLException();
	}

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
	{
		throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "supportsStoredFunctionsUsingCallSyntax()").getSQLException();
	}

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException
	{
		throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "autoCommitFailureClosesAllResultSets()").getSQLException();
	}

    public ResultSet getClientInfoProperties() throws SQLException
	{
		throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getClientInfoProperties()").getSQLException();
	}

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
	{
		throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getFunctions(String,String,String)").getSQLException();
	}

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException
	{
		throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getFunctionColumns(String,String,String,String)").getSQLException();
	}

    public <T> T unwrap(Class<T> iface) throws SQLException
	{
		throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "unwrap(Class)").getSQLException();
	}

    public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "isWrapperFor(Class)").getSQLException();
	}
}
