package com.taldevex.cschema;

import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IdentifierChecker;
import com.taldevex.def.SchemaElement;
import com.taldevex.def.SessionProperties;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.parse.parseToken;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.AuthorizationEntry;
import com.taldevex.syscat.CatalogIds;
import com.taldevex.syscat.CatalogRecordBase;
import com.taldevex.syscat.ConstraintDescriptor;
import com.taldevex.syscat.SystemCatalog;

import java.util.Locale;

/**
 * Implements "CREATE SCHEMA" command.
 */
public class CreateSchemaCommand extends Command {
   private IdentifierChecker catalog;
   private String language;
   private String country;
   private int schemaId;


   /**
    * Constructs a CreateSchemaCommand instance.
    */
   public CreateSchemaCommand() throws dbexcpException {
      // These database locale properties are the defaults; an explicit clause overwrites them
      // through setCountry and setLanguage.
      language = sessionManager.getCurrentDatabase().getDbProps().
      getStrValue("locale.language");
      country = sessionManager.getCurrentDatabase().getDbProps().
      getStrValue("locale.country");

      catalog = new IdentifierChecker();
   }

   /**
    * Overriden method execute.
    */
   public void execute() throws dbexcpException {
      // Must run before the record is built: it rejects the owner PUBLIC and fills schemaId, which
      // becomes the catalog id below.
      boolean principalExists = isSchemaExisting();

      String schemaName = getSchemaName();
      int catalogId = this.schemaId;

      // A null country or language is stored as an empty string.
      CatalogRecordBase catEntry =
         new ConstraintDescriptor(schemaName,
                                        catalogId,
                                        CatalogIds.allocateId(),
                                        new DateTimeValue().currentTimestamp(),
                                        " ",
                                        (this.country == null) ? "" : this.country,
                                        (this.language == null) ? "" : this.language
                                       );

      // store the country and language as a locale
      if (this.country != null && this.language != null) {
         // Language goes in lower case and country in upper case, so "EN" and "us" give the locale
         // en_US.
         catalog.setLocale(new Locale(this.language.toLowerCase(), this.country.toUpperCase()));
      }

      // A matching record means the schema name is taken; nothing is inserted then.
      if (catEntry.fetchMatching(1)) {
         Object[] args = {getSchemaName()};
         throw new dbexcpException(25228, args);
      }

      catEntry.insert();

      // schema named after its owner, and the owner did not exist before
      if (getOwnerName().equalsIgnoreCase(getSchemaName()) && !principalExists) {
         updateOwnerRecord();

         // check if current user is the same as ownerName
         Session target = getSessionManager().getCurrentSession();
         // Case-insensitive, so the session user "bob" matches owner "BOB".
         if (getOwnerName().equalsIgnoreCase(target.getUserName())) {
            target.saveState();
            // make the new schema the current schema
            target.setSchema(getSchemaName());
            // and prepend it to the sql-path
            target.prependSqlPath(getSchemaName());
         }
      }

   }

   /**
    * Returns the owner name.
    * @return Owner name.
    */
   public String getOwnerName() {
      // Requires addAuthorization to have run; the parser calls it on both of its paths.
      return catalog.getAuthorization().getUserToken().getStringValue();
   }

   /**
    * Overriden method getCommandId.
    * @return command id.
    */
   public int getCommandId() {
      return 12;
   }

   /**
    * Returns the schema alias.
    * @return Schema alias.
    */
   public String getSchemaAlias() {
      return catalog.getSchemaElement().getQualifier().getStringValue();
   }

   /**
    * Returns the schema name.
    * @return Schema name.
    */
   public String getSchemaName() {
      return catalog.getSchemaElement().getName().getStringValue();
   }

   /**
    * Adds the schema element for a schema.
    * @param elt Schema element.
    */
   public void addSchemaElement(SchemaElement elt) throws dbexcpException {
      // The qualifier is always replaced by the current database name, whatever the parsed element
      // held.
      parseToken schemaQualifier = new parseToken();
      schemaQualifier.setStringValue(getSessionManager().getCurrentSession().getDatabaseName());
      elt.setQualifier(schemaQualifier);
      catalog.setSchemaElement(elt);
   }

   /**
    * Adds the authorization for the schema to be created.
    * @param authclause Authorization clause.
    */
   public void addAuthorization(SessionProperties authclause) {
      catalog.setAuthorization(authclause);
   }

   /**
    * Sets the create schema command country info.
    * @param in_country string containing country code.
    */
   final public void setCountry(String in_country) {
      // Stored in upper case; a null argument throws NullPointerException.
      country = in_country.toUpperCase();
   }

   /**
    * Sets the create schema command language id.
    * @param in_lang string containing language id.
    */
   final public void setLanguage(String in_lang) {
      language = in_lang.toUpperCase();
   }

   private sessionManager getSessionManager() {
      return sessionManager.getSessionManager();
   }

   private boolean isSchemaExisting() throws dbexcpException {
      boolean flag = false;
      // the owner may not be "PUBLIC"
      if (getOwnerName().equals("PUBLIC")){
         Object[] args = {getOwnerName()};
         throw new dbexcpException(15072, args);
      }

      BooleanValue isExisting = new BooleanValue();
      // Besides returning the id, this sets isExisting, which tells whether the owner existed
      // before.
      this.schemaId = SystemCatalog.resolvePrincipalId(getOwnerName(),
         isExisting);
      if (isExisting.booleanValue())
         flag = true;
      else
         flag = false;

      return flag;
   }

   /**
    * Prepends the schema name to the owner's stored sql-path.
    */
   private void updateOwnerRecord() throws dbexcpException {
      AuthorizationEntry sysauth = SystemCatalog.getAuthorizationEntryByName(getOwnerName());
      // Schema "Sales" with stored path "PUBLIC" gives "SALES, PUBLIC".
      sysauth.setSqlPath(getSchemaName().toUpperCase()
                      + ", "
                      + sysauth.getSqlPath());
      sysauth.update();
   }

}// CreateSchemaCommand
