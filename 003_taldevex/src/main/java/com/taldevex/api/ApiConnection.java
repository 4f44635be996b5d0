/*
 * Wraps one user session and performs connection-level operations on it. These include connecting
 * to (and creating) a database, creating statements, committing and rolling back under autocommit,
 * controlling XA transaction branches, and backup and restore. Most operations first make this
 * session the session manager's current session through attachSession and then run commands that
 * are built without a session argument. Transaction and XA methods serialize on the per-connection
 * lock. connect and close also take a static lock shared by every connection. refCount holds the
 * number of active statements, and the autocommit helpers use it to decide whether a commit or
 * rollback may happen.
 */
package com.taldevex.api;

import com.taldevex.backup.backupListener;
import com.taldevex.backup.backupTables;
import com.taldevex.cache.cacheManager;
import com.taldevex.cdbase.CreateDatabaseCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.connect.ConnectCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.dconnect.DisconnectCommand;
import com.taldevex.exclude.excludeList;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.restore.restoreTables;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.strxn.SetIsolationCommand;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SyscatPageAccess;
import com.taldevex.tools.toolsBackupTable;
import com.taldevex.transxn.PrepareEvent;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;
import com.taldevex.transxn.transxnRollback;
import com.taldevex.transxn.transxnXAManager;
import com.taldevex.transxn.transxnXid;
import com.taldevex.wal.WalManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.transaction.xa.XAResource;

/**
 * This class contains the basic API interface calls for a database connection.
 */

public class ApiConnection
{
    /**
     * The session starts null, so every method that checks for an open session throws until
     * connect runs. The statement cache is switched off for statements of this connection when the
     * exclude list excludes "apiCache".
     */
    public ApiConnection()
    throws dbexcpException
    {
        super();
        sess = null;
        cacheEnabled = ! excludeList.getExcludeList().isClassExcluded("apiCache");
    }

    public ApiConnection(UserSession sess)
    throws dbexcpException
    {
        super();
        this.sess = sess;
        cacheEnabled = ! excludeList.getExcludeList().isClassExcluded("apiCache");
    }

    public void setAutoCommit(boolean autoCommit)
    throws dbexcpException
    {
        // checkSessionOpen throws exception 2003 when the session is null, before the session is
        // used.
        checkSessionOpen();
        sess.setAutoCommit(autoCommit);
    }

    public boolean isAutoCommit()
    throws dbexcpException
    {
        checkSessionOpen();
        return sess.isAutoCommit();
    }

    
    public void setReadOnly(boolean flag)
            throws dbexcpException {
        checkSessionOpen();
        sess.setReadOnly(flag);
    }
    
    public void setTransactionName(String name) throws dbexcpException {
        checkSessionOpen();
        this.getSession().setTransactionName(name);
    }

    public boolean isReadOnly() throws dbexcpException {
        checkSessionOpen();
        return sess.isReadOnly();
    }
    
