package com.taldevex.unisynccmds;

import com.taldevex.api.apiResultMetaData;
import com.taldevex.buffer.bufferRange;
import com.taldevex.ckpoint.ckpointManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expLiteral;
import com.taldevex.jdbc.jdbc20IRowSetMetaData;
import com.taldevex.jdbc.jdbc20ISyncRowSet;
import com.taldevex.jdbc.jdbcRowSetMetaData;
import com.taldevex.jdbc.jdbcSyncRowSet;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryBlockEnum;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refTable;
import com.taldevex.replication.replicationLog;
import com.taldevex.replication.replicationRow;
import com.taldevex.replication.replicationRowsEnum;
import com.taldevex.select.selectCommand;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * This class represents the UNISYNC_COPY/UNISYNC_UPDATE commands
 *
 */
public class unisynccmdsCommand extends selectCommand implements unisynccmdsConstants {

  /** Type of UNISYNC command */
  private int m_Type;

  /** Collection of qexpQueryBlock objects */
  private collxnVector m_QueryBlocks;

  /** Collection of rowSetEnumerator objects */
  private collxnVector m_UnisyncUpdateRows;

  /** Collection of rowSetDescriptor objects */
  private collxnVector m_Descriptors;

  /** Implements the QUERY TOP tree */
  private qexpQueryTop m_QueryTop;

  /** Number of result sets in the UNISYNC_COPY command */
  private int m_QueryBlockCount;

  /* UNISYNC_UPDATE LSN values */
  private int m_LSNStartFileId = 0;
  private int m_LSNStartFileOffset = 0;
  private int m_LSNSkipFileId = 0;
  private int m_LSNSkipFileOffset = 0;
  private int m_LSNCurrentFileId = 0;
  private int m_LSNCurrentFileOffset = 0;
  private int m_LSNEarliestFileId = 0;
  private int m_LSNEarliestFileOffset = 0;

  /* Replicate Row enumerator. */
  private replicationRowsEnum m_ReplRowsEnum = null;

  /* Descripor collection for UnisyncUpdateCommand */
  private collxnVector m_UnisyncUpdateDescriptor = null;

  /** Current result set number */
  private int m_CurrentResultSetIndex = -1;

  /** Result set number read by fetchRelativeRow */
  private int m_FetchResultSetIndex = 0;

  /** Type of the log marker, -1 by default */
  private byte m_LogMarkerType = -1;

  /* Replication operation code. */
  private char m_OpCode = 'C';

  /** Current row set which contains the data of the column names that have been updated */
  private jdbc20ISyncRowSet m_DataRowSet = null;

  /** Number of replication log records satisfying the filter before a COMMIT operation */
  private int m_OpCountInCurrentTxn = 0;

  /**
   * Constructor
   */
  public unisynccmdsCommand() throws dbexcpException {
    m_Type = -1;
    m_QueryBlocks = new collxnVector();
    m_UnisyncUpdateRows = new collxnVector();
    m_Descriptors = new collxnVector();
    m_QueryBlockCount = 0;

    m_QueryTop = null;
    // The parser adds a query block per table to the query top.
    setQueryTop(new qexpQueryTop());
    m_CurrentResultSetIndex = -1;

  }

  /**
   * Set the FileId in the LSN_CURRENT position
   * 
   * @exception dbexcpException if failed
   */
  public void addLSNCurrentFileId(int id) throws dbexcpException {
    m_LSNCurrentFileId = id;
  }

  /**
   * Set the file offset in the LSN_CURRENT position
   * 
   * @exception dbexcpException if failed
   */
  public void addLSNCurrentFileOffset(int offset) throws dbexcpException {
    m_LSNCurrentFileOffset = offset;
  }

  /**
   * Set the FileId in the LSN_SKIP position
   * 
   * @exception dbexcpException if failed
   */
  public void addLSNSkipFileId(int id) throws dbexcpException {
    m_LSNSkipFileId = id;
  }

  /**
   * Set the file offset in the LSN_SKIP position
   * 
   * @exception dbexcpException if failed
   */
  public void addLSNSkipFileOffset(int offset) throws dbexcpException {
    m_LSNSkipFileOffset = offset;
  }

  /**
   * Set the FileId in the LSN_START position
   * 
   * @exception dbexcpException if failed
   */
  public void addLSNStartFileId(int id) throws dbexcpException {
    m_LSNStartFileId = id;
  }

  /**
   * Set the file offset in the LSN_START position
   * 
   * @exception dbexcpException if failed
   */
  public void addLSNStartFileOffset(int offset) throws dbexcpException {
    m_LSNStartFileOffset = offset;
  }

  /**
   * Set the FileId of the earliest LSN
   * 
   * @exception dbexcpException if failed
   */
  public void addLSNEarliestFileId(int id) throws dbexcpException {
    m_LSNEarliestFileId = id;
  }

  /**
   * Set the file offset of the earliest LSN
   * 
   * @exception dbexcpException if failed
   */
  public void addLSNEarliestFileOffset(int offset) throws dbexcpException {
    m_LSNEarliestFileOffset = offset;
  }

  /**
   * Returns the command id associated with this command.
   */
  public int getCommandId() {
    return (commandConstants.UNISYNCCMDS);
  }

  /**
   * Set log marker type
   *
   * @param type
   * @exception dbexcpException if failed
   */
  public void setLogMarkerType(byte type) throws dbexcpException {
    m_LogMarkerType = type;
  }

  /**
   * Returns the descriptor of the given result set, or null if there is none
   * 
   * @param resultSetNumber, index of the result set 
   */
  public collxnIEnumerator describe(int resultSetNumber) throws dbexcpException {
    // The descriptor index follows the order of setUnisyncItemDescriptor calls. A number past the
    // end returns null and is not treated as an error.
    if (resultSetNumber >= m_Descriptors.size()) {
      return null;
    }
    return ((collxnVector)m_Descriptors.elementAt(resultSetNumber)).elements();
  }

  /**
   * Execute the UNISYNC command
   * 
   * @exception dbexcpException if failed 
   */
  public void execute() throws dbexcpException {
    // Type codes: 0 snapshot copy, 1 update, 2 get last LSN, 3 set earliest LSN, 4 log marker. Any
    // other value does nothing. A reused compiled statement reads its result sets from the first.
    m_FetchResultSetIndex = 0;
    if (m_Type == SNAPSHOT_COMMAND) {
      executeUnisyncSnapshot();
    } else if (m_Type == UPDATE_COMMAND) {
      executeUnisyncPointUpdate();
    } else if (m_Type == GETLASTLSN_COMMAND) {
      executeUnisyncGetLastLSN();
    } else if (m_Type == SETEARLIESTLSN_COMMAND) {
      executeUnisyncSetEarliestLSN();
    } else if (m_Type == LOGMARKER_COMMAND) {
      executeUnisyncLogMarker();
    }
  }

