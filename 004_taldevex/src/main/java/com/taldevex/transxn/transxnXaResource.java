package com.taldevex.transxn;

import java.sql.SQLException;

/**
 * A connection that can take part in XA (distributed) transactions, as seen by the connection
 * pool: whether it has been made an XA connection, and closing its XA part.
 */
public interface transxnXaResource {

	public boolean isXAConnection() throws SQLException;

	public void closeXA() throws SQLException;
}
