/*
 * Compiles one SQL text into a command, runs it, and passes its rows to callers through a single
 * reused apiResultSet. Compile, execute and the fetches take the connection's command monitor and
 * bind the session to the current thread. doCompile may take the command from apiCache under a key
 * of user name and SQL, and doExecute compiles again when there is no command, the shared DDL
 * counter has moved, or the cached entry is invalid. Execution starts a transaction for DML and
 * DDL, binds parameters, runs the command and counts definition changes; it then records the row
 * count and conditionally commits, or creates the result set. m_FlagMonitor guards the
 * database-access flag and the scan release, so a cancel from another thread releases the scan at
 * once only when no access is running; otherwise processCancel acts on it at the next check.
 */
package com.taldevex.api;

import com.taldevex.call.callCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.command.commandDML;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.command.commandInterface;
import com.taldevex.commit.commitCommand;
import com.taldevex.compile.compileMain;
import com.taldevex.connect.connectCommand;
import com.taldevex.dconnect.dconnectCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expBase;
import com.taldevex.returnf.returnfCommand;
import com.taldevex.rollback.rollbackCommand;
import com.taldevex.rsavept.rsaveptCommand;
import com.taldevex.savept.saveptCommand;
import com.taldevex.select.selectCommand;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

public class apiStatement {

    private apiConnection  m_Connection;            // Associated Connection object

    private commandInterface m_Command;             // commandInterface object

    private apiBindParameter m_BindData[];         // Array of parameters to bind

    private int              m_RowCount;            // Rows affected

    private int              m_TotalRowsAffected;   // Overall rows

    private boolean          m_survivesCommit;

    private apiResultSet    m_rs;                 // ResultSet

    private boolean 	     m_isClosed;            // Boolean on statement close

    private boolean          m_IsPreparedStmt;      // Parameter-ized SQL

    /**
     * True from execute until the command's scan is released; isResultSetInvalid reads it.
     */
    private boolean          m_ScanFlag = false;    // Flag to indicate useage

    private boolean          m_SelFlag;             // IsSelectSQL?

    private apiCachedEntry  m_cachedPS = null;     // cached prepared statement

    /**
     * User name, a space, then the SQL text, so the same text compiled by two users gives two
     * cache entries.
     */
    private String m_SQLKey;

    /**
     * Kept so doExecute can compile the statement again after a DDL or an invalidated cache entry.
     */
    private String m_SQL;

    // DDL statements that changed definitions, or rolled such a change back, so far, and how many
    // when this statement was compiled.
    static volatile int m_ddlCount = 0;
    /**
     * Snapshot of m_ddlCount taken at compile; doExecute recompiles when the two differ.
     */
    private int m_compiledDdlCount;

    /**
     * Decided at each compile from the session's caching switch and apiCache's global switch.
     */
    private boolean m_useCache = false;

    /**
     * Index of the current result set: reset to 0 by execute, advanced by getMoreReuslts and
     * getResultSet.
     */
    private int m_ResultSetIndex = 0;

    private int m_ResultCount;                     // Resultset Count for current Cursor statement.

    /**
     * Set by cancel, possibly from another thread; cleared by releaseResources, by compile, and by
     * execute for prepared statements.
     */
    private boolean m_CancelFlag;

    /**
     * True while a compile, execute or fetch is running; written only under m_FlagMonitor.
     */
    private boolean m_DBAccessFlag;

    private Object m_FlagMonitor = new Object();

    /**
     * When false, doCompile never reads or writes apiCache.
     */
    private boolean m_cacheAvailable = true;

    /**
     * The statement registers itself with the connection; m_BindData stays null until a compile
     * sizes it.
     */
    public apiStatement(apiConnection connection,
                        boolean isPreparedStmt, boolean cacheAvailable) {
        m_Connection      = connection;
        m_Command         = null;
        m_BindData        = null;
        m_RowCount        = 0;
        m_TotalRowsAffected = 0;
        m_IsPreparedStmt  = isPreparedStmt;
        m_rs              = null;
        m_isClosed        = false;

        m_Connection.addSQLStatement(this);
        m_cacheAvailable = cacheAvailable;
    }

