/*
 * Records privileges granted on tables, columns, routines and roles in catalog rows. Each public
 * grant method first runs checkColumnGrant or checkRoleGrant; when the check accepts, the grant
 * goes to addGrantEntry and no row is written here, otherwise a write method inserts a row or
 * raises an existing one to grantable. A check accepts when two of its ids are equal, or, with the
 * grant option set, when the target id turns up among the ids reached by walking grant chains
 * through the collect methods. The grantOption field, set by the parser, decides both the
 * grantable flag written and whether the walks follow only grantable rows.
 */
package com.taldevex.grant;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.GrantStatementBase;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.ColumnPrivilegeEntry;
import com.taldevex.syscat.RoleMembershipEntry;
import com.taldevex.syscat.SysColumnInfo;
import com.taldevex.syscat.SysColumnRow;
import com.taldevex.syscat.SystemCatalog;
import java.util.HashSet;
import java.util.Set;

public class GrantCommand extends GrantStatementBase
{

		public GrantCommand()
    {
        // The grant option stays off until setGrantOption is called.
        grantOption = false;
    }

		public int getCommandId()
    {
				return 24;
    }

		public boolean isGrantOption()
    {
				return grantOption;
    }

		public void setGrantOption(boolean grantoption)
    {
				grantOption = grantoption;
    }

		/**
		 * Builds a SysColumnInfo row keyed, in argument order, by object id, object number,
		 * privilege text, auth id and member id.
		 */
		public void writeObjectRecord(int colid, int tabid, String userstr, int granteeid, int grantflag)
		    throws dbexcpException
    {
        SysColumnInfo newrecord = new SysColumnInfo();
        newrecord.setObjectId(colid);
        newrecord.setObjectNumber(tabid);
        newrecord.setPrivilegeType(userstr);
        newrecord.setAuthId(granteeid);
        newrecord.setMemberId(grantflag);
        // A new row gets grantable 1 with the grant option and 0 without it; an existing row is
        // only raised from 0 to 1, never lowered, so granting again without the option keeps an
        // earlier grant option.
        if(!newrecord.exists(5))
        {
            newrecord.setGrantable(isGrantOption() ? (byte)1 : 0);
            newrecord.insert();
        } else
        if(isGrantOption() && newrecord.getGrantable() == 0)
        {
            newrecord.setGrantable((byte)1);
            newrecord.updateRecord();
        }
    }

		/**
		 * Same insert-or-raise rule as writeObjectRecord, on SysColumnRow with an extra column
		 * ordinal taken from the third argument.
		 */
		private void writeColumnRecord(int tabid, int colid, int userid, String columnstr, int granteeid, int grantflag)
		    throws dbexcpException
    {
        SysColumnRow columnrecord = new SysColumnRow();
        columnrecord.setObjectId(tabid);
        columnrecord.setObjectNumber(colid);
        columnrecord.setColumnOrdinal(userid);
        columnrecord.setPrivilegeType(columnstr);
        columnrecord.setAuthId(granteeid);
        columnrecord.setMemberId(grantflag);
        if(!columnrecord.exists(6))
        {
            columnrecord.setGrantable(isGrantOption() ? (byte)1 : 0);
            columnrecord.insert();
        } else
        if(isGrantOption() && columnrecord.getGrantable() == 0)
        {
            columnrecord.setGrantable((byte)1);
            columnrecord.updateRecord();
        }
    }

		/**
		 * Same insert-or-raise rule, applied to ColumnPrivilegeEntry rows for routine grants.
		 */
		private void writeRoutineRecord(int colid, int tabid, String userstr, int granteeid, int grantflag)
		    throws dbexcpException
    {
        ColumnPrivilegeEntry routinerecord = new ColumnPrivilegeEntry();
        routinerecord.setObjectId(colid);
        routinerecord.setObjectNumber(tabid);
        routinerecord.setPrivilegeType(userstr);
        routinerecord.setAuthId(granteeid);
        routinerecord.setMemberId(grantflag);
        if(!routinerecord.exists(5))
        {
            routinerecord.setGrantable(isGrantOption() ? (byte)1 : 0);
            routinerecord.insert();
        } else
        if(isGrantOption() && routinerecord.getGrantable() == 0)
        {
            routinerecord.setGrantable((byte)1);
            routinerecord.updateRecord();
        }
    }