  /**
   * Returns an enumeration of expColumn objects to be returned for the
   * specified queryBlockNumber and the row number.
   *
   * @param queryBlockNumber, result set number
   * @param row, row number
   */
  public collxnIEnumerator fetch(int queryBlockNumber, int row)
                                                throws dbexcpException {
    collxnIEnumerator e = null;
    // Check if the queryBlockNumber is less than equal to queryblockcount.
    if (queryBlockNumber + 1 <= m_QueryBlockCount) {
      // If this is the last queryblock then it is a LSN block. Return row elements.
      if (queryBlockNumber + 1 == m_QueryBlockCount) {
        if (m_Type == UPDATE_COMMAND) {

          // For UNISYNC_UPDATE, each fetch pulls the next log record that passes the filter. It
          // returns null when the log is exhausted, which ends the result set.
          e = getNextUpdateRowElements();

        } else {
          // This serves the single LSN row once. Decrementing the count makes the next fetch of
          // this index fall outside the range and return null, which ends the one-row result set.
          m_CurrentResultSetIndex = queryBlockNumber;
          e = addLSNValues();
          m_QueryBlockCount--;
        }
      } else {
        // Check the Command type
        if (m_Type == SNAPSHOT_COMMAND) {
          // Remember the current result set.
          m_CurrentResultSetIndex = queryBlockNumber;
          // Get the required row from queryblock.
          qexpQueryBlockEnum qenum = (qexpQueryBlockEnum)m_QueryBlocks.elementAt(queryBlockNumber);
          // Row numbers are 1-based, and the enumeration is shared and consumed. This gives the
          // requested row only when rows are fetched in ascending order. A row number beyond the
          // end returns null.
          int i = 1;
          while (qenum.hasMoreElements()) {
            qenum.nextElement();
            if (i == row) {
              return qenum.getRowExpressions();
            }
            i++;
          }
        }
      }
    }
    //return the row elements
    return (e);
  }

  /**
   * A JDBC result set asks for its next row with fetchRelativeRow(1, 1), and the result sets are
   * read one after another: each row comes from the current query block, and the block's end
   * moves on to the next one.
   */
  public collxnIEnumerator fetchRelativeRow(int offset, int fetchCount)
                                                throws dbexcpException {
    collxnIEnumerator e = fetch(m_FetchResultSetIndex, 1);
    if (e == null) {
      m_FetchResultSetIndex++;
    }
    return (e);
  }

  /**
   * Returns false for the commands that produce no result set, otherwise
   * defers to the superclass.
   */
  public boolean getResultSetExist() throws dbexcpException {
    // Set-earliest-LSN (3) and log-marker (4) only change state, so they never report a result
    // set.
    if ((getCommandType() == SETEARLIESTLSN_COMMAND) || (getCommandType() == LOGMARKER_COMMAND)) {
      return false;
    } else {
      return super.getResultSetExist();
    }
  }

  /**
   * Returns the UNISYNC commandtype
   */
  public int getCommandType() {
    return m_Type;
  }

  /**
   * Return the meta data information for UnisyncCopy passed, it'll
   * return it from the collection.
   * 
   * @param index, position of the object
   *  
   * @exception dbexcpException if failed 
   */
  public apiResultMetaData getDescribeInfoForIndex(int index)
                                            throws dbexcpException {
    if (m_Type == UPDATE_COMMAND) {
      // Update and snapshot commands use their own descriptors. A snapshot must already have
      // fetched a block, because m_CurrentResultSetIndex starts at -1.
      return (apiResultMetaData) m_UnisyncUpdateDescriptor.elementAt(index);
    } else if (m_Type == SNAPSHOT_COMMAND) {
      return (apiResultMetaData) ((collxnVector) m_Descriptors.elementAt(m_CurrentResultSetIndex)).elementAt(index);
    } else {
      return super.getDescribeInfoForIndex(index);
    }
  }

  /**
   * This routine called at the end of the enumeration of resultsets. This 
   * routine is used to free any objects held by the command instances.
   * This is used to release the resources held by the objects and
   * also to enable the garbage collection
   *
   * @exception dbexcpException if failed
   */
  public void releaseResources() throws dbexcpException {
    // release resources
    if (m_QueryTop != null) {
      m_QueryTop.releaseResources();
    }
    // Release the replication rows enumerator.
    if (m_ReplRowsEnum != null) {
      // The enumerator is cleared after release, so a second call does not release it twice.
      m_ReplRowsEnum.releaseResources();
      m_ReplRowsEnum = null;
    }
    m_QueryBlocks.removeAllElements();
  }

  /**
   * Sets the UNISYNC type to this UNISYNC command
   *
   * @param type
   */
  public void setCommandType(int type) {
    m_Type = type;
  }

  /**
   * Sets unisync item descriptor.
   * 
   * @param descriptor, a collection of apiResultMetaData objects
   *  
   * @exception dbexcpException if failed 
   */
  public void setUnisyncItemDescriptor(collxnVector descriptor)
                                             throws dbexcpException {
    m_Descriptors.addElement(descriptor);
  }

  /**
   * Set unisync item descriptor
   *
   * @param e, an enumeration of apiResultMetaData objects
   */
  public void setUnisyncItemDescriptor(collxnIEnumerator e)
                                             throws dbexcpException {
    // Copies the enumeration into a vector so that describe can re-enumerate it any number of
    // times.
    collxnVector descriptor = new collxnVector();
    while (e.hasMoreElements()) {
      descriptor.addElement(e.nextElement());
    }
    setUnisyncItemDescriptor(descriptor);
  }

