/*
 * Runs PUBLISH as an ordinary select through the superclass, changing only the command name
 * written by appendKeyword.
 */
package com.taldevex.unisynccmds;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.select.SelectExecutor;

public class PublishCommand extends SelectExecutor
{
    public void executeSelect(ParseContext ctx) throws dbexcpException { 
        super.executeSelect(ctx);

    }

    protected void appendKeyword(ParseContext context) throws dbexcpException {
        setCommandName("PUBLISH");
    }
}