		/**
		 * Role membership row keyed by auth id, role id and member id from the three arguments,
		 * with the same insert-or-raise rule.
		 */
		private void writeRoleRecord(int roleid, int userid, int granteeid)
		    throws dbexcpException
    {
        RoleMembershipEntry rolerecord = new RoleMembershipEntry();
        rolerecord.setAuthId(roleid);
        rolerecord.setRoleId(userid);
        rolerecord.setMemberId(granteeid);
        if(!rolerecord.exists(3))
        {
            rolerecord.setGrantable(isGrantOption() ? (byte)1 : 0);
            rolerecord.insert();
        } else
        if(isGrantOption() && rolerecord.getGrantable() == 0)
        {
            rolerecord.setGrantable((byte)1);
            rolerecord.updateRecord();
        }
    }

		/**
		 * Returns true when the grant is accepted here and handed to addGrantEntry; false tells
		 * the caller to write the row itself.
		 */
		private boolean checkColumnGrant(int grantor, int grantorid, int colno, String name, int grantee, int granteeid, boolean insertOn)
		    throws dbexcpException
    {
        boolean isvalid = false;
        // Equal ids accept at once without any catalog search.
        if(granteeid == grantee)
            isvalid = true;
        else
        {
            // Privileged users and the user named by the command's schema name are never searched,
            // so for them isvalid stays false and the caller writes the row.
            int dbauserid = SystemCatalog.getUserByName(getSchemaName().getStringValue()).getUserId();
            if(isGrantOption() && !SystemCatalog.isPrivilegedUser(granteeid) && granteeid != dbauserid)
            {
                collxnVector validgrantees = new collxnVector();
                // No table reference selects the routine walk, colno -1 the table-level walk, and
                // any other colno the column walk.
                if(getTableReference() == null)
                    collectRoutineGrants(validgrantees, grantor, grantorid, name, granteeid, true);
                else
                if(colno == -1)
                    collectObjectGrants(validgrantees, grantor, grantorid, name, granteeid, true);
                else
                    collectColumnGrants(validgrantees, grantor, grantorid, colno, name, granteeid, true);
                // Accepts when grantee appears anywhere in the collected ids; repeated ids in the
                // list do not change the outcome.
                collxnIEnumerator i = validgrantees.elements();
                while(!isvalid && i.hasMoreElements()) 
                    if(grantee == ((Integer)i.nextElement()).intValue())
                        isvalid = true;
            }
        }
        // -1 fills the sixth argument, which checkRoleGrant uses for its granteeid; the last three
        // carry the grantor ids and column number.
        if(isvalid)
            addGrantEntry(true, granteeid, grantee, insertOn, name, -1, grantor, grantorid, colno);
        return isvalid;
    }

		/**
		 * grantor equal to grantee accepts; otherwise, with the grant option and a non-privileged
		 * grantor, grantee must be reached by a role walk that starts at grantor with granteeid as
		 * its role key.
		 */
		private boolean checkRoleGrant(int grantee, int granteeid, int grantor, boolean insertOn)
		    throws dbexcpException
    {
        boolean isvalid = false;
        if(grantor == grantee)
            isvalid = true;
        else
        if(isGrantOption() && !SystemCatalog.isPrivilegedUser(grantor))
        {
            collxnVector validgrantees = new collxnVector();
            collectRoleGrants(validgrantees, granteeid, grantor, true);
            collxnIEnumerator i = validgrantees.elements();
            while(!isvalid && i.hasMoreElements()) 
                if(grantee == ((Integer)i.nextElement()).intValue())
                    isvalid = true;
        }
        if(isvalid)
            addGrantEntry(true, grantor, grantee, insertOn, "", granteeid, -1, -1, -1);
        return isvalid;
    }

		/**
		 * Entry point that starts the walk with an empty visited set.
		 */
		private void collectObjectGrants(collxnVector granteeids, int tabid, int colid, String name, int granteeid, boolean grantOption)
		    throws dbexcpException
    {
        collectObjectGrants(granteeids, new HashSet(), tabid, colid, name, granteeid, grantOption);
    }

