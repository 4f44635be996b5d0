/*
 * Reads replicated changes back out of the write-ahead journal for the tables of a query plan. The
 * mode set with setMode decides what execute does. Modes 0, 5 and 8 open one QueryCursor per table
 * plus a trailing checkpoint-position row. Modes 1 and 6 open a JournalReader between the start,
 * skip and current log positions. The other modes perform one action. Rows leave through nextRow
 * (mode 1 wraps each record in a serialized jdbcSyncRowSet) or in batches through fetchRows (modes
 * 5, 6 and 8), and both paths keep a record only where checkKeyChange says its before or after
 * image meets the table's condition.
 */
package com.taldevex.unisynccmds;

import com.taldevex.api.ColumnInfo;
import com.taldevex.api.RowSet;
import com.taldevex.buffer.BufferPage;
import com.taldevex.ckpoint.CheckpointManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnSortedVector;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Condition;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.DefCache;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.datatype.StreamValue;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.Operand;
import com.taldevex.exp.ValueExpression;
import com.taldevex.jdbc.jdbc20IRowSetMetaData;
import com.taldevex.jdbc.jdbc20ISyncRowSet;
import com.taldevex.jdbc.jdbcRowSetMetaData;
import com.taldevex.jdbc.jdbcSyncRowSet;
import com.taldevex.qexp.CompositeExpression;
import com.taldevex.qexp.QueryPlan;
import com.taldevex.qexp.QueryCursor;
import com.taldevex.ref.TableRef;
import com.taldevex.replication.JournalReader;
import com.taldevex.replication.ReplicationMessage;
import com.taldevex.replication.JournalRecord;
import com.taldevex.select.SelectCommand;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.IndexColumnDescriptor;
import com.taldevex.syscat.KeyEntryList;
import com.taldevex.syscat.KeyEntry;
import com.taldevex.util.utilSQL;
import com.taldevex.wal.WalPosition;
import com.taldevex.wal.WalManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

// ======================================================================================
// The SyncRowSetCommand class fetches journaled changes for a set of tables. In sync
// mode each fetched row carries a serialized jdbcSyncRowSet.
// ======================================================================================
public class SyncRowSetCommand extends SelectCommand implements SyncCommand {
    /**
     * Sentinel compared with the result of collxnIntToIntHashtable.get in fillRowSetWithTable: a
     * result equal to this value is treated as "table id not cached yet" and starts the scan by
     * schema and table name.
     */
    public static int maxCapacity = 0x7fffffff;
    /**
     * The two values journalFormat can take; getFlagLevel returns the literals 4 or 5 to match
     * them, and only format sessionKindHigh adds a transaction-name value after the table index in
     * every fetched row.
     */
    private static final int sessionKindLow = 4;
    private static final int sessionKindHigh = 5;
    /**
     * Chosen with setMode and read by execute, nextRow, getColumnDescriptor, hasMoreRows and the
     * isTransactional and isSnapshotMode tests; the constructor's -1 matches no branch, so execute
     * does nothing until a mode is set.
     */
    private int commandMode;
    /**
     * One QueryCursor per composite expression of the plan, in plan order, filled by
     * openTransactionCursor; nextRow and fetchRows address them by group index, and reset empties
     * the list.
     */
    private collxnVector cursors;
    private collxnVector buffers;
    /**
     * Column-metadata vectors, one per result set, in the order addResultSet was called;
     * getResultSet and getColumnDescriptor index into it by result-set number or by currentGroup.
     */
    private collxnVector resultSets;
    private QueryPlan queryPlan;
    /**
     * Number of buffers nextRow serves: in openTransactionCursor it is the cursor count plus one
     * trailing buffer for the checkpoint row, otherwise 1. It is decremented after that row is
     * produced so the buffer yields it only once.
     */
    private int rowCount;
    /**
     * Start, skip and current log positions; openSyncRowSet hands them to the JournalReader as
     * three WalPosition objects in exactly that order, and each defaults to 0 when its setter is
     * never called.
     */
    private int startId = 0;
    private int startOffset = 0;
    private int skipId = 0;
    private int skipOffset = 0;
    private int currentId = 0;
    private int currentOffset = 0;
    /**
     * Position stored by flushLogPosition in mode 3; it is independent of the reader positions
     * above and also defaults to (0, 0).
     */
    private int logId = 0;
    private int logOffset = 0;
    /**
     * Created by openSyncRowSet and consumed by nextRowOfTransaction or fetchRows; reset releases
     * its resources and clears it, and both readers stop when it is null.
     */
    private JournalReader txReader = null;
    /**
     * Column descriptors for the rows of modes 1 and 6, built by buildColumnDescriptors;
     * getColumnDescriptor reads from it by column index in those modes.
     */
    private collxnVector resultRows = null;
    /**
     * Index of the table group being read: nextRow sets it in mode 0, and fetchRows advances it in
     * the snapshot modes so a later call resumes at the cursor where the previous batch stopped;
     * getColumnDescriptor also reads it.
     */
    private int currentGroup = -1;
    private byte opCode = -1;
    /**
     * Output kind of the record being handled ('I', 'U', 'D', 'C' or 'B'); the fill methods set it
     * and the row builders read it right after, so its value is only meaningful between those
     * calls.
     */
    private char rowKind = 'C';
    /**
     * Row set built by fillRowSet for the current record and serialized by nextRowOfTransaction
     * into the last column of the row.
     */
    private jdbc20ISyncRowSet syncRowSet = null;
    /**
     * Count of data rows emitted since the last commit row; a 'C' record passes only when it is
     * non-zero, so a transaction whose changes were all filtered out produces no commit row of its
     * own.
     */
    private int pendingCount = 0;
    /**
     * Per-table metadata lists, one per composite expression: [table id, schema name, table name,
     * column count, condition, column vectors, row metadata]. Element 6 is a jdbcRowSetMetaData
     * from buildJournalMetadata or a RowSet from buildChangeMetadata.
     */
    private collxnVector columnInfos = null;
    /**
     * Typed DataValue per selected column, rebuilt by buildChangeMetadata; the list is flat across
     * all tables, in plan order.
     */
    private collxnVector columnTypes;
    /**
     * Written as the first value of every row that fetchRows produces; openSyncRowSet sets it from
     * flag bit 1 in mode 6, so other modes keep the default 4.
     */
    private int journalFormat = 4;
    /**
     * Set once fetchRows has appended the final checkpoint row in a snapshot mode, so later calls
     * return false instead of adding that row again; openTransactionCursor clears it.
     */
    private boolean exhausted = false;
    private QueryCursor currentCursor = null;
    /**
     * Session name that applySessionName applies in mode 7; setTargetName never stores null here.
     */
    private String targetName = null;
    private boolean reverse;
    private collxnVector affectedTables;
    /**
     * Bit 0 sets transactional, bit 1 selects journal format 5 over 4, and bit 2 sets deferred.
     * openSyncRowSet reads it only in mode 6, so setFlags must come before execute, and reset sets
     * it back to 0. For example, flags 6 (binary 110) gives transactional false, format 5 and
     * deferred true.
     */
    private int flags = 0;
    /**
     * When true, fillRowSetWithTable applies its own-transaction rules to data records written by
     * this session's transaction.
     */
    private boolean transactional = false;
    /**
     * Keys recorded by recordKey when an own-transaction update leaves the condition; created
     * lazily, so null means no key has been recorded yet, and reset drops it.
     */
    private collxnSortedVector seenKeys = null;
    /**
     * Flag bit 2 in mode 6; it changes how own-transaction inserts, deletes and updates are kept
     * or dropped in fillRowSetWithTable and handleDelete.
     */
    private boolean deferred = false;
    /**
     * Commit record held back by fillRowSetWithTable because no data row preceded it; fetchRows
     * emits it through addFinalRow when the reader runs dry within a batch.
     */
    private JournalRecord pendingEntry = null;

    // ------------------------------------------------------------------------------------
    // Public constructor for the SyncRowSetCommand.
    // ------------------------------------------------------------------------------------
    public SyncRowSetCommand() throws dbexcpException {
        // The position fields keep their 0 defaults, so a reader opened without the position
        // setters starts from (0, 0) for all three positions.
        commandMode = -1;
        cursors = new collxnVector();
        buffers = new collxnVector();
        resultSets = new collxnVector();
        rowCount = 0;
        queryPlan = null;
        currentGroup = -1;
    }

    // ------------------------------------------------------------------------------------
    // Sets the affected tables for this command.
    // ------------------------------------------------------------------------------------
    public void setAffectedTables(collxnVector at) {
        affectedTables = at;
    }

    // ------------------------------------------------------------------------------------
    // Returns the affected tables of this command.
    // ------------------------------------------------------------------------------------
    public collxnVector getAffectedTables() {
        return affectedTables;
    }

    // ------------------------------------------------------------------------------------
    // Sets the isReverse flag of this command.
    // ------------------------------------------------------------------------------------
    public void setReverse(boolean isReverse) {
        reverse = isReverse;
    }

    // ------------------------------------------------------------------------------------
    // Returns the isReverse flag of this command.
    // ------------------------------------------------------------------------------------
    public boolean isReverse() {
        return reverse;
    }

    // ------------------------------------------------------------------------------------
    // Sets the current id to start fetching changes from.
    // ------------------------------------------------------------------------------------
    public void setCurrentId(int id) throws dbexcpException {
        currentId = id;
    }

    // ------------------------------------------------------------------------------------
    // Sets the current offset to start fetching changes from.
    // ------------------------------------------------------------------------------------
    public void setCurrentOffset(int value) throws dbexcpException {
        currentOffset = value;
    }

    // ------------------------------------------------------------------------------------
    // Sets the skip id to start fetching changes from.
    // ------------------------------------------------------------------------------------
    public void setSkipId(int value) throws dbexcpException {
        skipId = value;
    }

    // ------------------------------------------------------------------------------------
    // Sets the skip offset to start fetching changes from.
    // ------------------------------------------------------------------------------------
    public void setSkipOffset(int value) throws dbexcpException {
        skipOffset = value;
    }

    // ------------------------------------------------------------------------------------
    // Sets the start id to start fetching changes from.
    // ------------------------------------------------------------------------------------
    public void setStartId(int value) throws dbexcpException {
        startId = value;
    }

    // ------------------------------------------------------------------------------------
    // Sets the start offset to start fetching changes from.
    // ------------------------------------------------------------------------------------
    public void setStartOffset(int value) throws dbexcpException {
        startOffset = value;
    }

    // ------------------------------------------------------------------------------------
    // Sets the log id used for the log position.
    // ------------------------------------------------------------------------------------
    public void setLogId(int value) throws dbexcpException {
        logId = value;
    }

