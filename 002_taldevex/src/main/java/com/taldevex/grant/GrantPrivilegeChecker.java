/*
 * Checks, while a grant command compiles, that the principal given by the command's resolveGrantee
 * and getGranteeId holds what is being granted, and resolves routine references. Role grants check
 * each role for the principal and reject grants that would close a role loop. Table grants, object
 * type 187, test each privilege at table level and then per column; the routine object types test
 * the execute right. With the grant-option-only flag, privileges the principal lacks are removed
 * from the command after the loop instead of being checked one at a time.
 */
package com.taldevex.grant;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.GrantStatementBase;
import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.CommandDefinition;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.RoutineDescriptor;
import com.taldevex.def.SessionProperties;
import com.taldevex.def.TableDefinition;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.exp.FunctionNode;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.SystemCatalog;

public class GrantPrivilegeChecker extends CommandDefinition
{

    public GrantPrivilegeChecker()
    {
    }

    public void compile(CompileContext compilation)
        throws dbexcpException
    {
			super.compile(compilation);
    }

    protected void checkPrivileges(CompileContext compilation)
        throws dbexcpException
    {
        // The cast requires the compiled command to be a GrantCommand.
        GrantStatementBase command = (GrantCommand)compilation.getCommand();
        BooleanValue call = new BooleanValue();

        boolean isuser = command.resolveGrantee(call);

        int granteeid = command.getGranteeId();
        int granteeuser = -1;
        int granteerole = -1;

        // The id counts as a user or as a role depending on resolveGrantee's result; the other one
        // stays -1 in every catalog check below.
        if(isuser)
            granteeuser = granteeid;
        else
            granteerole = granteeid;

        //check if it is dba
        boolean isdba = call.booleanValue() || SystemCatalog.isPrivilegedUser(granteeid);

        // isdba is true when resolveGrantee set the flag or the id is a privileged user; it skips
        // the role check and the table and routine checks.
        if(command.isRoleGrant())
        {
            //role stuff
            collxnIEnumerator iter = command.getRoles().elements();
            while(iter.hasMoreElements())
            {
                SessionProperties role = (SessionProperties)iter.nextElement();
                //get the role name
                String rolename = role.getNameToken().getStringValue();
                int roleid = SystemCatalog.getOwIdByName(rolename);
                if(!isdba)
                {
                    SystemCatalog.checkRolePrivilege(granteerole, granteeuser, roleid, true, true);
                }
                //cycle check--
                collxnIEnumerator granteeIter = command.getGrantees().elements();
                // Only grantees that resolvePrincipalId marks through its flag are tested for a
                // loop.
                while(granteeIter.hasMoreElements())
                {
                    role = (SessionProperties)granteeIter.nextElement();
                    String grantee = role.getNameToken().getStringValue();
                    BooleanValue result = new BooleanValue();
                    int userid = SystemCatalog.resolvePrincipalId(grantee, result);
                    if(result.booleanValue())
                    {
                        // Granting a role to itself, or granting role id 5, fails with 15074.
                        if(roleid == userid || roleid == 5)
                            throw new dbexcpException(15074, new Object[] {
                                rolename, grantee
                            });
                        // Also fails with 15074 when checkRolePrivilege, called with -1 and both
                        // flags false, returns true for this role and grantee.
                        if(SystemCatalog.checkRolePrivilege(-1, roleid, userid, false, false))
                            throw new dbexcpException(15074, new Object[] {
                                rolename, grantee
                            });
                    }
                }

            }

            // Role grants end here; the object checks below apply only to object grants.
            return;
        } // if(command.isRoleGrant())

        switch(command.getObjectType())
        {
		default:
				break;
						case 187:	/* '\273' */
            {
								TableDefinition tabledef = command.getTableReference().getPrimaryIndex();
								int objtype = tabledef.getDefType();
								int objid = tabledef.getObjectId();
								int objno = tabledef.getTableNumber();
            
						boolean systemtable = false;
            
	            command.getSchemaName().getStringValue();
 	           // systemtable is set when the table's owner is in the principal's role hierarchy,
 	           // except for definitions of type 3, and it then skips per-privilege checks just as
 	           // isdba does.
 	           if(objtype != 3 && SystemCatalog.hasRoleInHierarchy(tabledef.getOwnerId(), granteerole, granteeuser, true))
 	               systemtable = true;
            
 	           collxnVector dbcollection = null;
 	           // Column lists are consumed in step with privileges; a privilege with no list of
 	           // its own keeps the previous dbcollection.
 	           collxnIEnumerator oc = command.getColumnLists().elements();
						 collxnIEnumerator iter1 = command.getPrivileges().elements();
						 collxnVector iter3 = new collxnVector();	// list of grant options to clear.

			while(iter1.hasMoreElements()) // for each testable privilege
			{
				if(oc.hasMoreElements()) //get collection of columns for a privilege
				{
					dbcollection = ((collxnVector)(oc.nextElement()));
				}

				parseToken token = (parseToken)iter1.nextElement();
				String lstr = token.getStringValue();
				// Only the first character is used as the privilege code, so a token reading
				// SELECT is tested as "S".
				lstr = lstr.substring(0, 1);

				// a privilege already held at table level needs no further work
				if(objtype != 2 && (isdba || systemtable || SystemCatalog.hasTablePrivilege(objid, objno, lstr, granteerole, granteeuser, true, false)))
				{
					// Also reached through isdba or systemtable; for definitions of type 2 this
					// shortcut is never taken.
					continue;
				}

				boolean flag3 = false; // set when no column list is given or a column privilege is missing

				/* check for 0 column privs */
								if (dbcollection.size() == 0) flag3 = true;

								// Ordinal of the last column scanned, passed on to
								// checkTablePrivilege; it stays -1 for an empty list.
								int obco = -1;	// last counted

				collxnIEnumerator iter2 = dbcollection.elements();
				// Stops at the first column the principal lacks.
				while(!flag3 && iter2.hasMoreElements()) // for each column in the list
				{
					QualifiedName columnname = (QualifiedName)iter2.nextElement();
						String cn = columnname.getNameToken().getStringValue();
						obco = tabledef.findColumn(cn).getColumnOrdinal();
						if (!SystemCatalog.hasColumnPrivilege(objid, objno, obco, lstr, granteerole, granteeuser, true, false))
						flag3 = true;
				}	/* scan for the column list */

								// if grant options are cleared, it is put aside to process after the loop
								// otherwise, it is done now.

								if (flag3)
				{
										// With the grant-option-only flag, a missing privilege is
										// deferred to iter3 rather than checked now.
										if (command.isGrantOptionOnly())
					{
						iter3.addElement(token);
						continue;
					}
										// Otherwise checkTablePrivilege runs with the privilege
										// code and column ordinal, its last flag true.
										SystemCatalog.checkTablePrivilege(granteerole, granteeuser, lstr, objid, objno, obco, true);
								}
			} // for each privilege

						// If we have all of the grant options, replace these by an
						// A so we can get rid of all of them in one go.

						if (command.isGrantOptionOnly())
						{
								// When every privilege was deferred, one check with code "A" and
								// column -1 takes the place of the single checks.
								if (iter3.size() == command.getPrivileges().size())
								{
										SystemCatalog.checkTablePrivilege(granteerole, granteeuser, "A", objid, objno, -1, true);
								}
								// Deferred privileges are then removed from the command's list,
								// whether or not the "A" check ran.
								collxnIEnumerator cleared = iter3.elements();
								while(cleared.hasMoreElements())
								{
										command.getPrivileges().removeElement(cleared.nextElement());
								}
						}

				break;
  
						}

            // The routine object types pass through hasPrivilegeByName on the schema name, or
            // through hasRoutinePrivilege with code "E" on the routine of the first expression in
            // the first column list.
            case 166:	/* '\246' */
            case 150:	/* '\226' */
            case 86:	/* 'V' */
                 {
                boolean execute = false;
                String functionname = command.getSchemaName().getStringValue();


                if(SystemCatalog.hasPrivilegeByName(functionname, granteerole, granteeuser, true))
                    execute = true;

			    collxnVector list = (collxnVector)command.getColumnLists().firstElement();
			    FunctionNode ag = (FunctionNode)list.firstElement();
			    RoutineDescriptor routine = ag.getExpression().getRoutine();
			    int datatype = routine.getOwnerId();
			    int n = routine.getRoutineNumber();

			    // checkTablePrivilege with "E" runs only when isdba is false and neither execute
			    // test passed.
			    if(!isdba && !execute && !SystemCatalog.hasRoutinePrivilege(datatype, n, "E", granteerole, granteeuser, true, false))
				{
						SystemCatalog.checkTablePrivilege(granteerole, granteeuser, "E", datatype, n, -1, true);
				}

                break;
            }
        }
    }

    protected void resolveReferences(CompileContext compilation)
        throws dbexcpException
    {
        GrantStatementBase command = (GrantCommand)compilation.getCommand();
        if(!command.isRoleGrant())
        {
            int commandid = command.getObjectType();
            // For the three routine object types, the first column list's expressions are resolved
            // first, and the command then takes its object id from the routine of the first one.
            if(commandid == 166 || commandid == 86 || commandid == 150)
            {
                collxnVector node = (collxnVector)command.getColumnLists().firstElement();
                resolveExpressions(node.elements());
                command.setObjectId(((FunctionNode)node.firstElement()).getExpression().getRoutine().getObjectId());
            }
        }
    }
}
