/*
 * Holds a CREATE SCHEMA request filled in by the parser and, on execute, records it in the system
 * catalog. The parser sets the schema name, authorization, path and locale codes through the
 * setters. execute then checks that the owner and every path schema exist, inserts a schemata row,
 * prepends the schema to the owner's default path when their names match, and points the current
 * session at the new schema. The locale codes start from the configured properties and are
 * replaced by any codes given in the statement.
 */
package com.taldevex.cschema;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.def.defSchema;
import com.taldevex.def.defSchemaName;
import com.taldevex.def.defUserName;
import com.taldevex.dt.dtDateTime;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatCatalog;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatUsers;

import java.util.Locale;

public class cschemaCommand extends commandDDL
{
  private defSchema m_Schema;
  private String m_LanguageCode;
  private String m_CountryCode;

  public cschemaCommand()
    throws dbexcpException
  {
    m_Schema = new defSchema();
    // These property defaults may be null; execute stores a null code as an empty string and then
    // sets no Locale.
    m_LanguageCode = dbgaProperties.getPropertiesLocaleLanguage();
    m_CountryCode  = dbgaProperties.getPropertiesLocaleCountry();
  }

  public void execute()
    throws dbexcpException
  {
    validate();

    String schemaName = getSchemaName();
    int userId = syscatStatic.getUserId(getAuthorization(), getSchemaDatabaseName());
    // This call comes before the insert, so it runs even when the insert later fails because the
    // schema exists.
    int systemCatalogId = syscatHeaderPageStatic.incrementNextSystemCatalogId();
    dtDateTime creationTime = new dtDateTime();

    syscatCatalog catalogObj = new syscatSchemata(
      schemaName,
      userId,
      systemCatalogId,
      creationTime.getCurrentTimestamp(),
      getSchemaPath(),
      null == m_CountryCode ? "" : m_CountryCode,
      null == m_LanguageCode ? "" : m_LanguageCode);

    // A Locale is set only when both codes are known, with the language lowercased and the country
    // uppercased: codes "EN" and "us" give Locale("en", "US").
    if ( null != m_CountryCode && null != m_LanguageCode )
    {
      m_Schema.setLocale( new Locale( m_LanguageCode.toLowerCase(), m_CountryCode.toUpperCase() ) );
    }

    // A false result from insertRow is reported as an existing schema, with the schema name as the
    // only message argument.
    if (!catalogObj.insertRow())
    {
      Object[] messageArguments = new Object[1];
      messageArguments[0] = getSchemaName();
      throw new dbexcpException(dbexcpException.dbexcpSchemaAlreadyExists, messageArguments);
    }

    // Only a schema named like its owner, ignoring case, goes into that user's stored default
    // path.
    if (getAuthorization().equalsIgnoreCase(getSchemaName()))
    {
      updateDefaultPath();
    }

    // The path is saved before the new schema is added, so the saved copy is the path as it was
    // before this command.
    getSessionManager().getCurrentSession().saveCurrentPath();

    getSessionManager().getCurrentSession().setSchemaName(getSchemaName());
    getSessionManager().getCurrentSession().addCurrentPath(getSchemaName());
  }

  public String getAuthorization()
  {
    return m_Schema.getSchemaAuthorization().getUserName().getStringValue();
  }

  public int getCommandId()
  {
    return commandConstants.CSCHEMA;
  }

  public String getSchemaDatabaseName()
  {
    return m_Schema.getSchemaName().getDatabaseName().getStringValue();
  }

  public String getSchemaName()
  {
    return m_Schema.getSchemaName().getSchemaName().getStringValue();
  }

  /**
   * Path entries may be defSchemaName objects from the statement or plain strings, such as a path
   * copied from the session, and are joined with ", ". Entries SYS and APP give "SYS, APP", and an
   * empty path gives "".
   */
  public String getSchemaPath() throws dbexcpException
  {
    collxnIEnumerator pathEnum = null;
    String path = new String("");
    pathEnum = m_Schema.getSchemaPath().elements();

    while (pathEnum.hasMoreElements())
    {
      Object path2 = pathEnum.nextElement();

      String schemaName = "";

      if (path2 instanceof defSchemaName)
      {
        schemaName = ((defSchemaName)path2).getSchemaName().getStringValue();
      }
      else
      {
        schemaName = (String)path2;
      }

      if (!path.equals(""))
      {
        path = path + ", ";
      }

      path = path + schemaName;
    }
    return path;
  }

  public void setSchemaName(defSchemaName name)
    throws dbexcpException
  {

    parseToken tokenDBName = new parseToken();
    tokenDBName.setStringValue(getSessionManager().getCurrentSession().getDatabaseName());
    // The name's database part is always replaced by the session's database, and the passed object
    // itself is changed.
    name.setDatabaseName(tokenDBName);

    m_Schema.setSchemaName(name);
  }

  public void setSchemaPath(collxnVector path)
  {
    m_Schema.setSchemaPath(path);
  }

  public void setAuthorization(defUserName name)
  {
    m_Schema.setAuthorization(name);
  }

  public final void setCountryCode( String countryCode )
  {
    // Codes are uppercased when stored, and a null argument throws NullPointerException.
    m_CountryCode = countryCode.toUpperCase();
  }

  public final void setLanguageCode( String lc )
  {
    m_LanguageCode = lc.toUpperCase();
  }

  private sessionManager getSessionManager()
  {
    return sessionManager.getSessionManager();
  }


  // the lookups fail with an exception if the user or a path schema does not exist
  private void validate() throws dbexcpException
  {
    syscatStatic.getUser(getSchemaDatabaseName(), getAuthorization());

    collxnIEnumerator pathEnum = null;
    pathEnum = m_Schema.getSchemaPath().elements();

    while (pathEnum.hasMoreElements())
    {
      Object path2 = pathEnum.nextElement();

      String schemaName = "";

      if (path2 instanceof defSchemaName)
      {
        schemaName = ((defSchemaName)path2).getSchemaName().getStringValue();
      }
      else
      {
        schemaName = (String)path2;
      }

      // Each entry is read the same way as in getSchemaPath, so every schema named in the path
      // must already exist.
      syscatStatic.getSchema(schemaName);
    }
  }

  private void updateDefaultPath() throws dbexcpException
  {
    syscatUsers user =
      syscatStatic.getUser(getSchemaDatabaseName(), getAuthorization());

    // The schema goes in front of the existing path: schema "sales" with default path "SYS" gives
    // "SALES, SYS".
    user.putDefaultPath(getSchemaName().toUpperCase() + ", " + user.getDefaultPath());
    user.updateRow();
  }
}
