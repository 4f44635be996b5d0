/*
 * Wraps one compiled SQL command for an ApiConnection. prepare compiles the SQL or takes the
 * command from a shared statement cache keyed by session name and SQL text, and sizes the
 * parameter array; execute and fetchRows then run it under the connection lock, and the fetch
 * methods copy the command's row values into a single reused ResultCursor. Most entry points test
 * the cancel flag through abortIfCancelled, which resets the statement, while busy, guarded by a
 * private lock, lets cancel decide whether to finish the command at once. Queries opened with a
 * result-set type whose 0xF00 bits equal 512 can defer a cancel into a transaction that the next
 * fetch starts. The statement registers with its connection on construction and removes itself on
 * close.
 */
package com.taldevex.api;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.command.ConstraintCommand;
import com.taldevex.command.ParameterizedQuery;
import com.taldevex.command.TransactionalCommand;
import com.taldevex.compile.SqlCompiler;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.AbstractExpression;
import com.taldevex.insert.InsertCommand;
import com.taldevex.returnf.ReturnFieldsCommand;
import com.taldevex.select.SelectCommand;
import com.taldevex.setcmd.SetStatement;
import com.taldevex.table.TableEntry;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.unisynccmds.JournalReadCommand;

public class SqlStatement {
    private ApiConnection connection;
    private Command command;
    private DataValue[] parameters;
    private int rowCount;
    private int batchCount;
    private boolean paramsFlag;
    /**
     * One cursor reused across fetches and created by ensureResult; fetchRange and fetchWindow
     * reset it, so a cursor returned earlier has its contents replaced by the next such fetch.
     */
    private ResultCursor currentResult;
    private boolean closed;
    /**
     * Chooses between reset and close in closeByMode, and decides whether executeCommand clears
     * the cancel flag first.
     */
    private boolean closeOnDone;
    /**
     * True from execution until unbind has finished the command.
     */
    private boolean executing = false;
    private boolean isQuery;
    private ApiCacheEntry cacheEntry = null;
    private String cacheKey;
    private boolean cacheEnabled = false;
    /**
     * Row counter set to 0 by each execution and advanced by nextCursorPosition and
     * incrementCursor; seekCursor and checkRowsAvailable compare against it.
     */
    private int cursor = 0;
    /**
     * Update count captured from the command after execution and used by seekCursor.
     */
    private int totalRows;
    private boolean cancelled;
    private boolean busy;
    /**
     * Guards busy and the finishing of the command; it is separate from the connection lock.
     */
    private Object lock = new Object();
    private boolean useCache = true;
    // Output fields
    private boolean outputPending = false;
    /**
     * A value of 1 makes an insert collect its rows in executeCommand.
     */
    private int resultType = 2;
    private ColumnMetadata outputRow;
    private collxnVector returnValues;
    /**
     * pendingTxn is set by executeCommand for result-set types with bits 512, and txnPending is
     * set by cancel and consumed by startPendingTxn.
     */
    private boolean pendingTxn = false;
    private boolean txnPending = false;

    public SqlStatement(ApiConnection connection, boolean closeOnDone,
                        boolean useCache) {
        this.connection = connection;
        this.command = null;
        this.parameters = null;
        this.rowCount = 0;
        this.batchCount = 0;
        this.closeOnDone = closeOnDone;
        this.currentResult = null;
        this.closed = false;
        // Every constructed statement is tracked by the connection until close removes it.
        this.connection.addStatement(this);
        this.useCache = useCache;
    }

    /**
     * Bind the value (input parameter) to this Sql Statement
     *
     * @value A dataValue corresponding to a parameter in a SQL statement.
     */
    public void bindParameter(DataValue value) throws dbexcpException {
        DataValue previous;

        // prepare must have allocated the array, which it does only when the command has items;
        // replacing a value releases the earlier one at that ordinal.
        previous = parameters[value.getOrdinal()];
        if (previous != null) {
            previous.release();
        }
        parameters[value.getOrdinal()] = value;
    }

    public collxnVector getResultVector() throws dbexcpException {
        // Never returns null; a missing item vector is replaced by the shared empty vector.
        collxnVector ret = command.getItems();
        if (ret == null) {
            ret = collxnVector.m_nullVector;
        }
        return ret;
    }

    public void reset() throws dbexcpException {
        // The cancel flag is cleared first; then, if a command exists, the command is finished,
        // the cursor is emptied, the parameters are released and the command is re-prepared.
        clearCancel();
        if (command != null) {
            unbind();

            if (currentResult != null) {
                currentResult.reset();
            }
            closeResults();
        }
    }

