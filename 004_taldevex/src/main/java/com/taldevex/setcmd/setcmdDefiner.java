package com.taldevex.setcmd;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defSchema;
import com.taldevex.def.defSchemaName;
import com.taldevex.def.defTable;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.transxn.transxnManager;

/*
 *
 * SET Definer
 *
 */

public class setcmdDefiner extends defBase {

  // This method defines the table and the schema path of the command.
  public void define (compileContext context)
    throws dbexcpException {

      // Get command
      setcmdCommand command = (setcmdCommand)context.getCommand();

      // If we want to define a table
      if (command.getTable() != null) {

  	     // A current transaction may not exists. in which case, need to
         // create an internal transaction.
         int trxnCreated = 0;

         // The table lookup runs inside a transaction. When none is current, one is started here
         // and ended after the lookup. An existing transaction stays open.
         if (transxnManager.getTxnManager().getCurrentTransaction() == null)
         {
            transxnManager.getTxnManager().startTransaction();
            trxnCreated = 1;
         }

         // get the table definition
         try {
           getTableDefinition(command.getTable());
         } finally {
           // if internal transaction created, remove it, also when the lookup fails.
           if (trxnCreated == 1) {
               // Only a transaction started above is ended here.
               transxnManager.getTxnManager().endTransaction();
           }
         }
      }

      // now check the schema path
      if (command.getSchemaPath() != null
        && (command.getSchemaPath().size() > 0)) {

          // Path entries arrive as defSchemaName. They are replaced by plain String names, which
          // execute casts to String.
          collxnIEnumerator schemaNames = command.getSchemaPath().elements();

          collxnVector schemaPath = new collxnVector();

          // get the definition for the schema path specified
          while (schemaNames.hasMoreElements()) {
            String schemaName = ((defSchemaName)
             schemaNames.nextElement()).getSchemaName().getStringValue();
            // define the schema

            if (schemaName.equalsIgnoreCase("CURRENT_PATH")) {
                 // CURRENT_PATH, in any letter case, expands to each entry of the session's
                 // current path.
                 collxnIEnumerator currentPath = getSessionManager().getCurrentSession()
                                         .getCurrentPath().elements();

                 // enumerate the current path
                 while (currentPath.hasMoreElements()) {

                   // Each name is inserted at index 0, so the stored path reverses the listed
                   // order. For example, A, B is stored as B, A.
                   schemaName = (String)currentPath.nextElement();

                   // get the definition
                   syscatStatic.getSchemaId(schemaName);

                   // add it to the list.
                   schemaPath.insertElementAt(schemaName, 0) ;
                 }
            }
            else {
                 // get the definition
                 syscatStatic.getSchemaId(schemaName);

                 // add it to the list
                 schemaPath.insertElementAt(schemaName, 0) ;
            }
          };

          // The path is replaced only when a non-empty path was parsed.
          command.setSchemaPath(schemaPath);
      }
  }

  /**
   * The schema is resolved first, then the table (errors 15300 and 15006). The table definition is
   * attached for execute, which reads its first page.
   */
  private void getTableDefinition (refTable table)
    throws dbexcpException {

    // get the schema definition based on the schema name
    parseToken schemaToken = table.getSchemaName();

    // Get a new schema
    defSchema schema = new defSchema();

    // get the definition
    if (schema.getDefinition(schemaToken) == false) {
      error(dbexcpException.dbexcpInvalidSchema, schemaToken);
    }

    // get the table definition
    parseToken tableName = table.getTableName();

    // Get the table definition
    defTable tabledef = defTable.getDefTable(schema, tableName);

    // table check
    if (tabledef == null) {
      error(dbexcpException.dbexcpInvalidTable, tableName);
    }

    // set the table definition
    table.setTableDef (tabledef);
  }
}