  /**
   * Add the LSN value to the collection for the outer query block
   * 
   * @exception dbexcpException if failed 
   */
  private collxnIEnumerator addLSNValues() throws dbexcpException {
    walLSN lsn = walManager.getWalManager().getLastLSN();
    // Fall back to the last LSN on disk if there is no last LSN
    if (lsn == null) {
      lsn = walManager.getWalManager().getLastLSNOnDisk();
    }
    collxnVector colValues = new collxnVector();

    // All three LSN pairs (start, skip, current) carry the same last LSN. This matches the six
    // columns declared by addLSNDescriptor.
    for (int i = 0; i < 6; i++) {
      String sValue = new String();
      int iValue = 0;
      switch (i) {
      case 0:
        iValue = lsn.getFileNumber();
        break;
      case 1:
        iValue = lsn.getBytesOffset();
        break;
      case 2:
        iValue = lsn.getFileNumber();
        break;
      case 3:
        iValue = lsn.getBytesOffset();
        break;
      case 4:
        iValue = lsn.getFileNumber();
        break;
      case 5:
        iValue = lsn.getBytesOffset();
        break;
      }

      // now create a dtNumber type
      dtBase data = new dtNumber(String.valueOf(iValue));

      // set the sql type
      data.setSQLType(Types.INTEGER);
      data.setPrecision(10);
      data.setScale(0);
      data.setNull(false);

      colValues.addElement(new expLiteral(data));
    }

    return (colValues.elements());
  }

  /**
   * Add the descriptor of the LSN result set
   * 
   * @exception dbexcpException if failed 
   */
  private void addLSNDescriptor() throws dbexcpException {
    collxnVector descriptor = new collxnVector();

    for (int i = 0; i < 6; i++) {
      apiResultMetaData desc = new apiResultMetaData();

      // set the database name
      desc.setDatabaseName(getSessionManager().getCurrentSession().getDatabaseName());

      // set the schema name
      desc.setSchemaName(getSessionManager().getCurrentSession().getSchemaName());

      // table name
      desc.setTableName("");

      // column name
      if (i == 0) {
        desc.setColumnName("LSN_START_ID");

        // set the label as column name for now
        desc.setColumnLabel("LSN_START_ID");
      } else if (i == 1) {
        desc.setColumnName("LSN_START_OFFSET");
        // set the label as column name for now
        desc.setColumnLabel("LSN_START_OFFSET");
      } else if (i == 2) {
        desc.setColumnName("LSN_SKIP_ID");
        // set the label as column name for now
        desc.setColumnLabel("LSN_SKIP_ID");
      } else if (i == 3) {
        desc.setColumnName("LSN_SKIP_OFFSET");
        // set the label as column name for now
        desc.setColumnLabel("LSN_SKIP_OFFSET");
      } else if (i == 4) {
        desc.setColumnName("LSN_CURRENT_ID");
        // set the label as column name for now
        desc.setColumnLabel("LSN_CURRENT_ID");
      } else if (i == 5) {
        desc.setColumnName("LSN_CURRENT_OFFSET");
        // set the label as column name for now
        desc.setColumnLabel("LSN_CURRENT_OFFSET");
      }

      // set the column display size
      desc.setColumnDisplaySize(12);

      // set the column position. relative to the table
      desc.setColumnPosition(i + 1);

      // set the column type name
      desc.setColumnType(Types.INTEGER);
      // This type name has a trailing space, unlike the update descriptor's "INTEGER".
      desc.setColumnTypeName("INTEGER ");

      // set the column precision
      desc.setColumnPrecision(10);

      // set the column scale
      desc.setColumnScale(1);

      // set if the column is nullable
      desc.setColumnNullable(DatabaseMetaData.columnNoNulls);

      // set the signedness of the object
      desc.setColumnSigned(true);

      descriptor.addElement(desc);
    }

    // set the descriptor
    setUnisyncItemDescriptor(descriptor);
  }

