package com.taldevex.revoke;

import com.taldevex.api.apiCache;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defUserName;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatColumnPrivileges;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatRoutinePrivileges;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTablePrivileges;

/**
 * This handles the REVOKE statement
 */
public class revokeCommand extends commandDDL
{
	// The privileges specified in the revoke statement
	private collxnVector m_PrivilegesList;
	/**
	 * Column references for table privileges, or a single expRoutine for routine revokes; an empty
	 * vector means every column of the table.
	 */
	private collxnVector m_RevokeColumns;
	// The column list of each privilege, in the order of m_PrivilegesList
	private collxnVector m_PrivilegeColumns = new collxnVector();
	/**
	 * Token type of the object keyword, -1 until parsed; execute dispatches on it, and an
	 * unmatched value revokes nothing.
	 */
	private int		     m_RevokeObjectType;
	private defSchemaObjectName m_RevokeObjectName;
	private collxnVector     m_GranteeList;
	private boolean			 m_GrantOptionFor;
	/**
	 * False for RESTRICT (keyword 161), which refuses to revoke a privilege the grantee has granted
	 * on; true for CASCADE, the default, which revokes those grants too.
	 */
	private boolean			 m_DropBehavior;
	/**
	 * Set for ALL PRIVILEGES, so missing catalog rows are skipped instead of raising error 15054.
	 */
	private boolean			 m_AllPrivileges;
	
	/**
	 * Default Constructor.
	 */
    public revokeCommand()
    {
		m_PrivilegesList = new collxnVector();
		m_RevokeColumns	 = new collxnVector();
		m_RevokeObjectType = -1;
		m_RevokeObjectName = null;
		m_GranteeList	 = new collxnVector();
		m_GrantOptionFor = false;
		m_DropBehavior	 = true;
		m_AllPrivileges  = false;
    }

	/**
	 * Execute this command
	 * 
	 * @exception dbexcpException when there an error in execution
	 */
    public void execute() throws dbexcpException
    {
		// Execute this command.
		switch(getObjectType())
		{
			// Table object types; the same numbers are used by revokeParser and revokeDefiner and
			// must stay in step with them.
			case parseConstants.PARSE_TYPE_TABLE:
			case parseConstants.PARSE_TYPE_VIEW:
			{
				revokeTable();
				break;
			}
			
			// Routine object types; revokeRoutine expects m_RevokeColumns to hold one expRoutine
			// here.
			case parseConstants.PARSE_TYPE_FUNCTION:
			case parseConstants.PARSE_TYPE_PROCEDURE:
			case parseConstants.PARSE_TYPE_ROUTINE:
			{
				revokeRoutine();
				break;
			}	

			case parseConstants.PARSE_TYPE_PUBLICATION:
			case parseConstants.PARSE_TYPE_SUBSCRIPTION:
			{
				revokePublication();
				break;
			}	
			
		}

		//Clear the cache information
		apiCache.clear(true);
    }

    /**
     * This is a REVOKE <privileges> ON TABLE|FUNCTION|PROCEDURE|METHOD stmt
     * 
     * @param define collxnVector that holds the revoke columns
     */
    public void addRevokeColumns(collxnVector define)
	{
		// Sets the column list of the privileges added since the last call (all six of ALL
		// PRIVILEGES); the last list set is also the one a routine revoke reads.
		m_RevokeColumns = define;
		while(m_PrivilegeColumns.size() < m_PrivilegesList.size())
			m_PrivilegeColumns.addElement(define);
	}

    /**
	 * addPrivilegeType.
	 *
	 * @param val - parseToken
     */
    public void addPrivilegeType(parseToken val)
	{
		m_PrivilegesList.addElement(val);
	}

    /**
     * This is a REVOKE <privileges> ON TABLE|FUNCTION|PROCEDURE|METHOD stmt
     * 
     * @return collxnVector that holds the revoke columns
     */
    public collxnVector getColumnList()
	{
		return m_RevokeColumns;
	}

    /**
	 * Return the identifier of this command.
	 * <p>
	 * 
	 * @return int the identifier of this command.
	 */
    public int getCommandId()
    {
		return commandConstants.REVOKE;
    }

    /**
	 * getGranteeList.
	 *
	 * @return collxnVector
     */
    public collxnVector getGranteeList()
	{
		return m_GranteeList;
	}

