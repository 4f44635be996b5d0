/*
 * Wraps one compiled command for an ApiConnection and carries it through compile, parameter
 * binding, execution, fetching and release. execute compiles the statement text, or reuses a
 * command found in ApiCache under the user name plus the text, and sizes the parameter array. run
 * or fetchRows then executes it under the connection's lock, and the fetch methods copy values
 * into one lazily created ResultSetBuffer. During execution and fetch calls the statement sets
 * itself as the session's current statement and clears that in a finally block. Cancellation is a
 * flag that checkCancelled turns into a release, and it is checked before fetching, binding and
 * executing with parameters.
 */
package com.taldevex.api;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.command.Command;
import com.taldevex.command.ExpressionCommand;
import com.taldevex.command.QueryCommand;
import com.taldevex.compile.StatementExecutor;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringData;
import com.taldevex.exp.Expression;
import com.taldevex.insert.InsertCommand;
import com.taldevex.qexp.BasicQueryExpression;
import com.taldevex.qexp.CompositeExpression;
import com.taldevex.qexp.DerivedQueryExpression;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.returnf.ReturnCommand;
import com.taldevex.select.SelectCommand;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.setcmd.SetCommand;
import com.taldevex.table.Table;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.unisynccmds.SyncRowSetCommand;

public class ApiStatement {

	/**
	 * Owning connection. The constructor registers this statement with it and close removes it; it
	 * also supplies the session, the lock held by run and the fetch methods, and the transaction
	 * hooks.
	 */
	private ApiConnection connection;

	/**
	 * Null until execute runs and again after releaseCommand. Most methods dereference it without
	 * a null check, so they require a prior execute.
	 */
	private CachedCommand command;

	/**
	 * One slot per command parameter, or null when the command has none. execute replaces the
	 * array each time, and command.setParams receives it on each execution.
	 */
	private ColumnValue params[];

	/** Used for Insert, update and delete */

	private int rowsAffected;

	private int rowTotal;

	private boolean readOnly;

	/**
	 * Single buffer shared by every fetch. clearResult empties it before fetchRange or fetchSlice
	 * refills it, so a buffer returned earlier is overwritten by the next fetch.
	 */
	private ResultSetBuffer resultSet;

	private boolean closed;

	/**
	 * When true, finishStatement only releases the statement instead of closing it, and
	 * executeCommand clears any earlier cancel before running.
	 */
	private boolean autoClose;

	/**
	 * Set by each execution and cleared by flushPending after command.flush, so one execution
	 * leads to at most one flush.
	 */
	private boolean dirty = false;

	/**
	 * True when the command id is 1, 30 or 31. It gates the SelectCommand casts in the is-methods,
	 * fetchRows and executeCommand.
	 */
	private boolean isQuery;

	/**
	 * Cache entry holding the command, released by releaseCommand or finalize.
	 */
	private ApiCacheEntry cacheEntry = null;

	/**
	 * User name, a space, then the statement text; for example user u running select 1 gives the
	 * key u select 1.
	 */
	private String cacheKey;
	
	/**
	 * Holds whether the session and the global ApiCache both have caching enabled, and is assigned
	 * in execute only when cacheable is true. The actual lookup hit is the local variable of the
	 * same name in execute.
	 */
	private boolean cacheHit = false;

	/**
	 * Zero-based position advanced by advanceRow and skipRow and reset by each execution.
	 * rowProcessed and checkRowBound compare rows against it.
	 */
	private int cursorRow = 0;

	/**
	 * Row bound the command reported after its last execution. rowProcessed releases the statement
	 * once a processed row reaches rowCount - 1.
	 */
	private int rowCount;

	private boolean cancelled = false;

	private int maxRows = 0;

	/**
	 * Guarded by lock. cancelOrDefer flushes pending work only while no call has it set.
	 */
	private boolean busy;

	/**
	 * Private monitor for busy and for the flush in flushPending, separate from the connection
	 * lock that run and the fetch methods hold.
	 */
	private Object lock = new Object();

    /**
     * When false, execute neither looks up nor adds cache entries, always compiles the text and
     * skips the session cache toggles.
     */
    private boolean cacheable = true;

