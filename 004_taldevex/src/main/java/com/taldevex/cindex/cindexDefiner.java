package com.taldevex.cindex;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatStatic;

/**
 *
 * CINDEX DEFINER
 *
 * This Class Implements All Necessary Data Definition  
 * Checks For a Create Index.
 * 	
 */

public class cindexDefiner extends defBase {

	// Constructor 

	public cindexDefiner() { 
		
		super();	
	}

	// Method To Add Further Checks Nec.

	public void define(compileContext cont) throws dbexcpException {

		super.define(cont);
	}

	// Method To Check Table & Schema Privileges.

	protected void defineCheckPrivileges(compileContext cont)  
		throws dbexcpException 
	{
		int currentUserId;
		int schemaOwnerId;
		String currentDatabaseName;
		String currentSchemaName;
		String currentUserName;

	 	currentDatabaseName = getSessionManager().
			getCurrentSession().getDatabaseName();

	 	// the schema of the table the index is on
	 	currentSchemaName = ((refTable)cont.getDefArea().getTableRefVector().
			firstElement()).getSchemaName().getStringValue();
	 
		currentUserName = getSessionManager().getCurrentSession().
			getUserName();

		currentUserId = syscatStatic.getUserId(currentUserName,
											   currentDatabaseName);

		schemaOwnerId = syscatStatic.getSchema(currentSchemaName).getOwnerId();
		
		// user id 2 may create indexes in any schema
		if(currentUserId != 2) {
			// then must be the schema owner
			if(currentUserId != schemaOwnerId) {

				Object[] dta = {
				 			currentUserName.toUpperCase(),
				 			currentSchemaName,
							((cindexCommand)cont.getCommand()).getIndexName().
							getObjectName().getStringValue(),
							};

				throw new dbexcpException
					(dbexcpException.dbexcpAccessRuleViolationSchemaCreate,dta);
			}
		}
	}
}
