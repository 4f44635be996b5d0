/*
 * Drops a user. execute rejects the session's own user and the ordinals 2, 3 and 4, then removes
 * everything tied to the user's ordinal, and only then sets the user row to status 1. The steps
 * run in order: schemas through checkRoleUsers, grants through RoleDropCommand.revokeGrants, and
 * then table, column and routine privileges. Each static helper takes the ordinal and the cascade
 * flag. Without cascade, a dependent object makes the helper throw. With cascade, the helper
 * revokes the matching rows or changes their status.
 */
package com.taldevex.duser;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.NamePair;
import com.taldevex.def.ParamBinding;
import com.taldevex.def.ReferencePair;
import com.taldevex.drole.RoleDropCommand;
import com.taldevex.dschema.DropSchemaCommand;
import com.taldevex.parse.parseToken;
import com.taldevex.revoke.RevokeCommand;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysAliasRow;
import com.taldevex.syscat.SysKeyRow;
import com.taldevex.syscat.SysNamedFlagRow;
import com.taldevex.syscat.SysNamedTypeRow;

/**
 * Drops a user from the database, also dropping the schemas listed for it.
 */
public class DropRoleCommand extends TransactionalCommand
{
    /**
     * Bound by setRoleRef from the parsed user reference; getRoleName reads the token string
     * through it.
     */
    private ParamBinding roleRef;
    /**
     * Defaults to true; UserParser replaces it with the parsed cascade flag.
     */
    private boolean cascade;

    public DropRoleCommand()
    {
        roleRef = new ParamBinding();
        cascade = true;
    }

    public void execute() throws dbexcpException
    {
        sessionManager mgr = getSession();
        String curUser = sessionManager.getCurrentSession().getUserName();

        // A session cannot drop its own user; the role name fills the first and third message
        // parameters, with DROP between them.
        if (getRoleName().equals(curUser))
        {
            Object params[] =
            {
                getRoleName(), "DROP",
                getRoleName()
            };
            throw new dbexcpException(15001, params);
        }

        SysNamedTypeRow roleOrUser =  PasswordHasher.getUser(getRoleName());

        // This ordinal is the id that every later helper matches catalog rows against.
        int obId = roleOrUser.getOrdinal();

        // system users cannot be dropped
        if (obId == 2 || obId == 4 || obId == 3)
        {
            throw new dbexcpException(15076);
        }

        // Schemas are dropped before any privilege is revoked, and the user row's status changes
        // last, so an exception in any step leaves that row as it was.
        checkRoleUsers(obId, getRoleName(), cascade);
        RoleDropCommand.revokeGrants(obId, cascade);
        revokeTablePrivileges(obId, cascade);
        revokeColumnPrivileges(obId, cascade);
        revokeRoutinePrivileges(obId, cascade);

        roleOrUser.setStatus(1);
    }

    public static void checkRoleUsers(int obId, String roleName, boolean cascade)
    throws dbexcpException
    {
        // Without cascade, a non-empty list fails with 15092 before any schema is dropped.
        // Otherwise each name is dropped in turn, and an empty list drops nothing.
        collxnIEnumerator users = PasswordHasher.getSchemaNames(obId);
        if (users.hasMoreElements() == true && cascade == false)
        {
            Object params[] =
            {
                roleName
            };
            throw new dbexcpException(15092, params);
        }
        else
        {
            // One DropSchemaCommand is reused: each pass copies a new name into it and executes it
            // before the next name is read.
            DropSchemaCommand dsCmd = new DropSchemaCommand();

            while (users.hasMoreElements() == true)
            {
                parseToken name = new parseToken();
                name.setStringValue((String) users.nextElement());
                NamePair np = new NamePair();
                // Only the second part of the pair is set, and it holds the schema name.
                np.setSecond(name);

                dsCmd.copyNameFrom(np);
                dsCmd.execute();
            }
        }
    }

    public int getCommandId()
    {
        return 23;
    }