    /**
     * Connect to a database, creating it if needed. The connection is used
     * by all subsequent statements.
     *
     * @param url the URL of the database
     */
    public void connect(String url,String owner, String password,int mode, Connection con)
    throws dbexcpException
    {
        // The static lock serializes connect with close across every connection in the process.
        synchronized( _Global )
        {
            // PUBLIC/PUBLIC in any letter case is replaced by PBPUBLIC/PBPUBLIC. A missing owner
            // or password falls back to PBPUBLIC with a password produced by PasswordHasher.
            if ( owner != null && password != null )
            {
                if ( owner.toUpperCase().equals( "PUBLIC" ) &&
                        password.toUpperCase().equals( "PUBLIC" ) )
                {
                    owner = "PBPUBLIC";
                    password = "PBPUBLIC";
                }
            }
            else
            {
                owner = "PBPUBLIC";
                password = PasswordHasher.hash( "PBPUBLIC" );
            }

            CreateDatabaseCommand createDatabase = new CreateDatabaseCommand(
                    url,owner,password,mode );
            // The creation command runs first, and any error it reports is kept as a warning for
            // the new session instead of being thrown. isCreated then tells the connect command
            // whether to bootstrap.
            createDatabase.execute( );
            dbexcpException e = createDatabase.getError( );

            // just check to see whether to create
            boolean doCreate = createDatabase.isCreated( );

            ConnectCommand aetcon;
            aetcon=
                    new ConnectCommand(
                    url,
                    owner,
                    password,
                    doCreate );

            // pass the client flags on to the connect command
            aetcon.setWriteFlag( this.writeFlag );
            aetcon.setReadFlag(this.readFlag);


            // The connect command runs before any bootstrap work, and finishConnect runs only
            // after that work. The created-database steps therefore sit between the two.
            aetcon.execute( );
            if ( doCreate )
            {
                // do not lock database on bootstrapping
                boolean prevPropertyLockDisable =
                        dbgaProperties.getGlobaldbgaProperties( ).getPropertyLockDisable( );

                try
                {
                    // Lock-disable is forced on while the database is initialized, bootstrapped
                    // and finished. The finally block restores the previous value even when one of
                    // these steps throws.
                    dbgaProperties.getGlobaldbgaProperties( ).setPropertyLockDisable( true );
                    createDatabase.initializeDatabase( );
                    aetcon.bootstrap( );
                    createDatabase.finishCreate( );
                }
                finally // always must re-set lock disable property
                {
                    dbgaProperties.getGlobaldbgaProperties( ).
                            setPropertyLockDisable( prevPropertyLockDisable );
                }
            }
            
            aetcon.finishConnect();

            // The session comes from the connect command. Only after this point can warnings be
            // attached and other methods of the connection work.
            sess = aetcon.getSession(  );
                sess.setConnection(con);

            // if there is a warning then add it to the session
            if ( e != null )
            {
                sess.addWarning( e );
            }
            SyscatPageAccess.ensureBootstrapped( );

            // Give a warning if the mediadb version is 1 or lower.
            if( getCache( ).getMediaDbVersion( ) <= 1 )
            {
                // A media database version of 1 or less adds warning 1017 but still lets the
                // connection succeed.
                e =
                        new dbexcpException( 1017 );
                sess.addWarning( e );
            }

            // A database over the restricted version size only gives a warning.
            try
            {
                // A size-restriction failure is downgraded to a session warning, so connect still
                // completes.
                getCache( ).checkRestrictedVersionSize( );
            }
            catch( dbexcpException dbe )
            {
                sess.addWarning( dbe );
            }

        }
    }

    /**
     * Create a statement on this connection.
     */
    public SqlStatement createStatement( )
    throws dbexcpException
    {
        // Only an open session is required here. prepareStatement also attaches the session,
        // because prepare runs straight away.
        checkSessionOpen( );
        return new SqlStatement(this, false, cacheEnabled);
    }

    /**
     * Prepare a statement with the given text on this connection.
     */
    public SqlStatement prepareStatement(String statement)
            throws dbexcpException
    {
        attachSession( );
        SqlStatement ret = new SqlStatement(this, true, cacheEnabled);
        ret.prepare(statement);
        return ret;
    }

    public void setClientFlag( boolean rf )
    {
        // The read and write flags are copied into the ConnectCommand inside connect, so they only
        // take effect when set before connect.
        this.readFlag = rf;
    }

    public void setWriteFlag( boolean wf )
    {
        this.writeFlag = wf;
    }

    /**
     * Disconnect from a database
     */
    public void close(  )
    throws dbexcpException
    {
        // The per-connection lock is taken before the global one. connect takes only the global
        // lock.
        synchronized( lock )
        {
            synchronized( _Global )
            {
                attachSession( );
                // An attached XA branch is ended as failed before the rollback, because rollback
                // throws 55000 while the session's transaction has an XA part.
                endXAOperation( XAResource.TMFAIL );
                rollback( );

                //close all outstanding statements
                applyToStatements( true, null );
                DisconnectCommand disc =
                        new DisconnectCommand(sess);
                disc.execute( );
                // Clearing the session marks the connection closed, so later calls fail in
                // checkSessionOpen.
                sess = null;
            }
        }
    }

    public void commit(  )
    throws dbexcpException
    {
        synchronized( lock )
        {
            attachSession( );
            // A commit is refused while an XA transaction is attached. Otherwise the commit runs
            // and the session leaves immediate mode, evicting the statement cache.
            if ( hasActiveTransaction( ) )
            {
                transxnBase tx =
                        getSession().getTransaction( );
                if ( tx.getXABase( ) != null )
                {
                    throw new dbexcpException(
                            55000,
                            "statement not allowed in XA session" );
                }
            }
            commitTransaction( null );
        }
    }

