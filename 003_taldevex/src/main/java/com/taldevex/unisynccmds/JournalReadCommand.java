/*
 * Runs one of several journal operations chosen by the integer mode. execute dispatches on that
 * mode: modes 0, 5 and 8 open a query plan and its cursors; modes 1 and 6 open a
 * ReplicationLogIterator over the WAL; 2 reports the WAL position; 3 forces a checkpoint LSN; 4
 * creates a transaction marker; 7 sets the session name; 9 switches replication on target tables.
 * Rows then come one at a time through fetchRow, or in batches through fetchRows. Log records are
 * filtered by bindColumnValues against the where clause of the matching scope. The expected order
 * is setters, setMode, execute, fetch calls, then release.
 */
package com.taldevex.unisynccmds;

import com.taldevex.api.ColumnMetadata;
import com.taldevex.api.ColumnMetadataList;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WhereClause;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefContextManager;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.ColumnValue;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.datatype.StreamValue;
import com.taldevex.exp.AbstractExpression;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.LiteralExpression;
import com.taldevex.jdbc.jdbc20IRowSetMetaData;
import com.taldevex.jdbc.jdbc20ISyncRowSet;
import com.taldevex.jdbc.jdbcRowSetMetaData;
import com.taldevex.jdbc.jdbcSyncRowSet;
import com.taldevex.qexp.QueryScope;
import com.taldevex.qexp.QueryPlan;
import com.taldevex.qexp.RowCursor;
import com.taldevex.ref.RowHandle;
import com.taldevex.replication.ReplicationLogIterator;
import com.taldevex.replication.TransactionMarkerRecord;
import com.taldevex.replication.ReplicationRecord;
import com.taldevex.select.AbstractCommand;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.util.utilSQL;
import com.taldevex.wal.WalManager;
import com.taldevex.wal.LogPosition;

import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Vector;

/**
 * Inherits plan creation, transaction, isolation, batch size and default done and metadata
 * behaviour from AbstractCommand, and adds the mode-specific paths on top.
 */
public class JournalReadCommand extends AbstractCommand implements Command {

    // constants
    public static int UNSET_INDEX = Integer.MAX_VALUE;

    // command mode
    private int mode;

    // used by query
    private collxnVector cursors;
    private collxnVector spareRows;

    /**
     * Each element is one result set, usually a collxnVector of ColumnMetadata. The order in which
     * addResultSet is called fixes the result set ids that getResultSet uses.
     */
    private collxnVector resultSets;
    /**
     * Plan created by createPlan in openQuery, openLogStream and collectPreparedStatements.
     * bindColumnValues reads its scopes to find where clauses, and release closes it.
     */
    private QueryPlan statement;
    /**
     * Number of result ids still fetchable. fetchRow treats id remaining-1 as the trailing LSN or
     * log result. For example, openQuery with three cursors sets 4: ids 0 to 2 are cursors and id
     * 3 is the LSN row.
     */
    private int remaining;
    
    //lsn
    private int startId = 0, startOffset = 0, skipId = 0, skipOffset = 0, currentId = 0, currentOffset = 0, lsnId = 0, lsnOffset = 0;

    //transaction reader
    private ReplicationLogIterator logReader = null;
    /**
     * Column metadata for the log result set built by defineLogColumns. getColumn indexes it
     * directly in mode 1.
     */
    private collxnVector resultRows = null;
    
    //transactions
    private int cursorIndex = -1;
    /**
     * Marker kind handed to TransactionMarkerRecord in mode 4. It stays at -1 until setKind is
     * called.
     */
    private byte kind = -1;
    /**
     * Operation character of the row being built ('C', 'I', 'D' or 'U'). It is overwritten for
     * each log record or cursor row.
     */
    private char opType = 'C';
    /**
     * Row set built by populateRowSet and serialized by buildNextRow. It is cleared before each
     * record so that a stale set is never reused.
     */
    private jdbc20ISyncRowSet currentRowSet = null;    
    /**
     * Data rows emitted since the last accepted 'C' record. A 'C' record that arrives while this
     * is 0 is dropped, and accepting a 'C' resets it to 0.
     */
    private int rowCount = 0;
    /**
     * One description vector per plan scope. Indexes 0 to 4 hold the table id, schema, table name,
     * table kind and where clause, 5 holds the column definitions, and 6 holds the metadata (a
     * ColumnMetadataList or a jdbcRowSetMetaData, depending on the builder).
     */
    private collxnVector metaRows = null; 
    /**
     * Filled by collectColumnRows with one typed ColumnValue per column expression, across every
     * scope in scope order.
     */
    private collxnVector columnValues; 
    private final int defaultKind = 4;
    /**
     * Set once cursor-mode fetchRows has appended the closing LSN row. Later calls return false
     * until openQuery clears it.
     */
    private boolean exhausted = false;
    /**
     * Cursor being drained by fetchRows. Together with cursorIndex it lets a later call resume
     * where a full batch stopped.
     */
    private RowCursor currentCursor = null;    
    /**
     * Name applied to the current session in mode 7. setSessionName stores null as an empty
     * string.
     */
    private String sessionName = null;
    /**
     * Used in mode 9: true sets status byte 1 and the replicated flag on every target table, false
     * sets 0 and clears the flag.
     */
    private boolean enabled;
    /**
     * RowHandle elements whose tables applyEnabledState updates in mode 9.
     */
    private collxnVector targets;    
 
    /**
     * Starts in mode -1, which execute ignores and getColumn passes to the superclass. cursorIndex
     * stays -1 until openQuery sets it to 0.
     */
    public JournalReadCommand() throws dbexcpException {
        mode = -1;
        cursors = new collxnVector();
        spareRows = new collxnVector();
        resultSets = new collxnVector();
        remaining = 0;
        statement = null;
        cursorIndex = -1;      
    }
    
    
    // targets
    public void setTargets(collxnVector targets) { this.targets = targets; }
    public collxnVector getTargets() { return this.targets; }

