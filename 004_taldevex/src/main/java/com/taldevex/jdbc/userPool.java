package com.taldevex.jdbc;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The free pooled connections of one user, kept by jdbcConnPoolManager.
 * The connection added last is handed out first.
 */
class userPool
{
	private String m_UserName;
	private Vector m_Connections = new Vector();

	userPool(String p_UserName)
	{
		m_UserName = p_UserName;
	}

	synchronized void addCon(jdbcPooledConnection p_Connection)
	{
		m_Connections.addElement(p_Connection);
	}

	/**
	 * Takes a free connection out of the pool.
	 * @return the connection added last, or null when the pool is empty
	 */
	synchronized jdbcPooledConnection getCon()
	{
		int size = m_Connections.size();
		if (size == 0)
			return null;
		jdbcPooledConnection con = (jdbcPooledConnection) m_Connections.lastElement();
		m_Connections.removeElementAt(size - 1);
		return con;
	}

	synchronized Enumeration elements()
	{
		return m_Connections.elements();
	}
}