    /**
     * The parameter's position indexes m_BindData directly, so it must be below the marker count
     * of the compiled command. A parameter already bound there releases its resources first.
     */
    public void bind(apiBindParameter param) throws dbexcpException {

        apiBindParameter pData = m_BindData[param.getPosition()];
        if (pData != null) {
            pData.releaseResources();
        }
        m_BindData[param.getPosition()] = param;
    }

    /**
     * Clears the cancel flag first, so each cancel is acted on once. With no command it does
     * nothing more; otherwise it releases the scan, closes the result set and releases every bound
     * parameter.
     */
    public void releaseResources() throws dbexcpException {

        clearCancelFlag();

        if (m_Command != null) {
            scanReleaseResources();

            if (m_rs != null)
                m_rs.close();

            clearBindData();
        }
    }

    /**
     * The flag is set before the monitor is taken; if an access is running, that access's
     * processCancel releases the resources when it finishes.
     */
    public void cancel() throws dbexcpException {

        m_CancelFlag = true;

        synchronized(m_FlagMonitor) {
            if (!getDBAccessFlag()) {
                this.scanReleaseResources();
            }
        }
    }

    /**
     * Only the first call does anything; later calls find m_isClosed set.
     */
    public void close() throws dbexcpException {

        if (!m_isClosed) {
            releaseResources();

            planReleaseResources();
            m_Connection.removeSQLStatement(this);

            m_isClosed = true;
        }
    }

    public void compile(String SQLString) throws dbexcpException {
        // Compiling starts the session's transaction for its catalog look-ups, so it is serialized
        // with executions on the command monitor.
        synchronized (m_Connection.getCommandMonitor()) {
            doCompile(SQLString);
        }
    }

    /**
     * Flagged as database access for its whole run, so a concurrent cancel defers releasing the
     * scan.
     */
    private void doCompile(String SQLString) throws dbexcpException {

        m_Connection.validateAndSetSessionForThread();
        clearCancelFlag();
        try {
            setDBAccessFlag(true);

            // The previous command and its cached entry are released before being replaced.
            if (m_Command != null) {
               releaseResources ();
               planReleaseResources();
            }

            boolean cacheEntryFound = false;
            m_SQL = SQLString;
            m_SQLKey = new StringBuffer().append(m_Connection.getSession().getUserName()).
                            append(" ").append(SQLString).toString();

            if (m_cacheAvailable) {
                // Caching needs both the session and the global switch on.
                m_useCache = ((m_Connection.getSession().isSQLCachingOn()) &&
                                                        apiCache.isCachingOn());
                if (m_useCache) {
                    apiCachedEntry cacheEntry = apiCache.get(m_SQLKey);
                    if (cacheEntry != null) {
                        m_Command = cacheEntry.getCmdInterface();
                        m_cachedPS = cacheEntry;
                        cacheEntryFound = true;
                    }
                }
            }

            if (! cacheEntryFound) {
                compileMain compiler = new compileMain(SQLString);
                m_Command = compiler.compile();
            }
            m_compiledDdlCount = m_ddlCount;

            m_SelFlag = (m_Command.getCommandId() == commandConstants.SELECT);

            int bindSize = m_Command.getMarkerListSize();
            // One slot per parameter marker; null when the statement has none.
            m_BindData = ((bindSize == 0) ? null : new apiBindParameter[bindSize]);
            if (m_useCache) {
                // COMMIT and ROLLBACK turn session caching back on, and COMMIT also clears
                // apiCache; any other DDL turns session caching off and marks the cache to be
                // cleared. Other commands newly compiled are put into the cache.
                if (m_Command instanceof commandDDL) {
                    if ((m_Command instanceof commitCommand) || (m_Command instanceof rollbackCommand)) {
                        m_Connection.getSession().setClearSQLCache(false);
                        m_Connection.getSession().setSQLCaching(true);
                        if (m_Command instanceof commitCommand)
                            apiCache.clear(false);
                    } else {
                        m_Connection.getSession().setClearSQLCache(true);
                        m_Connection.getSession().setSQLCaching(false);     // disable caching
                    }
                } else  {
                    if (!cacheEntryFound)
                        m_cachedPS = apiCache.put(m_SQLKey, m_Command);
                }
            }
        } finally {
            setDBAccessFlag(false);
        }
    }