    // Enabled
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return this.enabled; }
    
    // Current

    public void setCurrentId(int currentId) throws dbexcpException {
        // currentId and currentOffset form the third LogPosition in the start set that
        // openLogStream passes to the log reader.
        this.currentId = currentId;
    }

    public void setCurrentOffset(int currentOffset) throws dbexcpException {
        this.currentOffset = currentOffset;
    }

    // SKIP

    public void setSkipId(int skipId) throws dbexcpException {
        // The skip pair forms the second LogPosition in the start set that openLogStream builds.
        this.skipId = skipId;
    }

    public void setSkipOffset(int skipOffset) throws dbexcpException {
        this.skipOffset = skipOffset;
    }

    // START

    public void setStartId(int startId) throws dbexcpException {
        // The start pair forms the first LogPosition in the start set that openLogStream builds.
        this.startId = startId;
    }

    public void setStartOffset(int startOffset) throws dbexcpException {
        this.startOffset = startOffset;
    }

    // LSN handed to the checkpoint manager

    public void setLsnId(int lsnId) throws dbexcpException {
        // lsnId and lsnOffset are read only by appendLogRecord, which runs in mode 3.
        this.lsnId = lsnId;
    }

    public void setLsnOffset(int lsnOffset) throws dbexcpException {
        this.lsnOffset = lsnOffset;
    }


    // returns the command id
    public int getCommandId() {
        // The same identifier is returned whatever the mode.
        return 31;
    }


    public void setKind(byte kind) throws dbexcpException {
        // Read only by runReplicationCommand, where it becomes the second argument of the marker
        // record.
        this.kind = kind;
    }

    public void setSessionName(String sessionName) throws dbexcpException {

        // Null is stored as an empty string, so applySessionName receives a non-null name once
        // this setter has run.
        if (sessionName == null) {
            this.sessionName = "";
        } else {
            this.sessionName = sessionName;
        }

    }

    // return the result set from the command
    public collxnIEnumerator getResultSet(int iResultSetId)
            throws dbexcpException {
        // An id at or beyond the number of added result sets yields null rather than an exception.
        if (iResultSetId >= resultSets.size()) {
            return null;
        }
        collxnVector rs = (collxnVector) resultSets.elementAt(iResultSetId);
        return rs.elements();
    }

    // executes the command
    public void execute() throws dbexcpException {
        // Modes 0, 5 and 8 share openQuery, and modes 1 and 6 share openLogStream. Any other
        // value, including the initial -1, does nothing.
        if (mode == 0) {
            openQuery();
        } else if (mode == 5 || mode == 8) {
            openQuery();
        } else if (mode == 1) {
            openLogStream();
        } else if (mode == 6) {
            openLogStream();
        } else if (mode == 2) {
            executeLsnMode();
        } else if (mode == 3) {
            appendLogRecord();
        } else if (mode == 4) {
            runReplicationCommand();
        } else if (mode == 7) {
            applySessionName();
        } else if (mode == 9) {
            applyEnabledState();
        }
    }

    // returns a row as a collection of expressions, or null if done
    public collxnIEnumerator fetchRow(int iResultId, int iNth)
            throws dbexcpException {

        collxnIEnumerator iEnum = null;

        // Only ids below remaining produce data. The last live id (remaining-1) is the trailing
        // result, and lower ids are cursors in mode 0. In any other case null is returned.
        if (iResultId + 1 <= remaining) {

            if (iResultId + 1 == remaining) {
                // Mode 1 does not decrement remaining, so each call reads the next accepted log
                // record until buildNextRow returns null. Other modes return the single LSN row
                // once: remaining drops, so repeating the same id then yields null.
                if (mode == 1) {
                    iEnum = buildNextRow();
                } else {
                    iEnum = buildLsnValueRows();
                    remaining--;
                }
            } else if (mode == 0) {

                // Records the cursor index so that getColumn in mode 0 reads that cursor's
                // metadata. iNth counts the advances made in this call. With iNth 2, the cursor
                // moves twice and the enumerator after the second move is returned, or null if it
                // runs out first.
                cursorIndex = iResultId;
                RowCursor c = (RowCursor) cursors.elementAt(iResultId);
                int i = 1;

                while (c.hasMoreElements()) {
                    c.nextElement();
                    if (i == iNth) {
                        iEnum = c.getEnumerator();
                        break;
                    }
                    i++;
                }
            }
        }

        return iEnum;
    }

    // is the command done?
    public boolean isDone() throws dbexcpException {
        // Modes 3, 4 and 7 always report not done. All other modes defer to the superclass.
        if ((getMode() == 3) || (getMode() == 4) || (getMode() == 7)) {
            return false;
        } else {
            return super.isDone();
        }
    }

    // returns the mode for the command
    public int getMode() {
        return mode;
    }

    // returns a particular Column Metatdata object
    public ColumnMetadata getColumn(int iColID) throws dbexcpException {
        // iColID is used directly as a vector index. In mode 0 the metadata comes from resultSets
        // at cursorIndex, which fetchRow last set.
        if (mode == 1) {
            return (ColumnMetadata) resultRows.elementAt(iColID);
        } else if (mode == 0) {
            collxnVector rs = (collxnVector) resultSets.elementAt(cursorIndex);
            return (ColumnMetadata) rs.elementAt(iColID);
        } else {
            return super.getColumn(iColID);
        }
    }

    // cleans up resources used by the command
    public void release() throws dbexcpException {
        // Closes the plan, then releases the log reader and sets it to null so that a second
        // release skips it. Finally the cursor list is emptied.
        if (statement != null) {
            statement.close();
        }
        if (logReader != null) {
            logReader.releaseResources();
            logReader = null;
        }
        cursors.removeAllElements();
    }

    // sets the mode for the command
    public void setMode(int iMode) {
        // Must be set before execute. The value selects the branch in execute, fetchRow,
        // getColumn, isDone and the fetchRows paths.
        mode = iMode;
    }

    public void addResultSet(collxnVector rs) throws dbexcpException {
        // Appends at the end, so the new result set's id equals the previous number of result
        // sets.
        resultSets.addElement(rs);
    }

    public void addEnumeratedRows(collxnIEnumerator iEnum) throws dbexcpException {
        // Drains the enumerator completely into a new vector, then registers it as the next result
        // set.
        collxnVector rs = new collxnVector();
        while (iEnum.hasMoreElements()) {
            rs.addElement(iEnum.nextElement());
        }
        addResultSet(rs);
    }

    private collxnIEnumerator buildLsnValueRows()
            throws dbexcpException {

        // Uses the last append position of the current WAL manager, and falls back to the flushed
        // position when there is none. It emits six INTEGER literals that alternate that one
        // position's file number and offset. The start, skip and current pairs therefore all carry
        // the same value: file 3, offset 512 gives 3, 512, 3, 512, 3, 512.
        LogPosition pos = WalManager.getCurrentWalManager().getLastAppendPos();

        if (pos == null) {
            pos = WalManager.getCurrentWalManager().getFlushedPos();
        }
        collxnVector rs = new collxnVector();
        // Even indexes take the file number and odd indexes the offset, in the column order set by
        // defineLsnColumns.
        for (int i = 0; i < 6; i++) {

            int intValue = 0;

            switch (i) {

                case 0:
                    intValue = pos.getFileNo();
                    break;
                case 1:
                    intValue = pos.getOffset();
                    break;
                case 2:
                    intValue = pos.getFileNo();
                    break;
                case 3:
                    intValue = pos.getOffset();
                    break;
                case 4:
                    intValue = pos.getFileNo();
                    break;
                case 5:
                    intValue = pos.getOffset();
                    break;
            }

            String value = new String();

            DataValue dMyValue;
            // The integer is passed as decimal text, then typed as a non-null INTEGER with
            // precision 10 and scale 0 to match the LSN columns.
            dMyValue = new SqlDecimal(String.valueOf(intValue));
            dMyValue.setJdbcType(Types.INTEGER);
            dMyValue.setPrecision(10);
            dMyValue.setScale(0);
            dMyValue.setNullable(false);
            rs.addElement(new LiteralExpression(dMyValue));

        }

        return rs.elements();

    }

    private void defineLsnColumns() throws dbexcpException {

        // Builds six INTEGER column descriptions at positions 1 to 6. Their table and schema names
        // come from the current session's user and schema. The list is registered as a new result
        // set, so it receives the next result id.
        collxnVector cols = new collxnVector();
        for (int i = 0; i < 6; i++) {
            ColumnMetadata thisCol = new ColumnMetadata();
            thisCol.setTableName(getSession().getCurrentSession().getUserName());
            thisCol.setSchemaName(getSession().getCurrentSession().getSchemaName());
            thisCol.setCatalogName("");
            // Label and remarks follow the start, skip and current pairs, each as an id then an
            // offset, in the same order as the values from buildLsnValueRows.
            if (i == 0) {
                thisCol.setColumnLabel("LSN_START_ID");
                thisCol.setRemarks("LSN_START_ID");
            } else if (i == 1) {
                thisCol.setColumnLabel("LSN_START_OFFSET");
                thisCol.setRemarks("LSN_START_OFFSET");
            } else if (i == 2) {
                thisCol.setColumnLabel("LSN_SKIP_ID");
                thisCol.setRemarks("LSN_SKIP_ID");
            } else if (i == 3) {
                thisCol.setColumnLabel("LSN_SKIP_OFFSET");
                thisCol.setRemarks("LSN_SKIP_OFFSET");
            } else if (i == 4) {
                thisCol.setColumnLabel("LSN_CURRENT_ID");
                thisCol.setRemarks("LSN_CURRENT_ID");
            } else if (i == 5) {
                thisCol.setColumnLabel("LSN_CURRENT_OFFSET");
                thisCol.setRemarks("LSN_CURRENT_OFFSET");
            }
            thisCol.setDisplaySize(12);
            thisCol.setPosition((i + 1));
            thisCol.setSqlType(Types.INTEGER);
            thisCol.setTypeName("INTEGER");
            thisCol.setClassName("java.lang.Integer");
            thisCol.setPrecision(10);
            thisCol.setScale(1);
            thisCol.setNullable(0);
            thisCol.setCaseSensitive(true);
            cols.addElement(thisCol);
        }
        this.addResultSet(cols);


    }

    //returns collxnVector of transaction/log-level columns
    private collxnVector defineLogColumns()
            throws dbexcpException {

        // Describes the fourteen journal columns whose values buildNextRow adds in the same order.
        // Any change here must be mirrored there.
        collxnVector cols = new collxnVector();

        // Cursor and replication modes use the three-column transaction layout instead of the
        // journal layout.
        if ((this.isCursorMode() == true) || (this.isReplicationMode())) {
            return defineTransactionColumns();
        }

        // Each case sets the label, display size and type. Position, nullability and case
        // sensitivity are set afterwards, in common for all columns.
        for (int i = 0; i < 14; i++) {

            ColumnMetadata thisCol;
            thisCol = new ColumnMetadata();
            thisCol.setTableName(getSession().getCurrentSession().getUserName());
            thisCol.setSchemaName(getSession().getCurrentSession().getSchemaName());
            thisCol.setCatalogName("");

            switch (i) {
                case 0:
                    thisCol.setColumnLabel("TransactionId");
                    thisCol.setRemarks("Transaction Id");
                    thisCol.setDisplaySize(12);
                    thisCol.setSqlType(Types.INTEGER);
                    thisCol.setTypeName("INTEGER");
                    thisCol.setClassName("java.lang.Integer");
                    thisCol.setPrecision(10);
                    thisCol.setScale(0);
                    break;

                case 1:
                    thisCol.setColumnLabel("JournalKind");
                    thisCol.setRemarks("Journal Kind");
                    thisCol.setDisplaySize(3);
                    thisCol.setSqlType(Types.CHAR);
                    thisCol.setTypeName("CHARACTER");
                    thisCol.setClassName("java.lang.String");
                    thisCol.setPrecision(1);
                    thisCol.setScale(0);
                    break;

                case 2:
                    thisCol.setColumnLabel("OperationType");
                    thisCol.setRemarks("Operation Type");
                    thisCol.setDisplaySize(3);
                    thisCol.setSqlType(Types.CHAR);
                    thisCol.setTypeName("CHARACTER");
                    thisCol.setClassName("java.lang.String");
                    thisCol.setPrecision(1);
                    thisCol.setScale(0);
                    break;

                case 3:
                    thisCol.setColumnLabel("TableId");
                    thisCol.setRemarks("Table Id");
                    thisCol.setDisplaySize(12);
                    thisCol.setSqlType(Types.INTEGER);
                    thisCol.setTypeName("INTEGER");
                    thisCol.setClassName("java.lang.Integer");
                    thisCol.setPrecision(10);
                    thisCol.setScale(0);
                    break;

                case 4:
                    thisCol.setColumnLabel("LogSchemaName");
                    thisCol.setRemarks("Log Entry Schema Name");
                    thisCol.setDisplaySize(130);
                    thisCol.setSqlType(Types.VARCHAR);
                    thisCol.setTypeName("CHARACTER VARYING");
                    thisCol.setClassName("java.lang.String");
                    thisCol.setPrecision(128);
                    thisCol.setScale(0);
                    break;

                case 5:
                    thisCol.setColumnLabel("LogTableName");
                    thisCol.setRemarks("Log Entry Table Name");
                    thisCol.setDisplaySize(130);
                    thisCol.setSqlType(Types.VARCHAR);
                    thisCol.setTypeName("CHARACTER VARYING");
                    thisCol.setClassName("java.lang.String");
                    thisCol.setPrecision(128);
                    thisCol.setScale(0);
                    break;

                case 6:
                    thisCol.setColumnLabel("TransactionTimestamp");
                    thisCol.setRemarks("Transaction Timestamp");
                    thisCol.setDisplaySize(28);
                    thisCol.setSqlType(Types.TIMESTAMP);
                    thisCol.setTypeName("Timestamp");
                    thisCol.setClassName("java.sql.Timestamp");
                    thisCol.setPrecision(26);
                    thisCol.setScale(1);
                    break;

                case 7:
                    thisCol.setColumnLabel("StartLSNId");
                    thisCol.setRemarks("Start LSN Id");
                    thisCol.setDisplaySize(12);
                    thisCol.setSqlType(Types.INTEGER);
                    thisCol.setTypeName("INTEGER");
                    thisCol.setClassName("java.lang.Integer");
                    thisCol.setPrecision(10);
                    thisCol.setScale(0);
                    break;

                case 8:
                    thisCol.setColumnLabel("StartLSNOffset");
                    thisCol.setRemarks("Start LSN Offset");
                    thisCol.setDisplaySize(12);
                    thisCol.setSqlType(Types.INTEGER);
                    thisCol.setTypeName("INTEGER");
                    thisCol.setClassName("java.lang.Integer");
                    thisCol.setPrecision(10);
                    thisCol.setScale(0);
                    break;

                case 9:
                    thisCol.setColumnLabel("SkipLSNId");
                    thisCol.setRemarks("Skip LSN Id");
                    thisCol.setDisplaySize(12);
                    thisCol.setSqlType(Types.INTEGER);
                    thisCol.setTypeName("INTEGER");
                    thisCol.setClassName("java.lang.Integer");
                    thisCol.setPrecision(10);
                    thisCol.setScale(0);
                    break;

                case 10:
                    thisCol.setColumnLabel("SkipLSNOffset");
                    thisCol.setRemarks("Skip LSN Offset");
                    thisCol.setDisplaySize(12);
                    thisCol.setSqlType(Types.INTEGER);
                    thisCol.setTypeName("INTEGER");
                    thisCol.setClassName("java.lang.Integer");
                    thisCol.setPrecision(10);
                    thisCol.setScale(0);
                    break;

                case 11:
                    thisCol.setColumnLabel("CurrentLSNId");
                    thisCol.setRemarks("Current LSN Id");
                    thisCol.setDisplaySize(12);
                    thisCol.setSqlType(Types.INTEGER);
                    thisCol.setTypeName("INTEGER");
                    thisCol.setClassName("java.lang.Integer");
                    thisCol.setPrecision(10);
                    thisCol.setScale(0);
                    break;

                case 12:
                    thisCol.setColumnLabel("CurrentLSNOffset");
                    thisCol.setRemarks("Current LSN Offset");
                    thisCol.setDisplaySize(12);
                    thisCol.setSqlType(Types.INTEGER);
                    thisCol.setTypeName("INTEGER");
                    thisCol.setClassName("java.lang.Integer");
                    thisCol.setPrecision(10);
                    thisCol.setScale(0);
                    break;

                // Holds the serialized row set. SQL type 30 matches the type that buildNextRow
                // puts on the stream value for this column.
                case 13:
                    thisCol.setColumnLabel("RowSetData");
                    thisCol.setRemarks("Row Set Data");
                    thisCol.setDisplaySize(2097154);
                    thisCol.setSqlType(30);
                    thisCol.setTypeName("BINARY LARGE OBJECT");
                    thisCol.setClassName("java.sql.Blob");
                    thisCol.setPrecision(1048576);
                    thisCol.setScale(0);
                    break;
                default:
            }

            // Positions are 1-based: column i gets position i+1.
            thisCol.setPosition((i + 1));
            thisCol.setNullable(0);
            thisCol.setCaseSensitive(true);
            cols.addElement(thisCol);
        }
        return cols;
    }

    private collxnVector defineTransactionColumns() throws dbexcpException {

        // The three labels match the transaction id, operation type and table index that appendRow
        // and appendCursorRow place after their leading kind value.
        collxnVector cols = new collxnVector();

        for (int i = 0; i < 3; i++) {

            ColumnMetadata thisCol;
            thisCol = new ColumnMetadata();
            thisCol.setTableName(getSession().getCurrentSession().getUserName());
            thisCol.setSchemaName(getSession().getCurrentSession().getSchemaName());
            thisCol.setCatalogName("");
            switch (i) {
                case 0:
                    thisCol.setColumnLabel("TransactionId");
                    thisCol.setRemarks("Transaction Id");
                    thisCol.setDisplaySize(12);
                    thisCol.setSqlType(Types.INTEGER);

                    thisCol.setTypeName("INTEGER");
                    thisCol.setClassName("java.lang.Integer");
                    thisCol.setPrecision(10);
                    thisCol.setScale(0);
                    break;
                case 1:
                    thisCol.setColumnLabel("OperationType");
                    thisCol.setRemarks("Operation Type");
                    thisCol.setDisplaySize(3);
                    thisCol.setSqlType(Types.CHAR);

                    thisCol.setTypeName("CHARACTER");
                    thisCol.setClassName("java.lang.String");
                    thisCol.setPrecision(1);
                    thisCol.setScale(0);
                    break;
                case 2:
                    thisCol.setColumnLabel("TableIndex");
                    thisCol.setRemarks("Table Index");
                    thisCol.setDisplaySize(12);
                    thisCol.setSqlType(Types.INTEGER);

                    thisCol.setTypeName("INTEGER");
                    thisCol.setClassName("java.lang.Integer");
                    thisCol.setPrecision(10);
                    thisCol.setScale(0);
                    break;
                default:
            }
            thisCol.setPosition((i + 1));
            thisCol.setNullable(0);
            thisCol.setCaseSensitive(true);
            cols.addElement(thisCol);
        }
        return cols;

    }

    // Processes the LSN-based commands
    private void executeLsnMode() throws dbexcpException {

        //set the number of rows
        this.remaining = 1;

        //define columns
        this.defineLsnColumns();

    }

    //hands this LSN to the checkpoint manager
    private void appendLogRecord() throws dbexcpException {
        // Only the lsnId and lsnOffset pair matters in mode 3. The start, skip and current pairs
        // are not read here.
        LogPosition lsn = new LogPosition(lsnId, lsnOffset);
        com.taldevex.ckpoint.CheckPointManager.getCurrent().setForceLSN(lsn);
    }

    //writes a transaction marker record of the configured kind
    private void runReplicationCommand() throws dbexcpException {
        // The returned LSN is discarded. The first byte argument is fixed at 7, and the second
        // comes from setKind.
        new TransactionMarkerRecord((byte) 7, kind).getRecordLsn();
    }

    //stores the session name on the current session
    private void applySessionName() throws dbexcpException {

        getSession().getCurrentSession().setSessionName(this.sessionName);

    }

    // prepares the query for fetchRows mode
    private void openQuery() throws dbexcpException {
        // reset runs before anything else, and clearing exhausted lets cursor-mode fetchRows run
        // again on a reopened query. The plan is initialized with the current transaction and
        // isolation before its scopes are read.
        this.reset();
        this.exhausted = false;
        this.statement = (QueryPlan) createPlan();
        this.statement.initialize(getTransaction(), getIsolation(), false);
        collxnIEnumerator iEnum = statement.getScopes();

        // In cursor mode the scope metadata is collected first, and collectPreparedStatements
        // later reads it. getScopes is then called again because the first enumerator has been
        // consumed.
        if (isCursorMode()) {
            this.metaRows = collectColumnRows(iEnum);
            iEnum = statement.getScopes();
        }

        while (iEnum.hasMoreElements()) {
            QueryScope s = (QueryScope) iEnum.nextElement();
            // One cursor per scope, in scope order. Cursor index i therefore matches metaRows
            // entry i and fetchRow result id i.
            cursors.addElement((RowCursor) s.getCursor());
        }
        // One extra result id is reserved for the trailing LSN row. For example, 2 scopes give
        // remaining 3, with the LSN metadata registered by defineLsnColumns.
        this.remaining = cursors.size() + 1;
        this.defineLsnColumns();
        this.cursorIndex = 0;
    }

    // prepares the log stream for applies or inits
    private void openLogStream() throws dbexcpException {

        // The plan is created but not initialized, because this path only needs the scopes for
        // metadata, filtering and the reader.
        prepare();

        statement = (QueryPlan) createPlan();

        //get the meta-data
        collxnIEnumerator iEnum = statement.getScopes();

        metaRows = null;

        // Replication mode builds ColumnMetadataList entries, which appendRow and
        // collectPreparedStatements expect. Mode 1 builds jdbcRowSetMetaData entries, which
        // populateRowSet reads back from the record specs.
        if (isReplicationMode()) {

            this.metaRows = collectColumnRows(iEnum);

        } else {
            this.metaRows = describeRows(iEnum);

        }

        // The order is start, skip, current: the three LogPositions are handed to the
        // ReplicationLogIterator in that order.
        collxnVector lsnStartleSet = new collxnVector();
        lsnStartleSet.addElement(new LogPosition(startId, startOffset));
        lsnStartleSet.addElement(new LogPosition(skipId, skipOffset));
        lsnStartleSet.addElement(new LogPosition(currentId, currentOffset));

        // transaction name
        ByteStream sessionId = getTransaction().getTransactionName();

        // wal-manager
        WalManager wal = WalManager.getCurrentWalManager();

        // reader
        this.logReader = new ReplicationLogIterator(wal, lsnStartleSet, metaRows, sessionId);

        //set the number of rows
        this.remaining = 1;
        // Resetting the counter means a 'C' record read before any data row is dropped.
        this.rowCount = 0;

        //set batch size
        super.setBatchSize(this.remaining);

        //init
        this.resultRows = defineLogColumns();
        // The same vector is kept in resultRows for getColumn and registered as a result set for
        // getResultSet.
        this.addResultSet(this.resultRows);



    }

    private void applyEnabledState()
            throws dbexcpException {

        // Each target is processed independently: its status is looked up, changed, saved, and its
        // cached definitions are invalidated. An empty target list changes nothing.
        for (int i = 0; i < targets.size(); i++) {

            RowHandle handle = (RowHandle) targets.elementAt(i);
            com.taldevex.def.TableDef tdef = handle.getTableDef();

            int schemaId = tdef.getSchemaId();
            int tableId = tdef.getTableId();

            //get table status instance
            com.taldevex.syscat.TableStatus status =
                    PasswordHasher.lookupTableStatus(schemaId, tableId);

            // The status byte and the table definition's replicated flag are always set together:
            // 1 with true, 0 with false.
            if (enabled) {
                status.setStatus((byte) 1);
                tdef.setReplicated(true);
            } else {
                status.setStatus((byte) 0);
                tdef.setReplicated(false);
            }

            //update status
            status.save();

            //stamp out definitions
            DefContextManager.getInstance().invalidate(schemaId, tableId);

        }

    }

    private collxnIEnumerator buildNextRow() throws dbexcpException {

        ReplicationRecord record = null;

        //read one record from log
        while ((logReader != null) && (logReader.hasMoreElements())) {

            // For an accepted 'C' record, populateRowSet builds no row set. Clearing here
            // therefore makes the data column carry the serialized null rather than the previous
            // record's rows.
            currentRowSet = null;

            //construct a row for one journal record
            collxnVector rs = new collxnVector();

            //read a log record
            record = (ReplicationRecord) logReader.nextElement();

            // type
            this.opType = record.getTypeChar();

            // spec
            collxnVector specv = record.getSpecs();

            // fill in this rowset
            if (this.populateRowSet(record) == false) {
                // Records rejected by the filter, and 'C' records with no preceding data rows, are
                // skipped. The loop then reads the next record.
                continue;
            }

            // transaction id?
            DataValue dMyValueTransactionId = new SqlDecimal(record.getTransactionId());
            dMyValueTransactionId.setJdbcType(Types.INTEGER);
            dMyValueTransactionId.setPrecision(10);
            dMyValueTransactionId.setScale(0);
            dMyValueTransactionId.setNullable(false);
            rs.addElement(new LiteralExpression(dMyValueTransactionId));

            // journal kind
            DataValue dMyValueJournalKind = new StringDataValue("T");
            dMyValueJournalKind.setJdbcType(Types.CHAR);
            dMyValueJournalKind.setPrecision(1);
            dMyValueJournalKind.setScale(0);
            dMyValueJournalKind.setNullable(false);
            rs.addElement(new LiteralExpression(dMyValueJournalKind));

            // operation
            DataValue dMyValueOperation = new StringDataValue(String.valueOf(this.opType));
            dMyValueOperation.setJdbcType(Types.CHAR);
            dMyValueOperation.setPrecision(1);
            dMyValueOperation.setScale(0);
            dMyValueOperation.setNullable(false);
            rs.addElement(new LiteralExpression(dMyValueOperation));

            // tableId 
            String value_tableId;
            // The specs use the metaRows layout: 0 is the table id, 1 the schema name, 2 the table
            // name. When a record has no specs, the row gets table id 0 and empty names.
            if (specv != null) {
                value_tableId = specv.elementAt(0).toString();
            } else {
                value_tableId = "0";
            }
            DataValue dMyValueTableId = new SqlDecimal(value_tableId);
            dMyValueTableId.setJdbcType(Types.INTEGER);
            dMyValueTableId.setPrecision(10);
            dMyValueTableId.setScale(0);
            dMyValueTableId.setNullable(false);
            rs.addElement(new LiteralExpression(dMyValueTableId));

            // logSchemaName
            String value_logSchemaName;
            if (specv != null) {
                value_logSchemaName = specv.elementAt(1).toString();
            } else {
                value_logSchemaName = "";
            }
            DataValue dMyValueLogSchemaName = new StringDataValue(value_logSchemaName);
            dMyValueLogSchemaName.setJdbcType(Types.CHAR);
            dMyValueLogSchemaName.setPrecision(1);
            dMyValueLogSchemaName.setScale(0);
            dMyValueLogSchemaName.setNullable(false);
            rs.addElement(new LiteralExpression(dMyValueLogSchemaName));

            // logTableName
            String value_logTableName;
            if (specv != null) {
                value_logTableName = specv.elementAt(2).toString();
            } else {
                value_logTableName = "";
            }
            DataValue dMyValueLogTableName = new StringDataValue(value_logTableName);
            dMyValueLogTableName.setJdbcType(Types.CHAR);
            dMyValueLogTableName.setPrecision(1);
            dMyValueLogTableName.setScale(0);
            dMyValueLogTableName.setNullable(false);
            rs.addElement(new LiteralExpression(dMyValueLogTableName));

            // transactionTimeStamp

            DataValue dMyValueTTS = new DateTimeValue();
            dMyValueTTS.setJdbcType(Types.TIMESTAMP);
            dMyValueTTS.setPrecision(26);
            dMyValueTTS.setScale(0);
            dMyValueTTS.setNullable(true);
            rs.addElement(new LiteralExpression(dMyValueTTS));

            // startLSN id?
            DataValue dMyValueLSNId = new SqlDecimal(record.getMinLsn().getFileNo());
            dMyValueLSNId.setJdbcType(Types.INTEGER);
            dMyValueLSNId.setPrecision(10);
            dMyValueLSNId.setScale(0);
            dMyValueLSNId.setNullable(false);
            rs.addElement(new LiteralExpression(dMyValueLSNId));

            //startLSN offset?
            DataValue dMyValueLSNOffset = new SqlDecimal(record.getMinLsn().getOffset());
            dMyValueLSNOffset.setJdbcType(Types.INTEGER);
            dMyValueLSNOffset.setPrecision(10);
            dMyValueLSNOffset.setScale(0);
            dMyValueLSNOffset.setNullable(false);
            rs.addElement(new LiteralExpression(dMyValueLSNOffset));

            // skip lsn id?
            DataValue dMyValueSkipLSNId = new SqlDecimal(record.getMaxLsn().getFileNo());
            dMyValueSkipLSNId.setJdbcType(Types.INTEGER);
            dMyValueSkipLSNId.setPrecision(10);
            dMyValueSkipLSNId.setScale(0);
            dMyValueSkipLSNId.setNullable(false);
            rs.addElement(new LiteralExpression(dMyValueSkipLSNId));

            //skip lsn offset?
            DataValue dMyValueSkipLSNOffset = new SqlDecimal(record.getMaxLsn().getOffset());
            dMyValueSkipLSNOffset.setJdbcType(Types.INTEGER);
            dMyValueSkipLSNOffset.setPrecision(10);
            dMyValueSkipLSNOffset.setScale(0);
            dMyValueSkipLSNOffset.setNullable(false);
            rs.addElement(new LiteralExpression(dMyValueSkipLSNOffset));

            // current lsn id?
            DataValue dMyValueCurrentLSNId = new SqlDecimal(record.getLsn().getFileNo());
            dMyValueCurrentLSNId.setJdbcType(Types.INTEGER);
            dMyValueCurrentLSNId.setPrecision(10);
            dMyValueCurrentLSNId.setScale(0);
            dMyValueCurrentLSNId.setNullable(false);
            rs.addElement(new LiteralExpression(dMyValueCurrentLSNId));

            //current lsn offset?
            DataValue dMyValueCurrentLSNOffset = new SqlDecimal(record.getLsn().getOffset());
            dMyValueCurrentLSNOffset.setJdbcType(Types.INTEGER);
            dMyValueCurrentLSNOffset.setPrecision(10);
            dMyValueCurrentLSNOffset.setScale(0);
            dMyValueCurrentLSNOffset.setNullable(false);
            rs.addElement(new LiteralExpression(dMyValueCurrentLSNOffset));

            // data
            byte[] data = serialize(currentRowSet);
            // The stream length is the full serialized byte count, so readers see exactly the
            // bytes that ObjectOutputStream wrote.
            DataValue dMyValueData = new StreamValue(new java.io.ByteArrayInputStream(data), data.length);
            dMyValueData.setJdbcType(30);
            dMyValueData.setNull(false);
            rs.addElement(new LiteralExpression(dMyValueData));

            return rs.elements();
        }

        return null;
    }

    private collxnVector describeRows(collxnIEnumerator iEnum) throws dbexcpException {

        // For each scope, records the first row handle's table id, schema, table name and kind,
        // plus the scope's where clause. It then adds one five-entry vector per column expression
        // (column id, name, internal type, precision, scale) and a jdbcRowSetMetaData with 1-based
        // columns. Expressions that are not columns are skipped.
        try {

            collxnVector rs = new collxnVector();
            // next scope
            while (iEnum.hasMoreElements()) {

                QueryScope s = (QueryScope) iEnum.nextElement();
                // Only the first row handle of each scope is described.
                RowHandle handle = (RowHandle) s.getRowHandles().nextElement();

                collxnVector row = new collxnVector();
                row.addElement(new Integer(handle.getTableDef().getTableId()));
                row.addElement(handle.getSchemaNameValue().getStringValue());
                row.addElement(handle.getTableNameValue().getStringValue());
                row.addElement(new Integer(handle.getTableDef().getTableKind()));
                row.addElement(s.getWhere());

                // columns
                jdbcRowSetMetaData metaData = new jdbcRowSetMetaData();
                collxnVector colv = new collxnVector();

                // next column
                collxnIEnumerator iEnum2 = s.getColumns().elements();
                // x counts only column expressions, so metadata positions stay dense even when
                // other expressions are present.
                int x = 0;

                while (iEnum2.hasMoreElements()) {
                    com.taldevex.exp.Expression iExp = (com.taldevex.exp.Expression) iEnum2.nextElement();
                    if (iExp instanceof com.taldevex.exp.ColumnExpression) {
                        x++;

                        //store
                        collxnVector z = new collxnVector();
                        z.addElement(new Integer(((com.taldevex.exp.ColumnExpression) iExp).getColumnId()));
                        metaData.setColumnName(x, ((com.taldevex.exp.ColumnExpression) iExp).getColumnNameValue().getStringValue());
                        z.addElement(metaData.getColumnName(x));
                        int type = ((com.taldevex.exp.ColumnExpression) iExp).getSqlType();
                        int jdbcType = toJdbcType(type);
                        metaData.setColumnType(x, jdbcType);
                        // The vector keeps the internal type code, while the metadata gets the
                        // converted JDBC type. populateRowSet reads entry 2 back to create the
                        // value holder.
                        z.addElement(new Integer(type));

                        metaData.setColumnTypeName(x, utilSQL.getTypeName(type));
                        metaData.setPrecision(x, ((com.taldevex.exp.ColumnExpression) iExp).getPrecision());
                        z.addElement(new Integer(metaData.getPrecision(x)));

                        metaData.setScale(x, ((com.taldevex.exp.ColumnExpression) iExp).getScale());
                        z.addElement(new Integer(metaData.getScale(x)));

                        colv.addElement(z);
                    }
                }

                //append col-defs
                row.addElement(colv);
                //add meta-data for row-set
                row.addElement(metaData);
                //add to row set
                rs.addElement(row);
            }
            
            return rs;
        } catch (java.sql.SQLException ex) {
            // JDBC metadata errors are rethrown as dbexcpException code 501.
            throw new dbexcpException(501, ex.toString());
        }
    }

    private collxnVector collectColumnRows(collxnIEnumerator iEnum) throws dbexcpException {
        
        // Produces the same first six entries as describeRows, but entry 6 is a ColumnMetadataList
        // of ColumnMetadata. The call also refills columnValues.
        this.columnValues = new collxnVector();
        collxnVector rs = new collxnVector();
        // next scope
        while (iEnum.hasMoreElements()) {

            QueryScope s = (QueryScope) iEnum.nextElement();
            RowHandle handle = (RowHandle) s.getRowHandles().nextElement();

            collxnVector row = new collxnVector();
            row.addElement(new Integer(handle.getTableDef().getTableId()));
            row.addElement(handle.getSchemaNameValue().getStringValue());
            row.addElement(handle.getTableNameValue().getStringValue());
            row.addElement(new Integer(handle.getTableDef().getTableKind()));
            row.addElement(s.getWhere());

            // columns
            collxnVector colv = new collxnVector();
            collxnVector mColv = new collxnVector();

            // next column
            collxnIEnumerator iEnum2 = s.getColumns().elements();
            int x = 0;

            while (iEnum2.hasMoreElements()) {

                com.taldevex.exp.Expression iExp = (com.taldevex.exp.Expression) iEnum2.nextElement();

                //column values for now
                int iJdbcType = ((com.taldevex.exp.ColumnExpression) iExp).getSqlType();
                int precision = ((com.taldevex.exp.ColumnExpression) iExp).getPrecision();
                int scale = ((com.taldevex.exp.ColumnExpression) iExp).getScale();

                // A typed value holder is created from each expression's type, precision and
                // scale.
                ColumnValue dValue = DataValue.forType(iJdbcType);
                dValue.setJdbcType(iJdbcType);
                dValue.setPrecision(precision);
                dValue.setScale(scale);

                //append
                columnValues.addElement(dValue);

                ColumnMetadata meta = new ColumnMetadata();

                if (iExp instanceof com.taldevex.exp.ColumnExpression) {
                    x++;

                    //store
                    collxnVector z = new collxnVector();
                    z.addElement(new Integer(((com.taldevex.exp.ColumnExpression) iExp).getColumnId()));
                    meta.setSchemaName(handle.getSchemaNameValue().getStringValue());
                    // The table name is stored as the catalog name. appendRow relies on this: it
                    // compares "schema.catalog" from the first column with "schema.table" from the
                    // record specs.
                    meta.setCatalogName(handle.getTableNameValue().getStringValue());
                    meta.setColumnLabel(((com.taldevex.exp.ColumnExpression) iExp).getColumnNameValue().getStringValue());
                    z.addElement(meta.getColumnName());
                    int type = ((com.taldevex.exp.ColumnExpression) iExp).getSqlType();
                    int jdbcType = toJdbcType(type);
                    meta.setSqlType(jdbcType);
                    z.addElement(new Integer(type));

                    meta.setTypeName(utilSQL.getTypeName(type));
                    meta.setClassName(utilSQL.getTypeClassName(type));
                    meta.setPrecision(((com.taldevex.exp.ColumnExpression) iExp).getPrecision());

                    z.addElement(new Integer(meta.getPrecision()));

                    meta.setScale(((com.taldevex.exp.ColumnExpression) iExp).getScale());
                    z.addElement(new Integer(meta.getScale()));
                    mColv.addElement(meta);
                    colv.addElement(z);
                }
            }

            //define this bit
            ColumnMetadataList meta = new ColumnMetadataList(mColv);

            //append column defs
            row.addElement(colv);

            //add meta-data for row-set
            row.addElement(meta);

            //append completed row
            rs.addElement(row);
            //done
        }
        
        //complete
        return rs;

    }   

    private boolean populateRowSet(ReplicationRecord logRecord) throws dbexcpException {

        try {

            // Decides the operation and whether the record passes the scope filter. Accepted
            // records are then turned into a jdbcSyncRowSet. Any type character not listed leaves
            // opType 'C', and the row set is still built from new values.
            int swap = 0;
            this.opType = 'C';

            switch (logRecord.getTypeChar()) {

                case 'D':
                    // Deletes and inserts pass only if the new image satisfies the where clause.
                    if (bindColumnValues(logRecord, false)) {
                        this.opType = 'D';
                    } else {
                        return false;
                    }
                    break;
                case 'I':
                    if (bindColumnValues(logRecord, false)) {
                        this.opType = 'I';
                    } else {
                        return false;
                    }
                    break;
                case 'U':
                    // Updates are tested twice. If both images pass, the result is 'U'. If only
                    // the new image passes, opType becomes 'D'. If only the old image passes, the
                    // result is 'I' with swap set, so old values become the row values. If neither
                    // passes, the record is rejected.
                    if (bindColumnValues(logRecord, false)) {
                        if (bindColumnValues(logRecord, true)) {
                            this.opType = 'U';
                        } else {
                            this.opType = 'D';
                        }
                    } else if (bindColumnValues(logRecord, true)) {
                        this.opType = 'I';
                        swap = 1;
                    } else {
                        return false;
                    }
                    break;
                case 'C':
                    // Commit records are accepted only after at least one data row, and acceptance
                    // resets the counter. No row set is built for them.
                    if (rowCount == 0) {
                        return false;
                    } else {
                        rowCount = 0;
                        return true;
                    }
                default:
            }

            // spec
            collxnVector specv = logRecord.getSpecs();
            Vector rowSet = new Vector();
            // Entry 6 of the specs must be row-set metadata, as built by describeRows. Its column
            // count sizes the row arrays.
            ResultSetMetaData md = (jdbc20IRowSetMetaData) specv.elementAt(6);

            // object 
            Object[] row_data = new Object[md.getColumnCount()];
            Object[] old_row_data = null;
            StringBuffer null_map = null;

            // Only updates carry an old row and a null map. The map has one character per column:
            // 'N' where no before-image stream exists, 'Y' otherwise. For three columns with the
            // second lacking one, the map is "YNY".
            if (this.opType == 'U') {
                old_row_data = new Object[md.getColumnCount()];
                null_map = new StringBuffer();
            }

            collxnVector columnDefs = (collxnVector) specv.elementAt(5);

            // fill
            for (int x = 0; x < row_data.length; x++) {

                // Each column definition is read with the describeRows layout: 0 is the column id,
                // 2 the internal type, 3 the precision, 4 the scale.
                collxnVector col = (collxnVector) columnDefs.elementAt(x);
                Object row_value = null;
                Object row_old_value = null;
                int iColumnUDTOID = ((Integer) (col.elementAt(0))).intValue();
                int iJdbcType = ((Integer) (col.elementAt(2))).intValue();
                int precision = ((Integer) (col.elementAt(3))).intValue();
                int scale = ((Integer) (col.elementAt(4))).intValue();
                ColumnValue dValue = DataValue.forType(iJdbcType);
                dValue.setJdbcType(iJdbcType);
                dValue.setPrecision(precision);
                dValue.setScale(scale);

                ByteStream newValueStream = logRecord.getTable().getNewValue(iColumnUDTOID);
                ByteStream oldValueStream = null;
                dValue.loadFromBuffer(newValueStream);

                if (dValue.isNull()) {
                    row_value = null;
                } else if (iJdbcType == 30) {
                    row_value = ((StreamValue) dValue).getBytes();
                } else {
                    row_value = dValue.toString();
                }

                // old value  ... only for updates
                if ((old_row_data != null) || (swap == 1)) {

                    oldValueStream = logRecord.getTable().getOldValue(iColumnUDTOID);

                    if (oldValueStream == null) {

                        if (null_map != null) {
                            null_map.append('N');
                        }

                        row_old_value = null;

                    } else {
                        // load into value object
                        dValue.loadFromBuffer(oldValueStream);

                        if (null_map != null) {
                            null_map.append('Y');
                        }

                        if (dValue.isNull()) {
                            row_old_value = null;
                        } else if (iJdbcType == 30) {
                            row_old_value = ((StreamValue) dValue).getBytes();
                        } else {
                            row_old_value = dValue.toString();
                        }

                        // With swap set, the before-image replaces the row value, but only when an
                        // old stream exists for that column.
                        if (swap == 1) {
                            row_value = row_old_value;
                        }
                    }
                }

                row_data[x] = row_value;

                if (old_row_data != null) {
                    old_row_data[x] = row_old_value;
                }
            }

            // append new row ...
            rowSet.addElement(row_data);

            // append old row if appropriate
            if (old_row_data != null) {
                rowSet.addElement(old_row_data);
            }

            // store for later
            this.currentRowSet = new jdbcSyncRowSet(rowSet, md);
            // The null map travels with the row set as its command string. Non-update row sets get
            // null.
            this.currentRowSet.setCommand(
                    (null_map == null) ? (null) : (null_map.toString()));

            // inc for next
            this.rowCount++;

        } catch (java.sql.SQLException ex) {

            throw new dbexcpException(501, ex.toString());

        }

        return true;
    }

    private boolean appendRow(ReplicationRecord logRecord, collxnVector rows, collxnVector undoRows,
            ColumnMetadataList[] colVect, collxnIntToIntHashtable pssHash)
            throws dbexcpException {

        // Uses the same filter rules as populateRowSet, but appends a vector to rows and a
        // parallel undo entry to undoRows. An update's undo row holds the old values followed by
        // the null map string. Other operations add a null undo entry, so both lists stay the same
        // length.
        int swap = 0;
        this.opType = 'C';

        switch (logRecord.getTypeChar()) {

            case 'D':

                if (bindColumnValues(logRecord, false)) {

                    this.opType = 'D';

                } else {

                    return false;
                }
                break;

            case 'I':

                if (bindColumnValues(logRecord, false)) {

                    this.opType = 'I';

                } else {

                    return false;
                }
                break;

            case 'U':

                if (bindColumnValues(logRecord, false)) {
                    if (bindColumnValues(logRecord, true)) {
                        this.opType = 'U';
                    } else {
                        this.opType = 'D';
                    }

                } else if (bindColumnValues(logRecord, true)) {

                    this.opType = 'I';
                    swap = 1;

                } else {
                    return false;
                }

                break;

            case 'C':

                // Unlike populateRowSet, an accepted commit falls through and becomes a row
                // carrying six LSN integers. An unknown type character also leaves opType 'C' and
                // so produces such a row.
                if (rowCount == 0) {

                    return false;

                } else {
                    rowCount = 0;
                }
                break;

            default:
        }

        // append new row
        collxnVector row = new collxnVector();
        collxnVector undoRow = null;
        StringBuffer null_map = null;

        if (this.opType == 'U') {

            undoRow = new collxnVector();
            null_map = new StringBuffer();
        }

        // spec
        collxnVector spec_v = logRecord.getSpecs();

        // kind, transaction id and type
        row.addElement(new Integer(4));
        // The row starts with the kind 4, the transaction id and the operation character, in the
        // order described by defineTransactionColumns after the kind.
        row.addElement(new Integer(logRecord.getTransactionId()));
        row.addElement(String.valueOf(this.opType));

        // table index
        int tableUDTOID = (spec_v != null) ? (((Integer) spec_v.elementAt(0)).intValue()) : (0);
        // Table ids are cached in pssHash for this batch. On a miss, the search compares
        // "schema.table" from the specs, case-insensitively, with each list's first column. For
        // example, "app.orders" matches a list whose first column has schema "APP" and catalog
        // "ORDERS". A table with no match gets -1 and is not cached.
        int colIndx = pssHash.get(tableUDTOID);

        // look up the table's index among the prepared column lists
        if (colIndx == UNSET_INDEX) {
            // reset
            colIndx = -1;

            for (int i = 0; i < colVect.length; i++) {

                // Without specs the reference becomes ".", which matches no list whose first
                // column has non-empty names.
                String table_ref = (spec_v != null) ? (spec_v.elementAt(1).toString()) : ("");
                table_ref += ".";
                table_ref += (spec_v != null) ? (spec_v.elementAt(2).toString()) : ("");
                ColumnMetadata col = colVect[i].getColumnAt(0);
                String table_name = (col.getSchemaName() + ".") + col.getCatalogName();

                if (table_name.equalsIgnoreCase(table_ref) == true) {
                    pssHash.put(tableUDTOID, i);
                    colIndx = i;
                    break;
                }
            }
        }

        row.addElement(new Integer(colIndx));

        if (opType == 'C') {

            // Commit rows carry the min, max and own LSN pairs, as file number then offset,
            // instead of column values. They add a null undo entry.
            row.addElement(new Integer(logRecord.getMinLsn().getFileNo()));
            row.addElement(new Integer(logRecord.getMinLsn().getOffset()));
            row.addElement(new Integer(logRecord.getMaxLsn().getFileNo()));
            row.addElement(new Integer(logRecord.getMaxLsn().getOffset()));
            row.addElement(new Integer(logRecord.getLsn().getFileNo()));
            row.addElement(new Integer(logRecord.getLsn().getOffset()));

            rows.addElement(row);
            undoRows.addElement(undoRow);
            return true;
        }
        
        // fill column-values for this row
        collxnVector columnDefs = (collxnVector) spec_v.elementAt(5);

        int iCount = columnDefs.size();

        for (int i = 0; i < iCount; i++) {

            //vector of items in arrays
            collxnVector col = (collxnVector) columnDefs.elementAt(i);

            //UDTOID                            
            int iColumnUDTOID = ((Integer) (col.elementAt(0))).intValue();

            //get SQL type
            int iType = ((Integer) (col.elementAt(2))).intValue();
            
            //get precision
            int iPrecision = ((Integer) (col.elementAt(3))).intValue();
            
            //get scale 
            int iScale = ((Integer) (col.elementAt(4))).intValue();

            //create value holder
            ColumnValue oneValue = DataValue.createValue(iType,iPrecision,iScale);

            //read new-value
            ByteStream buffer = logRecord.getTable().getNewValue(iColumnUDTOID);
            // Column definitions use the same layout as in populateRowSet. The holder is built by
            // createValue from the type, precision and scale.
            oneValue.loadFromBuffer(buffer);

            //fill
            Object oNewValue = null;
            Object oOldValue = null;

            // Types 30 and 40 are read as StreamValue bytes. All others use getObject.
            if ((iType == 30) || (iType == 40)) {
                oNewValue = ((StreamValue) oneValue).getBytes();
            } else {
                oNewValue = oneValue.getObject();
            }


            // old value
            if ((undoRow != null) || (swap == 1)) {

                buffer = logRecord.getTable().getOldValue(iColumnUDTOID);

                if (buffer == null) {

                    if (null_map != null) {
                        null_map.append('N');
                    }

                    oOldValue = null;

                } else {

                    // extract old value
                    oneValue.loadFromBuffer(buffer);

                    if (null_map != null) {
                        null_map.append('Y');
                    }

                    if ((iType == 30) || (iType == 40)) {
                        oOldValue = ((StreamValue) oneValue).getBytes();
                    } else {
                        oOldValue = oneValue.getObject();
                    }

                    // With swap set, the before-image value replaces the new value for that
                    // column.
                    if (swap == 1) {

                        oNewValue = oOldValue;
                    }
                }
            }

            row.addElement(oNewValue);

            if (undoRow != null) {
                undoRow.addElement(oOldValue);
            }
        }

        // append old row if appropriate
        if (undoRow != null) {
            // The null map is the last element of the undo row. For two columns with both
            // before-images present, the undo row is [old1, old2, "YY"].
            undoRow.addElement((null_map == null) ? (null) : (null_map.toString()));
        }

        // append rows
        rows.addElement(row);
        undoRows.addElement(undoRow);

        // inc for next
        this.rowCount++;

        //append row
        return true;
    }

    private boolean appendCursorRow(int cursorIndx, collxnVector rows, collxnVector undoRows, collxnIEnumerator iValueEnum)
            throws dbexcpException {

        // -1 marks the closing LSN row
        if (cursorIndx == -1) {
            this.opType = 'C';
        } else {
            this.opType = 'I';
        }

        // append new row
        collxnVector row = new collxnVector();

        // kind, transaction id, type and cursor index
        row.addElement(new Integer(4));
        // Cursor rows have no transaction, so 0 fills that position. The cursor index stands where
        // appendRow puts the table index.
        row.addElement(new Integer(0));
        row.addElement(String.valueOf(this.opType));
        row.addElement(new Integer(cursorIndx));

        //get values
        while (iValueEnum.hasMoreElements()) {

            ColumnValue oneValue = ((AbstractExpression) iValueEnum.nextElement()).getDataValue();
            Object value;

            // Stream values are copied out as bytes. Every other value goes through getObject.
            if (oneValue instanceof StreamValue) {

                value = ((StreamValue) oneValue).getBytes();

            } else {

                value = oneValue.getObject();

            }
            row.addElement(value);
        }
        rows.addElement(row);
        // A null undo entry keeps undoRows aligned with rows.
        undoRows.addElement(null);

        return true;

    }

    public ColumnMetadataList[] collectPreparedStatements()
            throws dbexcpException {

        // Recreates the plan and reads its scopes, then collects entry 6 of each metaRows
        // description. metaRows must therefore hold ColumnMetadataList entries, as
        // collectColumnRows builds in replication and cursor modes. List index i matches scope,
        // cursor and table index i.
        statement = (QueryPlan) createPlan();

        statement.getScopes();

        int size = metaRows.size();
        ColumnMetadataList[] list = new ColumnMetadataList[size];
        for (int i = 0; i < size; i++) {
            collxnVector z = (collxnVector) metaRows.elementAt(i);
            ColumnMetadataList l = (ColumnMetadataList) z.elementAt(6);
            list[i] = l;

        }

        return list;

    }    
    
    // gets a block of rows at a time 
    public boolean fetchRows(collxnVector rows, collxnVector undoRows) throws dbexcpException {

        //get capacity
        int iCapacity = rows.capacity();

        //count
        int iIndx = 0;

        //get column sets
        ColumnMetadataList[] colVect = collectPreparedStatements();

        //ubound
        int currentUBound = colVect.length;

        // The batch limit is rows.capacity(), and the table-index cache is fresh for every call.
        // In replication mode, iIndx also counts rejected records, but the loop breaks only after
        // an accepted row once the count reaches capacity. With capacity 10 and records 3 and 7
        // rejected, it stops after record 10 with 8 rows.
        collxnIntToIntHashtable pssHash = new collxnIntToIntHashtable(currentUBound);

        //iterate
        if (this.isReplicationMode()) {
            ReplicationRecord logRecord = null;

            //read one record from log
            while ((logReader != null) && (logReader.hasMoreElements())) {

                //inc
                iIndx++;

                //read a log record
                logRecord = (ReplicationRecord) logReader.nextElement();

                // type
                this.opType = logRecord.getTypeChar();

                //append row and continue
                if (appendRow(logRecord, rows, undoRows, colVect, pssHash) == true) {
                    // The check runs only after an accepted append. A rejected record at the limit
                    // does not end the batch, so reading continues.
                    if (iIndx >= iCapacity) {
                        break;
                    }
                }
            }

            //do we have rows?
            return (rows.size() > 0) ? (true) : (false);

        } else if (this.isCursorMode()) {

            // After the closing LSN row, further calls return false. Before that, the cursors
            // drain from cursorIndex on, the LSN row is appended with index -1, remaining drops by
            // one, and exhausted is set.
            if (exhausted == true) {
                //done with enumeration
                return false;
            }

            //iterate rows
            while (cursorIndex < currentUBound) {

                // cursorIndex persists across calls, so a batch that fills up mid-cursor resumes
                // that cursor on the next call.
                currentCursor = (RowCursor) cursors.elementAt(cursorIndex);

                while (currentCursor.hasMoreElements()) {

                    iIndx++;

                    currentCursor.nextElement();

                    collxnIEnumerator iValueEnum = currentCursor.getEnumerator();

                    //is valid?
                    if (iValueEnum != null) {
                        // A null enumerator adds no row but still counts towards the batch limit.
                        appendCursorRow(cursorIndex, rows, undoRows, iValueEnum);
                    }

                    if (iIndx >= iCapacity) {
                        // Returning here skips the LSN row. It is added only by the call that
                        // finds every cursor drained.
                        return true;
                    }
                }

                //next
                cursorIndex++;
            }

            //append row and continue
            appendCursorRow(-1, rows, undoRows, buildLsnValueRows());

            // done
            remaining--;

            //done
            exhausted = true;

            //do we have rows?
            return (rows.size() > 0) ? (true) : (false);
        }
        // Modes other than replication and cursor modes produce no batches.
        return false;
    }

    // is this a replication command?
    public boolean isReplicationMode() throws dbexcpException {
        // Only mode 6 counts as replication mode. It selects the ColumnMetadataList metadata and
        // the fetchRows log path.
        return (getMode() == 6);
    }

    public boolean isCursorMode() throws dbexcpException {
        // Modes 5 and 8 both count as cursor mode.
        return (getMode() == 5)||(getMode()==8);
    }

    private boolean bindColumnValues(ReplicationRecord logRecord, boolean isPointBefore) throws dbexcpException {

        WhereClause whereClause;

        //find the table predicate we need to apply as a filter
        int tableId = ((Integer) (logRecord.getSpecs().elementAt(0))).intValue();

        // Finds the where clause of the first scope that has a row handle whose row id equals the
        // record's table id.
        collxnIEnumerator iScopeEnum = statement.getScopes();

        //scope
        QueryScope s;

        whereClause = null;

        // look for table id ...
        while (iScopeEnum.hasMoreElements()) {
            //element
            s = (QueryScope) iScopeEnum.nextElement();
            //get element 
            collxnIEnumerator handleEnum = s.getRowHandles();

            while (handleEnum.hasMoreElements()) {
                RowHandle handle = (RowHandle) handleEnum.nextElement();
                if (tableId == handle.getRowId()) {
                    // take the where clause of the matching scope
                    whereClause = s.getWhere();
                    break;
                }
            }

            //exit
            if (whereClause != null) {
                // The first match ends the outer scan as well, so later scopes for the same table
                // are not consulted.
                break;
            }
        }

        // if where is null then no conditions, consider valid always
        // otherwise evaluate 
        if (whereClause != null) {

            collxnIEnumerator refEnum = whereClause.getColumnReferences().elements();

            //map
            while (refEnum.hasMoreElements()) {

                ColumnExpression colExp = (ColumnExpression) refEnum.nextElement();
                ByteStream buf = null;
                int colId = colExp.getColumnId();
                // The after-image is used when isPointBefore is false. The before-image is used
                // when it is true, falling back to the new value when a column has no old value.
                if (!isPointBefore) {
                    buf = logRecord.getTable().getNewValue(colId);
                } else {
                    buf = logRecord.getTable().getOldValue(colId);
                    if (buf == null) {
                        buf = logRecord.getTable().getNewValue(colId);
                    }
                }
                // Binding modifies the plan's shared column expressions. Each call rebinds them,
                // so only the latest bind counts.
                colExp.bindValue(buf);
                colExp.setBound(true);
            }

            //now try validating
            return whereClause.allValid();

        }

        // With no matching scope or no where clause, every record passes.
        return true;
    }

    private byte[] serialize(java.io.Serializable o) throws dbexcpException {

        //empty target
        java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
        java.io.ObjectOutputStream oout;

        try {

            //appends
            oout = new java.io.ObjectOutputStream(bout);
            oout.writeObject(o);
            oout.close();

        } catch (java.io.IOException e) {

            dbexcpException dbe = new dbexcpException(10011, e.toString());

        }

        //return
        return bout.toByteArray();

    }

    /**
     * Column metadata takes its table and schema names from this manager's current session.
     */
    private sessionManager getSession() {
        return sessionManager.getSessionManager();
    }

    private static int toJdbcType(int internalType) {
        // Maps internal type codes to java.sql.Types constants. Codes 14, 15 and 16 all map to
        // BIT, and any code not listed is returned unchanged. For example, 12 becomes VARCHAR and
        // 999 stays 999.
        int jdbcType;
        switch (internalType) {
            case 1:
                jdbcType = Types.CHAR;
                break;
            case 2:
                jdbcType = Types.NUMERIC;
                break;
            case 3:
                jdbcType = Types.DECIMAL;
                break;
            case 4:
                jdbcType = Types.INTEGER;
                break;
            case 5:
                jdbcType = Types.SMALLINT;
                break;
            case 6:
                jdbcType = Types.FLOAT;
                break;
            case 7:
                jdbcType = Types.REAL;
                break;
            case 8:
                jdbcType = Types.DOUBLE;
                break;
            case 9:
                jdbcType = Types.BIGINT;
                break;
            case 12:
                jdbcType = Types.VARCHAR;
                break;
            case 14:
                jdbcType = Types.BIT;
                break;
            case 15:
                jdbcType = Types.BIT;
                break;
            case 16:
                jdbcType = Types.BIT;
                break;
            case 30:
                jdbcType = Types.BLOB;
                break;
            case 40:
                jdbcType = Types.CLOB;
                break;
            case 91:
                jdbcType = Types.DATE;
                break;
            case 92:
                jdbcType = Types.TIME;
                break;
            case 93:
                jdbcType = Types.TIMESTAMP;
                break;
            case 121:
                jdbcType = Types.BINARY;
                break;
            case 122:
                jdbcType = Types.VARBINARY;
                break;
            case 123:
                jdbcType = Types.LONGVARBINARY;
                break;
            case 124:
                jdbcType = Types.LONGVARCHAR;
                break;
            default:
                jdbcType = internalType;
        }
        return jdbcType;
    }
}
