/*
 * Declares what a lock entry offers: reference and holder counts, acquiring a key in a mode with
 * optional waiting or front queuing, releasing it, and testing mode compatibility.
 */
package com.taldevex.lock;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnBase;

public interface LockOperations{
    public abstract void addRefCount(int count);
    public abstract int getRefCount();
    public abstract int getLockCount();
	public abstract int lock(transxnBase txn, LockKey key, byte lockmode,
		boolean wait, boolean waitFront)
		throws dbexcpException;
	public abstract void unlock(transxnBase txn, LockKey key,
		byte lockmode);
	public abstract boolean isCompatible(transxnBase txn, byte lockmode, LockKey key, GrantedLock glock);
}