    private boolean outputPending = false;
    
    /**
     * With value 1, executing a command with id 2 collects generated keys; the default 2 does not.
     */
    private int fetchMode = 2;
    private ColumnInfo generatedKeys;
    
    /**
     * Vector the InsertCommand fills with generated keys during execution. It is reset to null at
     * the start of each execution and stays null unless keys are collected.
     */
    private collxnVector pendingRows;
    
    /**
     * Set once fetch options with (fetchOptions & 0xf00) == 512 reach executeCommand for a query;
     * later executions do not clear it.
     */
    private boolean deferred = false;

    /**
     * Set by cancelOrDefer in place of cancelling. The next fetch, bind or execute-with call
     * starts the transaction through startPendingTxn, which clears it.
     */
    private boolean txnPending = false;
    
	/**
	 * Starts with no command, so execute must run before any run or fetch call.
	 */
	public ApiStatement(ApiConnection connection, boolean autoClose, boolean cacheable) {

		this.connection = connection;

		command = null;
		params = null;
		rowsAffected = 0;
		rowTotal = 0;

		this.autoClose = autoClose;

		resultSet = null;

		closed = false;
		this.connection.addStatement(this);
		
		this.cacheable = cacheable;

	}

	/**
	 * Needs params sized by execute with a slot at the value's index. Any value already in that
	 * slot has load called before it is replaced, as releaseParams does for all slots.
	 */
	public void replaceParam(ColumnValue oValue) throws dbexcpException {

		if (params[oValue.getIndex()] != null) {
			(params[oValue.getIndex()]).load();
		}

		params[oValue.getIndex()] = oValue;

	}

	/**
	 * Returns the shared empty vector rather than null, so callers can iterate without a null
	 * test.
	 */
	public collxnVector getRowVector() throws dbexcpException {

		collxnVector vector = command.getRowVector();

		if (vector == null) {
			return collxnVector.m_nullVector;
		}
		else
		{
			return vector;
		}

	}

	/**
	 * Pending work is flushed before the buffer is cleared and the parameters are released. The
	 * command itself stays, so the statement can run again; releaseCommand is what drops it.
	 */
	public void release() throws dbexcpException {

		clearCancel();

		if (command != null) {

			flushPending();

			if (resultSet != null) {
				resultSet.clear();
			}

			releaseAll();
		}

	}

	public void markCancelled() throws dbexcpException {

		cancelled = true;

	}

	/**
	 * Once closed is set, repeated calls do nothing beyond the session check.
	 */
	public void close() throws dbexcpException {
		connection.ensureSession();
		if (!closed) {
			release();
			releaseCommand();
			connection.removeStatement(this);

			closed = true;

		}

	}