  /**
   * Build the descriptor of the UNISYNC_UPDATE result set
   * 
   * @exception dbexcpException if failed 
   */
  private collxnVector addUnisyncUpdateDescriptor() throws dbexcpException {
    collxnVector descriptor = new collxnVector();

    // Fourteen columns, in the order getNextUpdateRowElements adds its values. Both must change
    // together.
    for (int i = 0; i < 14; i++) {
      apiResultMetaData desc = new apiResultMetaData();

      // set the database name
      desc.setDatabaseName(getSessionManager().getCurrentSession().getDatabaseName());

      // set the schema name
      desc.setSchemaName(getSessionManager().getCurrentSession().getSchemaName());

      // table name
      desc.setTableName("");

      // column name
      switch (i) {
      case 0:
        desc.setColumnName("TransactionId");
        // set the label as column name for now
        desc.setColumnLabel("Transaction Id");
        // set the column display size
        desc.setColumnDisplaySize(12);

        // set the column type name
        desc.setColumnType(Types.INTEGER);
        desc.setColumnTypeName("INTEGER");

        // set the column precision
        desc.setColumnPrecision(10);

        // set the column scale
        desc.setColumnScale(0);
        break;
      case 1:
        desc.setColumnName("JournalKind");
        // set the label as column name for now
        desc.setColumnLabel("Journal Kind");
        // set the column display size
        desc.setColumnDisplaySize(3);

        // set the column type name
        desc.setColumnType(Types.CHAR);
        desc.setColumnTypeName("CHARACTER");

        // set the column precision
        desc.setColumnPrecision(1);

        // set the column scale
        desc.setColumnScale(0);
        break;
      case 2:
        desc.setColumnName("OperationType");
        // set the label as column name for now
        desc.setColumnLabel("Operation Type");
        // set the column display size
        desc.setColumnDisplaySize(3);

        // set the column type name
        desc.setColumnType(Types.CHAR);
        desc.setColumnTypeName("CHARACTER");

        // set the column precision
        desc.setColumnPrecision(1);

        // set the column scale
        desc.setColumnScale(0);
        break;
      case 3:
        desc.setColumnName("TableId");
        // set the label as column name for now
        desc.setColumnLabel("Table Id");
        // set the column display size
        desc.setColumnDisplaySize(12);

        // set the column type name
        desc.setColumnType(Types.INTEGER);
        desc.setColumnTypeName("INTEGER");

        // set the column precision
        desc.setColumnPrecision(10);

        // set the column scale
        desc.setColumnScale(0);
        break;
      case 4:
        desc.setColumnName("LogSchemaName");
        // set the label as column name for now
        desc.setColumnLabel("Log Entry Schema Name");
        // set the column display size
        desc.setColumnDisplaySize(130);

        // set the column type name
        desc.setColumnType(Types.VARCHAR);
        desc.setColumnTypeName("CHARACTER VARYING");

        // set the column precision
        desc.setColumnPrecision(128);

        // set the column scale
        desc.setColumnScale(0);
        break;
      case 5:
        desc.setColumnName("LogTableName");
        // set the label as column name for now
        desc.setColumnLabel("Log Entry Table Name");
        // set the column display size
        desc.setColumnDisplaySize(130);

        // set the column type name
        desc.setColumnType(Types.VARCHAR);
        desc.setColumnTypeName("CHARACTER VARYING");

        // set the column precision
        desc.setColumnPrecision(128);

        // set the column scale
        desc.setColumnScale(0);
        break;
      case 6:
        desc.setColumnName("TransactionTimestamp");
        // set the label as column name for now
        desc.setColumnLabel("Transaction Timestamp");
        // set the column display size
        desc.setColumnDisplaySize(28);

        // set the column type name
        desc.setColumnType(Types.TIMESTAMP);
        desc.setColumnTypeName("Timestamp");

        // set the column precision
        desc.setColumnPrecision(26);

        // set the column scale
        desc.setColumnScale(1);
        break;
      case 7:
        desc.setColumnName("StartLSNId");
        // set the label as column name for now
        desc.setColumnLabel("Start LSN Id");
        // set the column display size
        desc.setColumnDisplaySize(12);

        // set the column type name
        desc.setColumnType(Types.INTEGER);
        desc.setColumnTypeName("INTEGER");

        // set the column precision
        desc.setColumnPrecision(10);

        // set the column scale
        desc.setColumnScale(0);
        break;
      case 8:
        desc.setColumnName("StartLSNOffset");
        // set the label as column name for now
        desc.setColumnLabel("Start LSN Offset");
        // set the column display size
        desc.setColumnDisplaySize(12);

        // set the column type name
        desc.setColumnType(Types.INTEGER);
        desc.setColumnTypeName("INTEGER");

        // set the column precision
        desc.setColumnPrecision(10);

        // set the column scale
        desc.setColumnScale(0);
        break;
      case 9:
        desc.setColumnName("SkipLSNId");
        // set the label as column name for now
        desc.setColumnLabel("Skip LSN Id");
        // set the column display size
        desc.setColumnDisplaySize(12);

        // set the column type name
        desc.setColumnType(Types.INTEGER);
        desc.setColumnTypeName("INTEGER");

        // set the column precision
        desc.setColumnPrecision(10);

        // set the column scale
        desc.setColumnScale(0);
        break;
      case 10:
        desc.setColumnName("SkipLSNOffset");
        // set the label as column name for now
        desc.setColumnLabel("Skip LSN Offset");
        // set the column display size
        desc.setColumnDisplaySize(12);

        // set the column type name
        desc.setColumnType(Types.INTEGER);
        desc.setColumnTypeName("INTEGER");

        // set the column precision
        desc.setColumnPrecision(10);

        // set the column scale
        desc.setColumnScale(0);
        break;
      case 11:
        desc.setColumnName("CurrentLSNId");
        // set the label as column name for now
        desc.setColumnLabel("Current LSN Id");
        // set the column display size
        desc.setColumnDisplaySize(12);

        // set the column type name
        desc.setColumnType(Types.INTEGER);
        desc.setColumnTypeName("INTEGER");

        // set the column precision
        desc.setColumnPrecision(10);

        // set the column scale
        desc.setColumnScale(0);
        break;
      case 12:
        desc.setColumnName("CurrentLSNOffset");
        // set the label as column name for now
        desc.setColumnLabel("Current LSN Offset");
        // set the column display size
        desc.setColumnDisplaySize(12);

        // set the column type name
        desc.setColumnType(Types.INTEGER);
        desc.setColumnTypeName("INTEGER");

        // set the column precision
        desc.setColumnPrecision(10);

        // set the column scale
        desc.setColumnScale(0);
        break;
      case 13:
        desc.setColumnName("RowSetData");
        // set the label as column name for now
        desc.setColumnLabel("Row Set Data");
        // set the column display size
        desc.setColumnDisplaySize(2*1048576+2);

        // set the column type name
        desc.setColumnType(sqlDataTypeConstants.SQLBlob);
        desc.setColumnTypeName("BINARY LARGE OBJECT");

        // set the column precision
        desc.setColumnPrecision(1048576);

        // set the column scale
        desc.setColumnScale(0);
        break;
      default:
        break;
      }
      // set the column position. relative to the table
      desc.setColumnPosition(i + 1);
      // set if the column is nullable
      desc.setColumnNullable(DatabaseMetaData.columnNoNulls);
      // set the signedness of the object
      desc.setColumnSigned(true);

      descriptor.addElement(desc);
    }
    return descriptor;
  }

  /**
   * Does the UnisyncGetLastLSN command
   * 
   * @exception dbexcpException if failed 
   */
  private void executeUnisyncGetLastLSN() throws dbexcpException {
    // Only the LSN result set is returned, with no data blocks.
    m_QueryBlockCount = 1; // LSN, no data
    addLSNDescriptor();
  }

  /**
   * Does the UnisyncSetEarliestLSN command
   * 
   * @exception dbexcpException if failed 
   */
  private void executeUnisyncSetEarliestLSN() throws dbexcpException {
    // Builds the LSN from the earliest fileId and offset set earlier. Both default to 0 when not
    // set.
    walLSN lsn = new walLSN(m_LSNEarliestFileId, m_LSNEarliestFileOffset);
    ckpointManager.getCheckPointManager().setUnisyncEarliestLSN(lsn);
  }

  /**
   * Does the UnisyncLogMarker command
   * 
   * @exception dbexcpException if failed 
   */
  private void executeUnisyncLogMarker() throws dbexcpException {
    new replicationLog((byte) 7, m_LogMarkerType).writeLog();
  }

  /**
   * Does the UnisyncSnapshot command
   * 
   * @exception dbexcpException if failed 
   */
  private void executeUnisyncSnapshot() throws dbexcpException {
    // set the unisync snapshot flag
    setUnisyncSnapshotFlag();

    // Call the getQueryExp, just to get back the qexpQuryTop object.
    m_QueryTop = (qexpQueryTop) getQueryExp();
    // Lock the tables
    m_QueryTop.lockTables(getCurrentTransaction(), getUnisyncSnapshotFlag());
    // Enumerate each query block and add the add the qexp query block 
    // expression to the collection.
    collxnIEnumerator e = m_QueryTop.getQueryBlockEnum();
    while (e.hasMoreElements()) {
      qexpQueryBlock qb = (qexpQueryBlock) e.nextElement();
      m_QueryBlocks.addElement((qexpQueryBlockEnum) qb.rows());
    }
    // Set the resultset count.
    m_QueryBlockCount = m_QueryBlocks.size() + 1; // 1 is for LSNID, LSNOFFSET
    addLSNDescriptor();
  } // executeUnisyncSnapshot.

