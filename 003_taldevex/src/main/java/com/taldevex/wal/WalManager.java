package com.taldevex.wal;

import com.taldevex.btree.BtreeLogger;
import com.taldevex.cache.cacheManager;
import com.taldevex.cache.CachePage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.file.FileDeleter;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.SpaceLogRecord;
import com.taldevex.table.TableLogRecord;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Internal use only.<br>
 * Exposes methods for managing log files and for adding/reading records
 * from the WAL log.
 */
public class WalManager implements LogConstants {
  /**
   * An unreadable record that lies within this many bytes of the end of the file is treated as a
   * torn tail and dropped rather than failing.
   */
  private static int maxTailLossBytes = 33000;

  private LogBuffer activeBuffer; // buffer receiving records
  private LogBuffer flushBuffer; // buffer being written to store
  private LogWriter walWriter; // background log buffer flusher

  private collxnIntToObjHashtable openFiles;
  private int maxFileNumber;
  private int minFileNumber;
  private LogFile currentFile; // file to write new log records to
  private LogPosition lastAppendPos; // position of last record
  private LogPosition flushedPos; // start of last flushed buffer
  private LogPosition writtenPos; // start of last written buffer
  private String dbName;
  private database database;
  /**
   * Upper bound in bytes for one log file; assignPosition opens a new file when a record would
   * pass it.
   */
  private int logFileSize = 256000;
  private boolean readOnlyFile;
  private boolean recoveryComplete;
  private boolean syncIo;

  private LogPosition positionOverride = null;

  public WalManager(database d) {
    openFiles = new collxnIntToObjHashtable();
    activeBuffer = new LogBuffer();
    flushBuffer = new LogBuffer();
    logFileSize = sessionManager.getCurrentDatabase().getDatabaseIniParams().getLogFileSize();
    database = d;
    readOnlyFile = false;
    recoveryComplete = false;

    cacheManager cm = cacheManager.getCacheManager();
    syncIo = cm.getUseNewIOSync();
  }

  public static WalManager getCurrentWalManager() {
    return sessionManager.getCurrentSession().getDatabase()
        .getWalManager();
  }

  /**
   * Open a WAL file for the given database; this routine
   * opens all the existing files to allow access to the
   * log tail
   */
  public void open(String dbName) throws dbexcpException {
    // save database name for use by filenumber methods
    this.dbName = dbName;

    // Rename legacy wal files (dbname.wl# --> dbname$#.wal)
    LogFile.renameLegacyLogFiles(dbName);

    // Open all existing files
    int[] bounds = LogFile.getLogFileRange(dbName);

    // When no log files exist, numbering starts at file 1.
    if (bounds == null) {
      bounds = new int[2];
      bounds[1] = 1;
      bounds[0] = 1;
    }

    openFiles.clear();
    // Every file in the range is opened so older records stay readable; the last one opened
    // becomes the append target.
    for (int fileNumber = bounds[0]; fileNumber <= bounds[1]; fileNumber++) {
      currentFile = openLogFile(fileNumber);
    }

    minFileNumber = bounds[0];
    maxFileNumber = bounds[1];

    // On the first open, both positions start at the current end of the newest file, so nothing
    // counts as pending.
    if (getRecoveryComplete() == false) {
      flushedPos = new LogPosition(maxFileNumber, currentFile
          .getLogicalLength());
      writtenPos = flushedPos;
    }

    // No records in active buffer
    lastAppendPos = null;

    // Start log flusher thread
    if (readOnlyFile == false) {
      startWalWriter();
    }
    activeBuffer.records.setSizeZero();
    flushBuffer.records.setSizeZero();
    return;
  }

