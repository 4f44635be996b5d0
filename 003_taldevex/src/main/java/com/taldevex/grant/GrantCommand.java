package com.taldevex.grant;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.PrivilegeCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysFlagRow;
import com.taldevex.syscat.SysNamedFlagRow;
import com.taldevex.syscat.SysAliasRow;
import com.taldevex.syscat.SysKeyRow;

/**
 * This is the command object that holds the common command information and
 * understands how to verify that certain privileges exist. it also has a 
 * uniform interface to privileges and privilege categories.
 **/
public class GrantCommand extends PrivilegeCommand
{
	// grant option
	private boolean	 grantOption = false;

	// check object privilege
	public void checkObjectPrivilege(int sid, 
		int oid, String objectName, int otype, int rid, boolean agGiven)
		throws dbexcpException
	{
		// check object privilege
		if (checkTablePrivilege(sid, oid, -1, objectName, otype,
            rid, agGiven) == false)
		{
			// grant privilege
			writeTablePrivilege(sid, oid, objectName, otype, rid);
		}
	}

	// check column priv
	public void checkColumnPrivilege(int sid,
		int oid, int cid, String columnName, int otype, int rid, boolean agGiven)
		throws dbexcpException
	{
        // check privilege
		if (checkTablePrivilege(sid, oid, cid, columnName, otype, rid, agGiven) == false)
		{
			// write column privilege
			writeColumnPrivilege(sid, oid, cid, columnName, otype, rid);
		}
	}

	// check routine privilege
    public void checkRoutinePrivilege(int sid,
        int oid, String routineName, int otype, int rid, boolean agGiven)
        throws dbexcpException
    {
        // if no circular grant was found
        if (checkTablePrivilege(sid, oid, -1, routineName, otype, rid,
                agGiven) == false)
        {
            // write routine privilege
            writeRoutinePrivilege(sid, oid, routineName, otype, rid);
        }
    }

	// check schema privilege
    public void checkSchemaPrivilege(int sid, int oid, int rid, boolean agGiven)
        throws dbexcpException
    {
        // if no circular usage grant was found
        if (checkUsagePrivilege(sid, oid, rid, agGiven) == false)
        {
            // write usage privilege
            writeUsagePrivilege(sid, oid, rid);
        }
    }

	// get command opcode
	public int getCommandId()
	{
		// get opcode
		return 24;
	}

	// get grant option
	public boolean hasGrantOption()
	{
		// return it
		return grantOption;
	}

	// set grant option
	public void setGrantOption(boolean option)
	{
		// set it
		grantOption = option;
	}

	// methods to write table, column, routine and usage rows

    public void writeTablePrivilege(int sid, int objectId, String pv, int otype, int rid) throws dbexcpException
	{
        // get a alias row
        SysAliasRow row = new SysAliasRow();

        // set values
		row.setSchemaId(sid);
        // Privileges are keyed by schema, object, privilege name, grantee and grantor; a repeated
        // grant only ever upgrades the grantable flag, never clears it.
        row.setObjectId(objectId);
		row.setPrivilege(pv);
        row.setGranteeId(otype);
        row.setGrantorId(rid);

        // look up an existing row
        if (!row.fetch(5))
        {
            // A new row is grantable only when the statement has the grant option.
            row.setGrantable(hasGrantOption() == true ? (byte) 1 : (byte) 0);
			row.insert();
        }
        else if (hasGrantOption() == true)
        {
            // if not yet grantable
            if (row.getGrantable() == 0)
            {
                // mark it grantable
                row.setGrantable((byte) 1);

                // save it
                row.update();
            }
        }
	}