    public static void revokeTablePrivileges(int obId, boolean cascade)
    throws dbexcpException
    {
        boolean collision;
        SysAliasRow alRow = new SysAliasRow();
        // Scans every alias row with status 0. Example with obId 10: a row whose length is 10 is a
        // collision. A row whose scale is 10, with nullable 1 and cascade on, is revoked through
        // RevokeCommand. A row whose scale is 10 and whose nullable is 0 is a collision.
        collxnIEnumerator ena = alRow.findByStatus(0).elements();
        while (ena.hasMoreElements())
        {
            // Reset for each row, so one row's collision does not carry into the next.
            collision = false;
            alRow = (SysAliasRow) ena.nextElement();

            if (alRow.getLength() == obId)
            {
                collision = true;
            }
            else if (alRow.getScale() == obId)
            {
                if ((alRow.getNullable() == 1) && (cascade == true))
                {
                    RevokeCommand rc = new RevokeCommand();
                    rc.setCascade(cascade);
                    // The user name passed in is looked up from the row's length field, not from
                    // obId.
                    rc.revokeTablePrivilege(
                        alRow.getTableId(),
                        alRow.getColumnId(),
                        alRow.getName(),
                        alRow.getLength(),
                        alRow.getScale(),
                        PasswordHasher.getUserName(alRow.getLength()),
                        false, false);
                }
                else
                {
                    collision = true;
                }
            }

            // Under cascade a collision becomes status 5; without cascade the first collision
            // throws 15082 and ends the scan.
            if (collision)
            {
                if (cascade)
                {
                    alRow.setStatus(5);
                }
                else
                {
                    throw new dbexcpException(15082);
                }
            }
        }
    }

    public static void revokeColumnPrivileges(int obId, boolean cascade)
    throws dbexcpException
    {
        boolean collision;
        SysKeyRow ckRow = new SysKeyRow();
        // Works like revokeTablePrivileges but reads different fields: scale is checked first and
        // nullable second, and grantOption decides whether to revoke. Collisions take status 6 or
        // throw 15083.
        collxnIEnumerator ena = ckRow.findByStatus(0).elements();
        while (ena.hasMoreElements())
        {
            collision = false;
            ckRow = (SysKeyRow) ena.nextElement();

            if (ckRow.getScale() == obId)
            {
                collision = true;
            }
            else if (ckRow.getNullable() == obId)
            {
                if ((ckRow.getGrantOption() == 1) && (cascade == true))
                {
                    RevokeCommand rc = new RevokeCommand();
                    rc.setCascade(cascade);
                    // Unlike the table case, this call also passes the row's ordinal, and the user
                    // name comes from the scale field.
                    rc.revokeColumnPrivilege(
                        ckRow.getTableId(),
                        ckRow.getColumnId(),
                        ckRow.getOrdinal(),
                        ckRow.getName(),
                        ckRow.getScale(),
                        ckRow.getNullable(),
                        PasswordHasher.getUserName(ckRow.getScale()),
                        false, false);
                }
                else
                {
                    collision = true;
                }
            }

            if (collision)
            {
                if (cascade)
                {
                    ckRow.setStatus(6);
                }
                else
                {
                    throw new dbexcpException(15083);
                }
            }
        }
    }

    public static void revokeRoutinePrivileges(int obId, boolean cascade)
    throws dbexcpException
    {
        boolean collision;
        SysNamedFlagRow routine = new SysNamedFlagRow();
        // Uses the same fields and the same status 5 as revokeTablePrivileges, but throws 15084
        // when cascade is off.
        collxnIEnumerator ena = routine.findByStatus(0).elements();
        while (ena.hasMoreElements() == true)
        {
            collision = false;
            routine = (SysNamedFlagRow) ena.nextElement();

            if (routine.getLength() == obId)
            {
                collision = true;
            }
            else if (routine.getScale() == obId)
            {
                if ((routine.getNullable() == 1) && (cascade == true))
                {
                    RevokeCommand rc = new RevokeCommand();
                    rc.setCascade(cascade);
                    rc.revokeRoutinePrivilege(
                        routine.getTableId(),
                        routine.getColumnId(),
                        routine.getName(),
                        routine.getLength(),
                        routine.getScale(),
                        PasswordHasher.getUserName(routine.getLength()),
                        false, false);
                }
                else
                {
                    collision = true;
                }
            }

            if (collision)
            {
                if (cascade)
                {
                    routine.setStatus(5);
                }
                else
                {
                    throw new dbexcpException(15084);
                }
            }
        }
    }

    public void setCascade(boolean cascade)
    {
        this.cascade = cascade;
    }

    public void setRoleRef(ReferencePair roleRef)
    {
        // The reference is passed to bindFrom on the binding made in the constructor; the field
        // itself is not replaced.
        this.roleRef.bindFrom(roleRef);
    }

    private sessionManager getSession()
    {
        return sessionManager.getSessionManager();
    }
    private String getRoleName()
    {
        return this.roleRef.getReference().getToken().getStringValue();
    }
}