    public boolean isResultSetExist() throws dbexcpException {
        return ((m_Command == null) ? false : m_Command.getResultSetExist());
    }

    /**
     * Delegates the conditional commit to the connection.
     */
    public void condCommit(apiStatement stmt) throws dbexcpException {
        m_Connection.condCommit(stmt);
    }

    /**
     * Refuses only when there is no command and also no SQL or a closed statement; a statement
     * with SQL but no command is compiled again in doExecute.
     */
    public void execute() throws dbexcpException {

        if ((m_Command == null) && ((m_SQL == null) || m_isClosed)) {
           throw new dbexcpException(dbexcpException.dbexcpNoValidConnectionHandle);
        }

        synchronized (m_Connection.getCommandMonitor()) {
            doExecute();
        }
    }

    /**
     * Executes the statement and, for selects, sets the maximum rows and cursor type,
     * optionally fetching the first row right away.
     */
    public void execute(int fetchType, boolean optimizeFlag, int resultSetType)
                                                            throws dbexcpException {
        // resultSetType is passed to setMaxRows and fetchType to setCursorType.
        execute();
        if (m_Command instanceof selectCommand) {
            clearCancelFlag();
            ((selectCommand)getCommandType()).setMaxRows(resultSetType);
            ((selectCommand)getCommandType()).setCursorType(fetchType);
            if (optimizeFlag == true) {
                fetchAbsoluteRow(m_ResultSetIndex, -2147483647);
            }
        }
    }

    private void doExecute() throws dbexcpException {

        m_Connection.validateAndSetSessionForThread();
        if (m_IsPreparedStmt) {
            clearCancelFlag();
        }
        // A DDL has run since the compile (cached or not, committed or not), or that compile failed
        // and left no command: it is compiled again from its SQL, keeping the values bound.
        if ((m_Command == null) || (m_compiledDdlCount != m_ddlCount)
                || ((m_cachedPS != null) && m_cachedPS.isInvalid())) {
            // compile gives m_BindData a new empty array, so the bound values are saved and put
            // back. planReleaseResources drops the command first, so doCompile does not call
            // releaseResources, which would release these parameters.
            apiBindParameter binds[] = m_BindData;
            planReleaseResources();
            // Re-enters the command monitor that execute already holds; Java monitors are
            // reentrant.
            compile(m_SQL);
            m_BindData = binds;
        }
        try {
            // Raised for the length of the execution and lowered in the finally block.
            m_Connection.incDecExecCount(1);      // count start for stmt.
            setDBAccessFlag(true);      // mark stmt as 'running'

            if ((m_Command instanceof commandDMLDQL) || (m_Command instanceof commandDDL)) {
                transxnManager.getTxnManager().condStartTransaction();
            }
            // Counters from any previous execution are reset before the command runs.
            m_RowCount         = 0;
            m_TotalRowsAffected= 0;
            m_ResultSetIndex   = 0;
            m_ResultCount      = 0;
            m_SelFlag          = false;

            if (m_BindData != null) {
                m_Command.bind(m_BindData);
            }

            m_ScanFlag  = true;

            // Command and transaction are captured before execution, since a statement that ends
            // its connection leaves no session to ask afterwards.
            commandInterface command = m_Command;
            transxnBase transaction = m_Connection.getSession().getCurrentTransaction();
            m_Command.execute();
            // COMMIT, SAVEPOINT, RELEASE, CONNECT and DISCONNECT change no definitions; any other
            // DDL marks its transaction as altering them (as CREATE INDEX does), so that a rollback
            // of it, this ROLLBACK or Connection.rollback, moves the count too.
            if (command instanceof rollbackCommand) {
                // A ROLLBACK moves the counter only when its transaction had changed definitions.
                if (transaction.getAlterFlag()) m_ddlCount++;
            } else if ((command instanceof commandDDL) && !(command instanceof commitCommand)
                    && !(command instanceof saveptCommand) && !(command instanceof rsaveptCommand)
                    && !(command instanceof connectCommand) && !(command instanceof dconnectCommand)) {
                transaction.setAlterFlag(true);
                m_ddlCount++;
            }

            // A statement that ended its own connection (DISCONNECT, DROP DATABASE) was closed
            // with it; it keeps its command for its counts and has nothing left to commit.
            if (m_Connection.getSession() == null) {
                m_Command = command;
                return;
            }

            if ((m_Command instanceof commandDML) || (m_Command instanceof commandDDL)) {
                // The row count is recorded before the conditional commit.
                setRowCount();
                m_ResultCount = m_Command.getResultSetCount();
                condCommit(this);
            } else if ((m_Command instanceof selectCommand) ||
                                (m_Command instanceof callCommand) ||
                                        (m_Command instanceof returnfCommand)) {
                m_SelFlag = (m_Command.getCommandId() == commandConstants.SELECT);
                // Reuses the existing result set object if there is one.
                createRs();

                m_ResultCount = m_Command.getResultSetCount();
            }
        } catch (dbexcpException e) {
            // A failed statement ends its auto-commit transaction, as a successful one does.
            m_Connection.rollbackIfAutoCommit();
            throw e;
        } finally {
            // processCancel here acts on a cancel that arrived while this execution had database
            // access.
            m_Connection.incDecExecCount(-1);

            setDBAccessFlag(false);    // mark stmt as 'done'

            processCancel();
        }
    }

