/*
 * Runs the semantic check for these sync commands by reusing the select definer. Column definition
 * is handed to the parent unchanged. The privilege check asks for "PUBLISH". define treats the
 * command's query top as a union of query blocks.
 */
package com.taldevex.unisynccmds;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.select.selectDefiner;

/**
*
* This class is used to perform semantic check for the command.
*
**/

public
class unisynccmdsDefiner extends selectDefiner
{
    protected void defineAllColumns(compileContext ctxt)
    throws dbexcpException
    {
         unisynccmdsCommand theCmd = (unisynccmdsCommand) ctxt.getCommand();
         qexpQueryTop queryTop = (qexpQueryTop) theCmd.getQueryExp();

         super.defineAllColumns(ctxt);
    }

    protected void defineCheckPrivileges(compileContext ctxt)
    throws dbexcpException
    {
         unisynccmdsCommand theCmd = (unisynccmdsCommand) ctxt.getCommand();
         qexpQueryTop queryTop = (qexpQueryTop) theCmd.getQueryExp();

         defineDMLDQLCheckPrivileges("PUBLISH");
    }

    public void define
        (compileContext ctxt)
            throws dbexcpException
    {
         unisynccmdsCommand theCmd = (unisynccmdsCommand) ctxt.getCommand();
         qexpQueryTop queryTop = (qexpQueryTop) theCmd.getQueryExp();

         // The parser builds one query block per table reference, so the union definer covers
         // every table listed in the command.
         defineQueryBlockUnion(ctxt, queryTop);
    }
}
