package com.taldevex.ddbase;

import com.taldevex.cache.cacheManager;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDatabase;
import com.taldevex.def.defDatabaseName;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;

public class ddbaseCommand extends commandDDL
{
	private defDatabase m_Database = new defDatabase();

	public void execute() throws dbexcpException
	{
		String databaseName = getDatabaseName();

		// Only one database can be open at a time, so another name is refused while sessions
		// are open on a database.
		sessionManager.getSessionManager().verifyMultipleDatabases(databaseName);

		// Sessions are ended from the thread of the one that drops the database, so the
		// database is dropped only from its last open connection.
		if (sessionManager.getSessionManager().getSessionsCount() > 1)
		{
			throw new dbexcpException(dbexcpException.dbexcpConnectionNameInUse, "other connections are open on " + databaseName);
		}

		// Removes the catalog row for this database, looked up by its id; the cache entry is
		// dropped only after the row delete returns, so a failing delete leaves the cache intact.
		syscatStatic.getDatabase(databaseName).deleteRow(syscatStatic.getDatabaseId(databaseName));

		// The session ends, as Connection.close() does, which closes the database, before its
		// files are deleted.
		sessionManager.getSessionManager().terminateAllSessions();

		// remove database entry from cache
		cacheManager.getCacheManager().deleteDatabase(databaseName);		
	}

	public String getDatabaseName()
	{
		// Unwraps the stored name down to its plain string; setDatabaseName must have been called
		// first.
		return m_Database.getDatabaseName().getDatabaseName().getStringValue();
	}

	public int getCommandId()
	{
		return commandConstants.DDBASE;
	}

	public void setDatabaseName(defDatabaseName databaseName)
	{
		m_Database.setDatabaseName(databaseName);
	}

}
