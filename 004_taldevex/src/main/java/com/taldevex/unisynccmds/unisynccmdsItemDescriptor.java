/*
 * Builds the select-item descriptor lists for a SNAPSHOT command, one per query block. Each block
 * is selected on the query top, then its list is built and passed to the command.
 */
package com.taldevex.unisynccmds;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.select.selectItemDescriptor;

public
class unisynccmdsItemDescriptor extends selectItemDescriptor {

    private collxnVector m_Descriptors;

    public unisynccmdsItemDescriptor() {
    }

    public void buildUniSyncItemDescriptor(compileContext ctxt) throws dbexcpException {
        unisynccmdsCommand theCmd = (unisynccmdsCommand)ctxt.getCommand();

        // Other command types, UPDATE and GETLASTLSN, get no descriptor from this method.
        if (theCmd.getCommandType() == unisynccmdsConstants.SNAPSHOT_COMMAND) {

            qexpQueryTop queryTop = (qexpQueryTop)theCmd.getQueryExp();
            /*
                First get all the select expressions per query block.
            */
            collxnIEnumerator qexps = queryTop.getQueryExpressions();
            int blockId = 0;
            while(qexps.hasMoreElements()) {
                // setQueryBlock picks the block that buildItemDescriptorList reads. blockId starts
                // at 0 and advances once per element, so two tables give blocks 0 and then 1.
                queryTop.setQueryBlock(blockId++);
                // The element itself is not used; advancing the enumerator only keeps the loop
                // count equal to the number of blocks.
                qexps.nextElement();
                theCmd.setUnisyncItemDescriptor
                    (buildItemDescriptorList(queryTop));
            }
        }
    }
}
