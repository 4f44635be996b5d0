/*
 * Drops a database as a transactional command. It takes the name from the token held in its
 * TokenPair, removes the name's PasswordHasher entry, ends all sessions and then deletes the
 * database.
 */
package com.taldevex.ddbase;

import com.taldevex.command.TransactionalCommand;
import com.taldevex.database.databaseManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DatabaseNameHolder;
import com.taldevex.def.TokenPair;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;

public class DropDatabaseCommand extends TransactionalCommand {

    private TokenPair databaseOptions = new TokenPair();

    public void execute() throws dbexcpException {

        String databaseName = getDatabaseName();
        // The name is read once and reused, so all three steps act on the same database.
        PasswordHasher.forDatabase(databaseName).remove(PasswordHasher.entryFor(databaseName));
        // Sessions are terminated before deleteDatabase runs.
        sessionManager.getSessionManager().terminateAllSessions();
        databaseManager.getDatabaseManager().deleteDatabase(databaseName);

    }

    public String getDatabaseName() {
        // Reads the name through the holder that setDatabaseName stored, then its token's string
        // value.
        return databaseOptions.getHolder().getToken().getStringValue();
    }

    public int getCommandId() {
        return 17;
    }

    public void setDatabaseName(DatabaseNameHolder dbHolder) {
        databaseOptions.setHolder(dbHolder);
    }

}
