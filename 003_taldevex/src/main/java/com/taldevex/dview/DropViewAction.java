/*
 * Prepares a drop view statement: prepare defers to the base class, and the postBind hook passes
 * the schema and view strings from the bound DropViewCommand to PasswordHasher.verifyObject,
 * together with false.
 */
package com.taldevex.dview;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.StatementPreparer;
import com.taldevex.syscat.PasswordHasher;

/**
 * Prepares a Drop View command.
 */
public class DropViewAction extends StatementPreparer
{
    public void prepare(ParseContext pc) throws dbexcpException
    {
        super.prepare(pc);
    }

    protected void postBind(ParseContext pc) throws dbexcpException
    {
        DropViewCommand dvc = (DropViewCommand) pc.getCommand();
        PasswordHasher.verifyObject(
            dvc.getSchemaToken().getStringValue(),
            dvc.getViewToken().getStringValue(),
            false);
    }
}
