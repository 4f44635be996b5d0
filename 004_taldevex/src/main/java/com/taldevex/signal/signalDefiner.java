/*
 * Binds routine calls inside signal messages. defineSQLRoutines walks the signalCommand's message
 * expressions and, for each expRoutine, looks up a routine by its signature and attaches it with
 * setRefRoutine, leaving other expressions untouched. A failed lookup aborts with
 * dbexcpNoRoutineFound, naming the routine and the session's current search path.
 */
package com.taldevex.signal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defRoutineDefiner;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expRoutine;

public class signalDefiner extends defBase
{
	public void define(com.taldevex.compile.compileContext context) throws dbexcpException
	{
		super.define(context);
	}
	
	protected void defineSQLRoutines(compileContext context) throws dbexcpException
	{
		collxnIEnumerator enumMessages	= ((signalCommand)context.getCommand()).getMessages().elements();
		while(enumMessages.hasMoreElements())
		{
			expInterface exp = (expInterface)enumMessages.nextElement();
			if(exp instanceof expRoutine)
			{
				defRoutineDefiner	routineDefiner	= new defRoutineDefiner();
				defRoutine		routine		= null;
				// A null result means no routine matches the signature.
				if((routine = routineDefiner.defineRoutine(((expRoutine)exp).getSignature()))==null)
				{
					Object[] args = { ((expRoutine)exp).getSignature().getRoutineName(), getPath() };
					throw new dbexcpException(dbexcpException.dbexcpNoRoutineFound, args);
				}
				((expRoutine)exp).setRefRoutine(routine);
			}
		}
	}
	
	protected String getPath() throws dbexcpException
	{
		collxnIEnumerator path = getSessionManager().getCurrentSession().getCurrentPath().elements();
		String strPath = new String();
		while (path.hasMoreElements())
		{
			String defAreaName = (String)(path.nextElement());
			// Areas A and B give "A; B; ", trailing separator included; an empty path gives an
			// empty string.
			strPath = strPath + defAreaName + "; ";
		}
		return(strPath);
	}

}