    void commitIfAutoCommit( SqlStatement stmt )
    throws dbexcpException
    {
        // Without a transaction there is nothing to commit, so the method returns.
        transxnBase tx = getSession( ).getTransaction( );
        if ( tx == null )
        {
            return ;
        }

        if ( isAutoCommit( ) )
        {
            // XA transactions are never committed by autocommit. They finish only through the XA
            // calls.
            if ( hasActiveTransaction( ) && tx.isXA( ) )
            {
                return ;
            }

            //if there are multiple active statements then
            //don't commit the transaction
            if ( getActiveCount( ) <= 1 )
            {
                if ( stmt == null || ( ! stmt.hasOpenResultSet( ) ) ||
                        getActiveCount( ) < 1 )
                {
                    commitTransaction( stmt );
                }
            }
        }
    }

    void rollbackIfAutoCommit( )
    throws dbexcpException
    {
        if ( isAutoCommit( ) )
        {
            if ( hasActiveTransaction( ) && getSession( ).getTransaction( ).isXA( ) )
            {
                return ;
            }
            // Unlike commitIfAutoCommit, no result-set check is made here. At most one active
            // statement is enough for the rollback.
            if ( getActiveCount( ) <= 1 )
            {
                // only roll back if there are less than or equal to 1
                // active statements.
                rollback( );
            }
        }
    }

    public void rollback(  )
    throws dbexcpException
    {
        synchronized( lock )
        {
            attachSession( );
            if ( hasActiveTransaction( ) )
            {
                transxnBase tx =
                        getSession().getTransaction( );
                if ( tx.getXABase( ) != null )
                {
                    throw new dbexcpException(
                            55000,
                            "statement not allowed in XA session" );
                }
            }
            // Immediate mode is left without evicting the statement cache, unlike after a commit.
            // The rollback command then runs on the attached session.
            endTransactionScope( false );
            transxnRollback rb =
                    new transxnRollback( );
            rb.execute( null );
        }
    }



    public void setIsolationLevel(int level)
    throws dbexcpException
    {
        synchronized( lock )
        {
            attachSession( );
            // The current transaction is committed first, so an attached XA transaction makes this
            // method throw. The nested lock in commit is reentrant.
            commit(  );
            SetIsolationCommand si =
                    new SetIsolationCommand(level);
            si.execute( );
        }
    }

    public int getRowCount( )
    throws dbexcpException
    {
        attachSession( );
        return sess.getIsolationLevel();
    }

    /**
     * If a connection warning is set, then convert it to a
     * SQL warning for the application
     */
    public SQLWarning getWarnings( )
    throws dbexcpException
    {
        // The warnings are read from the session manager's current session, and null is returned
        // when there is no current session.
        sessionManager.getSessionManager( );
        UserSession session =
                sessionManager.getCurrentSession( );

        if ( session == null )
        {
            return null;
        }

        collxnIEnumerator ce =
                session.getWarnings( );
        // When there are no warnings, null is returned and nothing is cleared.
        if ( ce.hasMoreElements( ) == false )
        {
            return null;
        }
        dbexcpException topw =
                (dbexcpException)ce.nextElement( );
        SQLWarning retSQLWarning =
                new SQLWarning( topw.getSQLMessage( ),
                topw.getSQLState( ) ,
                topw.getErrorCode( ) );

        while ( ce.hasMoreElements( ) )
        {
            dbexcpException dw =
                    (
                    dbexcpException )ce.nextElement( );
            SQLWarning sqlw =
                    new SQLWarning( dw.getSQLMessage( ),
                    dw.getSQLState( ) ,
                    dw.getErrorCode( ) );
            // setNextWarning appends to the end of the chain, so the warnings keep the order of
            // the enumeration. The first warning is the head of the chain.
            retSQLWarning.setNextWarning( sqlw );
        }
        // The warnings of this connection's session are cleared, so each warning is handed out
        // once.
        clearTransactionState( );
        return retSQLWarning;
    }

    // Clear connection state warnings.
    public void clearTransactionState( )
    {
        if ( getSession() != null )
        {
            getSession().clearWarnings( );
        }
    }

    public UserSession getSession( )
    {
        return sess;
    }

    public void flushLog( )
    throws dbexcpException
    {
        // The log switch acts on the current database's write-ahead log manager, not on this
        // session alone.
        WalManager.getCurrentWalManager( ).switchLogFile( );
    }

    public int mapXaFlags( int flags )
    {
        switch ( flags )
        {
            case 1:
                return 8;
            case 2:
                return 4;
            case 3:
                return 1;
            case 4:
                return 2;
            default:
                // Any input not listed maps to -1.
                return -1;
        }
    }