    /**
     * getGrantOption
     * 
     * @return boolean that takes if the grant option is specified
     */
    public boolean getGrantOption()
	{
		return m_GrantOptionFor;
	}
    /**
	 * Return the given object name.
	 * <p>
	 * 
	 * @return parseToken the name of the object to revoke privilege on.
	 */
    public parseToken getObjectName()
    {
		// Throws NullPointerException if setObjectName has not been called yet.
		return m_RevokeObjectName.getObjectName();
    }

    /**
	 * Return the object type.
	 *
	 * @return the object type.
     */
    public int getObjectType()
	{
		return m_RevokeObjectType;
	}

    /**
	 * getPrivilegesList.
	 *
	 * @return collxnVector
     */
    public collxnVector getPrivilegesList()
	{
		return m_PrivilegesList;
	}

    /**
	 * Return the schema name object attached to the command.
	 * <p>
	 * 
	 * @return parseToken the schema name
	 */
    public parseToken getSchemaName()
    {
		return m_RevokeObjectName.getSchemaName();
    }

	/**
	 * Return the All Privileges flag.
	 *
	 * @return boolean
	 */
	public boolean getAllPrivileges()
	{
		return m_AllPrivileges;
	}

    /**
	 * setDropBehavior.
	 *
	 * @param val - boolean
     */
    public void setDropBehavior(boolean val)
	{
		m_DropBehavior = val;
	}

	/**
	 * Set the All Privileges flag.
	 *
	 * @param all_priv boolean
	 */
	public void setAllPrivileges(boolean all_priv)
	{
		m_AllPrivileges = all_priv;
	}

    /**
	 * setRevokeColumns.
	 *
	 * @param define collxnVector
     */
    public void setRevokeColumns(collxnVector define)
	{
		m_RevokeColumns = define;
	}

    /**
	 * Set grantee.
	 * <p>
	 * 
	 * @param grantees collxnVector of defUserName objects
	 */
    public void setGranteeList(collxnVector grantees)
    {
		m_GranteeList = grantees;
    }

    /**
	 * setGrantOptionFor.
	 *
	 * @param val - boolean
     */
    public void setGrantOptionFor(boolean val)
	{
		m_GrantOptionFor = val;
	}

    /**
	 * Set object name.
	 * <p>
	 * 
	 * @param tok_name definition defSchemaObjectName
	 */
    public void setObjectName(defSchemaObjectName tok_name)
    {
	    m_RevokeObjectName = tok_name;
    }

    /**
	 * setSchemaName.
	 *
	 * @param val - parseToken
     */
    public void setSchemaName(parseToken val)
	{
		// Changes the name object in place, so anything else holding the same defSchemaObjectName
		// sees the new schema too.
		m_RevokeObjectName.setSchemaName(val);
	}

    /**
	 * Set object type.
	 * <p>
	 * 
	 * @param type Extended Type
	 */
    public void setObjectType(int type)
    {
        m_RevokeObjectType = type;
    }

    /**
	 * setPrivilegeTypes.
	 *
	 * @param privList collxnVector
     */
    public void setPrivilegeTypes(collxnVector privList)
	{
		m_PrivilegesList = privList;
	}

