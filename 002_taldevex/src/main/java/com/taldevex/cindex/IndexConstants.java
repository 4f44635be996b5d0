/*
 * Holds the codes shared by the index parser and the command: sort orders, index modes, flag
 * values and the 0.75 fill factor.
 */
package com.taldevex.cindex;

public interface IndexConstants {

    public static final int ORDER_ASC = 1;
    public static final int ORDER_DESC = 0;

    public static final int TYPE_INDEX = 11;
    public static final int TYPE_INDEX_SORTED = 12;

    public static final int FLAG_UNIQUE = 1;
    public static final int FLAG_CLUSTERED = 2;
    public static final int FLAG_PRIMARY = 4;

    public static final double FILL_FACTOR = 0.75;
}
