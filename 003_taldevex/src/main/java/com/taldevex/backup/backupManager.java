/*
 * Coordinates backups for one database and is reached through the current database. beginBackup
 * and endBackup hold a latch in mode 3 and flag a backup as running, while getBackupSyncLatch
 * takes the same latch in mode 4. Every roll-forward accessor creates the RFLogHeader on first use
 * and then reuses it, so all roll-forward reads and writes share one header object.
 */
package com.taldevex.backup;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileDeleter;
import com.taldevex.latch.Latch;
import com.taldevex.session.sessionManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Coordinates database backups and the roll-forward log header.
 */
public class backupManager {

private Latch latch = new Latch();
private boolean backupRunning = false;
private RFLogHeader rfLogHeader = null;

public backupManager() {}

public static backupManager getBackupManager() {
	return sessionManager.getCurrentDatabase().getBackupManager();
}

public void getBackupSyncLatch() {
	latch.acquire((byte) 4);
}

public void releaseBackupSyncLatch() {
	latch.release();
}

public boolean backupInProgress() {
	return backupRunning;
}

/**
 * Return true if the rollforward backup option is enabled
 */
public boolean isRollforwardEnabled() throws dbexcpException {
	// Lazy creation, repeated in each accessor, makes the call order between accessors irrelevant.
	if (rfLogHeader == null) 
		rfLogHeader = new RFLogHeader(true);
	return rfLogHeader.isActive();
}

public int getLastRFLogNo() throws dbexcpException {
    if (rfLogHeader == null) 
        rfLogHeader = new RFLogHeader(true);
    return rfLogHeader.getLastLogNumber();
}

public void setRollForwardInfo(int state) throws dbexcpException {
	if (rfLogHeader == null) 
		rfLogHeader = new RFLogHeader(true);
	rfLogHeader.handleState(state);
}

public void writeRollForwardInfo() throws dbexcpException {
	if (rfLogHeader == null) 
		rfLogHeader = new RFLogHeader(true);
	rfLogHeader.runAction(1);
}

public void readRollForwardInfo() throws dbexcpException {
	if (rfLogHeader == null) 
		rfLogHeader = new RFLogHeader(true);
	rfLogHeader.runAction(0);
}

public RFLogHeader getRFLogHeader() throws dbexcpException {
    if (rfLogHeader == null) {
        rfLogHeader = new RFLogHeader(true);
    }
    return rfLogHeader;
}

public void AddPageIdToRFBackup(int fileNum, int pageNum) throws dbexcpException {
	if (rfLogHeader == null) 
		rfLogHeader = new RFLogHeader(true);
	rfLogHeader.saveRecord(fileNum, pageNum);
}

/**
 * Generic routine copy binary buffer from one file to a new file
 *
 * @param src source file
 * @param dst destination file
 * @param bufferSize size of the copy buffer
 * @exception java.io.IOException - file error
 */
public static void copyFile(File src, File dst, int bufferSize)
    throws java.io.IOException {
   
    // The loop counts down from the source length taken at the start. For example, a 10000-byte
    // file with a 4096-byte buffer takes three passes if each read fills the buffer: 4096, 4096,
    // then 1808.
    java.io.InputStream in = new java.io.BufferedInputStream(FileDeleter.openInputStream(src));
    java.io.OutputStream out = new java.io.BufferedOutputStream(FileDeleter.openOutputStream(dst));
    int length = (int)FileDeleter.length(src);
    // Transfer bytes from in to out
    byte[] buf = new byte[bufferSize];
    int len;
    int filePos = length;
    while (filePos > 0) {
        filePos = filePos - (len = in.read(buf));
        out.write(buf, 0, len);
    }
    out.close();
    in.close();
}

/**
 * Refused with 25036 while a backup runs. Otherwise state 4 is set and written under the header
 * lock, which the finally releases even if the write fails.
 */
public void disableRollforwardBackup() throws dbexcpException {
	if (rfLogHeader == null) 
		rfLogHeader = new RFLogHeader(true);
	if (backupRunning)
	    throw new dbexcpException (25036);

	rfLogHeader.lockHeader();

	try {
		setRollForwardInfo(4);
		writeRollForwardInfo();
	} finally {
		rfLogHeader.unlockHeader();
	}
}

void beginBackup() throws dbexcpException {
	// Blocks until the latch is granted, so a second backup waits for endBackup.
	latch.acquire((byte) 3);
	backupRunning = true;
}

void endBackup() {
	backupRunning = false;
	latch.release();
}

FileOutputStream openRollForwardStream(File f) throws dbexcpException {
	// Returns null when roll-forward is off, without touching the path.
	if (isRollforwardEnabled()) {
		File rfdFile = null;
		FileOutputStream rfdStream = null;
		try {
			// A directory gets a file named from the header's log count; any other path is used as
			// the file itself.
			if (FileDeleter.isDirectory(f))
				rfdFile = new File(f.getAbsolutePath(), getRFDName(rfLogHeader.getLogCount()));
			else
				rfdFile = f;
			rfdStream =FileDeleter.openOutputStream(rfdFile);
		} catch (java.io.IOException e) {
			String[] sArgs = new String[1];
			sArgs[0] = rfdFile.getAbsolutePath() + " can not be created";
			throw new dbexcpException(75000, sArgs);
		}
		// The header is written to the stream first, and the stream is returned still open.
		rfLogHeader.transferHeader(1, null, rfdStream);
		return rfdStream;
	}
	return null;
}


/**
 * Joins the lower-cased database name, a dollar sign, the index and .rfd: database Sales with
 * index 3 gives sales$3.rfd.
 */
public static String getRFDName(int index) {
    String name = sessionManager.getCurrentDatabase().getDatabaseName().toLowerCase();
    return name + "$" + index + ".rfd";
}

}
