/*
 * Drops a user account. execute refuses to drop the current session's own user or any of three
 * fixed authorization ids. It then runs four cleanup steps keyed by the user's authorization id,
 * and deletes the authorization row last. The parser sets userSpec and cascade before execute
 * runs. The static helpers take the auth id and cascade flag as arguments, so they need no
 * instance. Each privilege helper scans every row of one catalog table and, without cascade,
 * throws at the first row that matches.
 */
package com.taldevex.duser;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.SchemaSpec;
import com.taldevex.def.SessionProperties;
import com.taldevex.def.UserSpec;
import com.taldevex.drole.DropRoleCommand;
import com.taldevex.dschema.DropSchemaCommand;
import com.taldevex.parse.parseToken;
import com.taldevex.revoke.RevokeCommand;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.SysColumnInfo;
import com.taldevex.syscat.ColumnPrivilegeEntry;
import com.taldevex.syscat.AuthorizationEntry;
import com.taldevex.syscat.SysColumnRow;

public class DropUserCommand extends Command {
    /**
     * User Name
     */
    private UserSpec userSpec;

    /**
     * Starts as true; setCascade replaces it with the parsed drop behavior, and execute passes it
     * to every helper it calls.
     */
    private boolean cascade;

    public DropUserCommand() {
        userSpec = new UserSpec();
        cascade = true;
    }

    public void execute() throws dbexcpException {
        sessionManager currentSession = currentSessionManager();

        // A user cannot drop itself
        String lUserName = currentSession.getCurrentSession().getUserName();
        // Uses an exact String.equals against the session's user name; the error arguments carry
        // the target name twice around the action word.
        if (this.getUserName().equals(lUserName)) {
            Object[] lArguments =
                    {this.getUserName(), "DROP", this.getUserName()};
            throw new dbexcpException(15001,
                    lArguments);
        }

        // This row is kept so it can be deleted only after all its dependents are handled, and its
        // auth id keys every later step.
        AuthorizationEntry aAuthDefRow =
                SystemCatalog.getAuthorizationByName(this.getUserName());
        int lAuthId = aAuthDefRow.getAuthId();

        // Built-in authorizations cannot be dropped
        if (lAuthId == 2 ||
                lAuthId == 4 ||
                lAuthId == 3 ) {
            throw new dbexcpException(15076);
        }

        // Drop all schemas listed for this user.
        revokeRoles(lAuthId, this.getUserName(), cascade);

        // Drop all dependent roles and grants for roles
        // granted to this user
        DropRoleCommand.revokeDependentPrivileges(lAuthId, cascade);

        // Revoke all table privileges granted to this user.
        revokeTablePrivileges(lAuthId,cascade);

        // Revoke all column privileges granted to this user.
        revokeColumnPrivileges(lAuthId, cascade);

        // Revoke all routine privileges granted to this user.
        revokeRoutinePrivileges(lAuthId, cascade);

        // Reached only if every step above returned normally; an exception from any restrict check
        // skips this delete.
        aAuthDefRow.delete();
    }

    public int getCommandId() {
        return 23;
    }

    public void setCascade(boolean aCascade) {
        this.cascade = aCascade;
    }

    public void setUserSpec(SessionProperties aUserSpec) {
        this.userSpec.setIdentifier(aUserSpec);
    }

    /**
     * Runs DropSchemaCommand for each name that getUserNamesByGroup returns for the auth id,
     * reusing one command instance and replacing its schema token before each execute. Example:
     * with two names and aCascade false, 15092 is thrown before either schema is dropped; with
     * aCascade true both are dropped in enumeration order.
     */
    public static void revokeRoles(int aAuthId, String aUserName,
                                   boolean aCascade) throws dbexcpException {
        // Names to drop for this user; without cascade any entry is an error
        collxnIEnumerator iterator =
                SystemCatalog.getUserNamesByGroup(aAuthId);
        // hasMoreElements consumes nothing, so the loop below still sees the first name.
        if (iterator.hasMoreElements() && !aCascade) {
            Object[] lArguments = {aUserName};
            throw new dbexcpException(15092,
                    lArguments);
        }

        DropSchemaCommand lDropSchemaCommand = new DropSchemaCommand();

        while (iterator.hasMoreElements()) {
            parseToken lToken = new parseToken();
            lToken.setStringValue((String) iterator.nextElement());
            SchemaSpec ldropSchemaToken = new SchemaSpec();
            ldropSchemaToken.setNameToken(lToken);
            lDropSchemaCommand.setSchemaToken(ldropSchemaToken);

            lDropSchemaCommand.execute();
        }
    }

