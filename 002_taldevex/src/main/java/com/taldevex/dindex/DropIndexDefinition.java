/*
 * Compiles a drop-index statement through the base StatementCompiler and checks access to the
 * named index. It reads the index definition from the RenameTableCommand that DropIndexParser
 * stored on the compile state.
 */
package com.taldevex.dindex;

import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ParseTokenHolder;
import com.taldevex.def.StatementCompiler;
import com.taldevex.syscat.SystemCatalog;

public class DropIndexDefinition extends StatementCompiler
{

    public void compile(CompileState c)
        throws dbexcpException
    {
        super.compile(c);
    }

    protected void checkSecurity(CompileState c)
        throws dbexcpException
    {
        // Access is checked with the schema and index names; the false flag is passed unchanged to
        // checkCurrentUserAccess.
        ParseTokenHolder tb = ((RenameTableCommand)c.getCommand()).getIndexDef();
        SystemCatalog.checkCurrentUserAccess(tb.getSchemaToken().getStringValue(), tb.getIndexToken().getStringValue(), false);
    }
}
