package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Catalog row of SYSROLES: one role, keyed on the role name; the role id is the row data.
 */
public
class syscatRoles extends syscatCatalog
{
	String m_roleName;
	int m_roleId;
	public final int KEYS=1;
	public final int FIELDS=2;

	public final int roleName_POS=0;
	public final int roleId_POS=1;

	public syscatRoles()
	{
	}

	public int getInternalPageId()
		throws dbexcpException
	{
		// Slot 30 of the system catalog header page holds this catalog's root page id.
		return syscatHeaderPageStatic.getSystemCatalogInternalPageId(30);
	}

	public final String getRoleName()
	{
		return m_roleName;
	}

	public final void putRoleName(String roleName)
	{
		this.m_roleName = roleName;
	}

	public final int getRoleId()
	{
		return m_roleId;
	}

	public final void putRoleId(int roleId)
	{
		this.m_roleId = roleId;
	}

	public final btreeKey constructKey() throws dbexcpException
	{
		btreeKey key = new btreeKey();
		key.addStringElement(m_roleName);
		return key;
	}

	/**
	 * Only one key field exists, so any prefix count yields the full key.
	 */
	public final btreeKey constructKey(int keyPrefixCount) throws dbexcpException
	{
		return constructKey();
	}

	public final bufferRange constructData() throws dbexcpException
	{
		byte[] data = new byte[4];
		bufferRange range = new bufferRange(data);
		bufferOutputStream out = new bufferOutputStream(range);
		out.putInt(m_roleId);
		return range;
	}

	public final void extractDataFromBuffer(bufferRange range) throws dbexcpException
	{
		bufferInputStream in = new bufferInputStream(range);
		m_roleId = in.getInt();
	}

	public final void extractKeyFlds(btreeKey key) throws dbexcpException
	{
		m_roleName = key.getStringElement(0);
	}

	public collxnVector genValueVector()
	{
		collxnVector vec = new collxnVector();
		vec.addElement(m_roleName);
		vec.addElement(Integer.toString(m_roleId));
		return vec;
	}

	public String genCSVString()
		throws dbexcpException
	{
		return (syscatStatic.genCSVString(genValueVector()));
	}
}
