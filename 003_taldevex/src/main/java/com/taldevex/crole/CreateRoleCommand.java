package com.taldevex.crole;

import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ReferencePair;
import com.taldevex.syscat.SysFlagRow;
import com.taldevex.syscat.SysNamedTypeRow;
import com.taldevex.syscat.SysSchemaEntry;
import com.taldevex.syscat.SyscatPageAccess;

/**
 * Command that creates a role.
 *
 */
public class CreateRoleCommand extends TransactionalCommand {
	private	int		    	roleId;
	private	ReferencePair	roleSpec;
	private	ReferencePair	grantor;
// constructors
/**
 * Creates an instance.
 */
public CreateRoleCommand() {
	roleSpec = new ReferencePair();
}
/**
 * Execute this command.
 *
 * @exception	dbexcpException	if an error occurs during the execution of this command.
 */
public void execute()
throws dbexcpException {

    String	roleName;

    roleName = getRoleName();

    // PUBLIC and NONE are rejected as role names, using an exact, case-sensitive match.
    if (roleName.equals("PUBLIC") || roleName.equals("NONE")) {
        Object[] args = new Object[] { roleName };
        throw new dbexcpException(15071, args);
    }

    // check for existing user

    SysNamedTypeRow namedTypeRow = new SysNamedTypeRow();
    namedTypeRow.setOwnerName(roleName);

    // An existing user with this name blocks the role with error 25227.
    if (namedTypeRow.exists(1)) {
        Object[] args = new Object[] { roleName };
        throw new dbexcpException(25227, args);
    }

    // check for existing role
    SysSchemaEntry schemaRow  = new SysSchemaEntry();
    schemaRow.setSchemaName(roleName);
    // A new object id is drawn before the insert, even when the insert then fails.
    int id = SyscatPageAccess.nextObjectId();
    schemaRow.setSchemaId(id);

    // A failed schema insert is reported as 15073 with the role name.
    if (!schemaRow.insert()) { 
        Object[] args = new Object[] { roleName };
        throw new dbexcpException(15073, args);
    }

    // insert a flag row for the role

    SysFlagRow flagRow = new SysFlagRow();
    // The flag row links the role id set during prepare to the new schema id, at position 2,
    // enabled.
    flagRow.setTableId(roleId);
    flagRow.setColumnId(id);
    flagRow.setPosition(2);
    flagRow.setEnabled((byte) 1);
    flagRow.insert();
}
/**
 * @return int commandId
 */
public int getCommandId() {
	return 38; 
}
/**
 * Return the prepared item grantor.
 *
 * @return		grantor
 */
public ReferencePair getGrantor() {
    return grantor;
}
/**
 * Return the role id of the role definition.
 *
 * @return		role id
 */
public int getRoleId() {
    return roleId;
}
/**
 * Return the name of the role definition.
 *
 * @return		role name
 */
public String getRoleName() {
    return roleSpec.getSecond().getStringValue();
}
/**
 * Set the grantor of the role definition.
 *
 * @param grantor
 */
public void setGrantor(ReferencePair grantor) {
    this.grantor = grantor;
}
/**
 * Set the role id of the role definition.
 *
 * @param aTableId role id
 */
public void setRoleId(int aTableId) {
    roleId = aTableId;
}
/**
 * Set the name of the role definition.
 *
 * @param roleSpec role name
 */
public void setRoleSpec(ReferencePair roleSpec) {
    this.roleSpec = roleSpec;
}
} //end class CreateRoleCommand
