package com.taldevex.returnf;

import com.taldevex.api.ColumnMetadata;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;

/**
* <P> This class adds the column descriptions
* to the return fields command.
*
*/
public class ReturnFieldsLoader {
    
    // transfer rows
    public void transferRows (ParseContext context) throws dbexcpException {
        ReturnFieldsCommand call =
                    (ReturnFieldsCommand) context.getCommand();
        // Copies every described column in order. addRow never clears, so a second call appends
        // duplicate rows.
        collxnIEnumerator e = call.describeColumns();
        while (e.hasMoreElements()) {
            ColumnMetadata cd =
                          (ColumnMetadata)e.nextElement();
            call.addRow(cd);
        }
    }
}
