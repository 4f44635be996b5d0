/*
 * Turns one SQL string into a compiled command for a connection, runs it, and serves its rows,
 * cursor moves and positioned changes through one reused apiResultSet. compile either takes a
 * shared command from the global apiCache or compiles a new one, and sizes the bind array from the
 * command's markers. execute binds, starts or joins a transaction, runs the command and commits or
 * rolls back when the connection is in auto-commit. The fetch and row methods then forward to
 * selectCommand. Most public calls lock the connection's command monitor, check the connection and
 * the closed flag, and set this statement as the session's current statement only while the work
 * runs. Calls must come in order: compile, then bind, then execute, then fetch; close releases
 * everything and removes the statement from its connection.
 */
package com.taldevex.api;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.command.commandDML;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.command.commandInterface;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expBase;
import com.taldevex.insert.insertCommand;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.qexp.qexpValues;
import com.taldevex.returnf.returnfCommand;
import com.taldevex.select.selectCommand;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.setcmd.setcmdCommand;
import com.taldevex.table.tableITempTable;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.unisynccmds.unisynccmdsCommand;

public class apiStatement {

    private apiConnection connection;
    private commandInterface command;
    private apiBindParameter[] bindParameters;
    private int rowCount;
    /**
     * Set once in the constructor and only reported back through survivesCommit(); nothing else in
     * this class reads it.
     */
    private boolean survivesCommit;
    /**
     * One result set object serves every fetch: ensureResultSet creates it lazily, rsClear closes
     * it but keeps the reference, and only rsNull drops it, so callers of the fetch methods all
     * get the same instance back.
     */
    private apiResultSet resultSet;
    private boolean closed = false;
    /**
     * True when the compiled command id is 1, 30 or 31; the checks below use it before casting the
     * command to selectCommand.
     */
    private boolean resultSetCommand;
    /**
     * Cache entry whose shared command this statement is using; clearCommand and finalize close it
     * so the cache knows it is no longer held.
     */
    private apiCachedEntry cachedEntry = null;
    /**
     * Cache key made of the session user name, a space and the SQL text, so the same text from two
     * users gets two separate entries.
     */
    private String sqlString;
    /**
     * Assigned only when the statement is cacheable, so a statement built with cacheable false
     * keeps the initial false and never touches the cache maintenance in compile.
     */
    private boolean cachingEnabled = false;
    /**
     * Zero-based index of the result set the caller is on; executeCommand resets it to 0,
     * getMoreResults and getResultSet advance it, and closeResultSet acts only on a matching
     * index.
     */
    private int resultSetIndex = 0;
    /**
     * Filled from the command after execute; closeResultSet treats an index of resultSetCount - 1
     * or more as the last set, so with a count of 2 closing index 1 releases the command and
     * commits.
     */
    private int resultSetCount;
    /**
     * Written by cancel() without taking the command monitor, so another thread can raise it while
     * an operation holds the monitor; handleCancel reads and clears it.
     */
    private boolean cancelFlag = false;
    private int queryTimeout = 0;
    private boolean cacheable = true;
    // unisync commands
    private boolean newUnisyncCommand = false;
    private boolean returnGeneratedKeys = false;
    private apiResultMetaData identityColumnMD;
    /**
     * Handed to insert commands during execute to collect generated keys; it is emptied at the
     * start of every execute, so it only ever holds the keys of the latest statement run.
     */
    private collxnVector generatedKeys = new collxnVector();
    // flag that represents the type of cursor being used
    private boolean snapshotCursor = false;
    // flag that represents the whether temporary tables need to be locked
    // only applies to snapshot cursors
    private boolean tempTableLockPending = false;


    /**
     * Registers with the connection straight away, so the connection tracks the statement even
     * before compile; the command stays null until compile runs.
     */
    public apiStatement(apiConnection con, boolean survivesCommit, boolean cacheable) {
        connection = con;
        command = null;
        bindParameters = null;
        rowCount = 0;
        resultSet = null;
        closed = false;
        this.survivesCommit = survivesCommit;
        connection.addStatement(this);
        this.cacheable = cacheable;
    }



    /**
     * Stores the parameter at its position, which is used directly as an array index, so positions
     * run from 0 to the marker count minus one. The array comes from compile, so binding must
     * follow compile, and any parameter it replaces has its resources released first.
     */
    public void bind(apiBindParameter bparam) throws dbexcpException {
        // free up previous data object being replaced (if any)
        apiBindParameter prevBparam = bindParameters[bparam.getPosition()];
        if (prevBparam != null)
            prevBparam.releaseResources();

        bindParameters[bparam.getPosition()] = bparam;
    }