    public void cancel() throws dbexcpException {
        // While a deferred query has a current transaction in state 2, the cancel is turned into
        // txnPending, so the next fetch starts the transaction instead of failing.
        if (pendingTxn && isQuery) {
            // A pending scrollable, updatable query defers the cancel
            transxnBase txn =
                    transxnManager.getTxnManager().getCurrentTransaction();
            if ((txn != null) && (txn.getTRNState() == 2)) {
                txnPending = true;
                return;
            }
        }
        cancelled = true;
        // A running operation is not interrupted; it sees the flag through abortIfCancelled when
        // it ends.
        synchronized (lock) {
            if (!isBusy()) {
                unbind();
            }
        }
    }

    public void close() throws dbexcpException {
        connection.attachSession();
        // The closed flag makes repeated calls do nothing beyond attaching the session;
        // releaseCache leaves the command null.
        if (!closed) {
            reset();
            releaseCache();
            connection.removeStatement(this);
            closed = true;
        }
    }

    public void prepare(String sql) throws dbexcpException {
        boolean found;

        connection.attachSession();
        clearCancel();
        try {
            // Busy is set for the whole preparation, and the finally block clears it even if
            // compilation fails.
            setBusy(true);
            if (command != null) {
                reset();
                releaseCache();
            }
            found = false;
            // The key joins the session name and the SQL with a space, so session "s1" and "SELECT
            // 1" give "s1 SELECT 1".
            cacheKey = connection.getSession().getSessionName() + " " + sql;
            // Skip the statement cache when it is turned off
            if (useCache) {
                // The cache is used only when the statement, the session and the global cache all
                // allow it.
                cacheEnabled =
                        connection.getSession().isCachingAllowed() && ApiCache.getCurrentApiCache()
                                                                      .isEnabled();
                if (cacheEnabled) {
                    cacheEntry =
                            ApiCache.getCurrentApiCache().findEntry(cacheKey);
                    if (cacheEntry != null) {
                        command = cacheEntry.getStatement();
                        found = true;
                    }
                }
            }
            if (!found) {
                SqlCompiler comp = new SqlCompiler(sql);
                command = comp.compileSql();
            }
            // Command ids 1, 30 and 31 count as queries and are later cast to SelectCommand.
            isQuery =
                    (command.getCommandId() == 1) || (command.getCommandId() == 30) || (command.getCommandId() == 31);
            int itemCount = command.getItemCount();

            // With no items there is no array, so bindParameter and the binding step in
            // executeCommand are skipped or unusable.
            parameters = (itemCount == 0) ? null : new DataValue[itemCount];
            if (cacheEnabled) {

                // A SET command (id 28) of type 1 whose value is true evicts entries from the
                // cache.
                if (getCommandId() == 28 &&
                    ((SetStatement)command).getType() ==
                    1) {
                    Boolean enable =
                            ((Boolean)((SetStatement)command).getValue());
                    if (enable.booleanValue() == true) {
                        ApiCache.getCurrentApiCache().evictEntries(true);
                    }
                }

                if (command instanceof TransactionalCommand) {
                    // Ids 9 and 40 end the session transaction and allow caching again; any other
                    // transactional command marks a transaction active and disables caching, and
                    // transactional commands are never added to the cache.
                    if ((command.getCommandId() == 9) ||
                        (command.getCommandId() ==
                         40)) {
                        connection.getSession().setTransactionActive(false);
                        connection.getSession().setCachingAllowed(true);
                        if (command.getCommandId() ==
                            9) {
                            // Evict cached entries on commit
                            ApiCache.getCurrentApiCache().evictEntries(false);
                        }
                    } else {
                        connection.getSession().setTransactionActive(true);
                        connection.getSession().setCachingAllowed(false);
                    }
                } else {
                    // Add the new entry if we found a cache miss
                    if (!found) {
                        cacheEntry =
                                ApiCache.getCurrentApiCache().createEntry(cacheKey,
                                                                          command);
                    }

                }
            }
            if (command instanceof JournalReadCommand) {
                // Journal reads in replication or cursor mode mark output as pending, which
                // hasUpdateOutput reports.
                if (((JournalReadCommand)command).isReplicationMode() ||
                    ((JournalReadCommand)command).isCursorMode()) {
                    outputPending = true;
                }
            }

        } finally {
            setBusy(false);
        }
    }

