/*
 * Holds the XA side of one transaction: its transxnXid, an integer state, a latch and a list of
 * suspended-session entries that is built only when first needed. transxnXAManager treats a state
 * of 3 as prepared. Acquiring and releasing the latch are separate calls, so each getStartLatch
 * must be paired with releaseStartLatch.
 */
package com.taldevex.transxn;

import com.taldevex.collxn.collxnVector;
import com.taldevex.latch.Latch;
import com.taldevex.session.session;

public class transxnXABase
    {
    private transxnXid xid;
    private int xaState;
    private Latch startLatch = new Latch();

    private collxnVector suspendedSessions = null;

    /**
     * @param xid is part of the key when the caller creates a <p>
     * transaction in the transaction manager
     * @param xaState the initial xa state
     */

    public transxnXABase(transxnXid xid, int xaState, session startSession)
        {
            this.xid = xid;
            this.xaState = xaState;
         }

    public void setXid(transxnXid xid)
        {
        this.xid = xid;
        }

    public transxnXid getXid()
        {
        return xid;
        }

    public void setXAState(int xaState)
        {
        this.xaState = xaState;
        }

    public int getXAState()
        {
            return xaState;
        }

    public void getStartLatch()
        {
           startLatch.acquire((byte) 2);
        }

    public void releaseStartLatch()
        {
            startLatch.release();
        }

    public void addSuspendedStateForSession(Object o)
        {
        // The list exists only after the first add, so until then remove does nothing and
        // isSessionSuspended returns false.
        if(suspendedSessions == null)
            {
            suspendedSessions = new collxnVector();
            }
        suspendedSessions.addElement(o);
        }

    public void removeSuspendedStateForSession(Object o)
        {
          if(suspendedSessions != null)
          {
            suspendedSessions.removeElement(o);
          }

        }

    public boolean isSessionSuspended(Object o)
        {
        if(suspendedSessions!=null)
            {
            // Membership is found with indexOf, so it depends on how the entries compare as equal.
            return suspendedSessions.indexOf(o)!=-1;
            }
        return false;
        }

        public String toString()
            {
            return  " Xid: " + xid + "  State: " + xaState;
            }
    }
