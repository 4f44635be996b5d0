/*
 * Validates a parsed index command before execution. The index's schema must resolve to the same
 * user id as its table's schema, and the current user must then pass the catalog access check on
 * that table.
 */
package com.taldevex.cindex;

import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableNameHolder;
import com.taldevex.def.StatementCompiler;
import com.taldevex.syscat.SystemCatalog;

public class CreateIndexChecker extends StatementCompiler {

    public CreateIndexChecker() {
    }

    public void compile(CompileState compileState) throws dbexcpException {
        super.compile(compileState);
    }

    protected void checkSecurity(CompileState compileState) throws dbexcpException {
        IndexCommand indexCommand = (IndexCommand) compileState.getCommand();
        String tSchema = indexCommand.getTableRef().getIdentifier().getValue().getStringValue();
        int tSchemaID = SystemCatalog.getUserIdByName(tSchema);
        TableNameHolder tableNameHolder = indexCommand.getTable();
        String owner = tableNameHolder.getCorrelationName().getStringValue();
        // An index without an explicit schema takes the schema of its table
        if ((owner == null) || (owner.length() == 0)) {
            tableNameHolder.getCorrelationName().setStringValue(tSchema);
            owner = tSchema;
        }
        // Owners are compared by user id, not by string. A mismatch raises 15089 with the index
        // owner and the table schema as arguments.
        int ownerID = SystemCatalog.getUserIdByName(owner);
        if (ownerID != tSchemaID) {
            Object args[] = {owner, tSchema};
            throw new dbexcpException(15089, args);
        }
        // This runs only after the owner has been settled, so the index name holder always carries
        // a schema from here on.
        SystemCatalog.checkCurrentUserAccess(tSchema, tableNameHolder.getTableName().getStringValue(), true);
    }
}
