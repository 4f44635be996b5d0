/*
 * Wraps a RandomAccessFile for one write-ahead log file and adds static helpers that name, scan
 * and rename such files in the database home. Opening a file seeks to its end and starts a virtual
 * offset there, which callers move forward with advanceVirtualOffset. Reads jump to a record with
 * positionTo, and sync forces written bytes to the device. File numbers are encoded in names of
 * the form prefix$N plus the log suffix; getFileReference builds these names and
 * getMinMaxFileNumbers parses them back.
 */
package com.taldevex.wal;

import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.file.fileNameFilter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

public class walLogFile extends RandomAccessFile {

    private File m_File;
    /**
     * Logical end of the log in bytes, kept apart from the file pointer so that positionTo can
     * move reads without changing this value.
     */
    private long m_CurrentVirtualBytesOffset;

    public walLogFile(File file, String mode) throws java.io.IOException {
        super(file, mode);
        // Starting at length() means an existing file is continued rather than overwritten, while
        // a new file starts at 0.
        m_CurrentVirtualBytesOffset = length();
        seek(m_CurrentVirtualBytesOffset);
        m_File = file;
    }

    public static File getFileReference(int fileNumber, String prefix) throws dbexcpException {
        String databaseHome = dbgaProperties.getPropertiesDatabaseHome();
        File databaseHomeFD = new File(databaseHome);
        
        if(databaseHomeFD.exists() == false) {
            // Create the directories required to be created to create a file reference
            // for this database home
            databaseHomeFD.mkdirs();
        }
        
        // For file 12 and prefix demo this builds demo$12 plus the log suffix, then lowercases the
        // whole name.
        String fileName = prefix + "$" + Integer.toString(fileNumber) + cacheConstants.CACHE_LOG_SUFFIX;

        return new File(databaseHome, fileName.toLowerCase());
    }

    public static int[] getMinMaxFileNumbers(String prefix) throws dbexcpException {
        int fileNumbers[] = null;

        String databaseHome = dbgaProperties.getPropertiesDatabaseHome();
        File databaseHomeFD = new File(databaseHome);
        
        if(databaseHomeFD.exists() == false) {
            // Create the directories required to be created to create a file reference
            // for this database home
            databaseHomeFD.mkdirs();
            
            // A freshly created home holds no log files, so null is returned, just as in the
            // no-match case.
            return null;
        }

        fileNumbers = new int[2];
        fileNumbers[0] = Integer.MAX_VALUE;
        // The minimum starts high so the first parsed number replaces it, and the maximum starts
        // at 1, so numbers below 1 never lower it.
        fileNumbers[1] = 1;

        String suffixPart = "$";
        String extensionPart = cacheConstants.CACHE_LOG_SUFFIX;
        String wlFileNameFilterPattern = prefix + suffixPart;
        
        String fileNamesInDatabaseHome[] = databaseHomeFD.list(new fileNameFilter(wlFileNameFilterPattern, extensionPart));
        
        if(fileNamesInDatabaseHome != null && fileNamesInDatabaseHome.length > 0) {
            for(int count=0; count < fileNamesInDatabaseHome.length; count++) {
                // Strips prefix$ and then the suffix, so demo$12 plus the suffix yields 12; a
                // non-numeric middle makes Integer.valueOf throw NumberFormatException.
                String fileNameLessPrefix = fileNamesInDatabaseHome[count].substring(wlFileNameFilterPattern.length());

                String actualFileNumber = fileNameLessPrefix.substring(0, fileNameLessPrefix.length() - extensionPart.length());
                
                int fileNumber = Integer.valueOf(actualFileNumber).intValue();
                
                if(fileNumbers[0] > fileNumber) {
                    fileNumbers[0] = fileNumber;
                }
                
                if(fileNumbers[1] < fileNumber) {
                    fileNumbers[1] = fileNumber;
                }
            }
        } else {
            // There are no file that match the name. Return null;
            fileNumbers = null;
        }

        return fileNumbers;
    }

    /**
    * Renames old-style log files (prefix.wlN) to the new naming scheme (prefix$N.wal).
    */
    public static void upgradeLogFileNumbering(String prefix) throws dbexcpException {
        String databaseHome = dbgaProperties.getPropertiesDatabaseHome();
        File databaseHomeFD = new File(databaseHome);
        
        if(databaseHomeFD.exists() == false) {
            // Create the directories required to be created to create a file reference
            // for this database home
            databaseHomeFD.mkdirs();
            
            return;
        }

        String filenameFilterString = prefix + cacheConstants.CACHE_LOG_SUFFIX_OLD;
        String wlFileNamesInDatabaseHome[] = databaseHomeFD.list(new fileNameFilter(filenameFilterString));
        
        if(wlFileNamesInDatabaseHome != null && wlFileNamesInDatabaseHome.length > 0) {
            String oldLogFileName;
            String newLogFileName;
            String fileNumberPart;
            
            for(int count=0; count < wlFileNamesInDatabaseHome.length; count++) {
                oldLogFileName = wlFileNamesInDatabaseHome[count];
                // Whatever follows the prefix plus the old suffix is taken as the file number and
                // carried unchanged into the new prefix$N name.
                fileNumberPart = oldLogFileName.substring(filenameFilterString.length());
                newLogFileName = prefix + "$" + fileNumberPart + cacheConstants.CACHE_LOG_SUFFIX;

                // Perform the physical renaming on the file
                File oldLogFile = new File(databaseHomeFD, oldLogFileName);
                File newLogFile = new File(databaseHomeFD, newLogFileName);

                oldLogFile.renameTo(newLogFile);
            }
        }
    }

    public File getFile() {
        return m_File;
    }

    public void positionTo(walLSN lsnToPositionTo) throws dbexcpException {
        try {
            // Only the byte offset is used, so the caller must pass an LSN whose file number
            // belongs to this file.
            seek(lsnToPositionTo.getBytesOffset());
        } catch (Exception lfoe) {
            throw new dbexcpException(dbexcpException.dbexcpLogMgrError, lfoe.toString());
        }
    }

    public int getVirtualOffset() {
        // Narrowed to int to match the int offsets that LSNs carry.
        return (int) m_CurrentVirtualBytesOffset;
    }

    public void advanceVirtualOffset(int bytes) {
        m_CurrentVirtualBytesOffset += bytes;
    }

    public void sync() throws dbexcpException {
        try {
            FileDescriptor fd = getFD();
            // FileDescriptor.sync blocks until buffered data reaches the device, and any failure
            // is rethrown as a log manager error.
            fd.sync();
        } catch(Exception syncException) {
            throw new dbexcpException(dbexcpException.dbexcpLogMgrError, syncException.toString());
        }
    }

    public void close() throws IOException {
        super.close();
    }
    
    public static void main(String args[]) throws Exception {
        String Prefix = "demo";
        
        if(args != null && args.length > 0) {
            Prefix = args[0];
        }
        
        // The upgrade runs first so that files under old names are counted in the reported range.
        upgradeLogFileNumbering(Prefix);
        
        int fileNumbers[] = getMinMaxFileNumbers(Prefix);
        
        if(fileNumbers != null) {
            System.out.println("Min file number = " + fileNumbers[0]);
            System.out.println("Max file number = " + fileNumbers[1]);
        } else {
            System.out.println("Log files do not exist");
        }
    }
}
