/*
 * Builds write-ahead log records from the current transaction and page, turns them into bytes and
 * reads them back. Each write method first calls populateLog, which sets the type bytes, the page
 * info, the transaction id and the previous and undo-next LSNs. It then hands the record to the
 * WAL manager and uses the returned LSN to update the transaction's last and undo LSNs, and often
 * the page's stamped LSN. writeToDisk and writeToStream emit a fixed header and then an optional
 * payload, which is encrypted when a cipher is set; readFromFile and readFromStream parse the same
 * layout. During recovery, redo and undo open and close top actions on the current transaction and
 * dispatch the payload by its first byte to spmgrLog or tableLog.
 */
package com.taldevex.wal;

import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.crypto.cryptoJceCipher;
import com.taldevex.crypto.cryptoUtils;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dpage.dpageDataPageFactory;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrLog;
import com.taldevex.table.tableLog;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class walLogRecord
  implements walConstants
{
  // Encryption support
  cryptoJceCipher cipher = null;
  /**
   * The key is fetched only for encrypted databases, and createCipher builds each cipher from it.
   * Otherwise cipher stays null, and that null is the one test every read and write uses to choose
   * between an encrypted and a plain payload.
   */
  String encryptionKey = null;

  /**
   * These bytes sit at offsets 24 to 27 in the order class, log, record, page. Log type drives
   * undoNextLSN in populateLog and the is*Log predicates; record type drives redo and undo.
   */
  byte classType;
  byte logType;
  byte recType;

  byte pageType;
  int pageId;
  int transactionId;
  /**
   * Both writers dereference lsn without a check, so it must be set before writing. previousLSN
   * and undoNextLSN may be null and are then written as LSN (0, 0).
   */
  walLSN lsn = null;
  walLSN previousLSN = null;
  walLSN undoNextLSN = null;
  walManager walMgr;

  /**
   * Holds the payload that follows the header. When null, a length of 0 is written and nothing
   * follows. Byte 0 of the payload selects the handler in redoRecord and undoRecord.
   */
  bufferRange buffer = null;

  /**
   * Takes encryption settings from the session's current database. Leaving buffer null keeps
   * getLength at the bare header size.
   */
  public walLogRecord()
  {
    initFromCurrentDatabase();
    buffer = null;
  }

  public walLogRecord(walManager walMgr)
  {
    initFromManager(walMgr);
    buffer = null;
  }

  /**
   * Copies every header field and a duplicate of the payload. It never calls initFromManager, so
   * the copy has no key and no cipher.
   */
  public walLogRecord(walLogRecord other) throws dbexcpException
  {
    duplicate(other);
  }

  /**
   * The cipher must be set up before readFromFile runs, so that an encrypted payload is decrypted
   * as it is read.
   */
  public walLogRecord(walLogFile file, walLSN walLSN) throws dbexcpException
  {
    initFromCurrentDatabase();
    readFromFile(file, walLSN);
  }

  public walLogRecord(walManager walMgr, walLogFile file, walLSN walLSN) throws dbexcpException
  {
    initFromManager(walMgr);
    readFromFile(file, walLSN);

  }

  /**
   * The stream must be positioned at the first byte of a record header.
   */
  public walLogRecord(DataInputStream logStream, walManager walMgr) throws IOException, dbexcpException
  {
    initFromManager(walMgr);
    readFromStream(logStream);
  }

  // Writes the object to the disk with all its field values in the disk format
  // Loc	Size	Type
  // 0	8	walLSN	LSN of the log record
  // 8	8	walLSN	LSN of the previous log record of the transaction
  // 16	8	walLSN	UndoNextLSN of the log record of the transaction
  // 24	1	byte	Log Class Type
  // 25	1	byte	Log type
  // 26	1	byte	Record type
  // 27	1	byte	Page type
  // 28	4	int	Page ID
  // 32	4	int	Transaction ID
  // 36	4	int	length of the data buffer
  // 40		data buffer


  public void writeToDisk(walLogFile logFile) throws dbexcpException
  {

    // ensureBufferSpace gets the plaintext record length and returns a flag. When the flag is set,
    // the payload is copied into the log file's data stream right after the header. Otherwise the
    // header goes through that stream and the payload goes through writeData.
    try {
      boolean split = logFile.ensureBufferSpace(getLength());
      bufferOutputStream buffer = logFile.getDataBufferOutputStream();
      // A zero LSN is written in place of a null previous or undo-next LSN, so readers always find
      // three LSNs at offsets 0, 8 and 16.
      walLSN fpLSN = new walLSN(0, 0);

      lsn.writeToDisk(buffer);

      if (previousLSN == null)
      {
        fpLSN.writeToDisk(buffer);
      }
      else
      {
        previousLSN.writeToDisk(buffer);
      }

      if (undoNextLSN == null)
      {
        fpLSN.writeToDisk(buffer);
      }
      else
      {
        undoNextLSN.writeToDisk(buffer);
      }

      buffer.putByte(classType);
      buffer.putByte(logType);
      buffer.putByte(recType);

      buffer.putByte(pageType);
      buffer.putInt(pageId);
      buffer.putInt(transactionId);

      if (this.buffer != null) {

        bufferRange tmpBuffer = this.buffer;

        // Encrypt data before putting onto a disk
        if (cipher != null)
        {
          // The whole data block is encrypted and the result is wrapped in a new range. The buffer
          // field itself is not reassigned, so later redo still sees the record's own range.
          byte[] orig = tmpBuffer.getDataBlock(); // get original array
          byte[] dst = cipher.encrypt(orig);
          tmpBuffer = new bufferRange(dst);
        }

        // The length field holds the stored byte count, which is the encrypted size when a cipher
        // is set. Readers read exactly this many bytes before they decrypt.
        buffer.putInt(tmpBuffer.getLength());

        if (split) {
          buffer.putBuffer(tmpBuffer);
        }
        else {
          logFile.writeData(tmpBuffer);
        }
      }
      else {
        buffer.putInt(0);

      }

    }
    catch (IOException e) {
      throw new dbexcpException(60000, e.toString());
    }
  }

  /**
   * Writes the same layout as writeToDisk, but straight to a DataOutputStream in one pass, with no
   * split decision.
   */
  public void writeToStream(DataOutputStream fileStream) throws IOException,
      dbexcpException
  {

    int length = getLength();
    walLSN fpLSN = new walLSN(0, 0);

    lsn.writeToStream(fileStream);

    if (previousLSN == null)
    {
      fpLSN.writeToStream(fileStream);
    }
    else
    {
      previousLSN.writeToStream(fileStream);
    }

    if (undoNextLSN == null)
    {
      fpLSN.writeToStream(fileStream);
    }
    else
    {
      undoNextLSN.writeToStream(fileStream);
    }

    fileStream.writeByte(classType);
    fileStream.writeByte(logType);
    fileStream.writeByte(recType);

    fileStream.writeByte(pageType);
    fileStream.writeInt(pageId);
    fileStream.writeInt(transactionId);

    if (buffer != null) {

      bufferRange tmpBuffer = buffer;

      // Encrypt data before putting onto a disk
      if (cipher != null)
      {
        byte[] orig = tmpBuffer.getDataBlock(); // get original array
        // The payload is encrypted with a freshly created cipher, and the cipher field is then
        // replaced with another new one. No cipher instance is used for more than one encryption
        // here.
        byte[] dst = createCipher().encrypt(orig);
        tmpBuffer = new bufferRange(dst);
        cipher = createCipher(); // recreate the cipher for the next use
      }
      fileStream.writeInt(tmpBuffer.getLength());
      fileStream.write(tmpBuffer.getDataBlock(), 0, tmpBuffer.getLength());
    }
    else {
      fileStream.writeInt(0);
    }

  }

  // Get the length of the object as required for it to be stored as disk
  public int getLength()
  {

    // With 8-byte LSNs as in the layout above, this is 24 for the LSNs, 4 type bytes and 12 bytes
    // for page id, transaction id and payload length, so a 40-byte header. A 100-byte payload
    // makes 140. The payload counts at its plaintext length.
    int length = walLSN.getLength() * 3;
    length += 1 + 1 + 1 + 1;
    length += 4 + 4 + 4;

    if (buffer != null) {
      length += buffer.getLength();
    }

    return length;
  }

  public int getTransactionId()
  {
    return transactionId;
  }

  // protected methods
  protected void setClassType(byte classType)
  {
    this.classType = classType;
  }

  public byte getClassType()
  {
    return classType;
  }

  public void setRecType(byte recType)
  {
    this.recType = recType;
  }

  public byte getRecType()
  {
    return recType;
  }

  // Get the page ID for the page (if any) on which this operation 
  // has been performed 
  public int getPageId()
  {
    return pageId;
  }

  // Get the page type for the page (if any) on which this operation 
  // has been performed
  public int getPageType()
  {
    return pageType;
  }

  // Get the log type
  public byte getLogType()
  {
    return logType;
  }

  // Get the bufferRange that is to be used for redo
  public bufferRange getBufferRange()
  {
    return buffer;
  }

  public void setPageType(byte pageType)
  {
    this.pageType = pageType;
  }

  public void setLogType(byte logType)
  {
    this.logType = logType;
  }

  public void setPageId(int pageid)
  {
    pageId = pageid;
  }

  public void setTransactionID(int txnid)
  {
  }

  public void setBufferRange(bufferRange buffer)
  {
    this.buffer = buffer;
  }


  // Following are setters and getters for LSN, PreviousLSN and UndoNextLSN
  public void setLSN(walLSN lsn)
  {
    this.lsn = lsn;
  }

  public walLSN getLSN()
  {

    return lsn;
  }

  public void setPreviousLSN(walLSN plsn)
  {
    this.previousLSN = plsn;
  }

  public walLSN getPreviousLSN()
  {
    return previousLSN;
  }

  public void setUndoNextLSN(walLSN lsn)
  {
    undoNextLSN = lsn;
  }

  public walLSN getUndoNextLSN()
  {
    return undoNextLSN;
  }

  /**
   * Returns the constant 1, whatever the classType field holds.
   */
  public byte getLogClassType()
  {
    return 1;
  }

  public boolean isRedoOrReplicationLog()
  {
    // Accepts log types 1, 3, 7 and 8. This is the next predicate's set minus 4 and 9, which are
    // exactly the types isCompensationLog accepts.
    return (logType == 1) || (logType == 3) ||
      (logType == 8) || (logType == 7);
  }

  public boolean isRedoOrCompensationOrReplicationLog()
  {
    return (logType == 1) || (logType == 3) ||
      (logType == 8) || (logType == 4) ||
      (logType == 9) || (logType == 7);
  }

  public boolean isCompensationLog()
  {
    return (logType == 4 || logType == 9);
  }

  public boolean isReplicationLog()
  {
    return (logType == 7);
  }

  public boolean isUnisyncLog()
  {
    // Type 9 also counts as compensation and type 8 as redo, so a record of either type passes two
    // predicates at once.
    return (logType == 8) || (logType == 9);
  }

  public boolean isRollbackRec()
  {
    return (recType == 8);
  }

  public boolean isCommitRec()
  {
    return (recType == 7);
  }

  public boolean isTableLogType()
  {
    return classType == 2;
  }

  public void redo() throws dbexcpException
  {

    // Record type 32 opens a top action on the current transaction at this record's LSN. Type 5
    // first closes any open top action with this record's undo-next LSN, then replays the payload.
    // Any other record type does nothing here.
    switch (getRecType())
    {
      case 32:
        {

          getCurrentTransaction().setTopAction(getLSN());
          break;
        }

      case 5:
        {

          if (getCurrentTransaction().getTopActionLSN() != null)
          {

            getCurrentTransaction().endTopAction(getUndoNextLSN());
          }

          redoRecord();

          break;
        }
    }
  }

  public void undo() throws dbexcpException
  {
    // Mirrors redo for a backward pass. Type 5 reopens the top action at undoNextLSN before
    // undoing the payload, and type 32 closes an open top action at this LSN.
    switch (getRecType())
    {
      case 32:
        {

          if (getCurrentTransaction().getTopActionLSN() != null)
          {

            getCurrentTransaction().endTopAction(getLSN());
          }
          break;
        }

      case 5:
        {

          getCurrentTransaction().setTopAction(getUndoNextLSN());
          undoRecord();
          break;
        }
    }
  }


  public walLSN writeReplicationLog(byte logType, byte recType) throws dbexcpException
  {

    // Only the transaction's last LSN is updated; its undo LSN is left as it was.
    walLSN seqNo = writeLog(logType, recType);
    updateLastLSN(seqNo, getCurrentTransaction());
    return seqNo;
  }

  public walLSN writeLog(byte logType, byte recType) throws dbexcpException
  {

    // This overload does not touch pageType or pageId, so they keep whatever values were set
    // earlier.
    populateLog(logType, recType, (walLogRecord) null);

    return walManager.getWalManager().releaseLogRecord(this);
  }

  /**
   *
   * @param recType byte
   * @param buffer bufferRange
   * @return walLSN
   * @throws dbexcpException
   */

  public walLSN writeEndLog(byte recType, bufferRange buffer, boolean sendinBackup)
      throws dbexcpException
  {

    // Log type 5 is set with no page, so pageId becomes 0, and the payload is attached after
    // populating. Unlike most writers, this one leaves the transaction's LSNs unchanged.
    populateLog((byte) 5, recType, null, (walLogRecord) null);
    setBufferRange(buffer);

    walLSN lsn = walManager.getWalManager().releaseLogRecord(this);

    // Forces every queued record up through this LSN to be written. A fatal error the manager
    // recorded during that write is then rethrown to the caller.
    walManager.getWalManager().writeAllLogRecords(sendinBackup, true, lsn);
    dbexcpException ferror = walManager.getWalManager().getFatalError();

    if (ferror != null)
    {
      throw ferror;
    }

    return lsn;
  }

  public void writeTopActionEnd() throws dbexcpException
  {
    // With a null page no payload is built, so the buffer keeps its earlier value, which is null
    // on a fresh record.
    writeTopActionEnd(null, (byte) 0, null);
  }

  public void writeTopActionEnd(cacheCorePage page, byte rectype, bufferRange buffer)
      throws dbexcpException
  {
    transxnBase transaction = getCurrentTransaction();

    if (page != null)
    {
      // Example: a 10-byte buffer gives an 11-byte payload with rectype at byte 0 and the buffer
      // at bytes 1 to 10; a null buffer gives a 1-byte payload. Byte 0 is the value redoRecord and
      // undoRecord switch on.
      int len = 1;

      if (buffer != null)
      {
        len = len + buffer.getLength();
      }

      bufferRange tmpBuffer = new bufferRange(new byte[len]);
      tmpBuffer.putByte(0, rectype);

      if (buffer != null)
      {
        tmpBuffer.putBuffer(1, buffer);
      }

      setBufferRange(tmpBuffer);
    }

    // Log type 4 with record type 5. Since redoRec is null, undoNextLSN comes from the
    // transaction's top-action LSN.
    populateLog((byte) 4, (byte) 5, page, (walLogRecord) null);
    classType = 1;

    walLSN seqNo = walManager.getWalManager().releaseLogRecord(this);

    // The returned LSN becomes both the last LSN and the undo LSN of the transaction captured
    // before the write.
    updateLastAndUndoLSN(seqNo, transaction);
  }

  public walLSN writeTopActionBeginClr(walLogRecord redoLogRec) throws dbexcpException
  {
    transxnBase transaction = getCurrentTransaction();
    classType = 1;

    // Take undoNextLSN from the given log record.
    populateLog((byte) 4, (byte) 32, null, redoLogRec);
    setBufferRange(null);

    walLSN seqNo = walManager.getWalManager().releaseLogRecord(this);

    updateLastAndUndoLSN(seqNo, transaction);
    return seqNo;
  }

  public walLSN writeTopActionBegin() throws dbexcpException
  {
    transxnBase transaction = getCurrentTransaction();
    classType = 1;
    // Log type 3, record type 32, with no page and no payload. The returned LSN becomes the
    // transaction's last and undo LSN.
    populateLog((byte) 3, (byte) 32, null, (walLogRecord) null);
    setBufferRange(null);
    walLSN seqNo = walManager.getWalManager().releaseLogRecord(this);

    updateLastAndUndoLSN(seqNo, transaction);

    return seqNo;
  }


  public String toString()
  {
    String s = "walLogRecord { " + "length: " + getLength() + " LSN:  " + lsn + " Prev: " + previousLSN +
      " Undo: " + undoNextLSN + " TxnID: " + transactionId + " CT: " + classType + " LT: " + logType + " RT: " + recType + " PT: " + pageType +
      " PG: " + pageId + "\n    " + "Buf:  " + buffer + " }";
    return s;
  }

  protected void duplicate(walLogRecord other) throws dbexcpException
  {
    this.classType = other.classType;
    this.logType = other.logType;
    this.recType = other.recType;
    this.pageType = other.pageType;
    this.pageId = other.pageId;
    this.transactionId = other.transactionId;

    // The LSN objects are shared with the source record, while the payload is copied through
    // bufferRange.duplicate. Encryption state is not copied.
    this.lsn = other.lsn;
    this.previousLSN = other.previousLSN;
    this.undoNextLSN = other.undoNextLSN;

    if (other.buffer != null)
    {
      this.buffer = other.buffer.duplicate();
    }
    else
    {
      this.buffer = null;
    }
  }

  protected dpageDataPage getdPage(int pageId) throws dbexcpException
  {
    return (dpageDataPage) cacheManager.getCacheManager().getPage(pageId, dpageDataPageFactory.m_DefaultFactory);
  }

  /**
   *
   * @param page cacheCorePage
   * @return boolean
   */
  protected boolean isRedoNeeded(cacheCorePage page)
  {

    // Redo is needed only when this record's LSN is strictly greater than the LSN stamped on the
    // page. Example: page at (3, 100) and record at (3, 120) means redo; a record at (3, 100)
    // means no redo.
    if (getLSN().compareTo(new walLSN(page.getLsnFileNumber(), page.getLsnOffset())) > 0)
    {
      return true;
    }

    return false;
  }

  protected boolean verifyRedo() throws dbexcpException
  {

    // Page id 0 is what populateLogWithPageInfo stores when there is no page. Such records always
    // report that redo is needed, and no page is fetched.
    if (getPageId() == 0)
    {
      return true;
    }

    cacheCorePage destPage = getdPage(getPageId());

    boolean redoNeeded = isRedoNeeded(destPage);

    // The page fetched from the cache is released only after the LSN comparison has read its
    // stamp.
    destPage.releasePage();

    return redoNeeded;
  }

  protected void populateLogWithPageInfo(cacheCorePage page)
  {

    if (page != null)
    {

      pageType = (byte) page.getPageType();

      pageId = page.getPageId();
    }
    else
    {

      // With no page, type and id are both 0, which verifyRedo takes to mean there is nothing to
      // check.
      pageType = 0;
      pageId = 0;
    }


  }

  protected walLSN writeClrLog(cacheCorePage page, byte rec, walLogRecord redoRec) throws
      dbexcpException
  {
    return writeClrLog(page, rec, redoRec, getCurrentTransaction());
  }

  protected walLSN writeClrLog(cacheCorePage page, byte rec, walLogRecord redoRec, transxnBase transaction)
      throws dbexcpException
  {

    // Log type 4 takes undoNextLSN from redoRec when it is given, and otherwise from the
    // transaction's top-action LSN. After the write, the page is stamped, the last LSN is set, and
    // the transaction's next-undo LSN is set to that same undoNextLSN.
    populateLog((byte) 4, rec, page, redoRec, transaction);
    walLSN seqNo = walManager.getWalManager().releaseLogRecord(this);
    updatePageLsn(page, seqNo);
    updateLastLSN(seqNo, transaction);
    updateNextUndoLSN(undoNextLSN, transaction);
    return seqNo;
  }

  protected walLSN writeClrUnisyncLog(cacheCorePage page, byte rectype, walLogRecord redoRec)
      throws dbexcpException
  {
    return writeClrUnisyncLog(page, rectype, redoRec, getCurrentTransaction());
  }

  protected walLSN writeClrUnisyncLog(cacheCorePage page, byte rectype, walLogRecord redoRec,
                                      transxnBase transaction) throws dbexcpException
  {

    // Same sequence as writeClrLog, but with log type 9.
    populateLog((byte) 9, rectype, page, redoRec, transaction);

    walLSN seqNo = walManager.getWalManager().releaseLogRecord(this);
    updatePageLsn(page, seqNo);
    updateLastLSN(seqNo, transaction);
    updateNextUndoLSN(undoNextLSN, transaction);
    return seqNo;

  }

  protected walLSN writeLog(byte logtype, byte rectype, cacheCorePage page,
                            transxnBase transaction) throws dbexcpException
  {

    // No page stamp and no undo-LSN change; only the last LSN moves.
    populateLog(logtype, rectype, page, (walLogRecord) null, transaction);

    walLSN seqNo = walManager.getWalManager().releaseLogRecord(this);
    updateLastLSN(seqNo, transaction);
    return seqNo;
  }

  protected walLSN writeLogAndUpdatePage(byte logtype, byte rectype, cacheCorePage page,
                                         transxnBase transaction) throws dbexcpException
  {

    // writeLog has already set the last LSN. This method only adds the page stamp, and a null page
    // is skipped.
    walLSN lsn = writeLog(logtype, rectype, page, transaction);

    if (page != null)
    {
      // stamp the page with the new LSN
      updatePageLsn(page, lsn);
    }

    return lsn;
  }

  protected walLSN writeRedoUndoLog(cacheCorePage page, byte rectype)
      throws dbexcpException
  {

    return writeRedoUndoLog(page, rectype, getCurrentTransaction());
  }

  protected walLSN writeRedoUndoLog(cacheCorePage page, byte rectype,
                                    transxnBase transaction) throws dbexcpException
  {
    // Log type 3. The combined update that follows overwrites the last LSN set in writeLog with
    // the same value and also sets the undo LSN.
    walLSN lsn = writeLogAndUpdatePage((byte) 3, rectype, page, transaction);

    // update transaction last LSN, undoLSN
    updateLastAndUndoLSN(lsn, transaction);

    return lsn;
  }

  protected walLSN writeRedoUndoUnisyncLog(cacheCorePage page, byte rectype)
      throws dbexcpException
  {

    return writeRedoUndoUnisyncLog(page, rectype, getCurrentTransaction());
  }

  protected walLSN writeRedoUndoUnisyncLog(
      cacheCorePage page, byte rectype, transxnBase transaction) throws dbexcpException
  {

    // Same as writeRedoUndoLog, but with log type 8.
    walLSN lsn = writeLogAndUpdatePage((byte) 8, rectype, page,
                                       transaction);

    // update transaction last LSN, undoLSN
    updateLastAndUndoLSN(lsn, transaction);

    return lsn;
  }

  protected walLSN writeRedoLog(cacheCorePage page, byte rectype)
      throws dbexcpException
  {

    return writeRedoLog(page, rectype, getCurrentTransaction());
  }

  protected walLSN writeRedoLog(cacheCorePage page, byte rectype,
                                transxnBase transaction) throws dbexcpException
  {

    // Log type 1 updates only the last LSN, so the record never becomes an undo target.
    walLSN lsn = writeLogAndUpdatePage((byte) 1, rectype, page, transaction);

    // update transaction last LSN
    updateLastLSN(lsn, transaction);

    return lsn;
  }

  protected walLSN writeUndoLog(cacheCorePage page, byte rectype)
      throws dbexcpException
  {
    transxnBase transaction = getCurrentTransaction();
    // Log type 2. The page id and type are recorded, but the page's own LSN is not stamped.
    walLSN lsn = writeLog((byte) 2, rectype, page, transaction);

    // update transaction last LSN, undoLSN
    updateLastAndUndoLSN(lsn, transaction);

    return lsn;
  }

  // private methods
  private void initFromCurrentDatabase()
  {
    // Depends on the session having a current database.
    walManager walMgr = sessionManager.getCurrentDatabase().getWalManager();
    initFromManager(walMgr);
  }

  private void initFromManager(walManager walMgr)
  {
    // Set up WAL encryption for encrypted databases
    if (walMgr.isDatabaseEncrypted() && !walMgr.isImproperlyUpgraded50Database())
    {
      encryptionKey = walMgr.getDatabaseKey();
      cipher = createCipher();
    }
  }

  private transxnBase getCurrentTransaction()
  {
    transxnManager transxMgr = getTxnManager();
    transxnBase transaction = transxMgr.getCurrentTransaction();
    return transaction;
  }

  private void populateLog(byte logtype, byte rectype, cacheCorePage page,
                           walLogRecord redoRec)
  {
    populateLogWithPageInfo(page);
    populateLog(logtype, rectype, redoRec);
    return;
  }

  private void populateLog(byte logtype, byte rectype, cacheCorePage page,
                           walLogRecord redoRec, transxnBase transaction)
  {
    populateLogWithPageInfo(page);
    populateLog(logtype, rectype, redoRec, transaction);
  }

  private void populateLog(byte logtype, byte rectype, walLogRecord redoRec)
  {
    populateLog(logtype, rectype, redoRec, getCurrentTransaction());
  }

  private void populateLog(byte logtype, byte rectype, walLogRecord redoRec,
                           transxnBase transaction)
  {

    // A transaction in state 2 or 3 causes an error to be printed and passed to condSetFatalError,
    // but nothing is thrown and populating continues.
    if ((transaction != null)
        && (transaction.getTRNState() == 2 || transaction.getTRNState() == 3) )
    {
      dbexcpException de = new dbexcpException(60000, "writing log error - passing transaction boundary");
      sessionManager.printErrorInfo("populateLog transaction state: " + transaction.getTRNState(), de);
      sessionManager.getCurrentDatabase().condSetFatalError(de);
    }
    classType = getClassType();
    logType = logtype;
    recType = rectype;

    // Class type 5 records carry transaction id 0 and a zero previous LSN. Every other class type
    // reads both from the transaction, so it must be non-null there.
    if (classType == 5)
    {
      transactionId = 0;
      previousLSN = new walLSN(0, 0);
    }
    else
    {
      transactionId = transaction.getTransactionId();
      previousLSN = transaction.getLastLSN();
    }

    switch (logType)
    {
      // Types 2, 3 and 8 fall through to share the transaction's next-undo LSN. Types 4 and 9
      // prefer redoRec's undo-next LSN over the top-action LSN. Every other type gets LSN (0, 0).
      case 2:
      case 3:

      case 8:
        undoNextLSN = transaction.getNextUndoLSN();
        break;

      case 4:
      case 9:
        if (redoRec == null)
        {
          undoNextLSN = transaction.getTopActionLSN();
        }
        else
        {
          undoNextLSN = redoRec.undoNextLSN;
        }
        break;

      default:
        undoNextLSN = new walLSN(0, 0);
    }

    return;
  }

  private void updateLastAndUndoLSN(walLSN lsn, transxnBase transaction)
  {
    transaction.setLastAndUndoLSN(lsn);
    return;
  }

  private void updateLastLSN(walLSN lsn, transxnBase transaction)
  {
    transaction.setLastLSN(lsn);
    return;
  }

  private void updateNextUndoLSN(walLSN lsn, transxnBase transaction)
  {
    transaction.setNextUndoLSN(lsn);
    return;
  }

  private void updatePageLsn(cacheCorePage page, walLSN lsn)
  {
    // A null page is ignored, so callers can pass one without checking.
    if (page != null)
    {
      page.putLsnFileNumber(lsn.getFileNumber());
      page.putLsnOffset(lsn.getBytesOffset());
    }
    return;
  }

  private transxnManager getTxnManager()
  {
    return transxnManager.getTxnManager();
  }

  // Following method reads the log record from a given file at a specified
  // offset
  // the offset in the walLSN is in terms of bytes
  private void readFromFile(walLogFile logFile, walLSN walLSN)
      throws dbexcpException
  {

    if (logFile == null)
    {
      throw new dbexcpException(60000,
                                "log file " +
                                walLSN.getFileNumber() + " not found");
    }
    // positionTo and the reads that follow share one file position. Locking the log file keeps
    // another reader from moving it between the header read and the payload read.
    synchronized (logFile) {
      long skipBytes = 0;
      try {
        bufferRange dataRange;
        int dataLen;
        int counter;

        // When errors are ignored, retry one byte further past an invalid LSN

        while (true)
        {
          int len;
          logFile.positionTo(walLSN.getBytesOffset());
          // The buffer is still null when called from a constructor, so this is the header length
          // alone. The payload is read later, continuing from where the header read stopped.
          len = getLength();
          byte[] theBuffer = new byte[len];
          logFile.readFully(theBuffer);

          dataRange = new bufferRange(theBuffer);
          // The last 4 bytes of the header hold the stored payload length.
          dataLen = dataRange.getInt( (len - 4));
          counter = 0;

          int file = dataRange.getInt(counter);
          counter += 4;
          int offset = dataRange.getInt(counter);
          counter += 4;

          lsn = new walLSN(file, offset);

          // The header is accepted only when the LSN stored in it equals the LSN it was read at.
          if (walLSN.compareTo(lsn) == 0)
          {
            if (skipBytes != 0)
            {
              sessionManager.printErrorInfo("********** SKIP " +
                                            skipBytes + " bytes");
            }
            break;
          }

          // recovery.skip is checked before recovery.ignoreError. It accepts this header anyway,
          // takes the requested LSN as the record's LSN, and parses the remaining fields at this
          // offset.
          if (sessionManager.getCurrentDatabase().getDbProps()
              .getBooleanValue("recovery.skip"))
          {
            // Print all LSN related information.
            System.out.println(
                "Log record is corrupted. " +
                "LSN that the log record was read at = " +
                walLSN.toString() + ". " +
                "LSN stored in the log record = " +
                lsn.toString());
            lsn = walLSN;
            break;
          }

          if (sessionManager.getCurrentDatabase().getDbProps()
              .getBooleanValue("recovery.ignoreError"))
          {

            // The caller's walLSN object is advanced in place and the header is read again.
            // Example: a mismatch at (2, 500) retries at (2, 501), (2, 502) and so on, until a
            // stored LSN matches or EOF is reached; skipBytes counts each retry.
            walLSN.setBytesOffset(walLSN.getBytesOffset() + 1);

            if (skipBytes == 0)
            {
              sessionManager.printErrorInfo("********** SKIP starts from" + walLSN);
            }

            skipBytes++;

            // only report when the stored LSN is in the same file
            if (file == walLSN.getFileNumber())
            {
              // The printed number is the requested offset minus the offset stored in the header.
              sessionManager.printErrorInfo("p_lsn/m_lsn: " + walLSN + "/" + lsn + "   " + (walLSN.getBytesOffset() - lsn.getBytesOffset()));
            }
          }
          else
          {
            // Print all LSN related information.
            throw new dbexcpException(60000,
                                      "Log record is corrupted. " +
                                      "LSN that the log record was read at = " +
                                      walLSN.toString() + ". " +
                                      "LSN stored in the log record = " +
                                      lsn.toString());
          }
        }

        // The counter is 8 here, so the previous LSN is read from offsets 8 to 15 and the
        // undo-next LSN from 16 to 23.
        int prevfile = dataRange.getInt(counter);
        counter += 4;
        int prevoffset = dataRange.getInt(counter);
        counter += 4;

        previousLSN = new walLSN(prevfile, prevoffset);

        int undolsnfile = dataRange.getInt(counter);
        counter += 4;

        int undolsnoffset = dataRange.getInt(counter);
        counter += 4;

        undoNextLSN = new walLSN(undolsnfile, undolsnoffset);

        classType = dataRange.getByte(counter);
        counter++;

        logType = dataRange.getByte(counter);
        counter++;

        recType = dataRange.getByte(counter);
        counter++;

        pageType = dataRange.getByte(counter);
        counter++;

        pageId = dataRange.getInt(counter);
        counter += 4;

        transactionId = dataRange.getInt(counter);
        counter += 4;

        // dataLen is the stored length, which may be the encrypted size. The decrypted array
        // becomes the payload whatever its size.
        if (dataLen > 0) {

          byte[] data;

          // read the buffer
          if (cipher != null)
          {
            // decrypt
            byte[] src = new byte[dataLen]; // temp space to hold data
            logFile.readFully(src);
            data = cipher.decrypt(src);
          }
          else
          {
            data = new byte[dataLen];
            logFile.readFully(data);
          }

          dataRange = new bufferRange(data);

          setBufferRange(dataRange);
        }

      }
      catch (EOFException e) {

        // End of file is reported with code 60001, while every other I/O failure uses 60000.
        if (skipBytes != 0)
        {
          sessionManager.printErrorInfo("********** SKIP " + skipBytes + " bytes");
        }

        String msg = "Log file reached EOF while trying to read the log record with LSN " + walLSN;

        dbexcpException fde = new dbexcpException(60001, msg);
        sessionManager.printErrorInfo(msg, fde);
        throw fde;
      }
      catch (IOException e) {
        System.out.flush();

        try {
          System.out.println("!! Exception: Thread Name: " +
                             Thread.currentThread().getName() +
                             "; FP: " + logFile.getFilePointer() +
                             "; Sz: " + logFile.length());
        }
        catch (Exception e1) {
          System.out.println("&*&* Exception in exception");
          e1.printStackTrace();
        }

        System.out.println("p_LogFile: " + logFile + "; LSN: " + walLSN);
        System.out.println("@StackTrace Begin");
        e.printStackTrace();
        System.out.println("@StackTrace End");

        throw new dbexcpException(60000,
                                  e.toString());
      }
    }
  }

  private void readFromStream(DataInputStream fileStream)
      throws IOException, dbexcpException
  {

    // Parses the same layout as readFromFile, but with no LSN check and no retry.
    int len = getLength();
    byte[] theBuffer = new byte[len];
    fileStream.readFully(theBuffer, 0, len);
    bufferRange dataRange = new bufferRange(theBuffer);
    int dataLen = dataRange.getInt( (len - 4));
    int counter = 0;
    int file = dataRange.getInt(counter);
    counter += 4;
    int offset = dataRange.getInt(counter);
    counter += 4;
    lsn = new walLSN(file, offset);
    int prevfile = dataRange.getInt(counter);
    counter += 4;
    int prevoffset = dataRange.getInt(counter);
    counter += 4;
    previousLSN = new walLSN(prevfile, prevoffset);
    int undolsnfile = dataRange.getInt(counter);
    counter += 4;
    int undolsnoffset = dataRange.getInt(counter);
    counter += 4;
    undoNextLSN = new walLSN(undolsnfile, undolsnoffset);

    classType = dataRange.getByte(counter);
    counter++;
    logType = dataRange.getByte(counter);
    counter++;
    recType = dataRange.getByte(counter);
    counter++;
    pageType = dataRange.getByte(counter);
    counter++;

    pageId = dataRange.getInt(counter);
    counter += 4;

    transactionId = dataRange.getInt(counter);
    counter += 4;

    if (dataLen > 0) {

      // read the buffer
      if (cipher != null)
      {
        // decrypt

        byte[] src = new byte[dataLen]; // temp space to hold data
        fileStream.readFully(src);
        theBuffer = cipher.decrypt(src);
        // As in writeToStream, a new cipher replaces the one just used.
        cipher = createCipher(); // recreate the cipher for the next use
      }
      else
      {
        theBuffer = new byte[dataLen];
        fileStream.readFully(theBuffer);
      }

      dataRange = new bufferRange(theBuffer);

      setBufferRange(dataRange);
    }

  }

  private void redoRecord() throws dbexcpException
  {

    // A record without a payload has nothing to replay.
    if (getBufferRange() == null)
    {
      return;
    }

    walLogRecord r = null;

    // Only payload byte 12 is replayed, through an spmgrLog built from this record and given
    // record type 12. Every other value is ignored.
    switch (getBufferRange().getByte(0))
    {
      // tablespace

      case 12:
        {
          r = new spmgrLog(this); //redoable

          r.setRecType((byte) 12);

          break;
        }

      default:
        {
          break;
        }
    }
    if (r != null)
    {
      r.redo();
    }
  }

  private void undoRecord() throws dbexcpException
  {

    if (getBufferRange() == null)
    {
      return;
    }

    walLogRecord r = null;

    // Bytes 12, 33 and 35 are undone through spmgrLog and byte 37 through tableLog, each with its
    // record type set to that byte. Any other value is ignored.
    switch (getBufferRange().getByte(0))
    {
      case 12:
        {

          r = new spmgrLog(this); //redoable
          r.setRecType((byte) 12);
          break;
        }

      case 33:
        {

          r = new spmgrLog(this); //redoable
          r.setRecType((byte) 33);
          break;
        }

      case 35:
        {

          r = new spmgrLog(this); //redoable
          r.setRecType((byte) 35);
          break;
        }

      case 37:
        {

          r = new tableLog(this); //redoable
          r.setRecType((byte) 37);
          break;
        }

      default:
        {
          break;
        }
    }
    if (r != null)
    {
      r.undo();
    }
  }

  // Creates a WAL cipher for the database key; throws if it cannot be created
  private cryptoJceCipher createCipher()
  {
    try
    {
      // The checked dbexcpException is rethrown as an IllegalStateException. A cipher failure
      // therefore escapes constructors and the stream methods without being declared.
      return cryptoUtils.createWalCipher(encryptionKey);
    }
    catch (dbexcpException ex)
    {
      throw new IllegalStateException(ex.toString(), ex);
    }
  }
}
