package com.taldevex.dbexcp;

import com.taldevex.database.database;
import com.taldevex.dbga.dbgaConfigConstants;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.SQLMessageTable;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * PointBase Exception
 * <p>
 * Each error code is associated with an entry of the SQL message table
 * holding its SQL state and message format.
 * <p>
 * Use this class to create jdbc wrapper exceptions to bubble up
 * decendent exceptions to the JDBC layer.
 *
 * @product PointBase
 */

public class dbexcpException extends Exception implements dbexcpConstants, dbgaConfigConstants {

  private String sqlMessage;
  private String sqlState;
  private int errorCode;

  private static Hashtable errorTable = new Hashtable();

  static {
    // The table is keyed by column 0 of each message row and maps to the whole row, so column 1 is
    // read as SQL state and column 2 as the format.
    int x, y = SQLMessageTable.m_SQLMessages.length;
    for (x = 0; x < y; x++)
      errorTable.put(SQLMessageTable.m_SQLMessages[x][0], SQLMessageTable.m_SQLMessages[x]);
  }

  /**
   * Create a new PointBaseException for a single prameter resource String
   */
  public dbexcpException(int errorCode) {
    // The code text is the exception message until loadErrorEntry fills the SQL message, state and
    // code fields.
    super(String.valueOf(errorCode));
    Object[] args = { "" };
    // A single empty argument lets a format with one placeholder still render; an unknown code
    // leaves all three fields unset (zero code, null state and message).
    loadErrorEntry(errorCode, args);
  }

  /**
   * Create a new PointBaseException for a single String parameter contained
   * in a String[0] object
   *
   * @param errorCode int errorCode value
   * @param arg0 OK to pass in a null. Resource String must have no parameters
   */
  public dbexcpException(int errorCode, String arg0) {
    super(String.valueOf(errorCode));
    Object[] args = { arg0 };
    loadErrorEntry(errorCode, args);
  }


  /**
   * Create a new PointBaseException for a single prameter resource String
   * contained in a String[] object
   */
  public dbexcpException(int errorCode, Object[] args) {
    super(String.valueOf(errorCode));
    loadErrorEntry(errorCode, args);
  }

  /**
   * Create a new PointBaseException for a unknown String Exception.
   * Bubbles up a decendent Exception message.
   */
  public dbexcpException(int errorCode, String sqlMessage, String sqlState, int dbErrCode) {
    // The message and stored error code come from dbErrCode; the errorCode argument is not used by
    // this constructor.
    super(String.valueOf(dbErrCode));
    this.errorCode = dbErrCode;
    // Both strings are trimmed here, so a null message or state throws NullPointerException
    // instead of building the exception.
    this.sqlMessage = sqlMessage.trim(); // private message string !!
    this.sqlState = sqlState.trim(); // private sql state error !!
  }

  /**
   * Create a new PointBaseException for a unknown String Exception.
   * Bubbles up a decendent Exception message.
   */
  public dbexcpException(int errorCode, String arg0, Exception causedBy) {
    // The cause is kept on the Throwable chain, but only the formatted message, state and code
    // reach the SQLException built later.
    super(String.valueOf(errorCode), causedBy);
    Object[] args = { arg0 };
    loadErrorEntry(errorCode, args);
  }

  /**
   * Get the PointBase specific error code.
   */
  public int getErrorCode() {
    return errorCode;
  }

  /**
   * Get the PointBase SQLError message intended for end user.
   */
  public String getSQLMessage() {
    return sqlMessage;
  }

  /**
   * Get the XOPEN SQLState error code.
   */
  public String getSQLState() {
    return sqlState;
  }

  /**
   * Create a new javasql.SQLException intended for jdbc layer.
   */
  public SQLException getSQLException() {
        try {
	    // Debug logging is best effort: any failure while reading the session or its properties is
	    // swallowed so the SQLException is still returned.
	    database db = sessionManager.getCurrentDatabase();
	    if (db != null && db.getDbProps().getBooleanValue("debug.log"))
	    sessionManager.printDebugInfo("   EXCEPTION: " +
                            	getErrorCode() + " " + getSQLMessage());
        } catch (Throwable t) {}

        // Fields are null or zero here when the error code was absent from the table.
        return new SQLException(sqlMessage, sqlState, errorCode);
 
    
  }

  public String toString(){
    return getErrorCode() + ": " + getSQLMessage();
  }

  /**
   * Check the Error Table if the error code actually exists.
   */
  private void loadErrorEntry(int anErrorCode, Object[] args) {
    // The key is boxed as an Integer, so a match needs column 0 of the message table to hold
    // Integer values, not strings.
    Object[] errorEntry = (Object[])errorTable.get(new Integer(anErrorCode));
    if (errorEntry == null) {
      System.out.println("INTERNAL ERROR: Unable to find Error Code: " + anErrorCode + " In Error Table.");
    } else {
      this.errorCode = anErrorCode;
      this.sqlState = (String)errorEntry[1];
      // MessageFormat rules apply: a doubled single quote in the format prints one quote, and
      // placeholders beyond args stay as literal text.
      this.sqlMessage = MessageFormat.format((String)errorEntry[2], args);
    }
  }

  private String parseSecondToken(String theString) {
    StringTokenizer st = new StringTokenizer(theString, ",", false);
    // Throws NoSuchElementException when the string has fewer than two comma-separated tokens.
    st.nextToken(); //skip over the first token.
    String token = null;
    return st.nextToken();
  }

  private void printTrace(){
    try {
      // The exception is thrown only to print the current call stack.
      throw new Exception();
    } catch (Exception exc){
      System.out.println("dbexcpEx ");
      exc.printStackTrace();
    }
  }

} //dbexcpException
