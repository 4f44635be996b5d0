/*
 * Registers XA transactions in a table keyed by Xid and binds them to the current session.
 * startXATransaction begins a transaction through the transaction manager, records it with
 * addTransaction, then makes it the session's current transaction through attachXATransaction.
 * detachXATransaction clears that binding, and removeTransaction drops the Xid entry.
 * getPreparedTransactions serves recovery scans, keeping one enumerator of prepared Xids per
 * session in a second table so that a scan can be returned across several calls. Both tables are
 * created lazily, and access to each is synchronized on the table object itself.
 */
package com.taldevex.transxn;

import javax.transaction.xa.XAResource;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;

/**
 * Keeps track of XA transactions by their Xid and associates them
 * with sessions.
 */
public class transxnXAManager {

    /**
     * Maps Xid to transaction; it stays null until the first addTransaction, and getTransaction,
     * getTxnList and toString treat null as having no transactions.
     */
    collxnHashtable m_TxnMap;
    /**
     * Maps each session to the enumerator of its recovery scan in progress; it is created on the
     * first getPreparedTransactions call that finds transactions registered.
     */
    collxnHashtable m_RecoverMap;

    public transxnXAManager() {
    }
    
    /**
     * Registers txn under xid; a second registration of an equal Xid fails with dbexcpXATranExist
     * and leaves the existing entry in place.
     */
    public void addTransaction(transxnXid xid, transxnBase txn) throws dbexcpException {
        if (m_TxnMap == null) {
            m_TxnMap = new collxnHashtable(20);
        }
        synchronized(m_TxnMap) {
            if (m_TxnMap.get(xid) != null) {
                //Duplicate xa transaction
                throw new dbexcpException(dbexcpException.dbexcpXATranExist);
            }
            m_TxnMap.put(xid, txn);
        }
    }

    /**
     * Starts an XA transaction and associates it with the given Xid.
     */
    public transxnBase startXATransaction(transxnXid xid) throws dbexcpException {
        // A session may hold only one current transaction, so starting while one is set fails
        // before any transaction is begun.
        if (sessionManager.getSessionManager().getCurrentSession().getCurrentTransaction() != null) {
            throw new dbexcpException(dbexcpException.dbexcpSetTransactionFailed);
        }

        transxnBase txn = transxnManager.getTxnManager().startTransaction();
        txn.setXA(xid);
        
        try {
            addTransaction(xid, txn);
            attachXATransaction(txn);
            return txn;
        }
        catch (dbexcpException e) {
            // When registration or attaching fails, clears the session binding without closing
            // statements, then rethrows the original error.
            detachXATransaction(txn, false);
            throw e;
        }
    }

    /**
     * Associates the given transaction with the current session.
     */
    public void attachXATransaction(transxnBase txn) throws dbexcpException {

        session ses = sessionManager.getSessionManager().getCurrentSession();
        if (ses != null) {
            ses.setCurrentTransaction(txn);
            return;
        }
        throw new dbexcpException(dbexcpException.dbexcpNoConnectionFound);
    }

    /**
     * Disassociates the transaction from the current session.
     */
    public void detachXATransaction(transxnBase txn, boolean closeStatements) throws dbexcpException {

        session ses = sessionManager.getSessionManager().getCurrentSession();
        if (ses != null) {
            // This is an identity comparison, so detaching fails unless txn is the very object
            // bound to the session.
            if (ses.getCurrentTransaction() != txn) {
                throw new dbexcpException(dbexcpException.dbexcpSetTransactionFailed);
            }
            if(closeStatements){
                jdbcConnection jdbcConn = ses.getJDBCConnection();
                if(jdbcConn != null) {
                    // Statements are closed before the session binding is cleared.
                    jdbcConn.getApiConnection().condStmtsClose(false, null);
                }
            }
            ses.setCurrentTransaction(null);
            return;
        }
        throw new dbexcpException(dbexcpException.dbexcpNoConnectionFound);
    }