    // ------------------------------------------------------------------------------------
    // Sets the log offset used for the log position.
    // ------------------------------------------------------------------------------------
    public void setLogOffset(int value) throws dbexcpException {
        logOffset = value;
    }

    // ------------------------------------------------------------------------------------
    // Returns the id of this command.
    // ------------------------------------------------------------------------------------
    public int getCommandId() {
        return 31;
    }

    // ------------------------------------------------------------------------------------
    // Sets the operation code sent with the control message.
    // ------------------------------------------------------------------------------------
    public void setOpCode(byte opCode) throws dbexcpException {
        this.opCode = opCode;
    }

    // ------------------------------------------------------------------------------------
    // Sets the name applied to the current session.
    // ------------------------------------------------------------------------------------
    public void setTargetName(String name) throws dbexcpException {
        // A null name becomes an empty string, so applySessionName never passes null to the
        // session.
        if (name == null) {
            targetName = "";
        } else {
            targetName = name;
        }
    }

    // ------------------------------------------------------------------------------------
    // Gets the nth result set of this command.
    // ------------------------------------------------------------------------------------
    public collxnIEnumerator getResultSet(int n) throws dbexcpException {
        // An index at or past the end yields null rather than an exception; a negative index is
        // not checked here and goes straight to elementAt.
        if (n >= resultSets.size())
            return null;
        else {
            collxnVector vec = (collxnVector) resultSets.elementAt(n);
            return vec.elements();
        }
    }

    // ------------------------------------------------------------------------------------
    // Execute methods.
    // ------------------------------------------------------------------------------------
    public void execute() throws dbexcpException {
        // Dispatch on commandMode: 0, 5 and 8 open cursors; 1 and 6 open the journal reader; 2
        // prepares a single checkpoint row; 3, 4, 7 and 9 perform one action and produce no rows.
        // Any other value, including the initial -1, does nothing.
        if (commandMode == 0)
            openTransactionCursor();
        else if (commandMode == 5 || commandMode == 8)
            openTransactionCursor();
        else if (commandMode == 1)
            openSyncRowSet();
        else if (commandMode == 6)
            openSyncRowSet();
        else if (commandMode == 2)
            initLsnMode();
        else if (commandMode == 3)
            flushLogPosition();
        else if (commandMode == 4)
            sendControlMessage();
        else if (commandMode == 7)
            applySessionName();
        else if (commandMode == 9)
            applyRowFlags();
    }

    // --------------------------------------------------------------------------------------
    // nextRow implementation.
    // Fetches the next row in the cursor using the next enumerator for the operation cursor.
    // --------------------------------------------------------------------------------------
    public collxnIEnumerator nextRow(int bufferNum, int rowNumber) throws dbexcpException {
        // Buffers are numbered from 0 and only numbers below rowCount are served. The last buffer
        // (bufferNum + 1 == rowCount) holds journal records in mode 1 or the checkpoint row in
        // other modes; lower buffers are table cursors, read only in mode 0. With three groups
        // rowCount is 4: buffers 0 to 2 are cursors and buffer 3 is the checkpoint row.
        collxnIEnumerator collxn_e = null;
        if (bufferNum + 1 <= rowCount)
            if (bufferNum + 1 == rowCount) {
                // Mode 1 leaves rowCount unchanged, because nextRowOfTransaction itself returns
                // null once the reader has no more records.
                if (commandMode == 1)
                    collxn_e = nextRowOfTransaction();
                else {
                    collxn_e = buildJournalRows();
                    // After the decrement the same bufferNum fails the bufferNum + 1 <= rowCount
                    // test, so the next call for this buffer returns null and the checkpoint row
                    // comes out once.
                    rowCount--;
                }
            } else if (commandMode == 0) {
                // Remembered so that getColumnDescriptor describes the group whose row was just
                // returned.
                currentGroup = bufferNum;
                QueryCursor curs = (QueryCursor) cursors.elementAt(bufferNum);
                // rn counts from wherever the cursor currently stands, not from its first row,
                // because earlier calls have already consumed elements. With rowNumber 1 each call
                // returns the cursor's next row; with rowNumber 3 it skips two rows and returns
                // the third.
                int rn = 1;
                while (curs.hasMoreElements()) {
                    curs.nextElement();
                    if (rn == rowNumber)
                        return curs.currentRow();
                    rn++;
                }
            }
        // Null here means the buffer number is out of range, the mode has no cursor path for that
        // buffer, or the cursor ran out before reaching rowNumber.
        return collxn_e;
    }

    // ----------------------------------------------------------------------------
    // Checks to see if the command has more rows in its cursor.
    // ----------------------------------------------------------------------------
    public boolean hasMoreRows() throws dbexcpException {
        // Modes 3, 4 and 7 only perform an action in execute and never produce rows, so the
        // superclass check is bypassed for them.
        if (getMode() == 3 || getMode() == 4 || getMode() == 7)
            return false;
        else
            return super.hasMoreRows();
    }

    // ----------------------------------------------------------------------
    // Returns the current mode of this command.
    // ----------------------------------------------------------------------
    public int getMode() {
        return commandMode;
    }

    // ------------------------------------------------------------------------
    // Returns a column descriptor for the result set
    // ------------------------------------------------------------------------
    public ColumnInfo getColumnDescriptor(int n) throws dbexcpException {
        // Modes 1 and 6 describe the journal-row columns built by buildColumnDescriptors. Modes 0
        // and 5 describe the result set at currentGroup, which is the group nextRow last selected,
        // or 0 right after openTransactionCursor. All other modes, 8 included, fall back to the
        // superclass.
        if (commandMode == 1 || commandMode == 6) {
            ColumnInfo colinfo = (ColumnInfo) resultRows.elementAt(n);
            return colinfo;
        } else if (commandMode == 0 || commandMode == 5) {
            collxnVector vec = (collxnVector) resultSets.elementAt(currentGroup);
            ColumnInfo colinfo = (ColumnInfo) vec.elementAt(n);
            return colinfo;
        }
        return super.getColumnDescriptor(n);
    }

    // ------------------------------------------------------------------------
    // Public reset method.
    // ------------------------------------------------------------------------
    public void reset() throws dbexcpException {
        // Releases the plan and journal reader and clears the flag-derived and held-commit state,
        // so the next execute in mode 6 starts without keys or a pending commit from an earlier
        // run. resultSets and the position fields are left as they are.
        if (queryPlan != null)
            queryPlan.close();
        if (txReader != null) {
            txReader.releaseResources();
            txReader = null;
        }
        cursors.removeAllElements();
        flags = 0;
        transactional = false;
        seenKeys = null;
        deferred = false;
        pendingEntry = null;
    }

    // ------------------------------------------------------------------------
    // Public method to set the current SyncRowSetCommand mode.
    // ------------------------------------------------------------------------
    public void setMode(int mode) {
        commandMode = mode;
    }

    // ------------------------------------------------------------------------
    // Adds a new result set column metadata to this command.
    // ------------------------------------------------------------------------
    public void addResultSet(collxnVector meta) throws dbexcpException {
        resultSets.addElement(meta);
    }

    // ------------------------------------------------------------------------
    // Adds a new result set through an enumerator.
    // ------------------------------------------------------------------------
    public void addEnumeratedResultSet(collxnIEnumerator resultSet) throws dbexcpException {
        // Copies the enumerated elements into a new vector, so the stored result set can be
        // enumerated again later; the given enumerator is consumed.
        collxnVector meta = new collxnVector();
        while (resultSet.hasMoreElements())
            meta.addElement(resultSet.nextElement());
        addResultSet(meta);
    }

    // ------------------------------------------------------------------------
    // Sets the flags internally used for variations of this command.
    // ------------------------------------------------------------------------
    public void setFlags(int f) {
        flags = f;
    }

    // ------------------------------------------------------------------------
    // Builds the journal rows for this command.
    // ------------------------------------------------------------------------
    private collxnIEnumerator buildJournalRows() throws dbexcpException {
        // Falls back to the latest checkpoint when the current checkpoint position is null. The
        // result is dereferenced below without another null check, so one of the two must return a
        // position.
        WalPosition lsnCkpt = WalManager.getInstance().getCheckpointLSN();
        if (lsnCkpt == null)
            lsnCkpt = WalManager.getInstance().getLatestCheckpointLSN();
        // get the position fields of the checkpoint and store them in a row
        collxnVector elems = new collxnVector();
        // The six values alternate the id and offset of the same checkpoint, filling the start,
        // skip and current pairs named by buildLsnColumns. For a checkpoint (12, 4096) the row is
        // 12, 4096, 12, 4096, 12, 4096.
        for (int i = 0; i < 6; i++) {
            int ival = 0;
            switch (i) {
            case 0:
                ival = lsnCkpt.getId();
                break;
            case 1:
                ival = lsnCkpt.getOffset();
                break;
            case 2:
                ival = lsnCkpt.getId();
                break;
            case 3:
                ival = lsnCkpt.getOffset();
                break;
            case 4:
                ival = lsnCkpt.getId();
                break;
            case 5:
                ival = lsnCkpt.getOffset();
                break;
            default:
                ival = 0;
                break;
            }
            String stemp = new String();
            // Type 4 is the internal code that toSqlType maps to INTEGER, matching the INTEGER
            // columns of buildLsnColumns.
            AbstractDataValue dv = new ColumnType(String.valueOf(ival));
            dv.setType(4);
            dv.setPrecision(10);
            dv.setScale(0);
            dv.setNull(false);
            Expression element = new ValueExpression(dv);
            elems.addElement(element);
        }
        return elems.elements();
    }

