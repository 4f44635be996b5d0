/*
 * Runs as a daemon thread that passes backup status events to a toolsBackupEventListener.
 * setHaveWork(true, event) stores the event, overwriting one not yet taken, and wakes the thread.
 * run takes the event and clears the flag under the lock, then calls processEvent outside it. The
 * thread ends after handling an event whose status is above 1.
 */
package com.taldevex.backup;

import com.taldevex.tools.toolsBackupEvent;
import com.taldevex.tools.toolsBackupEventListener;

/**
 *  A class that acts as Event Listener for backup status update
 */

public class backupListener extends Thread
{
  private toolsBackupEventListener  listener;
  private boolean haveWork = false;
  private toolsBackupEvent event;

  public backupListener (toolsBackupEventListener  p)
  {
    listener = p;
    setDaemon (true);
  }

  public void run()
  {
    while (true) {
      waitForWork();
      if (haveWork) {
        toolsBackupEvent current;
        synchronized (this) {
          current = event;
          setHaveWork(false, null);
        }
        try {
          listener.processEvent (current);
        }
        catch (Exception e) {
          // A listener exception is printed and the loop continues.
          System.out.println ("Exception in processing event: " + e);
        }
        if (current.getStatus() > 1)
          return;
      }
    }
  }

  public synchronized void setHaveWork (boolean haveWork, toolsBackupEvent backupEvent)
  {
    this.haveWork = haveWork;
    if (haveWork) {
      event = backupEvent;
      notifyAll();
    }
  }

  public boolean getHaveWork() {
    return haveWork;
  }

  private synchronized void waitForWork()
  {
    try {
      while (!haveWork)
        wait();
    }
    catch (InterruptedException e) {
      System.out.println ("EventListener Exception: " + e);
    }
  }

}