    private void writeColumnPrivilege(int sid, int tableId, int columnId, String pv, int otype, int rid) throws dbexcpException
	{
        // get a key row
        SysKeyRow row = new SysKeyRow();

        // set values
		row.setSchemaId(sid);
        // Column privileges use the same key as table privileges plus the column id.
        row.setTableId(tableId);
        row.setColumnId(columnId);
		row.setPrivilege(pv);
        row.setGranteeId(otype);
        row.setGrantorId(rid);

        // look up an existing row
        if (!row.fetch(6))
        {
            row.setGrantable(hasGrantOption() == true ? (byte) 1 : (byte) 0);
			row.insert();
        }
        else if (hasGrantOption() == true)
        {
            // if not yet grantable
            if (row.getGrantable() == 0)
            {
                // mark it grantable
                row.setGrantable((byte) 1);

                // save it
                row.update();
            }
        }
	}

    private void writeRoutinePrivilege(int sid, int procId, String pv, int otype, int rid) throws dbexcpException
	{
        // get a named flag row
        SysNamedFlagRow row = new SysNamedFlagRow();

        // set values
        row.setSchemaId(sid);
        // Routine privileges use the same rules as table privileges, keyed by routine id.
        row.setRoutineId(procId);
		row.setPrivilege(pv);
        row.setGranteeId(otype);
        row.setGrantorId(rid);

        // look up an existing row
        if (!row.fetch(5))
        {
            row.setGrantable(hasGrantOption() == true ? (byte) 1 : (byte) 0);
			row.insert();
        }
        else if (hasGrantOption() == true)
        {
            // if not yet grantable
            if (row.getGrantable() == 0)
            {
                // mark it grantable
                row.setGrantable((byte) 1);

                // save it
                row.update();
            }
        }
	}

	// write usage privilege
    private void writeUsagePrivilege(int sid, int rid, int oid) throws dbexcpException
	{
        // get a flag row
        SysFlagRow row = new SysFlagRow();

        // set values
		row.setGranteeId(sid);
        // Usage rows are keyed by grantee, schema and grantor only; the argument order differs
        // from the caller's parameter names.
        row.setSchemaId(rid);
        row.setGrantorId(oid);

        // look up an existing row
        if (!row.fetch(3))
        {
            row.setGrantable(hasGrantOption() == true ? (byte) 1 : (byte) 0);

			// A new usage row is grantable only when the statement has the grant option.
			row.insert();
        }
        else if (hasGrantOption() == true)
        {
            // if not yet grantable
            if (row.getGrantable() == 0)
            {
                // mark it grantable
                row.setGrantable((byte) 1);

                // save it
                row.update();
            }
        }
	}


	// checker for duplicate and circular privileges for tables and views
	private boolean checkTablePrivilege(int sid, int tableID, int columnId,
		String pv, int otype, int rid, boolean agGiven)
		throws dbexcpException
	{
		// Returns true and raises an error when the grant is a cycle.
		boolean yes = false;

        // Granting to the grantor itself always counts as circular.
        if (rid == otype)
        {
            yes = true;
        }
        else
        {
            // get current user
            int uid = PasswordHasher.getAuthorization(getSecondaryToken()
                    .getStringValue()).getId();

            // if its not the current admin or system user
            if (hasGrantOption() == true && !PasswordHasher.isSystemAuthorization(rid) && rid != uid)
            {
                // get a place to store the grantees
                collxnVector r = new collxnVector();

                // collect the entire closure of the former grantees set
                if (getStatement() == null)
                {
                    // get routines
                    collectRoutineGrantees(r, sid, tableID, pv, rid, true);
                }
                else if (columnId == -1)
                {
                    // get tables
                    collectTableGrantees(r, sid,  tableID, pv, rid, true);
                }
                else
                {
                    // get columns
                    collectColumnGrantees(r, sid, tableID, columnId, pv, rid, true);
                }

                // find out who we grant to
                collxnIEnumerator w = r.elements();

                // check to see if ownership is contained
                while (yes == false && w.hasMoreElements())
                {
                    // get its value
                    Integer me = (Integer) w.nextElement();

                    // are we the one
                    if (otype == me.intValue())
                    {
                        // found in the chain
                        yes = true;
                    }
                }
            }
        }

		// if a circular grant was found
		if (yes == true)
		{
			// The error is always raised here, so a true result never reaches the caller normally.
			raisePrivilegeError(true, rid, otype, agGiven, pv, -1, sid, tableID, columnId);
		}

		// return
		return yes;
	}

