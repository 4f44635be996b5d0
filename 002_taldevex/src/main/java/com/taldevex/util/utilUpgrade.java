/*
 * Brackets upgrade work in one transaction, making a session only when none is current. Call start
 * before end: start adds a session if needed and begins a transaction; end commits, writes all
 * cache buffers with a checkpoint, and deletes the session only if start added it.
 */
package com.taldevex.util;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnManager;
import com.taldevex.transxn.transxnCommit;

/**
 * Sets up a pseudo session when no session is current.
 */
public class utilUpgrade {

	/**
	 * Construct a utilUpgrade object.
	 */
	public utilUpgrade(String database) {
		sessionDatabase = database;
	}

	/**
	 * Starts the upgrade session.
	 */
	public void start() throws dbexcpException {

		sessionManager sessionmanager = 
				sessionManager.getSessionManager();
		
		// An existing session is reused and is left in place by end.
		if (sessionmanager.getCurrentSession() == null) {
		    
    		sessionManager.getSessionManager().addSession(
    		        "INTERNAL_SYSTEM_ADMINISTRATOR", 
    		        "POINTBASE_06012001",
    		        this.sessionDatabase);
    
    		sessionmanager.getCurrentSession().setReadOnly(false);
    
    		createdSession = true;
		}
		
		transxnManager.getTxnManager().startTransaction();
	}


	/**
	 * Finishes the upgrade session.
	 */
	public void end() throws dbexcpException {
    	

		new transxnCommit().execute();

		cacheManager.getCacheManager().writeAllBuffersAndCheckpoint();	

		// Without a prior start, the commit and checkpoint still run.
		if (createdSession) {
			sessionManager.getSessionManager().deleteSession(false);
		}
	}


	// data

	private boolean createdSession = false;
	private String sessionDatabase;

}
