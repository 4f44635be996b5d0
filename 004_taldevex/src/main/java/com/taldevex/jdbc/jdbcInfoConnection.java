package com.taldevex.jdbc;

import java.sql.SQLException;

/**
 * Engine specific calls that the embedded and the network connection both
 * answer, beyond java.sql.Connection.
 */
public interface jdbcInfoConnection
{
	/**
	 * Names the current transaction of the connection.
	 */
	void setTransactionName(String p_name) throws SQLException;
}
