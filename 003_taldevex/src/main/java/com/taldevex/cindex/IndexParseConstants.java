package com.taldevex.cindex;

/**
* IndexParseConstants is used as repository of all common
* constants used by the index ddl.
*
*/

public interface IndexParseConstants
{
  /**
   * These order values match the 1 and 0 documented in IndexColumn.
   */
  public static final int ASCENDING_ORDER = 1;
  public static final int DESCENDING_ORDER = 0;
  public static final int DEFAULT_INDEX_TYPE = 11;
  public static final int ALTER_INDEX_TYPE = 12;
  /**
   * findMatchingIndex compares kinds by size, so the order of these values matters.
   */
  public static final int UNIQUE_INDEX_KIND = 1;
  public static final int PRIMARY_INDEX_KIND = 2;
  public static final int NORMAL_INDEX_KIND = 4;
  public static final double DEFAULT_FILL_FACTOR = 0.75;
}
