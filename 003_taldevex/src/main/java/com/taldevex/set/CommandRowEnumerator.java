package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.WhereClause;
import com.taldevex.dbexcp.dbexcpException;

/**
CommandRowEnumerator yields a single row, and only while the command reports
its condition as valid.
*/

public class CommandRowEnumerator implements collxnIEnumerator {
  private WhereClause cursorCmd;
  private boolean hasNext = true;

  public CommandRowEnumerator(WhereClause whereCmd) {
    cursorCmd = whereCmd;
  }

  public void reset() {
    hasNext = true;
  }

  /**
   * The single row is available only until nextElement is called and only while every condition of
   * the command holds.
   */
  public boolean hasMoreElements() throws dbexcpException {
    return hasNext && cursorCmd.allValid();
  }

  public Object nextElement() {
    hasNext = false;
    return null;
  }

  public void releaseResources() {
  }
}
