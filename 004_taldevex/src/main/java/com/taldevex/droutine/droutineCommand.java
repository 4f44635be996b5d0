/*
 * Drops a stored routine from the system catalog. execute reads the routine that m_Routine refers
 * to and handles the triggers that depend on it, dropping them or refusing. It then deletes the
 * routine's parameter rows and finally its own routine row. m_DropBehavior is set from the
 * statement and decides whether dependent triggers are dropped (true) or make the command fail
 * (false). dschemaCommand reuses one instance per schema, replacing the reference routine before
 * each execute.
 */
package com.taldevex.droutine;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.dtrigger.dtriggerCommand;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatParameters;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTriggers;

public class droutineCommand extends commandDDL
{
    /**
     * execute reads this through getRefRoutine, so it must already point at a routine that
     * supplies a schema name, a routine name and an id.
     */
    private expRoutine m_Routine = new expRoutine();
    /**
     * True drops dependent triggers; false turns any dependent trigger into an error. It stays
     * true unless the parser sets it.
     */
    private boolean m_DropBehavior = true;

    public droutineCommand() throws dbexcpException
    {
    }
    
    public void execute() throws dbexcpException
    {
        defRoutine defRoutine = m_Routine.getRefRoutine().getRoutine();
        int schemaId = syscatStatic.getSchemaId(defRoutine.getRoutineSchemaName().getStringValue());
        int routineId = defRoutine.getRoutineId();
        
        // Runs first so that a refused drop throws before any parameter or routine row is deleted.
        dropTriggerDependencies(schemaId, routineId);
        
        deleteParameters(schemaId, routineId); 
        
        //Delete the catalog row of the routine.
        syscatStatic.getRoutine(schemaId, defRoutine.
            getRoutineName().getStringValue(), routineId).deleteRow(3);
    }
    
    public int getCommandId()
    {
        return commandConstants.DROUTINE;
    }

    public boolean getDropBehavior()
    {
        return m_DropBehavior;
    }
    
    public expRoutine getRoutine()
    {
        return m_Routine;
    }
    
    public void setDropBehavior(boolean dropBehavior)
    {
        m_DropBehavior = dropBehavior;
    }
    
    public void setRoutine(expRoutine routine)
    {
        m_Routine = routine;
    }
    
    private void deleteParameters(int schemaId, int routineId) throws dbexcpException
    {
        // Deletes every parameter row the catalog lists for this schema and routine id; with none
        // listed, nothing is deleted.
        collxnIEnumerator routines = syscatStatic.getParametersAll(schemaId, routineId); 
        
        while (routines.hasMoreElements())
        {
            syscatParameters syscatParam = (syscatParameters) routines.nextElement();
            syscatParam.deleteRow(5);
        }   
    }
    
    private void dropTriggerDependencies(int schemaId, int routineId) throws dbexcpException
    {
        collxnIEnumerator triggers = syscatStatic.getTriggerRoutineDepends(schemaId, routineId);
        
        // Checked before the loop, so with RESTRICT no trigger is dropped if even one depends on
        // the routine; the error names the routine.
        if (triggers.hasMoreElements() && !m_DropBehavior)
        {
            throw new dbexcpException(dbexcpException.dbexcpDependentPrivilegeExists,
                                      new Object[] { syscatStatic.getRoutineName(schemaId, routineId) });
        }
        
        //For each trigger dependant on the routine we need to drop that trigger.
        dtriggerCommand dtrigger = new dtriggerCommand();
        // One dtriggerCommand is reused and its name is replaced on each pass. The trigger's
        // schema comes from its own schema id, so it can differ from the routine's schema.
        while (triggers.hasMoreElements())
        {
            syscatTriggers trigger = (syscatTriggers)triggers.nextElement();
            defSchemaObjectName trigName = new defSchemaObjectName();
            
            parseToken schemaName = new parseToken();
            schemaName.setStringValue(syscatStatic.getSchemaName(trigger.getTriggerSchemaId()));
            trigName.setSchemaName(schemaName);

            parseToken objName = new parseToken();
            objName.setStringValue(trigger.getTriggerName());
            trigName.setObjectName(objName);
            dtrigger.setTriggerName(trigName);
            
            dtrigger.execute();
        }
    }
    
    private String getPath() throws dbexcpException
    {
        collxnIEnumerator elements = getSessionManager().getCurrentSession().getCurrentPath().elements();
        String path = new String();
        while(elements.hasMoreElements())
        {
            String str = (String)elements.nextElement();
            path+=str+"; ";
        }
        
        return path;
    }
    
    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }
}
