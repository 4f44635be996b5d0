/*
 * Checks and resolves a routine drop during compilation. defineCheckPrivileges admits only user id
 * 2 or the owner of the routine's schema. defineSQLRoutines resolves the parsed routine reference,
 * then requires the given argument types to match the declared ones exactly.
 */
package com.taldevex.droutine;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defParameter;
import com.taldevex.def.defRoutine;
import com.taldevex.syscat.syscatStatic;

public class droutineDefiner extends defBase
{
    public droutineDefiner()
    {
    }
    public void define(compileContext context) throws dbexcpException
    {
        super.define(context);
    }
    
    protected void defineCheckPrivileges(compileContext context) throws dbexcpException
    {
        String databaseName = getSessionManager().getCurrentSession().getDatabaseName();
        droutineCommand routineCommand = (droutineCommand) context.getCommand();
        defRoutine routine = routineCommand.getRoutine().getRefRoutine().getRoutine();
        String schemaName = routine.getRoutineSchemaName().getStringValue();
        String userName = getSessionManager().getCurrentSession().getUserName();
        int userId = syscatStatic.getUserId(userName, databaseName);
        int schemaOwnerId = syscatStatic.getSchema(schemaName).getOwnerId();

        // Only user id 2 or the schema owner may drop the routine.
        if ((userId != 2)
            && (userId !=schemaOwnerId))
        {
            String routineName = routine.getRoutineName().getStringValue();
                
            // The error carries the upper-cased user name, the schema name and the routine name.
            throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolationSchemaDrop, new Object[]
                {
                    userName.toUpperCase(),schemaName,routineName
                });
        }
    }
    protected void defineSQLRoutines(compileContext context) throws dbexcpException
    {
        droutineCommand command = (droutineCommand)context.getCommand();
        // The routine expression is wrapped in a one-element vector so the shared expression
        // resolver can bind its reference routine.
        collxnVector list = new collxnVector();
        list.addElement(command.getRoutine());
        defineSQLRoutinesForExpressions(list.elements());

        // A drop by signature takes only the routine declared with those very types, not one
        // that a call with such arguments would convert to.
        collxnIEnumerator given = command.getRoutine().getSignature().getParameterList();
        collxnIEnumerator declared = command.getRoutine().getRefRoutine().getRoutine().getParameterList();
        // Types are compared position by position, only as far as the given list goes. With an
        // empty given list, which the specific form builds, nothing is checked. Example: dropping
        // with (INTEGER) a routine declared with (DECIMAL) fails here with dbexcpNoRoutineFound,
        // naming the routine and the current path.
        while (given.hasMoreElements())
            if (((defParameter)given.nextElement()).getParameterDataType().getType()
                != ((defParameter)declared.nextElement()).getParameterDataType().getType())
                throw new dbexcpException(dbexcpException.dbexcpNoRoutineFound, new Object[]
                    {
                        command.getRoutine().getSignature().getRoutineName(), getPath()
                    });
    }
}