  /**
   * Delete (commit) all changes as contained in the log, a call to this
   * method essentially removes the set of log files.
   */
  public void discardLogFiles() throws dbexcpException {
    // Each call removes the file at minFileNumber and advances it, so the loop runs once per file
    // in the original range.
    for (int fileNumber = minFileNumber; fileNumber <= maxFileNumber; ++fileNumber) {
      deleteOldestLogFile();
    }

    // Clear all open references
    openFiles.clear();

    if (walWriter != null) {
      walWriter.requestShutdown();
      try {
        walWriter.join();
        walWriter = null;
      } catch (InterruptedException ex) {
        ;
      }
    }
  }

  /**
   * Delete all log files numbered below the file of the given position.
   */
  public void deleteLogFilesBefore(LogPosition pos) throws dbexcpException {
    // The condition tests minFileNumber, which deleteOldestLogFile advances, so the loop ends once
    // the oldest file reaches pos's file.
    for (int fileNumber = minFileNumber; minFileNumber < pos.getFileNo(); fileNumber++) {
      deleteOldestLogFile();
    }
  }

  /**
   * Delete the oldest log file, advance the minFileNumber.
   */
  public void deleteOldestLogFile() throws dbexcpException {

    // Zero means every log file has already been deleted.
    if (minFileNumber == 0)
      return;

    try {
      // Close and remove file
      LogFile f = getFileByNumber(minFileNumber);
      if (f != null) {
        openFiles.remove(minFileNumber);
        f.close();
        FileDeleter.delete(f.getFile());
      }

      // Advance to the next file, if any
      f = getFileByNumber(minFileNumber + 1);
      // When no following file is open, minFileNumber becomes 0, which marks that no files are
      // left.
      if (f != null) {
        minFileNumber++;
      } else
        minFileNumber = 0;
    } catch (IOException ex) {
      throw new dbexcpException(60000, ex.toString());
    }
  }

  /**
   * Return the LogPosition where the next log record would be appended.
   */
  public LogPosition getEndPosition() {
    while (true) {
      LogFile lastFile = currentFile;
      // currentFile can be replaced by another thread before the lock is taken, so it is compared
      // again once held, and the attempt is retried if it changed.
      synchronized (lastFile) {
        if (lastFile != currentFile)
          continue;

        return new LogPosition(maxFileNumber, currentFile.getLogicalLength());
      }
    }
  }

  // --------------
  // LOG RECORDS
  // --------------

  /**
   * Allocate a new log record that can later be added to the log.
   */
  public LogRecord createLogRecord() {
    return new LogRecord();
  }

  /**
   * Return true if this record is the last one appended or, when nothing
   * has been appended, if it ends at the flushed position.
   */
  public boolean isRecordFlushed(LogRecord lr) {
    if (lr == null)
      return false;

    LogPosition pos = lr.getPosition();
    // Once anything has been appended, only the newest record matches, by its start position.
    if (lastAppendPos != null) {
      return (pos.compareTo(lastAppendPos) == 0);
    } else {
      // If lastAppendPos == null then nothing has been appended
      // Add the length of the record itself
      LogPosition endPos = new LogPosition(pos.getFileNo(), pos.getOffset()
          + lr.getLength());
      return (endPos.compareTo(flushedPos) == 0);
    }
  }

  /**
   * Return true if the null file number is set for this page or
   * if the page's last logged position has already been flushed.
   */
  public boolean isPageFlushed(CachePage page) {
    // A log file number of 0 means the page has no logged change to wait for.
    if (page.getLogFileNo() == 0)
      return true;

    if (flushedPos == null)
      return false;

    LogPosition lastLogPos = new LogPosition(page.getLogFileNo(), page.getLogOffset());
    // Positions are ordered by file number and then by offset.
    return (lastLogPos.compareTo(flushedPos) <= 0);
  }