    /**
     * Scans all SysColumnInfo rows. A row whose getSize() equals aAuthId is marked for deletion. A
     * row whose getScale() equals aAuthId goes to revokeTablePrivilege when getFlag() is 1 and
     * cascading, and is not deleted here; otherwise it is marked too. Example: with aAuthId 7, a
     * row with getSize() 7 is deleted under cascade, and under restrict it raises 15082.
     */
    public static void revokeTablePrivileges(int aAuthId, boolean aCascade)
            throws dbexcpException {
        collxnIEnumerator iterator =
                new SysColumnInfo().fetchAll(0).elements();

        RevokeCommand revokeCommand;
        while (iterator.hasMoreElements()) {
            boolean del = false;
            SysColumnInfo tabPermission = (SysColumnInfo) iterator.nextElement();
            if (tabPermission.getSize() == aAuthId) {
                del = true;
            } else if (tabPermission.getScale() == aAuthId) {
                if (tabPermission.getFlag() == 1 && aCascade) {
                    revokeCommand = new RevokeCommand();
                    revokeCommand.setCascade(aCascade);
                    revokeCommand.revokeTablePrivilege(tabPermission.getOwnerId(),
                            tabPermission.getOrdinal(),
                            tabPermission.getLabel(),tabPermission.getSize(),
                            tabPermission.getScale(), SystemCatalog.getAuthName(tabPermission.getSize()),
                            false,false);

                } else {
                    del = true;
                }
            }

            // Under restrict the first marked row aborts the method; nothing was changed before
            // it, because deletes and revokes both require cascade.
            if (del) {
                if (aCascade){
                  tabPermission.delete();
                } else {
                  throw new dbexcpException(15082);
                }
            }
        }
    }

    /**
     * Follows the scheme of revokeTablePrivileges over SysColumnRow, matching on getLength() and
     * getScale() and delegating to revokeColumnPrivilege when getNullable() is 1; restrict raises
     * 15083.
     */
    public static void revokeColumnPrivileges(int aAuthId, boolean aCascade)
            throws dbexcpException {
        collxnIEnumerator iterator =
                new SysColumnRow().fetchAll(0).elements();

        RevokeCommand revokeCommand;
        while (iterator.hasMoreElements()) {
            boolean del = false;
            SysColumnRow columnPermission = (SysColumnRow) iterator.nextElement();
            if (columnPermission.getLength() == aAuthId) {
                del = true;
            } else if (columnPermission.getScale() == aAuthId) {
                if (columnPermission.getNullable() == 1 && aCascade) {
                    revokeCommand = new RevokeCommand();
                    revokeCommand.setCascade(aCascade);
                    revokeCommand.revokeColumnPrivilege(columnPermission.getObjectId(),
                            columnPermission.getOwnerId(),
                            columnPermission.getPosition(),columnPermission.getName(),
                            columnPermission.getLength(),
                            columnPermission.getScale(), SystemCatalog.getAuthName(columnPermission.getLength()),
                            false,false);

                } else {
                    del = true;
                }
            }

            if (del) {
                if (aCascade){
                  columnPermission.delete();
                } else {
                  throw new dbexcpException(15083);
                }
            }
        }
    }

    /**
     * Rows granted to aAuthId are deleted; rows it granted are revoked through RevokeCommand when
     * grantable and cascading, and otherwise deleted; restrict raises 15084 at the first matching
     * row.
     */
    public static void revokeRoutinePrivileges(int aAuthId, boolean aCascade)
            throws dbexcpException {
        collxnIEnumerator iterator =
                new ColumnPrivilegeEntry().fetchAll(0).elements();

        RevokeCommand revokeCommand;
        while (iterator.hasMoreElements()) {
            boolean del = false;
            ColumnPrivilegeEntry routinePermission =
                    (ColumnPrivilegeEntry) iterator.nextElement();
            if (routinePermission.getGranteeId() == aAuthId) {
                del = true;
            } else if (routinePermission.getGrantorId() == aAuthId) {
                if (routinePermission.getGrantable() == 1 && aCascade) {
                    revokeCommand = new RevokeCommand();
                    revokeCommand.setCascade(aCascade);
                    revokeCommand.revokeRoutinePrivilege(routinePermission.getObjectId(),routinePermission.getOrdinal(),
                            routinePermission.getPrivilege(),routinePermission.getGranteeId(),
                            routinePermission.getGrantorId(),SystemCatalog.getAuthName(routinePermission.getGranteeId()),
                            false,false);

                } else {
                    del = true;
                }
            }

            if (del) {
                if (aCascade){
                  routinePermission.delete();
                } else {
                  throw new dbexcpException(15084);
                }
            }
        }
    }

    /**
     * Provides the name used both for the self-drop check and for the authorization lookup.
     */
    private String getUserName() {
        return userSpec.getIdentifier().getNameToken().getStringValue();
    }

    private sessionManager currentSessionManager() {
        return sessionManager.getSessionManager();
    }
}