	/**
	 * Drops any previous command and obtains a new one from the cache or by compiling. It then
	 * applies cache and session side effects for certain command kinds; no execution happens here.
	 */
	public void execute(String statement) throws dbexcpException {

		connection.ensureSession();

		clearCancel();

		try {
			setBusy(true);

			// Releasing the old command also releases its cache entry, so a reused statement does
			// not keep the previous entry held.
			if (command != null) {
				release();
				releaseCommand();
			}

			// Local flag for an actual cache hit; the field of the same name only says whether
			// caching is enabled.
			boolean cacheHit = false;
			cacheKey = connection.getSession().getUserName() + " " + statement;
			if (cacheable) {
				this.cacheHit = connection.getSession().getCacheEnabled() && ApiCache.getCurrent().isEnabled();
				if (this.cacheHit) {
					ApiCacheEntry entry = ApiCache.getCurrent().findEntry(cacheKey);
					if (entry != null) {
						command = entry.getCommand();
						cacheEntry = entry;
						cacheHit = true;
					}
				}
			}

			if (cacheHit == false) {
				// A miss, or a statement that is not cacheable, always compiles the text here.
				command = (new StatementExecutor(statement)).compile();
			}
			
			// command ids 1, 30 and 31 are queries
			isQuery = command.getCommandId() == 1 || command.getCommandId() == 30 || command.getCommandId() == 31;

			int count = command.getParamCount();

			// A command with 3 parameters gets a 3-slot array. With none, params is null, which
			// releaseParams and executeCommand test for.
			params = (count == 0) ? null : new ColumnValue[count];

			if (this.cacheHit) {
				// A SetCommand (id 28) with option 1 and value true evicts cache entries with
				// argument true. This check runs on hits as well.
				if (getCommandType() == 28 && ((SetCommand) command).getOption() == 1 && ((Boolean) ((SetCommand) command).getValue()).booleanValue() == true) {
					ApiCache.getCurrent().evictEntries(true);
				}

				// Command instances switch session modes. Ids 9 and 40 turn forward-only off and
				// caching on, and id 9 also evicts with argument false; any other Command turns
				// caching off and forward-only on.
				if (command instanceof Command) {
					if (command.getCommandId() == 9 || command.getCommandId() == 40 ) {
						connection.getSession().setForwardOnly(false);
						connection.getSession().setCacheEnabled(true);
						if (command.getCommandId() == 9) {
							ApiCache.getCurrent().evictEntries(false);
						}
					} else {
						connection.getSession().setForwardOnly(true);
						connection.getSession().setCacheEnabled(false);

					}
				} else if (cacheHit == false) {
					// Reached only for freshly compiled commands that are not Command instances. A
					// derived query expression, or a basic one marked uncacheable, keeps the
					// command out of the cache.
					boolean addCache = true;
					if (command instanceof ExpressionCommand) {
						QueryExpression cond = ((ExpressionCommand) command).getQueryExpression();
						if (cond != null) {
							if (cond instanceof DerivedQueryExpression) {
								addCache = false;
							} else {
								if (cond instanceof CompositeExpression) {
									// A composite expression is unwrapped first, and the
									// expression checked is then cast to BasicQueryExpression.
									cond = ((CompositeExpression) cond).getInnerExpression();
								}
								if (((BasicQueryExpression) cond).isUncacheable()) {
									addCache = false;
								}
							}
						}
					}
					if (addCache) {
						cacheEntry = ApiCache.getCurrent().addEntry(cacheKey, command);
					}
				}
			}

            // Marks transactional or snapshot-mode SyncRowSetCommand statements as having output
            // pending, which isOutputPending reports.
            if (command instanceof SyncRowSetCommand &&
                    (((SyncRowSetCommand) command).isTransactional() || ((SyncRowSetCommand) command).isSnapshotMode())) {
                outputPending = true;
            }
        } finally {

			// Clears busy even when compiling throws.
			setBusy(false);

		}

	}

    public boolean isOutputPending() throws dbexcpException {
        return outputPending;
    }

    public void setFetchMode(final int fetchMode) {
        this.fetchMode = fetchMode;
    }

    public ColumnInfo getGeneratedKeys() {
        return generatedKeys;
    }

    public collxnVector getPendingRows() {
        return pendingRows;
    }

	public boolean hasRows() throws dbexcpException {

		return (command == null) ? false : command.hasRows();

	}

	public void attachTo(ApiStatement statement) throws dbexcpException {
		connection.ensureSession();
		connection.endStatementTxn(statement);

	}

	public void abort() throws dbexcpException {
		connection.ensureSession();
		connection.rollbackIfAutoCommit();

	}

	/**
	 * Holds the connection lock for the whole execution. runChecked throws when execute has not
	 * produced a command.
	 */
	public void run() throws dbexcpException {
		synchronized (connection.getLock()) {
			runChecked(0);
		}
	}
	
	private void runChecked(int fetchOptions) throws dbexcpException {
		if (command == null) {
			throw new dbexcpException(2003);
		}
		executeCommand(fetchOptions);
	}
	
	/**
	 * Executes, then for queries sets the fetch batch and, when run is true, fetches starting at
	 * the current cursor row. The lock is held across both steps, so no other caller on the
	 * connection runs in between.
	 */
	public void fetchRows(int fetchOptions, boolean run, int batchMode) throws dbexcpException {
		synchronized (connection.getLock()) {
			runChecked(fetchOptions);
			if (isQuery) {
				((SelectCommand) getCommand()).setFetchBatch(batchMode);
				if (run) {
					fetchRange(this.cursorRow, Integer.MIN_VALUE + 1);
				}
			}
		}
	}