    public boolean hasUpdateOutput() throws dbexcpException {
        return(outputPending);
    }

    public void setResultType(int type) {
        resultType = type;
    }

    public ColumnMetadata getOutputRow() {
        return outputRow;
    }

    public collxnVector getReturnValues() {
        return returnValues;
    }

    public boolean isRowSet() throws dbexcpException {
        return(command == null ? false : command.isDeferred());
    }

    public void registerStatement(SqlStatement stmt) throws dbexcpException {
        // Commits through the connection when auto-commit applies; executeCommand and seekCursor
        // call this after work completes.
        connection.attachSession();
        connection.commitIfAutoCommit(stmt);
    }

    public void detach() throws dbexcpException {
        // Rolls back through the connection when auto-commit applies; executeCommand calls this
        // when execution fails.
        connection.attachSession();
        connection.rollbackIfAutoCommit();
    }

    public void execute() throws dbexcpException {
        synchronized (connection.getLock()) {
            // Type 0 leaves the query's result-set type unchanged.
            checkAndRun(0);
        }
    }

    private void checkAndRun(int type) throws dbexcpException {
        if (command == null) {
            // Raises 2003 when nothing has been prepared, or after close or releaseCache.
            throw new dbexcpException(2003);
        }
        executeCommand(type);
    }

    public void fetchRows(int type, boolean scroll,
                          int size) throws dbexcpException {
        synchronized (connection.getLock()) {
            // After running, queries get their maximum rows set to size, and a scrolling call
            // fetches from cursor, which execution has just set to 0, with a fetch size of
            // -Integer.MAX_VALUE.
            checkAndRun(type);
            if (isQuery) {
                clearCancel();
                ((SelectCommand)getCommand()).setMaxRows(size);
                if (scroll == true) {
                    fetchRange(cursor, -Integer.MAX_VALUE);
                }
            }
        }
    }

    public int getQueryRowCount() {
        // Returns the query's result-set type, or 0 for non-queries.
        int retType = 0;

        if (command.getCommandId() == 1 ||
            command.getCommandId() == 30 ||
            command.getCommandId() == 31) {
            retType = ((SelectCommand)getCommand()).getResultSetType();
        }
        return retType;
    }

    private void executeCommand(int type) throws dbexcpException {

        connection.attachSession();
        if (closeOnDone) {
            clearCancel();
        }
        try {
            // The active count and busy flag are undone in the finally block, whatever the
            // outcome.
            connection.adjustActiveCount(1);
            setBusy(true);
            boolean s1 = (command instanceof ParameterizedQuery);
            boolean s2 = (command instanceof ConstraintCommand);
            boolean s3 = (command instanceof TransactionalCommand);
            // Parameterized queries and transactional commands start a transaction only when one
            // is needed.
            if (s1 || s3) {
                transxnManager.getTxnManager().condStartTransaction();
            }

            // Do all the per-execution Initialization
            rowCount = 0;
            batchCount = 0;
            cursor = 0;
            totalRows = 0;
            if (isQuery) {
                if (type != 0) {

                    ((SelectCommand)getCommand()).setResultSetType(type);
                    // Only the 0xF00 bits are tested, so type 0x203 gives 0x200, which is 512, and
                    // marks the query as pending a transaction, while 0x103 does not.
                    if ((type & 0xF00) == 512) {
                        pendingTxn = true;
                    }

                }
            }

            if (parameters != null) {
                command.bindParameters(parameters);
            }
            executing = true;
            returnValues = null;
            // For INSERTs remember row data
            if ((command.getCommandId() == 2) &&
                (resultType == 1)) {
                // The vector is handed to the insert for the run, then detached after outputRow is
                // taken from the insert's result info.
                returnValues = new collxnVector();
                ((InsertCommand)command).setCollectedRows(returnValues);
            }

            command.execute();
            if (command == null) {
                return;
            }
            if (returnValues != null) {
                outputRow = ((InsertCommand)command).getResultInfo();
                ((InsertCommand)command).setCollectedRows(null);
            }

            if (!s2 && !s3) {
                // Queries and id 25 get a cursor ready for fetching; constraint and transactional
                // commands instead record their nesting level as rowCount and register, except ids
                // 33 and 17.
                if ((command.getCommandId() == 1) ||
                    (command.getCommandId() ==
                     30) ||
                    (command.getCommandId() ==
                     31) ||
                    (command.getCommandId() == 25)) {
                    ensureResult();

                    totalRows = command.getUpdateCount();
                }
            } else {
                captureUpdateCount();
                totalRows = command.getUpdateCount();
                if((command.getCommandId() != 33) &&(command.getCommandId() != 17) )
                registerStatement(this);
            }
        } catch (dbexcpException cte) {
            // Failure rolls back through detach before the exception is rethrown.
            detach();
            throw cte;
        } finally {
            connection.adjustActiveCount(-1);
            setBusy(false);
            // A cancel that arrived while busy is acted on here by resetting the statement.
            abortIfCancelled();
        }
    }