  /**
   * Append a log record to the active buffer.
   * When the active buffer is full, a request is made to flush it.  If the
   * active buffer is still full, this method will wait for the buffers to
   * be swapped.
   */
  public LogPosition appendLogRecord(LogRecord lr) throws dbexcpException {

    if (database.isReadOnlyMedia()) {
      // Read-only media writes no log; position 0:0 is the same null value that isPageFlushed
      // treats as already flushed.
      return new LogPosition(0, 0); // let's return a NULL position to the caller
    }

    dbexcpException fatalError;
    if ((fatalError = database.getFatalError()) != null) {
      throw fatalError;
    }

    while (true) {
      LogBuffer currentBuffer = activeBuffer; // capture lock object reference
      synchronized (currentBuffer) {
        // switchLogBuffer may have swapped the buffers while this thread waited for the lock.
        if (currentBuffer != activeBuffer)
          continue; // lock object changed state

        if (activeBuffer.records.size() == LogConstants.BUFFER_RECORD_LIMIT) {
          // Too many pending records, we need to go do I/O
          walWriter.wakeWriter();
          try {
            // The writer's notifyAll on the swapped-out buffer releases this wait, and the check
            // is then repeated on the new active buffer.
            activeBuffer.wait();
          } catch (InterruptedException ex) {
            System.out.println("walManager.releaseLogRecord() interrupted");
            throw new dbexcpException(60000);
          }
          continue;
        }

        // The position is assigned while the buffer lock is held, so the record order in the
        // buffer matches the order of log positions.
        LogPosition pos = assignPosition(lr);

        // Buffer the record
        activeBuffer.records.addElement(lr);
        lastAppendPos = pos;

        return pos;
      }
    }
  }

  /**
   * Swap active and flush buffers.
   * This method may block if another thread is in flushToDisk
   */
  private synchronized void switchLogBuffer() throws dbexcpException {
    // Lock order is this object, then flushBuffer, then activeBuffer; appenders lock only
    // activeBuffer, so they cannot deadlock with a swap.
    synchronized (flushBuffer) {
      // Wait for flush of old buffer to be done!
      while (flushBuffer.records.size() != 0) {
        try {
          flushBuffer.wait();
        } catch (InterruptedException ex) {
          System.out.println("walManager.switchLogBuffer() interrupted");
          throw new dbexcpException(60000);
        }
      }

      synchronized (activeBuffer) {
        // Swap buffer references
        LogBuffer temp = activeBuffer;
        activeBuffer = flushBuffer;
        flushBuffer = temp;
      }
    }
  }

  /**
   * Wake up the flusher and wait until the active buffer has been written.
   */
  public void flush(boolean urgent) throws dbexcpException {

    // no wal writer thread is running
    if (walWriter == null) {
      return;
    }

    dbexcpException fatalError;
    if ((fatalError = database.getFatalError()) != null) {
      throw fatalError;
    }

    while (true) {
      LogBuffer currentBuffer = activeBuffer;
      synchronized (currentBuffer) {
        if (currentBuffer != activeBuffer)
          continue;

        // urgent makes flushToDisk force a sync when the log force-write property is enabled.
        currentBuffer.markFlushRequested(urgent);

        walWriter.wakeWriter(); // Schedule an I/O of the current buffer
        try {
          // The writer swaps this buffer out and calls notifyAll on it when the write finishes, or
          // when the write fails.
          currentBuffer.wait();
        } catch (InterruptedException ex) {
          System.out.println("walManager.writeAllLogRecords() interrupted");
          throw new dbexcpException(60000);
        }
        break;
      }
    }

    return;
  }