    // ------------------------------------------------------------------------
    // Builds the Lsn columns with the checkpoint data.
    // ------------------------------------------------------------------------
    private collxnVector buildLsnColumns() throws dbexcpException {
        // Six INTEGER columns named in the order buildJournalRows and addLsnFields write their
        // values: start id and offset, skip id and offset, current id and offset. They take the
        // catalog and schema of the current session and an empty table name.
        collxnVector meta = new collxnVector();
        for (int i = 0; i < 6; i++) {
            ColumnInfo col = new ColumnInfo();
            col.setCatalogName(currentSession().getCurrentSession().getCatalogName());
            col.setSchemaName(currentSession().getCurrentSession().getSchemaName());
            col.setTableName("");
            if (i == 0) {
                col.setColumnName("LSN_START_ID");
                col.setColumnLabel("LSN_START_ID");
            } else if (i == 1) {
                col.setColumnName("LSN_START_OFFSET");
                col.setColumnLabel("LSN_START_OFFSET");
            } else if (i == 2) {
                col.setColumnName("LSN_SKIP_ID");
                col.setColumnLabel("LSN_SKIP_ID");
            } else if (i == 3) {
                col.setColumnName("LSN_SKIP_OFFSET");
                col.setColumnLabel("LSN_SKIP_OFFSET");
            } else if (i == 4) {
                col.setColumnName("LSN_CURRENT_ID");
                col.setColumnLabel("LSN_CURRENT_ID");
            } else if (i == 5) {
                col.setColumnName("LSN_CURRENT_OFFSET");
                col.setColumnLabel("LSN_CURRENT_OFFSET");
            }
            col.setDisplaySize(12);
            col.setColumnIndex(i + 1);
            col.setColumnType(java.sql.Types.INTEGER);
            col.setColumnTypeName("INTEGER");
            col.setColumnClassName("java.lang.Integer");
            col.setPrecision(10);
            col.setScale(1);
            col.setNullable(0);
            col.setSearchable(true);
            meta.addElement(col);
        }
        return meta;
    }

    // ------------------------------------------------------------------------
    // Builds the column descriptors for fetched rows.
    // ------------------------------------------------------------------------
    private collxnVector buildColumnDescriptors() throws dbexcpException {
        collxnVector meta = new collxnVector();
        // Snapshot modes and mode 6 return only the six position columns, because their data
        // leaves through fetchRows rather than as rows described by these columns.
        if (isSnapshotMode() || isTransactional()) {
            // we return only the lsn cols in those cases
            meta = buildDefaultColumns();
        } else {
            // Fourteen columns for mode 1, in the exact order nextRowOfTransaction appends its
            // values; adding or moving a column here needs the same change there.
            for (int i = 0; i < 14; i++) {
                ColumnInfo col = new ColumnInfo();
                col.setCatalogName(currentSession().getCurrentSession().getCatalogName());
                col.setSchemaName(currentSession().getCurrentSession().getSchemaName());
                col.setTableName("");
                switch (i) {
                case 0:
                    col.setColumnName("TransactionId");
                    col.setColumnLabel("Transaction Id");
                    col.setDisplaySize(12);
                    col.setColumnType(java.sql.Types.INTEGER);
                    col.setColumnTypeName("INTEGER");
                    col.setColumnClassName("java.lang.Integer");
                    col.setPrecision(10);
                    col.setScale(0);
                    break;
                case 1:
                    col.setColumnName("JournalKind");
                    col.setColumnLabel("Journal Kind");
                    col.setDisplaySize(3);
                    col.setColumnType(java.sql.Types.CHAR);
                    col.setColumnTypeName("CHARACTER");
                    col.setColumnClassName("java.lang.String");
                    col.setPrecision(1);
                    col.setScale(0);
                    break;
                case 2:
                    col.setColumnName("OperationType");
                    col.setColumnLabel("Operation Type");
                    col.setDisplaySize(3);
                    col.setColumnType(java.sql.Types.CHAR);
                    col.setColumnTypeName("CHARACTER");
                    col.setColumnClassName("java.lang.String");
                    col.setPrecision(1);
                    col.setScale(0);
                    break;
                case 3:
                    col.setColumnName("TableId");
                    col.setColumnLabel("Table Id");
                    col.setDisplaySize(12);
                    col.setColumnType(java.sql.Types.INTEGER);
                    col.setColumnTypeName("INTEGER");
                    col.setColumnClassName("java.lang.Integer");
                    col.setPrecision(10);
                    col.setScale(0);
                    break;
                case 4:
                    col.setColumnName("LogSchemaName");
                    col.setColumnLabel("Log Entry Schema Name");
                    col.setDisplaySize(130);
                    col.setColumnType(java.sql.Types.VARCHAR);
                    col.setColumnTypeName("CHARACTER VARYING");
                    col.setColumnClassName("java.lang.String");
                    col.setPrecision(128);
                    col.setScale(0);
                    break;
                case 5:
                    col.setColumnName("LogTableName");
                    col.setColumnLabel("Log Entry Table Name");
                    col.setDisplaySize(130);
                    col.setColumnType(java.sql.Types.VARCHAR);
                    col.setColumnTypeName("CHARACTER VARYING");
                    col.setColumnClassName("java.lang.String");
                    col.setPrecision(128);
                    col.setScale(0);
                    break;
                case 6:
                    col.setColumnName("TransactionTimestamp");
                    col.setColumnLabel("Transaction Timestamp");
                    col.setDisplaySize(28);
                    col.setColumnType(java.sql.Types.TIMESTAMP);
                    col.setColumnTypeName("Timestamp");
                    col.setColumnClassName("java.sql.Timestamp");
                    col.setPrecision(26);
                    col.setScale(1);
                    break;
                case 7:
                    col.setColumnName("StartLSNId");
                    col.setColumnLabel("Start LSN Id");
                    col.setDisplaySize(12);
                    col.setColumnType(java.sql.Types.INTEGER);
                    col.setColumnTypeName("INTEGER");
                    col.setColumnClassName("java.lang.Integer");
                    col.setPrecision(10);
                    col.setScale(0);
                    break;
                case 8:
                    col.setColumnName("StartLSNOffset");
                    col.setColumnLabel("Start LSN Offset");
                    col.setDisplaySize(12);
                    col.setColumnType(java.sql.Types.INTEGER);
                    col.setColumnTypeName("INTEGER");
                    col.setColumnClassName("java.lang.Integer");
                    col.setPrecision(10);
                    col.setScale(0);
                    break;
                case 9:
                    col.setColumnName("SkipLSNId");
                    col.setColumnLabel("Skip LSN Id");
                    col.setDisplaySize(12);
                    col.setColumnType(java.sql.Types.INTEGER);
                    col.setColumnTypeName("INTEGER");
                    col.setColumnClassName("java.lang.Integer");
                    col.setPrecision(10);
                    col.setScale(0);
                    break;
                case 10:
                    col.setColumnName("SkipLSNOffset");
                    col.setColumnLabel("Skip LSN Offset");
                    col.setDisplaySize(12);
                    col.setColumnType(java.sql.Types.INTEGER);
                    col.setColumnTypeName("INTEGER");
                    col.setColumnClassName("java.lang.Integer");
                    col.setPrecision(10);
                    col.setScale(0);
                    break;
                case 11:
                    col.setColumnName("CurrentLSNId");
                    col.setColumnLabel("Current LSN Id");
                    col.setDisplaySize(12);
                    col.setColumnType(java.sql.Types.INTEGER);
                    col.setColumnTypeName("INTEGER");
                    col.setColumnClassName("java.lang.Integer");
                    col.setPrecision(10);
                    col.setScale(0);
                    break;
                case 12:
                    col.setColumnName("CurrentLSNOffset");
                    col.setColumnLabel("Current LSN Offset");
                    col.setDisplaySize(12);
                    col.setColumnType(java.sql.Types.INTEGER);
                    col.setColumnTypeName("INTEGER");
                    col.setColumnClassName("java.lang.Integer");
                    col.setPrecision(10);
                    col.setScale(0);
                    break;
                case 13:
                    // This column carries the bytes of the serialized jdbcSyncRowSet that
                    // nextRowOfTransaction builds for each record.
                    col.setColumnName("RowSetData");
                    col.setColumnLabel("Row Set Data");
                    col.setDisplaySize(2097154);
                    col.setColumnType(30);
                    col.setColumnTypeName("BINARY LARGE OBJECT");
                    col.setColumnClassName("java.sql.Blob");
                    col.setPrecision(1048576);
                    col.setScale(0);
                    break;
                }
                col.setColumnIndex(i + 1);
                col.setNullable(0);
                col.setSearchable(true);
                meta.addElement(col);
            }
        }
        return meta;
    }

    // ------------------------------------------------------------------------
    // Builds the column descriptors for LSN columns.
    // ------------------------------------------------------------------------
    private collxnVector buildDefaultColumns() throws dbexcpException {
        // Delegates to buildLsnColumns, so the default layout is always the six position columns.
        return buildLsnColumns();
    }

    // ------------------------------------------------------------------------
    // Called when the command was only asked to provide the current LSN info.
    // ------------------------------------------------------------------------
    private void initLsnMode() throws dbexcpException {
        // rowCount 1 makes buffer 0 the last buffer, so nextRow returns the one checkpoint row
        // from buildJournalRows and then returns null.
        rowCount = 1;
        collxnVector meta = buildLsnColumns();
        addResultSet(meta);
    }

    // ------------------------------------------------------------------------
    // Hands the log position to the checkpoint manager.
    // ------------------------------------------------------------------------
    private void flushLogPosition() throws dbexcpException {
        // Uses whatever setLogId and setLogOffset stored, or (0, 0) if they were never called; no
        // row is produced in this mode.
        WalPosition lsn = new WalPosition(logId, logOffset);
        CheckpointManager.getInstance().setLogPosition(lsn);
    }

    // ------------------------------------------------------------------------
    // Sends a control message carrying the operation code.
    // ------------------------------------------------------------------------
    private void sendControlMessage() throws dbexcpException {
        // Carries the operation code from setOpCode, which is still -1 if that setter was never
        // called.
        ReplicationMessage msg = new ReplicationMessage((byte) 7, opCode);
        msg.send();
    }

    // ------------------------------------------------------------------------
    // Sets the name of the current session.
    // ------------------------------------------------------------------------
    private void applySessionName() throws dbexcpException {
        // Applies the stored name to the session returned by the session manager; setTargetName
        // must have been called first, or the name passed is still null.
        currentSession().getCurrentSession().setSessionName(targetName);
    }

    // ------------------------------------------------------------------------
    // Opens a cursor for a set of transaction journals.
    // ------------------------------------------------------------------------
    private void openTransactionCursor() throws dbexcpException {
        // Opens the plan with the session's parameters, then collects one cursor per composite
        // expression. In snapshot modes it also builds the change metadata that fetchRows and
        // getRowSetColumns need.
        initExecution();
        exhausted = false;
        queryPlan = (QueryPlan) getPlan();
        queryPlan.open(getSession(), getParameterList(), false);
        collxnIEnumerator collxn_e = queryPlan.getQueryExpressions();
        if (isSnapshotMode()) {
            columnInfos = buildChangeMetadata(collxn_e);
            // Building the metadata consumed the expression enumerator, so a fresh one is fetched
            // before the cursors are collected; without this the cursor list would stay empty.
            collxn_e = queryPlan.getQueryExpressions();
        }
        while (collxn_e.hasMoreElements()) {
            CompositeExpression comp_expr = (CompositeExpression) collxn_e.nextElement();
            cursors.addElement((QueryCursor) comp_expr.getCursor());
        }
        // One buffer per cursor plus the trailing checkpoint buffer; the cursor list is not
        // cleared here, so a second open without reset appends to the cursors from the first.
        rowCount = cursors.size() + 1;
        collxnVector meta = buildLsnColumns();
        addResultSet(meta);
        currentGroup = 0;
    }