    /**
     * Returns the shared empty vector instead of null when the command has no markers, so callers
     * can iterate the result without a null check.
     */
    public collxnVector getParameterMarkers() throws dbexcpException {
        collxnVector mlist = command.getMarkerList();
        if (mlist == null)
            mlist = collxnVector.m_nullVector;
        return mlist;
    }



    public void compile(String sql) throws dbexcpException {
        synchronized (connection.getCommandMonitor()) {
            checkOpenForThread();
            resetCancelFlag();
            // Releasing first closes the old result set and returns the old command and its cache
            // entry before the command field is overwritten.
            releaseResources();
            boolean found = false;
            apiCachedEntry cacheEntry = null;
            // create a unique string that represents the SQL
            sqlString = new StringBuffer().append(connection.getSession().getUserName()).append(" ").append(sql).toString();

            // Check if this query has be pre compiled
            // if caching is on and the object we are about to execute is cacheable
            if (cacheable == true) {
                // Both the session setting and the global cache must be on; the value is worked
                // out again on every compile, so a session change takes effect on the next
                // compile.
                cachingEnabled = connection.getSession().isSQLCachingOn() &&
                                 apiCache.getApiCache().isCachingOn();
                if (cachingEnabled == true) {
                    cacheEntry = apiCache.getApiCache().get(sqlString);
                    if (cacheEntry != null) {
                        // On a hit the cached command object is reused, not copied; the entry is
                        // kept in cachedEntry so it can be closed when this statement lets go of
                        // the command.
                        command = cacheEntry.getCmdInterface();
                        setCachedEntry(cacheEntry);
                        found = true;
                    }
                }
            }
            if (found == false) {
                // else compile the command
                command = (new compileMain(sql)).compile();
                // Statistics are recorded only on the compile path; a cache hit does not call
                // updateStatistics here.
                apiCache.getApiCache().updateStatistics(1, 1);
            }

            // select, for update and for update nowait commands
            resultSetCommand = (command.getCommandId() == 1 ||
                                command.getCommandId() == 30 ||
                                command.getCommandId() == 31);
            // A new bind array replaces any earlier one, so bindings made before this compile are
            // dropped; with no markers the array is null and executeCommand skips binding.
            int markerSize = command.getMarkerListSize();
            bindParameters = (markerSize == 0) ? null :
                             new apiBindParameter[markerSize];

            if (cachingEnabled) {
                // if we are turning caching from true to false
                if (getCommandId() == 28 &&
                    ((setcmdCommand)command).getSetOption() == 1) {
                    // check if we need to clear the cache
                    if (((Boolean)((setcmdCommand)command).
                                                    getOptionValue()).
                                                    booleanValue()) {

                        // Reached only for command id 28 with set option 1, which the cast treats
                        // as a setcmdCommand; when its Boolean value is true the whole cache is
                        // cleared with argument true.
                        apiCache.getApiCache().clear(true);
                    }
                }


                // may need to clear the cached statements
                if (command instanceof commandDDL) {
                    // Any DDL except ids 9 and 40 flags the session to clear its SQL cache and
                    // turns session caching off; ids 9 and 40 turn caching back on without that
                    // flag, and 9 also clears the global cache with argument false.
                    if (command.getCommandId() != 9 && 
                            command.getCommandId() != 40) {
                        // then clear cache
                        connection.getSession().setClearSQLCache(true);
                        connection.getSession().setSQLCaching(false);
                    }
                    else {
                        // else turn on caching but don't clear the cache
                        connection.getSession().setClearSQLCache(false);
                        connection.getSession().setSQLCaching(true);
                        
                        if (command.getCommandId() == 9) {
                            apiCache.getApiCache().clear(false);
                        }
                        
                    }
                }
                // otherwise the command is a DML or DQL
                else {
                    // if we didn't find this in the cache
                    if (!found) {

                        // A new DML or DQL command goes into the cache unless the checks below
                        // rule it out; commands found in the cache are not put in again.
                        boolean updateCache = true;

                        if (command instanceof commandDMLDQL) {
                            qexpInterface expr = ((commandDMLDQL)command).getQueryExp();
                            if (expr != null) {
                                if (expr instanceof qexpValues) {
                                    // don't cache an insert of values
                                    updateCache = false;
                                }
                                else {
                                     // get the top or the term 
                                    if(expr instanceof qexpQueryBlock){
                                        // A query block is unwrapped to its top; any other
                                        // expression that is not a values list is cast straight to
                                        // qexpQueryTop, and if statistics were updated while
                                        // building it the command is not cached.
                                        expr = ((qexpQueryBlock)expr).getQueryTop();
                                    }
                                    if(((qexpQueryTop)expr).getUpdStatsPerformedFlag()){
                                        updateCache = false;     
                                    }
                                }
                            }
                        }

                        if(updateCache){
                            // add the command to the cache
                            cacheEntry = apiCache.getApiCache().put(sqlString, command);
                            setCachedEntry(cacheEntry);
                        }
                    }
                }
            }
            if (command instanceof unisynccmdsCommand &&
                (((unisynccmdsCommand)command).isUnisyncNewUpdateCommand() ||
                 ((unisynccmdsCommand)command).
                isUnisyncNewSnapshotCommand())) {
                // Set only for unisync commands that report a new update or new snapshot form;
                // isNewUnisyncCommand exposes the flag, and nothing in this class sets it back to
                // false.
                newUnisyncCommand = true;
            }
        }
    }



