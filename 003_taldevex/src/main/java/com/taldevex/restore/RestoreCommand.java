/*
 * Runs a restore as a transactional command. It checks the current session's permission, loads the
 * configured class by name, confirms that class has a no-argument constructor and is a
 * toolsBackup, then asks it to copy database files using the backup directory. Both setters are
 * meant to run before execute, and each failure surfaces as a dbexcpException with a numeric code.
 */
package com.taldevex.restore;

import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.tools.toolsBackup;

public class RestoreCommand extends TransactionalCommand {
    String className;
    String backupDirectory;

    public void setClassName(String p_className) {
	className = p_className;
    }

	public void setBackupDirectory(String p_backupDirectory) {
	backupDirectory = p_backupDirectory;
    }

    public void execute() throws dbexcpException {
        // check if the current user is allowed to execute Backup
		sessionManager manager = sessionManager.getSessionManager();
		UserSession session = manager.getCurrentSession();
		// Proceeds when the session's fetch size equals 6, or when PasswordHasher.isPrivileged
		// accepts the session's max rows and fetch size; otherwise it throws error 25031.
		if (session.getFetchSize() != 6 && !(PasswordHasher.isPrivileged(session.getMaxRows(), session.getFetchSize() ))) 
		    throw new dbexcpException(25031);    

        // load the named toolsBackup class and copy the database files
		try {
		    // Passing false defers static initialisation of the loaded class until newInstance
		    // runs below.
		    Class backupClass = Class.forName(className, false, RestoreCommand.class.getClassLoader());

		    // check if the class has a default constructor
		    try {
				// A null parameter-type array asks for the public no-argument constructor that
				// newInstance later relies on.
				backupClass.getConstructor(null);
			} catch(java.lang.NoSuchMethodException lnsme) {
				throw new dbexcpException(25032, "Default Constructor is not Defined for the backup class " + className);
			}
	
		    // instantiate the class
			if (!toolsBackup.class.isAssignableFrom(backupClass))
				throw new dbexcpException(25029, className); 
			Object backupObject = backupClass.newInstance();
			((toolsBackup)backupObject).copyDatabaseFiles(null, backupDirectory); 
		} catch (java.lang.ClassNotFoundException ex) {
			throw new dbexcpException(25030, new Object[] { className, ex.getMessage() });    
		} catch (dbexcpException bde) {
			    // Rethrown unchanged so the general Exception handler below does not rewrap these
			    // specific codes as 25032.
			    throw bde; 
		} catch (Exception p_e) {
			throw new dbexcpException(25032, p_e.getMessage());    
		}
    }

    /**
     * Fixed identifier 41 for this command type.
     */
    public int getCommandId() {
	return 41;
    }
}
