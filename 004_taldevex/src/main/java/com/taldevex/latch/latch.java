/*
 * A share/exclusive latch guarded by the object's own monitor: many holders may share it, while an
 * exclusive grant needs the holder count at zero. getLatch blocks in wait() until tryGetLatch
 * succeeds, and releaseLatch wakes every waiter once the count falls to zero, so each granted
 * latch must be paired with one release.
 */
package com.taldevex.latch;

public class latch{
    private byte    m_Mode;
    public int     m_Count;

    public synchronized void getLatch( byte requestedMode ){

        // An interrupt is printed and swallowed, so the loop keeps waiting until the latch is
        // granted.
        while( !tryGetLatch( requestedMode ) ) {
            try{
                System.out.println("Waiting for latch .. ");
                wait();
            }catch(InterruptedException e){
                System.out.println("Exception e encountered ");
                //ignore
            }
        }
    }

    public synchronized boolean tryUpgradeLatch(){
        // A count of 1 means the caller is taken as the only holder; the mode changes but the
        // count stays 1.
        if( m_Count == 1 ) {
            m_Mode = latchConstants.EXCLUSIVE;
            return true;
        }
        return false;
    }

    public synchronized void downgradeLatch(){
        if( m_Count == 1 ) {
            m_Mode = latchConstants.SHARE;
        }
   }

    public synchronized boolean tryGetLatch( byte requestedMode ){
        if (
            (requestedMode  == latchConstants.SHARE)
            &&
            (
             (m_Mode == latchConstants.FREE)
             ||
             (m_Mode == latchConstants.SHARE)
            )
            )
        {
            // Here the mode is FREE (0) or SHARE (1), neither above SHARE (1), so the share is
            // granted; three sharers give count 3.
            if( m_Mode <= requestedMode ) {
                m_Mode = requestedMode;
                m_Count++;
                return true;
            }
        } else if(requestedMode  == latchConstants.EXCLUSIVE){

            // Exclusive is refused while anyone holds the latch, sharers included.
            if( m_Count == 0 ){
                m_Mode = requestedMode;
                m_Count++;
                if(m_Count > 1)
                    System.out.println("Latch count " + m_Count);
                return true;
            }
        }
        return false;
    }


    public synchronized void releaseLatch(){
        if (m_Count > 0)
            m_Count--;
        // Only the last release frees the latch and wakes waiters; the count never goes below
        // zero.
        if( m_Count == 0 ){
            m_Mode = latchConstants.FREE;
            notifyAll();
        }
    }

}
