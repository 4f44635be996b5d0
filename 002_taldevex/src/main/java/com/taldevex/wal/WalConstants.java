/*
 * Holds byte codes and buffer sizes shared by the write-ahead log package. WalManager implements
 * this interface, so it and its subclasses use these names without qualification. The interface
 * has no methods, and as interface fields every value is implicitly public, static and final.
 */
package com.taldevex.wal;

public interface WalConstants
{
    /**
     * Thirty-eight log type codes follow, one per constant, numbered 1 to 38, all within the byte
     * range.
     */
    public static final byte LOG_TYPE_1 = 1;
    public static final byte LOG_TYPE_2 = 2;
    public static final byte LOG_TYPE_3 = 3;
    public static final byte LOG_TYPE_4 = 4;
    public static final byte LOG_TYPE_5 = 5;
    public static final byte LOG_TYPE_6 = 6;
    public static final byte LOG_TYPE_7 = 7;
    public static final byte LOG_TYPE_8 = 8;
    public static final byte LOG_TYPE_9 = 9;
    public static final byte LOG_TYPE_10 = 10;
    public static final byte LOG_TYPE_11 = 11;
    public static final byte LOG_TYPE_12 = 12;
    public static final byte LOG_TYPE_13 = 13;
    public static final byte LOG_TYPE_14 = 14;
    public static final byte LOG_TYPE_15 = 15;
    public static final byte LOG_TYPE_16 = 16;
    public static final byte LOG_TYPE_17 = 17;
    public static final byte LOG_TYPE_18 = 18;
    public static final byte LOG_TYPE_19 = 19;
    public static final byte LOG_TYPE_20 = 20;
    public static final byte LOG_TYPE_21 = 21;
    public static final byte LOG_TYPE_22 = 22;
    public static final byte LOG_TYPE_23 = 23;
    public static final byte LOG_TYPE_24 = 24;
    public static final byte LOG_TYPE_25 = 25;
    public static final byte LOG_TYPE_26 = 26;
    public static final byte LOG_TYPE_27 = 27;
    public static final byte LOG_TYPE_28 = 28;
    public static final byte LOG_TYPE_29 = 29;
    public static final byte LOG_TYPE_30 = 30;
    public static final byte LOG_TYPE_31 = 31;
    public static final byte LOG_TYPE_32 = 32;
    public static final byte LOG_TYPE_33 = 33;
    public static final byte LOG_TYPE_34 = 34;
    public static final byte LOG_TYPE_35 = 35;
    public static final byte LOG_TYPE_36 = 36;
    public static final byte LOG_TYPE_37 = 37;
    public static final byte LOG_TYPE_38 = 38;
    /**
     * WalManager.getBufferSize returns the literal 1024 and sizes its entries array and writeQueue
     * range with literals rather than this name, so a change here does not reach those places.
     */
    public static final int BUFFER_SIZE = 1024;
    /**
     * Ten times BUFFER_SIZE.
     */
    public static final int LARGE_BUFFER_SIZE = 10240;
    /**
     * SUB_TYPE_1 to SUB_TYPE_9 carry the values 1 to 9.
     */
    public static final byte SUB_TYPE_1 = 1;
    public static final byte SUB_TYPE_2 = 2;
    public static final byte SUB_TYPE_3 = 3;
    public static final byte SUB_TYPE_4 = 4;
    public static final byte SUB_TYPE_5 = 5;
    public static final byte SUB_TYPE_6 = 6;
    public static final byte SUB_TYPE_7 = 7;
    public static final byte SUB_TYPE_8 = 8;
    public static final byte SUB_TYPE_9 = 9;
    /**
     * From here the values restart: SUB_TYPE_10 to SUB_TYPE_16 carry 1 to 7, the same bytes as
     * SUB_TYPE_1 to SUB_TYPE_7, so a stored byte alone cannot tell these pairs apart.
     */
    public static final byte SUB_TYPE_10 = 1;
    public static final byte SUB_TYPE_11 = 2;
    public static final byte SUB_TYPE_12 = 3;
    public static final byte SUB_TYPE_13 = 4;
    public static final byte SUB_TYPE_14 = 5;
    public static final byte SUB_TYPE_15 = 6;
    public static final byte SUB_TYPE_16 = 7;
}
