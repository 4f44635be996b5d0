/*
 * Manages a write-ahead log spread over numbered files. allocateLsn reserves a position for each
 * record in the current file under the writeQueue lock, and flushAndSync later moves the queued
 * records to syncQueue, writes them file by file and advances syncedLsn. Callers block in
 * requestFlush on syncQueue until that pass calls notifyAll, and a fatal error stored on the
 * database stops both sides. The current file is replaced under its own lock, so readers lock the
 * file they saw, check that it is still current and retry otherwise. open must run before the
 * other methods, since it sets the name, file range, cache array and flusher.
 */
package com.taldevex.wal;

import com.taldevex.btree.BTreeLogRecord;
import com.taldevex.cache.cacheManager;
import com.taldevex.cache.CachedPage;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileUtils;
import com.taldevex.file.FileIdMapManager;
import com.taldevex.spmgr.SpaceLogRecord;
import com.taldevex.table.TableLogRecord;

import java.io.File;
import java.io.IOException;

public class WalManager implements WalConstants
{
    /**
     * Records with allocated positions, in allocation order, waiting for the next flushAndSync
     * pass; guarded by its own monitor.
     */
    private LogQueue writeQueue;
    /**
     * Records being written by flushAndSync; its monitor is also the wait and notify point for
     * requestFlush callers.
     */
    private LogQueue syncQueue;
    private LogFlusher flusher;
    /**
     * Maps each open file number to its WalFile, the current file included.
     */
    private collxnIntToObjHashtable logFiles;
    private int currentFileNo;
    /**
     * Oldest file still kept; 0 means removeOldestFile found no later file and none remain.
     */
    private int firstFileNo;
    private WalFile currentFile;
    /**
     * Position of the last record placed in writeQueue; null until the first allocateLsn after
     * open.
     */
    private WalPosition writeLsn;
    /**
     * Set by flushAndSync to pendingLsn once written records are synced, or at once when newIoSync
     * is on; isPageFlushed compares page positions against it.
     */
    private WalPosition syncedLsn;
    /**
     * Start position of the last record flushAndSync wrote.
     */
    private WalPosition pendingLsn;
    private String databaseName;
    private database database;
    private int maxFileSize;
    private boolean readOnly;
    private boolean logDisabled;
    private boolean newIoSync;
    /**
     * When set, getStartLsn returns it instead of the live position.
     */
    private WalPosition startLsnOverride;
    private int syncLevel;

    private boolean syncAtCommit;
    /**
     * Cache searched by findCachedRecord: entries holds records ordered by position, firstLsn is
     * the lowest cached position, and firstIndex and entryCount bound the searched ranges; open
     * resets all four.
     */
    Object[] entries;
    WalPosition firstLsn;
    int entryCount;
    int firstIndex;
    private String databaseKey;
    private boolean cryptoEnabled;

    /**
     * Only reads configuration and builds empty structures; no log file is touched until open.
     */
    public WalManager(com.taldevex.database.database database)
    {
        entries = null;
        firstLsn = null;
        entryCount = 0;
        firstIndex = 0;
        writeQueue = new LogQueue(this, 0, 1023);
        syncQueue = new LogQueue(this, -1, -1);
        logFiles = new collxnIntToObjHashtable();
        // This default is overwritten four lines below by log.filesize, so that property decides
        // when allocate moves on to a new file.
        maxFileSize = 256000;
        startLsnOverride = null;
        syncLevel = 0;
        this.database = database;
        maxFileSize = database.getDbProps().getIntValue("log.filesize");
        readOnly = false;
        logDisabled = false;
        // newIoSync makes openLogFile use mode rwd, which lets flushAndSync skip flushFiles;
        // openLogFile clears it if that mode is refused.
        newIoSync = cacheManager.getCacheManager().getUseNewIOSync();

        syncAtCommit = this.database.getDbProps().getBooleanValue("log.syncatcommit");
        databaseKey = this.database.getDbProps().getStrValue("crypto.databaseKey");
        cryptoEnabled = this.database.getDbProps().getBooleanValue("crypto.databaseEnabled");
    }

    public static WalManager currentWalManager()
    {
        return com.taldevex.session.sessionManager.getCurrentSession().getDatabase().getWalManager();
    }

