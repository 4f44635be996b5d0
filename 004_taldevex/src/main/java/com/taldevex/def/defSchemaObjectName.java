/*
 * Holds a schema-qualified object name as two parse tokens. When not given, the schema comes from
 * the current session and the object is a shared empty token. equals and hashCode both combine the
 * two tokens.
 */
package com.taldevex.def;

import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

public class defSchemaObjectName implements defISchemaObjectName {

  private int m_HashCode = 0;
  private parseToken m_ObjectName;
  private parseToken m_SchemaName;
  private static parseToken m_DefaultSchema;
  private static parseToken m_DefaultObject;

  static {
    // Every instance built without an object name shares this one token, so callers should replace
    // it with setObjectName rather than change its value.
    m_DefaultObject = new parseToken();
    m_DefaultObject.setStringValue("");
  }

  public defSchemaObjectName() {
    m_SchemaName = new parseToken();
    // The schema is read from the current session when the object is constructed.
    m_SchemaName.setStringValue(getSessionManager().getCurrentSession().getSchemaName());
    m_ObjectName = m_DefaultObject;
  }

  public defSchemaObjectName(parseToken schema) {
    m_SchemaName = schema;
    m_ObjectName = m_DefaultObject;
  }

  public boolean equals(Object obj) {
    defSchemaObjectName that = (defSchemaObjectName) obj;
    // Two names are equal only when both the object tokens and the schema tokens compare equal.
    return getObjectName().equals(that.getObjectName()) && getSchemaName().equals(that.getSchemaName());    
  }

  public parseToken getObjectName() {
    return m_ObjectName;
  }

  public parseToken getSchemaName() {
    return m_SchemaName;
  }

  public int hashCode() {
    // Zero marks "not yet computed", so a sum of exactly 0 is recomputed on every call. Otherwise
    // the first result is kept, even if a setter later replaces a token.
    if (m_HashCode == 0) {
      m_HashCode = getSchemaName().hashCode() + getObjectName().hashCode();
    }
    return m_HashCode;
  }

  public void setObjectName(parseToken obj) {
    m_ObjectName = obj;
  }

  public void setSchemaName(parseToken sch) {
    m_SchemaName = sch;
  }

  private static sessionManager getSessionManager() {
    return sessionManager.getSessionManager();
  }

}
