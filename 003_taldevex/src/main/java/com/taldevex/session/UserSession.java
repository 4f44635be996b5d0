/*
 * Holds the state of one database session: user and credentials, current schema and SQL path,
 * statement and warning lists, an attribute table keyed by integers, the active transaction, and
 * the session's temporary tables. While no transaction exists, the isolation level and transaction
 * mode live in the attribute table; once a transaction is set, they are read from it, and the
 * setters for both refuse to run. Constraint modes follow the same split and are forgotten when
 * the transaction is cleared. Temporary-table work that needs a transaction opens one only when
 * none is active, and it commits only a transaction it opened. saveState and restoreState keep a
 * single snapshot of the SQL path and schema.
 */
package com.taldevex.session;

import com.taldevex.api.SqlStatement;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.table.TempTable;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnCommit;

import java.sql.Connection;
import java.text.Collator;
import java.util.Locale;

public class UserSession {
    private int sessionId;
    private database database;
    private String userName;
    /**
     * maxRows and fetchSize start at -1 and cursorName starts empty; this class only stores and
     * returns them.
     */
    private int maxRows = -1;
    private String cursorName = "";
    private int fetchSize = -1;
    private String password;
    private String lastWarning = "";
    private int updateCount = 0;
    private String currentSchema;
    /**
     * Ordered schema names; prependSqlPath puts a name at the front, and saveState and
     * restoreState copy the contents rather than the vector.
     */
    private collxnVector sqlPath;
    private collxnVector statements;
    /**
     * Warnings added through addWarning, with at most one per distinct SQL message.
     */
    private collxnVector errors;
    private transxnBase transaction;
    private boolean autoCommit;
    private jdbcConnection connection;
    /**
     * Keys used in this class are 3 (transaction mode), 4 (isolation level), 6 and 8 (transaction
     * name).
     */
    private collxnIntToObjHashtable attributes;

    private Collator collator = null;
    private Locale locale = null;

    // Save/Restore state
    private collxnVector savedSqlPath = new collxnVector();
    private String savedSchema = null;
    /**
     * Marks that a snapshot is held, so a second saveState keeps the first snapshot instead of
     * overwriting it.
     */
    private boolean hasSavedState = false;

    private boolean sqlPathEnabled = true;
    private boolean immediateMode = false;

    // Temp Table Management
    private collxnVector tempTables;
    /**
     * Tables removed without commit wait here until cleanupTempTables(false) drops them.
     */
    private collxnVector droppedTempTables;
    private collxnIntToObjHashtable userObjects;

    // constraint mode
    private int constraintMode = -1;
    /**
     * Per-constraint modes by id, created on first use. constraintMode starts at -1 and returns to
     * -1 when the transaction is cleared.
     */
    private collxnIntToIntHashtable constraintModes;

    // cached settings
    private SessionSettings settings = null;

    /**
     * Settings are read first because initialize, which runs last, derives the isolation and mode
     * attributes from them; the id comes from the manager's shared counter, so each session gets a
     * distinct one.
     */
    public UserSession(database database, String userName, String password,
            String locale) {
        settings = new SessionSettings();
        this.database = database;
        this.sessionId = sessionManager.getNextSessionId();
        this.userName = userName;
        this.password = password;
        // The current schema and the single starting SQL path entry use the same fixed default
        // schema name.
        currentSchema = "POINTBASE";
        sqlPath = new collxnVector();
        sqlPath.addElement("POINTBASE");
        errors = new collxnVector();
        statements = new collxnVector();
        autoCommit = true;
        attributes = new collxnIntToObjHashtable();
        initialize();
    }

    /**
     * Inserting at index 0 makes the new schema the first path entry; a name already in the path
     * is added again.
     */
    public void prependSqlPath(String schemaname) {
        sqlPath.insertElementAt(schemaname, 0);
    }

    public void setAttribute(int nKey, Object value) {
        attributes.put(nKey, value);
    }

    public void addStatement(SqlStatement statement) {
        if (statement != null) {
            statements.addElement(statement);
        }
    }