	/**
	 * Revokes a privilege at column level, using the listed columns or, when none are listed,
	 * every column of the table.
	 */
	private void revokeColumns(String privgeeName,String revokePriv,
							   String objectName, collxnVector columns, boolean apply) throws dbexcpException
	{
		String database_name			= getSessionManager().getCurrentSession().getDatabaseName();
		String schemaName			    = getSchemaName().getStringValue();
		String grantorUserName			= getSessionManager().getCurrentSession().getUserName();
		collxnIEnumerator revokeColList = columns.elements();
		collxnIEnumerator results		= null;

		// An explicit column list looks up each named column; otherwise every column id of the
		// table is taken from the catalog.
		if(revokeColList.hasMoreElements())
		{
			collxnVector colList		= new collxnVector();
			while(revokeColList.hasMoreElements())
			{
				//Get the syscatColumns information for this column.
				colList.addElement(syscatStatic.getColumn(
					   			syscatStatic.getTableId(schemaName,objectName),
					   			((defColumnName)revokeColList.nextElement()).getColumnName().getStringValue()));
			}					
			results = colList.elements();
		}
		else
		{
			//Get information from the schema table syscatColumn.
			 results = syscatStatic.getColumnIds(schemaName,objectName);
		}

		while(results.hasMoreElements())
		{
			//Make a vector and start working on it
			collxnVector v = new collxnVector();
			int columnId   = ((syscatColumns)results.nextElement()).getColumnId();
			
			// This vector duplicates the key fields set on the catalog row below but is never
			// passed on.
			v.addElement(Integer.toString(syscatStatic.getUserId(grantorUserName,database_name)));
			v.addElement(Integer.toString(syscatStatic.getUserId(privgeeName,database_name)));
			// The privilege is stored as its first letter, so for example "SELECT" is matched as
			// "S".
			v.addElement((revokePriv.substring(0,1)));
			v.addElement(Integer.toString(syscatStatic.getSchemaId(schemaName)));
			v.addElement(Integer.toString(syscatStatic.getTableId(schemaName,objectName)));
			v.addElement(Integer.toString(columnId));

			syscatColumnPrivileges syscat_col_priv = new syscatColumnPrivileges();
			syscat_col_priv.putGrantorId(syscatStatic.getUserId(grantorUserName,database_name));
			syscat_col_priv.putGranteeId(syscatStatic.getUserId(privgeeName,database_name));
			syscat_col_priv.putPrivilegeType((revokePriv.substring(0,1)));
			syscat_col_priv.putSchemaId(syscatStatic.getSchemaId(schemaName));
			syscat_col_priv.putTableId(syscatStatic.getTableId(schemaName,objectName));
			syscat_col_priv.putColumnId(columnId);

			// Matches on the six key fields: grantor, grantee, type, schema, table and column.
			if(syscat_col_priv.selectRow(6))
			{
				// GRANT OPTION FOR keeps the row and only clears its grantable flag; a plain
				// revoke deletes it.
				if(apply && m_GrantOptionFor)
				{
					syscat_col_priv.putIsGrantable((byte)0);
					syscat_col_priv.updateRow();
				}
				else if(apply)
					syscat_col_priv.deleteRow(6);
			}
			else
			{
				// Under ALL PRIVILEGES, or without a column list, a column never granted is
				// skipped, so the revoke fails only when a named privilege or column is missing.
				if(m_AllPrivileges || columns.isEmpty())
					continue;
				else
				{
					Object[] pvs = new Object[3];
					pvs[0] = grantorUserName.toUpperCase();
					pvs[1] = revokePriv;
					pvs[2] = schemaName+"."+objectName;
					throw new dbexcpException(dbexcpException.dbexcpUserRevokePrivilege, pvs);
				}
			}
		}
	}

	/**
	 * Walks the grantees and privileges but writes no catalog rows.
	 */
	private void revokePublication() throws dbexcpException
	{
		String database_name			= getSessionManager().getCurrentSession().getDatabaseName();
		String schemaName			    = getSchemaName().getStringValue();
		String grantorUserName			= getSessionManager().getCurrentSession().getUserName();
		collxnIEnumerator grantee_enum	= getGranteeList().elements();
		// Made once, outside the grantee loop, so only the first grantee sees any privileges.
		collxnIEnumerator revokePriv	= getPrivilegesList().elements();

		while(grantee_enum.hasMoreElements())
		{
			String privgeeName = ((defUserName)grantee_enum.nextElement()).getUserName().getStringValue();
			while(revokePriv.hasMoreElements())
			{
				String revokePrivType = ((parseToken)revokePriv.nextElement()).getStringValue();
				//Make a vector and start working on it
				collxnVector v = new collxnVector();		
			}
		}
	}
    /**
     * Do the revocation
     * 
     * @exception dbexcpException Unable to revoke the routine privileges
     */
    private void revokeRoutine() throws dbexcpException
    {
		// The first pass only checks, so a revoke that fails changes nothing; the second applies.
		revokeRoutine(false);
		revokeRoutine(true);
    }