    public int mapTransactionFlags( int flags )
    {
        switch ( flags )
        {
            case 1:
                return 3;
            case 2:
                return 4;
            case 4:
                return 2;
            case 8:
                return 1;
            default:
                // Any input not listed maps to 1, the same result as for 8.
                return 1;
        }
    }

    // Does nothing on this connection.
    public void setConnectionProperty( String propertyName, String propertyFile, int type )
    throws dbexcpException
    {}

    public void setXAConnection( )
    {
        // When a transaction is already attached, a message and a stack trace are printed, but the
        // connection is marked as XA anyway.
        if(this.getSession().getTransaction() != null)
        {
            System.out.println("Current Transaction not null in setXAConnection");
            Thread.dumpStack();
        }
        xaConnection = true;
    }

    public boolean isXAConnection( )
    {
        return xaConnection;
    }

    public int xaStart( int formatID, byte[] gtridBuffer,
            byte[] bqualBuffer, int actionFlag )
    throws dbexcpException
    {
        synchronized( lock )
        {
            attachSession( );
            checkXAConnection( );

            // A session that already has a transaction attached cannot start or join another
            // branch.
            if ( hasActiveTransaction( ) )
            {
                throw new dbexcpException( 28021 );
            }

            int acc = 0;
            int flags = 0;
            transxnXid xid;

            xid = new transxnXid( formatID, gtridBuffer,
                    bqualBuffer );


            switch ( actionFlag )
            {
                case XAResource.TMNOFLAGS:
                {
                    // The lookup and the start happen under the XA manager's lock, so two callers
                    // cannot both create a branch for the same xid. The nested lock in
                    // findXATransaction is reentrant.
                    synchronized (transxnManager.getTxnManager().getXAManager())
                    {
                    transxnBase  existingXATx = findXATransaction( xid );
                    if ( existingXATx != null )
                    {
                        throw new dbexcpException( 28023 );
                    }

                    transxnBase xaTx;
                    xaTx=
                            transxnManager.getTxnManager( ).
                            getXAManager( ).startXATransaction(xid);

                    // mark the new transaction as started
                    xaTx.getXABase( ).setXAState( 2 );
                    // A new branch is set to state 2 and takes its start latch. xaEnd releases the
                    // latch.
                    xaTx.getXABase( ).getStartLatch();
                    return xaTx.getTransactionId( );
                    }
                }
                case XAResource.TMJOIN:
                    flags = 1;
                    break;
                case XAResource.TMRESUME:
                    flags = 2;
                    break;
                default:
                    throw new dbexcpException( 28020 );
            }

            // flags: 1 joins, 2 resumes the transaction
            transxnBase xaTx =
                    getXATransaction( xid );
            xaTx.getXABase( ).getStartLatch();
            try
            {
                synchronized ( xaTx )
                {
                    if ( flags == 2 )
                    {
                        // A resume is only accepted when this session earlier suspended the branch
                        // through xaEnd with TMSUSPEND.
                        boolean isSuspended;
                        isSuspended =
                                xaTx.getXABase( ).isSessionSuspended( getSession( ) );
                        if ( isSuspended == false )
                        {
                            throw new dbexcpException( 28021 );
                        }
                    }
                    // XAStateTable.transition returns the branch's next state for the requested
                    // action, or -1 when the action is not allowed in the current state.
                    acc =
                            XAStateTable.transition( flags, xaTx.getXABase( ).getXAState( ) );
                    if ( acc == -1 )
                    {
                        throw new dbexcpException( 28021 );
                    }

                    transxnManager.getTxnManager( ).
                            getXAManager( ).attachXATransaction(xaTx);
                    xaTx.getXABase( ).setXAState( acc );
                    if ( flags == 2 ) // was suspended, so now resuming
                    {
                        xaTx.getXABase( ).removeSuspendedStateForSession( getSession( ) );
                    }
                    return xaTx.getTransactionId( );
                }
            }
            catch ( dbexcpException s )
            {
                // On any failure after the latch was taken, the latch is released before the
                // exception is rethrown.
                xaTx.getXABase( ).releaseStartLatch();
                throw ( s );
            }
        }
    }