    public void open(boolean flag)
        throws dbexcpException
    {
        databaseName = database.getDatabaseName().toLowerCase();
        WalFile.migrateLegacy(databaseName, database);
        // walRange gives the first and last existing file numbers; with none, the log starts with
        // file 1 alone.
        int i[] = WalFile.walRange(databaseName, database);
        if(i == null)
        {
            i = new int[2];
            i[1] = 1;
            i[0] = 1;
        }
        logFiles.clear();
        // Every file in the range is opened; currentFile ends as the last one, or null when that
        // file is missing, since flag false does not create files.
        for(int j = i[0]; j <= i[1]; j++)
            currentFile = openLogFile(j, flag);

        firstFileNo = i[0];
        currentFileNo = i[1];
        // When currentFile is null, syncedLsn keeps its previous value and pendingLsn copies it.
        if(!isLogDisabled())
        {
            if(currentFile != null)
                syncedLsn = new WalPosition(currentFileNo, currentFile.getPosition());
            pendingLsn = syncedLsn;
        }
        writeLsn = null;
        // openLogFile may have set readOnly above; then no flusher runs and requestFlush returns
        // at once.
        if(!readOnly)
            startFlusher();
        entries = new Object[1024];
        firstLsn = null;
        entryCount = 0;
        firstIndex = 0;
        writeQueue.reset(0, 1023);
        syncQueue.reset(-1, -1);
    }

    public void stopFlusher()
        throws dbexcpException
    {
        // Deletes every log file from the first to the current one through removeOldestFile, not
        // merely closes them, before ending the flusher thread.
        for(int i = firstFileNo; i <= currentFileNo; i++)
            removeOldestFile();

        logFiles.clear();
        if(flusher != null)
        {
            flusher.terminate();
            try
            {
                // If interrupted while joining, flusher keeps its reference.
                flusher.join();
                flusher = null;
            }
            catch(InterruptedException interruptedexception) { }
        }
    }

    /**
     * Deletes every file whose number is below the position's file number (getRow); the file
     * holding that position stays.
     */
    public void truncateBefore(WalPosition walposition)
        throws dbexcpException
    {
        int i = firstFileNo;
        // Relies on removeOldestFile advancing firstFileNo or setting it to 0. Once it is 0, no
        // files remain and the loop ends.
        while(firstFileNo != 0 && firstFileNo < walposition.getRow()) 
        {
            removeOldestFile();
            i++;
        }
    }

    public void removeOldestFile()
        throws dbexcpException
    {
        if(firstFileNo == 0)
            return;
        try
        {
            WalFile walfile = getLogFile(firstFileNo);
            if(walfile != null)
            {
                logFiles.remove(firstFileNo);
                walfile.close();
                FileUtils.delete(walfile.getFile());
            }
            // Only a contiguous successor keeps the range alive: if file firstFileNo + 1 is not
            // open, firstFileNo becomes 0 and later calls do nothing.
            if(getLogFile(firstFileNo + 1) != null)
                firstFileNo++;
            else
                firstFileNo = 0;
        }
        catch(IOException ioexception)
        {
            throw new dbexcpException(60000, ioexception.toString());
        }
    }

    public WalPosition currentLsn()
    {
        do
        {
            WalFile walfile = currentFile;
            synchronized(walfile)
            {
                // allocate or switchLogFile may swap currentFile while this thread waits for the
                // lock; rechecking after locking makes number and position come from the same
                // file, otherwise the loop retries.
                if(walfile == currentFile)
                    return new WalPosition(currentFileNo, currentFile.getPosition());
            }
        } while(true);
    }

    public LogRecord createRecord()
    {
        return new LogRecord();
    }

    public boolean isFlushed(LogRecord record)
    {
        boolean flag = false;
        // A null record counts as not flushed.
        if(record == null)
            return flag;
        WalPosition walposition = record.getLsn();
        // With writeLsn set, only the record last allocated counts. Otherwise the record's end is
        // compared with syncedLsn: a record at (3, 100) of length 40 ends at (3, 140) and counts
        // only when syncedLsn equals (3, 140).
        if(writeLsn != null)
            flag = walposition.compareTo(writeLsn) == 0;
        else
        {
            WalPosition walposition1 = new WalPosition(walposition.getRow(), walposition.getCol() + record.getLength());
            flag = walposition1.compareTo(syncedLsn) == 0;
        }
        return flag;
    }