    // ------------------------------------------------------------------------
    // Opens a transactional set of row set.
    // ------------------------------------------------------------------------
    private void openSyncRowSet() throws dbexcpException {
        // Unlike openTransactionCursor the plan is not opened; the query expressions are used only
        // for their metadata and conditions while the JournalReader supplies the records.
        initFetch();
        queryPlan = (QueryPlan) getPlan();
        collxnIEnumerator cursor2 = queryPlan.getQueryExpressions();
        columnInfos = null;
        // Only mode 6 decodes the flags, builds the change metadata with a RowSet at element 6 and
        // takes the fetchRows path. Mode 1 builds the journal metadata with a jdbcRowSetMetaData
        // at element 6, which fillRowSet casts.
        if (isTransactional()) {
            transactional = hasSnapshotFlag();
            journalFormat = getFlagLevel();
            deferred = hasLogFlag();
            columnInfos = buildChangeMetadata(cursor2);
        } else {
            columnInfos = buildJournalMetadata(cursor2);
        }
        // Collect the start, skip and current lsn positions
        collxnVector lsnPositions = new collxnVector();
        // The reader receives the positions as a list in the fixed order start, skip, current.
        lsnPositions.addElement(new WalPosition(startId, startOffset));
        lsnPositions.addElement(new WalPosition(skipId, skipOffset));
        lsnPositions.addElement(new WalPosition(currentId, currentOffset));
        // The session's transaction name lets the reader tell this session's own records apart;
        // matchesTransaction compares against the same value.
        BufferPage sessionXid = getSession().getTransactionName();
        // get instance of WAL manager
        WalManager wm = WalManager.getInstance();
        // Pass the lsn positions to the journal reader
        txReader = new JournalReader(wm, lsnPositions, columnInfos, sessionXid, transactional);
        // A single buffer: in mode 1 nextRow sends buffer 0 to nextRowOfTransaction, and
        // pendingCount starts at 0 so a commit record before any data row is suppressed.
        rowCount = 1;
        pendingCount = 0;
        super.setResultSetCount(rowCount);
        resultRows = buildColumnDescriptors();
        addResultSet(resultRows);
    }

    // ------------------------------------------------------------------------
    // Applies the replication direction to the affected tables.
    // ------------------------------------------------------------------------
    private void applyRowFlags() throws dbexcpException {
        // Requires setAffectedTables beforehand. Each table's catalog descriptor gets replication
        // mode 1 when reverse is set and 0 otherwise, and the table definition gets the matching
        // flag.
        for (int i = 0; i < affectedTables.size(); i++) {
            TableRef tRef = (TableRef) affectedTables.elementAt(i);
            TableDefinition tDef = tRef.getTableDefinition();
            int tid = tDef.getSchemaId();
            int tnum = tDef.getTableId();
            IndexColumnDescriptor descriptor = SystemCatalog.findDescriptor(tid, tnum);
            if (reverse) {
                descriptor.setReplicationMode((byte) 1);
                tDef.setReverseReplication(true);
            } else {
                descriptor.setReplicationMode((byte) 0);
                tDef.setReverseReplication(false);
            }
            // The descriptor is saved before the cached definition is dropped, so a definition
            // loaded again after the invalidation reflects the saved mode.
            descriptor.save();
            // drop the cached definition for that table.
            DefCache.getInstance().invalidate(tid, tnum);
        }
    }

    // ------------------------------------------------------------------------
    // Fetches the next row from the journal reader using DML transaction records.
    // ------------------------------------------------------------------------
    private collxnIEnumerator nextRowOfTransaction() throws dbexcpException {
        // Fetch journal records until there are no more changes
        while (txReader != null && txReader.hasMoreElements()) {
            // Cleared for every record: fillRowSet builds no row set for 'C' and 'B' records, so
            // those rows serialize a null reference instead of the previous record's data.
            syncRowSet = null;
            collxnVector vData = new collxnVector();
            // Records that fillRowSet rejects are skipped and the loop reads on, so one call can
            // consume many records before returning a row, or return null once the reader is
            // exhausted.
            JournalRecord jdata = (JournalRecord) txReader.nextElement();
            // Set from the record first; fillRowSet then replaces it with the output kind, which
            // for an update can become 'I' or 'D'.
            rowKind = jdata.getRecordKind();
            // May be null; the table id then falls back to "0" and the schema and table names to
            // empty strings.
            collxnVector tx_keydata = jdata.getTableInfo();
            // Fill the RowSet with data from this journal record
            if (fillRowSet(jdata)) {
                // Add the transaction id
                AbstractDataValue dv18 = new ColumnType(jdata.getTransactionId());
                // Values are appended in the order of the fourteen columns of
                // buildColumnDescriptors, starting with the transaction id; each is wrapped in a
                // ValueExpression so the row can be read as an expression enumerator.
                dv18.setType(4);
                dv18.setPrecision(10);
                dv18.setScale(0);
                dv18.setNull(false);
                Expression element18 = new ValueExpression(dv18);
                vData.addElement(element18);
                // add the journal kind
                String kind_str = new String("T");
                // This path always reports journal kind "T"; the operation type that follows
                // carries the per-record kind.
                AbstractDataValue dv16 = new StringValue(kind_str);
                dv16.setType(1);
                dv16.setPrecision(1);
                dv16.setScale(0);
                dv16.setNull(false);
                Expression element16 = new ValueExpression(dv16);
                vData.addElement(element16);
                // adds the operation type
                String kind_op_str = new String(String.valueOf(rowKind));
                AbstractDataValue dv12 = new StringValue(kind_op_str);
                dv12.setType(1);
                dv12.setPrecision(1);
                dv12.setScale(0);
                dv12.setNull(false);
                Expression element13 = new ValueExpression(dv12);
                vData.addElement(element13);
                // add the table id
                String table_id_str = tx_keydata != null ? tx_keydata.elementAt(0).toString() : "0";
                // Element 0 of the table info is the table id, as laid out by
                // buildJournalMetadata.
                AbstractDataValue dv15 = new ColumnType(table_id_str);
                dv15.setType(4);
                dv15.setPrecision(10);
                dv15.setScale(0);
                dv15.setNull(false);
                Expression element15 = new ValueExpression(dv15);
                vData.addElement(element15);
                // add schema name
                String sc_name_str = tx_keydata != null ? tx_keydata.elementAt(1).toString() : "";
                AbstractDataValue dv11 = new StringValue(sc_name_str);
                dv11.setType(1);
                dv11.setPrecision(1);
                dv11.setScale(0);
                dv11.setNull(false);
                Expression element12 = new ValueExpression(dv11);
                vData.addElement(element12);
                // add table name
                String t_name = tx_keydata != null ? tx_keydata.elementAt(2).toString() : "";
                AbstractDataValue dv10 = new StringValue(t_name);
                dv10.setType(1);
                dv10.setPrecision(1);
                dv10.setScale(0);
                dv10.setNull(false);
                Expression element11 = new ValueExpression(dv10);
                vData.addElement(element11);
                // adds a null timestamp
                AbstractDataValue dv7 = new DateTimeValue();
                // The timestamp column is always null here; type 93 is the code that toSqlType
                // maps to TIMESTAMP.
                dv7.setType(93);
                dv7.setPrecision(26);
                dv7.setScale(0);
                dv7.setNull(true);
                Expression element6 = new ValueExpression(dv7);
                vData.addElement(element6);
                // add start lsn id
                AbstractDataValue dv6 = new ColumnType(jdata.getStartPosition().getId());
                dv6.setType(4);
                dv6.setPrecision(10);
                dv6.setScale(0);
                dv6.setNull(false);
                Expression element7 = new ValueExpression(dv6);
                vData.addElement(element7);
                // add start lsn offset
                AbstractDataValue dv5 = new ColumnType(jdata.getStartPosition().getOffset());
                dv5.setType(4);
                dv5.setPrecision(10);
                dv5.setScale(0);
                dv5.setNull(false);
                Expression element5 = new ValueExpression(dv5);
                vData.addElement(element5);
                // add skip lsn id
                AbstractDataValue dv4 = new ColumnType(jdata.getSkipPosition().getId());
                dv4.setType(4);
                dv4.setPrecision(10);
                dv4.setScale(0);
                dv4.setNull(false);
                Expression element4 = new ValueExpression(dv4);
                vData.addElement(element4);
                // add skip lsn offset
                AbstractDataValue dv3 = new ColumnType(jdata.getSkipPosition().getOffset());
                dv3.setType(4);
                dv3.setPrecision(10);
                dv3.setScale(0);
                dv3.setNull(false);
                Expression element3 = new ValueExpression(dv3);
                vData.addElement(element3);
                // add current lsn id
                AbstractDataValue dv2 = new ColumnType(jdata.getCurrentPosition().getId());
                dv2.setType(4);
                dv2.setPrecision(10);
                dv2.setScale(0);
                dv2.setNull(false);
                Expression element = new ValueExpression(dv2);
                vData.addElement(element);
                // add current lsn offset
                AbstractDataValue dv1 = new ColumnType(jdata.getCurrentPosition().getOffset());
                dv1.setType(4);
                dv1.setPrecision(10);
                dv1.setScale(0);
                dv1.setNull(false);
                Expression element22 = new ValueExpression(dv1);
                vData.addElement(element22);
                // Serialize the row set
                byte[] ser_data = serializeObject(syncRowSet);
                // The serialized bytes are wrapped in a stream value with their exact length,
                // filling the RowSetData column.
                AbstractDataValue dv0 = new StreamValue(new ByteArrayInputStream(ser_data), ser_data.length);
                dv0.setType(30);
                dv0.setNullable(false);
                Expression element0 = new ValueExpression(dv0);
                vData.addElement(element0);
                // return result set
                return vData.elements();
            }
        }
        // Reached when the reader is null or has no more records that pass fillRowSet, which ends
        // the buffer for nextRow.
        return null;
    }