    public void xaEnd( int formatID, byte[] gtridBuffer, byte[] bqualBuffer, int actionFlag )
    throws dbexcpException
    {
        synchronized( lock )
        {
            attachSession( );
            checkXAConnection( );

            // The branch is looked up before anything else, so an unknown xid throws 28021 even
            // for TMSUSPEND.
            transxnXid currentXid =
                    new transxnXid( formatID, gtridBuffer,
                    bqualBuffer );
            transxnBase currentXaTx =
                    getXATransaction( currentXid );
            if ( hasActiveTransaction(  ) == false )
            { // emulate start
                // With no transaction attached, TMSUCCESS and TMFAIL first resume the branch
                // through xaStart. This works only if the branch was suspended by this session. A
                // suspend with nothing attached is rejected.
                if ( ( actionFlag == XAResource.TMSUCCESS) ||
                        (actionFlag == XAResource.TMFAIL) )
                {
                    xaStart( formatID, gtridBuffer, bqualBuffer, XAResource.TMRESUME );
                }
                else
                {
                    throw new dbexcpException( 28021 );
                }
            }
            int flags = 0;

            int acc;

            // flags: 5 suspends, 3 succeeds, 4 fails the transaction
            switch ( actionFlag )
            {
                case XAResource.TMSUSPEND:
                    flags = 5;
                    break;
                case XAResource.TMSUCCESS:
                    flags = 3;
                    break;
                case XAResource.TMFAIL:
                    flags = 4;
                    break;
                default:
                    throw new dbexcpException( 28020 );
            }

            synchronized ( currentXaTx )
            {
                acc = XAStateTable.transition( flags, currentXaTx.
                        getXABase( ).getXAState( ) );

                if ( acc == -1 )
                {
                    throw new dbexcpException( 28021 );
                }


                // Detach. Set CURRENT_TRANSACT to none.
                transxnManager.getTxnManager( ).getXAManager( ).
                        detachXATransaction( currentXaTx, (actionFlag !=
                        XAResource.TMSUSPEND));


                // if suspending, mark TX as suspended. When resumed, the mark
                // is erased.
                if ( flags == 5 )
                {
                    // The suspend is recorded per session, which is what the resume check in
                    // xaStart tests and what removeSuspendedStateForSession clears.
                    currentXaTx.getXABase().addSuspendedStateForSession(getSession());
                }
                currentXaTx.getXABase( ).setXAState( acc );
                // Releasing the latch matches the getStartLatch taken in xaStart.
                currentXaTx.getXABase( ).releaseStartLatch();
            }
        }
    }


    public int xaPrepare( int formatID, byte[] gtridBuffer,
            byte[] bqualBuffer )
    throws dbexcpException
    {
        int flags = 0;
        synchronized( lock )
        {
            // executeXAOperation returns 0 after a prepare, and that value is passed through as
            // the prepare result.
            flags =
                    executeXAOperation( formatID, gtridBuffer, bqualBuffer, 6 );
        }
        return flags;
    }

    public void xaCommit( int formatID, byte[] gtridBuffer,
            byte[] bqualBuffer, boolean onePhase )
    throws dbexcpException
    {
        synchronized( lock )
        {
            // Action 7 is a one-phase commit and action 8 a two-phase commit.
            executeXAOperation( formatID, gtridBuffer,
                    bqualBuffer, onePhase ? 7 : 8 );
        }
    }
    public void xaRollback( int formatID, byte[] gtridBuffer,
            byte[] bqualBuffer )
    throws dbexcpException
    {
        synchronized( lock )
        {
            executeXAOperation( formatID, gtridBuffer,
                    bqualBuffer, 9 );
        }
    }

    public transxnXid[] xaRecover( int flags )
    throws dbexcpException
    {
        synchronized( lock )
        {
            // Only TMSTARTRSCAN, TMENDRSCAN, TMNOFLAGS or both scan flags together are accepted.
            // Any other combination throws 28020.
            if ( flags != XAResource.TMSTARTRSCAN &&
                    flags != XAResource.TMENDRSCAN &&
                    flags != XAResource.TMNOFLAGS &&
                    flags != ( XAResource.TMSTARTRSCAN |
                    XAResource.TMENDRSCAN ) )
            {
                throw new dbexcpException( 28020 );
            }
            transxnXid xids[] =
                    transxnManager.getTxnManager( ).
                    getXAManager( ).getPreparedTransactions(
                    25,
                    flags );

            return xids;
        }
    }

    public static void setSystemProperty( String property, String value )
    throws dbexcpException
    {
        PasswordHasher.setSystemProperty( property, value );
    }

