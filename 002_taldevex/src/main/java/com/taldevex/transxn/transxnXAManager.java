/*
 * Keeps a database's XA transactions in a table keyed by transxnXid and binds them to the current
 * session. startXATransaction starts an ordinary transaction, marks it XA, registers it and
 * attaches it to the session. detachXATransaction unbinds it, and removeTransaction drops the
 * registration when transxnManager releases it. getPreparedTransactions serves a recovery scan in
 * chunks, keeping one enumerator per session over a snapshot of the transactions whose XA state is
 * 3. Both tables are created on first use and are locked by synchronizing on them.
 */
package com.taldevex.transxn;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;

public class transxnXAManager
{

    /**
     * Maps transxnXid to transxnBase. It stays null until the first addTransaction, and readers
     * treat null as no XA transactions.
     */
    collxnHashtable transactions;
    /**
     * Maps a session to the enumerator of its unfinished prepared-transaction scan.
     */
    collxnHashtable sessionEnumerators;

    public void addTransaction(transxnXid xid,
                               transxnBase txnBase) throws dbexcpException
    {
        if (transactions == null)
        {
            transactions = new collxnHashtable(20);
        }
        synchronized (transactions)
        {
            // Registering an xid that is already present raises 25024 and keeps the existing
            // entry.
            if (transactions.get(xid) != null)
            {
                throw new dbexcpException(25024);
            }
            transactions.put(xid, txnBase);
        }
    }

    // the session must not have an active transaction now
    public transxnBase startXATransaction(transxnXid xid) throws dbexcpException
    {
        sessionManager sessMgr = sessionManager.getSessionManager();

        // startTransaction below installs the new transaction on the session, so a session that
        // already has one is refused with 25028 rather than having it replaced.
        if (sessMgr.getCurrentSession().getTransaction() != null)
        {
            throw new dbexcpException(25028);
        }

        transxnManager txMgr = transxnManager.getTxnManager();

        transxnBase transaction = txMgr.startTransaction();
        transaction.setXA(xid);

        try
        {
            addTransaction(xid, transaction);
            attachXATransaction(transaction);
        }
        catch (dbexcpException dbexcp_e)
        {
            // If registration or attach fails, the session's transaction is cleared again without
            // closing statements, so the session is not left holding an unregistered transaction,
            // and the original error is rethrown.
            detachXATransaction(transaction, false);
            throw dbexcp_e;
        }
        return transaction;
    }

    public void attachXATransaction(transxnBase transaction) throws dbexcpException
    {
        sessionManager sessMgr = sessionManager.getSessionManager();
        Session session = sessMgr.getCurrentSession();
        if (session != null)
        {
            session.setTransaction(transaction);
        }
        else
        {
            throw new dbexcpException(25023);
        }
    }

    public void detachXATransaction(transxnBase transaction, boolean closeConnection) throws
        dbexcpException
    {
        sessionManager sessMgr = sessionManager.getSessionManager();
        Session session = sessMgr.getCurrentSession();
        if (session != null)
        {
            // Only the transaction currently bound to the session may be detached; any other
            // raises 25028, and a missing session raises 25023.
            if (session.getTransaction() != transaction)
            {
                throw new dbexcpException(25028);
            }
            if (closeConnection)
            {
                // take care of Statements....
                jdbcConnection jdbcConnection = session.getConnection();
                if (jdbcConnection != null)
                {
                    jdbcConnection.getApiConnection().closeStatements(false, null);
                }
            }
            session.setTransaction((transxnBase) null);
        }
        else
        {
            throw new dbexcpException(25023);
        }
    }

    public void removeTransaction(transxnXid xid) throws dbexcpException
    {
        synchronized (transactions)
        {
            // transxnManager calls this when it releases an XA transaction, so an xid that is not
            // registered surfaces there as error 25025.
            if (transactions.remove(xid) == null)
            {
                throw new dbexcpException(25025);
            }
        }
    }

    public transxnBase getTransaction(transxnXid xid)
    {
        if (transactions == null)
        {
            return null;
        }
        else
        {
            return (transxnBase)transactions.get(xid);
        }
    }