    // ------------------------------------------------------------------------
    // Builds the shadow column metadata for a journal.
    // ------------------------------------------------------------------------
    private collxnVector buildJournalMetadata(collxnIEnumerator tables) throws dbexcpException {
        // Produces one list per composite expression in the layout of columnInfos; JournalReader
        // receives this list through openSyncRowSet, and fillRowSet reads elements 5 and 6 of it.
        try {
            collxnVector meta = new collxnVector();
            while (tables.hasMoreElements()) {
                CompositeExpression key1 = (CompositeExpression) tables.nextElement();
                // Only the first table reference of each expression is used, so each entry
                // describes exactly one table.
                TableRef tableRef = (TableRef) key1.getTableRefs().nextElement();
                //
                // Process the outter vector
                //
                collxnVector vTableAttrs = new collxnVector();
                // 0 - Get the TableRef table id
                vTableAttrs.addElement(new Integer(tableRef.getTableDefinition().getTableId()));
                // 1 - Get the TableRef schema name
                vTableAttrs.addElement(tableRef.getSchemaName().getStringValue());
                // 2 - Get the TableRef table name
                vTableAttrs.addElement(tableRef.getTableName().getStringValue());
                // 3 - Get the Number of columns in the table
                vTableAttrs.addElement(new Integer(tableRef.getTableDefinition().getColumnCount()));
                // 4 - Get the condition
                vTableAttrs.addElement(key1.getCondition());
                //
                // Process the inner vector
                //
                // 5 - the column descriptions, 6 - the row set metadata for the table
                jdbcRowSetMetaData rset = new jdbcRowSetMetaData();
                // The JDBC metadata and the column vectors are filled in the same loop, so
                // metadata column n (counting from 1) always describes vMetaData element n - 1,
                // which fillRowSet relies on when it walks both together.
                collxnVector vMetaData = new collxnVector();
                int colnum = 0;
                collxnIEnumerator collxn_e2 = key1.getSelectList().elements();
                while (collxn_e2.hasMoreElements()) {
                    Operand row_operand = (Operand) collxn_e2.nextElement();
                    if (row_operand instanceof ColumnExpression) {
                        // colnum counts from 1 because JDBC metadata columns start at 1, and it
                        // advances only for column operands; any other operand in the select list
                        // is skipped.
                        colnum++;
                        // Each column vector is [column id, name, internal type, precision,
                        // scale]; positions 0, 2, 3 and 4 are read by fillRowSet,
                        // fillRowSetWithTable, buildKey and computeColumnValue.
                        collxnVector column = new collxnVector();
                        column.addElement(new Integer(((ColumnExpression) row_operand).getColumnId()));
                        rset.setColumnName(colnum, ((ColumnExpression) row_operand).getColumnName().getStringValue());
                        column.addElement(rset.getColumnName(colnum));
                        int col_type = ((ColumnExpression) row_operand).getType();
                        // The JDBC metadata gets the java.sql type from toSqlType, while the
                        // column vector keeps the internal code, which is what the value
                        // conversions later need.
                        rset.setColumnType(colnum, toSqlType(col_type));
                        column.addElement(new Integer(col_type));
                        rset.setColumnTypeName(colnum, utilSQL.getTypeName(col_type));
                        // set precisions
                        rset.setPrecision(colnum, ((ColumnExpression) row_operand).getPrecision());
                        column.addElement(new Integer(rset.getPrecision(colnum)));
                        rset.setScale(colnum, ((ColumnExpression) row_operand).getScale());
                        column.addElement(new Integer(rset.getScale(colnum)));
                        vMetaData.addElement(column);
                    }
                }
                vTableAttrs.addElement(vMetaData);
                vTableAttrs.addElement(rset);
                meta.addElement(vTableAttrs);
            }
            return meta;
        } catch (SQLException sqle) {
            // A SQLException from the metadata setters is rethrown as a dbexcpException with code
            // 501.
            throw new dbexcpException(501, sqle.toString());
        }
    }

    // ------------------------------------------------------------------------
    // Builds the change set metadata using a blend of the journal metadata and
    // the default metadata.
    // ------------------------------------------------------------------------
    private collxnVector buildChangeMetadata(collxnIEnumerator tables) throws dbexcpException {
        // Uses the same layout as buildJournalMetadata, but element 6 is a RowSet built from
        // ColumnInfo objects. columnTypes is rebuilt as well, with one entry per column
        // operand.
        columnTypes = new collxnVector();
        // One list per composite expression, in the same order as the plan's expressions, which
        // fetchRows relies on when it pairs RowSet index with cursor index.
        collxnVector meta = new collxnVector();
        while (tables.hasMoreElements()) {
            CompositeExpression key1 = (CompositeExpression) tables.nextElement();
            TableRef tableRef = (TableRef) key1.getTableRefs().nextElement();
            //
            // Process the outter vector
            //
            collxnVector vTableAttrs = new collxnVector();
            // 0 - Get the TableRef table id
            vTableAttrs.addElement(new Integer(tableRef.getTableDefinition().getTableId()));
            // 1 - Get the TableRef schema name
            vTableAttrs.addElement(tableRef.getSchemaName().getStringValue());
            // 2 - Get the TableRef table name
            vTableAttrs.addElement(tableRef.getTableName().getStringValue());
            // 3 - Get the Number of columns in the table
            vTableAttrs.addElement(new Integer(tableRef.getTableDefinition().getColumnCount()));
            // 4 - Get the condition
            vTableAttrs.addElement(key1.getCondition());
            //
            // Process the inner vector
            //
            collxnVector vMetaData = new collxnVector();
            collxnVector rOperand = new collxnVector();
            int colnum = 0;
            collxnIEnumerator collxn_e2 = key1.getSelectList().elements();
            while (collxn_e2.hasMoreElements()) {
                Operand row_operand = (Operand) collxn_e2.nextElement();
                if (!(row_operand instanceof ColumnExpression))
                    continue;
                int col_type = ((ColumnExpression) row_operand).getType();
                int col_prec = ((ColumnExpression) row_operand).getPrecision();
                int col_sc = ((ColumnExpression) row_operand).getScale();
                // This typed value goes into the flat columnTypes list and is not used again in
                // this method.
                DataValue colTmp = AbstractDataValue.forType(col_type);
                colTmp.setType(col_type);
                colTmp.setPrecision(col_prec);
                colTmp.setScale(col_sc);
                columnTypes.addElement(colTmp);
                ColumnInfo col = new ColumnInfo();
                if (row_operand instanceof ColumnExpression) {
                    colnum++;
                    collxnVector column = new collxnVector();
                    column.addElement(new Integer(((ColumnExpression) row_operand).getColumnId()));
                    // The schema and table names set here are what fillRowSetWithTable compares,
                    // as "schema.table", to map a record's table to its RowSet index.
                    col.setSchemaName(tableRef.getSchemaName().getStringValue());
                    col.setTableName(tableRef.getTableName().getStringValue());
                    col.setColumnName(((ColumnExpression) row_operand).getColumnName().getStringValue());
                    column.addElement(col.getColumnName());
                    col_type = ((ColumnExpression) row_operand).getType();
                    col.setColumnType(toSqlType(col_type));
                    column.addElement(new Integer(col_type));
                    col.setColumnTypeName(utilSQL.getTypeName(col_type));
                    col.setColumnClassName(utilSQL.getTypeClassName(col_type));
                    // set precisions
                    col.setPrecision(((ColumnExpression) row_operand).getPrecision());
                    column.addElement(new Integer(col.getPrecision()));
                    col.setScale(((ColumnExpression) row_operand).getScale());
                    column.addElement(new Integer(col.getScale()));
                    rOperand.addElement(col);
                    //
                    vMetaData.addElement(column);
                }
            }
            // The RowSet holds the ColumnInfo objects in select-list order and becomes element 6,
            // which getRowSetColumns returns to fetchRows.
            RowSet rset = new RowSet(rOperand);
            vTableAttrs.addElement(vMetaData);
            vTableAttrs.addElement(rset);
            meta.addElement(vTableAttrs);
        }
        return meta;
    }

    // ------------------------------------------------------------------------
    // Fills a row set with data built from a journal entry.
    // ------------------------------------------------------------------------
    private boolean fillRowSet(JournalRecord jdata) throws dbexcpException {
        // Decides whether a record produces a row and with which kind. For data records it builds
        // syncRowSet from the before image, plus the after image for updates. It returns false to
        // make the caller skip the record.
        try {
            boolean keyChange = false;
            rowKind = 'C';
            // For an update both images are tested against the condition. Before and after pass
            // gives 'U'; before only gives 'D'; after only gives 'I'; neither skips. For a
            // condition region = 'EU', an update from 'EU' to 'US' becomes a delete and one from
            // 'US' to 'EU' an insert.
            switch (jdata.getRecordKind()) {
            case 'U':
                if (checkKeyChange(jdata, false)) {
                    if (checkKeyChange(jdata, true))
                        rowKind = 'U';
                    else
                        rowKind = 'D';
                } else if (checkKeyChange(jdata, true)) {
                    // convert an update to an insert
                    rowKind = 'I';
                    keyChange = true;
                } else
                    return (false);
                break;
            // Inserts and deletes are both tested against the before image; checkKeyChange returns
            // true when the table has no condition, so every such record of an unconditioned table
            // passes.
            case 'I':
                if (!checkKeyChange(jdata, false))
                    return (false);
                rowKind = 'I';
                break;
            case 'D':
                if (!checkKeyChange(jdata, false))
                    return (false);
                rowKind = 'D';
                break;
            case 'C':
                // A commit passes only if at least one data row was emitted since the last commit,
                // and resetting the count starts tracking the next transaction.
                if (pendingCount == 0)
                    return (false);
                pendingCount = 0;
                return (true);
            case 'B':
                // 'B' records always pass, without a row set and without changing pendingCount.
                rowKind = 'B';
                return (true);
            }
            // Element 6 is cast to the JDBC metadata interface, which assumes the table info was
            // built by buildJournalMetadata, as happens in mode 1.
            collxnVector jRecord = jdata.getTableInfo();
            Vector tableRow = new Vector();
            ResultSetMetaData rsmd = (jdbc20IRowSetMetaData) jRecord.elementAt(6);
            Object[] row_data = new Object[rsmd.getColumnCount()];
            Object[] upd_row_data = null;
            StringBuffer nullBitMap = null;
            // Only a 'U' row carries a second, after-image array and a bitmap; an update turned
            // into an insert uses the after values in place of the before values instead.
            if (rowKind == 'U') {
                upd_row_data = new Object[rsmd.getColumnCount()];
                nullBitMap = new StringBuffer();
            }
            collxnVector vRowOpd = (collxnVector) jRecord.elementAt(5);
            for (int col_num = 0; col_num < row_data.length; col_num++) {
                collxnVector vCol = (collxnVector) vRowOpd.elementAt(col_num);
                int col_id = ((Integer) vCol.elementAt(0)).intValue();
                int col_type = ((Integer) vCol.elementAt(2)).intValue();
                int col_prec = ((Integer) vCol.elementAt(3)).intValue();
                int col_sc = ((Integer) vCol.elementAt(4)).intValue();
                DataValue colTmp = AbstractDataValue.forType(col_type);
                colTmp.setType(col_type);
                colTmp.setPrecision(col_prec);
                colTmp.setScale(col_sc);
                // The before value of each column is read by column id from the record's row image
                // into a DataValue of that column's type, precision and scale.
                BufferPage colStable = jdata.getRowImage().getBeforeValue(col_id);
                Object col_obj = null;
                Object col_upd_obj = null;
                colTmp.setStableData(colStable);
                // Null values stay null, types 30 and 40 (mapped to BLOB and CLOB by toSqlType)
                // become streams, and every other type is carried as its string form.
                if (colTmp.isNull())
                    col_obj = null;
                else if (col_type == 30 || col_type == 40)
                    col_obj = ((StreamValue) colTmp).getStreamValue();
                else
                    col_obj = colTmp.toString();
                if (upd_row_data != null || keyChange == true) {
                    colStable = jdata.getRowImage().getAfterValue(col_id);
                    // A column absent from the after image gets 'N' and a null update value. For
                    // three columns where an update set only the second, the bitmap is "NYN".
                    if (colStable == null) {
                        if (nullBitMap != null)
                            nullBitMap.append('N');
                        col_upd_obj = null;
                    } else {
                        colTmp.setStableData(colStable);
                        if (nullBitMap != null)
                            nullBitMap.append('Y');
                        if (colTmp.isNull())
                            col_upd_obj = null;
                        else if (col_type == 30 || col_type == 40)
                            col_upd_obj = ((StreamValue) colTmp).getStreamValue();
                        else
                            col_upd_obj = colTmp.toString();
                        // convert an update to an insert
                        if (keyChange == true)
                            col_obj = col_upd_obj;
                    }
                }
                row_data[col_num] = col_obj;
                if (upd_row_data != null)
                    upd_row_data[col_num] = col_upd_obj;
            }
            // The row set holds the before array and, for 'U' only, the after array as a second
            // row.
            tableRow.addElement(row_data);
            if (upd_row_data != null)
                tableRow.addElement(upd_row_data);
            syncRowSet = new jdbcSyncRowSet(tableRow, rsmd);
            // The bitmap travels as the row set's command string and is null for every kind except
            // 'U'.
            syncRowSet.setCommand((nullBitMap == null ? (String) null : nullBitMap.toString()));
            // Counted so that the next commit record is passed on rather than suppressed.
            pendingCount++;
            return (true);
        } catch (SQLException sqle) {
            throw new dbexcpException(501, sqle.toString());
        }
    }

