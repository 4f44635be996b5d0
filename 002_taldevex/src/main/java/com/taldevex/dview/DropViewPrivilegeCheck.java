/*
 * Checks at compile time whether the current user may access the view named in the drop command.
 */
package com.taldevex.dview;

import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.StatementCompiler;
import com.taldevex.syscat.SystemCatalog;

/**
 * Performs the authorization required for the view deletion command.
 */
public class DropViewPrivilegeCheck extends StatementCompiler {
    /**
     * @see StatementCompiler#compile
     */
    public void compile(CompileState aState) throws dbexcpException {
        // The base compile is expected to reach checkSecurity below.
        super.compile(aState);
    }

    protected void checkSecurity(CompileState aState) throws
            dbexcpException {
        // The cast requires the state's command to be the ColumnNullability that DropViewParser
        // registers; any other command type throws ClassCastException here.
        ColumnNullability lDropCommand = (ColumnNullability) aState.getCommand();

        String lSchema = lDropCommand.getSchemaToken().getStringValue();
        String lViewName = lDropCommand.getViewToken().getStringValue();

        // Check the security
        SystemCatalog.checkCurrentUserAccess(lSchema, lViewName,
                                                             false);
    }
}