    /**
     * Passes cursor type 0, which executeCommand treats as leaving the command's cursor type as it
     * is.
     */
    public void execute() throws dbexcpException {
        synchronized (connection.getCommandMonitor()) {
            checkOpenForThread();
            executeCommand(0);
        }
    }



    public void execute(int resultSetType, boolean fetchFirstRow, int maxRows) throws dbexcpException {
        synchronized (connection.getCommandMonitor()) {
            checkOpenForThread();
            executeCommand(resultSetType);
            // Max rows are applied only to select-type commands, after execution; with
            // fetchFirstRow the first fetch runs at resultSetIndex, which executeCommand has just
            // reset to 0, with the fixed row count shown.
            if (resultSetCommand) {
                ((selectCommand)getCommand()).setMaxRows(maxRows);
                if (fetchFirstRow)
                    fetchAbsoluteRow(resultSetIndex, -2147483647);
            }
        }
    }



    /**
     * Fetches rows by absolute position into the shared result set. For select-type commands the
     * command's row enumerator is copied in; for a returnf command (id 25) its expression value is
     * returned once as a single string column and later calls return null; any other command
     * returns null.
     */
    public apiResultSet fetchAbsoluteRow(int resultSetIndex, int numRows) throws dbexcpException {
        synchronized (connection.getCommandMonitor()) {
            checkOpenForThread();
            apiResultSet rs = null;
            // handleCancel runs first and, when a cancel was pending, clears it and closes the
            // result set; the validity check is then skipped because the condition short-circuits.
            if (handleCancel() || isResultSetInvalid())
                throw new dbexcpException(86018);
            try {
                connection.getSession().setCurrentStatement(this);

                // Pending temp-table locks must be taken before the cursor moves, because a commit
                // may have ended the transaction the snapshot cursor was opened in.
                lockTempTables();
                // The old rows are closed and the same object is then marked valid again by
                // ensureResultSet, instead of a new result set being made.
                rsClear();
                ensureResultSet();
                if ( (command.getCommandId() == 1) ||
                        (command.getCommandId() == 30) ||
                        (command.getCommandId() == 31)) {
                    collxnIEnumerator dataBuffer = ((selectCommand)command).
                                           fetchAbsoluteRow(resultSetIndex,
                            numRows);

                    rs = buildResultSet(dataBuffer);

                } else if (command.getCommandId() == 25) {
                    // if returnf command then it will return the data
                    // by returning one row
                    returnfCommand rfcmd = (returnfCommand)command;
                    if (!rfcmd.getValueAlreadyReturned()) {
                        rs = buildResultSetFromValues(new Object[] {
                                                      ( (returnfCommand)command).
                                                      getExpression().
                                                      getData().toString()});
                        rfcmd.setValueAlreadyReturned(true);
                    }
                }

            } finally {
                // Runs even when the fetch throws, so the session never keeps pointing at this
                // statement after the call.
                connection.getSession().setCurrentStatement(null);
            }
            return rs;
        }
    }



    /**
     * Same steps as fetchAbsoluteRow, but the select command moves relative to its current row;
     * returnf and other commands behave the same.
     */
    public apiResultSet fetchRelativeRow(int resultSetIndex, int numRows) throws dbexcpException {
        synchronized (connection.getCommandMonitor()) {
            checkOpenForThread();
            apiResultSet rs = null;
            if (handleCancel() || isResultSetInvalid())
                throw new dbexcpException(86018);
            try {
                connection.getSession().setCurrentStatement(this);

                lockTempTables();
                rsClear();
                ensureResultSet();
                if ( (command.getCommandId() == 1) ||
                        (command.getCommandId() == 30) ||
                        (command.getCommandId() == 31)) {
                    collxnIEnumerator dataBuffer = ((selectCommand)command).
                                           fetchRelativeRow(resultSetIndex,
                            numRows);
                    rs = buildResultSet(dataBuffer);

                } else if (command.getCommandId() == 25) {
                    // if returnf command then it will return the data
                    // by returning one row
                    returnfCommand rfcmd = (returnfCommand)command;
                    if (!rfcmd.getValueAlreadyReturned()) {
                        rs = buildResultSetFromValues(new Object[] {
                                                      ( (returnfCommand)command).
                                                      getExpression().
                                                      getData().toString()});
                        rfcmd.setValueAlreadyReturned(true);
                    }
                }

            } finally {
                connection.getSession().setCurrentStatement(null);
            }
            return rs;
        }
    }


