/*
 * One transaction's request for a mode on one key, stamped with its creation time. lock stores it
 * as a holder or a waiter, and the wait timeout is measured from that stamp, so a request that
 * goes through several waits keeps one deadline.
 */
package com.taldevex.lock;

import com.taldevex.transxn.transxnBase;

import java.util.Date;

public class lockRequest 
{
  private transxnBase m_Txn;
  private byte m_Mode;
  private boolean m_LockPromotionFlag = false;
  private long m_StartTime;
  
  public lockRequest(transxnBase t, byte m)
  {
    m_Txn = t;
    m_Mode = m;
    m_StartTime = System.currentTimeMillis();
  }

  public lockRequest(transxnBase t, byte m, boolean lockPromotionFlag)
  {
    this(t, m);
    m_LockPromotionFlag = lockPromotionFlag;
  }

  public byte getMode()
  {
    return m_Mode;
  }

  public boolean getLockPromotionFlag()
  {
    return m_LockPromotionFlag;
  }

  public transxnBase getTxn()
  {
    return m_Txn;
  }

  public long getStartTime()
  {
    return m_StartTime;
  }

  public String toString()
  {
    StringBuffer b = new StringBuffer();
    b.append("Txn: "+m_Txn.getTransactionId());
    b.append(" Mode: "+lockConstants.lockStateNames[m_Mode]);
    // Characters 11 to 19 of Date.toString are the HH:mm:ss time of day.
    b.append(" Start: "+(new Date(m_StartTime)).toString().substring(11,19));
    
    return b.toString();
  }
}