    // ------------------------------------------------------------------------
    // Fills a row set using table references to resolving indices.
    // ------------------------------------------------------------------------
    private boolean fillRowSetWithTable(JournalRecord jdata, collxnVector vDataOut, collxnVector vUpdateOut,
            RowSet[] metaTables, collxnIntToIntHashtable tableIndices) throws dbexcpException {
        // Batch version of fillRowSet for fetchRows: it appends a value vector to vDataOut and a
        // parallel entry to vUpdateOut, which is null for every kind except 'U', so both lists
        // stay aligned by index. It returns false to skip the record.
        boolean keyChange = false;
        char recordId = jdata.getRecordKind();
        rowKind = (recordId == 'B') ? 'B' : 'C';
        // The own-transaction rules apply only in transactional mode, to non-internal data records
        // whose transaction name equals this session's.
        boolean isDeleteFixup = transactional && recordId != 'C' && recordId != 'B'
                && !jdata.isInternal() && matchesTransaction(jdata.getTransactionName());
        switch (recordId) {
        case 'U':
            if (checkKeyChange(jdata, false)) {
                // For an own-transaction update that stays inside the condition, the record is
                // dropped when deferred is off and no key was recorded for it by an earlier update
                // that left the condition.
                if (checkKeyChange(jdata, true)) {
                    // a key change in the middle of the change set is ignored
                    // unless the key was recorded before
                    if (isDeleteFixup && !deferred && hasRecordedKey(jdata) == false)
                        return false;
                    rowKind = 'U';
                } else {
                    // An own-transaction update that leaves the condition records its key when
                    // deferred is off, so a later update of the same key inside the condition is
                    // still passed on.
                    rowKind = 'D';
                    if (isDeleteFixup && !deferred)
                        recordKey(jdata);
                }
            } else if (checkKeyChange(jdata, true)) {
                // convert an update to an insert
                rowKind = 'I';
                keyChange = true;
            } else
                return (false);
            break;
        case 'I':
            // Own-transaction inserts go through handleDelete, which can turn them into 'D' or
            // drop them depending on the condition and the deferred flag.
            if (isDeleteFixup) {
                if (!handleDelete(jdata))
                    return false;
            } else {
                if (!checkKeyChange(jdata, false))
                    return (false);
                rowKind = 'I';
            }
            break;
        case 'D':
            // An own-transaction delete passes only in deferred mode and only when its before
            // image meets the condition; otherwise it is dropped.
            if (isDeleteFixup) {
                if (deferred)
                    if (!checkKeyChange(jdata, false))
                        return false;
                    else
                        rowKind = 'D';
                else
                    return false;
            } else {
                if (!checkKeyChange(jdata, false))
                    return (false);
                rowKind = 'D';
            }
            break;
        case 'C':
            // A commit with no data rows before it is held in pendingEntry and emitted later; a
            // held commit is replaced by the next one that also has no rows before it.
            if (pendingCount == 0) {
                // hold it until next pass
                pendingEntry = jdata;
                return (false);
            } else {
                // A commit with data rows before it clears any held commit and resets the count;
                // it is emitted below without incrementing pendingCount again.
                pendingEntry = null;
                pendingCount = 0;
            }
            break;
        case 'B':
            rowKind = 'B';
            break;
        }
        // qualifies this record
        collxnVector rs = new collxnVector();
        //
        // Build the row vector.
        //
        collxnVector nullBitMap = null;
        // Only 'U' rows collect after values and a 'Y'/'N' string; the string is appended as the
        // last element of the update vector once all columns are processed.
        StringBuffer bitMapString = null;
        if (rowKind == 'U') {
            nullBitMap = new collxnVector();
            bitMapString = new StringBuffer();
        }
        collxnVector jRecord = jdata.getTableInfo();
        // Every row starts with journal format, transaction id, kind as a one-character string and
        // table index; data, position or file values follow.
        rs.addElement(new Integer(journalFormat)); // 0
        rs.addElement(new Integer(jdata.getTransactionId())); // 1
        rs.addElement(String.valueOf(rowKind)); // 2
        // A record without table info uses table id 0 for the lookup below.
        int tableID = (jRecord != null) ? ((Integer) jRecord.elementAt(0)).intValue() : 0;
        int tableIndex = tableIndices.get(tableID);
        // Table ids are mapped to RowSet indexes once and cached. For a record of table 17 in S.T
        // whose name matches the first column of metaTables[2], index 2 is stored, and later
        // records of table 17 skip the scan. Without a match the index is -1 and is not cached, so
        // the scan runs again.
        if (tableIndex == maxCapacity) {
            // populate tableIndex
            tableIndex = -1;
            for (int ind = 0; ind < metaTables.length; ind++) {
                String sch_name = (jRecord != null) ? jRecord.elementAt(1).toString() : "";
                String tab_name = (jRecord != null) ? jRecord.elementAt(2).toString() : "";
                ColumnInfo ith_col = metaTables[ind].getColumn(0);
                String metaName = ith_col.getSchemaName() + "." + ith_col.getTableName();
                String tabName = sch_name + "." + tab_name;
                if (metaName.equalsIgnoreCase(tabName)) {
                    tableIndices.put(tableID, ind);
                    tableIndex = ind;
                    break;
                }
            }
        }
        rs.addElement(new Integer(tableIndex)); // 3
        // Only format sessionKindHigh inserts the transaction name, shifting all later values by
        // one position; consumers must read positions according to the format value at position 0.
        if (journalFormat == sessionKindHigh) {
            String transID = null;
            BufferPage transIDobj = jdata.getTransactionName();
            if (transIDobj != null)
                transID = transIDobj.getString();
            rs.addElement(transID);
        }
        // A commit row carries the six log positions of the record, in the same order as
        // addLsnFields.
        if (rowKind == 'C') {
            // add the lsn fields
            rs.addElement(new Integer(jdata.getStartPosition().getId())); // start lsn id
            rs.addElement(new Integer(jdata.getStartPosition().getOffset())); // start lsn offset
            rs.addElement(new Integer(jdata.getSkipPosition().getId())); // skip lsn id
            rs.addElement(new Integer(jdata.getSkipPosition().getOffset())); // skip lsn offset
            rs.addElement(new Integer(jdata.getCurrentPosition().getId())); // current lsn id
            rs.addElement(new Integer(jdata.getCurrentPosition().getOffset())); // current lsn offset
            vDataOut.addElement(rs);
            vUpdateOut.addElement(nullBitMap);
            return (true);
        } else if (rowKind == 'B') {
            // A 'B' row carries the transaction name, file name, file position as a Long and page
            // image string; any of the strings may be null when the record has no value for it.
            String tranId = null;
            String file = null;
            long position = 0;
            String pageImage = null;
            BufferPage tranIDObj = jdata.getTransactionName();
            if (tranIDObj != null)
                tranId = tranIDObj.getString();
            BufferPage fileObj = jdata.getFileName();
            if (fileObj != null)
                file = fileObj.getString();
            position = jdata.getFilePosition();
            BufferPage pageImageObj = jdata.getPageImage();
            if (pageImageObj != null)
                pageImage = pageImageObj.getString();
            rs.addElement(tranId);
            rs.addElement(file);
            rs.addElement(new Long(position));
            rs.addElement(pageImage);
            vDataOut.addElement(rs);
            vUpdateOut.addElement(nullBitMap);
            return true;
        }
        collxnVector vRowOpd = (collxnVector) jRecord.elementAt(5);
        // Convert the stored data within the journal record into the correct data type.
        for (int col_num = 0; col_num < vRowOpd.size(); col_num++) {
            // Get column information
            collxnVector vCol = (collxnVector) vRowOpd.elementAt(col_num);
            // Column vectors come from element 5 of the table info in select-list order, so the
            // values follow the RowSet's column order.
            int col_id = ((Integer) vCol.elementAt(0)).intValue();
            int col_type = ((Integer) vCol.elementAt(2)).intValue();
            int col_prec = ((Integer) vCol.elementAt(3)).intValue();
            int col_sc = ((Integer) vCol.elementAt(4)).intValue();
            // Operate on a new clean DataValue wrapper
            DataValue dv = AbstractDataValue.create(col_type, col_prec, col_sc, col_sc);
            // Convert the stable data to the DataValue
            dv.setStableData(jdata.getRowImage().getBeforeValue(col_id));
            // Unlike fillRowSet, values here are carried as the DataValue's object rather than its
            // string form, except types 30 and 40, which are streams.
            Object col_obj = null;
            Object col_upd_obj = null;
            // Get the object value from the DataValue
            if (col_type == 30 || col_type == 40)
                col_obj = ((StreamValue) dv).getStreamValue();
            else
                col_obj = dv.getObject();
            // This is an update so we need to get the optional data
            if (nullBitMap != null || keyChange == true) {
                // Get the data that has been written
                BufferPage updStable = jdata.getRowImage().getAfterValue(col_id);
                // A column missing from the after image is marked 'N' with a null update value;
                // columns present are marked 'Y' even when their new value is null.
                if (updStable == null) {
                    // no after value for this column
                    if (bitMapString != null)
                        bitMapString.append('N');
                    col_upd_obj = null;
                } else {
                    // Convert the stable data to the DataValue
                    dv.setStableData(updStable);
                    if (bitMapString != null)
                        bitMapString.append('Y');
                    // Get the object value from the DataValue
                    if (col_type == 30 || col_type == 40)
                        col_upd_obj = ((StreamValue) dv).getStreamValue();
                    else
                        col_upd_obj = dv.getObject();
                    // convert an update to an insert
                    if (keyChange == true)
                        col_obj = col_upd_obj;
                }
            }
            // Add the column data to the select data list
            rs.addElement(col_obj);
            // Add the column data to the update data list
            if (nullBitMap != null)
                nullBitMap.addElement(col_upd_obj);
        }
        // Stamp the bitmap string and add it as part of the update list object
        if (nullBitMap != null)
            nullBitMap.addElement((bitMapString == null ? (String) null : bitMapString.toString()));
        // Add the vector for this row to the out list
        vDataOut.addElement(rs);
        // The update entry is null except for 'U' rows, keeping vUpdateOut aligned with vDataOut.
        vUpdateOut.addElement(nullBitMap);
        // Counting only data rows is what lets the next commit record pass in the 'C' case above.
        pendingCount++;
        return (true);
    }