    /**
     * This check and the three like it answer false for commands that are not select-type instead
     * of casting, so they can be called after any execute.
     */
    public boolean isBeforeFirst(){
        if (!resultSetCommand) return false;
        return ((selectCommand) command).isBeforeFirst();
    }

    public boolean isFirst(){
        if (!resultSetCommand) return false;
        return ((selectCommand) command).isFirst();
    }

    public boolean isLast(){
        if (!resultSetCommand) return false;
        return ((selectCommand) command).isLast();
    }

    public boolean isAfterLast(){
        if (!resultSetCommand) return false;
        return ((selectCommand) command).isAfterLast();
    }

    /**
     * Unlike the position checks above, this casts without testing resultSetCommand, so it needs a
     * select-type command.
     */
    public int getCurrRowNumber(){
        return ((selectCommand) command).getCurrRowNumber();
    }

    /**
     * Returns null when the command reports no result set or when describe gives nothing for the
     * index; otherwise builds a header with rows affected and one metadata entry per column. A
     * pending cancel raises 86030 here, not the 86018 the fetch methods use.
     */
    public apiResultHeader fetchMetaData(int resultSetIndex) throws dbexcpException {
        synchronized (connection.getCommandMonitor()) {
            checkOpenForThread();
            if (handleCancel())
                throw new dbexcpException(86030);
            boolean resultSetExist = command.getResultSetExist();
            if(!resultSetExist)
                return null;

            apiResultHeader rsh = new apiResultHeader();
            rsh.setRowsAffected(command.getRowsAffected());
            rsh.setResultSetsExist(resultSetExist);
            if (rsh.getResultSetsExist()) {
                collxnIEnumerator resultSetDescription = command.describe(
                        resultSetIndex);
                if (resultSetDescription == null)
                    rsh = null;
                else {
                    while (resultSetDescription.hasMoreElements()) {
                        apiResultMetaData rs = (apiResultMetaData)
                                               resultSetDescription. nextElement();
                        rsh.addMetaData(rs);
                    }
                }
            }
            return rsh;
        }
    }



    /**
     * Needs a unisynccmdsCommand because of the cast; the rows and row ids are filled into the
     * caller's vectors, and the session's current statement is cleared even if the fetch throws.
     */
    public boolean fetchBlock(collxnVector rows, collxnVector rowIDs) throws dbexcpException {
        checkOpenForThread();
        connection.getSession().setCurrentStatement(this);
        try {
            return ((unisynccmdsCommand)command).fetchBlock(rows, rowIDs);
        } finally {
            connection.getSession().setCurrentStatement(null);
        }
    }



    /**
     * Needs a unisynccmdsCommand; returns all result headers at once from the command, without
     * taking the command monitor.
     */
    public apiResultHeader[] fetchMetaDataArray() throws dbexcpException {
        checkOpenForThread();
        return ((unisynccmdsCommand)command).fetchAllMetaData();
    }



    /**
     * The parameter array here is the caller's new row values, which hides the field of the same
     * name, so the statement's own bindings are not used or changed.
     */
    public void insertRow(apiBindParameter[] bindParameters) throws dbexcpException {
        synchronized (connection.getCommandMonitor()) {
            checkOpenForThread();
            if (handleCancel() || isResultSetInvalid())
                throw new dbexcpException(86018);

            connection.getSession().setCurrentStatement(this);
            try {
                lockTempTables();
                ((selectCommand)command).insertRow(bindParameters);
            } finally {
                connection.getSession().setCurrentStatement(null);
            }
        }
    }



    /**
     * Returns the updated row loaded into the shared result set, or null if the command gives back
     * no data.
     */
    public apiResultSet updateRow(apiBindParameter[] bindParameters) throws dbexcpException {
        synchronized (connection.getCommandMonitor()) {
            checkOpenForThread();
            if (handleCancel() || isResultSetInvalid())
                throw new dbexcpException(86018);
            apiResultSet rs = null;
            connection.getSession().setCurrentStatement(this);
            try {
                lockTempTables();

                collxnIEnumerator dataBuffer = ((selectCommand)command).
                                             updateRow(bindParameters);
                rs = buildResultSet(dataBuffer);
            } finally {
                connection.getSession().setCurrentStatement(null);
            }
            return rs;
        }
    }