  /**
   * Flush the contents of the flush buffer to the disk.
   */
  public void flushToDisk(database d) throws dbexcpException {
    // Holding the backup latch keeps log writes from running while a backup is being taken; the
    // latch is released on every exit.
    d.getBackupManager().getBackupSyncLatch();

    // Swap log buffers, letting another part of the system have
    // a fresh buffer to write while we're busy writing this one.
    try {
      switchLogBuffer();
    } catch (dbexcpException ex) {
      d.getBackupManager().releaseBackupSyncLatch();
      throw ex;
    } catch (RuntimeException ex) {
      d.getBackupManager().releaseBackupSyncLatch();
      throw ex;
    }

    // Prevent anyone from touching flushBuffer until writes are done!
    synchronized (flushBuffer) {
      // Write all buffered records to disk and release them
      try {
        int fileNumber;
        LogFile currentFile;
        LogRecord lastRec = null;

        collxnIEnumerator enumerator = flushBuffer.records.elements();
        if (enumerator.hasMoreElements()) {
          // Write contiguous records, as many as possible
          lastRec = (LogRecord) enumerator.nextElement();
          fileNumber = lastRec.getPosition().getFileNo();

          currentFile = getFileByNumber(fileNumber);

          // Records from one file are written to its buffer under a single lock and flushed once
          // at the end.
          synchronized (currentFile) {
            while (true) {
              lastRec.writeTo(currentFile);

              if (enumerator.hasMoreElements()) {
                lastRec = (LogRecord) enumerator.nextElement();

                if (lastRec.getPosition().getFileNo() == fileNumber)
                  continue;

                currentFile.flushBuffer();

                // Crossed a file boundary: write the remaining records one-by-one
                while (true) {
                  // After a file boundary each record flushes on its own, because the records may
                  // now span several files.
                  currentFile = getFileByNumber(lastRec.getPosition().getFileNo());

                  synchronized (currentFile) {
                    lastRec.writeTo(currentFile);
                    // Switch file, flush it
                    currentFile.flushBuffer();
                  }

                  if (!enumerator.hasMoreElements()) {
                    break;
                  }
                  lastRec = (LogRecord) enumerator.nextElement();
                }
              }
              currentFile.flushBuffer();
              break;
            }
          }

          // Release records!
          flushBuffer.records.removeAllElements(); // clean up fast
        }

        if (lastRec != null) {
          // writtenPos is the start of the last written record, not its end; isRecordFlushed
          // compares against it on that basis.
          writtenPos = lastRec.getPosition();
        }

        // With rwd files every write is already synchronous, so no separate sync is needed.
        if (syncIo) {
          flushedPos = writtenPos;
        } else {
          // Update files if there's new data to sync
          if (flushedPos.compareTo(writtenPos) != 0) {
            // A sync happens when force-write is on and a flush was marked urgent, or when
            // sync-at-commit is set. With force-write on and no urgent request, flushedPos stays
            // behind until a sync.
            if ((dbgaProperties.getGlobaldbgaProperties()
                .getPropertiesLogForceWrite() && flushBuffer
                .getFlushRequested())
                || d.getDatabaseIniParams().getLogSyncAtCommitEnabled()) {
              syncAllFiles();
              flushedPos = writtenPos;
              flushBuffer.resetFlushRequested();
            } else if (!dbgaProperties.getGlobaldbgaProperties()
                .getPropertiesLogForceWrite()) {
              flushedPos = writtenPos;
            }
          }
        }

        // Wakes appenders and flush() callers waiting on the buffer that was just written.
        flushBuffer.notifyAll();
      } catch (dbexcpException ex) {
        int ecode = ex.getErrorCode();

        // Only I/O-class error codes make the database fatal; other errors are passed up to the
        // caller.
        if (ecode == 50001
            || ecode == 60000) {
          database.condSetFatalError(ex);
        }
        flushBuffer.notifyAll();
        throw ex;
      } finally {
        d.getBackupManager().releaseBackupSyncLatch();
      }
    }
  }

  void setFatalError(dbexcpException ex) {
    database.condSetFatalError(ex);
  }

  dbexcpException getFatalError() {
    return database.getFatalError();
  }