    // returns 'current' row.
    public apiResultSet fetchAbsoluteRow(int fetchType, int idx) throws dbexcpException {
        synchronized (m_Connection.getCommandMonitor()) {
            return doFetchAbsoluteRow(fetchType, idx);
        }
    }

    /**
     * Fails when a cancel is pending or a commit released the select's scan. The previous row is
     * cleared before the new one is filled into the same apiResultSet. A call returns its out
     * parameters, a function call its return row, and a select the fetched row; any other command
     * gives null.
     */
    private apiResultSet doFetchAbsoluteRow(int fetchType, int idx) throws dbexcpException {

        collxnIEnumerator rsEnum;
        apiResultSet resultSet = null;

        m_Connection.validateAndSetSessionForThread();
        
        if (processCancel() || isResultSetInvalid()) {
            throw new dbexcpException(dbexcpException.dbexcpInvalidatedResultSet);
        }

        // Counted in use while it fetches, so that a statement a routine runs for a row does not
        // commit and close this cursor.
        m_Connection.incDecExecCount(1);
        try {
            setDBAccessFlag(true);
            rsClear();
            createRs();

            if (! (m_Command instanceof selectCommand)) {
                if (m_Command instanceof callCommand)
                    resultSet = generateResultSet (((callCommand)m_Command).getRoutine().getProcedureOutParams());
                else if (m_Command instanceof returnfCommand)
                    resultSet = generateResultSet(((returnfCommand)m_Command).getReturnRow());

            } else {
                rsEnum =  ((selectCommand)m_Command).fetchAbsoluteRow(fetchType, idx);
                resultSet = generateResultSet(rsEnum);
            }
        } finally {
            m_Connection.incDecExecCount(-1);
            setDBAccessFlag(false);
        }
        return resultSet;
    }

    public apiResultSet fetchRelativeRow(int fetchType, int idx) throws dbexcpException {
        synchronized (m_Connection.getCommandMonitor()) {
            return doFetchRelativeRow(fetchType, idx);
        }
    }

    private apiResultSet doFetchRelativeRow(int fetchType, int idx) throws dbexcpException {

        collxnIEnumerator rsEnum;
        apiResultSet resultSet = null;

        m_Connection.validateAndSetSessionForThread();

        if (processCancel() || isResultSetInvalid()) {
            throw new dbexcpException(dbexcpException.dbexcpInvalidatedResultSet);
        }

        m_Connection.incDecExecCount(1);
        try {
            setDBAccessFlag(true);
            rsClear();
            createRs();

            if (! (m_Command instanceof selectCommand)) {
                if (m_Command instanceof callCommand)
                    resultSet = generateResultSet(((callCommand) m_Command).getRoutine().getProcedureOutParams());
                else if (m_Command instanceof returnfCommand)                    
                    resultSet = generateResultSet(((returnfCommand)m_Command).getReturnRow());
            }
            else {
                rsEnum = ((selectCommand)m_Command).fetchRelativeRow( fetchType, idx);
                resultSet = generateResultSet(rsEnum);
            }
        } finally {
            m_Connection.incDecExecCount(-1);
            setDBAccessFlag(false);
        }
        return resultSet;
    }