    // ------------------------------------------------------------------------
    // Produces a row using a collxnIEnumerator.
    // ------------------------------------------------------------------------
    private boolean addRowFromEnumerator(int gid, collxnVector vData, collxnVector vUpdate, collxnIEnumerator row_data)
            throws dbexcpException {
        // Group -1 marks the final checkpoint row and gives kind 'C'; every cursor row is reported
        // as an insert, because a snapshot returns current rows rather than changes.
        if (gid == -1)
            rowKind = 'C';
        else {
            // always default to an insert for these row
            rowKind = 'I';
        }
        // The header matches fillRowSetWithTable: format, transaction id 0, kind, then the group
        // index in the table-index position, followed by the row's values.
        collxnVector rs = new collxnVector();
        rs.addElement(new Integer(journalFormat));
        rs.addElement(new Integer(0));
        rs.addElement(String.valueOf(rowKind));
        rs.addElement(new Integer(gid));
        while (row_data.hasMoreElements()) {
            DataValue dv = ((Expression) row_data.nextElement()).getDataValue();
            Object col_obj = null;
            if (dv instanceof StreamValue)
                col_obj = ((StreamValue) dv).getStreamValue();
            else
                col_obj = dv.getObject();
            rs.addElement(col_obj);
        }
        vData.addElement(rs);
        // A null update entry keeps vUpdate aligned with vData; the method never rejects a row.
        vUpdate.addElement(null);
        return true;
    }

    // ------------------------------------------------------------------------
    // Returns a set of RowSet objects for the next row set.
    // ------------------------------------------------------------------------
    public RowSet[] getRowSetColumns() throws dbexcpException {
        // Returns element 6 of each columnInfos entry cast to RowSet, which requires the change
        // metadata of modes 5, 6 and 8. It also refreshes queryPlan, which checkKeyChange reads.
        queryPlan = (QueryPlan) getPlan();
        queryPlan.getQueryExpressions();
        int size = columnInfos.size();
        RowSet[] tables = new RowSet[size];
        // instantiate row sets
        for (int i = 0; i < size; i++) {
            collxnVector columnData = (collxnVector) columnInfos.elementAt(i);
            tables[i] = (RowSet) columnData.elementAt(6);
        }
        return tables;
    }

    // ------------------------------------------------------------------------
    // Fetch Rows method.
    // ------------------------------------------------------------------------
    public boolean fetchRows(collxnVector vecRowsOut, collxnVector vecUpdateOut) throws dbexcpException {
        // The batch size is the capacity of the output vector, not its current size. tableIndices
        // is built fresh for each call, so the table-index cache lasts one batch.
        int fetchSize = vecRowsOut.capacity();
        int count = 0;
        RowSet[] tables = getRowSetColumns();
        int size = tables.length;
        collxnIntToIntHashtable tableIndices = new collxnIntToIntHashtable(size);
        if (isTransactional()) {
            while (txReader != null && txReader.hasMoreElements()) {
                // count includes records that are skipped, so records that fail the filter still
                // use up the batch size.
                count++;
                JournalRecord jdata = (JournalRecord) txReader.nextElement();
                rowKind = jdata.getRecordKind();
                // The loop stops only after an accepted record once count has reached the batch
                // size. With size 10, if records 1 to 9 are rejected and record 10 passes, the
                // batch holds one row. If a rejection happens at record 10, reading continues
                // until the next accepted record.
                if (fillRowSetWithTable(jdata, vecRowsOut, vecUpdateOut, tables, tableIndices) && count >= fetchSize)
                    break;
            }
            // is there any left?
            if (count < fetchSize && pendingEntry != null) {
                // Reached when the reader ran dry within the batch: the held commit is emitted so
                // the batch still reports that commit's log positions.
                addFinalRow(vecRowsOut, vecUpdateOut);
                pendingEntry = null;
            }
            // An empty batch returns false, which tells the caller the reader has nothing more to
            // give.
            return vecRowsOut.size() > 0;
        } else if (isSnapshotMode()) {
            // is there any left?
            if (exhausted)
                return false;
            // size is the number of tables from getRowSetColumns, which equals the cursor count
            // since both come from the plan's query expressions. Returning mid-cursor keeps
            // currentGroup, so with size 100 and 150 rows in group 0 the first call returns 100
            // rows and the next call continues with the remaining 50.
            while (currentGroup < size) {
                currentCursor = (QueryCursor) cursors.elementAt(currentGroup);
                while (currentCursor.hasMoreElements()) {
                    count++;
                    currentCursor.nextElement();
                    collxnIEnumerator row_data = currentCursor.currentRow();
                    if (row_data != null)
                        addRowFromEnumerator(currentGroup, vecRowsOut, vecUpdateOut, row_data);
                    // Only cursor rows are counted here, so a full batch returns before moving to
                    // the next group or adding the checkpoint row.
                    if (count >= fetchSize)
                        return true;
                }
                currentGroup++;
            }
            // no more elements
            collxnIEnumerator row_data = buildJournalRows();
            // Once every group is read, the checkpoint row is appended with group -1 and exhausted
            // is set, so it appears exactly once at the end of the snapshot.
            addRowFromEnumerator(-1, vecRowsOut, vecUpdateOut, row_data);
            rowCount--;
            exhausted = true;
            return vecRowsOut.size() > 0;
        }
        // Modes other than 5, 6 and 8 have no batch path and report no rows.
        return false;
    }

    /**
     * Mode 6 selects the journal reader with change metadata and the fetchRows path; mode 1 uses
     * the same reader but goes through nextRow.
     */
    public boolean isTransactional() throws dbexcpException {
        return getMode() == 6;
    }

    /**
     * Modes 5 and 8 read current table rows through cursors; mode 0 opens the same cursors but is
     * not treated as a snapshot here.
     */
    public boolean isSnapshotMode() throws dbexcpException {
        return getMode() == 5 || getMode() == 8;
    }

    // ------------------------------------------------------------------------
    // Binds the record's before (or after) values to the condition of its
    // table and evaluates it.
    // ------------------------------------------------------------------------
    private boolean checkKeyChange(JournalRecord jdata, boolean testAfter) throws dbexcpException {
        // Finds the condition of the plan expression whose table reference has the record's table
        // id, binds that condition's columns to the record's values and returns its result. A
        // table with no matching expression or no condition returns true, so all of its records
        // pass.
        int tableIndex = ((Integer) jdata.getTableInfo().elementAt(0)).intValue();
        collxnIEnumerator tables = queryPlan.getQueryExpressions();
        Object o = null;
        Condition condition = null;
        while (tables.hasMoreElements()) {
            o = tables.nextElement();
            CompositeExpression key1 = (CompositeExpression) o;
            collxnIEnumerator corTabs = key1.getTableRefs();
            while (corTabs.hasMoreElements()) {
                o = corTabs.nextElement();
                TableRef tableRef = (TableRef) o;
                if (tableIndex == tableRef.getTableId()) {
                    condition = key1.getCondition();
                    break;
                }
            }
            if (condition != null)
                break;
        }
        if (condition == null)
            return true;
        collxnIEnumerator collxn_e = condition.getColumns().elements();
        while (collxn_e.hasMoreElements()) {
            ColumnExpression colExpr = (ColumnExpression) collxn_e.nextElement();
            int column_id = colExpr.getColumnId();
            // get stable storage for that column
            BufferPage colStable = null;
            // The before test uses only the before image. The after test takes the after value and
            // falls back to the before value for columns the change did not touch, so an update
            // that leaves a condition column alone is judged by that column's old value.
            if (!testAfter)
                colStable = jdata.getRowImage().getBeforeValue(column_id);
            else {
                colStable = jdata.getRowImage().getAfterValue(column_id);
                if (colStable == null) {
                    // select the before info
                    colStable = jdata.getRowImage().getBeforeValue(column_id);
                }
            }
            // The bound values stay on the plan's column expressions, so each check must be
            // evaluated before the next record binds them again.
            colExpr.setStableData(colStable);
            colExpr.setBound(true);
        }
        return condition.evaluate();
    }