  /**
   * Does the UNISYNC_UPDATE command
   * 
   * @exception dbexcpException if failed 
   */
  private void executeUnisyncPointUpdate() throws dbexcpException {
    // set the unisync update flag.
    setUnisyncUpdateFlag();

    // Call the getQueryExp, just to get back the qexpQueryTop object
    m_QueryTop = (qexpQueryTop) getQueryExp();

    // Create query block enumerator.
    collxnIEnumerator queryBlocksEnum = m_QueryTop.getQueryBlockEnum();

    // Create LSN vector.
    collxnVector lsnVector = new collxnVector();
    // The order is start, skip, current. replicationRowsEnum receives them positionally.
    lsnVector.addElement(new walLSN(m_LSNStartFileId, m_LSNStartFileOffset));
    lsnVector.addElement(new walLSN(m_LSNSkipFileId, m_LSNSkipFileOffset));
    lsnVector.addElement(new walLSN(m_LSNCurrentFileId, m_LSNCurrentFileOffset));

    // Get the table column info.
    collxnVector tableOrderInfo = getTableColumnInfo(queryBlocksEnum);

    // Get the current transaction.
    bufferRange xid = getCurrentTransaction().getTransactionName();
    // Get a wal manager object.
    walManager walMgr = walManager.getWalManager();
    // Create the replication rows enumerator.
    m_ReplRowsEnum = new replicationRowsEnum(walMgr,
                                             lsnVector,
                                             tableOrderInfo,
                                             xid);
    // Set the resultset count.
    m_QueryBlockCount = 1; // LSN, no data
    // Resets the per-transaction counter so that a commit needs fresh matching operations before
    // it is reported.
    m_OpCountInCurrentTxn = 0;
    super.setResultSetCount(m_QueryBlockCount);
    m_UnisyncUpdateDescriptor = addUnisyncUpdateDescriptor();
    // Also appended to m_Descriptors, so describe(0) returns the update columns.
    setUnisyncItemDescriptor(m_UnisyncUpdateDescriptor);
  }

  /**
   * Returns enumeration of replication rows for each replication log record
   * that satisfies the filter (which is also a column filter) in the WHERE
   * clause.
   */
  private collxnIEnumerator
                       getNextUpdateRowElements() throws dbexcpException {

    // Loop through until we find a set of columns satisfying the filter
    // and the column filter, or we exhaust the replication log available.
    while ((m_ReplRowsEnum != null) && m_ReplRowsEnum.hasMoreElements()) {
      collxnVector colValues = new collxnVector();
      replicationRow replRow = (replicationRow) m_ReplRowsEnum.nextElement();
      m_OpCode = replRow.getOperationCode();
      // Cleared for each record so that a commit row, which builds no row set, serializes null
      // rather than the previous record's data.
      m_DataRowSet = null;
      collxnVector tableEntry = replRow.getTableEntry();
      // Records that fail the filter, and commits with no preceding matching operation, are
      // skipped, and the loop moves on to the next log record.
      if (!checkFilterAndCreateDataRowSet(replRow)) {
        continue;
      }
      // Set the 14 components. Set their datatypes as well as
      // their column names...
      String sValue = null;
      // 1. Transaction Id.
      sValue = String.valueOf(replRow.getTransactionId());
      // Create a new datatype
      dtBase data = new dtNumber(sValue);
      // Set the sql type
      data.setSQLType(Types.INTEGER);
      // Set the precision and scale for the datatype
      data.setPrecision(10);
      data.setScale(0);
      // Set the components that we have as not null
      data.setNull(false);
      // Add to the vector
      colValues.addElement(new expLiteral(data));

      // 2. Journal Kind - "T" for transaction log.
      sValue = "T";
      // Create a new datatype
      data = new dtString(sValue);
      // Set the sql type
      data.setSQLType(Types.CHAR);
      // Set the precision and scale for the datatype
      data.setPrecision(1);
      data.setScale(0);
      // Set the components that we have as not null
      data.setNull(false);
      // Add to the vector
      colValues.addElement(new expLiteral(data));

      // 3. Operation Type: 'I' -- insert; 'U' -- update; 'D' -- delete;
      //  'C' -- a commit operation.
      sValue = String.valueOf(m_OpCode);
      // Create a new datatype
      data = new dtString(sValue);
      // Set the sql type
      data.setSQLType(Types.CHAR);
      // Set the precision and scale for the datatype
      data.setPrecision(1);
      data.setScale(0);
      // Set the components that we have as not null
      data.setNull(false);
      // Add to the vector
      colValues.addElement(new expLiteral(data));

      // 4. Table Id.
      sValue = (tableEntry != null) ?
        tableEntry.elementAt(0).toString() : "0";
      // Create a new datatype
      data = new dtNumber(sValue);
      // Set the sql type
      data.setSQLType(Types.INTEGER);
      // Set the precision and scale for the datatype
      data.setPrecision(10);
      data.setScale(0);
      // Set the components that we have as not null
      data.setNull(false);
      // Add to the vector
      colValues.addElement(new expLiteral(data));

      // 5. Schema Name of the table.
      sValue = (tableEntry != null) ?
        tableEntry.elementAt(1).toString() : "";
      // Create a new datatype
      data = new dtString(sValue);
      // Set the sql type
      data.setSQLType(Types.CHAR);
      // Set the precision and scale for the datatype
      data.setPrecision(1);
      data.setScale(0);
      // Set the components that we have as not null
      data.setNull(false);
      // Add to the vector
      colValues.addElement(new expLiteral(data));

      // 6. Table Name.
      sValue = (tableEntry != null) ?
        tableEntry.elementAt(2).toString() : "";
      // Create a new datatype
      data = new dtString(sValue);
      // Set the sql type
      data.setSQLType(Types.CHAR);
      // Set the precision and scale for the datatype
      data.setPrecision(1);
      data.setScale(0);
      // Set the components that we have as not null
      data.setNull(false);
      // Add to the vector
      colValues.addElement(new expLiteral(data));

      // 7. Transaction Timestamp.
      // Create a new datatype
      data = new dtDateTime();
      // Set the SQL Type
      data.setSQLType(Types.TIMESTAMP);
      // Set the precision and scale for the datatype
      data.setPrecision(26);
      data.setScale(0);
      // The timestamp is left null
      data.setNull(true);
      // Add to the vector
      colValues.addElement(new expLiteral(data));

      // 8. Start LSN Id.
      sValue = String.valueOf(replRow.getStartLSN().getFileNumber());
      // Create a new datatype
      data = new dtNumber(sValue);
      // Set the sql type
      data.setSQLType(Types.INTEGER);
      // Set the precision and scale for the datatype
      data.setPrecision(10);
      data.setScale(0);
      // Set the components that we have as not null
      data.setNull(false);
      // Add to the vector
      colValues.addElement(new expLiteral(data));
      
      // 9. Start LSN Offset.
      sValue = String.valueOf(replRow.getStartLSN().getBytesOffset());
      // Create a new datatype
      data = new dtNumber(sValue);
      // Set the sql type
      data.setSQLType(Types.INTEGER);
      // Set the precision and scale for the datatype
      data.setPrecision(10);
      data.setScale(0);
      // Set the components that we have as not null
      data.setNull(false);
      // Add to the vector
      colValues.addElement(new expLiteral(data));

      // 10. Skip LSN Id.
      sValue = String.valueOf(replRow.getSkipLSN().getFileNumber());
      // Create a new datatype
      data = new dtNumber(sValue);
      // Set the sql type
      data.setSQLType(Types.INTEGER);
      // Set the precision and scale for the datatype
      data.setPrecision(10);
      data.setScale(0);
      // Set the components that we have as not null
      data.setNull(false);
      // Add to the vector
      colValues.addElement(new expLiteral(data));

      // 11. Skip LSN Offset.
      sValue = String.valueOf(replRow.getSkipLSN().getBytesOffset());
      // Create a new datatype
      data = new dtNumber(sValue);
      // Set the sql type
      data.setSQLType(Types.INTEGER);
      // Set the precision and scale for the datatype
      data.setPrecision(10);
      data.setScale(0);
      // Set the components that we have as not null
      data.setNull(false);
      // Add to the vector
      colValues.addElement(new expLiteral(data));
      
      // 12. Current LSN Id.
      sValue = String.valueOf(replRow.getCurrentLSN().getFileNumber());
      // Create a new datatype
      data = new dtNumber(sValue);
      // Set the sql type
      data.setSQLType(Types.INTEGER);
      // Set the precision and scale for the datatype
      data.setPrecision(10);
      data.setScale(0);
      // Set the components that we have as not null
      data.setNull(false);
      // Add to the vector
      colValues.addElement(new expLiteral(data));

      // 13. Current LSN Offset.
      sValue = String.valueOf(replRow.getCurrentLSN().getBytesOffset());
      // Create a new datatype
      data = new dtNumber(sValue);
      // Set the sql type
      data.setSQLType(Types.INTEGER);
      // Set the precision and scale for the datatype
      data.setPrecision(10);
      data.setScale(0);
      // Set the components that we have as not null
      data.setNull(false);
      // Add to the vector
      colValues.addElement(new expLiteral(data));
      // 14. Current Row Data Set.
      byte[] jarray = convertToBytes(m_DataRowSet);
      // The serialized row set is passed as a LOB stream whose length is the byte count.
      dtLob dataLob = new dtLob(new ByteArrayInputStream(jarray), jarray.length);
      // Create a new datatype -- dtLob
      data = dataLob;
      // Set the sql type
      data.setSQLType(sqlDataTypeConstants.SQLBlob);
      // Mark the LOB data as not fitting in a page.
      data.setDataFitInPage(false);
      // Add to the vector
      colValues.addElement(new expLiteral(data));
      // Return the enumerator
      return (colValues.elements());
    }
    return null;
  }

