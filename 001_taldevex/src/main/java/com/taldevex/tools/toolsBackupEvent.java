/*
 * Reports the outcome of a backup step to listeners as a status code, an optional SQLException and
 * a page count, all fixed at construction and read back through getters.
 */
package com.taldevex.tools;

import java.sql.SQLException;
import java.util.EventObject;

public class toolsBackupEvent extends EventObject {
	private int status;
	private SQLException sqlException;
	private int pageCount;

	public toolsBackupEvent(Object source, int theStatus, SQLException se, int pc) {
		super(source);
		status = theStatus;
		sqlException = se;
		pageCount = pc;

	}

	public int getStatus() {
		return status;
	}

	public Object getSource() {
		return super.getSource();
	}

	public SQLException getSQLException() {
		return sqlException;
	}

	public int getPageCount() {
		return pageCount;
	}

}