    // Ends the current XA transaction branch as failed.
    public void markXAFailed( )
    throws dbexcpException
    {
        synchronized( lock )
        {
            // endXAOperation acts only when the attached transaction is XA, so otherwise this
            // method does nothing.
            endXAOperation( XAResource.TMFAIL );
        }
    }

    public int backupDatabase( toolsBackupTable backupTableCmd,
            backupListener aListener )
    throws dbexcpException
    {
        // The session is attached before the lock is taken, and the backup then runs in the
        // current transaction, which is started first if there is none.
        attachSession( );
        synchronized( lock )
        {
            transxnManager.getTxnManager( ).condStartTransaction( );
            // The statement begin position is recorded so that undoStatement can roll back only
            // the work of this backup when it fails.
            transxnManager.getTxnManager( ).getCurrentTransaction(
                    ).setStmtBeginLSN( );

            int result =  ( -1 );

            try
            {
                backupTables backupTableCd;
                backupTableCd =
                        new backupTables( backupTableCmd,
                        aListener );
                result = backupTableCd.backup(  );
            }
            catch ( dbexcpException dse )
            {
                RecoveryManager.getInstance(  ).undoStatement(  );
                throw dse;
            }


            // A null statement means the commit happens whenever at most one statement is active.
            commitIfAutoCommit( null );
            return result;

        }
    }

    public int restoreDatabase( toolsBackupTable backupTableCmd,
            backupListener aListener )
    throws dbexcpException
    {
        attachSession( );
        synchronized( lock )
        {
            transxnManager.getTxnManager( ).condStartTransaction( );


            transxnManager.getTxnManager( ).getCurrentTransaction(
                    ).setStmtBeginLSN( );

            int result =  ( -1 );

            try
            {
                restoreTables restoreTableCd =
                        new restoreTables(
                        backupTableCmd,
                        aListener );
                result = restoreTableCd.restore(  );
            }
            catch ( dbexcpException dse )
            {
                RecoveryManager.getInstance(  ).undoStatement(  );
                throw dse;
            }

            // A result of -1 counts as failure even without an exception. The restore's changes
            // are then undone, and the transaction is rolled back under autocommit.
            if ( result != ( -1 ) )
            {
                commitIfAutoCommit( null );
            }
            else
            {
                RecoveryManager.getInstance(  ).undoStatement(  );
                rollbackIfAutoCommit(  );
            }
            return result;

        }
    }


    public void removeStatement( SqlStatement ave )
    {
        // The statement is removed only when the connection is still open. After close there is no
        // session to remove it from.
        if ( sess != null )
        {
            sess.removeStatement( ave );
        }
    }

    public void addStatement( SqlStatement ave )
    {
        sess.addStatement( ave );
    }

    /**
     * This is the same lock that the transaction and XA methods of this class synchronize on.
     */
    Object getLock( )
    { return lock; }

    int getActiveCount( )
    { return refCount; }

    int adjustActiveCount( int delta )
    {
        // This method is not synchronized. The count it changes decides whether the autocommit
        // helpers commit or roll back. For example, +1 when a statement becomes active and -1 when
        // it finishes bring the count back to 0, which allows a commit.
        refCount += delta;
        return refCount;
    }

    public int getTransactionId( )
    throws SQLException
    {
        transxnBase tx = getSession( ).getTransaction( );
        if ( tx == null )
        {
            // -1 is returned when no transaction is attached to the session.
            return -1;
        }
        return tx.getTransactionId( );
    }

    // Allow no further connections.
    public void disableNewConnections( )
    {
        // The limit is written to the global properties, so it affects every new connection, not
        // just this one.
        dbgaProperties.getGlobaldbgaProperties( ).setProperty( "max.connections", Integer.toString( 0 ), false );
    }

    // Does nothing on this connection.
    public void setClientInfo( String info )
    throws dbexcpException
    {}

    /**
     * Close or reset all statements of the session except the given one.
     */
    public void applyToStatements( boolean close, SqlStatement skip )
    throws dbexcpException
    {
        collxnIEnumerator ce = sess.getStatements( );
        while ( ce.hasMoreElements( ) )
        {
            SqlStatement stmt = (SqlStatement)ce.nextElement( );
            // The skipped statement is matched with equals, and null entries in the enumeration
            // are ignored.
            if ( stmt == null || stmt.equals( skip ) )
            {
                continue;
            }
            if ( close )
            {
                stmt.close( );
                continue;
            }
            stmt.reset( );
        }
        // The enumerator's resources are released after the walk over the statements.
        ce.releaseResources( );
    }