  /**
   * Switch the current log file to be full, open a new log file.
   */
  public void switchLogFile() throws dbexcpException {
    cacheManager cm = cacheManager.getCacheManager();
    if (cm.isReadOnlyMedia()) {
      throw new dbexcpException(60000,
        "Log file can not be switched for a Read Only Database");
    }

    while (true) {
      LogFile lastFile = currentFile;

      synchronized (lastFile) {
        if (lastFile != currentFile)
          continue;

        // An empty current file is left as it is, so switching twice never creates an empty extra
        // file.
        if (currentFile.getLogicalLength() == 0)
          return;

        // switch only if the log file has some data
        LogFile file = openLogFile(maxFileNumber + 1);

        maxFileNumber++;
        currentFile = file;
      }

      // Get rid of any buffered log records
      database currentDb = sessionManager.getCurrentDatabase();
      // The flush happens after the lock on the old file is released, because flushToDisk takes
      // its own file locks.
      flushToDisk(currentDb);
      return;
    }
  }

  /**
   * Sync all the open files.
   */
  public void syncAllFiles() throws dbexcpException {
    collxnIEnumerator fileList = openFiles.elements();

    while (fileList.hasMoreElements()) {
      LogFile file = (LogFile) fileList.nextElement();
      file.sync2();
    }
  }

  // -------------------
  // LOG BUFFER READER
  // -------------------

  /**
   * Return an enumerator that will read log records from the given position.
   */
  public collxnIEnumerator enumerateRecordsFrom(LogPosition pos)
      throws dbexcpException {
    return new LogRecordEnumerator(this, pos);
  }

  /**
   * Return an enumerator over the open log files starting from the given
   * log position.
   */
  public collxnIEnumerator enumerateBuffersFrom(LogPosition pos)
      throws dbexcpException {
    return new LogBufferEnumerator(openFiles, pos);
  }

  /**
   * Return the log record at the given log position.
   */
  public LogRecord readLogRecord(LogPosition pos) throws dbexcpException {
    LogRecord lr = null;

    LogFile file = getFileByNumber(pos.getFileNo());

    try {
      lr = new LogRecord(file, pos);
    } catch (dbexcpException ex) {
      // Check for possible end-of-file error, the tail may be corrupt...
      if (ex.getErrorCode() == 60001) {
        long fileLen = 0;
        try {
          fileLen = file.length();
        } catch (IOException ex1) {
          throw new dbexcpException(60000, ex1.toString());
        }

        // Example: a 300000-byte file failing at offset 290000 leaves 10000 bytes, which is within
        // 33000, so the tail is cut off.
        if (fileLen - pos.getOffset() > maxTailLossBytes)
          throw ex; // too big to be a tail error...

        try {
          // Reset the file's lengths to the start of the unreadable record
          file.resetLength(pos.getOffset());
        } catch (IOException ex1) {
          throw new dbexcpException(60000, ex1.toString());
        }
        sessionManager.printErrorInfo("Some of the committed transactions might be lost.");
        // Return null so the system gracefully recovers
        return null;
      }

      throw ex; // rethrow exception
    }

    return lr;
  }

  /**
   * Return the full structure of the of the log record that follows the
   * given record.
   */
  public LogRecord readNextLogRecord(LogRecord lastRecord)
      throws dbexcpException {
    LogPosition currPos = lastRecord.getPosition();
    LogPosition nextPos = new LogPosition(currPos.getFileNo(), currPos
        .getOffset()
        + lastRecord.getLength());

    // Switch files if we're at the end
    if (nextPos.getOffset() >= getFileLength(currPos.getFileNo())) {
      LogFile nextFile = getFileByNumber(currPos.getFileNo() + 1);
      if (nextFile == null) {
        return null;
      } else {
        nextPos = new LogPosition(currPos.getFileNo() + 1, 0);
      }
    }

    return readLogRecord(nextPos);
  }

  /**
   * Return the next record whose group id matches that of the given record.
   */
  public LogRecord readNextRecordGroup(LogRecord lastRecord)
      throws dbexcpException {
    int groupId = lastRecord.getGroupId();

    // The loop skips records from other groups and returns null at the end of the log.
    while ((lastRecord = readNextLogRecord(lastRecord)) != null
        && lastRecord.getGroupId() != groupId)
      ;

    return lastRecord;
  }

