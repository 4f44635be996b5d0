package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * The <b>defISchemaObjectName</b> defines the base schema object
 * Supports only the schema object's name.
 *
 */
public interface defISchemaObjectName {

  /**
   * Get the schema name.
   * @return a schema name defined as a token.
   */
  public parseToken getSchemaName();

  /**
   * Get the schema object's name.
   * @return a schema object's name defined as a token.
   */
  public parseToken getObjectName();

  /**
   * Set the schema name.
   * @param schemaName a schema name defined as a token.
   */
  public void setSchemaName(parseToken schemaName);

  /**
   * Set the schema object's name.
   * @param objectName a schema object's name defined as a token.
   */
  public void setObjectName(parseToken objectName);

  /** 
   * hashCode must be implemented so these objects can be used as hash keys
   */
  public int hashCode();
  
  /** 
   * equals must be implemented so these objects can be used as hash keys
   */
  public boolean equals(Object hashtableKey);
  
  
}
