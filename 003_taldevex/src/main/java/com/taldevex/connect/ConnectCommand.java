package com.taldevex.connect;

import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.TransactionalCommand;
import com.taldevex.cschema.CreateSchemaCommand;
import com.taldevex.cuser.CreateUserCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.def.NamePair;
import com.taldevex.def.ParamBinding;
import com.taldevex.def.ReferencePair;
import com.taldevex.def.DatabaseNameHolder;
import com.taldevex.parse.parseToken;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.DatabaseDefinition;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysNamedTypeRow;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;

import java.util.StringTokenizer;

/**
 * Basic database connection support.
 *
 */
public class ConnectCommand extends TransactionalCommand {
    private DatabaseNameHolder catalogName;
	private boolean	createUser;
	private ParamBinding credentials;

    private boolean checkAccess = false; 
    private boolean adminGrant = false; 
    private UserSession session;

// constructors
/**
 * Creates an instance.
 */
public ConnectCommand() {
    catalogName = new DatabaseNameHolder();
	credentials = new ParamBinding();
	session = null;
	createUser = false;
}
/**
 * Creates an instance.
 * 
 * @throws 	dbexcpException	if an error occurs while creating this command.
 */
public ConnectCommand(String aCatalog, String aUserName, String aPassword, boolean flag)
throws dbexcpException {
    parseToken catalogToken = new parseToken();
    parseToken userNameToken = new parseToken();
    parseToken passwordToken = new parseToken();

    // User name and password are upper-cased together when the global property asks for it, or
    // when the user name is PBPUBLIC in any letter case.
    if (dbgaProperties.getGlobaldbgaProperties().getPropertiesConnectionConvertUserInfoToUppercase() ||
        aUserName.toUpperCase().equals("PBPUBLIC")) {
        aUserName = aUserName.toUpperCase();
        aPassword = aPassword.toUpperCase();
    }

    // The catalog is always upper-cased, while the user name keeps its case unless the rule above
    // applied.
    catalogToken.setStringValue(aCatalog.toUpperCase());
	userNameToken.setStringValue(aUserName);
	passwordToken.setStringValue(aPassword);
	
	catalogName = new DatabaseNameHolder(catalogToken);
	// The same catalog token object is held by both the catalog holder and the credentials'
	// reference pair.
	credentials = new ParamBinding(new ReferencePair(catalogToken, userNameToken), passwordToken);
	
	session = null;
	createUser = flag;
}
/**
 * Execute this command.
 * 
 * @throws 	dbexcpException	if an error occurs during the execution of this command.
 */
public void execute() 
throws dbexcpException {
	String	userName;
	String	password;
	
	String catalogNameStr;
	
	// The user name is the second part of the bound reference pair, and the password is the bound
	// token.
	userName = credentials.getBinding().getSecond().getStringValue();
	password = credentials.getToken().getStringValue();

    catalogNameStr = catalogName.getToken().getStringValue().toUpperCase();

    // The session is added before the checks so that the catch block below can remove it again.
    session = sessionManager.getSessionManager().addSession(userName, password, catalogNameStr);

    try {

        // The password is verified only when this command is not creating the user.
        if (! createUser) {
            PasswordHasher.verifyPassword(userName, password);
        }

       // set current schema
       session.setCurrentSchema("PBPUBLIC");

       // This is the initial SQL path, searched in order: PBPUBLIC, then POINTBASE.
       // applySessionSettings replaces both the path and the schema.
       collxnVector sqlPath = new collxnVector();
       sqlPath.addElement("PBPUBLIC");
       sqlPath.addElement("POINTBASE");
       session.setSqlPath(sqlPath);		

    }
    catch(dbexcpException e) {
        // Removes the session added above so a failed connect leaves none behind; the exception is
        // then rethrown unchanged.
        sessionManager.getSessionManager().deleteSession();
        throw e;
    }

} //end execute
/**
 * Encrypt the password.
 *
 * @param encryptPwd Encrypt pwd or not.
 */
public void setAdminGrant(boolean encryptPwd) {
	// This flag is read only by createOrAlterUser, which passes it to
	// CreateUserCommand.setPasswordEncrypted.
	adminGrant = encryptPwd;
}
/**
 * Verify the servermax and cursorspec.
 *
 * @param checkAccess whether to verify them.
 */
public void setCheckAccess(boolean checkAccess) {
	// When set, applySessionSettings throws 15088 if the session's max rows and fetch size fail
	// the server-limit check.
	this.checkAccess = checkAccess;
}
/**
 * @return int commandId
 */
public int getCommandId() {
	return 10; 
}

/**
 * @return catalog name token
 */
public parseToken getCatalogToken() {
	return catalogName.getToken();
}

/**
 * @return password token
 */
public parseToken getPasswordToken() {
	return credentials.getToken();
}


/**
 * @return UserSession session
 */
public UserSession getSession() {
	return session;
}

/**
 * @return ReferencePair user info
 */
public ReferencePair getUserInfo() {
	return credentials.getBinding();
}

/**
 * @param aName catalog name
 */
public void setCatalogName(DatabaseNameHolder aName) {
	catalogName = aName;
}

/**
 * @param password password token
 */
public void setPassword(parseToken password) {
	credentials.setToken(password);
}

/**
 * Set the user info and bind it to the catalog name.
 */
public void setUserInfo(ReferencePair userInfo) {
	// ConnectParser calls this before setCatalogName, so the holder bound here is the one the
	// constructor created.
	credentials.bindFrom(userInfo);
	credentials.bindHolder(catalogName);
}

/**
 * Load the session settings of the connected user.
 */
public void loadSession() throws dbexcpException
{
    // execute must run first, because the settings are applied to the session it creates.
    String catalog =  catalogName.getToken().getStringValue().toUpperCase();
    String userName = credentials.getBinding().getSecond().getStringValue();

    applySessionSettings(catalog, userName);

}
/**
 * Does nothing unless createUser is set. Other users get a new user and a schema of the same name,
 * committed in one transaction. PBSYSADMIN and PBPUBLIC only have their stored password replaced,
 * and only when the given password differs from the user name, ignoring case.
 * INTERNAL_SYSTEM_ADMINISTRATOR and PUBLIC are never changed.
 */
public void createOrAlterUser() throws dbexcpException
{

    // create user and schema if createUser flag is set
    if (createUser) {

        String userName = credentials.getBinding().getSecond().getStringValue();
        if (!userName.equals("INTERNAL_SYSTEM_ADMINISTRATOR") && !userName.equals("PBSYSADMIN") &&
            !userName.equals("PUBLIC") && !userName.equals("PBPUBLIC")) {
            transxnManager.getTxnManager().startTransaction();

            CreateUserCommand user = new CreateUserCommand();

            user.setNameExpression(credentials.getBinding());
            user.setPasswordEncrypted(adminGrant);
            user.setPasswordToken(credentials.getToken());
            user.execute();


            // create the schema
            CreateSchemaCommand schemaCommand = new CreateSchemaCommand();

            // The schema is authorized by catalog and user name, and is defined by the same
            // reference pair as the user.
            schemaCommand.addAuthorization(new NamePair(catalogName.getToken(),
                                           credentials.getBinding().getSecond()));

            schemaCommand.addDefinition(credentials.getBinding());

            schemaCommand.execute();

            transxnCommit commit = new transxnCommit();

            commit.execute();

            // All cached buffers are written only after the commit has run.
            cacheManager.getCacheManager().writeAllBuffers();
            // end of creating the user and schema.
        }
        else if ((userName.equals("PBSYSADMIN") && !credentials.getToken().getStringValue().equalsIgnoreCase("PBSYSADMIN")) ||
                (userName.equals("PBPUBLIC") && !credentials.getToken().getStringValue().equalsIgnoreCase("PBPUBLIC"))) {
            transxnManager.getTxnManager().startTransaction();

            SysNamedTypeRow row = PasswordHasher.getUserRow(userName);
            // The encrypted password is stored in the user row's type-name field.
            row.setTypeName(PasswordHasher.encryptPassword(credentials.getToken().getStringValue()));
            row.update();
            transxnCommit commit = new transxnCommit();
            commit.execute();

            cacheManager.getCacheManager().writeAllBuffers();
        }
    }
}

/**
 * The user row's default value is a comma-separated list of definition names. Each name that is
 * found joins the SQL path in list order. The first one equal to the user name, ignoring case,
 * becomes the current schema; otherwise the schema is PBPUBLIC. For example, "A, B, C" with B not
 * found gives the path [A, C].
 */
private void applySessionSettings(String databaseName, String userName) throws dbexcpException
{
    SysNamedTypeRow userRow = PasswordHasher.getUserRow(userName);
    String namespace = userRow.getDefaultValue();
    String schemaName = null;

    // setup the session, and SQL path if applicable
    {
        collxnVector sqlList = new collxnVector();
        DatabaseDefinition databaseDef = null;

        if (namespace != null) {
            StringTokenizer st = new StringTokenizer(namespace, ",");

            while (st.hasMoreTokens()) {

                String definitionName = st.nextToken().trim();

                boolean foundDefinition = true;

                try {
                    // The trimmed input is replaced by the definition's own name, so the path
                    // holds stored names.
                    definitionName = (databaseDef = PasswordHasher.findDefinition(definitionName)).getName();
                    // fails if the definition is not found
                }
                catch(dbexcpException e) {

                    // Only error 15013 is treated as "not found" and skipped; any other error
                    // aborts the session setup.
                    if (e.getErrorCode() == 15013) {
                        foundDefinition = false;
                    }
                    else {
                        throw e;
                    }
                }

                if (foundDefinition) {
                    // the first definition matching the user name becomes the default schema
                    if (schemaName == null && definitionName.equalsIgnoreCase(userName)) {
                        schemaName = definitionName;
                    }

                    sqlList.addElement(definitionName);
                }

            }

        }

        // if no default namespace then set to PBPUBLIC 
        if (schemaName == null) {
            schemaName = "PBPUBLIC";
        }

        // set current namespace
        session.setCurrentSchema(schemaName);

        session.setSqlPath(sqlList);
        // Max rows is taken from the user row's ordinal field.
        session.setMaxRows(userRow.getOrdinal());
    }

    // get the associated catalog row   
    {
        String userWarning = PasswordHasher.getCatalogRow(databaseName).getWarning();

        // A non-empty catalog warning becomes the session's last warning and overrides the schema
        // chosen above.
        if (!userWarning.equals("")) {
            session.setLastWarning(userWarning);
            session.setCurrentSchema(PasswordHasher.getSchemaName(userWarning));
        }

    }

    // set the cursor name/fetch size, if possible
    String cursorName = userRow.getComment();
    // The cursor name comes from the user row's comment. It is applied with its fetch size only if
    // either check passes; otherwise warning 1024 is added and the connect still goes on.
    if (!cursorName.equals("")) {
        int fetchSize = PasswordHasher.getFetchSize(cursorName);

        if (PasswordHasher.checkMaxRows(userRow.getOrdinal()) == true || PasswordHasher.checkFetchSpec(userRow.getOrdinal(), -1, fetchSize, false, false)) {
            session.setCursorName(cursorName);
            session.setFetchSize(fetchSize);
        }
        else {
            Object args[] = {userName, cursorName};
            session.addWarning(new dbexcpException(1024, args));
        }
    }


    // This check runs last, so it sees the max rows and fetch size that were set above.
    if (checkAccess) {
        // verify the max rows and fetch size against the server limits
        if (!PasswordHasher.checkServerMax(session.getMaxRows(), session.getFetchSize())) {
            throw new dbexcpException(15088);
        }

    }


}

}
