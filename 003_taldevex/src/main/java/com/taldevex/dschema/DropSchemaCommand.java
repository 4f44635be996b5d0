/*
 * Drops a schema. execute removes its triggers, then tables and views, then routines, each through
 * the matching drop or invalidate command. It then deletes the schema name from the session's SQL
 * path and from the user's stored search path, marks the definition with status 2, and makes the
 * first remaining path entry the current schema. The name lives in a NamePair whose second part is
 * the schema name. When restrict is false and any category still holds objects, the drop stops
 * with an error.
 */
package com.taldevex.dschema;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.Descriptor;
import com.taldevex.def.NamePair;
import com.taldevex.def.TableRefBase;
import com.taldevex.droutine.DropRoutineCommand;
import com.taldevex.dtable.DropTableCommand;
import com.taldevex.dtrigger.TriggerInvalidateCommand;
import com.taldevex.dview.DropViewCommand;
import com.taldevex.exp.QueryExpression;
import com.taldevex.parse.parseToken;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ColumnDefinition;
import com.taldevex.syscat.DatabaseDefinition;
import com.taldevex.syscat.IndexDefinition;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysColumnDef;
import com.taldevex.syscat.SysNamedTypeRow;

import java.util.StringTokenizer;

public class DropSchemaCommand extends TransactionalCommand
{    
    /**
     * The second part, set by copyNameFrom, is the schema name every drop uses as qualifier; the
     * first part is set by setName.
     */
    private NamePair schemaName;
    /**
     * Defaults to true; when false, a non-empty trigger, table or routine list raises 15094, 15093
     * or 15091 before that category is touched.
     */
    private boolean restrict;

    public DropSchemaCommand()
    {
        schemaName = new NamePair();
        restrict = true;
    }


    /**
     * An error in a later step leaves the earlier drops already executed by this method.
     */
    public void dropAllObjects(int dbKeyId) throws dbexcpException
    {
        dropTriggers(dbKeyId);
        dropTablesAndViews(dbKeyId);
        dropRoutines(dbKeyId);
    }


    public void execute() throws dbexcpException
    {
        sessionManager sm      = getSessionManager();
        UserSession ses        = sm.getCurrentSession();
        String userName        = ses.getUserName();
        // The schema is looked up by name, and its getKeyCount value is the key id under which its
        // objects are listed.
        DatabaseDefinition db  = PasswordHasher.getSchema(getSchemaName());
        dropAllObjects(db.getKeyCount());
        
        collxnVector sysSchemas = null;
        String sName = "";  // A schema name
        
        // The session path is rebuilt in order without the dropped schema, matched
        // case-insensitively.
        collxnIEnumerator sysSchemasEnum = ses.getSqlPath().elements();        
        sysSchemas = new collxnVector();
    
        while (sysSchemasEnum.hasMoreElements())
        {
            sName = (String) sysSchemasEnum.nextElement();

            if (this.getSchemaName().equalsIgnoreCase(sName))
            {
                continue;
            }
            else
            {
                sysSchemas.addElement(sName);
            }
        }
        
        ses.setSqlPath(sysSchemas);
        // Also rewrites the search path persisted on the user's row, not just the session copy.
        removeFromSearchPath(userName);
        
        db.setStatus(2);

        // Set the current schema to the first schema in the search path
        if (sysSchemas.size() == 0)
        {
            // An emptied path gets two default names so that elementAt(0) below always has an
            // entry.
            sysSchemas.addElement("PBPUBLIC");
            sysSchemas.addElement("POINTBASE");
        }
        
        // For path [A, S, B] with S dropped, the path becomes [A, B] and A becomes the current
        // schema.
        String cs = (String) sysSchemas.elementAt(0);
        ses.setCurrentSchema(cs);
    }

    public int getCommandId()
    {
        return 20;
    }

    public void setName(parseToken name)
    {
        schemaName.setFirst(name);
    }

    public void setRestrict(boolean r)
    {
        restrict = r;
    }

    public String getSchemaName()
    {
        // Reads the name set by copyNameFrom.
        return schemaName.getSecond().getStringValue();
    }

    public void copyNameFrom(NamePair name)
    {
        schemaName.setSecond(name.getSecond());
    }

