package com.taldevex.drole;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.SessionProperties;
import com.taldevex.duser.DropUserCommand;
import com.taldevex.revoke.RoleRevoker;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.AuthorizationEntry;
import com.taldevex.syscat.CatalogRecordBase;
import com.taldevex.syscat.RoleMembershipEntry;
import com.taldevex.syscat.SystemCatalog;

/**
 * Command that drops a role from the database.
 *
 */
public class DropRoleCommand extends Command {

    /**
     * Replaced by the parser. The role name is always read from this value.
     */
    private SessionProperties nameValue = new SessionProperties();
    private int roleId;
    /**
     * Stays true unless the parser sets it.
     */
    private boolean cascade = true;

    public void execute() throws dbexcpException {

        // role ids 5 and 6 cannot be dropped
        if (roleId == 5 || roleId == 6) {

            // This is checked before any catalog work, so a refused drop revokes nothing.
            throw new dbexcpException(15077);

        }

        // The record is fetched first and deleted last. If any step throws when cascade is off,
        // the role record remains.
        CatalogRecordBase catRecord = SystemCatalog.getOwByName(getRoleName());

        DropUserCommand.revokeRoles(roleId, getRoleName(), cascade);

        //revoke grants for this role
        revokeDependentPrivileges(roleId, cascade);

        //revoke table and column privileges for this role
        DropUserCommand.revokeTablePrivileges(roleId, cascade);
        DropUserCommand.revokeColumnPrivileges(roleId, cascade);

        //revoke routine privileges for this role
        DropUserCommand.revokeRoutinePrivileges(roleId, cascade);

        //clear the role from the authorizations that use it
        clearAuthorizationsForRole();

        //delete the role's catalog record
        catRecord.delete();

    }

    public int getCommandId() {
        return 39;
    }

    public void setCascade(boolean cascade) {
        this.cascade = cascade;
    }

    public String getRoleName() {
        return nameValue.getValue().getStringValue();
    }

    public void setNameValue(SessionProperties nameValue) {
        this.nameValue = nameValue;
    }

    public void setRoleId(int id) {
        this.roleId = id;
    }


    /**
     * Revokes the role memberships in which the given id is the grantee,
     * the grantor or the role. Without cascade only entries granted by
     * that id for role id 2 may be revoked.
     *
     * @param authId Grantee, grantor or role id
     * @param cascade Cascade flag
     *
     * @exception dbexcpException is thrown if any errors occur
     */
    static public void revokeDependentPrivileges(int authId, boolean cascade) throws dbexcpException {

        // Walks every role membership entry.
        collxnIEnumerator enumerator = (new RoleMembershipEntry()).select(0).elements();

        while (enumerator.hasMoreElements()) {

            RoleMembershipEntry rmElement = (RoleMembershipEntry) enumerator.nextElement();
            int authorization = rmElement.getGranteeId();
            int grantorId = rmElement.getGrantorId();
            int roleEntryId = rmElement.getRoleId();

            // The id may match as grantee, grantor or role, so one entry can match in more than
            // one position.
            if (authorization == authId || grantorId == authId || roleEntryId == authId) {
                //check grantor matches authId or the inverse is authId
                if (cascade || (grantorId == authId && roleEntryId == 2)) {
                    RoleRevoker revoke = new RoleRevoker();
                    revoke.setCascade(cascade);
                    // The revoker gets the same cascade flag. The fourth argument tells whether
                    // the grantee exists as an owner name.
                    revoke.revoke(authorization, grantorId, roleEntryId,
                        SystemCatalog.ownerNameExists(authorization), false, false);
                }
                else {
                    throw (new dbexcpException(15085));
                }
            }
        }
    }

    /**
     * Finds every authorization entry that still names the dropped role.
     */
    private void clearAuthorizationsForRole() throws dbexcpException {

        collxnIEnumerator enumerator = (new AuthorizationEntry()).select(0).elements();

        while (enumerator.hasMoreElements()) {

            AuthorizationEntry authEntry = (AuthorizationEntry) enumerator.nextElement();
            String rolename = authEntry.getRoleName();

            // The dropped name is the receiver, so an entry with a null role name simply does not
            // match.
            if (getRoleName().equals(rolename)) {

                if (cascade) {

                    // With cascade, the entry is updated in place rather than deleted.
                    authEntry.setRoleName("");
                    authEntry.update();

                }
                else {
                    // Without cascade, any match throws at once, so no authorization entry has
                    // been changed yet. The error carries that entry's auth id.
                    Object[] params = {authEntry.getAuthId()};
                    throw (new dbexcpException(15086, params));

                }
            }
        }
    }

    private sessionManager getSessionManager() {
        return sessionManager.getSessionManager();
    }

}