	// checker for usage privileges
	private boolean checkUsagePrivilege(int ownerId, int columnId, int currentId,
		boolean agGiven)
		throws dbexcpException
	{
		// assume false
		boolean yes = false;

        // A usage grant from a grantee to itself always counts as circular.
        if (ownerId == currentId)
        {
            yes = true;
        }
        else if (hasGrantOption() == true && !PasswordHasher.isSystemAuthorization(currentId))
        {
            // get a place to store the grantees
            collxnVector r = new collxnVector();

            // collect the entire closure of the former grantees set
			collectUsageGrantees(r, columnId, currentId, true);

            // find out who we grant to
            collxnIEnumerator w = r.elements();

            // check to see if ownership is contained
            while (yes == false && w.hasMoreElements())
            {
                // get its value
                Integer me = (Integer) w.nextElement();

                // are we the one
                if (ownerId == me.intValue())
                {
                    // found in the chain
                    yes = true;
                }
            }
        }

		// if a circular grant was found
		if (yes == true)
		{
			// Usage errors pass the schema id as the column argument and -1 for the table fields.
			raisePrivilegeError(true, currentId, ownerId, agGiven, "", columnId, -1, -1, -1);
		}

		// return
		return yes;
	}

	
	// collect grantees
	private void collectTableGrantees(collxnVector r, int sid, int otype, String pv, int rid, boolean grantOption) throws dbexcpException
	{
		// get a alias row
		SysAliasRow aliasRow = new SysAliasRow();

		// Walks grantor links from the grantee upwards and collects every grantor reached.
		aliasRow.setSchemaId(sid);
        aliasRow.setObjectId(otype);
		aliasRow.setPrivilege(pv);
        aliasRow.setGranteeId(rid);

		// get the matching rows
		collxnIEnumerator s = aliasRow.fetchAll(4).elements();

		// begin loop
		while (s.hasMoreElements())
		{
            // get aliasrow
			SysAliasRow anEntry = (SysAliasRow) s.nextElement();

            // if not grantable
            if (grantOption && anEntry.getGrantable() != 1)
            {
                // With the grant option, only grantable rows continue the chain.
                continue;
            }

            // get the next id in the chain
            int thisId = anEntry.getGrantorId();

            // add it
			r.addElement(new Integer(thisId));

            // recurse into closure
			collectTableGrantees(r, sid, otype, pv, thisId, grantOption);
		}

        // Members of a role count as grantees as well, collected under the same grant option rule.
        if (PasswordHasher.isRole(rid))
        {
            // set up roleset
            collxnVector rv = new collxnVector();

            // get a role set
            PasswordHasher.collectRoleMembers(rv, rid, grantOption);

            // add role set
            collxnIEnumerator q = rv.elements();

            // add to the result
            while (q.hasMoreElements())
            {
                // add element
                r.addElement(q.nextElement());
            }
        }
	}