    public ResultCursor fetchRange(int rowOffset,
                                   int fetchSize) throws dbexcpException {
        synchronized (connection.getLock()) {
            ResultCursor fRows = null;

            connection.attachSession();
            // A cancelled statement is reset and the fetch raises 86018.
            if (abortIfCancelled()) {
                throw new dbexcpException(86018);
            }
            try {
                startPendingTxn();
                setBusy(true);
                // The shared cursor is emptied before new values are appended.
                clearCurrent();
                ensureResult();

                if (command.getCommandId() == 1 ||
                    command.getCommandId() == 30 ||
                    command.getCommandId() ==
                    31) {
                    // Query rows come from checkRowCount with an absolute offset; id 25 yields one
                    // text column once, then null after it is marked finished, and other commands
                    // yield null.
                    fRows =
                            collectValues(((SelectCommand)command).checkRowCount(rowOffset,
                                                                                 fetchSize));
                } else if (command.getCommandId() ==
                           25) {
                    ReturnFieldsCommand cmd =
                        (ReturnFieldsCommand)command;
                    if (cmd.getFinished() == false) {
                        fRows =
                                collectObjects(new Object[] { ((ReturnFieldsCommand)command).getSource().getDataValue().toString() });
                        cmd.setFinished(true);
                    }
                }
            } finally {
                setBusy(false);
            }

            return fRows;
        }
    }

    public ResultCursor fetchWindow(int rowOffset,
                                    int fetchSize) throws dbexcpException {
        synchronized (connection.getLock()) {
            ResultCursor fRows = null;

            connection.attachSession();
            if (abortIfCancelled()) {
                throw new dbexcpException(86018);
            }
            try {
                startPendingTxn();
                setBusy(true);
                clearCurrent();
                ensureResult();

                if (command.getCommandId() == 1 ||
                    command.getCommandId() == 30 ||
                    command.getCommandId() ==
                    31) {
                    // Same as fetchRange except that the query rows come from fetchRelative, so
                    // the offset is taken relative to the current position.
                    fRows =
                            collectValues(((SelectCommand)command).fetchRelative(rowOffset,
                                                                                 fetchSize));
                } else if (command.getCommandId() ==
                           25) {
                    ReturnFieldsCommand cmd =
                        (ReturnFieldsCommand)command;
                    if (cmd.getFinished() == false) {
                        fRows =
                                collectObjects(new Object[] { ((ReturnFieldsCommand)command).getSource().getDataValue().toString() });
                        cmd.setFinished(true);
                    }
                }
            } finally {
                setBusy(false);
            }
            return fRows;
        }
    }

    public boolean isCursorHoldable() {
        if (!isQuery) {
            return false;
        } else {
            // Reports the query's after-last position; non-queries give false. The methods below
            // likewise return, in turn, the first, last and before-first flags and the row number.
            return ((SelectCommand)command).isAfterLast();
        }
    }

    public boolean canScrollBack() {
        if (!isQuery) {
            return false;
        } else {
            return ((SelectCommand)command).isFirst();
        }
    }

    public boolean canScrollForward() {
        if (!isQuery) {
            return false;
        } else {
            return ((SelectCommand)command).isLast();
        }
    }

    public boolean isUpdatable() {
        if (!isQuery) {
            return false;
        } else {
            return ((SelectCommand)command).isBeforeFirst();
        }
    }

    public int isScrollSensitive() {
        return ((SelectCommand)command).getRowNumber();
    }

    public ColumnMetadataList buildRowSet(int maxRows) throws dbexcpException {
        boolean complete;
        ColumnMetadataList ret;

        // A cancelled statement raises 86030; non-deferred commands return null.
        if (abortIfCancelled()) {
            throw new dbexcpException(86030);
        }
        // Handle atomic (i.e. non-deferred) commands
        complete = command.isDeferred();
        if (!complete) {
            return null;
        }
        ret = new ColumnMetadataList();
        // The nesting level becomes the batch count and the list's cursor; a null row enumeration
        // yields null, otherwise each element is a ColumnMetadata added in order.
        batchCount = command.getNestingLevel();
        ret.setCursor(batchCount);
        ret.setComplete(complete);
        if (ret.getComplete()) {
            collxnIEnumerator rows = command.fetchRows(maxRows);
            if (rows == null) {
                ret = null;
            } else {

                while (rows.hasMoreElements()) {
                    ColumnMetadata col =
                        (ColumnMetadata)rows.nextElement();
                    ret.addColumn(col);
                }
            }
        }
        return ret;
    }

