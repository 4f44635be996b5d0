package com.taldevex.crole;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defUserName;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatRolePrivileges;
import com.taldevex.syscat.syscatRoles;
import com.taldevex.syscat.syscatUsers;

/**
 * CREATE ROLE command.
 *
 */
public class croleCommand extends commandDDL
{
    private defUserName m_RoleName;	//name of new role
    private defUserName	m_GrantorName;	//grantor username
    private int 	m_GrantorId;	//grantor userid

	/**
	 * Constructs a new <code>croleCommand</code> for execution.
	 */
	public croleCommand()
	{
		m_RoleName = new defUserName();
	}

    /**
	 * Perform DDL action (create new role).
	 *
	 * @exception	dbexcpException thrown if execute fails.
	 */
    public void execute() throws dbexcpException {
        String rolename = getRoleName();
        // PUBLIC and NONE are refused as role names before any catalog lookup.
        if (rolename.equals("PUBLIC") || rolename.equals("NONE")) {
            Object [] args = new Object[] {rolename};
            throw new dbexcpException(15071, args);
        }

        syscatUsers sysuser = new syscatUsers();
        sysuser.putUserName(rolename);
        // check to see if role is really a user
        boolean foundrole = sysuser.selectRow(1);
        if (foundrole) {
            Object[] args = new Object[] {rolename};
            throw new dbexcpException(dbexcpException.dbexcpUserAlreadyExists, args);	//role is really user
        }
        
        syscatRoles sysrole = new syscatRoles();
        sysrole.putRoleName(rolename);
        
        // set role id
        int newrolenumber = syscatHeaderPageStatic.incrementNextSystemCatalogId();
        sysrole.putRoleId(newrolenumber);

        if (!sysrole.insertRow()) {	
            // duplicate role entry not allowed
            Object[] args = new Object[] {rolename};
            throw new dbexcpException(15073, args);
        }
        
        // grant administrative privileges to role
        syscatRolePrivileges rpriv = new syscatRolePrivileges();
        // The creator becomes the first grantee, with admin option, so it can grant the new role
        // onward; grantor id is fixed at 2.
        rpriv.putGranteeId(m_GrantorId);
        rpriv.putRoleId(newrolenumber);
        rpriv.putGrantorId(2);
        rpriv.putHasAdminOption((byte)1);//true

        // The result of this insert is not checked.
        rpriv.insertRow();

    } // execute()

	/**
	 * Returns command identifier. 
	 * Command identifiers uniquely identify different JDBC commands.
	 * @return Integer command identifier.
	 */
	public int getCommandId()
	{
		// Fixed identifier for this command type; must stay distinct from other commands' ids.
		return 38;
	}

	/**
	 * Returns name of the role to create.
	 * @return	String role name.
	 */
	public String getRoleName() {
		return m_RoleName.getUserName().getStringValue();
    }
	public defUserName getGrantorName() {
		return m_GrantorName;
    }
	public int getGrantorId() {
		return m_GrantorId;
	}
	public void setRoleName(defUserName rolename) {
		m_RoleName = rolename;
    }
	public void setGrantorName(defUserName grantorname) {
		m_GrantorName = grantorname;
    }
	public void setGrantorId(int grantorid) {
		m_GrantorId = grantorid;
	}
}
