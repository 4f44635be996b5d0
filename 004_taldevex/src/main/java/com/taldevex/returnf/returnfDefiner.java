package com.taldevex.returnf;

import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expRoutine;
import com.taldevex.syscat.syscatStatic;

public class returnfDefiner extends defBase {
  public void define(compileContext context) throws dbexcpException {   
    super.define(context);
  }

  protected void defineCheckPrivileges(compileContext context) throws dbexcpException {   
        String databaseName = getSessionManager().getCurrentSession().getDatabaseName();
        String schemaName = getSessionManager().getCurrentSession().getSchemaName();
        String userName = getSessionManager().getCurrentSession().getUserName();
        int authId = syscatStatic.getUserId(userName, databaseName);
        int ownerId = syscatStatic.getSchema(schemaName).getOwnerId();
        // user 2 and the owner of the current schema need no routine privilege check
        if (authId == 2 || authId == ownerId) {
          return;
        }    
    // Only routine expressions need an EXECUTE grant. Any other expression passes without a check.
    expInterface expression = ((returnfCommand)context.getCommand()).getExpression();
    if(expression instanceof expRoutine){    	
    	String routineName = ((expRoutine)expression).getRefRoutine().getRoutine().getRoutineName().getStringValue();
    	// The routine's own schema replaces the session schema, so the grant is looked up on it,
    	// and the error names that schema.
    	schemaName = ((expRoutine)expression).getRefRoutine().getRoutine().getRoutineSchemaName().getStringValue();
        boolean found = false;        
        Object privRoutine = syscatStatic.getPrivilegesRoutine(authId, "E", schemaName, routineName);
        // A null result means the user holds no grant on this routine, from any grantor.
        if (privRoutine == null) {
          found = false;
        }
        else {
          found = true;
        }      
        if (!found) {
          Object [] args = new Object[3];
          // The error arguments are the user name in upper case, the privilege word and the
          // schema.routine name.
          args[0] = userName.toUpperCase();
          args[1] = "EXECUTE";
          args[2] = schemaName + "." + routineName;
          throw new dbexcpException(dbexcpException.dbexcpUserRevokePrivilege, args);
        }
    }  	   
  }

  protected void defineSQLRoutines(compileContext context) throws dbexcpException {    
    expInterface expression = ((returnfCommand)context.getCommand()).getExpression();
    if(expression instanceof expRoutine){
      // The single expression is wrapped in a vector because the shared helper takes an
      // enumeration.
      collxnVector expressions = new collxnVector();      
      expressions.addElement(expression);
      defineSQLRoutinesForExpressions(expressions.elements());
    }      
  }
}