    public boolean isPageFlushed(CachedPage cachedpage)
    {
        // File number 0 means the page carries no log position, as with the (0, 0) allocateLsn
        // hands out on read-only media, so such pages never wait for the log.
        if(cachedpage.getLsnFileNo() == 0)
            return true;
        if(syncedLsn == null)
            return false;
        else  
        {
            WalPosition walposition = new WalPosition(cachedpage.getLsnFileNo(), cachedpage.getLsnOffset());
            // A page is flushed when its position is at or before syncedLsn; page (4, 500) against
            // syncedLsn (4, 800) gives true.
            if(walposition.compareTo(syncedLsn) > 0)
                return false;
            else 
                return true;
        }
    }

    public WalPosition allocateLsn(LogRecord record)
        throws dbexcpException
    {
        if(database.isReadOnlyMedia())
            return new WalPosition(0, 0);
        while(true) 
        {
            // A fatal error stored on the database ends the loop at once, so no thread keeps
            // spinning after the log has failed.
            dbexcpException dbexcpexception = database.getFatalError();
            if(dbexcpexception != null)
                throw dbexcpexception;
            // A full queue cannot take the record, so the flusher is woken to drain it and this
            // thread yields before checking again.
            if(writeQueue.isFull())
            {
                flusher.wakeUp();
                Thread.yield();
            }
            // allocate and add run under the same lock, so record order in writeQueue matches the
            // order of their positions.
            synchronized(writeQueue)
            {
                if(writeQueue.hasSpace())
                {
                    dbexcpexception = null;
                    WalPosition walposition = allocate(record);
                    writeQueue.add(record);
                    writeLsn = walposition;
                    return walposition;
                }
            }
            Thread.yield();
        }
    }

    private void drainWriteQueue()
        throws dbexcpException
    {
        // Spins with yields until syncQueue reports idle, then hands all pending records over in
        // one step under the writeQueue lock; notify wakes one thread waiting on writeQueue.
        // flushAndSync calls this while holding syncQueue.
        for(; !syncQueue.isIdle(); Thread.yield());
        synchronized(writeQueue)
        {
            if(writeQueue.size() != 0)
                writeQueue.moveTo(syncQueue);
            writeQueue.notify();
        }
    }

    public void flush(boolean flag)
        throws dbexcpException
    {
        requestFlush(flag, true);
    }

    /**
     * flag goes to syncQueue.requestSync, which flushAndSync reads through isSyncRequested to
     * decide on flushFiles; flag1 decides whether the caller waits for the pass.
     */
    public void requestFlush(boolean flag, boolean flag1)
        throws dbexcpException
    {
        // Without a flusher (read-only, not opened, or after closeLogFiles) there is nothing to
        // wake, so the call returns without flushing.
        if(flusher == null)
            return;
        dbexcpException dbexcpexception;
        while(true)
        {
            synchronized(syncQueue)
            {
                dbexcpexception = database.getFatalError();
                if(dbexcpexception != null)
                    throw dbexcpexception;
                syncQueue.requestSync(flag);
                flusher.wakeUp();
                try
                {
                    // wait releases the syncQueue lock so flushAndSync can take it; its notifyAll,
                    // on success or failure, resumes this thread, which then checks for a fatal
                    // error.
                    if(flag1)
                        syncQueue.wait();
                    dbexcpexception = database.getFatalError();
                    if(dbexcpexception != null)
                        throw dbexcpexception;
                }
                catch(InterruptedException interruptedexception)
                {
                    // An interrupt repeats the whole request rather than returning early.
                    continue;
                }
            }
            return;
        }
    }