    // non-specification methods.

    /**
     * Checks whether the result-set is before the first row for
     * a selectCommand object.
     */
    public boolean isBeforeFirst() {
        if (getCommandId() != commandConstants.SELECT)
            return false;

        return (((selectCommand) m_Command).isBeforeFirst());
    }

    /**
     * Checks whether the result-set's first row is the
     * forward-result-set's 'current' row for a selectCommand Object.
     */
    public boolean isFirst() {
        if (getCommandId() != commandConstants.SELECT)
            return false;

        return (((selectCommand) m_Command).isFirst());
    }

    /**
     * Checks whether the result-set's last row is the
     * forward-result-set's 'current' row for a selectCommand Object.
     */
    public boolean isLast() {
        if (getCommandId() != commandConstants.SELECT)
            return false;

        return (((selectCommand) m_Command).isLast());
    }

    /**
     * Checks whether the result-set's'current row is
     * beyond the last row in the result-set for selectCommand Object.
     */
    public boolean isAfterLast() {
        if (getCommandId() != commandConstants.SELECT)
            return false;

        return (((selectCommand) m_Command).isAfterLast());
    }

    /**
     * Gets the current row number of the selectCommand Object.
     */
    public int getCurrRowNumber() {
        // Unlike the checks above, this casts without checking the command id, so it needs a
        // select command.
        return (((selectCommand) m_Command).getCurrRowNumber());
    }

    /**
     * Without result sets the header carries only the update count. Returns null when describe
     * gives nothing for this pass.
     */
    public apiResultHeader fetchMetaData(int passNum) throws dbexcpException {

        if (processCancel()) {
            throw new dbexcpException(dbexcpException.dbexcpCancelled);
        }

        boolean resultSetsExist = m_Command.getResultSetExist();

        collxnIEnumerator mdEnum = null;
        apiResultHeader resultHdr = new apiResultHeader();
        m_TotalRowsAffected = m_Command.getRowsAffected();

        resultHdr.setResultHeaderCount(m_TotalRowsAffected);
        resultHdr.setResultSetsExist(resultSetsExist);

            if (resultHdr.getResultSetsExist()) {
                mdEnum = m_Command.describe(passNum);
                if (mdEnum == null) {
                    resultHdr = null;
                } else {
                    while (mdEnum.hasMoreElements()) {
                        apiResultMetaData resultMD = (apiResultMetaData)mdEnum.nextElement();
                        resultHdr.setResultMetaData(resultMD);
                    }
                }
            }
        return resultHdr;
    }

    public int getCommandId()  { return m_Command.getCommandId(); }

    public commandInterface getCommandType()  { return m_Command; }

    public int getMarkerListSize() { return m_Command.getMarkerListSize(); }

    /**
     * Pre-increment returns the new index: from 0 it returns 1.
     */
    public int getMoreReuslts()  { return ++m_ResultSetIndex; }

    public void getResultSet() { m_ResultSetIndex++; }

    public int getResultSetCount() throws dbexcpException { return m_Command.getResultSetCount(); }

    public int getRowCount()   { return m_RowCount; }

    public boolean isClosed() { return m_isClosed; }

    public boolean isSelect() { return m_SelFlag; }

    // A commit (another statement's auto-commit) released the select's scan under its result set.
    public boolean isResultSetInvalid() { return (m_Command instanceof selectCommand) && !m_ScanFlag; }

    /**
     * Drops the command, so the next execute compiles again from m_SQL.
     */
    public void planReleaseResources() throws dbexcpException {

        if (m_cachedPS != null) {
            m_cachedPS.close();
            m_cachedPS = null;
        }
        m_Command = null;
    }

    public void rsClear() {
        if (m_rs != null) m_rs.clear();
    }