  /**
   * Returns the column order information of the various tables 
   * involved in the transaction.
   */
  private collxnVector getTableColumnInfo(collxnIEnumerator queryBlocksEnum)
                                             throws dbexcpException {
    try {
      collxnVector replTables = new collxnVector();
      while (queryBlocksEnum.hasMoreElements()) {
        qexpQueryBlock qb = (qexpQueryBlock) queryBlocksEnum.nextElement();
        // Only the first table of each query block is used for replication.
        refTable table = (refTable) qb.tables().nextElement();
        collxnVector tableInfo = new collxnVector();
        tableInfo.addElement(new Integer(table.getTableDef().getTableId()));
        tableInfo.addElement(table.getSchemaName().getStringValue());
        tableInfo.addElement(table.getTableName().getStringValue());
        // The tableInfo layout is: 0 table id, 1 schema, 2 name, 3 first page, 4 WHERE clause, 5
        // column definitions, 6 row set metadata. checkFilterAndCreateDataRowSet reads from it by
        // index.
        tableInfo.addElement(new Integer(table.getTableDef().getFirstPage()));
        commandWhere filterExp = qb.getWhereClause();
        tableInfo.addElement(filterExp);
        jdbcRowSetMetaData rsmd = new jdbcRowSetMetaData();
        collxnVector columnDefVector = new collxnVector();
        collxnIEnumerator expEnumr = qb.getExpressionVector().elements();
        int colsCount = 0;
        while (expEnumr.hasMoreElements()) {
          expInterface exp = (expInterface) expEnumr.nextElement();
          // Only plain column references become replicated columns. Other expressions in the
          // select list are ignored, and metadata positions are 1-based.
          if (exp instanceof expColumn) {
            colsCount++;
            collxnVector colVector = new collxnVector();
            colVector.addElement(new Integer(((expColumn) exp).getColumnId()));
            rsmd.setColumnName(colsCount,
                               ((expColumn) exp).getColumnName().getStringValue());
            colVector.addElement(rsmd.getColumnName(colsCount));
            rsmd.setColumnType(colsCount,
                               transformSQLType(((expColumn) exp).getSQLDataType()));
            // The column vector stores the original dtInterface type, while the metadata gets the
            // java.sql.Types mapping.
            colVector.addElement(new Integer(((expColumn) exp).getSQLDataType()));
            rsmd.setPrecision(colsCount, ((expColumn) exp).getPrecision());
            colVector.addElement(new Integer(rsmd.getPrecision(colsCount)));
            rsmd.setScale(colsCount, ((expColumn) exp).getScale());
            colVector.addElement(new Integer(rsmd.getScale(colsCount)));
            columnDefVector.addElement(colVector);
          }
        }
        tableInfo.addElement(columnDefVector);
        tableInfo.addElement(rsmd);
        replTables.addElement(tableInfo);
      }
      return replTables;
    } catch (SQLException e) {
      throw new dbexcpException(dbexcpException.dbexcpSQLException,
                                e.toString());
    }
  }