    public void flushAndSync(database database1)
        throws dbexcpException
    {
        dbexcpException dbexcpexception = database1.getFatalError();
        if(dbexcpexception != null)
        {
            throw dbexcpexception;
        }
        // The backup sync latch is held through the write and released in the finally block below.
        database1.getBackupManager().getBackupSyncLatch();
        synchronized(syncQueue)
        {
            drainWriteQueue();
            try
            {
                LogRecord record1 = null;
                syncQueue.rewind();
                if(syncQueue.hasNext())
                {
                    record1 = (LogRecord)syncQueue.next();
                    int i = record1.getLsn().getRow();
                    WalFile walfile = getLogFile(i);
                    // Records are written in queue order, one file at a time: the inner loop keeps
                    // writing while the file number stays i, and flushes that file's buffer when
                    // the queue ends or the number changes.
                    while(true)
                    {
                        // write the queued records of one log file while holding its lock
                        synchronized(walfile)
                        {
                            while(true)
                            {
                                record1.writeTo(walfile);
                                if(!syncQueue.hasNext())
                                {
                                    walfile.flushBuffer();
                                    break;
                                }
                                record1 = (LogRecord)syncQueue.next();
                                // The record with the new file number is not written here; it
                                // becomes the first write of the next pass, under that file's
                                // lock.
                                if(record1.getLsn().getRow() != i)
                                {
                                    walfile.flushBuffer();
                                    walfile = getLogFile(record1.getLsn().getRow());
                                    break;
                                }
                            }
                        }
                        // An unchanged file number means the inner loop stopped at the queue's
                        // end, so the queue is cleared. Rows 5, 5, 6 give one pass over file 5, a
                        // second over file 6, then the clear.
                        if(record1.getLsn().getRow() == i)
                        {
                            syncQueue.clear();
                            break;
                        }
                        i = record1.getLsn().getRow();
                    }
                }
                // pendingLsn is the start position of the last record written, not its end.
                if(record1 != null)
                    pendingLsn = record1.getLsn();
                // With rwd files the writes already reach the device, so syncedLsn advances
                // without flushFiles.
                if(newIoSync)
                    syncedLsn = pendingLsn;
                else
                if(syncQueue.isSyncRequested())
                {
                    flushFiles();
                    syncedLsn = pendingLsn;
                    syncQueue.clearSyncRequest();
                } else
                if(syncedLsn != null && syncedLsn.compareTo(pendingLsn) != 0 && syncAtCommit)
                {
                    flushFiles();
                    syncedLsn = pendingLsn;
                    syncQueue.clearSyncRequest();
                }
                // Wakes every requestFlush caller waiting on syncQueue.
                syncQueue.notifyAll();
            }
            catch(dbexcpException dbexcpexception1)
            {
                // The error is recorded on the database before waking waiters, so they and later
                // allocateLsn calls throw it.
                database.condSetFatalError(dbexcpexception1);
                syncQueue.notifyAll();
                throw dbexcpexception1;
            }
            finally
            {
                database1.getBackupManager().releaseBackupSyncLatch();
            }
        }
    }

    /**
     * Package access to the database's fatal-error slot, for package classes holding this manager,
     * such as the LogQueue and LogFlusher instances created here.
     */
    void setFatalError(dbexcpException dbexcpexception)
    {
        database.condSetFatalError(dbexcpexception);
    }

    dbexcpException getFatalError()
    {
        return database.getFatalError();
    }

    public void switchLogFile()
        throws dbexcpException
    {
        if(cacheManager.getCacheManager().isReadOnlyMedia())
            throw new dbexcpException(60000, "Log file can not be switched for a Read Only Database");
        do
        {
            WalFile walfile = currentFile;
            synchronized(walfile)
            {
                if(walfile == currentFile)
                {
                    // An empty current file is kept as it is, and no flush happens.
                    if(currentFile.getPosition() == 0)
                        return;
                    // The new file is opened under the old file's lock, so allocate and currentLsn
                    // never pair the new number with the old file.
                    WalFile walfile1 = openLogFile(currentFileNo + 1, true);
                    currentFileNo++;
                    currentFile = walfile1;
                } else
                {
                    continue;
                }
            }
            break;
        } while(true);
        // Queued records, some possibly still bound for the previous file, are written and synced
        // as part of the switch.
        flushAndSync(com.taldevex.session.sessionManager.getCurrentDatabase());
    }

    public void flushFiles()
        throws dbexcpException
    {
        com.taldevex.collxn.collxnIEnumerator collxnienumerator = logFiles.elements();
        do
        {
            if(!collxnienumerator.hasMoreElements())
                break;
            WalFile walfile = (WalFile)collxnienumerator.nextElement();
            // sync3 runs on every file in logFiles, the current one included, since openLogFile
            // registers each file it opens.
            walfile.sync3();
        } while(true);
    }

    public com.taldevex.collxn.collxnIEnumerator recordsFrom(WalPosition walposition)
        throws dbexcpException
    {
        return new LogRecordEnumerator(this, walposition);
    }

    public com.taldevex.collxn.collxnIEnumerator recordIterator(WalPosition walposition)
        throws dbexcpException
    {
            return new LogFileEnumerator(logFiles, walposition);
    }

