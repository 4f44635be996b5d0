/*
 * Cache entry for a command, counting current users in m_refCount and total checkouts in
 * m_accuCount, which starts at the initial count and never falls. It also carries an invalid flag
 * and links to entries that share its key.
 */
package com.taldevex.api;

import com.taldevex.collxn.collxnLRUObjHashEntry;
import com.taldevex.command.commandInterface;
import com.taldevex.dbexcp.dbexcpException;

public class apiCachedEntry extends collxnLRUObjHashEntry {
	protected boolean m_invalid=false;
	protected int m_refCount;
	protected int m_accuCount;
	protected apiCachedEntry m_dupPrev;
	protected apiCachedEntry m_dupNext;
      
	public apiCachedEntry(String key, commandInterface value, int refInitCount) {
		super(key, value);
		m_refCount = refInitCount;
		m_accuCount = refInitCount;
		m_dupPrev=null;
		m_dupNext=null;
	}
	
	/**
	 * Frees the command's resources without touching the counts or links.
	 */
	public void clean() throws dbexcpException {
		getCmdInterface().releaseResources();
	}

	/**
	 * Ends one use; the entry stays cached for reuse.
	 */
	public void close() {
		decrementRefCount();
	}

	public void decrementRefCount() {
		m_refCount--;
	}

	public void incrementRefCount() {
		m_refCount++;
		m_accuCount++;
	}

	public commandInterface getCmdInterface() {
		return (commandInterface)getValue();
	}
	
	public apiCachedEntry getDupPrev() {
		return m_dupPrev;
	}
	
	public apiCachedEntry getDupNext() {
		return m_dupNext; 
	}

	public int getRefCount() {
		return m_refCount;
	}
	
	public void setInvalidFlag() {
		m_invalid=true;
	}

	public boolean isInvalid() {
		return m_invalid;
	} 
}
