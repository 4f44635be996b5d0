/*
 * Marks a trigger and its dependent catalog records with new status values, as a transactional
 * command. execute resolves the schema and trigger names held in nameRef through PasswordHasher,
 * and raises error 15024 when no trigger matches; invalidateById resolves the trigger by numeric
 * ids instead. Both hand the record to markInvalid, which locks it and then updates the trigger
 * row, its columns, its int-pair records and its object names. TriggerParser fills nameRef and
 * enabled before execute runs.
 */
package com.taldevex.dtrigger;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableRefBase;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ColumnDefinition;
import com.taldevex.syscat.ColumnMeta;
import com.taldevex.syscat.ObjectName;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysIntPairRecord;

/**
 * Drops a trigger by updating the status of its catalog rows.
 */
public class TriggerInvalidateCommand extends TransactionalCommand
{
    /**
     * Source of both names: its table-name part is read as the trigger name and its
     * correlation-name part as the schema name.
     */
    private TableRefBase nameRef;
    /**
     * Defaults to true; TriggerParser sets it from the parsed cascade flag, and it is read back
     * only by isEnabled.
     */
    private boolean enabled;

    public TriggerInvalidateCommand() throws dbexcpException
    {
        nameRef = new TableRefBase();
        enabled = true;
    }

    public void execute() throws dbexcpException
    {
        int schemaId = PasswordHasher.getSchemaId(getSchemaName());
        ColumnDefinition sysTrigger = PasswordHasher.getTrigger(schemaId, getTriggerName());
        if (sysTrigger == null)
        {
            Object[] params = {getSchemaName(), getTriggerName()};
            // The schema name and trigger name fill the two message parameters, in that order.
            throw new dbexcpException(15024, params);
        }

        markInvalid(sysTrigger);
    }

    public void invalidateById(int schemaId, int triggerId) throws dbexcpException
    {
        // Looks the trigger up by numeric ids rather than names, then shares markInvalid with
        // execute.
        ColumnDefinition sysTrigger = PasswordHasher.getTriggerById(schemaId, triggerId);
        markInvalid(sysTrigger);
    }

    public void markInvalid(ColumnDefinition sysTrigger) throws dbexcpException
    {
        // The record is locked before any status changes, and its ids are read after the lock;
        // every later lookup keys on these ids.
        sysTrigger.lock();
        int triggerId = sysTrigger.getTriggerId();
        int schemaId = sysTrigger.getSchemaId();

        // The trigger row gets status 2, its column records get 3, and its int-pair and
        // object-name records get 2.
        sysTrigger.setStatus(2);

        // One enumerator variable serves all three dependent lists; each loop drains it before it
        // is reassigned, and an empty list simply skips that loop.
        collxnIEnumerator ena = PasswordHasher.getTriggerColumns(schemaId, triggerId).elements();
        ColumnMeta sysColumn;
        while (ena.hasMoreElements())
        {
            sysColumn = (ColumnMeta) ena.nextElement();
            sysColumn.setStatus(3);
        }

        SysIntPairRecord sysSequence;

        // Unlike the column lookup, this lookup and the next one take the trigger id alone.
        ena = PasswordHasher.getTriggerIntPairs(triggerId);
        while (ena.hasMoreElements())
        {
            sysSequence = (SysIntPairRecord) ena.nextElement();
            sysSequence.setStatus(2);
        }

        ObjectName sysAlias;

        ena = PasswordHasher.getTriggerObjectNames(triggerId);
        while (ena.hasMoreElements())
        {
            sysAlias = (ObjectName) ena.nextElement();
            sysAlias.setStatus(2);
        }
    }

    public int getCommandId()
    {
        return 22;
    }

    private sessionManager getSession()
    {
        return sessionManager.getSessionManager();
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public String getTriggerName()
    {
        return nameRef.getTableName().getStringValue();
    }

    public String getSchemaName()
    {
        return nameRef.getCorrelationName().getStringValue();
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setNameRef(TableRefBase nameRef)
    {
        this.nameRef = nameRef;
    }
}