    public LogRecord findRecord(WalPosition walposition)
        throws dbexcpException
    {
        LogRecord record = null;
        WalFile walfile = getLogFile(walposition.getRow());
        // The in-memory cache is tried first; the file is read only on a miss.
        record = findCachedRecord(walposition);
        if(record != null)
            return record;
        try
        {
            record = new LogRecord(walfile, walposition);
        }
        catch(dbexcpException dbexcpexception)
        {
            // Error 60001 is tolerated only while recovering; any other failure, or the same error
            // outside recovery, propagates.
            if(dbexcpexception.getErrorCode() != 60001 || !FileIdMapManager.getCurrent().isRecovering())
                throw dbexcpexception;
            try
            {
                walfile.length();
            }
            catch(IOException ioexception)
            {
                throw new dbexcpException(60000, ioexception.toString());
            }
            try
            {
                // The file position is moved back to the unreadable record's offset and null is
                // returned, which ends nextRecord-based scans at that point.
                walfile.resetPosition(walposition.getCol());
            }
            catch(IOException ioexception1)
            {
                throw new dbexcpException(60000, ioexception1.toString());
            }
            com.taldevex.session.sessionManager.printErrorInfo("Some of the committed transactions might be lost.");
            return null;
        }
        return record;
    }

    public LogRecord nextRecord(LogRecord record)
        throws dbexcpException
    {
        WalPosition walposition = record.getLsn();
        WalPosition walposition1 = new WalPosition(walposition.getRow(), walposition.getCol() + record.getLength());
        // The next record starts where this one ends; at or past the file's length it is the start
        // of the next file. A record at (2, 900) of length 100 in a 1000-byte file leads to (3,
        // 0), or to null when file 3 is not open.
        if(walposition1.getCol() >= getFileLength(walposition.getRow()))
        {
            WalFile walfile = getLogFile(walposition.getRow() + 1);
            if(walfile == null)
                return null;
            walposition1 = new WalPosition(walposition.getRow() + 1, 0);
        }
        return findRecord(walposition1);
    }

    public LogRecord nextDistinctRecord(LogRecord record)
        throws dbexcpException
    {
        // Skips every following record with the same id and returns the first with a different id,
        // or null at the end of the log.
        for(int i = record.getId(); (record = nextRecord(record)) != null && record.getId() == i;);
        return record;
    }

    public WalPosition getWriteLsn()
    {
        WalPosition walposition;
        // Read under the writeQueue lock, the lock allocateLsn holds when it sets writeLsn.
        synchronized(writeQueue)
        {
            walposition = writeLsn;
        }
        return walposition;
    }

    public WalPosition getSyncedLsn()
    {
        WalPosition walposition;
        // Read under syncQueue, which flushAndSync holds while updating syncedLsn.
        synchronized(syncQueue)
        {
            walposition = syncedLsn;
        }
        return walposition;
    }

    public void redoFrom(WalPosition walposition)
        throws dbexcpException
    {
        // flush(false) requests a flusher pass and waits on syncQueue for it before the files are
        // read back.
        flush(false);
        LogRecord record = null;
        com.taldevex.collxn.collxnIEnumerator collxnienumerator = recordsFrom(walposition);
        while(collxnienumerator.hasMoreElements())
        {
            record = (LogRecord)collxnienumerator.nextElement();
            LogRecord record1;
            // Class types 2, 3 and 4 are rewrapped in TableLogRecord, BTreeLogRecord and
            // SpaceLogRecord so their own redo runs; any other type runs the base LogRecord redo.
            switch(record.getClassType())
            {
            case 2:
                record1 = new TableLogRecord(record);
                break;

            case 3:
                record1 = new BTreeLogRecord(record);
                break;

            case 4:
                record1 = new SpaceLogRecord(record);
                break;

            default:
                record1 = record;
                break;
            }
            record1.redo();
        }
        collxnienumerator.releaseResources();
    }

    public void closeLogFiles()
        throws dbexcpException
    {
        // Dropping the reference without terminating the thread makes requestFlush and shutdown
        // skip flushing and joining.
        flusher = null;
        com.taldevex.collxn.collxnIEnumerator collxnienumerator = logFiles.elements();
        do
        {
            if(!collxnienumerator.hasMoreElements())
                break;
            // An IOException on one file is ignored and the loop goes on to the next file.
            try
            {
                WalFile walfile = (WalFile)collxnienumerator.nextElement();
                walfile.sync3();
                walfile.close();
            }
            catch(IOException ioexception) { }
        } while(true);
    }

