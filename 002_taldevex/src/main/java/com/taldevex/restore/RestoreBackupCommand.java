/*
 * Restores through reflection. After a privilege check on the current session, it loads the class
 * named by setClassName and requires it to extend toolsBackup and have a public no-argument
 * constructor. It then creates an instance and calls copyDatabaseFiles with null and the path from
 * setBackupPath. Both setters should run before execute; if no class name was set, the lookup
 * fails and surfaces as a dbexcpException.
 */
package com.taldevex.restore;

import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.tools.toolsBackup;

public class RestoreBackupCommand extends Command
{
    String className;
    String backupPath;

    public void setClassName(String className)
    {
        this.className=className;
    }

    public void setBackupPath(String backupPath)
    {
        this.backupPath=backupPath;
    }

	 public void execute() throws dbexcpException {
        Session curSession;
		  curSession=sessionManager.getSessionManager().getCurrentSession();

        // A query timeout other than 6 needs catalog privilege; otherwise error 25031 is raised
        // before any class is loaded.
        if (curSession.getQueryTimeout()!=6 && !SystemCatalog.isPrivilegedFor(curSession.getResultLimit(), curSession.getQueryTimeout())){
            throw new dbexcpException(25031);
        }

        
        try{
        // Passing false defers the class's static initialisation until newInstance runs.
        Class bckupCls = Class.forName(className, false, RestoreBackupCommand.class.getClassLoader());
        if (!toolsBackup.class.isAssignableFrom(bckupCls))
        {
            throw new dbexcpException(25029, className);
        }
        try{
            bckupCls.getConstructor(null);
        }catch(NoSuchMethodException nx){
            throw new dbexcpException(25032, "Default Constructor is not Defined for the backup class "+className); 
        }

        Object bckupObj=bckupCls.newInstance();
        if ( !(bckupObj instanceof toolsBackup))
        {
            throw new dbexcpException(25029, className);
        }
        ((toolsBackup)bckupObj).copyDatabaseFiles(null, backupPath);
        }catch(ClassNotFoundException cnfe){
            throw new dbexcpException(25030, new Object[] {className, cnfe.getMessage()});
        }
        catch(dbexcpException dx){
            // Rethrown unchanged so the generic catch below does not rewrap it as error 25032.
            throw dx;
        }
        catch(Exception ex){
            throw new dbexcpException(25032, ex.getMessage()); 
        }
    }

    public int getCommandId(){
        return 41;
    }

}