    public boolean updateRows(collxnVector oldVector,
                              collxnVector newVector) throws dbexcpException {
        // This method and getBatchResults need the command to be a JournalReadCommand.
        return ((JournalReadCommand)command).fetchRows(oldVector, newVector);
    }

    public ColumnMetadataList[] getBatchResults() throws dbexcpException {
        return ((JournalReadCommand)command).collectPreparedStatements();
    }


    public int getCommandId() {
        return command.getCommandId();
    }

    public Command getCommand() {
        return command;
    }

    public int getParameterCount() {
        return command.getItemCount();
    }

    public int nextCursorPosition() {
        // Pre-increments, so the first call after execution returns 1.
        return ++cursor;
    }

    public void incrementCursor() {
        cursor++;
    }

    public int getRowCount() throws dbexcpException {
        // Asks the command each time, unlike getUpdateCount.
        return command.getUpdateCount();
    }

    public int getUpdateCount() {
        // Holds the nesting level captured for constraint and transactional commands; it is 0
        // after other executions.
        return rowCount;
    }

    public void resetCursor() throws dbexcpException {
        connection.attachSession();

        if (abortIfCancelled()) {
            throw new dbexcpException(86018);
        }

        // A deferred cancel's transaction is started before the row is refreshed; the following
        // fetch methods do the same.
        startPendingTxn();

        ((SelectCommand)command).refreshRow();
    }

    public boolean isEndOfData() throws dbexcpException {
        if (abortIfCancelled()) {
            throw new dbexcpException(86018);
        }

        return ((SelectCommand)command).rowDeleted();
    }

    public boolean isBeginningOfData() throws dbexcpException {
        if (abortIfCancelled()) {
            throw new dbexcpException(86018);
        }

        return ((SelectCommand)command).rowInserted();
    }

    public ResultCursor fetchLast() throws dbexcpException {
        connection.attachSession();

        if (abortIfCancelled()) {
            throw new dbexcpException(86018);
        }

        startPendingTxn();
        // Appends to currentResult without resetting it, so an earlier execution must have created
        // the cursor.
        return collectValues(((SelectCommand)command).moveToInsertRow());
    }

    public boolean isClosed() {
        return closed;
    }

    public void releaseCache() throws dbexcpException {
        if (cacheEntry != null) {
            cacheEntry.release();
            cacheEntry = null;
        }
        // The command is dropped even when there is no cache entry.
        command = null;
    }

    public void clearCurrent() {
        if (currentResult != null) {
            currentResult.reset();
        }
    }

    public void seekCursor(int position) throws dbexcpException {

        connection.attachSession();
        // Reaching the counter's position empties the cursor; a position at or past totalRows - 1,
        // such as 9 of 10 rows, resets the statement and commits under auto-commit.
        if (position == cursor) {

            currentResult.reset();
        }
        // Once all rows are covered, reset and register the statement
        if(position >= (totalRows -1)) {
            reset();
            registerStatement(this);
        }
    }

    public void captureUpdateCount() throws dbexcpException {
        // The command's nesting level is stored as the update count.
        rowCount = command.getNestingLevel();
    }

    public void unbind() throws dbexcpException {
        // The flag is checked again under the lock, so when cancel and reset race the command is
        // finished only once.
        if (executing) {
            synchronized (lock) {
                if (executing) {
                    command.finish();
                    executing = false;
                }
            }
        }
    }

    public void setCursorFlags(int flag) throws dbexcpException {
        ((SelectCommand)command).setFetchSize(flag);
    }