    public void shutdown()
        throws dbexcpException
    {
        // Flushes one more time unless a fatal error is set.
        if(flusher != null && database.getFatalError() == null)
            flush(true);
        // The first IOException stops the loop and is rethrown as error 60000 before the flusher
        // is stopped.
        try
        {
            com.taldevex.collxn.collxnIEnumerator collxnienumerator = logFiles.elements();
            do
            {
                if(!collxnienumerator.hasMoreElements())
                    break;
                WalFile walfile = (WalFile)collxnienumerator.nextElement();
                walfile.sync3();
                walfile.close();
            } while(true);
        }
        catch(IOException ioexception)
        {
            throw new dbexcpException(60000, ioexception.toString());
        }
        if(flusher != null)
        {
            // The flusher is terminated only after the files are closed, then joined; an interrupt
            // leaves the reference set.
            flusher.terminate();
            try
            {
                flusher.join();
                flusher = null;
            }
            catch(InterruptedException interruptedexception) { }
        }
    }

    public int getBufferSize()
    {
        // The same value as BUFFER_SIZE.
        return 1024;
    }

    public boolean isLogDisabled()
    {
        return logDisabled;
    }

    public com.taldevex.collxn.collxnVector getLogFileNames()
        throws dbexcpException
    {
        com.taldevex.collxn.collxnVector collxnvector = new com.taldevex.collxn.collxnVector();
        // Paths are rebuilt from each file number in logFiles, in the table's key order.
        collxnIntToObjHashtableEnum citohe = logFiles.keys();
        while (citohe.hasMoreElements()) {
          int i = citohe.nextElement();
          collxnvector.addElement(WalFile.walFile(i, databaseName, database).getAbsolutePath());
        }
        return collxnvector;
    }

    public WalPosition getStartLsn()
    {
        if(startLsnOverride != null)
            return startLsnOverride;
        else
            return currentLsn();
    }

    public int getCurrentFileNo()
    {
        return currentFileNo;
    }

    public int getFirstFileNo()
    {
        return firstFileNo;
    }

    public void setSyncLevel(int i)
    {
        syncLevel = i;
    }

    /**
     * syncLevel starts at 0, the value isSyncOff checks for.
     */
    public boolean isSyncLevelAtLeast(int i)
    {
        return syncLevel >= i;
    }

    public boolean isSyncOff()
    {
        return syncLevel == 0;
    }

    public void setStartLsn(WalPosition walposition)
    {
        startLsnOverride = walposition;
    }

    protected WalPosition allocate(LogRecord record)
        throws dbexcpException
    {
        dbexcpException dbexcpexception = null;
        do
        {
            WalFile walfile = currentFile;
            synchronized(walfile)
            {
                if(walfile == currentFile)
                {
                    WalFile walfile1 = currentFile;
                    int i = record.getLength();
                    // With maxFileSize 256000, a record of length 200 at position 255900 would end
                    // at 256100, so it goes to a new file instead.
                    int j = currentFile.getPosition();
                    // the record does not fit into the current file: continue in a new one
                    if(i + j > maxFileSize)
                    {
                        if(cacheManager.getCacheManager().isReadOnlyMedia())
                        {
                            throw new dbexcpException(60000, "Log file can not be switched for a Read Only Database");
                        }
                        // The size check is not repeated for the new file, so a record longer than
                        // maxFileSize is still placed there.
                        walfile1 = openLogFile(currentFileNo + 1, true);
                        j = walfile1.getPosition();
                        currentFileNo++;
                    }
                    WalPosition walposition = new WalPosition(currentFileNo, j);
                    record.setLsn(walposition);
                    // advance reserves the record's length, so the next allocation starts after
                    // it; currentFile is replaced only after that, still under the old file's
                    // lock.
                    walfile1.advance(i);
                    currentFile = walfile1;
                    return walposition;
                }
            }
        } while(true);
    }

    private WalFile getLogFile(int i)
    {
        if(currentFile == null)
            return null;
        // The current number is matched under the current file's lock; other numbers come from
        // logFiles, giving null for files never opened or already removed. A null currentFile
        // gives null for every number.
        synchronized(currentFile)
        {
            if(i == currentFileNo)
                return currentFile;
        }
        return (WalFile)logFiles.get(i);
    }

