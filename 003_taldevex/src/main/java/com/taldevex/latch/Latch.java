package com.taldevex.latch;

// +----------------------------------------------------------------------+
//                            CLASS Latch
// +----------------------------------------------------------------------+
// States: 0 free, 1 shared, 2 exclusive, 3 big shift.
// A request of 4 is a small shift when the latch is free or shared,
// otherwise a reentrant request of the owning thread.
public class Latch {

    private byte  state    = 0;

    /**
     * Counts every granted acquire of any mode from any thread; release frees the latch only when
     * this falls back to 0.
     */
    public  int   holdCount = 0;

    private Thread owner = null;

    // +----------------------------------------------------------------------+
    //                            acquire
    // +----------------------------------------------------------------------+
    public synchronized void acquire(byte reqState) {

        // Re-tested after each wakeup, because notifyAll wakes every waiter and only some of them
        // can be granted.
        while (!this.tryAcquire(reqState)) {
            try {
               wait();
            } catch(InterruptedException e) {
                // An interrupt is printed and swallowed and the thread goes back to waiting, so
                // interruption never abandons the request.
                System.out.println("Exception e encountered ");
            }
        }

    }

    // +----------------------------------------------------------------------+
    //                            tryAcquire
    // +----------------------------------------------------------------------+
    public synchronized boolean tryAcquire(byte reqState) {

        // for share or small shift
        if((reqState == 1
            || reqState == 4)
            && (state == 0
                || state == 1)) {

            // A small shift is recorded as shared state, so it never blocks later shared requests
            // and sets no owner.
            if(reqState == 4) {
                // now change the state to SHARE Lock. That way
                // if any other thread tries to acquire this
                // latch in SHARE mode, it can be acquired since
                // the current thread is asking for only a SMALLSHIFT
                // shift lock
                reqState = 1;
            }
            // Here state is 0 or 1 and reqState is 1, so this test always passes.
            if(state <= reqState) {
                state = reqState;
                holdCount++;
                return true;
            }
        }
        // exclusive - this clearly implies no one has the lock.
        else if ( (reqState == 2)
                && (holdCount == 0)) {

            state = reqState;
            holdCount++;

            return true;
        }
        // big shift - taken only when no one has the lock, remembers the owner
        else if((reqState == 3)
                &&(holdCount == 0)) {
             state = reqState;
             holdCount++;
             // The owner is set only for a big shift, which lets that thread re-enter with request
             // 4 while other threads wait.
             owner = Thread.currentThread();
             return true;
        }
        // reentrant request of the owning thread
        else if((reqState == 4) &&
                (owner == Thread.currentThread())) {

            holdCount++;
            return true;
        }

        return false;

    }

    // +----------------------------------------------------------------------+
    //                            upgrade
    // +----------------------------------------------------------------------+
    public synchronized boolean upgrade() {

        // can upgrade only if one and only one thread holds the lock
        if (holdCount == 1) {
            // Granted whenever exactly one hold is counted, whichever thread calls; waiters are
            // not notified.
            state = 2;
            return(true);
        }

        return(false);

    }

    // +----------------------------------------------------------------------+
    //                          downgrade
    // +----------------------------------------------------------------------+
    public synchronized void downgrade() {

        // can downgrade only if only one thread holds the lock
        if (holdCount == 1) {
            state = 1;
        }

    }

    // +----------------------------------------------------------------------+
    //                            release
    // +----------------------------------------------------------------------+
    public synchronized void release() {

        if (holdCount > 0) {
            holdCount--;
        }

        // Also reached when release is called with no holds; that still resets the state and wakes
        // the waiters.
        if (holdCount == 0) {
            state = 0;
            owner = null;
            // wake all waiters up.
            notifyAll();
        }

    }

}
