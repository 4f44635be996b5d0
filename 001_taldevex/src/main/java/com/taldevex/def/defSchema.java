package com.taldevex.def;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;

import java.util.Locale;

/**
 * defSchema is the definition object used for each schema in database
 * engine.
 * It is expected to have all schema related informations as part of this
 * definition object.
 * Also it should include the locale object of the schema.

 *
 */

public class defSchema  {

	private defSchemaName schemaName;
	private int schemaId;
	private int ownerId;
	private defUserName authorization;
	private Locale locale;

	/**
	 * Creates a schema definition whose id is not yet known (-1).
	 */
	public defSchema() throws dbexcpException {
		// Name and authorization always exist after construction, so extractFromCatalog can call
		// setSchemaName without a null check.
		schemaName = new defSchemaName();
		authorization = new defUserName();
		schemaId = -1;
		return;
	}
	
	public boolean getDefinition(parseToken aSchema) throws dbexcpException {
		syscatSchemata sysSchemata = syscatStatic.getSchema(aSchema.getStringValue());
	
		// A schema that is not found leaves this object as it was and returns false.
		if (sysSchemata == null)
		  return false;

		extractFromCatalog(sysSchemata);
		return true;
	  }
	
	  public boolean getDefinition(int schemaId) throws dbexcpException {
		syscatSchemata sysSchemata = null;
	
		if ((sysSchemata = syscatStatic.getSchema(schemaId)) == null)
		  return false;

		extractFromCatalog(sysSchemata);
		return true;
	  }
	
	/**
	 * Gets the schema specific authorization.
	 */
	public defUserName getSchemaAuthorization() {
		return authorization;
	}

	/**
	 * Gets persistent schema id. It is unique in the system.
	 * It is used by the objects to define their name spaces.
	 */
	public int getSchemaId() {
		return schemaId;
	}

	/**
	 * Gets the schema owner id.
	 */
	public int getSchemaOwnerId() {
		return ownerId;
	}

	/**
	 * Gets schema name defined by CREATE SCHEMA schemaDef statement
	 * where schemaDef could be name or user id.
	 */
	public defSchemaName getSchemaName() {
		return schemaName;
	}

	/**
	 * This method is set the above authorization object.
	 */
	public void setAuthorization(defUserName authorization) {
		this.authorization = authorization;
	}

	/**
	 * This method is called to set the above schema name.
	 */
	public void setSchemaName(defSchemaName schemaName) {
		this.schemaName = schemaName;
	}

	/**
	 * It will return the Locale Object of the schema.
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Sets the Locale Object of the given schema
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void extractFromCatalog(syscatSchemata sysSchemata) {
		// This fills the existing name object rather than replacing it, so any holder of the
		// result of getSchemaName sees the new name.
		schemaName.setSchemaName(new parseToken(sysSchemata.getSchemaName()));
		ownerId = sysSchemata.getOwnerId();
		schemaId = sysSchemata.getSchemaId();
		String countryCode = sysSchemata.getCountryCode();
		String languageCode = sysSchemata.getLanguageCode();

		// A locale is set only when both codes are non-empty; otherwise the previous locale,
		// possibly null, stays. A null code throws. The language is lower-cased and the country
		// upper-cased using the English locale, so the result does not depend on the default
		// locale.
		if (countryCode.length() > 0 && languageCode.length() > 0)
		  locale = new Locale(languageCode.toLowerCase(Locale.ENGLISH), countryCode.toUpperCase(Locale.ENGLISH));
	}

}