	/**
	 * Returns 0 for any command whose id is not one of the query ids.
	 */
	public int getQueryRowCount() {
		if (command.getCommandId() != 1 && command.getCommandId() != 30 && command.getCommandId() != 31) {
			return 0;
		} else {
			return ((SelectCommand) getCommand()).getQueryRowCount();
		}
	}

	/**
	 * <P>Method setMaxRows</p>
	 *         <P>Sets the maximum number of rows allowable for fetching</p>
	 */
	public void setMaxRows(int max) {

		maxRows = max;

	}

	/**
	 * <P>Method getMaxRows</p>
	 * <P>Gets the maximum number of rows allowable for fetching</p>
	 */
	public int getMaxRows() {

		return maxRows;

	}

	/**
	 * Runs the command and records its counts. run and fetchRows call it with the connection lock
	 * held.
	 */
	private void executeCommand(int fetchOptions) throws dbexcpException {

		connection.ensureSession();

		// Only auto-close statements clear an earlier cancel here. Otherwise a cancel still set is
		// acted on by checkCancelled in the finally block.
		if (autoClose) {
			clearCancel();
		}

		try {

			// Depth is raised before any work and lowered in the finally block, so it stays
			// balanced when the command throws.
			connection.adjustDepth(1);
			setBusy(true);

			boolean joltWasDynamic = (command instanceof ExpressionCommand);
			boolean isQueryCommand = (command instanceof QueryCommand);
			boolean isNotQuery = (command instanceof Command);

			// A transaction is started only for ExpressionCommand or Command instances, before the
			// command runs.
			if (joltWasDynamic || isNotQuery) {
				transxnManager.getTxnManager().condStartTransaction();
			}

			// Counts and cursor restart at zero for every execution, so values from an earlier run
			// are not reported.
			rowsAffected = 0;
			rowTotal = 0;
			cursorRow = 0;
			rowCount = 0;
			
			// Fetch options reach the SelectCommand only when nonzero. For example, 0x201 masks to
			// 0x200, which is 512, so the statement becomes deferred.
			if (isQuery && fetchOptions != 0) {
				((SelectCommand) getCommand()).setFetchOptions(fetchOptions);
                // remembered so that cancelOrDefer can keep the cursor open
                if ((fetchOptions & 0xf00) == 512) {
                    this.deferred = true;
                }
			}

			if (!(params == null)) {
				command.setParams(params);
			}

			// Marked dirty before running so that a later release or checkRowBound flushes the
			// command.
			dirty = true;

            pendingRows = null;
            // Generated keys are collected only for id 2 with fetchMode 1, and the vector is
            // detached from the InsertCommand after execution.
            if (command.getCommandId() == 2 && fetchMode == 1) {
                pendingRows = new collxnVector();
                ((InsertCommand) command).setGeneratedKeyVector(pendingRows);
            }

            // Registers as the session's current statement while the command runs; the finally
            // block clears it.
            connection.getSession().setCurrentStatement(this);
			
			command.execute();

			// After a database shutdown the method returns without recording counts, though the
			// finally block still runs.
			if (sessionManager.getCurrentDatabase().isShutdownCalled()) {
				return;
			}

            if (pendingRows != null) {
                this.generatedKeys = ((InsertCommand) command).getGeneratedKeys();
                ((InsertCommand) command).setGeneratedKeyVector(null);
            }

			// For QueryCommand or Command instances, rowsAffected comes from the command's row
			// count. The statement transaction is then ended through attachTo unless the id is 33
			// or 17, and the current transaction's update count grows by rowsAffected.
			if (isQueryCommand || isNotQuery) {
				updateRowCount();
				rowCount = command.getRowBound();
				if (command.getCommandId() != 33 &&
				        command.getCommandId() != 17) {
				    attachTo(this);
				}
				transxnBase transaction = transxnManager.getTxnManager().getCurrentTransaction();

				if (transaction != null) {
					transaction.incrementUpdateCount(rowsAffected);
				}

			} else if (command.getCommandId() == 1 || command.getCommandId() == 30 || command.getCommandId() == 31 || command.getCommandId() == 25) {

				// Query commands and id 25 need the result buffer that the fetch methods fill.
				ensureResultSet();		
				rowCount = command.getRowBound();
			}

		} catch (dbexcpException oException) {

			// On failure the connection rolls back when in auto-commit mode, and the exception is
			// rethrown unchanged.
			abort();

			throw oException;

		} finally {

			connection.adjustDepth(-1);
			setBusy(false);
			// A cancel raised during the run is acted on here by releasing the statement.
			checkCancelled();
            // Clear the current statement.
            Session session = connection.getSession();
            if (session != null) {
                session.setCurrentStatement((ApiStatement) null);
            }
		}

	}

