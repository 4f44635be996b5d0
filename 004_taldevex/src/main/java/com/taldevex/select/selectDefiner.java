package com.taldevex.select;

import com.taldevex.command.commandDMLDQLDefiner;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpQueryTop;

/**
 * Define phase for SELECT: resolves the union of query blocks, expands asterisks and checks SELECT
 * privilege.
 */
public class selectDefiner extends commandDMLDQLDefiner {

    /**
     * define() will implement the define phase for the select object.
     *
     * @param cc Compile context.
     *
     * @throws dbexcpException Problem defining the object.
     */
    public void define(compileContext cc) throws dbexcpException {
        // Define query top block.
        selectCommand selectCmd = (selectCommand)cc.getCommand();

        // The query top must already be set by the parser.
        defineQueryBlockUnion(cc, (qexpQueryTop)selectCmd.getQueryExp());
    }

    /**
     * defineAllColumns()
     *
     * @throws dbexcpException Column reference not found.
     */
    @Override
   protected void // protected;
        defineAllColumns(compileContext cc) // protected;
        throws dbexcpException { // thrown-arg;
       /**
       * Find all missing column names (asterisk) and expand them in the
       * current query block.
       */
       expandAsterisks(cc.getCurrentQueryBlock());
   }

    /**
     * defineCheckPrivileges() checks the SELECT privileges.
     *
     * @param cc Compile context.
     *
     * @throws dbexcpException invalid privileges.
     */
    @Override
   protected void defineCheckPrivileges(compileContext cc) throws dbexcpException { // frma;
        // Check the current privileges for SELECT.
        defineDMLDQLCheckPrivileges("SELECT");
    }
}