  /**
   * Apply the filter expression and create the data row set.
   * <br>
   * <br>- Apply the filter (row values) if the operation type is 'D' or 'I',
   *    or apply the filter (old values) and (new values) if the operation
   *    type is 'U'.
   * <br>- Create the data row set and set the update status of the
   *    columns as the command.
   * <br>- Increment the operation count and return true if the filter 
   *    is satisfied, false otherwise.
   */
  private boolean checkFilterAndCreateDataRowSet(replicationRow replRow)
                                             throws dbexcpException {
    try {
      boolean updateToInsert = false;
      // The operation set will be changed to 
      //    I, D, U only if called to determine
      // if there is a row to be put back.
      m_OpCode = 'C';
      // Resets the op code to 'C' first, so any branch that returns early leaves m_OpCode as a
      // commit. The switch names no other code, so any other operation falls through with 'C' and
      // still gets a row set built.
      switch (replRow.getOperationCode()) {
      case 'C':
        // A commit is reported only if at least one filtered operation came before it in the same
        // transaction. A commit after zero matching records is skipped, and a reported commit
        // resets the count for the next transaction.
        if (m_OpCountInCurrentTxn == 0) {
          return false;
        }
        m_OpCountInCurrentTxn = 0;
        return true;
      case 'D':
        if (applyFilter(replRow, false)) {
          m_OpCode = 'D';
        } else {
          return false;
        }
        break;
      case 'I':
        if (applyFilter(replRow, false)) {
          m_OpCode = 'I';
        } else {
          return false;
        }
        break;
      case 'U':
        // Old and new values are filtered separately. Both passing gives 'U'; only the old values
        // passing gives 'D', since the row leaves the filter; only the new values passing gives
        // 'I', since the row enters it.
        if (applyFilter(replRow, false)) {
          if (applyFilter(replRow, true)) {
            m_OpCode = 'U';
          } else {
            m_OpCode = 'D';
          }
        } else if (applyFilter(replRow, true)) {
          m_OpCode = 'I';
          // Marks an update that is being turned into an insert, so the update values are read
          // below and replace the old values in the single row that is emitted.
          updateToInsert = true;
        } else {
          return false;
        }
        break;
      }
      // Builds the data row set only for a surviving I, D or U operation. For a commit, the row
      // set stays null as it was set by the caller.
      collxnVector tableEntry = replRow.getTableEntry();
      // row values - old-values first then update-values - if any.
      Vector rowVector = new Vector();
      // Index 6 is the jdbcRowSetMetaData, and index 5 (used below) is the column definition
      // vector. This follows the order in which getTableColumnInfo adds entries to tableInfo.
      jdbc20IRowSetMetaData rowSetMetaData = (jdbc20IRowSetMetaData)
        tableEntry.elementAt(6);
      Object[] rowValues = new Object[rowSetMetaData.getColumnCount()];
      Object[] updateValuesArray = null;
      // A string where each column's update status
      // will be maintained. "Y" if updated, "N" otherwise.
      StringBuffer updateColumnListBuffer = null;
      // Create the update values array here.
      if (m_OpCode == 'U') {
        updateValuesArray = new Object[rowSetMetaData.getColumnCount()];
        updateColumnListBuffer = new StringBuffer();
      }
      // Get the column information.
      collxnVector columnEntry = (collxnVector) tableEntry.elementAt(5);
      // Now set the data values and the data types.
      for (int i = 0; i < rowValues.length; i++) {
        // Each column definition is [columnId, name, dtInterface SQL type, precision, scale], as
        // built in getTableColumnInfo. Index 1, the name, is not needed here.
        collxnVector columnDefEntry = (collxnVector) columnEntry.elementAt(i);
        // get the 4 components
        int columnId = ((Integer) columnDefEntry.elementAt(0)).intValue();
        int sqlDataType = ((Integer) columnDefEntry.elementAt(2)).intValue();
        int precision = ((Integer) columnDefEntry.elementAt(3)).intValue();
        int scale = ((Integer) columnDefEntry.elementAt(4)).intValue();
        // Get the field value.
        dtInterface value = dtBase.generateDataForSQLDataType(sqlDataType);
        value.setSQLType(sqlDataType);
        value.setPrecision(precision);
        value.setScale(scale);
        bufferRange range = replRow.getRow().getFieldValue(columnId);
        // The Update value, if this is an Update, Insert Or Delete
        // replicationRow.
        Object updateValue = null;
        // The Old Value, if this is an Update, Insert or Delete replicationRow.
        Object oldValue = null;
        // The same value object is reused: it first reads the old field, then is pointed at the
        // update range. Because of this, oldValue must be extracted before
        // setBufferRange(updRange) is called.
        value.setBufferRange(range);
        if (value.isNull()) {
          oldValue = null;
        } else {
          // If the sql data type is BLOB, return the byte array object,
          // otherwise return a String.
          oldValue = (sqlDataType == sqlDataTypeConstants.SQLBlob) ? ((dtLob) value).getBytes() : value.toString();
        }
        // Check if there is an update value for this field or if the update
        // record has been turned into an Insert record - in which case we
        // always get the update value in the 'else-what-we-get'.
        if ((updateValuesArray != null) || (updateToInsert == true)) {
          // Get the update value. 'updRange' is null if the column
          // has not been updated; the old value is then retained.
          bufferRange updRange = replRow.getRow().getFieldUpdateValue(columnId);
          // A column that was not updated gets 'N' and a null update value. The consumer must tell
          // this apart from an updated-to-NULL column using the Y/N string, not the value.
          if (updRange == null) {
            if (updateColumnListBuffer != null) {
              updateColumnListBuffer.append('N');
            }
            updateValue = null;
          } else {
            value.setBufferRange(updRange);
            if (updateColumnListBuffer != null) {
              updateColumnListBuffer.append('Y');
            }
            if (value.isNull()) {
              updateValue = null;
            } else {
              // If the sql data type is BLOB, return the byte array object,
              // otherwise return a String.
              updateValue = (sqlDataType == sqlDataTypeConstants.SQLBlob) ? ((dtLob) value).getBytes() : value.toString();
            }
            // Use the update value as the regular value if an update
            // has been converted into an insert.
            if (updateToInsert == true) {
              // For an update turned into an insert, the emitted row holds the new values wherever
              // a column changed, and the old values elsewhere.
              oldValue = updateValue;
            }
          }
        }
        // Now add the regular and/or update values to the
        // appropriate arrays.
        rowValues[i] = oldValue;
        if (updateValuesArray != null) {
          updateValuesArray[i] = updateValue;
        }
      } // for ends.
      // Now also the arrays to the vector.
      rowVector.addElement(rowValues);
      if (updateValuesArray != null) {
        rowVector.addElement(updateValuesArray);
      }
      m_DataRowSet = new jdbcSyncRowSet(rowVector, rowSetMetaData);
      // The command string has one 'Y' or 'N' per column, in column order, for 'U' only. For 'I'
      // and 'D' it is null. For example, 3 columns with only the second updated give "NYN".
      m_DataRowSet.setCommand((updateColumnListBuffer == null) ? null : updateColumnListBuffer.toString());
      // Increment the op count.
      m_OpCountInCurrentTxn++;
    } catch (SQLException e) {
      throw new dbexcpException(dbexcpException.dbexcpSQLException,
                                e.toString());
    }
    return true;
  }

