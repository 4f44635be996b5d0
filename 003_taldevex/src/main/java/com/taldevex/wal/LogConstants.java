/*
 * Defines the shared byte codes and size limits of the WAL layer, and WalManager implements this
 * interface so it can use the names unqualified. LogBuffer sizes its record vector from
 * BUFFER_RECORD_LIMIT, and WalManager.appendLogRecord wakes the writer thread and blocks once the
 * active buffer holds that many records. The record-type, operation and state groups each number
 * their codes from 1 upward, so the same byte value appears in several groups.
 */
package com.taldevex.wal;

/**
 * Internal use only.<br>
 * Defines static attribute for logger
 * subclasses.
 */
public interface LogConstants
{
    /**
     * Record-type codes run from 1 to 36, so each fits in a single signed byte without wrapping.
     */
    public static final byte LOG_RECORD_TYPE_1 = 1;
    public static final byte LOG_RECORD_TYPE_2 = 2;
    public static final byte LOG_RECORD_TYPE_3 = 3;
    public static final byte LOG_RECORD_TYPE_4 = 4;
    public static final byte LOG_RECORD_TYPE_5 = 5;
    public static final byte LOG_RECORD_TYPE_6 = 6;
    public static final byte LOG_RECORD_TYPE_7 = 7;
    public static final byte LOG_RECORD_TYPE_8 = 8;
    public static final byte LOG_RECORD_TYPE_9 = 9;
    public static final byte LOG_RECORD_TYPE_10 = 10;
    public static final byte LOG_RECORD_TYPE_11 = 11;
    public static final byte LOG_RECORD_TYPE_12 = 12;
    public static final byte LOG_RECORD_TYPE_13 = 13;
    public static final byte LOG_RECORD_TYPE_14 = 14;
    public static final byte LOG_RECORD_TYPE_15 = 15;
    public static final byte LOG_RECORD_TYPE_16 = 16;
    public static final byte LOG_RECORD_TYPE_17 = 17;
    public static final byte LOG_RECORD_TYPE_18 = 18;
    public static final byte LOG_RECORD_TYPE_19 = 19;
    public static final byte LOG_RECORD_TYPE_20 = 20;
    public static final byte LOG_RECORD_TYPE_21 = 21;
    public static final byte LOG_RECORD_TYPE_22 = 22;
    public static final byte LOG_RECORD_TYPE_23 = 23;
    public static final byte LOG_RECORD_TYPE_24 = 24;
    public static final byte LOG_RECORD_TYPE_25 = 25;
    public static final byte LOG_RECORD_TYPE_26 = 26;
    public static final byte LOG_RECORD_TYPE_27 = 27;
    public static final byte LOG_RECORD_TYPE_28 = 28;
    public static final byte LOG_RECORD_TYPE_29 = 29;
    public static final byte LOG_RECORD_TYPE_30 = 30;
    public static final byte LOG_RECORD_TYPE_31 = 31;
    public static final byte LOG_RECORD_TYPE_32 = 32;
    public static final byte LOG_RECORD_TYPE_33 = 33;
    public static final byte LOG_RECORD_TYPE_34 = 34;
    public static final byte LOG_RECORD_TYPE_35 = 35;
    public static final byte LOG_RECORD_TYPE_36 = 36;

    // Limits for a single log buffer
    public static final int BUFFER_RECORD_LIMIT = 512;
    /**
     * 10240 bytes is 10 × 1024, a separate figure from the 65536-byte write buffer that LogFile
     * keeps per file.
     */
    public static final int BUFFER_BYTE_LIMIT = 10240;

    /**
     * Operation codes 1 to 9 overlap the record-type values, so a byte value names a constant only
     * together with the field it is read from.
     */
    public static final byte LOG_OP_1 = 1;
    public static final byte LOG_OP_2 = 2;
    public static final byte LOG_OP_3 = 3;
    public static final byte LOG_OP_4 = 4;
    public static final byte LOG_OP_5 = 5;
    public static final byte LOG_OP_6 = 6;
    public static final byte LOG_OP_7 = 7;
    public static final byte LOG_OP_8 = 8;
    public static final byte LOG_OP_9 = 9;

    /**
     * State codes 1 to 7 are a third numbering that also starts at 1.
     */
    public static final byte LOG_STATE_1 = 1;
    public static final byte LOG_STATE_2 = 2;
    public static final byte LOG_STATE_3 = 3;
    public static final byte LOG_STATE_4 = 4;
    public static final byte LOG_STATE_5 = 5;
    public static final byte LOG_STATE_6 = 6;
    public static final byte LOG_STATE_7 = 7;
}