	/**
	 * Same walk as collectTableGrantees, restricted to one column.
	 */
	private void collectColumnGrantees(collxnVector r, int sid, int otype, int cid, String pv, int rid, boolean grantOption) throws dbexcpException
	{
		// get a key row
		SysKeyRow anEntry = new SysKeyRow();

		anEntry.setSchemaId(sid);
        anEntry.setTableId(otype);
        anEntry.setColumnId(cid);
		anEntry.setPrivilege(pv);
        anEntry.setGranteeId(rid);

		// get the matching rows
		collxnIEnumerator s = anEntry.fetchAll(5)
										.elements();

		// begin loop
		while (s.hasMoreElements())
		{
            SysKeyRow anEntry2 = (SysKeyRow) s.nextElement();

            // check state
            if (grantOption && anEntry2.getGrantable() != 1)
            {
                continue;
            }

            // get the next id in the chain
            int thisId = anEntry2.getGrantorId();

            // register grantee
            r.addElement(new Integer(thisId));

            // recurse into many
            collectColumnGrantees(r, sid, otype, cid, pv, thisId, grantOption);
		}

        if (PasswordHasher.isRole(rid))
        {
            // set up roleset
            collxnVector rv = new collxnVector();

            // get a role set
            PasswordHasher.collectRoleMembers(rv, rid, grantOption);

            // add role set
            collxnIEnumerator q = rv.elements();

            // add to the result
            while (q.hasMoreElements())
            {
                // add element
                r.addElement(q.nextElement());
            }
        }
	}

	/**
	 * Same walk as collectTableGrantees, over routine privilege rows.
	 */
	private void collectRoutineGrantees(collxnVector r, int sid, int otype, String pv, int rid, boolean grantOption) throws dbexcpException
	{
        // get a named flag row
        SysNamedFlagRow anEntry = new SysNamedFlagRow();

        anEntry.setSchemaId(sid);
        anEntry.setRoutineId(otype);
		anEntry.setPrivilege(pv);
        anEntry.setGranteeId(rid);

		// get the matching rows
		collxnIEnumerator s =
            anEntry.fetchAll(4).elements();

		// begin loop
		while (s.hasMoreElements())
		{
            // get a named flag row
			SysNamedFlagRow anEntry2 = (SysNamedFlagRow) s.nextElement();

            // check state
            if (grantOption && anEntry2.getGrantable() != 1)
            {
                continue;
            }

            // get the next id in the chain
			int thisId = anEntry2.getGrantorId();

            // register grantee
			r.addElement(new Integer(thisId));

            // recurse into many
			collectRoutineGrantees(r, sid, otype, pv, thisId, grantOption);
		}

        if (PasswordHasher.isRole(rid))
        {
            // set up roleset
            collxnVector rv = new collxnVector();

            // get a role set
            PasswordHasher.collectRoleMembers(rv, rid, grantOption);

            // add role set
            collxnIEnumerator q = rv.elements();

            // add to the result
            while (q.hasMoreElements())
            {
                // add element
                r.addElement(q.nextElement());
            }
        }
	}

	// collect usage grantees
	private void collectUsageGrantees(collxnVector r, int columnId, int currentId, boolean grantOption) throws dbexcpException
	{
		// get a flag row
		SysFlagRow anEntry = new SysFlagRow();
		// The schema is keyed by the column argument here, matching checkUsagePrivilege.
		anEntry.setGranteeId(currentId);
        anEntry.setSchemaId(columnId);

		// get the matching rows
		collxnIEnumerator s =
            anEntry.fetchAll(2).elements();

		// begin loop
		while (s.hasMoreElements())
		{
            SysFlagRow anEntry2 = (SysFlagRow) s.nextElement();

            // check state
            if (grantOption && anEntry2.getGrantable() != 1)
            {
                continue;
            }

            // get the next id in the chain
            int thisId = anEntry2.getGrantorId();

            // add grantee
            r.addElement(new Integer(thisId));

            // recurse into many
            collectUsageGrantees(r, columnId, thisId, grantOption);
        }

        // Role members are added after the chain walk, so they appear after all grantors found.
        if (PasswordHasher.isRole(currentId))
        {
            // set up roleset
            collxnVector rv = new collxnVector();

            // get a role set
            PasswordHasher.collectRoleMembers(rv, currentId, grantOption);

            // add role set
            collxnIEnumerator q = rv.elements();

            // add to the result
            while (q.hasMoreElements())
            {
                // add element
                r.addElement(q.nextElement());
            }
        }
    }
}
