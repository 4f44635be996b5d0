package com.taldevex.dschema;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defSchemaName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.droutine.droutineCommand;
import com.taldevex.dtable.dtableCommand;
import com.taldevex.dtrigger.dtriggerCommand;
import com.taldevex.dview.dviewCommand;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatRoutines;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;
import com.taldevex.syscat.syscatTriggers;
import com.taldevex.syscat.syscatUsers;

import java.util.StringTokenizer;

/**
 * This command object implements the DROP SCHEMA SQL DDL command.
 */
public class dschemaCommand extends commandDDL
{

    /**
     * The schema name.
     */
    private defSchemaName m_SchemaName = new defSchemaName();

    /**
     * Drop behavior, "CASCADE" or "RESTRICT".
     */
    private boolean m_DropBehavior = true; // true=CASCADE

    /**
     * Empty constructor.
     */
    public dschemaCommand()
    {
    }

    /**
     * Cascade drop a schema object
     * 
     * @param schemaId 		schema id
     */
    public void dropCascade(int schemaId) throws dbexcpException
    {
        // Triggers go first, then tables, then routines.
        dropTriggerDependencies(schemaId);
        dropTablesDependencies(schemaId);
        dropRoutinesDependencies(schemaId);
    }

    /**
     * Executes the command.
     */
    public void execute() throws dbexcpException
    {
        String userName = getSessionManager().getCurrentSession().getUserName();
        syscatSchemata schema = syscatStatic.getSchema(getSchemaName());
        // The result of this lookup is not used.
        syscatStatic.getUserId("INTERNAL_SYSTEM_ADMINISTRATOR",
                getDatabaseName());
        int schemaId = syscatStatic.getSchemaId(getSchemaName());

        // Only the schema owner or INTERNAL_SYSTEM_ADMINISTRATOR (compared case-insensitively) may
        // drop the schema.
        if (syscatStatic.getUserId(userName, getDatabaseName()) != schema.getOwnerId() &&
            ! userName.equalsIgnoreCase("INTERNAL_SYSTEM_ADMINISTRATOR"))
        {
            throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolationSchemaDrop,
                    new Object[] {
                        userName.toUpperCase(), getSchemaName(), getSchemaName()
                    });
        }