    /**
     * Scans the stored warnings and returns without adding if one has an equal SQL message, so a
     * repeated warning is kept once.
     */
    public void addWarning(dbexcpException cause) throws dbexcpException {
        for (collxnIEnumerator e = errors.elements(); e.hasMoreElements();) {
            dbexcpException err = (dbexcpException) e.nextElement();
            if (err.getSQLMessage().equals(cause.getSQLMessage())) {
                return;
            }
        }
        errors.addElement(cause);
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    public boolean isReadOnly() {
        if (transaction == null) {
            // attribute 3 holds the transaction mode, 1 being read only
            return ((Integer) getAttribute(3)).intValue() == 1;
        }
        // Once a transaction exists, its own flag wins over attribute 3.
        return transaction.isReadOnly();
    }

    public boolean isSqlPathEnabled() {
        return sqlPathEnabled;
    }

    public boolean isImmediateMode() {
        return immediateMode;
    }

    public collxnVector getSqlPath() {
        return sqlPath;
    }

    /**
     * Takes the command from the statement added most recently, found as the last vector element.
     */
    public Command getLastCommand() {
        return ((SqlStatement) statements.lastElement()).getCommand();
    }

    public transxnBase getTransaction() {
        return transaction;
    }

    public int getIsolationLevel() {
        // attribute 4 holds the isolation level
        return transaction == null
                ? ((Integer) getAttribute(4))
                .intValue()
                : transaction.getIsolationLevel();
    }

    public jdbcConnection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return database.getDatabaseName();
    }