	/**
	 * Throws after releasing the statement when cancelled. Otherwise it returns the shared buffer
	 * filled with the range's values for a query, or the return value's string for a ReturnCommand
	 * (id 25). It returns null for any other command or for a ReturnCommand already done.
	 */
	public ResultSetBuffer fetchRange(int start, int finish) throws dbexcpException {

		synchronized(connection.getLock()) {
			ResultSetBuffer oBuffer = null;
			connection.ensureSession();
			if (checkCancelled()) {
				throw new dbexcpException(86018);
			}
			try {
				connection.getSession().setCurrentStatement(this);
				// Starts a transaction deferred by cancelOrDefer before any rows are read.
				startPendingTxn();
				setBusy(true);
				clearResult();
				ensureResultSet();
				if (command.getCommandId() == 1 || command.getCommandId() == 30 || command.getCommandId() == 31) { 
					collxnIEnumerator oResultSet = ((SelectCommand) command).fetchRange(start, finish); 
					oBuffer = collectRows(oResultSet);
				}
				else if (command.getCommandId() == 25) {
					final ReturnCommand command = (ReturnCommand)this.command;
					// The done flag makes the return value come back on the first fetch only;
					// later fetches return null.
					if (command.isDone() == false) {
						oBuffer = collectParams(new Object[] {((ReturnCommand)this.command).getReturnExpression().getValue().toString()});
						command.setDone(true);
					}
				}
			} finally {
				setBusy(false);
				connection.getSession().setCurrentStatement((ApiStatement)null);
			}
			return oBuffer;
		}
	}

	/**
	 * <P>Method fetchSlice</P>
	 * <P>Fetches rowscount rows starting at fetchOffset into the result buffer.</P>
	 */
	public ResultSetBuffer fetchSlice(int fetchOffset, int rowscount) throws dbexcpException {
		// Same steps as fetchRange, but rows are selected by offset and count.
		synchronized(connection.getLock()) {
			ResultSetBuffer oBuffer = null;
			connection.ensureSession();
			if (checkCancelled()) {
				throw new dbexcpException(86018);
			}
			try {
				connection.getSession().setCurrentStatement(this);
				startPendingTxn();
				setBusy(true);
				clearResult();
				ensureResultSet();
				if (command.getCommandId() == 1 || command.getCommandId() == 30 || command.getCommandId() == 31) {
					collxnIEnumerator oResultSet = ((SelectCommand) command).fetchSlice(fetchOffset,rowscount);
					oBuffer = collectRows(oResultSet);
				}
				else if (command.getCommandId() == 25) {
					final ReturnCommand command = (ReturnCommand)this.command;
					if (command.isDone() == false) {
						oBuffer = collectParams(new Object[] {((ReturnCommand)this.command).getReturnExpression().getValue().toString()});
						command.setDone(true);
					}
				}
			} finally {
				setBusy(false);
				connection.getSession().setCurrentStatement((ApiStatement)null);
			}
			return oBuffer;
		}
	}

	/**
	 * Statements that are not queries answer false without casting; the next three checks follow
	 * the same rule.
	 */
	public boolean isScrollable() {
		if (!isQuery) {
			return false;
		}
		return ((SelectCommand) command).isScrollable();
	}

	public boolean isUpdatable() {
		if (!isQuery) {
			return false;
		}
		return ((SelectCommand) command).isUpdatable();
	}
	
	public boolean isInsertable() {
		
		if (!isQuery) {
			return false;
		}
		
		return ((SelectCommand) command).isInsertable();

	}

