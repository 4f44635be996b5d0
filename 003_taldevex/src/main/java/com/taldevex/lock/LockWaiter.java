/*
 * Records one transaction waiting on a ResourceLock for a given mode, and whether it asked to
 * queue at the front. ResourceLock matches waiters by transaction id and measures the lock timeout
 * from the request time.
 */
package com.taldevex.lock;

import com.taldevex.transxn.transxnBase;

class LockWaiter {
            public LockWaiter(transxnBase trans, byte waitingLockMode, boolean queueAtFront) {
                this.transaction = trans;
                this.lockMode = waitingLockMode;
                this.immediate = queueAtFront;
                // The time is fixed at construction, so a waiter that is found again keeps its
                // first deadline.
                requestTime = System.currentTimeMillis();
            }

            transxnBase getTransaction() {
                return transaction;
            }

            byte getLockMode() {
                return lockMode;
            }

            boolean isImmediate() {
                return immediate;
            }

            long getRequestTime() {
                return requestTime;
            }

            int getTransactionId() {
                return transaction.getTransactionId();
            }

            private transxnBase transaction;
            private byte lockMode;
            private boolean immediate;
            private long requestTime;
        }
