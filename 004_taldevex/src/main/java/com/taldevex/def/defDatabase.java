package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * This keeps the definitional information about a database: an identifier
 * of the database and its location path.
 *
 */
public class defDatabase {

  private defDatabaseName m_DatabaseName;
  private parseToken m_LocationPath;

  /**
   * Constructs an empty database definition.
   */
  public defDatabase() {
    // Both stay null until set, so the getters return null before that.
    m_DatabaseName = null;
    m_LocationPath = null;
  }

  /**
   * Constructs a database definition from the values given.
   * @param databaseName defDatabaseName
   * @param locationPath parseToken
   */
  public defDatabase(defDatabaseName databaseName, parseToken locationPath) {
    m_DatabaseName = databaseName;
    // Keeps the caller's objects by reference; nothing is copied.
    m_LocationPath = locationPath;
  }

  /**
   * Gets the database name
   * @return defDatabaseName
   */
  public defDatabaseName getDatabaseName() {
    return m_DatabaseName;
  }

  /**
   * Gets the token that contains the unbound location path
   * @return parseToken that contains the unbound location path
   */
  public parseToken getLocationPath() {
    return m_LocationPath;
  }

  /**
   * Set the database name
   * @param databaseName defDatabaseName
   */
  public void setDatabaseName(defDatabaseName databaseName) {
    m_DatabaseName = databaseName;
  }

  /**
   * Set the location path
   * @param locationPath parseToken
   */
  public void setLocation(parseToken locationPath) {
    // Sets the value read by getLocationPath.
    m_LocationPath = locationPath;
  }
}