    public void rewindCursor() {
        // Check for value of command ID
        if (command.getCommandId() == 1 ||
            command.getCommandId() == 30 ||
            command.getCommandId() == 31) {
            ((SelectCommand)command).cancelRowUpdates();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public ResultCursor createResult(Object[] objects) throws dbexcpException {
        // Builds a separate cursor rather than the shared one; each object must be a String.
        ResultCursor result = new ResultCursor(this);
        if ((objects != null) && (objects.length > 0)) {
            for (int i = 0; i < objects.length; i++) {
                result.addHolder(new StringDataValue((String)objects[i]));
            }
        }
        return result;
    }

    public void bindParameters(DataValue[] arr) throws dbexcpException {
        connection.attachSession();
        if (abortIfCancelled()) {
            throw new dbexcpException(86018);
        }
        startPendingTxn();
        ((SelectCommand)command).setParameters(arr);
    }

    public ResultCursor executeWithParams(DataValue[] arr) throws
            dbexcpException {
        connection.attachSession();
        if (abortIfCancelled()) {
            throw new dbexcpException(86018);
        }
        startPendingTxn();
        return collectValues(((SelectCommand)command).fetchWithParameters(arr));
    }

    void checkRowsAvailable() throws dbexcpException {
        // The counter runs one ahead of rows read, so a counter of 11 with an update count of 10
        // finishes the command.
        if ((cursor - 1) >= command.getUpdateCount()) {
            unbind();
        }
    }

    void closeByMode() throws dbexcpException {
        // Reusable statements are only reset; others are fully closed.
        if (closeOnDone) {
            reset();
        } else {
            close();
        }
    }

    boolean abortIfCancelled() throws dbexcpException {
        // reset clears the flag, so a single cancel returns true once.
        if (cancelled) {
            reset();
            return true;
        } else {
            return false;
        }
    }

    boolean isQueryCommand() {
        return isQuery;
    }

    protected void finalize() {
        // Releases a cache entry still held when the object is collected.
        if (cacheEntry != null) {
            cacheEntry.release();
        }
    }

    public void closeResults() throws dbexcpException {
        releaseResults();
    }

    public void releaseResults() throws dbexcpException {
        int i;
        int l;

        // With no parameter array it returns before re-preparing the command; otherwise slots are
        // released and nulled but the array keeps its length.
        if (parameters == null) {
            return;
        }
        l = parameters.length;
        for (i = 0; i < l; i++) {
            DataValue tdv = parameters[i];
            if (tdv != null) {
                tdv.release();
            }
            parameters[i] = null;
        }

        if (command != null) {

            command.prepare();
        }
    }

    private void clearCancel() {
        cancelled = false;
    }

    private void ensureResult() throws dbexcpException {
        // Created on first need and then kept for the statement's lifetime.
        if (currentResult == null) {
            currentResult = new ResultCursor(this);
        }
    }

    private boolean isBusy() {
        return busy;
    }

    private void setcacheEntry(ApiCacheEntry en) {
        cacheEntry = en;
    }

    private void cleanupAndSet(boolean busy) throws dbexcpException {
        abortIfCancelled();

        setBusy(busy);
    }

    private void setBusy(boolean busy) {
        synchronized (lock) {
            this.busy = busy;
        }
    }

    public boolean hasFlagSet() {
        return paramsFlag;
    }

    private ResultCursor collectValues(collxnIEnumerator objects) throws
            dbexcpException {
        boolean has;

        has = false;
        if (objects != null) {
            while (objects.hasMoreElements()) {
                DataValue2 expr =
                    ((AbstractExpression)objects.nextElement()).getDataValue();
                currentResult.addHolder(expr);
            }
            objects.releaseResources();
            has = true;
        }

        return(has ? currentResult : null);
    }

    private ResultCursor collectObjects(Object[] objects) throws
            dbexcpException {
        boolean has;

        has = false;
        if ((objects != null) && (objects.length > 0)) {
            for (int i = 0; i < objects.length; i++) {
                currentResult.addHolder(new StringDataValue((String)objects[i]));

            }
            has = true;
        }

        return(has ? currentResult : null);
    }

    private void startPendingTxn() throws dbexcpException {
        // The flag is cleared only after every open table is attached, so a failure part way
        // leaves it set and the next call repeats the work.
        if (txnPending) {
            // Start the deferred transaction and attach the session's tables to it
            transxnManager.getTxnManager().condStartTransaction();
            SelectCommand sel = ((SelectCommand)command);
            sel.executeWithScroll(true);
            // Get the current transaction
            transxnBase txno =
                    transxnManager.getTxnManager().getCurrentTransaction();
            collxnIEnumerator iv =
                this.connection.getSession().getOpenTables();
            while (iv.hasMoreElements()) {
                TableEntry entry =
                    (TableEntry)iv.nextElement();
                entry.attachTransaction(txno, (byte)5);

            }
            txnPending = false;
        }
    }
}