    /**
     * count is the index of the result set being closed. With m_ResultCount 3, a count of 2 or
     * more releases all resources and conditionally commits.
     */
    public void rsClose(int count) throws dbexcpException {
        if (count == m_ResultSetIndex) {
            m_rs.close();
        }
        if (count >= (m_ResultCount - 1)) {
            releaseResources();
            condCommit(this);
        }
    }

    public void setRowCount() throws dbexcpException {
        m_RowCount = m_Command.getRowsAffected();
    }

    public void scanReleaseResources() throws dbexcpException {
        // checked again under the monitor so the scan is released only once.

        if (m_ScanFlag) {
            synchronized(m_FlagMonitor) {
                if (m_ScanFlag) {
                    m_Command.releaseResources();
                    m_ScanFlag = false;
                }
            }
        }
    }

    // release the current scan once all result sets have been consumed.
    void clear ()  throws dbexcpException {

        if ((m_ResultSetIndex - 1) >= m_Command.getResultSetCount()) {
            scanReleaseResources();
        }
    }

    /**
     * Prepared statements only release their resources so they can run again; plain statements are
     * closed.
     */
    void condClose() throws dbexcpException {
        if (m_IsPreparedStmt) {
            releaseResources();
        } else {
            close();
        }
    }

    /**
     * releaseResources clears the flag, so this returns true once per cancel.
     */
    boolean processCancel() throws dbexcpException {
        if (m_CancelFlag) {
            releaseResources();  // release the resources.
            return (true);
        } else  {
            return (false);
        }
    }

    /**
     * Closes the cached entry if the statement was never closed.
     */
    protected void finalize( ) {
        if (m_cachedPS != null) {
            m_cachedPS.close();
        }
    }

    // clears all bind parameters for a given statement.
    public void clearBindParameters() throws dbexcpException {
        clearBindData();
        if (m_BindData != null) {
            m_BindData = new apiBindParameter[m_BindData.length];
        }
    }

    public void clearBindData() throws dbexcpException {

        if (m_BindData == null) {
            return;
        }
        int bindDataSz = m_BindData.length;
        for (int i = 0; i<bindDataSz; i++) {
            apiBindParameter pData = m_BindData[i];
            if (pData != null) {
                pData.releaseResources();
            }

            pData  = null;
        }
    }

    private void clearCancelFlag() {
        m_CancelFlag = false;
    }

    private void createRs() throws dbexcpException {
        if (m_rs == null) {
            m_rs = new apiResultSet(this);
        }
    }

    private boolean getDBAccessFlag() {
        return m_DBAccessFlag;
    }

    private void setCached(apiCachedEntry cpEntry) {
        m_cachedPS = cpEntry;
    }

    /**
     * Acts on a pending cancel before setting the flag.
     */
    private void testAndSetDbAccess(boolean flag) throws dbexcpException {
        processCancel();
        setDBAccessFlag(flag);
    }

    /**
     * Written under m_FlagMonitor so cancel reads it consistently when deciding whether to release
     * the scan.
     */
    private void setDBAccessFlag(boolean flag) {
        synchronized (m_FlagMonitor) {
            m_DBAccessFlag = flag;
        }
    }

    public boolean survivesCommit() {
        return m_survivesCommit;
    }

    // Generates a result set from the expressions of a fetched row or procedure out parameters
    private apiResultSet generateResultSet (collxnIEnumerator rsEnum) throws dbexcpException {

       boolean resultSetHasRows = false;
        if (rsEnum != null) {
            while (rsEnum.hasMoreElements()) {
                expBase exprObj = (expBase)rsEnum.nextElement();
                dtInterface dtiData = exprObj.getData();
                m_rs.setResultSetRowData(dtiData);
            }
            rsEnum.releaseResources();
            resultSetHasRows = true;
        }
        return ((resultSetHasRows) ? (m_rs) : null);
    }

    // Generates a result set from string values
    private apiResultSet generateResultSet(Object[] retVal) throws dbexcpException {

        boolean retValExist = false;
        if (retVal != null && retVal.length > 0) {
            for (int idx=0; idx < retVal.length; ++idx) {
                m_rs.setResultSetRowData(new dtString((String)retVal[idx]));
            }
            retValExist = true;
        }
        return ((retValExist) ? (m_rs) : null);
    }
}