    public void checkpoint( )
    {
        try
        {
            // A dbexcpException from writing the buffers or taking the checkpoint is caught and
            // dropped, so none reaches the caller.
            cacheManager.getCacheManager( ).writeAllBuffersAndCheckpoint( );
        }
        catch ( dbexcpException e )
        {
        }
    }

    public boolean getCursorHoldAcrossCommit( )
    throws dbexcpException
    {
        if ( sess != null )
        {
            // An open connection reads database or session settings. A closed one falls back to
            // global defaults or false.
            return sess.getDatabase( ).getDatabaseIniParams( ).getCursorHoldAcrossCommit( );
        }
        return false;
    }

    public int getFetchBlockSize( )
    throws dbexcpException
    {
        if ( sess != null )
        {
            return sess.getSessionProperties( ).getFetchBlockSize( );
        }
        return dbgaProperties.getGlobaldbgaProperties( ).getPropertyFetchBlockSize( );
    }

    public int getTransactionIsolation( )
    throws dbexcpException
    {
        if ( sess != null )
        {
            return sess.getSessionProperties( ).getTransactionIsolationLevel( );
        }
        return dbgaProperties.getGlobaldbgaProperties( ).getPropertiesTransactionIsolationLevel( );
    }

    public boolean isStreamCheckEnabled( )
    throws dbexcpException
    {
        if ( sess != null )
        {
            return sess.getSessionProperties( ).isStreamCheckEnabled( );
        }
        return dbgaProperties.getGlobaldbgaProperties( ).getPropertiesStreamCheckEnabled( );
    }

    public boolean isDebugLogEnabled( )
    throws dbexcpException
    {
        if ( sess != null )
        {
            return sess.getDatabase( ).getDatabaseIniParams( ).getDebugLogEnabled( );
        }
        return false;
    }

    // Support routines
    public void attachSession( )
    throws dbexcpException
    {
        checkSessionOpen( );
        // Commands such as commit, rollback and the XA operations are built without a session and
        // run after this call.
        sessionManager.getSessionManager( ).setCurrentSession( sess );
    }

    private cacheManager getCache( )
    {
        return cacheManager.getCacheManager( );
    }

    /**
     * Check to see if session is open
     */
    private void checkSessionOpen( )
    throws dbexcpException
    {
        if ( sess == null )
        {
            throw new dbexcpException( 2003 );
        }
    }
    /**
     * Commits the current transaction.
     */
    private void commitTransaction( SqlStatement stmt )
    throws dbexcpException
    {
        // The stmt parameter is not passed on. The commit acts on the session made current by
        // attachSession.
        transxnCommit ave =
                new transxnCommit( );
        ave.execute( );
        endTransactionScope( true );
    }


    // Leave immediate mode after commit/rollback; after a commit the
    // statement cache is evicted as well.
    private void endTransactionScope( boolean checkEvict )
    throws dbexcpException
    {
        // Cleanup happens only in immediate mode. It turns immediate mode off, enables the SQL
        // path again and, after a commit, evicts the current database's statement cache.
        if ( getSession().isImmediateMode( ) )
        {
            getSession().setImmediateMode( false );
            getSession().setSqlPathEnabled( true );
            if ( checkEvict )
            {
                ApiCache.getCurrentApiCache( ).evictEntries( false );
            }
        }
    }

    private void checkXAConnection( )
    throws dbexcpException
    {
        if ( isXAConnection( ) == false ) // XA-only.
        {
            // A connection that is not XA gets the same error 2003 as a closed session.
            throw new dbexcpException( 2003 );
        }
    }

    private
            boolean hasActiveTransaction(  )
    {
        return ( getSession( ).getTransaction( ) != null );
    }

    private void checkXATransactionState( )
    throws dbexcpException
    {
        if ( isXAConnection( ) && ! hasActiveTransaction( ) )
        {
            throw new dbexcpException(
                    25025 );
        }
    }

    private transxnBase findXATransaction( transxnXid xid )
    {
        transxnXAManager xaManager = transxnManager.getTxnManager().getXAManager();
        synchronized( xaManager )
        {
            // null is returned when the XA manager has no branch for the xid.
            return xaManager.getTransaction( xid );
        }
    }

    private
            transxnBase getXATransaction( transxnXid xid )
    throws dbexcpException
    {
        transxnBase xaTx = findXATransaction(  xid );
        if ( xaTx == null )
        {
            // An unknown xid is reported as 28021.
            throw new dbexcpException( 28021 );
        }
        return xaTx;
    }

