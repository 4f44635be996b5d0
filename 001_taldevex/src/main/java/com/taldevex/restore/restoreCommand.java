package com.taldevex.restore;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.tools.toolsBackup;

/**
 * Implements a restore command.
 * The restore is delegated to a user supplied class, loaded by name, that
 * implements com.taldevex.tools.toolsBackup and has a default constructor.
 *
 * @see com.taldevex.tools.toolsBackup
 */
public class restoreCommand extends commandDDL {


	/** storage for backup impl string   */
    String userToolsBackupImpl;
	/** storage for backup param string    */
	String userParam;

	/**
	 * setter for backup impl string
	 * @param className  instance to set userToolsBackupImpl to.
	 */
	public void setUserToolsBackupImpl(String className) {
        userToolsBackupImpl = className;
    }

	/**
	 * setter for backup param string
	 * @param param  instance to set userParam to.
	 */
	public void setUserParam(String param) {
		userParam = param;
    }


    /**
     * Execute the restore sql
	 * @throws dbexcpException if there was some information you passed in wrong.
     */
    public void execute() throws dbexcpException  {

         // obtain the session of the user
         sessionManager sm = sessionManager.getSessionManager();
         session s = sm.getCurrentSession();

		 // Only role id 6 or a user and role that pass the DBA check may restore. Anyone else is
		 // refused with 25031 before any class is loaded.
		 if ((s.getCurrentRoleId()!=6) && 
			 (!syscatStatic.checkForDBA(s.getUserId(),s.getCurrentRoleId()))) {
			 throw new dbexcpException(25031);
		 }
         try {
			Class bakupUser = Class.forName(userToolsBackupImpl); 
			try {
			  // The lookup is kept only to choose the error. A class without a public no-argument
			  // constructor is reported as 25032 with its name, not as a generic failure from
			  // newInstance.
			  java.lang.reflect.Constructor cons = bakupUser.getConstructor(null);
		    } catch (NoSuchMethodException ex) { //no default const.
				throw new dbexcpException(25032,"Default Constructor is not Defined for the backup class "+userToolsBackupImpl);					
			}		
		    // The instance is created before the type check, so its constructor runs even when the
		    // class does not implement toolsBackup.
		    Object b = bakupUser.newInstance();
			if (!(b instanceof toolsBackup)) { 
				throw new dbexcpException(25029,userToolsBackupImpl);
			}
			toolsBackup bu = (toolsBackup)b;
			bu.copyDatabaseFiles(null,userParam);
         } catch (ClassNotFoundException ex) {
			throw new dbexcpException(25030,new Object[] {userToolsBackupImpl, ex.getMessage()});
		 } catch (dbexcpException de) { throw de; 
         } catch (Exception ex) {
			// Codes thrown above are rethrown unchanged by the preceding catch. Any other failure,
			// such as an exception from the constructor, is logged and rethrown as 25032 with only
			// its message.
			sessionManager.printErrorInfo("Caught an exception whie restoring ",ex);
            throw new dbexcpException(25032, ex.getMessage());
         } 		
    }

    /**
     * Gets the command id
     */
    public int getCommandId() {
         return 41;
    }

}
