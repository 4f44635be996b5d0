/*
 * Checks at definition time that the session user may drop the named table, and otherwise defers
 * to defBase. The user id is resolved from the session's user and database names and compared with
 * the owner of the table's schema; a match or the DBA id returns quietly, anything else throws
 * dbexcpAccessRuleViolationSchemaDrop with the upper-cased user name, the schema and the table.
 */
package com.taldevex.dtable;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.syscat.syscatStatic;

public class dtableDefiner extends defBase 
{

  public void define(compileContext context)  throws dbexcpException 
  {
    super.define(context);
  }
  protected void defineCheckPrivileges(compileContext context) throws dbexcpException 
  {
    String dbName = getSessionManager().getCurrentSession().getDatabaseName();
    String cSchema = getSessionManager().getCurrentSession().getSchemaName();
    String cUser = getSessionManager().getCurrentSession().getUserName();
    int cUserId = syscatStatic.getUserId(cUser, dbName);
    dtableCommand cmd = (dtableCommand)context.getCommand();
    String tableSchema = cmd.getSchemaName().getStringValue();
    String tableName = cmd.getTableName().getStringValue();
    int tableSchemaId = syscatStatic.getSchemaId(tableSchema);
    int schemaOwnerId = syscatStatic.getSchema(tableSchema).getOwnerId();
    // The DBA (user id 2) and the schema owner may drop the table
    if(cUserId == 2 || schemaOwnerId == cUserId)
    {
      return ;
    }
    Object args[] = {
                      cUser.toUpperCase(), 
                      tableSchema, 
                      tableName
                    };
    throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolationSchemaDrop, args);
  }
}
