/*
 * Holds the parsed state of a SET statement and applies it to the current session in execute,
 * switching on the type code chosen by SetParser. SetExecutor.prepare runs before execute and
 * rewrites parts of this state: the schema names in values, roleId, and ids, which it turns from
 * constraint references into ordinal Integers. Session-attribute and path types return early,
 * while role, constraint and type 11 statements continue into the shared constraint-mode and
 * transaction steps.
 */
package com.taldevex.setcmd;

import com.taldevex.backup.backupManager;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.ConstraintCommand;
import com.taldevex.command.RowSourceBase;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ConstraintRef;
import com.taldevex.def.ReferencePair;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * <code>SetStatement</code> represents a SET statement.
 *         
 */
public class SetStatement extends RowSourceBase {

    /**
     * Type code set by SetParser; it stays 0 when the parser's default branch ran.
     */
    private int type;

    /**
     * Boolean from ON/OFF for types 1, 2 and 6.
     */
    private Object value;

    /**
     * Table reference for type 2; SetExecutor binds its row source before execute reads its table
     * id.
     */
    private RowHandle target;

    /**
     * Schema names for type 5; execute makes the first one the current schema.
     */
    private collxnVector values;

    private String lowerName;

    private String upperName;

    private ReferencePair role;

    /**
     * Stays -1 unless prepare resolves a role other than NONE.
     */
    private int roleId = -1;

    private boolean sessionScoped;

    /**
     * Holds ConstraintRef objects after parsing and ordinal Integers after prepare; null means
     * every constraint.
     */
    private collxnVector ids;

    /**
     * Creates a new instance.
     */
    public SetStatement() {
    }

    /**
     * Executes the command.
     *
     * @exception dbexcpException if unable to execute the command
     */
    public void execute() throws dbexcpException {

        sessionManager.getSessionManager();
        UserSession currentSession =
            sessionManager.getCurrentSession();
        transxnBase currentTrans = 
            currentSession.getTransaction();

        // Types 9 and 10 break out of the switch into the constraint-mode steps below; type 11
        // breaks out of this labeled block and skips them; each other type returns inside the
        // switch.
        constraintModes: {
        switch (type) {

            case 1:
                currentSession.setAttribute(
                    1,
                    value);
                return;

            case 2:
                {
                    // Attribute 2 is a per-session table of table ids, created on first use.
                    collxnHashtable hashtable =
                        (collxnHashtable)currentSession.getAttribute(2);
                    if (hashtable == null) {
                        hashtable = new collxnHashtable();
                        currentSession.setAttribute(2, hashtable);
                    }
                    int tableId = target.getTableDef().getTableId();
                    // For OFF the table id is recorded, and for ON it is removed after pending
                    // pages are flushed; in both cases the change is made before the exception
                    // raised for an open transaction, so it stays in effect.
                    if (!((Boolean)value).booleanValue()) {
                        hashtable.put(new Integer(tableId), new Integer(tableId));
                        if (currentTrans != null) {
                            throw new dbexcpException(25009);
                        }
                        return;
                    }
                    flushPendingPages();
                    hashtable.remove(new Integer(tableId));
                    if (currentTrans != null) {
                        throw new dbexcpException(25020);
                    }
                    return;
                }

            case 5:
                {
                    collxnVector pathList = getValues();

                    // Saved session state is cleared before the path changes, and the first schema
                    // of the path becomes the current schema, so the list must not be empty.
                    currentSession.clearSavedState();
                    currentSession.setSqlPath(pathList);
                    currentSession.setCurrentSchema(
                        (String)pathList.firstElement());
                    return;
                }

            case 6:
                currentSession.setAttribute(
                    6,
                    value);
                return;

            case 7:
                throw new dbexcpException(
                    25000,
                    "SET command has been deprecated, use table level country and language settings");

            case 9:
                {
                sessionManager.getSessionManager();
                UserSession s =
                    sessionManager.getCurrentSession();
             
                // A role cannot be changed while the session has an open transaction.
                if ((s.getTransaction() != null)) {
                    String[] dbParam =
                        { "Cannot set role" };
                    throw new dbexcpException(
                        25402,
                        dbParam);
                }
             
                // NONE resets the cursor name to empty and the fetch size to -1; any other role
                // stores its name and the id resolved in prepare.
                if (getRoleName().equals("NONE")) {
                    s.setCursorName("");
                    s.setFetchSize(-1);
                }
                else {
                    s.setCursorName(getRoleName());
                    s.setFetchSize(roleId);
                }
                break;
                }

            case 10:
                break;

            case 11:
                break constraintModes;

            default:
                return;
        }

        // roles and constraints reset the constraint modes
        sessionManager.getSessionManager();
        currentSession =
            sessionManager.getCurrentSession();
        boolean deferred = isSessionScoped();

        // With no ids, mode 0 is set once; otherwise each entry is cast to Integer, so prepare
        // must already have replaced the ConstraintRef entries through setIds.
        if (ids == null) {
            currentSession.setConstraintMode(0, // all constraints
            deferred);
        } else {
            for (int i = 0; i < ids.size(); i++) {
                currentSession.setConstraintMode(
                    ((Integer)ids.elementAt(i)).intValue(),
                    deferred);
            }
        }

        // When constraints switch to immediate, pending deferred checks of the current transaction
        // run now.
        if (!deferred) {
            ConstraintCommand.checkDeferred(
                currentSession.getTransaction(),
                false);
        }
        }

        // The top action is ended in finally even if disabling roll-forward backup fails.
        transxnManager.getTxnManager().condStartTransaction();
        transxnManager.getTxnManager().setTopAction();
        try {
            backupManager.getBackupManager().disableRollforwardBackup();
        } finally {
            transxnManager.getTxnManager().endTopAction();
        }
    }