		private void collectObjectGrants(collxnVector granteeids, Set visited, int tabid, int colid, String name, int granteeid, boolean grantOption)
		    throws dbexcpException
    {
        // add returns false for a grantee already walked, so each grantee is expanded at most
        // once.
        if(!visited.add(new Integer(granteeid)))
            return;
        SysColumnInfo columnrecord = new SysColumnInfo();
        columnrecord.setObjectId(tabid);
        columnrecord.setObjectNumber(colid);
        columnrecord.setPrivilegeType(name);
        columnrecord.setAuthId(granteeid);
        // Each row matching the keys set above adds its member id and is walked from in turn,
        // depth first.
        collxnIEnumerator values = columnrecord.selectRows(4).elements();
        while(values.hasMoreElements()) 
        {
            SysColumnInfo childcolumn = (SysColumnInfo)values.nextElement();
            // With grantOption set, only grantable rows are followed. The recursion skips grantees
            // already visited, so cycles in the grant chains end.
            if(!grantOption || childcolumn.getGrantable() == 1)
            {
                int childgranteeid = childcolumn.getMemberId();
                granteeids.addElement(new Integer(childgranteeid));
                collectObjectGrants(granteeids, visited, tabid, colid, name, childgranteeid, grantOption);
            }
        }
        // When ownerNameExists holds for the grantee, the member ids from collectMemberIds are
        // added as well but are not walked further.
        if(SystemCatalog.ownerNameExists(granteeid))
        {
            collxnVector grouplist = new collxnVector();
            SystemCatalog.collectMemberIds(grouplist, granteeid, grantOption);
            collxnIEnumerator i = grouplist.elements();
            while(i.hasMoreElements()) 
                granteeids.addElement(i.nextElement());
        }
    }

		/**
		 * Depth-first walk like collectObjectGrants, over SysColumnRow with the column ordinal as
		 * an extra key.
		 */
		private void collectColumnGrants(collxnVector granteeids, int tabid, int colid, int tabletype, String name, int granteeid, boolean grantOption)
		    throws dbexcpException
    {
        SysColumnRow rowrecord = new SysColumnRow();
        rowrecord.setObjectId(tabid);
        rowrecord.setObjectNumber(colid);
        rowrecord.setColumnOrdinal(tabletype);
        rowrecord.setPrivilegeType(name);
        rowrecord.setAuthId(granteeid);
        // Each matching row that passes the grantable filter adds its member id and is walked from
        // in turn.
        collxnIEnumerator values = rowrecord.selectRows(5).elements();
        while(values.hasMoreElements()) 
        {
            SysColumnRow authidreccolumn = (SysColumnRow)values.nextElement();
            if(!grantOption || authidreccolumn.getGrantable() == 1)
            {
                int childgranteeid = authidreccolumn.getMemberId();
                granteeids.addElement(new Integer(childgranteeid));
                collectColumnGrants(granteeids, tabid, colid, tabletype, name, childgranteeid, grantOption);
            }
        }
        if(SystemCatalog.ownerNameExists(granteeid))
        {
            collxnVector grouplist = new collxnVector();
            SystemCatalog.collectMemberIds(grouplist, granteeid, grantOption);
            collxnIEnumerator i = grouplist.elements();
            while(i.hasMoreElements()) 
                granteeids.addElement(i.nextElement());
        }
    }

		/**
		 * Routine walk over ColumnPrivilegeEntry rows; the String argument is stored as the
		 * privilege type and the first two ints as object id and number.
		 */
		private void collectRoutineGrants(collxnVector granteeids, int functionid, int grantorid, String grantor, int granteeid, boolean grantOption)
		    throws dbexcpException
    {
        ColumnPrivilegeEntry routinepricolrecord = new ColumnPrivilegeEntry();
        routinepricolrecord.setObjectId(functionid);
        routinepricolrecord.setObjectNumber(grantorid);
        routinepricolrecord.setPrivilegeType(grantor);
        routinepricolrecord.setAuthId(granteeid);
        collxnIEnumerator values = routinepricolrecord.selectRows(4).elements();
        while(values.hasMoreElements()) 
        {
            ColumnPrivilegeEntry childcolumn = (ColumnPrivilegeEntry)values.nextElement();
            if(!grantOption || childcolumn.getGrantable() == 1)
            {
                int childgranteeid = childcolumn.getMemberId();
                granteeids.addElement(new Integer(childgranteeid));
                collectRoutineGrants(granteeids, functionid, grantorid, grantor, childgranteeid, grantOption);
            }
        }
        if(SystemCatalog.ownerNameExists(granteeid))
        {
            collxnVector grouplist = new collxnVector();
            SystemCatalog.collectMemberIds(grouplist, granteeid, grantOption);
            collxnIEnumerator i = grouplist.elements();
            while(i.hasMoreElements()) 
                granteeids.addElement(i.nextElement());
        }
    }

