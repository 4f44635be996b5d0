package com.taldevex.rsavept;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.transxn.transxnRlsSavePoint;

/**
 * Executes RELEASE SAVEPOINT for the name set by the parser; a null name is passed through as is.
 */
public class rsaveptCommand extends commandDDL {
    // Transaction.
    private parseToken m_SavepointName = null;

    // *************************************************************************
    // Public Methods.
    // *************************************************************************

    /**
     * Execute() releases the named savepoint.
     */
    @Override
   public void execute() throws dbexcpException {
        // Execute immmediate transaction.
        new transxnRlsSavePoint().execute(m_SavepointName);
    }

    /**
     * getSavepointName() - Get saved savepoint name.
     *
     * @return name of saved savepoint.
     */
    public parseToken getSavepointName() {
        // Returns the token set by the parser, or null if none was set.
        return m_SavepointName;
    }

    /**
     * setSavepointName() - Save a savepoint name.
     *
     * @param savepointName - The parse token to save.
     */
    public void setSavepointName(parseToken savepointName) {
        m_SavepointName = savepointName;
    }
}