    // A brain-dumb implementation
    // Return 0-length array if nothing found....
    // maxCount == 0 -> 0-length array is returned
    // causes exception when a scan is continued that this session has not started
    public transxnXid[] getPreparedTransactions(int maxCount, int flags) throws dbexcpException
    {
        collxnVector preparedVector = new collxnVector();

        if (transactions == null)
        {
            return new transxnXid[0];
        }
        // Lazy init
        if (sessionEnumerators == null)
            sessionEnumerators = new collxnHashtable();

        sessionManager sessMgr = sessionManager.getSessionManager();
        Session session = sessMgr.getCurrentSession();
        synchronized (sessionEnumerators)
        {
            collxnIEnumerator listEnumerator = null;

            // means start scanning from the first
            if ( (flags & 0x1000000) != 0)
            {
                sessionEnumerators.remove(session);
            }
            else
            {
                if ( (listEnumerator = (collxnIEnumerator)sessionEnumerators.get(session)) == null)
                {
                    throw new dbexcpException(25026);
                }
            }

            // A new scan takes its snapshot of prepared xids once, so transactions prepared after
            // the scan starts are not returned until the next restart.
            if (listEnumerator == null)
            {
                collxnVector preparedVector2 = new collxnVector();

                synchronized (transactions)
                {
                    collxnIEnumerator e = transactions.elements();
                    // Add all prepared transactions to a vector
                    while (e.hasMoreElements())
                    {
                        transxnBase transaction = (transxnBase)e.nextElement();
                        if (transaction.getXABase().getXAState() == 3)
                        {
                            preparedVector2.addElement(transaction.getXABase().getXid());
                        }
                    }
                }
                // Save the enumerator for the session...
                listEnumerator = preparedVector2.elements();
                sessionEnumerators.put(session, listEnumerator);
            }

            // A set 0x800000 bit removes the count limit and returns all remaining xids.
            if ( (flags & 0x800000) != 0)
            {
                maxCount = Integer.MAX_VALUE;
            }

            int currCnt = 0;

            // Example: with three prepared xids and maxCount 2, a restarting call returns two and
            // the next call returns one. The call after that returns an empty array and also drops
            // the session's scan, so a further call without the restart bit fails with 25026.
            while (currCnt < maxCount)
            {
                if (listEnumerator.hasMoreElements())
                {
                    transxnXid xid = (transxnXid)listEnumerator.nextElement();
                    preparedVector.addElement(xid);
                    currCnt++;
                }
                else // Reset the enumerator
                {
                    // remove entry
                    if (currCnt == 0)
                    {
                        // The entry is dropped only when a call finds nothing left, so a call that
                        // empties the enumerator still leaves it in place for one more, empty,
                        // call.
                        sessionEnumerators.remove(session);
                    }

                    break;
                }
            }
        }

        transxnXid[] returnArray = new transxnXid[preparedVector.size()];
        for (int i = 0; i < preparedVector.size(); i++)
        {
            returnArray[i] = (transxnXid)preparedVector.elementAt(i);
        }
        return returnArray;
    }

    public collxnIEnumerator getTxnList() throws dbexcpException
        {
            // Returns null when no XA transaction was ever registered; transxnManager.getTxnList
            // checks for that.
            if(transactions == null)
                {
                return null;
                }

            // The elements are copied under the table's lock, so the returned enumerator is
            // unaffected by later adds and removes.
            collxnVector txnList = new collxnVector(transactions.size());
            synchronized(transactions)
                {
                collxnIEnumerator enumerator = transactions.elements();
                while(enumerator.hasMoreElements())
                    {
                    txnList.addElement(enumerator.nextElement());
                    }
                }
            return txnList.elements();
        }


    public String toString()
        {
        if(transactions == null)
            return "No any xa transaction found";

        StringBuffer strBuff = new StringBuffer(transactions.size() * 256);
        try
            {
            int n = 0;
            collxnIEnumerator enumerator = transactions.elements();
            while(enumerator.hasMoreElements())
                {
                transxnBase base = (transxnBase)(enumerator.nextElement());
                // Entries are numbered from 0 in enumeration order.
                strBuff.append("\n " + n++ +": ");
                strBuff.append(base);
                }
            }
        catch(dbexcpException dbexcp_e)
            {
            strBuff.append("    Throw dbexcpException: " + dbexcp_e.getMessage());
            }
        return strBuff.toString();
        }
}
