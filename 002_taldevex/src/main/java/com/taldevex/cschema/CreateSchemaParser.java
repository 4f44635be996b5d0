/*
 * Turns CREATE SCHEMA tokens into a CreateSchemaCommand. The schema element is read first. Then
 * comes either an explicit authorization clause or one built from the current session's database
 * and user names, then an optional token that is accepted and skipped, and finally an optional
 * country and language pair.
 */
package com.taldevex.cschema;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.SessionProperties;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

public class CreateSchemaParser extends parseDDL {

   /**
    * Parses the CREATE SCHEMA command.
    */
   public void parseCommand() throws dbexcpException {
      CreateSchemaCommand cmd = new CreateSchemaCommand();
      setCommand(cmd);
      cmd.addSchemaElement(parseSchemaElement());
      if (acceptToken(13)) {
         cmd.addAuthorization(parseAuthorization());
      } else {
         // default authorization taken from the current session
         parseToken dbname = new parseToken();
         parseToken dbuser = new parseToken();
         dbname.setStringValue(getSessionManager().getCurrentSession().getDatabaseName());
         dbuser.setStringValue(getSessionManager().getCurrentSession().getUserName());
         cmd.addAuthorization(new SessionProperties(dbname, dbuser));
      }
      if (acceptToken(143)) {
         // optional token, accepted and ignored
      }
      parseAuthorizationClause(cmd);
   }

   private sessionManager getSessionManager() {
      return sessionManager.getSessionManager();
   }

   // parse the optional country and language pair
   void parseAuthorizationClause(CreateSchemaCommand cmd) throws dbexcpException {

      // Country is read before language, and token 247 must separate them. setCountry and
      // setLanguage upper-case both strings.
      if (acceptToken(274)) {
         cmd.setCountry(parseStringValue());
         expectToken(247);
         cmd.setLanguage(parseStringValue());
      }

   }
}