  public LogPosition getLastAppendPos() {
    while (true) {
      LogBuffer lastBuffer = activeBuffer;
      synchronized (lastBuffer) {
        if (lastBuffer != activeBuffer)
          continue;

        return lastAppendPos;
      }
    }
  }

  public LogPosition getFlushedPos() {
    while (true) {
      LogBuffer lastBuffer = flushBuffer;
      synchronized (lastBuffer) {
        if (lastBuffer != flushBuffer)
          continue;
        return flushedPos;
      }
    }
  }

  /**
   * Redo all log records from the given position.
   */
  public void redoLogFrom(LogPosition startPos) throws dbexcpException {
    LogRecord record = null;

    // Buffered records reach the files first so the enumerator can read them.
    flush(false);

    collxnIEnumerator enumerator = enumerateRecordsFrom(startPos);
    while (enumerator.hasMoreElements()) {
      record = (LogRecord) enumerator.nextElement();

      // Some specialized log records use special logic for redo
      switch (record.getClassType()) {
      case 2:
        record = new TableLogRecord(record);
        break;
      case 3:
        record = new BtreeLogger(record);
        break;
      case 4:
        record = new SpaceLogRecord(record);
        break;
      }

      record.redo();
    }
    enumerator.releaseResources();
  }

  public void closeFilesQuietly() throws dbexcpException {
    // Reset the log writer
    walWriter = null;

    collxnIEnumerator et = openFiles.elements();
    while (et.hasMoreElements()) {
      try {
        LogFile f = (LogFile) et.nextElement();
        f.sync2();
        f.close();
      } catch (IOException e) {}
    }
  }

  /**
   * Close all the database files associated with the log.
   */
  public void close() throws dbexcpException {
    // The last flush is skipped after a fatal error, since flush would throw it.
    if (walWriter != null && database.getFatalError() == null) {
      flush(true);
    }
    try {
      collxnIEnumerator et = openFiles.elements();
      while (et.hasMoreElements()) {
        LogFile f = (LogFile) et.nextElement();
        f.sync2();
        f.close();
      }
    } catch (IOException ex) {
      throw new dbexcpException(60000, ex.toString());
    }

    if (walWriter != null) {
      walWriter.requestShutdown();
      try {
        walWriter.join();
        walWriter = null;
      } catch (InterruptedException ex) {
        ;
      }
    }

  }

  /**
   * Return the total number of records in the active log buffer;
   * used for unit testing, and debug info.
   */
  public int getPendingRecordCount() {
    while (true) {
      LogBuffer lastBuffer = activeBuffer;
      synchronized (lastBuffer) {
        if (lastBuffer != activeBuffer)
          continue;

        // Never true: the field was already locked above, which would have failed first on null.
        if (activeBuffer == null)
          return 0;

        return activeBuffer.records.size();
      }
    }
  }

  public boolean getRecoveryComplete() {
    return recoveryComplete;
  }

  /**
   * Return the absolute paths of all open log files.
   */
  public collxnVector getLogFileNames() throws dbexcpException {
    collxnVector list = new collxnVector();

    collxnIntToObjHashtableEnum enm = openFiles.keys();

    while (enm.hasMoreKeys()) {
      String fileName = LogFile.getLogFile(enm.nextKey(), dbName).getAbsolutePath();
      list.addElement(fileName);
    }

    return list;
  }

  /**
   * Return the "end position" override if one is set, otherwise the
   * current end position.
   */
  public LogPosition getEffectiveEndPosition() {
    if (positionOverride != null) {
      return positionOverride;
    }

    return getEndPosition();
  }

  public void setPositionOverride(LogPosition position) {
    positionOverride = position;
  }

  public int getMaxFileNumber() {
    return maxFileNumber;
  }

  public int getMinFileNumber() {
    return minFileNumber;
  }

