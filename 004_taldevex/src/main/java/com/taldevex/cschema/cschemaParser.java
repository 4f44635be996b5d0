/*
 * Reads the CREATE SCHEMA text after the schema name and fills a cschemaCommand. AUTHORIZATION and
 * PATH may come in either order, and each may appear at most once. A clause left out takes its
 * value from the current session: the session's user name and database stand in for a missing
 * authorization, and the session's current path for a missing path. An optional COUNTRY/LANGUAGE
 * locale clause then follows.
 */
package com.taldevex.cschema;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defUserName;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

public class cschemaParser extends parseDDL
{
  public void parseCommand()
    throws dbexcpException
  {
    cschemaCommand cmd = new cschemaCommand();
    setCommand(cmd);

    // setSchemaName replaces the parsed database part with the current session's database.
    cmd.setSchemaName(parseSchemaName());

    if (parseOptionalTerm(PARSE_TYPE_AUTHORIZATION))
    {
      cmd.setAuthorization(parseUserName());

      if (parseOptionalTerm(PARSE_TYPE_PATH))
      {
        cmd.setSchemaPath(parseSchemaPath());
      }
      else
      {
        // Here PATH may only come right after AUTHORIZATION; the reverse order is handled by the
        // next branch.
        cmd.setSchemaPath(getSessionManager().getCurrentSession().getCurrentPath());
      }

      parseLocale( cmd );
    }
    else if (parseOptionalTerm(PARSE_TYPE_PATH))
    {
      cmd.setSchemaPath(parseSchemaPath());

      if (parseOptionalTerm(PARSE_TYPE_AUTHORIZATION))
      {
        cmd.setAuthorization(parseUserName());
      }
      else
      {
        /*
         * If PATH was specified and AUTHORIZATION is not
         * specified, then use the authorization from
         * the current session.
         */
        parseToken tokenDBName = new parseToken();
        parseToken tokenUserName = new parseToken();

        tokenDBName.setStringValue(getSessionManager().getCurrentSession().getDatabaseName());
        tokenUserName.setStringValue(getSessionManager().getCurrentSession().getUserName());
        defUserName defUserName = new defUserName(tokenDBName, tokenUserName);
        cmd.setAuthorization(defUserName);
      }

      parseLocale( cmd );
    }
    else
    {
      // The locale is read before the defaults are filled in; filling the defaults reads no
      // tokens, so this order does not change what is parsed.
      parseLocale( cmd );
      /*
       * Uses the authorization and the current path of the current
       * session if AUTHORIZATION and PATH are not specified.
       */
      parseToken tokenDBName = new parseToken();
      parseToken tokenUserName = new parseToken();

      tokenDBName.setStringValue(getSessionManager().getCurrentSession().getDatabaseName());
      tokenUserName.setStringValue(getSessionManager().getCurrentSession().getUserName());
      defUserName defUserName = new defUserName(tokenDBName, tokenUserName);
      cmd.setAuthorization(defUserName);
      cmd.setSchemaPath(getSessionManager().getCurrentSession().getCurrentPath());
    }
  }

  private sessionManager getSessionManager()
  {
    return sessionManager.getSessionManager();
  }

  void parseLocale( cschemaCommand cmd )
    throws dbexcpException
  {
    // Without this clause the command keeps the locale codes it read from the properties when it
    // was created.
    if ( parseOptionalTerm( PARSE_TYPE_COUNTRY ) )
    {
      // The country code comes first, then term PARSE_TYPE_LANGUAGE, then the language code.
      cmd.setCountryCode( parseLocaleCode() );
      parseMandatoryTerm( PARSE_TYPE_LANGUAGE );
      cmd.setLanguageCode( parseLocaleCode() );
    }
  }
}