    public void removeTransaction(transxnXid xid) throws dbexcpException {
        synchronized(m_TxnMap) {
            // An Xid that was never added, or was already removed, fails with
            // dbexcpXATranNotFound.
            if (m_TxnMap.remove(xid) == null) {
                throw new dbexcpException(dbexcpException.dbexcpXATranNotFound);
            }
        }
    }

    /**
     * Returns the associated transaction.
     */
    public transxnBase getTransaction(transxnXid xid) {
        if (m_TxnMap == null) {
            return null;
        }
        return (transxnBase)m_TxnMap.get(xid);
    }

    public transxnXid[] getPreparedTransactions(int count, int flags) throws dbexcpException {
        transxnXid[] rslt = null;
        collxnVector xids = new collxnVector();
        if (m_TxnMap == null) {
            return new transxnXid[0];
        }
        if (m_RecoverMap == null) {
           m_RecoverMap = new collxnHashtable();
        }
        session ses = sessionManager.getSessionManager().getCurrentSession();
        synchronized(m_RecoverMap) {

            collxnIEnumerator e = null;
            // TMSTARTRSCAN restarts the scan and discards any enumerator left from this session's
            // earlier scan.
            if ((flags & XAResource.TMSTARTRSCAN) != 0) {
                m_RecoverMap.remove(ses);
            }
            else {
                e = (collxnIEnumerator)m_RecoverMap.get(ses);
                if (e == null) {
                    //No recovery scan in progress for this session
                    throw new dbexcpException(dbexcpException.dbexcpXAInvalidScan);
                }
            }

            // The list of prepared Xids is captured once per scan, so transactions prepared later
            // are not seen until a new TMSTARTRSCAN.
            if (e == null) {
                collxnVector cv = new collxnVector();
                synchronized(m_TxnMap) {
                    collxnIEnumerator e1 = m_TxnMap.elements();
                    while (e1.hasMoreElements()) {
                        transxnBase txn = (transxnBase)e1.nextElement();
                        //3 = prepared
                        if (txn.getXABase().getXAState() == 3) {
                            cv.addElement(txn.getXABase().getXid());
                        }
                    }
                }
                e = cv.elements();
                m_RecoverMap.put(ses, e);
            }
            
            if ((flags & XAResource.TMENDRSCAN) != 0) {
                // With TMENDRSCAN every remaining Xid is returned, whatever count was given.
                count = Integer.MAX_VALUE;
            }
            
            int i = 0;
            while (i < count) {
                if (e.hasMoreElements()) {
                    xids.addElement(e.nextElement());
                    i++;
                }
                else {
                    // Only a call that returns nothing drops the scan entry. For example, with 5
                    // prepared Xids and count 2, successive calls return 2, 2 and 1 Xids, then 0,
                    // which ends the scan.
                    if (i == 0) {
                        m_RecoverMap.remove(ses);
                    }
                    break;
                }
            }
        }
        rslt = new transxnXid[xids.size()];
        for (int i = 0; i < xids.size(); i++) {
            rslt[i] = (transxnXid)xids.elementAt(i);
        }
        return rslt;
    }

    public collxnIEnumerator getTxnList() {
        if (m_TxnMap == null) {
            return null;
        }
        return m_TxnMap.elements();
    }

    public String toString() {
        if (m_TxnMap == null) {
            return "No any xa transaction found";
        }
        // Sizes the buffer at 256 characters per transaction; entries are numbered from 0.
        StringBuffer sb = new StringBuffer(m_TxnMap.size() * 256);
        try {
            int i = 0;
            collxnIEnumerator e1 = m_TxnMap.elements();
            while (e1.hasMoreElements()) {
                transxnBase txn = (transxnBase)e1.nextElement();
                sb.append("\n ").append(i++).append(": ");
                sb.append(txn);
            }
        }
        catch (dbexcpException e) {
            // An enumeration failure ends the listing with its message instead of propagating.
            sb.append("    Throw dbexcpException: ").append(e.getMessage());
        }
        return sb.toString();
    }
}
