/*
 * Runs a background daemon loop that sleeps until woken, then calls WalManager.flushToDisk for its
 * database. A failed flush is recorded as the database's fatal error and reported, and the loop
 * keeps going. requestShutdown sets the flag and wakes the thread, and the loop checks the flag
 * only after a flush pass.
 */
package com.taldevex.wal;

import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

/**
 * Internal use only.<br>
 * A thread used to serialize and write log buffers to
 * the file system.
 */
public class LogWriter extends Thread {
  private boolean wakeSignal = false;
  private boolean shutdownRequested = false;

  private WalManager walManager;
  private database database;

  LogWriter(WalManager wal, database database) {
    walManager = wal;
    this.database = database;
    // As a daemon, this thread does not keep the JVM running on its own.
    setDaemon(true);
  }

  public void run() {
    while (true) {
      awaitWakeSignal();

      try {
        walManager.flushToDisk(database);
      } catch (dbexcpException ex) {
        walManager.setFatalError(ex);

        sessionManager.printErrorInfo("walWriter: ", ex);

        String[] strings = { "walWriter error, db is shutdown" };
        sessionManager.printErrorInfo(new dbexcpException(25000,
            strings).toString());
      }

      // The check comes after the flush, so a shutdown request still triggers one final
      // flushToDisk pass.
      if (isShutdown())
        return;
    }
  }

  public synchronized boolean isShutdown() {
    return shutdownRequested;
  }

  public synchronized void wakeWriter() {
    wakeSignal = true;

    notifyAll();
  }

  public synchronized void requestShutdown() {
    shutdownRequested = true;

    wakeWriter();
  }

  private synchronized void awaitWakeSignal() {
    try {
      // Waiting in a loop guards against spurious wakeups, and clearing the flag afterwards means
      // several wakeWriter calls made before a pass collapse into one flush.
      while (!wakeSignal) {
        wait();
      }

      wakeSignal = false;
    } catch (InterruptedException ex) {
      System.out.println("walWriter Exception: " + ex);
    }
  }
}