	public boolean hasPendingChanges() {
		if (!isQuery) {
			return false;
		}
		return ((SelectCommand) command).hasPendingChanges();
	}

	/**
	 * Casts without checking isQuery, so it requires a query command.
	 */
	public int getColumnCount() {

		return ((SelectCommand) command).getColumnCount();	

	}

	/**
	 * Builds a RowSet of ColumnInfo entries from command.enumerateRows(count) and records the
	 * command's row count as rowTotal. Returns null when the command has no rows or the
	 * enumeration is null.
	 */
	public RowSet fetchResult(int count) throws dbexcpException {
		
		if (checkCancelled()) {
			throw new dbexcpException(86030);
		}

		boolean rowsAvailable = command.hasRows();

		if (!rowsAvailable) {

			return null;

		} else {

			RowSet rowsRef;
			rowsRef = new RowSet();

			rowsRef.setTotalRows(rowTotal = command.getRowCount());

			rowsRef.setAvailable(rowsAvailable);

			if (rowsRef.isAvailable()) {

				collxnIEnumerator oResultRef = command.enumerateRows(count);

				if (oResultRef == null) {

					rowsRef = null;

				} else {
					while (oResultRef.hasMoreElements()) {

					    rowsRef.addRow((ColumnInfo)oResultRef.nextElement());
					}

				}

			}

			return rowsRef;

		}

	}

	/**
	 * Requires a SyncRowSetCommand. The session's current statement is cleared even when fetchRows
	 * throws.
	 */
	public boolean updateRows(collxnVector keys, collxnVector results) throws dbexcpException {
		boolean updated = false;
		connection.getSession().setCurrentStatement(this);
		try {
			updated = ((SyncRowSetCommand)command).fetchRows(keys, results);
		} finally {
			connection.getSession().setCurrentStatement((ApiStatement)null);
		}
		return updated;
	}

	public RowSet[] getOutputs() throws dbexcpException {
		return ((SyncRowSetCommand)command).getRowSetColumns();	
	}
	
	public int getCommandType() {

		return command.getCommandId();

	}

    /**
    * Returns the compiled command of this statement.
    *
    * @return the compiled command.
    */
	public CachedCommand getCommand() {

		return command;

	}

	public int getParamCount() {

		return command.getParamCount();

	}

	/**
	 * Pre-increments, so from cursor row 0 it returns 1.
	 */
	public int advanceRow() {

		return ++cursorRow;

	}

	public void skipRow() {

		cursorRow++;

	}
	
	public int getRowBound() throws dbexcpException {
		
		return command.getRowBound();
	}

	public int getRowsAffected() {

		return rowsAffected;

	}

	/**
	 * Requires a query command. A pending deferred transaction starts before binding.
	 */
	public void bindParams(ColumnValue oParamValues[]) throws dbexcpException {
		connection.ensureSession();
		if (checkCancelled()) {
			throw new dbexcpException(86018);
		}
		connection.getSession().setCurrentStatement(this);
		try {
			startPendingTxn();
			((SelectCommand) command).bindParams(oParamValues);
		} finally {
			connection.getSession().setCurrentStatement((ApiStatement)null);
		}

	}

	/**
	 * Values are appended to the shared buffer, which must already exist from an earlier query
	 * execution or fetch. A null enumeration returns null.
	 */
	public ResultSetBuffer executeWith(ColumnValue oParamValues[]) throws dbexcpException {

		connection.ensureSession();

		if (checkCancelled()) {
			throw new dbexcpException(86018);
		}

		connection.getSession().setCurrentStatement(this);
		try {
			startPendingTxn();
			return collectRows(((SelectCommand) command).executeWith(oParamValues));
		} finally {
			connection.getSession().setCurrentStatement((ApiStatement)null);
		}

	}

	public void executeUpdate() throws dbexcpException {
		connection.ensureSession();
		if (checkCancelled()) {
			throw new dbexcpException(86018);
		}
		connection.getSession().setCurrentStatement(this);
		try {
			startPendingTxn();
			((SelectCommand) command).executeUpdate();
		} finally {
			connection.getSession().setCurrentStatement((ApiStatement)null);
		}

	}