	/**
	 * Checks the revocation of the routine privileges, and makes it when apply is set.
	 */
    private void revokeRoutine(boolean apply) throws dbexcpException
    {
		String database_name			= getSessionManager().getCurrentSession().getDatabaseName();
		String schemaName			    = getSchemaName().getStringValue();
		String grantorUserName			= getSessionManager().getCurrentSession().getUserName();
		collxnIEnumerator grantee_enum	= getGranteeList().elements();
	
		while(grantee_enum.hasMoreElements())
		{
			String privgeeName = ((defUserName)grantee_enum.nextElement()).getUserName().getStringValue();
			// Created again for each grantee so every grantee is checked against the full
			// privilege list.
			collxnIEnumerator revokePriv	= getPrivilegesList().elements();
			while(revokePriv.hasMoreElements())
			{
				String revokePrivType = ((parseToken)revokePriv.nextElement()).getStringValue();
				//Make a vector and start working on it
				collxnVector v = new collxnVector();
	
				v.addElement(Integer.toString(syscatStatic.getUserId(grantorUserName,database_name)));
				v.addElement(Integer.toString(syscatStatic.getUserId(privgeeName,database_name)));
				v.addElement(revokePrivType.substring(0,1));
				v.addElement(Integer.toString(syscatStatic.getSchemaId(schemaName)));

				//Note here that the columns cannot be more than 1
				expRoutine revokeRoutine = (expRoutine)m_RevokeColumns.firstElement();

				v.addElement(Integer.toString(revokeRoutine.getRefRoutine().getRoutine().getRoutineId()));

				syscatRoutinePrivileges syscat_rou_priv = new syscatRoutinePrivileges();
				syscat_rou_priv.putGrantorId(syscatStatic.getUserId(grantorUserName,database_name));
				syscat_rou_priv.putGranteeId(syscatStatic.getUserId(privgeeName,database_name));
				syscat_rou_priv.putPrivilegeType(revokePrivType.substring(0,1));
				syscat_rou_priv.putSchemaId(syscatStatic.getSchemaId(schemaName));
				syscat_rou_priv.putRoutineId(revokeRoutine.getRefRoutine().getRoutine().getRoutineId());

				// Matches on five key fields: grantor, grantee, type, schema and routine id.
				if(syscat_rou_priv.selectRow(5))
				{
					revokeDependentRoutineGrants(syscat_rou_priv.getGranteeId(), syscat_rou_priv.getPrivilegeType(),
												 syscat_rou_priv.getSchemaId(), syscat_rou_priv.getRoutineId(), apply);
					if(!apply)
						continue;
					if(m_GrantOptionFor)
					{
						syscat_rou_priv.putIsGrantable((byte)0);
						syscat_rou_priv.updateRow();
						// Both branches end this privilege here, so the error below is reached
						// only when no row matched.
						continue;
					}
					else
						syscat_rou_priv.deleteRow(5);
					continue;
				}
	
				//There is no routine privilege available
				if(m_AllPrivileges)
					continue;
				else
				{
					Object[] pvs = new Object[3];
					pvs[0] = grantorUserName.toUpperCase();
					pvs[1] = revokePrivType;
					pvs[2] = schemaName+"."+getObjectName().getStringValue();
					throw new dbexcpException(dbexcpException.dbexcpUserRevokePrivilege, pvs);
				}
		    }
		}
    }

    /**
     * Do the revocation
     * 
     * @exception dbexcpException Unable to revoke the table privileges
     */
    private void revokeTable() throws dbexcpException
    {
		// The first pass only checks, so a revoke that fails changes nothing; the second applies.
		revokeTable(false);
		revokeTable(true);
    }

	/**
	 * Checks the revocation of the table privileges, and makes it when apply is set.
	 */
    private void revokeTable(boolean apply) throws dbexcpException
    {
		String database_name			= getSessionManager().getCurrentSession().getDatabaseName();
		String schemaName			    = getSchemaName().getStringValue();
		String grantorUserName			= getSessionManager().getCurrentSession().getUserName();
		collxnIEnumerator grantee_enum	= getGranteeList().elements();
	
		while(grantee_enum.hasMoreElements())
		{
			String privgeeName = ((defUserName)grantee_enum.nextElement()).getUserName().getStringValue();
			collxnIEnumerator revokePriv	= getPrivilegesList().elements();
			int nPriv = 0;
			while(revokePriv.hasMoreElements())
			{
				String revokePrivType = ((parseToken)revokePriv.nextElement()).getStringValue();
				syscatTablePrivileges syscat_tab_priv = new syscatTablePrivileges();
				syscat_tab_priv.putGrantorId(syscatStatic.getUserId(grantorUserName,database_name));
				syscat_tab_priv.putGranteeId(syscatStatic.getUserId(privgeeName,database_name));
				syscat_tab_priv.putPrivilegeType(revokePrivType.substring(0,1));
				syscat_tab_priv.putSchemaId(syscatStatic.getSchemaId(schemaName));
				syscat_tab_priv.putTableId(syscatStatic.getTableId(schemaName,getObjectName().getStringValue()));

				//Revoke the columns first, so the table row goes only when no granted column is left.
				revokeColumns(privgeeName,revokePrivType,getObjectName().getStringValue(),
							  (collxnVector)m_PrivilegeColumns.elementAt(nPriv++), apply);

				// Matches grantor, grantee, type, schema and table; only rows granted by the
				// current user are affected.
				if(syscat_tab_priv.selectRow(5))
				{
					revokeDependentGrants(syscat_tab_priv.getGranteeId(), syscat_tab_priv.getPrivilegeType(),
										  syscat_tab_priv.getSchemaId(), syscat_tab_priv.getTableId(), apply);
					if(apply && m_GrantOptionFor)
					{
						syscat_tab_priv.putIsGrantable((byte)0);
						syscat_tab_priv.updateRow();
					}
					else if(apply && syscatStatic.getPrivilegesColumns(syscat_tab_priv.getGrantorId(), syscat_tab_priv.getGranteeId(),
								syscat_tab_priv.getPrivilegeType(), schemaName, getObjectName().getStringValue()) == null)
						syscat_tab_priv.deleteRow(5);
				}
				else
				{
					// With ALL PRIVILEGES a missing table row is ignored and the column-level
					// revoke still runs.
					if(m_AllPrivileges)
						;
					else
					{
						Object[] pvs = new Object[3];
						pvs[0] = grantorUserName.toUpperCase();
						pvs[1] = revokePrivType;
						pvs[2] = schemaName+"."+getObjectName().getStringValue();
						throw new dbexcpException(dbexcpException.dbexcpUserRevokePrivilege, pvs);
					}
				}
			}
		}
    }

