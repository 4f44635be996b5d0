/*
 * Position kinds used in row directory keys and counters, plus the no-value result.
 */
package com.taldevex.table;

public interface RowDirectoryConstants {
    public static final int KIND_PRIMARY = 1;
    public static final int KIND_SECONDARY = 2;
    public static final int KIND_SECONDARY_ALIAS = 2;
    public static final int NO_VALUE = -1;
}