    /**
     * Standard Java object serialization into a byte array; an IOException becomes a
     * dbexcpException with code 10011.
     */
    private byte[] serializeObject(Serializable obj) throws dbexcpException {
        ByteArrayOutputStream outbos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outosw = new ObjectOutputStream(outbos);
            outosw.writeObject(obj);
            outosw.close();
        } catch (IOException ioe) {
            throw new dbexcpException(10011, ioe.toString());
        }
        return (outbos.toByteArray());
    }

    /**
     * Gives access to the session manager, whose current session supplies catalog and schema names
     * for column descriptors and receives the name in mode 7.
     */
    private sessionManager currentSession() {
        return sessionManager.getSessionManager();
    }

    /**
     * Maps internal type codes to java.sql.Types; codes 14, 15 and 16 all map to BIT, and any
     * unlisted code is returned unchanged. For example, code 4 gives INTEGER and code 93 gives
     * TIMESTAMP.
     */
    private static int toSqlType(int kind) {
        switch (kind) {
        case 1:
            return java.sql.Types.CHAR;
        case 2:
            return java.sql.Types.NUMERIC;
        case 3:
            return java.sql.Types.DECIMAL;
        case 4:
            return java.sql.Types.INTEGER;
        case 5:
            return java.sql.Types.SMALLINT;
        case 6:
            return java.sql.Types.FLOAT;
        case 7:
            return java.sql.Types.REAL;
        case 8:
            return java.sql.Types.DOUBLE;
        case 9:
            return java.sql.Types.BIGINT;
        case 12:
            return java.sql.Types.VARCHAR;
        case 14:
            return java.sql.Types.BIT;
        case 15:
            return java.sql.Types.BIT;
        case 16:
            return java.sql.Types.BIT;
        case 30:
            return java.sql.Types.BLOB;
        case 40:
            return java.sql.Types.CLOB;
        case 91:
            return java.sql.Types.DATE;
        case 92:
            return java.sql.Types.TIME;
        case 93:
            return java.sql.Types.TIMESTAMP;
        case 121:
            return java.sql.Types.BINARY;
        case 122:
            return java.sql.Types.VARBINARY;
        case 123:
            return java.sql.Types.LONGVARBINARY;
        case 124:
            return java.sql.Types.LONGVARCHAR;
        }
        return kind;
    }

    // ----------------------------------------------------------------------
    // Adds a record of the key used for a particular record.
    // ----------------------------------------------------------------------
    private void recordKey(JournalRecord jdata) throws dbexcpException {
        // Adds the record's key only if it is not already present, so each key is kept once; the
        // sorted vector is created on first use with an initial capacity of 10.
        try {
            SortKey key = buildKey(jdata);
            if (containsKey(key))
                return;
            if (seenKeys == null)
                seenKeys = new collxnSortedVector(10);
            seenKeys.addElement(key);
        } catch (OutOfMemoryError e) {
            // Running out of memory while building or storing a key is turned into a
            // dbexcpException with code 70004.
            throw new dbexcpException(70004);
        }
    }

    // ----------------------------------------------------------------------
    // Checks to see if we have a particular record.
    // ----------------------------------------------------------------------
    private final boolean hasRecordedKey(JournalRecord jdata) throws dbexcpException {
        // Returns false without building a key while no key has been recorded, so buildKey's
        // errors for tables without key columns cannot arise from this check until a key exists.
        if (seenKeys != null) {
            SortKey key = buildKey(jdata);
            return containsKey(key);
        }
        return false;
    }

    /**
     * Membership goes through indexOf on the sorted vector and so depends on how SortKey defines
     * equality.
     */
    private final boolean containsKey(SortKey key) throws dbexcpException {
        if (seenKeys != null) {
            if (seenKeys.indexOf(key) >= 0)
                return true;
        }
        return false;
    }

    // ----------------------------------------------------------------------
    // Builds the primary key of a journal record.
    // ----------------------------------------------------------------------
    private final SortKey buildKey(JournalRecord jdata) throws dbexcpException {
        // Reads the key columns registered for the record's table id and builds a SortKey from
        // their before-image values. A table with no key columns fails with 70003, and a key
        // column missing from the selected columns fails with 70005, both naming "schema.table".
        SortKey key = null;
        collxnVector keyData = jdata.getTableInfo();
        int index = ((Integer) keyData.elementAt(0)).intValue();
        KeyEntryList list = SystemCatalog.getKeyColumnSet(index);
        if (list == null || list.getEntries().isEmpty()) {
            String tableName = keyData.elementAt(1).toString() + "." + keyData.elementAt(2).toString();
            throw new dbexcpException(70003, new Object[] { tableName });
        }
        int klen = list.getEntries().size();
        // The value list is first filled with nulls so that entries can be placed by key position
        // in any order. For entries (column 3 at position 1, column 1 at position 0) the values
        // end up as [column 1, column 3].
        collxnVector values = new collxnVector(klen);
        int[] types = new int[klen];
        for (int i = 0; i < klen; i++)
            values.addElement(null);
        collxnIEnumerator keys = list.getEntries().elements();
        while (keys.hasMoreElements()) {
            KeyEntry entry = (KeyEntry) keys.nextElement();
            short idx = entry.getColumnId();
            short curr = entry.getPosition();
            collxnVector column = findColumnEntry(jdata, idx);
            if (column == null) {
                String tableName = keyData.elementAt(1).toString() + "." + keyData.elementAt(2).toString();
                throw new dbexcpException(70005, new Object[] { tableName });
            }
            // compute the value of the key column
            Object nextKey1 = computeColumnValue(jdata, column, idx);
            // Each position's java.sql type comes from the internal type stored at element 2 of
            // the column vector; positions must be smaller than the key length or the array write
            // fails.
            types[curr] = toSqlType(((Integer) column.elementAt(2)).intValue());
            values.setElementAt(nextKey1, curr);
        }
        key = new SortKey(index, values, types);
        return key;
    }

    /**
     * Linear search over the record's column vectors (element 5) by column id; it returns null
     * when the column is not part of the selected columns.
     */
    private final collxnVector findColumnEntry(JournalRecord jdata, int cid) throws dbexcpException {
        collxnVector value = (collxnVector) jdata.getTableInfo().elementAt(5);
        Object o = null;
        collxnVector column = null;
        int rl = value.size();
        for (int m = 0; m < rl; m++) {
            column = (collxnVector) value.elementAt(m);
            int columnId = ((Integer) column.elementAt(0)).intValue();
            if (cid == columnId)
                return column;
        }
        return null;
    }

    // ----------------------------------------------------------------------
    // Checks whether the given transaction name is the session's own.
    // ----------------------------------------------------------------------
    private boolean matchesTransaction(BufferPage tid) throws dbexcpException {
        // True only when both names are present and compareTo reports them equal; a missing name
        // on either side counts as no match.
        boolean matched = false;
        BufferPage sessionTid = getSession().getTransactionName();
        if (sessionTid != null && tid != null)
            matched = (sessionTid.compareTo(tid) == 0) ? true : false;
        return matched;
    }

    /**
     * Rule for own-transaction inserts: if the before image meets the condition, the record passes
     * as 'I' in deferred mode and is dropped otherwise; if it does not, the record becomes 'D'.
     */
    private boolean handleDelete(JournalRecord jdata) throws dbexcpException {
        if (checkKeyChange(jdata, false)) {
            if (deferred) {
                rowKind = 'I';
                return true;
            } else
                return false;
        } else
            rowKind = 'D';
        return true;
    }

    /**
     * Bit 0 of flags; in mode 6 it sets transactional, which turns on the own-transaction rules.
     */
    private boolean hasSnapshotFlag() {
        // bitwise and of flags with 1
        if ((flags & 0x1) == 1)
            return true;
        else
            return false;
    }

    /**
     * Bit 1 of flags selects format 5, which adds the transaction name to each row; otherwise
     * format 4.
     */
    private int getFlagLevel() {
        // right shifting flags, bitwise and with 1
        if (((flags >> 1) & 0x1) == 1)
            return 5;
        else
            return 4;
    }

    /**
     * Bit 2 of flags; in mode 6 it sets deferred.
     */
    private final boolean hasLogFlag() {
        // right shifting flags, bitwise and with 1
        if (((flags >> 2) & 0x1) == 1)
            return true;
        else
            return false;
    }

    /**
     * Converts one column's before-image value for a key: types 30 and 40 give a stream, every
     * other type gives the DataValue's object, matching the conversion used for fetched rows.
     */
    private final Object computeColumnValue(JournalRecord jdata, collxnVector column, int cid) throws dbexcpException {
        collxnVector keyData = jdata.getTableInfo();
        Object nextKey2 = null;
        int col_type = ((Integer) column.elementAt(2)).intValue();
        int col_prec = ((Integer) column.elementAt(3)).intValue();
        int col_sc = ((Integer) column.elementAt(4)).intValue();
        DataValue colTmp = AbstractDataValue.create(col_type, col_prec, col_sc, col_sc);
        colTmp.setStableData(jdata.getRowImage().getBeforeValue(cid));
        if (col_type == 30 || col_type == 40)
            nextKey2 = ((StreamValue) colTmp).getStreamValue();
        else
            nextKey2 = colTmp.getObject();
        return nextKey2;
    }

    /**
     * Emits the held commit with table index -1 and a null update entry. Apart from that index,
     * the layout matches the commit row of fillRowSetWithTable, including the transaction name for
     * format 5.
     */
    private final void addFinalRow(collxnVector vecRowsOut, collxnVector vecUpdateOut) throws dbexcpException {
        // add final row to fetch
        collxnVector rs = new collxnVector();
        rs.addElement(new Integer(journalFormat));
        rs.addElement(new Integer(pendingEntry.getTransactionId()));
        rs.addElement(String.valueOf('C'));
        rs.addElement(new Integer(-1));
        if (journalFormat == sessionKindHigh) {
            String transID = null;
            BufferPage transIDobj = pendingEntry.getTransactionName();
            if (transIDobj != null)
                transID = transIDobj.getString();
            rs.addElement(transID);
        }
        addLsnFields(pendingEntry, rs);
        vecRowsOut.addElement(rs);
        vecUpdateOut.addElement(null);
    }

    /**
     * Appends the start, skip and current positions as id then offset each, the same six-value
     * order as buildLsnColumns.
     */
    private final void addLsnFields(JournalRecord jdata, collxnVector rs) {
        // add the lsn fields
        rs.addElement(new Integer(jdata.getStartPosition().getId()));
        rs.addElement(new Integer(jdata.getStartPosition().getOffset()));
        rs.addElement(new Integer(jdata.getSkipPosition().getId()));
        rs.addElement(new Integer(jdata.getSkipPosition().getOffset()));
        rs.addElement(new Integer(jdata.getCurrentPosition().getId()));
        rs.addElement(new Integer(jdata.getCurrentPosition().getOffset()));
    }
}
