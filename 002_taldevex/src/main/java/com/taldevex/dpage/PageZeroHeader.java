/*
 * Holds the database-wide settings kept on page zero and moves them between fields and a 24-byte
 * buffer window. Setters change only the fields. seek(1) writes the fields to the buffer and
 * seek(0) reads them back, both in the fixed order dbVersion, filePageSize, createInProgress,
 * expirationDate, logEncrypted. seek(2) zeroes the fields without touching the buffer.
 */
package com.taldevex.dpage;

import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.PageSerializable;
import com.taldevex.cache.FileConstants;
import com.taldevex.dbexcp.dbexcpException;

/**                   
* Header for page zero.
*/

class PageZeroHeader implements PageSerializable, FileConstants {

	/**
	 * Four ints and one long: if ints and longs take 4 and 8 bytes, they fill exactly 4 × 4 + 8 =
	 * 24 bytes.
	 */
	private static final int HEADER_SIZE = 24;

	private BufferPage buffer;

	private int dbVersion;
	private int filePageSize;
	private int createInProgress;

	private long expirationDate;
	private int logEncrypted;

	public PageZeroHeader(byte[] buf, int offset) throws dbexcpException {

		buffer = new BufferPage(buf, offset, HEADER_SIZE);

	}

	public PageZeroHeader(BufferPage buffer) throws dbexcpException {
		this.buffer = buffer.copy();
		// Limits the window to the 24 header bytes.
		this.buffer.setLength(HEADER_SIZE);
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	public int getFilePageSize() {
		return filePageSize;
	}

	public void setFilePageSize(int filePageSize) {
		this.filePageSize = filePageSize;
	}

	public int getCreateInProgress() {
		return createInProgress;
	}

	public void setCreateInProgress(int createInProgress) {
		this.createInProgress = createInProgress;
	}

	public long getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}

	public int getLogEncrypted() {
		return logEncrypted;
	}

	public void setLogEncrypted(int logEncrypted) {
		this.logEncrypted = logEncrypted;
	}

	public static int getSize() {
		return HEADER_SIZE;
	}

	public void reset() throws dbexcpException {
		dbVersion = 0;
		filePageSize = 0;
		createInProgress = 0;

		expirationDate = 0;
		logEncrypted = 0;
	}

	public String toString() {

		String text = "dpagePageZeroHeader(";
		text += "dbVersion=" + dbVersion;
		text += ", filePageSize=" + filePageSize;
		text += ", DbCreateInProgress=" + createInProgress;
		text += ", expirationDate=" + expirationDate;
		text += ", logEncrypted=" + logEncrypted;
		text += ")";

		return text;
	}

	// 0 reads the header from the buffer, 1 writes it, 2 resets it
	public void seek(int seekOp) throws dbexcpException {

		// Reads and writes must keep the same field order; changing one without the other shifts
		// every later field.
		switch (seekOp) {
			case 0: {
				BufferReader reader = new BufferReader(buffer);

				dbVersion = reader.readInt();
				filePageSize = reader.readInt();
				createInProgress = reader.readInt();
				expirationDate = reader.readLong();
				logEncrypted = reader.readInt();

				break;

			}
			case 1: {
				BufferWriter writer = new BufferWriter(buffer);

				writer.writeInt(dbVersion);
				writer.writeInt(filePageSize);
				writer.writeInt(createInProgress);
				writer.writeLong(expirationDate);
				writer.writeInt(logEncrypted);
				break;

			}
			case 2: {
				// Only the fields are zeroed; the buffer keeps its old bytes until a seek(1)
				// writes the zeros.
				reset();
				break;
			}
		}
	}

	public void attachBuffer(PageZeroHeader header) {
		// Points this header at the other header's buffer, so later seeks on either object use the
		// same bytes.
		buffer = header.buffer;
	}
}