    /**
     * Deletes the cursor's current row after the same cancel, validity and temp-table lock checks
     * as the other positioned operations.
     */
    public void deleteRow() throws dbexcpException {
        synchronized (connection.getCommandMonitor()) {
            checkOpenForThread();
            if (handleCancel() || isResultSetInvalid())
                throw new dbexcpException(86018);
            connection.getSession().setCurrentStatement(this);
            try {
                lockTempTables();
                ((selectCommand)command).deleteRow();
            } finally {
                connection.getSession().setCurrentStatement(null);
            }
        }
    }



    /**
     * Only checkNotClosed runs here, so the session is not bound to the thread and the command
     * monitor is not taken; this method and rowDeleted just read the cursor state.
     */
    public boolean rowUpdated() throws dbexcpException {
        checkNotClosed();
        if (handleCancel() || isResultSetInvalid())
            throw new dbexcpException(86018);
        return ((selectCommand)command).rowUpdated();
    }



    public boolean rowDeleted() throws dbexcpException {
        checkNotClosed();
        if (handleCancel() || isResultSetInvalid())
            throw new dbexcpException(86018);
        return ((selectCommand)command).rowDeleted();
    }



    /**
     * Unlike the fetch methods, this does not close the old rows with rsClear first and does not
     * set the session's current statement before asking the select command for the row again.
     */
    public apiResultSet refreshRow() throws dbexcpException {
        synchronized (connection.getCommandMonitor()) {
            checkOpenForThread();
            apiResultSet rs;
            if (handleCancel() || isResultSetInvalid())
                throw new dbexcpException(86018);

            lockTempTables();

            collxnIEnumerator dataBuffer = ((selectCommand)command).refreshRow();
            rs = buildResultSet(dataBuffer);
            return rs;
        }
    }



    /**
     * Copies the command's affected-row count; executeCommand calls it after DML and DDL and then
     * adds the same count to the transaction's update count.
     */
    public void setRowCount() throws dbexcpException {
        checkNotClosed();
        rowCount = command.getRowsAffected();
    }



    public void setToRow(int rowNum) throws dbexcpException {
        checkNotClosed();
        ((selectCommand)command).setToRow(rowNum);
    }



    /**
     * Does nothing for commands that are not select-type, so it can be called whatever was
     * compiled.
     */
    public void clearRowCache() {
        if (command.getCommandId() == 1 ||
            command.getCommandId() == 30 ||
            command.getCommandId() == 31) {
            ((selectCommand)command).clearRowCache();
        }
    }

    /**
     * Builds a fresh result set each call, separate from the shared one; each value is cast to
     * String, and null or empty input gives a result set with no data added.
     */
    public apiResultSet getOutputParamResultSet(Object[] outputParams) throws dbexcpException {
        checkNotClosed();
        apiResultSet rs = new apiResultSet(this);
        if (outputParams !=null && outputParams.length > 0) {
            for (int i=0; i<outputParams.length; i++) {
                rs.addData(new dtString((String)outputParams[i]));
            }
        }
        return rs;
    }


    public String getSQLString() {
        return sqlString;
    }


    /**
     * Checks the statement first, so it throws once the statement is closed; releaseResources
     * depends on running before close sets the closed flag.
     */
    public void clearBindParameters() throws dbexcpException {
        checkNotClosed();
        clearBindValues();
    }



    public boolean survivesCommit() {
        return survivesCommit;
    }



    public boolean isNewUnisyncCommand() throws dbexcpException {
        return newUnisyncCommand;
    }

    

    public boolean getReturnGeneratedKeys() {
        return returnGeneratedKeys;
    }



    public void setReturnGeneratedKeys(boolean returnGeneratedKeys) {
        this.returnGeneratedKeys = returnGeneratedKeys;
    }



    public apiResultMetaData getIdentityColumnMD() {
        return identityColumnMD;
    }



    public collxnVector getGeneratedKeys() {
        return generatedKeys;
    }



    /**
     * False before compile and after releaseResources, when no command is held.
     */
    public boolean isResultSetExist() throws dbexcpException {
        return (command == null) ? false : command.getResultSetExist();
    }



    public void condCommit(apiStatement stmt) throws dbexcpException {
        checkNotClosed();
        connection.autoCommitIfNeeded(stmt);
    }



    /**
     * Only the connection is checked, not the closed flag, so executeCommand can still roll back
     * after a failure.
     */
    public void condRollback() throws dbexcpException {
        connection.validate();
        connection.rollbackIfAutoCommit();
    }



    /**
     * Gives 0 for commands that are not select-type.
     */
    public int getCursorType() {
        int cursorType = 0;
        if (command.getCommandId() == 1 ||
            command.getCommandId() == 30 ||
            command.getCommandId() == 31)
            cursorType = ((selectCommand)getCommand()).getCursorType();
        return (cursorType);
    }