    public String getLastWarning() {
        return lastWarning;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public String getPassword() {
        return password;
    }

    public Object getAttribute(int nKey) {
        return attributes.get(nKey);
    }

    public String getCurrentSchema() {
        return currentSchema;
    }

    public int getSessionId() {
        return sessionId;
    }

    public collxnIEnumerator getStatements() throws dbexcpException {
        return statements.elements();
    }

    public collxnIEnumerator getWarnings() {
        return errors.elements();
    }

    public void clearWarnings() {
        errors.removeAllElements();
    }

    public String getUserName() {
        return userName;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public String getCursorName() {
        return cursorName;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public void removeAttribute(int nKey) {
        attributes.remove(nKey);
    }

    public void removeStatement(SqlStatement statement) {
        statements.removeElement(statement);
    }

    public void setAutoCommit(boolean value) {
        autoCommit = value;
    }

    /**
     * Refused with error 25402 while a transaction is active, since the level then belongs to the
     * transaction.
     */
    public void setTransactionIsolation(int isolation)
            throws dbexcpException {
        if (transaction != null) {
            String params[] = {"Cannot set Transaction Isolation" };
            throw new dbexcpException(25402, params);
        }

        // values outside the known range are ignored
        if (isolation >= 0 && isolation <= 4) {
            // For example, 2 is stored, while 7 leaves the earlier value in place and raises no
            // error.
            setAttribute(4, new Integer(isolation));
        }
    }

    /**
     * Also refused during a transaction. Turning read-only off fails with error 25021 when the
     * isolation attribute is 3, the level initialize pairs with read-only mode on read-only media;
     * otherwise attribute 3 becomes 1 for read-only or 2 for read-write.
     */
    public void setReadOnly(boolean readOnly) throws dbexcpException {
        if (transaction != null) {
            String params[] = {"Cannot set Transaction Mode" };
            throw new dbexcpException(25402, params);
        }

        if (!readOnly
                && ((Integer) getAttribute(4)).intValue()
                == 3) {
            throw new dbexcpException(25021);
        }

        setAttribute(3,
                new Integer(readOnly ? 1 :
                    2));
    }

    public void setSqlPath(collxnVector value) {
        sqlPath = value;
    }

    /**
     * Clearing the transaction resets the session-wide constraint mode to -1 and drops the per-id
     * map, so modes recorded on the session before that transaction do not carry over.
     */
    public void setTransaction(transxnBase value) {
        if (value == null) {
            constraintMode = -1;
            constraintModes = null;
        }
        transaction = value;
    }

    public int getConstraintMode() {
        return constraintMode;
    }

    public collxnIntToIntHashtable getConstraintModes() {
        return constraintModes;
    }

    /**
     * The cast means any Connection that is not a jdbcConnection fails here with
     * ClassCastException.
     */
    public void setConnection(Connection value) {
        connection = (jdbcConnection) value;
    }

    public void setLastWarning(String value) {
        lastWarning = value;
    }

    public void setUpdateCount(int value) {
        updateCount = value;
    }

    public void setPassword(String value) {
        password = value;
    }

    public void setCurrentSchema(String value) {
        currentSchema = value;
    }

    public void setSqlPathEnabled(boolean value) {
        sqlPathEnabled = value;
    }

    public void setImmediateMode(boolean value) {
        immediateMode = value;
    }

    public void setUserName(String value) {
        userName = value;
    }

    public void setMaxRows(int value) {
        maxRows = value;
    }

    public void setCursorName(String value) {
        cursorName = value;
    }

    public void setFetchSize(int value) {
        fetchSize = value;
    }

    public Collator getCollator() {
        return collator;
    }

    // SAVE_STATE
    public synchronized void saveState() {
        // Copies the path elements into a separate vector, so later edits to sqlPath leave the
        // snapshot intact.
        if (!hasSavedState) {
            savedSqlPath.addElements(sqlPath.elements());
            savedSchema = currentSchema;
            hasSavedState = true;
        }
    }

    /**
     * Refills the current sqlPath vector in place rather than replacing it, so a reference taken
     * earlier from getSqlPath sees the restored path; the snapshot is then cleared, so a second
     * call does nothing.
     */
    public synchronized void restoreState() {
        if (hasSavedState) {
            sqlPath.removeAllElements();
            sqlPath.addElements(savedSqlPath.elements());
            currentSchema = savedSchema;
            clearSavedState();
        }
    }

    public synchronized void clearSavedState() {
        savedSqlPath.removeAllElements();
        savedSchema = null;
        hasSavedState = false;
    }

    /**
     * The list is created lazily; until then, the lookups below treat a null list as empty.
     */
    public void addTempTable(TempTable table) {
        if (tempTables == null) {
            tempTables = new collxnVector();
        }
        tempTables.addElement(table);
    }

    /**
     * Linear scan by table id under the list's monitor, the same lock that removeTempTable and
     * cleanupTempTables take.
     */
    public boolean hasTempTable(int id) {
        if (tempTables == null) {
            return false;
        }
        synchronized (tempTables) {
            for (int i = 0; i < tempTables.size(); i++) {
                if (((TempTable) tempTables.elementAt(i)).getTableId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing unless the table is in the list. With commit set, it drops the table at once,
     * inside the active transaction or one opened for the drop and committed after it, and a drop
     * failure is only logged. Without commit, the table is queued for the next
     * cleanupTempTables(false).
     */
    public void removeTempTable(TempTable table, boolean commit) {
        if (tempTables == null) {
            return;
        }
        synchronized (tempTables) {
            if (tempTables.removeElement(table)) {
                if (commit) {
                    try {
                        boolean startedTxn = startImplicitTransaction();
                        try {
                            table.drop(getTransaction());
                        } finally {
                            // Being in the finally block, the implicit transaction is committed
                            // even when drop throws.
                            if (startedTxn) {
                                 new transxnCommit().execute();
                            }
                        }
                    } catch (dbexcpException dbe) {
                        sessionManager.getSessionManager().printErrorInfo(
                                "Dropping temporary table with err : ", dbe);
                    }
                } else {
                    if (droppedTempTables == null) {
                        droppedTempTables = new collxnVector();
                    }
                    droppedTempTables.addElement(table);
                }
            }
        }
    }

    /**
     * Deferred constraints of the active transaction are cleared first in both modes. With commit
     * set, every temp table is closed; otherwise only tables whose commit action is 1 are closed,
     * and then the queued drops run.
     */
    public void cleanupTempTables(boolean commit) throws dbexcpException {
        if (getTransaction() != null) {
            getTransaction().clearDeferredConstraint();
        }
        if (commit) {
            if (tempTables != null) {
                boolean startedTxn = startImplicitTransaction();
                synchronized (tempTables) {
                    // The close call sits in the loop's update clause, so the empty body closes
                    // each table in turn.
                    for (collxnIEnumerator e = tempTables.elements();
                            e.hasMoreElements();
                            ((TempTable) e.nextElement()).close()) {
                        ;
                    }
                }
                if (startedTxn) {
                    new transxnCommit().execute();
                }
            }
        } else {
            if (tempTables != null) {
                synchronized (tempTables) {
                    for (int i = 0; i < tempTables.size(); i++) {
                        TempTable info = (TempTable) tempTables.elementAt(i);
                        if (info.getCommitAction() == 1) {
                            info.close();
                            // Stepping i back re-reads slot i after each close, which keeps the
                            // scan in step when close has shortened the list.
                            i--;
                        }
                    }
                }
            }
            if (droppedTempTables == null) {
                return;
            }
            collxnIEnumerator e = droppedTempTables.elements();
            // A transaction is opened only if the queue holds a table, so an empty queue costs
            // none.
            if (e.hasMoreElements()) {
                boolean startedTxn = startImplicitTransaction();
                try {
                    while (droppedTempTables.size() > 0) {
                        TempTable info = (TempTable) droppedTempTables.elementAt(0);
                        // Each table leaves the list before its drop: the commit below runs this
                        // clean-up again, and it then drops the rest but not a failed one.
                        droppedTempTables.removeElement(info);
                        info.drop(getTransaction());
                    }
                } finally {
                    if (startedTxn) {
                        new transxnCommit().execute();
                    }
                }
            }
        }
    }

    public SessionSettings getSettings() {
        return settings;
    }

    /**
     * Returns a shared empty enumeration when no table was ever added, so callers need no null
     * check.
     */
    public collxnIEnumerator getTempTables() {
        if (tempTables == null) {
            return collxnVector.m_nullEnum;
        } else {
            return tempTables.elements();
        }
    }

    /**
     * Returns the first table with the id, or null if none matches.
     */
    public TempTable getTempTable(int id) {
        if (tempTables != null) {
            for (int i = 0; i < tempTables.size(); i++) {
                TempTable info = (TempTable) tempTables.elementAt(i);
                if (info.getTableId() == id) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Null both for an unset index and when no user object was ever stored.
     */
    public Object getUserObject(int index) {
        Object obj = null;
        if (userObjects != null) {
            obj = userObjects.get(index);
        }
        return obj;
    }

    public void setUserObject(int index, Object obj) {
        if (userObjects == null) {
            userObjects = new collxnIntToObjHashtable();
        }
        userObjects.put(index, obj);
    }

    /**
     * A null name becomes an empty ByteStream; the name is stored in attribute 8 and, when a
     * transaction is active, also set on it.
     */
    public void setTransactionName(String txnName) throws dbexcpException {
        ByteStream name = (txnName == null) ? ByteStream.empty()
                : new ByteStream(txnName);
        // attribute 8 holds the transaction name
        setAttribute(8, name);
        transxnBase txn = getTransaction();
        if (txn != null) {
            txn.setTransactionName(name);
        }
    }

    /**
     * With a transaction active, the mode goes only to it. Otherwise, setConstraintMode(0, m) sets
     * the session-wide mode and discards every per-id entry, while setConstraintMode(12, m)
     * records m for id 12 alone.
     */
    public void setConstraintMode(int id, int constraintMode) {
        if (transaction != null) {
            transaction.setConstraintMode(id, constraintMode);
        } else {
            // id 0 applies the mode to all constraints
            if (id == 0) {
                this.constraintMode = constraintMode;
                constraintModes = null;
            } else {
                if (constraintModes == null) {
                    constraintModes = new collxnIntToIntHashtable();
                }
                constraintModes.put(id, constraintMode);
            }
        }
    }

    public database getDatabase() {
        return database;
    }

    /**
     * Attribute 6 starts true. The configured level goes through toIsolationLevel, is forced to 3
     * on read-only media, and the mode follows: 1 (read only) when the level is 3, else 2. For
     * example, a configured 4 maps to 2 and gives mode 2.
     */
    private void initialize() {
        // Setup session attributes
        setAttribute(6, new Boolean(true));
        int attribute = toIsolationLevel(settings.getIsolationLevel());
        if (database.isReadOnlyMedia()) {
            attribute = 3;
        }
        setAttribute(4, new Integer(attribute));
        if (attribute == 3) {
            setAttribute(3,
                    new Integer(1));
        } else {
            setAttribute(3,
                    new Integer(2));
        }
    }

    /**
     * Maps the configured value to the stored level: 1 to 3, 2 to 4, 4 to 2, and 8 or any other
     * value to 1.
     */
    private int toIsolationLevel(int isolationLevel) {
        switch (isolationLevel) {
            case 1 :
                return 3;

            case 2 :
                return 4;

            case 4 :
                return 2;

            case 8 :
                return 1;

            default :
                return 1;
        }
    }

    /**
     * Returns true only when it started the transaction itself, telling the caller it owns the
     * commit; when one is already active, it returns false and the caller commits nothing.
     */
    private boolean startImplicitTransaction() {
        if (getTransaction() != null) {
            return false;
        }
        database.getTxnManager().startTransaction();
        return true;
    }
}
