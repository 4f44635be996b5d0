/*
 * Prepares DROP INDEX. After binding, it takes the schema token and the getSessionManager token
 * from the command's index spec and passes both, with false, to PasswordHasher.dropIndexEntry.
 */
package com.taldevex.dindex;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.StatementPreparer;
import com.taldevex.def.TokenHolder;
import com.taldevex.syscat.PasswordHasher;

public class DropIndexHandler extends StatementPreparer{

    public void prepare(ParseContext st) throws dbexcpException {
        super.prepare(st);
    }
    
    protected void postBind(ParseContext st) throws dbexcpException { 
        TokenHolder tk = ((DropIndexCommand)st.getCommand()).getIndexSpec();
        String indexOwner = tk.getSchemaToken().getStringValue();
        // This holds the same token value that DropIndexCommand.execute uses as the index name.
        String indexTable = tk.getSessionManager().getStringValue();
        PasswordHasher.dropIndexEntry(indexOwner,indexTable,false);
    }

    
}
