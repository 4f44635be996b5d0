/*
 * Checks and resolves a parsed REVOKE before it runs. defineTables and defineSQLRoutines look up
 * the target table or routine and write the schema it was found in back into the revokeCommand,
 * whose execute step uses that schema for its catalogue lookups. define runs the base definition
 * first and then defineCheckPrivileges. That check passes user id 2 and the owner of the target
 * schema without further tests; any other user must hold what is being revoked, with the grant
 * option.
 */
package com.taldevex.revoke;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defTableName;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatRoutinePrivileges;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTablePrivileges;

/**
 * Performs definition on the command after it has been parsed
 * and before optimization.
 *
 */
public class revokeDefiner extends defBase
{
    /**
     * define - define this statement for optimization.
     *
     * @param context the compiler context.
     *
     * @exception dbexcpException
     */
    public void define(compileContext context) throws dbexcpException
    {
		super.define(context);
		// Runs after the base definition, so it reads whatever schema name the command holds at
		// that point.
		defineCheckPrivileges(context);
    }

    /**
     * defineCheckPrivileges.
     *
     * @param oc compileContext
     * @exception dbexcpException
     */
    protected void defineCheckPrivileges(compileContext oc) throws dbexcpException
    {
		String database_name      = getSessionManager().getCurrentSession().getDatabaseName();
		String schemaName         = getSessionManager().getCurrentSession().getSchemaName();
		String userName				= getSessionManager().getCurrentSession().getUserName();

		// The current user's id in the session's database, compared below with the owner of the
		// schema named in the command, not the session's own schema.
		int privgrId           = syscatStatic.getUserId(userName,database_name);
		int owner_id                = 0;
		String tableOwnerSchemaName =
				   ((revokeCommand)oc.getCommand()).getSchemaName().getStringValue();
		owner_id = syscatStatic.getSchema(tableOwnerSchemaName).getOwnerId();

		// User id 2 and the schema owner skip every check below; anyone else must show a grantable
		// privilege for each thing revoked.
		if(!((privgrId == 2) || (privgrId == owner_id)))
		{
			revokeCommand command = (revokeCommand)oc.getCommand();
			syscatTablePrivileges tab_priv        = null;
			syscatRoutinePrivileges method_priv   = null;

			switch(command.getObjectType())
			{
				case parseConstants.PARSE_TYPE_TABLE:
				case parseConstants.PARSE_TYPE_VIEW:
				{
					String table_name   = command.getObjectName().getStringValue();
					collxnIEnumerator privlist = command.getPrivilegesList().elements();
					// Each listed privilege is checked in turn, and the first one missing aborts
					// the whole statement, so ALL PRIVILEGES requires all six to be held with the
					// grant option.
					while(privlist.hasMoreElements())
					{
						String priv_type = ((parseToken)privlist.nextElement()).getStringValue();
						// The user's id and PUBLIC's id are both passed. The privilege is keyed by
						// its first letter in upper case, e.g. "select" becomes "S", the same
						// one-letter code revokeCommand uses for its rows.
						tab_priv = syscatStatic.getPrivilegesTableHeld(privgrId,syscatStatic.getUserId("PUBLIC",database_name),
														priv_type.substring(0,1).toUpperCase(),
														tableOwnerSchemaName,table_name);
				
						// Raises the error when the user does not hold the privilege, or holds it
						// without the grant option.
						if((tab_priv == null) || (tab_priv.getIsGrantable() == (byte)0))
						{
							Object[] pvs = new Object[3];
							pvs[0] = userName.toUpperCase();
							pvs[1] = priv_type;
							pvs[2] = tableOwnerSchemaName+"."+table_name;
							throw new dbexcpException(dbexcpException.dbexcpUserRevokePrivilege,pvs);
						}

						if(privgrId == 2 || privgrId == owner_id)
						{
							//Check for column privileges
							collxnIEnumerator col_list = command.getColumnList().elements();
							boolean hasColPriv= true;
							while(col_list.hasMoreElements())
							{         
								String column_name = ((defColumnName)col_list.nextElement()).getColumnName().getStringValue();
								hasColPriv = syscatStatic.checkColumnPrivileges(owner_id,privgrId,
														priv_type.substring(0,1).toUpperCase(),
														tableOwnerSchemaName,table_name,column_name);
								if(!hasColPriv)
								{
									Object[] pvs = new Object[3];
									pvs[0] = userName.toUpperCase();
									pvs[1] = priv_type;
									pvs[2] = tableOwnerSchemaName+"."+table_name+"."+column_name;
									throw new dbexcpException(dbexcpException.dbexcpUserRevokePrivilege,pvs);
								}
							}
						}
					}
					break;
				}
				case parseConstants.PARSE_TYPE_FUNCTION:
				case parseConstants.PARSE_TYPE_PROCEDURE:
				case parseConstants.PARSE_TYPE_ROUTINE:
				{
					String routine_name   = command.getObjectName().getStringValue();
					// Only the EXECUTE privilege ("E") is looked up for a routine, whatever
					// privileges the statement lists.
					method_priv = syscatStatic.getPrivilegesRoutine(privgrId,
																   "E",
																   tableOwnerSchemaName,
																   routine_name);
					// With no EXECUTE row at all, the error names EXECUTE rather than the
					// privilege given in the statement.
					if(method_priv == null)
					{
						Object[] pvs = new Object[3];
						pvs[0] = userName.toUpperCase();
						pvs[1] = "EXECUTE";
						pvs[2] = tableOwnerSchemaName+"."+routine_name;
						throw new dbexcpException(dbexcpException.dbexcpUserRevokePrivilege, pvs);
					}

					// A routine row without the grant option is refused with error 15001 rather
					// than 15054.
					if(method_priv.getIsGrantable() == (byte)0)
					{
						Object[] pvs = new Object[3];
						pvs[0] = userName.toUpperCase();
						pvs[1] = "REVOKE";
						pvs[2] = tableOwnerSchemaName+"."+routine_name;
						throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolation, pvs);
					}
					break;
				}
				case parseConstants.PARSE_TYPE_PUBLICATION:
				case parseConstants.PARSE_TYPE_SUBSCRIPTION:
				{
					String pub_name = command.getObjectName().getStringValue();
					break;
				}					
			}
		}
    }

	/**
	 * Resolve routine names.
	 * 
	 * @param context the compiling context.
	 * 
	 * @exception dbexcpException on error.
	 */
	protected void defineSQLRoutines(compileContext context) throws dbexcpException
	{
		revokeCommand command = (revokeCommand)context.getCommand();
		int object_type = command.getObjectType();

		// For a routine the column list holds the one expRoutine the parser added, so an empty
		// list means there is nothing to resolve.
		collxnVector colList = command.getColumnList();
		if(colList.size() > 0 &&
			(object_type == parseConstants.PARSE_TYPE_ROUTINE ||
			 object_type == parseConstants.PARSE_TYPE_FUNCTION ||
			 object_type == parseConstants.PARSE_TYPE_PROCEDURE))
		{
			// Resolves the routine by its name and argument types; revokeCommand later reads the
			// routine id from this same first element.
			defineSQLRoutinesForExpressions(colList.elements());

			// Use the schema the routine was resolved in.
			command.setSchemaName(
				((expRoutine)command.getColumnList().firstElement()).getRefRoutine().getRoutine().
					getRoutineSchemaName());
		}
	}

	/**
	 * Resolve table references.
	 * 
	 *@exception dbexcpException on error.
	 */
	protected void defineTables() throws dbexcpException
	{
		revokeCommand command = (revokeCommand)getCommand();

		int object_type = command.getObjectType();
		if(object_type == parseConstants.PARSE_TYPE_TABLE ||
			object_type == parseConstants.PARSE_TYPE_VIEW)
		{
			// Built from the schema and name as parsed, so an unqualified name is left to
			// getTableDef to resolve.
			defTableName table_name = new defTableName(command.getSchemaName());
			table_name.setTableName(command.getObjectName());

			refTable ref_table = new refTable(table_name);
			// Resolution happens before the schema name is overwritten, so later catalogue lookups
			// in the privilege check and in execute use the schema the table was actually found
			// in.
			getTableDef(ref_table);

			// Use the schema the table was resolved in.
			command.setSchemaName(ref_table.getSchemaName());
		}
	}
}
