/*
 * What lockManager calls on row and table lock objects: reference counting, acquiring with or
 * without waiting, downgrading, releasing and comparing modes.
 */
package com.taldevex.lock;

public interface lockInterface
{
  public void adjustRefCount(int size);
  public int getRefCount();
  public int getLock(lockRequest inputRequest, lockKey key, boolean wait);
  public void downGradeLock(lockRequest inputRequest, lockKey key);
  public void releaseLock(lockRequest inputRequest, lockKey key);
  public int compareLockMode(byte m1, byte m2);
}