    private long getFileLength(int i)
        throws dbexcpException
    {
        try
        {
            // The length is read under the same lock flushAndSync holds while writing to that
            // file.
            java.io.RandomAccessFile randomaccessfile = getLogFile(i);
            synchronized(randomaccessfile)
            {
                return randomaccessfile.length();
            }
        }
        catch(IOException ioexception)
        {
            throw new dbexcpException(60000, ioexception.toString());
        }
    }

    private void redoRecord(LogRecord record)
        throws dbexcpException
    {
        // needsRedoCheck returns false, so redo always runs and needsRecovery is never consulted.
        if(!needsRedoCheck(record) || needsRecovery(record))
            record.redo();
    }

    private boolean needsRedoCheck(LogRecord record)
    {
        return false;
    }

    private boolean needsRecovery(LogRecord record)
    {
        return false;
    }

    private WalFile openLogFile(int i, boolean flag)
        throws dbexcpException
    {
        try
        {
            File file = WalFile.walFile(i, databaseName, database);
            // rwd asks RandomAccessFile to write file content synchronously; rw leaves syncing to
            // sync3.
            String s = newIoSync ? "rwd" : "rw";
            boolean flag1 = FileUtils.exists(file);
            // An existing file without write permission opens read-only and marks the whole
            // manager read-only, which stops open from starting the flusher.
            if(flag1 && !FileUtils.canWrite(file))
            {
                s = "r";
                readOnly = true;
            }
            WalFile walfile = null;
            // A missing file is created only when flag is true; otherwise null is returned and
            // nothing is registered.
            if(flag1 || flag)
            {
                try
                {
                    walfile = FileUtils.openWalFile(file, s);
                }
                catch(IllegalArgumentException illegalargumentexception)
                {
                    // Only an rwd rejection is retried: the file opens as rw and newIoSync is
                    // turned off, so flushAndSync falls back to explicit flushFiles.
                    if(!s.equals("rwd"))
                        throw illegalargumentexception;
                    s = "rw";
                    newIoSync = false;
                    walfile = FileUtils.openWalFile(file, s);
                }
                catch(IOException ioexception)
                {
                    // Any IOException on open falls back to read-only access.
                    walfile = FileUtils.openWalFile(file, "r");
                    readOnly = true;
                }
                logFiles.put(i, walfile);
            }
            return walfile;
        }
        catch(IOException ioexception1)
        {
            throw new dbexcpException(60000, ioexception1.toString());
        }
    }

    private void startFlusher()
    {
        flusher = new LogFlusher(this, com.taldevex.session.sessionManager.getCurrentDatabase());
        flusher.start();
    }

    LogRecord findCachedRecord(WalPosition walposition)
    {
        LogRecord record1;
        synchronized(entries)
        {
            LogRecord record = null;
            // A null firstLsn, as right after open, or a position before it gives null. Positions
            // up to the one at firstIndex are searched between entryCount and firstIndex, later
            // ones between 0 and entryCount - 1.
            if(firstLsn != null && walposition.compareTo(firstLsn) >= 0)
                if(walposition.compareTo(((LogRecord)entries[firstIndex]).getLsn()) <= 0)
                    record = binarySearchRecord(walposition, entryCount, firstIndex);
                else
                    record = binarySearchRecord(walposition, 0, entryCount - 1);
            record1 = record;
        }
        return record1;
    }

    LogRecord binarySearchRecord(WalPosition walposition, int i, int j)
    {
        // Entries between the two bounds must be non-null and sorted by position.
        int k = i;
        int l = j;
        do
        {
            if(k == l)
                break;
            int i1 = (k + l) / 2;
            LogRecord record = (LogRecord)entries[i1];
            int j1 = walposition.compareTo(record.getLsn());
            if(j1 == 0)
                return record;
            if(j1 > 0)
                k = i1;
            else
                l = i1;
            if(Math.abs(l - k) <= 1)
                break;
        } while(true);
        LogRecord record1 = (LogRecord)entries[k];
        if(walposition.compareTo(record1.getLsn()) == 0)
            return record1;
        LogRecord record2 = (LogRecord)entries[l];
        if(walposition.compareTo(record2.getLsn()) == 0)
            return record2;
        else
            return null;
    }

	/**
	 * Encryption settings read once in the constructor from crypto.databaseKey and
	 * crypto.databaseEnabled.
	 */
	String getDatabaseKey() {
		return databaseKey;
	}

	boolean isCryptoEnabled() {
		return cryptoEnabled;
	}


}