    public void setQueryTimeout(int timeOut) {
        queryTimeout = timeOut;
    }



    public int getQueryTimeout() {
        return queryTimeout;
    }



    public int getCommandId() {
        return command.getCommandId();
    }



    public commandInterface getCommand() {
        return command;
    }


    public int getMarkerListSize() {
        return command.getMarkerListSize();
    }



    /**
     * Pre-increments, so the first call after execute moves from index 0 and returns 1.
     */
    public int getMoreResults() {
        return ++resultSetIndex;
    }
    
    
    
    /**
     * Advances the same counter as getMoreResults but returns nothing, so calling both moves the
     * index twice.
     */
    public void getResultSet() {
        // increment a counter to know which of the resultsets 
        // the user has closed   
        resultSetIndex++;       
    }
    
    
    
    public int getResultSetCount() throws dbexcpException {
        return command.getResultSetCount();
    }



    public int getRowCount() {
        return rowCount;
    }



    /**
     * Closes without dropping the reference, so ensureResultSet later reuses this object.
     */
    public void rsClear() {
        
        if (resultSet != null) {
            
            resultSet.close();
        }
    }



    /**
     * False when no result set has been made yet.
     */
    public boolean isResultSetInvalid() {
        if (resultSet != null)
            return resultSet.isInvalid();
        return false;
    }


    public void rsNull() {
        resultSet = null;
    }     
    


    /**
     * Ignored once the statement is closed or when the index is not the current one; an invalid or
     * missing result set is left alone, so closing twice does nothing the second time.
     */
    public void closeResultSet(int index) throws dbexcpException {
        if(!closed) {
            // check if connection is closed
            connection.validateAndSetSessionForThread();

            // only the resultset the counter points to is closed
            if (index == resultSetIndex) {
               // close the resultset if it is present and still valid
               if((resultSet != null) && !resultSet.isInvalid()) {
                   resultSet.close();
                   // now check if the last resultset has been closed
                   if (index >= (resultSetCount-1)) {
                       // Command resources are released before the conditional commit, so the
                       // commit happens after the cursor has stopped reading.
                       releaseCommandResources();
                       condCommit(this);
                   }
               }
            }
        }
    }



    public boolean getCancelFlag() {
        return cancelFlag;
    }



    /**
     * Because execute and compile both reset the flag at their start, a cancel raised before
     * either runs has no effect; one raised during execution is acted on in executeCommand's
     * finally block.
     */
    public void cancel() throws dbexcpException {

        /* store the cancel request in a flag; the executing thread will return
           from the command early */

        cancelFlag = true;
    }



    public boolean isClosed() {
        return closed;
    }



    /**
     * Safe to call repeatedly: after the first close the closed flag makes later calls do nothing.
     * Resources are released before closed is set, because clearBindParameters refuses to run on a
     * closed statement.
     */
    public void close() throws dbexcpException {
        synchronized (connection.getCommandMonitor()) {
            // don't reclose
            if (!closed) {
                // check if connection is closed
                connection.validateAndSetSessionForThread();
                releaseResources();

                connection.removeStatement(this);
                closed = true;
            }
        }
    }



    /**
     * Does nothing when no command is held. Bindings are cleared before clearCommand, because
     * clearBindValues tells the command to drop its bind data and needs it still present.
     */
    public void releaseResources() throws dbexcpException {
        // release resources held by this statement (e.g.result set)
        if (command != null) {
            if (resultSet != null)
                resultSet.close();
            releaseCommandResources();
            clearBindParameters();
            clearCommand();
        }
    }
    
    

    /**
     * For a snapshot select whose current transaction is in state 2, the result set stays open and
     * the temp-table lock is put off until the next cursor operation; otherwise a valid result set
     * is closed and the command's resources released.
     */
    void releaseResultSet() throws dbexcpException {
        // a snapshot cursor keeps its resultset; its temp tables get locked later
        if(snapshotCursor && resultSetCommand) {
            transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
            // the txn may have been ended by commit or rollback -> but the statement
            // may not have been closed
            if((txn !=null && txn.getTRNState() == 2)) {
                // set the flag saying temp tables need to be locked
                tempTableLockPending = true;
                return;
            }
        } 
        
        if(resultSet != null && !resultSet.isInvalid()) {
            resultSet.close();
            releaseCommandResources();
        }
    }



