/*
 * Compiles a publish statement by running the select definition unchanged. The PUBLISH keyword is
 * added only when a caller invokes appendPublishKeyword.
 */
package com.taldevex.unisynccmds;

import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.select.SelectDefinition;

public class PublishCommandDefinition
        extends SelectDefinition
{
    public void define(CompileContext ctx)
            throws dbexcpException
    {
        super.define(ctx);
    }

    protected void appendPublishKeyword(CompileContext ctx)
            throws dbexcpException
    {
        appendKeyword("PUBLISH");
    }
}