        drop(schema, schemaId, userName);
    }

    /**
     * Drops the schema's objects, takes it off the session path and the user's default path and
     * deletes its catalog row; DROP USER ... CASCADE drops the user's schemas through it too.
     *
     * @param userName the session's user.
     */
    public void drop(syscatSchemata schema, int schemaId, String userName) throws dbexcpException
    {
        //Do scheme CASCADE drop first!!!
        dropCascade(schemaId);

        collxnIEnumerator path = getSessionManager().getCurrentSession().getCurrentPath().elements();
        collxnVector modPath = new collxnVector();
        // Removes the dropped schema from the session path, compared case-insensitively, keeping
        // the order of the rest.
        while (path.hasMoreElements())
        {
            String schemaName = (String)path.nextElement();

            if (getSchemaName().equalsIgnoreCase(schemaName))
            {
                continue;
            }
            modPath.addElement(schemaName);
        }
        getSessionManager().getCurrentSession().setCurrentPath(modPath);

        //Update the default path for the database user.
        updateDefaultPath(userName);

        //Delete the catalog row of the schema.
	    schema.deleteRow(2);

        // The session schema becomes the first remaining path entry, when the path is not empty.
        if (modPath.elements().hasMoreElements())
        {
            getSessionManager().getCurrentSession().
                setSchemaName((String)modPath.elementAt(0));
        }
    }

    /**
     * @return command id
     */
    public int getCommandId()
    {
        return commandConstants.DSCHEMA;
    }

    /**
     * Sets the database name
     *
     * @param databaseName the database name.
     */
    public void setDatabaseName(parseToken databaseName)
    {
        m_SchemaName.setDatabaseName(databaseName);
    }

    /**
     * Sets the drop behavior.
     *
     * @param flag true="CASCADE",false="RESTRICT".
     */
    public void setDropBehavior(boolean flag)
    {
        m_DropBehavior = flag;
    }

    /**
     * Sets the schema name.
     *
     * @param schemaName schema name.
     */
    public void setSchemaName(defSchemaName schemaName)
    {
        m_SchemaName.setSchemaName(schemaName.getSchemaName());
    }

    private void dropRoutinesDependencies(int schemaId) throws
        dbexcpException
    {
        syscatRoutines routines = new syscatRoutines();
        routines.putSchemaId(schemaId);
        collxnIEnumerator e = routines.selectRowArray(1).elements();
        if (e.hasMoreElements() && !m_DropBehavior)
        {
            throw new dbexcpException(dbexcpException.dbexcpDependentPrivilegeExists,
                                      new Object[] { getSchemaName() });
        }

        //For each routine in the schema we need to drop that routine.
        droutineCommand droutine = new droutineCommand();
        while (e.hasMoreElements())
        {
            syscatRoutines routine = (syscatRoutines)e.nextElement();
            defRoutine defRoutine = new defRoutine();
            defRoutine.setRoutineName(objectName(routine.getRoutineName()));
            defRoutine.setRoutineId(routine.getRoutineId());
            droutine.getRoutine().setRefRoutine(defRoutine);
            droutine.execute();
        }
    }

    /**
     * drop depandant tables
     */
    private void dropTablesDependencies(int schemaId) throws dbexcpException
    {
        collxnIEnumerator tables = syscatStatic.getTableIds(schemaId);
        // Restrict with any table present fails with error 15002 naming the schema before anything
        // is dropped.
        if (tables.hasMoreElements() && !m_DropBehavior)
        {
            throw new dbexcpException(dbexcpException.dbexcpDependentPrivilegeExists,
                                      new Object[] { getSchemaName() });
        }

        //For each table in the schema we need to drop that table.
        dtableCommand dtable = new dtableCommand();
        // One table name object and token are reused for every entry, each pass overwriting the
        // object name.
        parseToken objectToken = new parseToken();
        parseToken token;
        defSchemaObjectName tableName;
        tableName = new defSchemaObjectName();

        token = new parseToken();
        token.setStringValue(m_SchemaName.getSchemaName().getStringValue());
        tableName.setSchemaName(token);

        // Each table and view is dropped with cascade, whatever this command's own behavior is.
        dtable.setDropBehavior(true);

        dviewCommand view = new dviewCommand();
        view.setDropBehavior(true);

        while (tables.hasMoreElements())
        {
            syscatTables table = (syscatTables)tables.nextElement();
            objectToken.setStringValue(table.getTableName());
            tableName.setObjectName(objectToken);

            // Table type 3 is a view; one already dropped with a table it
            // depends on is skipped.
            if (table.getTableType() == 3)
            {
                if (syscatStatic.getTable(schemaId, table.getTableName()) == null)
                {
                    continue;
                }
                view.setViewName(tableName);

                view.execute();
            }
            else
            {
                dtable.setTableName(tableName);

                dtable.execute();
            }
        }
    }

    private void dropTriggerDependencies(int schemaId) throws dbexcpException
    {
        collxnIEnumerator triggers = syscatStatic.getTriggerIds(schemaId);
        if (triggers.hasMoreElements() && !m_DropBehavior)
        {
            throw new dbexcpException(dbexcpException.dbexcpDependentPrivilegeExists,
                                      new Object[] { getSchemaName() });
        }

        //For each trigger in the schema we need to drop that trigger.
        dtriggerCommand dtrigger = new dtriggerCommand();
        while (triggers.hasMoreElements())
        {
            syscatTriggers trigger = (syscatTriggers)triggers.nextElement();
            dtrigger.setTriggerName(objectName(trigger.getTriggerName()));
            dtrigger.execute();
        }
    }

    /**
     * The name of an object of this schema.
     */
    private defSchemaObjectName objectName(String name)
    {
        defSchemaObjectName objectName = new defSchemaObjectName();
        parseToken token = new parseToken();
        token.setStringValue(getSchemaName());
        objectName.setSchemaName(token);
        objectName.setObjectName(new parseToken(name));
        return objectName;
    }

    /**
     * @return database name
     */
    private String getDatabaseName()
    {
        return m_SchemaName.getDatabaseName().getStringValue();
    }

    /**
     * @return schema name
     */
    private String getSchemaName()
    {
        return m_SchemaName.getSchemaName().getStringValue();
    }

    /**
     * @return session manager
     */
    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }


    /**
     * Clear any instances of the schema name from the user's default path
     *
     */
    private void updateDefaultPath(String userName) throws dbexcpException
    {
        syscatUsers user = syscatStatic.getUser(getDatabaseName(), userName);
        String path = user.getDefaultPath();

        // e.g. path "A, S, B" when dropping S becomes "A, B"; tokens are trimmed and compared
        // case-insensitively.
        StringTokenizer tokenizer = new StringTokenizer(path, ",");

        StringBuffer buf = new StringBuffer();
        boolean firstTime = true;

        while (tokenizer.hasMoreTokens())
        {
            String str = tokenizer.nextToken().trim();

            if (str.equalsIgnoreCase(getSchemaName()))
            {
                continue;
            }

            // The ", " separator is added only between kept names, so the result has no leading
            // comma.
            if (firstTime)
            {
                firstTime = false;
            }
            else
            {
                buf.append(", ");
            }
            buf.append(str);
        }

        user.putDefaultPath(buf.toString());
        user.updateRow();
    }
}
