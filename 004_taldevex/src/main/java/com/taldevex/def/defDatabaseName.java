package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * This class is an object used to hold on to definitional database
 * name information.
 *
 */
public class defDatabaseName {

  private parseToken m_DatabaseName;

  /**
   * Constructs an empty database name definition.
   */
  public defDatabaseName() {
    // Stays null until addDatabaseName is called or the token constructor is used.
    m_DatabaseName = null;
  }

  /**
   * Constructs a database name definition from the token given.
   * @param databaseName parseToken
   */
  public defDatabaseName(parseToken databaseName) {
    m_DatabaseName = databaseName;
  }

  /**
   * Sets the token that contains the unbound database name
   * @param databaseName parseToken
   */
  public void addDatabaseName(parseToken databaseName) {
    // Replaces any earlier name rather than adding to it.
    m_DatabaseName = databaseName;
  }

  /**
   * Gets the token that contains the unbound database name
   * @return parseToken that contains the unbound database name
   */
  public parseToken getDatabaseName() {
    return m_DatabaseName;
  }

}