    /**
     * Answers true at most once per cancel request: it closes the result set, releases command
     * resources and clears the flag, so the next check answers false.
     */
    boolean handleCancel() throws dbexcpException {
        boolean cancelled = false;
        if (getCancelFlag()) {

            /*
               either the user requested a cancel of a previously
               executed command or a thread stopped the last operation;
               if cancel flag seen, clear the result set and return early;
               a new execute resets the cancel flag for subsequent cancel() calls
             */

            // clear the result set if there is one
            if (resultSet != null)
                resultSet.close();

            // need to release command resources
            releaseCommandResources();

            // reset the flag
            resetCancelFlag();
            cancelled = true;

        }
        return cancelled;
    }



    boolean isResultSetCommand() {
        return resultSetCommand;
    }



    /**
     * Returns a still-held cache entry when the statement is collected without being closed.
     */
    protected void finalize() {
        if (cachedEntry != null)
            cachedEntry.close();
    }

    /**
     * Runs the compiled command once, doing the setup and follow-up for its kind. The connection
     * use count is raised for the length of the call, a transaction is started for DQL and DDL,
     * and cursor type and bindings are applied before the command runs. Afterwards generated keys
     * are read, DML and DDL row counts are recorded and committed, and select-type and returnf
     * commands get a result set. Any dbexcpException rolls back when auto-commit applies and is
     * rethrown.
     */
    private void executeCommand(int resultSetType) throws dbexcpException {

        resetCancelFlag();
        try {
            // Paired with the decrement in the finally block, so the count is restored on every
            // exit, including the early return on shutdown.
            connection.adjustUseCount(1);
            boolean isDql = command instanceof commandDMLDQL;
            boolean isDml = command instanceof commandDML;
            boolean isDdl = command instanceof commandDDL;

            // Only DQL and DDL commands get this conditional transaction start here; other
            // commands run without it.
            if (isDql || isDdl)
                transxnManager.getTxnManager().condStartTransaction();

            // keep track of rows affected
            rowCount = 0;
            resultSetIndex = 0;
            resultSetCount = 0;
            // A nonzero type sets the cursor type on select-type commands; masking with 0xf00
            // keeps only those bits, so 0x2A3 gives 0x200, which is 512, and marks the cursor as a
            // snapshot.
            if (resultSetCommand && resultSetType != 0) {
                ((selectCommand)getCommand()).
                setCursorType(resultSetType);
                // cursor type bits that mark a snapshot cursor
                if((resultSetType & 0xf00) == 512)
                    snapshotCursor = true;
            }

            //execute command with the user bind datas
            if (bindParameters != null &&
                command.getCommandId() != 43) {
                // Commands with id 43 are not bound here, although they are handled as inserts for
                // generated keys below.
                command.bind(bindParameters);
            }

            // prepare structures to receive generated keys, if requested
            generatedKeys.removeAllElements();
            // Insert commands (ids 2 and 43) fill the statement's key vector while running and are
            // told whether the caller wants the keys.
            if (command.getCommandId() == 2 ||
                        command.getCommandId() == 43) {
                ((insertCommand) command).setGeneratedKeys(generatedKeys);
                ((insertCommand) command).setReturnGeneratedKeys(
                        returnGeneratedKeys);
            }


            // begin executing command;
            // as command executes, it may fill in a result set
            // which may be obtained using getResultSet()
            connection.getSession().setCurrentStatement(this);
            
            command.execute();

            // When the database is shutting down, the rest is skipped; the finally block still
            // restores the use count and clears the current statement.
            if (sessionManager.getCurrentDatabase().isShutdownCalled())
                return;
            
            // read generated keys, if requested
            if (command.getCommandId() == 2 ||
                        command.getCommandId() == 43) {
                // The last key collected becomes the connection's last identity value, so with
                // keys 5, 6 and 7 the value is 7; the vector is then detached from the command.
                if (!generatedKeys.isEmpty()) {
                    identityColumnMD =
                            ((insertCommand) command).getIdentityColumnMD();
                    connection.setLastIdentityVal( (dtNumber) generatedKeys.
                                                  lastElement());
                }
                ((insertCommand) command).setGeneratedKeys(null);
            }
            
            //set rowCount
            if (isDml || isDdl) {
                // Commands 33 and 17 are not auto-committed here; all other DML and DDL go through
                // condCommit, and their row count is added to the current transaction when there
                // is one.
                setRowCount();
                resultSetCount = command.getResultSetCount();
                if (command.getCommandId() != 33 &&
                        command.getCommandId() != 17)
                    condCommit(this);

                // increment txn update count
                transxnBase txn = transxnManager.getTxnManager().
                                  getCurrentTransaction();

                if (txn != null)
                    txn.incrementUpdateCount(rowCount);
            } else if ((command.getCommandId() == 1) ||
                       (command.getCommandId() == 30 ||
                        command.getCommandId() == 31 ||
                        command.getCommandId() == 25)) {
                // Select-type and returnf commands get their result set created or made valid
                // again, so fetches have somewhere to put rows.
                ensureResultSet();
                resultSetCount = command.getResultSetCount();
            }
        } catch (dbexcpException e) {
            condRollback();
            throw e;
        } finally {
            connection.adjustUseCount( -1);
            // Runs after success or failure, so a cancel raised during execution closes the result
            // set and releases command resources as soon as the command returns.
            handleCancel();
            session sess = connection.getSession();
            if (sess!=null)
                sess.setCurrentStatement(null);
        }
    }



