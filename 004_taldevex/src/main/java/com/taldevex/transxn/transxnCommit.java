/*
 * Commits the current transaction: checks its state, runs the manager's local prepare for a new
 * transaction, writes a commit end-log record for XA or locally prepared transactions, then marks
 * it TR_COMPLETED, ends it and removes a session property. The record holds an XA flag, a
 * from-prepared flag, then a length-prefixed xid or transaction name.
 */
package com.taldevex.transxn;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.wal.walConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class transxnCommit {
  public transxnCommit() throws dbexcpException {
  }

  // public methods
	public void execute() throws dbexcpException {
		// Defaults to committing a transaction still in TR_NEW.
		execute(true);
	}

	/**
	 * fromNew true requires TR_NEW and false requires TR_PREPARED; any other state throws before
	 * anything is written.
	 */
	public void execute(boolean fromNew) throws dbexcpException {
		transxnBase transaction = getTxnManager().getCurrentTransaction();
		
		// No current transaction: returns without touching state or session.
		if (transaction == null)
			return;

		boolean fromPreparedState = false;

		if (fromNew) {
			if (transaction.getTRNState() != transxnBase.TR_NEW) {
				throw new dbexcpException(
					dbexcpException.dbexcpITSActiveSQLX,
					"state: " + transaction.getTRNState());
			}
		} else {
			if (transaction.getTRNState() != transxnBase.TR_PREPARED) {
				throw new dbexcpException(
					dbexcpException.dbexcpITSActiveSQLX,
					"state: " + transaction.getTRNState());
			}
			fromPreparedState = true;
		}

		boolean localPrepare = false;

		// A prepared transaction skips this, so for it only the XA case writes a record.
		if (fromNew)
			localPrepare = getTxnManager().prepareToCommit();

		// only XA or locally prepared transactions write an end log record
		if (transaction.isXA() || localPrepare) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream logStream = new DataOutputStream(baos);

				boolean isXA = transaction.getXABase() != null;
				logStream.writeBoolean(isXA);
				logStream.writeBoolean(fromPreparedState); 

				if (isXA) {
					byte[] array =
						transaction.getXABase().getXid().xidToBytes();

					logStream.writeInt(array.length);
					logStream.write(array, 0, array.length);
				} else {
					// A missing name is written as length 0 so the length field is always present.
					if (transaction.getTransactionName() == null) {
						logStream.writeInt(0);
					} else {
						byte[] array =
							transaction.getTransactionName().getDataBlock();

						logStream.writeInt(array.length);
						logStream.write(array, 0, array.length);
					}
				}

				logStream.flush();
				logStream.close();

				new transxnLog().writeEndLog(
					walConstants.WAL_LOG_TYPE_COMMIT,
					new bufferRange(baos.toByteArray()));

				baos.close();
			} catch (IOException e) {
				throw new dbexcpException(
					dbexcpException.dbexcpObjectIOException,
					new Object[] { "constructLogInfo(...)", e.toString()});
			}
		}

		// Reached whether or not a record was written.
		transaction.setTRNState(transxnBase.TR_COMPLETED);
		getTxnManager().endTransaction();

		sessionManager.getSessionManager().getCurrentSession().removeProperty(2);
	}

	private transxnManager getTxnManager() {
		return transxnManager.getTxnManager(); 
	}
}
