/*
 * Represents the first page of the file: a DataPage whose content holds a 24-byte header of
 * database-wide values after the 8-byte link header. Each getter and setter goes to the
 * PageZeroHeader object. seek passes each op to DataPage first and then to the header, so both
 * headers are read, written or reset together.
 */
package com.taldevex.dpage;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;

public class PageZero extends DataPage {
	protected PageZeroHeader header;

	public PageZero(int pageId) throws dbexcpException {
		super(pageId);
		// super.getContentBuffer resolves to DataPage's override, so this header starts after the
		// links; the page is then linked to itself as both previous and next.
		header = new PageZeroHeader(super.getContentBuffer());
		setLinks(getPageId(), getPageId());
	}

	public int getFilePageSize() {
		return header.getFilePageSize();
	}

	public int getDbVersion() {
		return header.getDbVersion();
	}

	public void setDbVersion(int dbVersion) {
		header.setDbVersion(dbVersion);
	}

	public void setFilePageSize(int filePageSize) {
		header.setFilePageSize(filePageSize);
	}

	public void setExpirationDate(long expirationDate) {
		header.setExpirationDate(expirationDate);
	}

	public long getExpirationDate() {
		return header.getExpirationDate();
	}

	public int getCreateInProgress() {
		return header.getCreateInProgress();
	}

	public void setCreateInProgress(int createInProgress) {
		header.setCreateInProgress(createInProgress);
	}

	public int getLogEncrypted() {
		return header.getLogEncrypted();
	}

	public void setLogEncrypted(int logEncrypted) {
		header.setLogEncrypted(logEncrypted);
	}

	// Seek methods to set up serialization in/out of own buffer.

	public void seek(int whichOp) throws dbexcpException {

		super.seek(whichOp);
		header.seek(whichOp);

	}

	public String toString() {

		return header.toString();

	}

	protected BufferPage getContentBuffer() throws dbexcpException {

		BufferPage pgBuffer = super.getContentBuffer();
		pgBuffer.advance(PageZeroHeader.getSize());

		return pgBuffer;
	}

}