    /**
     * Releases each bound value but leaves the array slots as they are, then asks the command to
     * drop the copy it took in bind.
     */
    private void clearBindValues() throws dbexcpException {
        if (bindParameters == null)
            return;
        int length = bindParameters.length;

        for (int i = 0; i < length; i++) {

            apiBindParameter p = (apiBindParameter)bindParameters[i];
            if (p != null)
                p.releaseResources();

            p = null;
        }
        // notify command (past bind) to clear its copy of the
        // bind parameters
        if (command != null)
            command.clearBindData();
    }



    private void resetCancelFlag() {
        cancelFlag = false;
    }



    /**
     * Reuses the existing object and only marks it valid again, so references handed out earlier
     * now see the new rows.
     */
    private void ensureResultSet() throws dbexcpException {
        if (resultSet == null)
            resultSet = new apiResultSet(this);
        else
            resultSet.setInvalid(false);
    }
    
   

    private void setCachedEntry(apiCachedEntry cacheEntry) {
        cachedEntry = cacheEntry;
    }



    /**
     * Adds the data of each expression in the enumerator to the shared result set and then
     * releases the enumerator; null input returns null, while an empty enumerator returns the
     * result set with no rows added.
     */
    private apiResultSet buildResultSet(collxnIEnumerator outputData) throws dbexcpException {
        boolean found = false;
        if (outputData != null) {
            while (outputData.hasMoreElements()) {
                dtInterface data = ((expBase)outputData.nextElement()).getData();
                resultSet.addData(data);
            }
            outputData.releaseResources();
            found = true;
        }
        return found ? resultSet : null;
    }
    


    /**
     * Wraps each value, cast to String, as a dtString in the shared result set; null or empty
     * input returns null.
     */
    private apiResultSet buildResultSetFromValues(Object[] outputData) throws dbexcpException {
        boolean found = false;
        if (outputData != null && outputData.length > 0) {
            for (int i=0; i<outputData.length; i++) {
                resultSet.addData(new dtString((String)outputData[i]));
            }
            found = true;
        }
        return found ? resultSet : null;
    }
    
    

    /**
     * Runs only while a lock is pending: it starts a transaction if needed, locks the select's
     * tables and checks consistency, then locks every temp table of the session in the new
     * transaction with mode 6. The pending flag is cleared last, so if a lock throws the next
     * operation tries again.
     */
    private void lockTempTables() throws dbexcpException {
        // if it is a snapshot cursor and txn was ended by commit
        if (tempTableLockPending == true) {
            // we need to start another transaction before we do anything
            transxnManager.getTxnManager().condStartTransaction();
            // lock consistency for selectobj and tablespaces
            ((selectCommand)command).lockTablesAndCheckConsistency(true);
            // get the new txn
            transxnBase newTxn = transxnManager.getTxnManager().getCurrentTransaction();
            // obtain session temptablelist
            collxnIEnumerator tempTableEnum = connection.getSession().getTempTableList();

            while (tempTableEnum.hasMoreElements()) {
                tableITempTable obj = (tableITempTable)tempTableEnum.nextElement();
                obj.lockTable(newTxn, (byte) 6);
            }
            // no longer pending
            tempTableLockPending = false;
        }
    }



    private void releaseCommandResources() throws dbexcpException {
        if (command != null)
            command.releaseResources();
    }



    /**
     * The cache entry is closed and dropped before the command is nulled, so a cached command is
     * never held without its entry.
     */
    private void clearCommand() throws dbexcpException {
        if (cachedEntry != null) {
            cachedEntry.close();
            cachedEntry = null;
        }
        
        command = null;
    }



    /**
     * Validates the connection only; unlike checkOpenForThread it does not bind the session to the
     * calling thread.
     */
    private void checkNotClosed() throws dbexcpException {

        // check if connection is closed
        connection.validate();

        if (closed)
            throw new dbexcpException(86005);
    }



    /**
     * Binds the connection's session to the calling thread as well as validating it, then refuses
     * with 86005 if the statement is closed.
     */
    private void checkOpenForThread() throws dbexcpException {
        connection.validateAndSetSessionForThread();
        if (closed)
            throw new dbexcpException(86005);

    }
}
