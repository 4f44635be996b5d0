package com.taldevex.cschema;

import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.def.NamePair;
import com.taldevex.def.ReferencePair;
import com.taldevex.def.TypeDescriptor;
import com.taldevex.parse.parseToken;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.CatalogRecord;
import com.taldevex.syscat.DatabaseDefinition;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysNamedTypeRow;
import com.taldevex.syscat.SyscatPageAccess;

import java.util.Locale;

/**
 * Inserts a catalog record for a new schema and, for an owner-named schema, updates the owner row
 * and the session.
 */
public class CreateSchemaCommand extends TransactionalCommand
{

	/**
	 * descriptor of schema to be created
	 */

	private TypeDescriptor schemaDef;

	/**language locale*/
	private String languageLocale = sessionManager.getCurrentDatabase().getDatabaseIniParams().getlanguageLocale();

	/**country locale*/
	private String countryLocale = sessionManager.getCurrentDatabase().getDatabaseIniParams().getCountryLocale();

	/**schemaId*/
	private int schemaId;

	/**
	 * main constructor
	 */

	public CreateSchemaCommand() throws dbexcpException
	{
		schemaDef = new TypeDescriptor();
	}
	/**
	 *	execute this command.
	 *	@exception dbexcpException thrown when execution fails.
	 */

	public void execute() throws dbexcpException
	{
		boolean exists;
		CatalogRecord database;

		// check exists

		exists = checkSchemaExists();

		// map

		String name = getSchemaName();
		// schemaId is set as a side effect of checkSchemaExists, which must run first.
		int identifier = schemaId;
		// The object id is drawn before the duplicate check, so it is consumed even when 25228 is
		// thrown.
		int dbid = SyscatPageAccess.nextObjectId();

		// map

		new DateTimeValue();
		// Null locales are stored as empty strings.
		database = new DatabaseDefinition(name, identifier, dbid,
						 DateTimeValue.currentTimestamp(), " ",  countryLocale == null ? "" :countryLocale, languageLocale == null ? "":languageLocale);

		// A Locale is set only when both values are present. "EN" and "us" give Locale("en",
		// "US").
		if (countryLocale !=null && languageLocale != null){
			schemaDef.setLocale(new Locale(languageLocale.toLowerCase(), countryLocale.toUpperCase()));
		}

		// check for an existing entry

		if (database.existsByKey(1))
		{
			Object [] params = new Object[1];
			params[0] = getSchemaName();

			throw new dbexcpException(25228, params);
		}

		// insert

		database.insert();


		// Only when the owner name equals the schema name (ignoring case) and the lookup flag was
		// false.
		if (getOwnerName().equalsIgnoreCase(getSchemaName())&&
					!exists)
		{
			recordSchemaOwner();

			getSessionManager();
			UserSession session = sessionManager.getCurrentSession();

			if (getOwnerName().equalsIgnoreCase(session.getUserName()))
			{
				// Session state is saved before the current schema and path change. The schema is
				// then placed first on the SQL path.
				session.saveState();

				session.setCurrentSchema(getSchemaName());
				session.prependSqlPath(getSchemaName());
			}
		}
	 }

	/**
	 *	Get database owner.
	 *	@return database owner.
	 */

	public String getOwnerName()
	{
		// The owner is the second element of the reference pair.
		return schemaDef.getReference().getSecond().getStringValue();
	}

    /**
     * Get command id of this command.
     * @ return command id associated with this command
     */

    public int getCommandId()
    {
    	    return 12;
    }

	/**
	 *	Get database alias.
	 *	@return database alias.
	 */

	public String getSchemaAlias()
	{
		return schemaDef.getIdent().getFirst().getStringValue();
	}

	/**
	 *	Get database name.
	 *	@return database name.
	 */

	public String getSchemaName()
	{
		return schemaDef.getIdent().getSecond().getStringValue();
	}

	/**
	 *	Set autorization
	 * @param authorization authoization clause to add
	 * @exception dbexcpException thrown when operation fails
	 */

	public void addAuthorization(NamePair authorization)
							throws dbexcpException
	{
		parseToken token;

		// fill

		token = new parseToken();

		// The first element of the authorization pair is always replaced by the current database
		// name.
		token.setStringValue(getSessionManager().getCurrentSession().getDatabaseName());
		authorization.setFirst(token);

		schemaDef.setIdent(authorization);
	}

	/**
	 *	Set definition.
	 * @param definition Refrerence pair to add
	 */

	public void addDefinition(ReferencePair definition)
	{
		schemaDef.setReference(definition);
	}

	/**
	 *	Set country locale.
	 * @param locale locale to set
	 */

	public final void setCountryLocale(String locale)
	{
		// locale must be non-null. The value is stored upper-cased.
		countryLocale = locale.toUpperCase();
	}

	/**
	 *	Set language locale.
	 * @param locale locale to set
	 */

	public final void setLanguageLocale(String locale)
	{
		languageLocale = locale.toUpperCase();
	}

	/**
	 *	Get the Session Manager.
	 *	@return the Session Manager.
	 */


	private sessionManager getSessionManager()
	{
		return sessionManager.getSessionManager();
	}


	/**
	 * looks up the schema id of the owner from the identity spec.
	 * @return the flag reported by the lookup
	 * @exception dbexcpException thrown when operation fails
	 */

	private boolean checkSchemaExists()
							throws dbexcpException
	{
		BooleanValue  is_null;

		/*
		 * PUBLIC cannot be used as the owner.
		 */

		if (getOwnerName().equals("PUBLIC"))
		{
			// The comparison is case-sensitive, so only exactly "PUBLIC" is rejected.
			Object [] params = new Object[1];
			params[0] = "PUBLIC";

			throw new dbexcpException(15072, params);
		}

		is_null = new BooleanValue();
		// Stores the owner's schema id in schemaId and returns the flag the lookup reports.
		schemaId = PasswordHasher.findSchemaId(getOwnerName(), is_null);

		if (is_null.getBoolean())
			return (true);
		else
			return (false);
	}

	/**
	 *	Implicitly modify the owner our new database.
	 *	@exception dbexcpException thrown when operation fails
	 */

	private void recordSchemaOwner() throws dbexcpException
	{
		// The owner row keeps a comma-separated list. Schema "sales" on a row holding "HR" gives
		// "SALES, HR".
		SysNamedTypeRow dbarow;

		// get the owner row

		dbarow = PasswordHasher.getOwnerRecord(getOwnerName());

		// now update this row adding this database

		 dbarow.setDefaultValue(getSchemaName().toUpperCase()
										 + ", "
										 + dbarow.getDefaultValue());

		dbarow.update();
	}

}
