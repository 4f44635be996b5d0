package com.taldevex.grant;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.PrivilegeCommand;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.Descriptor;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.ReferencePair;
import com.taldevex.def.StatementPreparer;
import com.taldevex.def.TableDef;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.exp.QueryExpression;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.PasswordHasher;

/**
 * Checks the privileges of a grant statement once it is bound.
 **/
public class GrantValidator extends StatementPreparer
{
    public void prepare(ParseContext cc) throws dbexcpException
    {
        // call super to bind command.
        super.prepare(cc);
    }

    protected void postBind(ParseContext cc) throws dbexcpException
    {
        // set when the grantee needs no privilege checks
        boolean unchecked = false;

        // The command is always a GrantCommand, used here through the PrivilegeCommand type.
        PrivilegeCommand cmd = (GrantCommand) cc.getCommand();

        // resolve the grantee name
        BooleanValue isUserFlag = new BooleanValue();
        boolean user = cmd.resolveGrantee(isUserFlag);

        // get the id of the grantee
        int granteeId = cmd.getGranteeId();

        // Exactly one of roleId and userId is set to the grantee id; the other stays -1.
        int roleId = -1, userId = -1;

        // if token was for a user
        if (user == true)
        {
            // indicate we have a userid
            userId = granteeId;
        }
        else
        {
            // set role id
            roleId = granteeId;
        }

        // special grantees skip the checks
        if (isUserFlag.getBoolean() || PasswordHasher.isSystemAuthorization(granteeId))
        {
            unchecked = true;
        }

        // if values
        if (cmd.isMultiValued() == true)
        {
            // grant role set to user set
            collxnIEnumerator r = cmd.getValues().elements();

            // begin loop
            while (r.hasMoreElements())
            {
                // get a role
                ReferencePair p = (ReferencePair) r.nextElement();

                String aRole = p.getSecond().getStringValue();

                // get role id
                int theirRole = PasswordHasher.getRoleId(aRole);

                // The granting side must hold each role before passing it on.
                if (!unchecked)
                {
                    PasswordHasher.checkRoleGrant(roleId, userId, theirRole, true, true);
                }

                // check every grantee against the role
                collxnIEnumerator e = cmd.getEntries().elements();

                // begin loop
                while (e.hasMoreElements())
                {
                    // get a grantee
                    ReferencePair ref = (ReferencePair) e.nextElement();

                    String theirGrantee = ref.getSecond().getStringValue();

                    // get granteeid
                    BooleanValue bv = new BooleanValue();
                    int thatOtherRole = PasswordHasher.getAuthorizationId(theirGrantee, bv);

                    // Granting a role to a grantee that is that role, to role id 5, or to a member
                    // that already reaches it through another role is rejected as a cycle with
                    // error 15074.
                    if (bv.getBoolean() && (theirRole == thatOtherRole || theirRole == 5
                            || PasswordHasher.checkRoleGrant(-1, theirRole, thatOtherRole, false, false)))
                    {
                        Object[] a =
                        {
                            aRole, theirGrantee
                        };

                        throw new dbexcpException(15074, a);
                    }
                }
            }

            // normal return
            return;
        }

        // switch over what kind of grant
        switch (cmd.getOpcode())
        {
            // These opcodes share the path that checks the first query's table; a missing "E"
            // privilege is written for the grantee unless the grantee owns the subject.
            case 86:
            case 150:
            case 166:
                {
                    // assume no subject privilege
                    boolean hasSubjectPrivileges = false;

                    // check for owner of the subject
                    if (PasswordHasher.isOwner(cmd.getSecondaryToken().getStringValue(), roleId, userId, true))
                    {
                        // we have subject privileges
                        hasSubjectPrivileges = true;
                    }

                    // get the descriptor of the first statement
                    Descriptor tableDef = ((QueryExpression) ((collxnVector) cmd
                            .getTokenLists().firstElement())
                            .firstElement()).getTableReference().getDescriptor();

                    // get table id
                    int tableId = tableDef.getObjectId();

                    // get the schema id
                    int schemaId = tableDef.getSchemaId();

                    if (!unchecked && !hasSubjectPrivileges
                            && !PasswordHasher.hasObjectPrivilege(tableId, schemaId, "E", roleId, userId, true, false))
                    {
                        // write the flag
                        PasswordHasher.grantPrivilege(roleId, userId, "E", tableId, schemaId, -1, true);
                    }

                    break;
                }

                // add table column privileges
            case 187:
                {
                    // get table definition
                    TableDef adef = cmd.getStatement().getTableDef();

                    // get the table type
                    int ttype = adef.getTableType();

                    // get schema id
                    int schemaId = adef.getSchemaId();

                    // get owner id
                    int ownerId = adef.getOwnerId();

                    // default privilege
                    boolean hasSubjectPrivileges = false;

                    // The value is read only for its side effects; the result is not used.
                    cmd.getSecondaryToken().getStringValue();

                    // find out if the subject has subject privileges
                    if (ttype != 3 && PasswordHasher.isOwner(adef.getSchemaName(), roleId, userId, true))
                    {
                        // we have subject privileges
                        hasSubjectPrivileges = true;
                    }

                    // list of table column privileges
                    collxnVector vcc = null;

                    // get token source
                    collxnIEnumerator tkenl = cmd.getTokenLists().elements();

                    // get entries to process
                    collxnIEnumerator en = cmd.getTokens().elements();

                    // privileges granted to the whole table
                    collxnVector cl = new collxnVector();

                    // loop over entries
                    while (en.hasMoreElements())
                    {
                        // get token list column
                        if (tkenl.hasMoreElements())
                        {
                            vcc = (collxnVector) tkenl.nextElement();
                        }

                        // get next token
                        parseToken pt = (parseToken) en.nextElement();

                        // get letter
                        String let = pt.getStringValue().substring(0, 1);

                        // skip privileges that need no flag
                        if (ttype != 2 && (unchecked || hasSubjectPrivileges
                                || PasswordHasher.hasTablePrivilege(schemaId, 
                                    ownerId, let, roleId, userId, true, false)))
                        {
                            continue;
                        }

                        // all columns found
                        boolean all = false;

                        // if list of columns is empty
                        if (vcc.size() == 0)
                        {
                            all = true;
                        }

                        // assume full ownership
                        int columnId = -1;

                        // get enumerator
                        collxnIEnumerator ec = vcc.elements();

                        // begin loop
                        while (!all && ec.hasMoreElements())
                        {
                            // get column id
                            columnId = adef.getColumn(((QualifiedName) ec.nextElement()).getName()
                                    .getStringValue()).getColumnId();

                            // One column without the privilege is enough to mark the grant as
                            // needed; columnId then holds that column.
                            if (!PasswordHasher.hasColumnPrivilege(schemaId, 
                                    ownerId, columnId, let, roleId, userId, 
                                    true, false))
                            {
                                all = true;
                            }
                        }

                        // When the command is enabled, granted tokens are collected and handled
                        // after the loop instead of being written one by one.
                        if (all)
                        {
                            // store it
                            if (cmd.isEnabled())
                            {
                                // put it in the list
                                cl.addElement(pt);
                                continue;
                            }

                            // write flag
                            PasswordHasher.grantPrivilege(roleId, userId, let, 
                                    schemaId, ownerId, columnId, 
                                    true);
                        }
                    }

                    // If every token needed a grant, one "A" privilege covers the whole table, and
                    // the handled tokens are then taken out of the command.
                    if (cmd.isEnabled())
                    {
                        // check for single table grant
                        if (cl.size() == cmd.getTokens().size())
                        {
                            // grant singleton on table
                            PasswordHasher.grantPrivilege(roleId, userId, "A",
                                    schemaId, ownerId, -1, true);
                        }

                        // get an enumerator
                        collxnIEnumerator w = cl.elements();

                        // begin loop
                        while (w.hasMoreElements())
                        {
                            // remove token from source
                            cmd.getTokens().removeElement(w.nextElement());
                        }
                    }

                    break;
                }

            default:
                {
                    break;
                }
        }
    }

    /**
     * Role grants need no statement preparation. The three subject opcodes prepare their
     * statements and take the owner from the first query's table.
     */
    protected void finishPrepare(ParseContext cc) throws dbexcpException
    {
        // get command object
        PrivilegeCommand cm = (GrantCommand) cc.getCommand();

        // if value is multi-valued
        if (cm.isMultiValued())
        {
            // nothing more to do
            return;
        }

        int s = cm.getOpcode();

        if (s == 166 || s == 86 || s == 150)
        {
            // get statement
            collxnVector xv = (collxnVector) cm.getTokenLists().firstElement();

            // process it
            processStatements(xv.elements());

            // reassign owner
            cm.setOwnerId(((QueryExpression) xv.firstElement()).getTableReference().getDescriptor().getOwnerId());
        }
    }
}
