package com.taldevex.table;

/**
 * Shared integer constants for table states and a -1 not-found marker.
 */
public interface TableConstants
{
  public static final int STATE_ONE = 1;
  public static final int STATE_TWO = 2;
  public static final int STATE_TWO_ALT = 2;
  public static final int NOT_FOUND = -1;
}
