/*
 * Builds result-set column metadata for mode-0 journal commands, one entry per query in the
 * command's query set, in query order; other modes add nothing here.
 */
package com.taldevex.unisynccmds;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.QueryBlockSet;
import com.taldevex.select.SelectMetadataBuilder;

public class UnisyncRowExpander extends SelectMetadataBuilder
{
    private collxnVector pendingRows;

    public void buildResultSet(ParseContext ctx) throws dbexcpException {
        JournalReadCommand cmd = (JournalReadCommand)ctx.getCommand();

        if (cmd.getMode() == 0) {
            QueryBlockSet sc = (QueryBlockSet)cmd.getQuerySet();
            collxnIEnumerator qenum = sc.queryEnumerator();
            int count = 0;

            // build the column metadata of each query in turn
            for (; qenum.hasMoreElements(); count++) {
                // Setting the index first makes buildColumnMetadata describe the count-th query;
                // nextElement only moves the loop forward.
                sc.setCurrentIndex(count);
                qenum.nextElement();
                cmd.addColumnMetadata(buildColumnMetadata(sc));
            }
        }
    }
}
