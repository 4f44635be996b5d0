/*
 * Creates a database user from values the parser sets beforehand: the name pair, the password
 * token, whether that password is already encrypted, and an optional default schema. execute turns
 * away the name PUBLIC and any name that an existing schema already has. It then fills one
 * SysNamedTypeRow with the owner name, a new object id, the stored password, the current
 * timestamp, a fixed default-value string and the schema, and inserts that row.
 */
package com.taldevex.cuser;

import com.taldevex.command.TransactionalCommand;
import com.taldevex.crypto.cryptoMD5;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ParamBinding;
import com.taldevex.def.ReferencePair;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysNamedTypeRow;
import com.taldevex.syscat.SysSchemaEntry;
import com.taldevex.syscat.SyscatPageAccess;

public class CreateUserCommand extends TransactionalCommand {
	private ParamBinding parsedValues;	// password and user name
	/**
	 * When true the password text is stored exactly as given; when false it is replaced by its
	 * upper-cased MD5 digest.
	 */
	private boolean passwordEncrypted;
	// default schema
	private ReferencePair defaultSchemaExpression = null;

	public CreateUserCommand() {
		parsedValues = new ParamBinding();
	}

	/**
	 * Executes the CREATE USER statement.
	 * @throws dbexcpException
	 */
	public void execute() throws dbexcpException {
		String newUser = getUserName();
		// The comparison is case-sensitive, so only the exact spelling PUBLIC is refused.
		if (newUser.equals("PUBLIC")) {
			Object[] vars = {newUser};
			throw new dbexcpException(15071, vars);
		}

		// check for the presence of a schema with the same name
		SysSchemaEntry schemaEntry = new SysSchemaEntry();
		schemaEntry.setSchemaName(newUser);
		if (schemaEntry.find(1)) {
			Object[] vars = {newUser};
			throw new dbexcpException(15073, vars);
		}

		// build the catalog row for the new user
		SysNamedTypeRow namedRow = new SysNamedTypeRow();
		namedRow.setOwnerName(newUser);
		namedRow.setOrdinal(SyscatPageAccess.nextObjectId());

		// store the password, hashed unless it was given encrypted
		storePasswordHash(namedRow);

		DateTimeValue dateTimeValue = new DateTimeValue();
		namedRow.setDataType(dateTimeValue.currentTimestamp());
		namedRow.setDefaultValue("PBPUBLIC, POINTBASE");

		String schemaName = getDefaultSchema();
		// An empty result, which also comes back when no schema clause was parsed, or the word
		// NONE leaves the comment unset.
		if ((!schemaName.equals("NONE")) && (!schemaName.equals(""))) {
			PasswordHasher.checkSchema(
				schemaName);
			namedRow.setComment(schemaName);
		}

		// A false return from insert, rather than an exception, is turned into error 25227 naming
		// the user.
		if (!namedRow.insert()) {
			Object[] vars = {newUser};

			throw new dbexcpException(25227, vars);
		}
	}

	public int getCommandId() {
		return 15;
	}

	public String getPassword() {
		// Without a password token the empty string is used, and it is hashed like any other
		// password.
		if (parsedValues.getToken() == null)
			return "";
		return parsedValues.getToken().getStringValue();
	}

	public String getUserName() {
		return parsedValues.getBinding().getSecond().getStringValue();
	}

	public String getDefaultSchema() {
		if (defaultSchemaExpression == null)
			return "";
		return defaultSchemaExpression.getSecond().getStringValue();
	}

	public void setPasswordToken(parseToken pwToken) {
		parsedValues.setToken(pwToken);
	}

	public void setNameExpression(ReferencePair px) {
		parsedValues.bindFrom(px);
	}

	public void setDefaultSchemaExpression(ReferencePair schemaExpression) {
		defaultSchemaExpression = schemaExpression;
	}

	public void setPasswordEncrypted(boolean passwordEncrypted) {
		this.passwordEncrypted = passwordEncrypted;
	}

	protected void storePasswordHash(SysNamedTypeRow namedRow) {
		if (!passwordEncrypted) {
			cryptoMD5 md5 = new cryptoMD5();
			byte[] bytePW = getPassword().getBytes();
			md5.update(bytePW, 0, bytePW.length);

			String resultStr = new String(md5.digest());
			namedRow.setPasswordHash(resultStr.toUpperCase());
		}
		else
			namedRow.setPasswordHash(getPassword());
	}
}