  /**
   * Internal use only.<br>
   * Assign a log position to the given log record.
   */
  protected LogPosition assignPosition(LogRecord lr) throws dbexcpException {
    LogFile lastFile = null;
    while (true) {
      lastFile = currentFile;
      LogPosition startPos;
      synchronized (lastFile) {
        if (lastFile != currentFile)
          continue;

        LogFile logFile = currentFile;
        int recordSize = lr.getLength();
        int logicalLength = currentFile.getLogicalLength();

        // A record never spans files; it moves whole to a new file when it would pass logFileSize.
        // Example: with 256000 allowed, 255900 used and 200 needed, it goes to offset 0 of the
        // next file.
        if (recordSize + logicalLength > logFileSize) {
          // Use another file...
          cacheManager cm = cacheManager.getCacheManager();
          if (cm.isReadOnlyMedia()) {
            throw new dbexcpException(60000,
              "Log file can not be switched for a Read Only Database");
          }

          logFile = openLogFile(maxFileNumber + 1);
          logicalLength = logFile.getLogicalLength();
          maxFileNumber++;
        }

        // assign log position to the record
        startPos = new LogPosition(maxFileNumber, logicalLength);
        lr.setPosition(startPos);

        // The length grows here, before any bytes are written, so the next record's position
        // follows directly.
        logFile.advanceLength(recordSize);

        currentFile = logFile;
      }
      return startPos;
    }
  }

  // ----------------------
  // PRIVATE METHODS
  // ----------------------

  /**
   * Internal use only.<br>
   * Find the numbered file in the openFiles collection and return it.
   */
  private LogFile getFileByNumber(int fileNumber) {
    // The newest file comes from currentFile, read under its lock, not from the table.
    synchronized (currentFile) {
      if (fileNumber == maxFileNumber)
        return currentFile;
    }
    return (LogFile) openFiles.get(fileNumber);
  }

  private long getFileLength(int fileNumber) throws dbexcpException {
    try {
      RandomAccessFile f = getFileByNumber(fileNumber);
      synchronized (f) {
        return f.length();
      }
    } catch (IOException e) {
      throw new dbexcpException(60000, e.toString());
    }
  }

  /**
   * Internal use only.
   *
   * Redo the record, unless it needs special handling and is not skipped.
   */
  private void redoRecord(LogRecord record) throws dbexcpException {

    if (needsSpecialRedo(record) && !skipsRedo(record))
      return;

    record.redo();
  }

  private boolean needsSpecialRedo(LogRecord record) {
    return false;
  }

  private boolean skipsRedo(LogRecord record) {
    return false;
  }

  /**
   * Open a new LogFile for the given file number.
   */
  private LogFile openLogFile(int fileNumber) throws dbexcpException {
    try {

      File f = LogFile.getLogFile(fileNumber, dbName);
      // rwd makes each write synchronous with the device.
      String mode = syncIo ? "rwd" : "rw";

      // An existing file that cannot be written is opened read-only, and the manager will then not
      // start a writer.
      if (FileDeleter.exists(f)
          && !FileDeleter.canWrite(f)) {
        mode = "r";
        readOnlyFile = true;
      }

      LogFile file = null;

      try {
        file = FileDeleter.open(f, mode);
      } catch (IllegalArgumentException ex) {
        // When rwd is rejected, the code falls back to rw and turns off syncIo for all later
        // files.
        if (!mode.equals("rwd")) {
          throw ex;
        }
        mode = "rw";
        syncIo = false;
        file = FileDeleter.open(f, mode);
      } catch (IOException ex) {
        // When a writable open fails, the file is retried read-only.
        file = FileDeleter.open(f, "r");
        readOnlyFile = true;
      }

      openFiles.put(fileNumber, file);
      return file;
    } catch (IOException ex) {
      throw new dbexcpException(60000, ex.toString());
    }
  }

  private void startWalWriter() {
    walWriter = new LogWriter(this, sessionManager.getCurrentDatabase());
    walWriter.start();
  }
}