    // flags: 6 prepares, 7 commits in one phase, 8 commits in two phases,
    // 9 rolls back the transaction
    private
            int executeXAOperation( int formatID, byte[] gtridBuffer,
            byte[] bqualBuffer, int flags )
    throws dbexcpException
    {
        int acc = 0;
        // the backup of a current transaction, if it is detached
        transxnBase currentXaTx = null;
        int state = -1;

        try
        {
            attachSession( );
            checkXAConnection( );

            transxnXid xid =
                    new transxnXid( formatID, gtridBuffer,
                    bqualBuffer );
            // the XA transaction to be operated on
            transxnBase xaTx =
                    getXATransaction( xid );

            // If there is an active transaction, then
            // detach it.
            if ( hasActiveTransaction( ) )
            {
                // The branch that is currently attached cannot be prepared, committed or rolled
                // back here. It must be ended first.
                if ( xaTx == getSession( ).getTransaction( ) )
                {
                    throw new dbexcpException( 28021 );
                }
                // Another attached transaction is detached for the length of the operation and
                // attached again in the finally block.
                currentXaTx =
                        getSession( ).getTransaction( );
                // detach
                transxnManager.getTxnManager( ).
                        getXAManager( ).detachXATransaction(currentXaTx, false
                );
            }

            synchronized ( xaTx )
            {
                acc = XAStateTable.transition( flags, xaTx.getXABase( ).getXAState( ) );
                if ( acc == -1 )
                {
                    throw new dbexcpException( 28021 );
                }
                // Attach the XA transaction so the event is seen properly.
                transxnManager.getTxnManager( ).
                        getXAManager( ).attachXATransaction(
                        xaTx );

                // Perform the operation(s).
                if ( flags == 6 )
                {
                    // first prepare
                    PrepareEvent event = new PrepareEvent( );
                    event.prepare( );
                    // then detach, since the control will return.
                    transxnManager.getTxnManager( ).
                            getXAManager( ).detachXATransaction( xaTx, true );
                    state = 0;
                }
                else if ( flags == 7 )
                {
                    transxnCommit commit =
                            new transxnCommit(  );
                    commit.execute( true );
                    state = -1;
                }
                else if ( flags == 8 )
                {
                    transxnCommit commit =
                            new transxnCommit(  );
                    commit.execute( false );
                    state = -1;
                }
                else if ( flags == 9 )
                {
                    transxnRollback rollback =
                            new transxnRollback(  );
                    rollback.execute( null );
                    state = -1;
                }

                // Re-set the state for after the operation(s).
                xaTx.getXABase( ).setXAState( acc );
            }
        }
        finally
        {
            // The session's transaction is always cleared, so afterwards it holds either the
            // transaction detached earlier or nothing.
            getSession( ).setTransaction( null );

            // Re-attach the transaction that was detached above.
            if ( currentXaTx != null )
            {
                transxnManager.getTxnManager( ).getXAManager( ).
                        attachXATransaction( currentXaTx );
            }
        }
        return state;
    }


    private void endXAOperation( int action )
    throws dbexcpException
    {
        if ( hasActiveTransaction( ) )
        {
            if ( getSession( ).getTransaction( ).isXA( ) )
            {
                // The branch is ended through xaEnd with its own xid, so the state checks and
                // latch release of xaEnd apply here too.
                transxnXid xid =
                        getSession( ).getTransaction( ).getXABase( ).getXid( );
                xaEnd( xid.getFormatId( ),
                        xid.getGlobalTransactionId( ),
                        xid.getBranchQualifier( ),
                        action );
            }
        }
    }

    /**
     * The session of an open connection; null when the connection is closed.
     */
    private UserSession sess;

    /**
     * This lock indicates the lock around API operations that happen
     * against this connection.
     */
    private Object lock = new Object( );

    /**
     * The global lock held while connecting and disconnecting.
     */
    private static Object _Global = new Object( );

    /**
     * The number of active statements.
     */
    private int refCount;

    /**
     * Both constructors overwrite this value from the exclude list.
     */
    private boolean cacheEnabled = true;

    /**
     * Flag indicating this is an XA Connection.
     */
    private boolean xaConnection = false;


    /**
     * These flags are read only by connect, which passes them to the ConnectCommand.
     */
    private
            boolean writeFlag = false;
    private boolean readFlag = false;

}