    public boolean hasMoreResults() throws dbexcpException {
		
		if (checkCancelled()) {
			throw new dbexcpException(86018);
		}
		
		return ((SelectCommand)command).hasMoreResults();
	}

    public boolean isLastPage() throws dbexcpException {
		
		if (checkCancelled()) {
			throw new dbexcpException(86018);
		}
		
		return ((SelectCommand)command).isLastPage();
	}

	
	/**
	 * Appends to the shared buffer without clearing it, so the buffer must exist from an earlier
	 * execution or fetch.
	 */
	public ResultSetBuffer fetchNextBlock() throws dbexcpException {
		connection.ensureSession();
		if (checkCancelled()) {
			throw new dbexcpException(86018);
		}
		startPendingTxn();
		return collectRows(((SelectCommand)command).fetchNextBlock());
	}
	
    public boolean isClosed() {

		return closed;

	}

	/**
	 * Nulling cacheEntry after release keeps finalize from releasing it a second time.
	 */
	public void releaseCommand() throws dbexcpException {

		if (cacheEntry != null) {
			cacheEntry.release();
			cacheEntry = null;
		}

		command = null;

	}

	public void clearResult() {

		if (resultSet != null) {

			resultSet.clear();
		}

	}

	/**
	 * Clears the buffer when the processed row is the cursor row. With rowCount 5, processing row
	 * 4 also releases the statement and ends its transaction through attachTo.
	 */
	public void rowProcessed(int row) throws dbexcpException {

		connection.ensureSession();

		if (row == cursorRow) {
			resultSet.clear();
		}

		// past the last row: release and end the statement's work
		if (row >= rowCount - 1) {
			release();
			attachTo(this);
		}

	}

	public void updateRowCount() throws dbexcpException {

		rowsAffected = command.getRowCount();

	}

	/**
	 * Double-checked: the unlocked test skips the lock when nothing is pending, and the locked
	 * test stops a second flush if another thread flushed first.
	 */
	public void flushPending() throws dbexcpException {

		if (dirty) {

			synchronized (lock) {
			
				if (dirty) {

					command.flush();

					dirty = false;
				}
			}

		}

	}
	
	public void setBatchMode(int batchMode) throws dbexcpException { 
		
		((SelectCommand)command).setBatchMode(batchMode);
		
	}
	
	/**
	 * Does nothing for commands that are not queries.
	 */
	public void rewindCursor() {
			
			if (command.getCommandId() == 1 || command.getCommandId() == 30 || command.getCommandId() == 31){
				((SelectCommand)command).rewind();
			}
		
	}

	public boolean isCancelled() {

		return cancelled;

	}

	/**
	 * Creates a new buffer, separate from the shared one, holding each column name as StringData.
	 * Null or empty names give an empty buffer.
	 */
	public ResultSetBuffer createResultSet(Object oColumnNames[]) throws dbexcpException {

		ResultSetBuffer oResults;

		oResults = new ResultSetBuffer(this);

		if ((oColumnNames != null) && (oColumnNames.length > 0)) {

			for (int i = 0; i < oColumnNames.length; i++) {

				oResults.addValue(new StringData((String) oColumnNames[i]));
			}

		}

		return oResults;

	}

	public String getCacheKey() {

		return cacheKey;

	}

	/**
	 * Flushes once the cursor has passed the row bound; with bound 10, cursorRow 11 gives 10 >= 10
	 * and flushes.
	 */
	void checkRowBound() throws dbexcpException {

		if (cursorRow - 1 >= command.getRowBound()) {

			flushPending();

		}

	}

	// A deferred query inside an active transaction is kept open and resumed later.
	void cancelOrDefer() throws dbexcpException {
	    // A deferred query inside a transaction whose state is 2 only sets txnPending and stays
	    // uncancelled. Otherwise the cancel flag is set and pending work is flushed, unless a call
	    // is marked busy; that call then meets the flag through checkCancelled.
	    if (deferred && isQuery) {
	        transxnBase transaction = transxnManager.getTxnManager().getCurrentTransaction();
	        if (transaction != null && transaction.getTRNState() == 2) {
	            txnPending = true;
	            return;
	        }
	    }
		cancelled = true;
		synchronized (lock) {
			if (!isBusy()) {
				flushPending();
			}
		}

	}