		/**
		 * Role walk: rows are selected by the current grantee as auth id and by role id; each
		 * accepted row's member id is added and followed.
		 */
		private void collectRoleGrants(collxnVector granteeids, int roleid, int granteeid, boolean grantOption)
		    throws dbexcpException
    {
        RoleMembershipEntry rolerecord = new RoleMembershipEntry();
        rolerecord.setAuthId(granteeid);
        rolerecord.setRoleId(roleid);
        collxnIEnumerator values = rolerecord.selectRows(2).elements();
        while(values.hasMoreElements()) 
        {
            RoleMembershipEntry childrole = (RoleMembershipEntry)values.nextElement();
            if(!grantOption || childrole.getGrantable() == 1)
            {
                int childgranteeid = childrole.getMemberId();
                granteeids.addElement(new Integer(childgranteeid));
                collectRoleGrants(granteeids, roleid, childgranteeid, grantOption);
            }
        }
        if(SystemCatalog.ownerNameExists(granteeid))
        {
            collxnVector grouplist = new collxnVector();
            SystemCatalog.collectMemberIds(grouplist, granteeid, grantOption);
            collxnIEnumerator i = grouplist.elements();
            while(i.hasMoreElements()) 
                granteeids.addElement(i.nextElement());
        }
    }

		/**
		 * Arguments shift on the way to checkColumnGrant: refobjid and grantor become its two
		 * grantor ids, -1 its column number, grantorid its name, granteeid and grantee its grantee
		 * pair, and grantOption its insertOn flag. The parameter grantOption shadows the field
		 * only in this method; writeObjectRecord reads the field.
		 */
		public void grantTable(int refobjid, int grantor, String grantorid, int granteeid, int grantee, boolean grantOption)
		    throws dbexcpException
    {
        if(!checkColumnGrant(refobjid, grantor, -1, grantorid, granteeid, grantee, grantOption))
            writeObjectRecord(refobjid, grantor, grantorid, granteeid, grantee);
    }

		/**
		 * grantorid becomes the column number here, so checkColumnGrant takes the column walk
		 * unless it is -1; the same six values then go to writeColumnRecord in the same order.
		 */
		public void grantColumn(int refobjid, int grantor, int grantorid, String grantee, int grantorcolumn, int granteecolumn, boolean grantable)
		    throws dbexcpException
    {
        if(!checkColumnGrant(refobjid, grantor, grantorid, grantee, grantorcolumn, granteecolumn, grantable))
            writeColumnRecord(refobjid, grantor, grantorid, grantee, grantorcolumn, granteecolumn);
    }

		/**
		 * Same shape as grantTable with -1 as column number; checkColumnGrant takes the routine
		 * walk only when the command has no table reference.
		 */
		public void grantRoutine(int routineid, int grantor, String grantorid, int granteeid, int grantee, boolean grantable)
		    throws dbexcpException
    {
        if(!checkColumnGrant(routineid, grantor, -1, grantorid, granteeid, grantee, grantable))
            writeRoutineRecord(routineid, grantor, grantorid, granteeid, grantee);
    }

		/**
		 * roleid is accepted at once when equal to granteeid; otherwise the walk starts at
		 * granteeid with userid as its role key and must reach roleid.
		 */
		public void grantRole(int roleid, int userid, int granteeid, boolean grantable)
		    throws dbexcpException
    {
        if(!checkRoleGrant(roleid, userid, granteeid, grantable))
            writeRoleRecord(roleid, userid, granteeid);
    }

		/**
		 * Read through isGrantOption by every write and check method, both for the grantable flag
		 * and for filtering the walks.
		 */
		private boolean grantOption;
}