    /**
     * Returns the command id.
     *
     * @return the command id
     */
    public int getCommandId() {
        return 28;
    }

    public collxnVector getValues() {
        return values;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public RowHandle getTarget() {
        return target;
    }

    /**
     * Requires setRole to have been called, which only the role branch of the parser does.
     */
    public String getRoleName() {
        return role.getName().getStringValue();
    }

    public int getRoleId() {
        return roleId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setValues(collxnVector values) {
        this.values = values;
    }

    public void setTarget(RowHandle target) {
        this.target = target;
    }

    public void setLowerName(String lowerName) {

        if (lowerName == null) {
            this.lowerName = null;
        }
        else {
            this.lowerName = lowerName.toLowerCase();
        }
    }

    public void setUpperName(String upperName) {

        if (upperName == null) {
            this.upperName = null;
        }
        else {
            this.upperName = upperName.toUpperCase();
        }
    }

    public void setRole(ReferencePair role) {
        this.role = role;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setSessionScoped(boolean dynamic) {
        sessionScoped = dynamic;
    }

    public boolean isSessionScoped() {
        return sessionScoped;
    }

    /**
     * Creates the list on first use, so ids stays null when no constraint names were parsed.
     */
    public void addId(ConstraintRef id) {
        if (ids == null) {
            ids = new collxnVector();
        }
        ids.addElement(id);
    }

    public void setIds(collxnVector nums) {
        ids = nums;
    }

    /**
     * A null list returns the shared empty enumerator, which makes prepare return early for type
     * 10.
     */
    public collxnIEnumerator getIdEnumerator() {
        if (ids == null) {
            return collxnVector.m_nullEnum;
        } else {
            return ids.elements();
        }
    }

    /**
     * Pages are flushed only when a current transaction exists.
     */
    private void flushPendingPages() throws dbexcpException {
        if (transxnManager.getTxnManager().getCurrentTransaction() != null)
           transxnManager.getTxnManager().condFlushPages(transxnManager.getTxnManager().getCurrentTransaction());
    }
}