  /**
   * Apply the filter and return. If the update operation
   * sets values such that the updated record no longer
   * satisfies the filter, then this must be treated as a
   * "Delete" operation. Similarly if an update operation
   * causes a record that was earlier "non-existent" to be
   * moved under the filter, then this must be treated as
   * an "Insert".
   */
  private boolean applyFilter(replicationRow replRow, boolean newValues)
                                            throws dbexcpException {
    // Finds the WHERE clause of the first query block that names this table id. A table with no
    // matching block, or a block with no WHERE clause, is treated as unfiltered and passes.
    collxnVector tableEntry = replRow.getTableEntry();
    int tableId = ((Integer) tableEntry.elementAt(0)).intValue();
    // Get the query table specification for this replication table.
    collxnIEnumerator queryBlocksEnum = m_QueryTop.getQueryBlockEnum();
    commandWhere filterExp = null;
    while (queryBlocksEnum.hasMoreElements()) {
      qexpQueryBlock qb = (qexpQueryBlock) queryBlocksEnum.nextElement();
      collxnIEnumerator qTables = qb.tables();
      while (qTables.hasMoreElements()) {
        // Get the filter expression now if we have the table id.
        if (tableId == ((refTable) qTables.nextElement()).getTableId()) {
          filterExp = qb.getWhereClause();
          break;
        }
      }
      if (filterExp != null) {
        break;
      }
    }
    // In case this is an unrestrictted qexpQueryTop object.
    if (filterExp == null) {
      return true;
    }
    // Now set the column values in the columns of the filter expression.
    collxnIEnumerator e = filterExp.getSourceColumns().elements();
    while (e.hasMoreElements()) {
      expColumn column = (expColumn) e.nextElement();
      bufferRange range;
      int colId = column.getColumnId();
      Object value = null;
      // Use the old values of this record unless the new
      // values are requested.
      if (!newValues) {
        range = replRow.getRow().getFieldValue(colId);
      } else {
        // Set the column with its new values
        range = replRow.getRow().getFieldUpdateValue(colId);
        // If this column has not been updated, the
        // range will be null.
        if (range == null) {
          // When new values are requested, columns the update did not touch fall back to their old
          // value. This way the filter sees the complete post-update row.
          range = replRow.getRow().getFieldValue(colId);
        }
      }
      column.setBufferRange(range);
      // The filter's source columns are loaded directly from the log record's buffers, not from a
      // table scan. They are overwritten on every call, so the filter always reflects the last
      // record checked.
      column.setDataDirectlySetFlag(true);
    }
    // Now evaluate the filter expression.
    return filterExp.isTrue();
  }

  /**
   * Convert a serializable object into a byte array.
   */
  private byte[] convertToBytes(Serializable obj) throws dbexcpException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ObjectOutputStream objOut = new ObjectOutputStream(out);
      objOut.writeObject(obj);
      objOut.close();
    } catch (IOException e) {
      throw new dbexcpException(dbexcpException.dbexcpLOBSizeTooLarge, e.toString());
    }
    return out.toByteArray();
  }

  /**
   * Returns the sessionManager instance
   * 
   * @return session manager
   */
  private sessionManager getSessionManager() {
    return sessionManager.getSessionManager();
  }

  /**
   * Transforms a SQL Type in dtInterface to a SQL Type in java.sql.Types. 
   * 
   * @param sqlDataType, a SQL data type as defined in dtInterface
   *  
   * @return sqlDataType transformed into java.sql.Types data type
   */
  private static int transformSQLType(int sqlDataType) {
    switch (sqlDataType) {
    case sqlDataTypeConstants.SQLCharacter:
      return java.sql.Types.CHAR;
    case sqlDataTypeConstants.SQLNumeric:
      return java.sql.Types.NUMERIC;
    case sqlDataTypeConstants.SQLDecimal:
      return java.sql.Types.DECIMAL;
    case sqlDataTypeConstants.SQLInteger:
      return java.sql.Types.INTEGER;
    case sqlDataTypeConstants.SQLSmallInt:
      return java.sql.Types.SMALLINT;
    case sqlDataTypeConstants.SQLFloat:
      return java.sql.Types.FLOAT;
    case sqlDataTypeConstants.SQLReal:
      return java.sql.Types.REAL;
    case sqlDataTypeConstants.SQLDoublePrecision:
      return java.sql.Types.DOUBLE;
    case sqlDataTypeConstants.SQLVarChar:
      return java.sql.Types.VARCHAR;
    case sqlDataTypeConstants.SQLBit:
      return java.sql.Types.BIT;
    case sqlDataTypeConstants.SQLBoolean:
      return java.sql.Types.BIT;
    case sqlDataTypeConstants.SQLBlob:
      return java.sql.Types.LONGVARBINARY;
    case sqlDataTypeConstants.SQLClob:
      return java.sql.Types.LONGVARCHAR;
    case sqlDataTypeConstants.SQLBigInt:
      return java.sql.Types.BIGINT;
    case sqlDataTypeConstants.SQLDate:
      return java.sql.Types.DATE;
    case sqlDataTypeConstants.SQLTime:
      return java.sql.Types.TIME;
    case sqlDataTypeConstants.SQLTimestamp:
      return java.sql.Types.TIMESTAMP;
    default:
      // Codes without a mapping are passed through unchanged, assuming they already match
      // java.sql.Types.
      return sqlDataType;
    }
  }

}
