/*
 * Manages write-ahead log files: static helpers name the numbered log files in the database's log
 * directory, find the lowest and highest number present, and rename older files to the current
 * naming pattern, while each instance appends to one file. Log entries are gathered in a 64 KB
 * BufferWriter and written at filePos, the end of the data already on disk, by flushBuffer or
 * writeBuffer. A separate counter, position, is moved only by advance and resetPosition, and it is
 * what getPosition reports. Callers check hasRoom before adding to the buffer, since it flushes
 * when the next entry would not fit.
 */
package com.taldevex.wal;

import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.check.AccessCheck;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileUtils;
import com.taldevex.file.FileNameFilter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WalFile extends RandomAccessFile {

    /** the file we are appending to */
    private java.io.File file;

    /** the position */
    private long position;

    /** add log entries to the buffer now.  when it is full
     *  it is flushed to disk.
     */
    private BufferWriter buffer;

    /** size of write ahead log buffer */
    private static int BUFFER_SIZE = 64*1024;

    /**
     * Byte offset at which the next flushed buffer or page is written; it grows by each written
     * length.
     */
    private long filePos;

    private boolean closed = false;

    public WalFile(java.io.File f, String mode) throws IOException {
        super(f,mode);
        // Both counters start at the current file length, so new entries are appended after
        // existing ones rather than overwriting them.
        filePos = position = length();
        this.seek(position);
        file = f;
        try {
            buffer =
                 new BufferWriter(new BufferPage(new byte[BUFFER_SIZE]));
        } catch(dbexcpException e){
            throw new IOException(e.getMessage());
        }
    }

    public static File walFile(int id, String filename,
                               database db) throws dbexcpException {
        String dir = walDir(db);
        //
        //  check to be sure that the wal directory is created
        //
        try {

            File walarchive = new File(dir);

            if (!FileUtils.exists(walarchive))
                FileUtils.makeDirectories(walarchive);

        } catch (IOException e) {
            throw new dbexcpException(25419, 
                                      e.getMessage());
        }
        // Names take the form filename$id.wal, lowercased; for example, filename LOG and id 4 give
        // log$4.wal.
        StringBuffer fname = new StringBuffer(filename).append('$');
        fname.append(Integer.toString(id)).append(".wal");
        return new java.io.File(dir, fname.toString().toLowerCase());
    }

    public static int[] walRange(String filename, database db) 
        throws dbexcpException {
        
        int nlow = 0, high = 0;
        int arr[] = new int[2];
        String dir = walDir(db);
        String prefix = new StringBuffer(filename).append("$").toString();
        String suffix = ".wal";
            
        File f = new File(dir);
        String ds[];
        try {
            // A missing directory is created and reported as null, the same result as a directory
            // with no matching files.
            if (!FileUtils.exists(f)) {
                f.mkdirs();
                return null;
            }
            else {
                // Start values for the scan: low is lowered to the smallest number found, while
                // high is only raised, so it stays at least 1.
                nlow = Integer.MAX_VALUE;
                high = 1;
                FileNameFilter fnf = new FileNameFilter(prefix, suffix);
                ds = FileUtils.list(f, fnf);
            }
        } catch (IOException ioexcp) {
            throw new dbexcpException(
                25419, ioexcp.getMessage());
        }
        if (ds != null && ds.length > 0) {
            
            for (int i = 0; i < ds.length; i++) {
                // Strips the prefix and suffix to leave the number; files t$3.wal and t$7.wal with
                // filename t give the range [3, 7].
                String part = ds[i].substring(prefix.length());
                part = part.substring(0, part.length()-suffix.length());
                int num = Integer.valueOf(part);
                if (nlow > num)
                    nlow = num;
                if (high < num)
                    high = num;
            }
        } else
            return null;

        arr[0] = nlow;
        arr[1] = high;
        return arr;
    }


    public static void migrateLegacy(String filename, database db) 
        throws dbexcpException {
        
        String dir;
        
        try {
            dir = walDir(db);
            
            File f = new File(dir);
            if (!FileUtils.exists(f)) {
                FileUtils.makeDirectories(f);
                return;
            } else {
                // Older files named filename.wl followed by a suffix are renamed to
                // filename$suffix.wal, so t.wl5 becomes t$5.wal and is then seen by walRange.
                String prefix = new StringBuffer(filename).append(".wl")
                                                          .toString();
                FileNameFilter fnf = new FileNameFilter(prefix);
                String ds[] = FileUtils.list(f, fnf);
                if (ds != null && ds.length > 0) {
                    for (int i = 0; i < ds.length; i++) {
                        String name = ds[i];
                        name = name.substring(prefix.length());
                        name = new StringBuffer(filename).append("$")
                                                         .append(name)
                                                         .append(".wal")
                                                         .toString();
                        FileUtils.rename(new File(f, ds[i]), 
                                                new File(f, name));
                    }
                }
            }
        } catch (IOException e) {
            throw new dbexcpException(
                 25419, e.getMessage());
        }
    }


    /*---- general methods ----*/

    public File getFile(){
        return file;
    }

    public void seekTo(WalPosition pos) throws dbexcpException{
        try {
            // The column of a log position is used as the byte offset to seek to.
            seek(pos.getCol());
        } catch(Exception e){
            throw new dbexcpException(60000,
                                      e.toString());
        }
    }

    /**
     *  return current position in the file stream.  this is a
     *  simulated position.  any calls to advance cause
     *  this position to update.
     */
    public int getPosition() {
        // Reports the counter kept by advance and resetPosition, not the file pointer; the long is
        // narrowed to int.
        return (int )position;
    }

    /**
     *  advance to next position in the writer stream.
     */
    public void advance(int numbytes) {
        position += numbytes;
    }

    /**
     *  sync file descriptor to disk now, unless the file is closed.
     */

    public void sync3() throws dbexcpException{
        try {
            if (!closed) {
                getFD().sync();
            }
        } catch(Exception e){
            throw new dbexcpException(60000,
                                      e.toString());
        }
    }

    public void close() throws IOException {
        // The flag is set first so that a later sync3 returns without using the released
        // descriptor.
        closed = true;
        super.close();
        buffer = null;
    }

    /*----  buffer methods ----*/

    /**
     *  flush log buffer to disk now.
     */
    public void flushBuffer() throws dbexcpException {
        try {
            // Seeking to filePos before each write keeps the log contiguous even if seekTo moved
            // the file pointer elsewhere.
            super.seek(filePos);
            super.write(buffer.getPage().getBytes(),
                        0,
                        buffer.getLength());
            filePos += buffer.getLength();
            buffer.reset();
        } catch(IOException e){
            // The buffer is cleared even on failure, so the entries it held are not written by the
            // next flush.
            buffer.reset();
            throw new dbexcpException(60000,
                                      e.toString());
        }
    }

    public void writeBuffer(BufferPage aPage) throws dbexcpException {
        try {
            super.seek(filePos);
            // Writes the page directly, leaving any bytes still in the log buffer untouched.
            super.write(aPage.getBytes(),
                        0,
                        aPage.getLength());
            filePos += aPage.getLength();
        } catch(IOException e){
            throw new dbexcpException(60000,
                                      e.toString());
        }
    }

    /**
     *  is there room in the log buffer?  if not we
     *  flush the log buffer to disk and check again.
     */
    public boolean hasRoom(int amt) throws dbexcpException, IOException {
        // With 65000 bytes buffered and amt 1000, the total of 66000 exceeds 65536, so the buffer
        // is flushed and 1000 then fits; an amt above 65536 stays false even after flushing.
        if ((buffer.getLength() + amt) > BUFFER_SIZE) {
            flushBuffer();
            return (buffer.getLength() + amt) <= BUFFER_SIZE;
        }
        return true;
    }

    public BufferWriter getBuffer(){
        return buffer;
    }

    public void write(int b) throws IOException {
        // The inherited write methods are overridden to run only the access check; log bytes reach
        // disk through super.write in flushBuffer and writeBuffer.
        checkWritable();
    }

    public void write(byte[] b) throws IOException {
        checkWritable();
    }

    public void write(byte[] b, int off, int len) throws IOException {
        checkWritable();
    }

    void resetPosition(long pos) throws IOException {
        // Moves both counters together, so the next flush writes at pos and getPosition reports
        // it.
        position = pos;
        filePos = pos;
    }

///////////////////////////////////////////////////////////////////////////
    //private methods
    
    private static String walDir(database db) throws dbexcpException{
        return db.getWalDir();
    }
    
    private void checkWritable() throws IOException {
        AccessCheck.verify();
    }

}