	/**
	 * Auto-close statements are released and stay registered with the connection; others are
	 * closed.
	 */
	void finishStatement() throws dbexcpException {

		if (autoClose) {
			release();
		} else {
			close();
		}

	}

    /**
     * Has a side effect: a cancelled statement is released before true is returned, and the flag
     * stays set.
     */
    boolean checkCancelled() throws dbexcpException {

		if (cancelled) {
			release();
			return true;
		}

		return false;

	}

	boolean hasQueryCommand() {

		return isQuery;

	}

	/**
	 * Releases a cache entry that is still held when the statement is collected without
	 * releaseCommand.
	 */
	protected void finalize() {

		if (cacheEntry != null) {

			cacheEntry.release();

		}

	}

	public void releaseAll() throws dbexcpException {

		releaseParams();

	}

	/**
	 * Calls load on each bound value, then lets the command release its own parameter state. The
	 * array itself is left in place.
	 */
	public void releaseParams() throws dbexcpException {
		
		if (params == null) {
			return;
		}

		int max = params.length;

		for (int i = 0; i < max; ++i) {

			ColumnValue oValue = params[i];

			if (oValue != null) {

				oValue.load();
				oValue = null;

			}

		}

		if (command != null) {

			command.releaseParams();

		}

	}

	private void clearCancel() {

		cancelled = false;

	}

	private void ensureResultSet() throws dbexcpException {

		if (resultSet == null) {

			resultSet = new ResultSetBuffer(this);
		}

	}

	private boolean isBusy() {
		return busy;
	}

	private void setCacheEntry(ApiCacheEntry entry) {

		this.cacheEntry = entry;

	}

	private void checkAndSetBusy(boolean busy) throws dbexcpException {

		checkCancelled();

		setBusy(busy);

	}

	private void setBusy(boolean busy) {

		synchronized (lock) {

			this.busy = busy;
		}

	}

	public boolean isReady() {
		return readOnly;
	}

	/**
	 * <P>Method collectRows</p>
	 * <P>Adds the value of each expression in the enumeration to the result buffer
	 * and releases the enumeration. Returns null when there is no enumeration.</p>
	 */
	private ResultSetBuffer collectRows(collxnIEnumerator oResults) throws dbexcpException {
		// Appends to the shared buffer without clearing it, so resultSet must exist. A non-null
		// enumeration with no elements still returns the buffer.
		boolean rowsAvailable = false;
		if (oResults != null) {
			Expression oExp;
			while (oResults.hasMoreElements()) {
				oExp = (Expression) oResults.nextElement();
				DataValue oValue = oExp.getValue();
				resultSet.addValue(oValue);
			}
			oResults.releaseResources();
			rowsAvailable = true;
		}
		return (rowsAvailable) ? resultSet : null;
	}

	/**
	 * <P>Method collectParams</P>
	 *        <P>Adds the given strings to the result buffer.
	 * Returns null when there are none.</P>
	 */
	private ResultSetBuffer collectParams(Object oParams[]) throws dbexcpException {
		// Also requires resultSet to exist and appends without clearing; each element must be a
		// String.
		boolean paramAvailable = false;
		if ((oParams != null) && (oParams.length > 0)) {
			for (int i = 0; i < oParams.length; i++) {
				resultSet.addValue(new StringData((String) oParams[i]));
			}
			paramAvailable = true;
		}
		return (paramAvailable) ? resultSet : null;
	}
	
	/**
	 * Runs at most once per deferral. It starts a transaction, marks the select as inside it,
	 * joins each session temp table to it with mode 6, and then clears txnPending.
	 */
	private void startPendingTxn() throws dbexcpException {
	    if (txnPending) {
	        transxnManager.getTxnManager().condStartTransaction();
	        ((SelectCommand)command).setInTransaction(true);
	        transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
	        collxnIEnumerator tempTables = connection.getSession().getTempTables();
	        while (tempTables.hasMoreElements()) {
	            ((Table)tempTables.nextElement()).joinTransaction(txn, (byte) 6); 
	        }
	        txnPending = false;
	    }
	}

}