	/**
	 * The grants of a table privilege made by a grantee who loses it (or its grant option): RESTRICT
	 * refuses the revoke while there is one; CASCADE revokes them, with the grants made on them.
	 */
	private void revokeDependentGrants(int grantorId, String privType, int schemaId, int tableId,
									   boolean apply) throws dbexcpException
	{
		syscatTablePrivileges granted = new syscatTablePrivileges();
		granted.putGrantorId(grantorId);
		collxnIEnumerator rows = granted.selectRowArray(1).elements();
		while(rows.hasMoreElements())
		{
			syscatTablePrivileges row = (syscatTablePrivileges)rows.nextElement();
			if(!row.getPrivilegeType().equals(privType) || row.getSchemaId() != schemaId || row.getTableId() != tableId)
				continue;
			if(!m_DropBehavior)
			{
				Object[] pvs = { getSchemaName().getStringValue()+"."+getObjectName().getStringValue() };
				throw new dbexcpException(dbexcpException.dbexcpDependentPrivilegeExists, pvs);
			}
			if(!apply)
				continue;
			row.deleteRow(5);
			syscatColumnPrivileges colRows = new syscatColumnPrivileges();
			colRows.putGrantorId(grantorId);
			colRows.putGranteeId(row.getGranteeId());
			colRows.putPrivilegeType(privType);
			colRows.putSchemaId(schemaId);
			colRows.putTableId(tableId);
			collxnIEnumerator cols = colRows.selectRowArray(5).elements();
			while(cols.hasMoreElements())
				((syscatColumnPrivileges)cols.nextElement()).deleteRow(6);
			revokeDependentGrants(row.getGranteeId(), privType, schemaId, tableId, true);
		}
	}

	/**
	 * The grants of a routine privilege made by a grantee who loses it (or its grant option), as
	 * revokeDependentGrants for a table: RESTRICT refuses the revoke, CASCADE revokes them.
	 */
	private void revokeDependentRoutineGrants(int grantorId, String privType, int schemaId, int routineId,
											  boolean apply) throws dbexcpException
	{
		syscatRoutinePrivileges granted = new syscatRoutinePrivileges();
		granted.putGrantorId(grantorId);
		collxnIEnumerator rows = granted.selectRowArray(1).elements();
		while(rows.hasMoreElements())
		{
			syscatRoutinePrivileges row = (syscatRoutinePrivileges)rows.nextElement();
			if(!row.getPrivilegeType().equals(privType) || row.getSchemaId() != schemaId || row.getRoutineId() != routineId)
				continue;
			if(!m_DropBehavior)
			{
				Object[] pvs = { getSchemaName().getStringValue()+"."+getObjectName().getStringValue() };
				throw new dbexcpException(dbexcpException.dbexcpDependentPrivilegeExists, pvs);
			}
			if(!apply)
				continue;
			row.deleteRow(5);
			revokeDependentRoutineGrants(row.getGranteeId(), privType, schemaId, routineId, true);
		}
	}

    /**
	 * Return  session manager.
	 * <p>
	 * 
	 * @return the instance session manager.
	 */
    private sessionManager getSessionManager()
    {
		return sessionManager.getSessionManager();
    }
}
