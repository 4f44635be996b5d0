package com.taldevex.cschema;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchema;
import com.taldevex.def.defSchemaName;
import com.taldevex.def.defUserName;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.parse.parseToken;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatCatalog;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatUsers;

import java.util.Locale;

/**
 * This class handles the SQL create schema statement: CREATE SCHEMA <object>.
 * Syntax (SQL92)
 *
 * CREATE SCHEMA
 *      <catalog name>.<schema name>
 *      [ AUTHORIZATION <user name>)
 *
 * Syntax (PointBase)
 *
 * CREATE SCHEMA
 *      <database name>.<schema name>
 *      [ AUTHORIZATION <user name>)
 *
 * The locale of the schema defaults to the locale set for the database.
 */
public class cschemaCommand extends commandDDL
{
    /**
     * The schema create statement related elements.
     */
    private defSchema schema;

    /**
     * The local language. Default is set to the
     * database property locale.language.
     */
    private String localeLanguage;

    /**
     * The local country. Default is set to the
     * database property locale.country.
     */
    private String localeCountry;

    /**
     * This user's authorization id.
     */
    private int authId;

    /**
     * Constructor
     *
     */
    public cschemaCommand() throws dbexcpException
    {
        // Either property may be null, and execute stores a null part as an empty string.
        localeLanguage = sessionManager.getCurrentDatabase().getDbProps().getStrValue("locale.language");
        localeCountry = sessionManager.getCurrentDatabase().getDbProps().getStrValue("locale.country");
        this.schema = new defSchema();
    }

    /**
     * Execute the command.
     *
     */
    public void execute() throws dbexcpException
    {
        // This must run first: it rejects PUBLIC and fills this.authId, which the row below uses.
        boolean alreadyAuthorized = isAuthorizationUser();

        String schemaName = getSchemaName();
        int authId = this.authId;
        String defaultCharSetName = " ";
        // The catalog id is taken before the existence check, so a duplicate name still advances
        // the counter.
        int nextCatalogId = syscatHeaderPageStatic.incrementNextSystemCatalogId();
        dtDateTime tstzValue = new dtDateTime();
        syscatCatalog schemaRow = new syscatSchemata(schemaName, authId, nextCatalogId, tstzValue.getCurrentTimestamp(), defaultCharSetName, (localeCountry == null) ? "" : localeCountry, (localeLanguage == null) ? "" : localeLanguage);

        // A Locale is set only when both parts are known. The English locale keeps case mapping
        // independent of the JVM default.
        if (localeCountry != null && localeLanguage != null)
            schema.setLocale(new Locale(localeLanguage.toLowerCase(Locale.ENGLISH), localeCountry.toUpperCase(Locale.ENGLISH)));

        // check to see if the schema exist, if so throw an exist exception	
        if (schemaRow.selectRow(1))
        {
            Object[] msgArgs = { getSchemaName() };
            // Error 25228 reports an existing schema, naming it.
            throw new dbexcpException(25228, msgArgs);
        }
        schemaRow.insertRow();

        // Only when the schema is named after its authorization and the lookup flag is not set.
        if (this.getAuthorization().equalsIgnoreCase(getSchemaName()) && !alreadyAuthorized)
        {
            // Prepending the schema makes it the first entry in the owner's stored default path on
            // later connects.
            addSchemaToDefaultPath();

            // Update the session's schema name and current path if this user owns the new schema
            // they have just created.
            sessionManager sessionMgr = getSessionManagerInstance();
            session currentSession = sessionMgr.getCurrentSession();
            // Only the creator's own session is updated; other sessions of that user pick it up on
            // their next connect.
            if (this.getAuthorization().equalsIgnoreCase(currentSession.getUserName()))
            {

                currentSession.setSchemaName(this.getSchemaName());
                currentSession.addCurrentPath(this.getSchemaName());
            }
        }
    }

    /**
     * Get Authorization
     *
     * @returns a String containing the Authorization.
     */
    public String getAuthorization()
    {
        return schema.getSchemaAuthorization().getUserName().getStringValue();
    }

    /**
     * getCommandId(): gets id for the command.
     *
     * @return command id
     */
    public int getCommandId()
    {
        return 12;
    }

    /**
     * Get the database name from the schema object.
     *
     * @returns a String containing the SchemaDatabaseName.
     */
    public String getSchemaDatabaseName()
    {
        return schema.getSchemaName().getDatabaseName().getStringValue();
    }

    /**
     * Get the schemaName name from the schema object.
     *
     * @returns a String containing the SchemaName.
     */
    public String getSchemaName()
    {
        return schema.getSchemaName().getSchemaName().getStringValue();
    }

    /**
     * Set the schemaName name for the schema object.
     *
     * @param schemaName 	a defSchemaName object.
     * @exception com.taldevex.dbexcp.dbexcpException
     *
     */
    public void setSchemaName(defSchemaName schemaName) throws dbexcpException
    {
        parseToken databaseToken = new parseToken();
        sessionManager sessionMgr = getSessionManagerInstance();
        // The database part always comes from the current session, replacing any database name
        // that was parsed with the schema.
        databaseToken.setStringValue(sessionMgr.getCurrentSession().getDatabaseName());

        // Set the database name for this schemaName and set the schemaName into the schema object.
        schemaName.setDatabaseName(databaseToken);
        schema.setSchemaName(schemaName);
    }

    /**
     * Set the Authorization for the object.
     *
     * @param auth a defUserName object.
     *
     */
    public void setAuthorization(defUserName auth)
    {
        schema.setAuthorization(auth);
    }

    /**
     * Set the country code.
     *
     * @param country the new country code, stored in upper case.
     *
     */
    public final void setCountryCode(String country)
    {
        // A null country throws here. It is stored uppercase, matching how execute builds the
        // Locale.
        localeCountry = country.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Set the Language code.
     *
     * @param language the new language code, stored in upper case.
     *
     */
    public final void setLanguageCode(String language)
    {
        // A null language throws here. It is stored uppercase, and execute lowercases it again for
        // the Locale.
        localeLanguage = language.toUpperCase(Locale.ENGLISH);
    }

    /**
    * gets a sessionManager object to use...
    */
    private sessionManager getSessionManagerInstance()
    {
        return sessionManager.getSessionManager();
    }

    /**
     * Looks up the authorization id and returns the flag reported by the lookup.
     *
     * @exception com.taldevex.dbexcp.dbexcpException
     * @return the flag set by syscatStatic.getAuthId.
     *
     */
    private boolean isAuthorizationUser() throws dbexcpException
    {
        //the "PUBLIC" identifier is reserved to represent the set of all users that work with a database
        if (getAuthorization().equals("PUBLIC"))
        {
            Object[] msgArgs = { "PUBLIC" };
            // The check is case-sensitive, so only the exact spelling PUBLIC is refused, with
            // error 15072.
            throw new dbexcpException(15072, msgArgs);
        }
        else
        {
            dtBoolean userExists = new dtBoolean();
            // This sets the authId field as a side effect, and execute relies on it.
            authId = syscatStatic.getAuthId(getAuthorization(), userExists);
            if (userExists.getBooleanValue())
                return true;
        }
        return false;
    }

    /**
     * Add the scheme to the path.
     *
     * @exception com.taldevex.dbexcp.dbexcpException
     *
     */
    private void addSchemaToDefaultPath() throws dbexcpException
    {
        syscatUsers userRow = syscatStatic.getUser(getAuthorization());
        // The ", " separator is the one initSession trims when it splits the path.
        userRow.putDefaultPath(getSchemaName().toUpperCase() + ", " + userRow.getDefaultPath());
        userRow.updateRow();
    }
}