    private void dropRoutines(int dbKeyId) throws dbexcpException
    {
        // Drop routines -----------------------------------------------------
        collxnIEnumerator list = PasswordHasher.getRoutines(dbKeyId);
        // Checked before any routine is dropped.
        if (list.hasMoreElements() && restrict == false)
            throw new dbexcpException(
                15091,
               new Object[] { getSchemaName() });

        // create the drop routine command
        DropRoutineCommand dropcommand = new DropRoutineCommand();

        // create the routine (stored procedure/Function object)
        QueryExpression routine       = new QueryExpression();

        // One DropRoutineCommand and one QueryExpression are reused for every routine,
        // reconfigured each pass before execute.
        while (list.hasMoreElements())
        {
            IndexDefinition entry = (IndexDefinition) list.nextElement();

            routine.getDefinition();

            Descriptor desc = new Descriptor();
            TableRefBase table = new TableRefBase();
            
            // Each routine is named schema-qualified, with the entry's index name as its name, the
            // entry's schema id as catalog id and dbKeyId as schema id.
            table.setCorrelationName(schemaName.getSecond());
            // Create token
            parseToken token   = new parseToken();
            token.setStringValue(entry.getIndexName());
            table.setTableName(token);
            desc.setName(table);

            // catalog
            desc.setCatalogId(entry.getSchemaId());

            // schema
            desc.setSchemaId(dbKeyId);

            routine.setMethodRef(desc);
            
            routine.defineMethod(
                    schemaName.getSecond(),
                            token, entry.getTableId(), null);

            dropcommand.setRoutine(routine);

            // EXECUTE COMMAND!
            dropcommand.execute();
        } // end while
    }

    private void dropTablesAndViews(int dbKeyId) throws dbexcpException
    {
        // Drop tables -------------------------------------------------------
        collxnIEnumerator list = PasswordHasher.getTables(dbKeyId);

        if (list.hasMoreElements() && restrict == false)
        {
            throw new dbexcpException(
                15093,
               new Object[] { getSchemaName() });
        }
        // The name token and table ref are shared across iterations and rewritten before each
        // execute.
        parseToken name               = new parseToken();
        TableRefBase tableRef = new TableRefBase();
        tableRef.setCorrelationName(schemaName.getSecond());
        DropTableCommand droptable = new DropTableCommand();
        DropViewCommand dropview            = new DropViewCommand();
        while (list.hasMoreElements())
        {
            SysColumnDef stc = (SysColumnDef) list.nextElement();
            name.setStringValue(stc.getName());

            tableRef.setTableName(name);
            // Entries with precision 3 are handled as views, dropped only if findView locates them
            // in this schema; the rest are base tables.
            if (stc.getPrecision() == 3)
            {
                Object viewName = PasswordHasher.findView(
                        schemaName.getSecond().getStringValue(),
                        stc.getName());
                if ( viewName != null) 
                {
                    dropview.setViewRef(tableRef);
                    dropview.execute();
                }
            }
            else  // it is a base table
            {
                droptable.setTableRef(tableRef);
                droptable.execute();
            }
        }
    }

    private void dropTriggers(int dbKeyId) throws dbexcpException
    {
        // Drop Triggers -----------------------------------------------------
        collxnIEnumerator list = PasswordHasher.getTriggers(dbKeyId);
        if (list.hasMoreElements() && restrict == false)
        {
            throw new dbexcpException(
                15094,
               new Object[] { getSchemaName() });
        }

        parseToken name                   = new parseToken();
        TableRefBase table                = new TableRefBase();
        table.setCorrelationName(schemaName.getSecond());
        TriggerInvalidateCommand droptrig = new TriggerInvalidateCommand();
        while (list.hasMoreElements())
        {
            ColumnDefinition entry = (ColumnDefinition) list.nextElement();

            // Triggers are invalidated by table id and ordinal rather than dropped by name.
            droptrig.invalidateById(
                entry.getTableId(), entry.getOrdinal());
        }

    }

    private String getOwnerName()
    {
        return schemaName.getFirst().getStringValue();
    }

    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }

    private void removeFromSearchPath(String username) 
        throws dbexcpException
    { 
        // The user's row keeps the search path as comma-separated text in its default value.
        SysNamedTypeRow row = PasswordHasher.getUserRow(username);

        String schemas = row.getDefaultValue();
        StringTokenizer tokens = 
            new StringTokenizer(schemas, ",");

        StringBuffer modifiedSearchPath = new StringBuffer();

        boolean copyFlag = true;
        // Tokens are trimmed, matches are skipped case-insensitively, and the rest are joined with
        // ", ": "A,S , B" with S dropped becomes "A, B".
        while (tokens.hasMoreTokens())
        {
            String token = tokens.nextToken();
            token = token.trim();

            if (token.equalsIgnoreCase(this.getSchemaName()))
            {
                continue;
            }
            else
            {
                if (copyFlag)
                {
                    copyFlag = false;
                }
                else
                {
                    modifiedSearchPath.append(", ");
                }
                modifiedSearchPath.append(token);
            }
        }

        row.setDefaultValue(modifiedSearchPath.toString());
        // Stores the rewritten path.
        row.update();
    }
}
