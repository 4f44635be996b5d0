/*
 * Collects the fixed values the performance monitor relies on: a gap-free run of index positions
 * from 0 to 23 for the fields of one statistics record, a default refresh interval, prefixes for
 * building resource keys, a shared label font, a default value width and the monitor's display
 * name. The interface has no public modifier, so only classes in this package can implement it or
 * refer to its fields.
 */
package com.taldevex.tools;

import java.awt.Font;

//constants for the performance monitor
interface MonitorConstants {

	/**
	 * Positions run without gaps from ID_IDX (0) to BASELINE_NAME_IDX (23), so a record needs
	 * BASELINE_NAME_IDX + 1 = 24 slots; inserting a new position in the middle shifts every later
	 * index.
	 */
	public static final int ID_IDX = 0;
	public static final int SNAPSHOT_TIME_IDX = 1;
	public static final int CACHE_LOGICAL_READS_IDX = 2;
	public static final int CACHE_PHYSICAL_READS_IDX = 3;
	public static final int CACHE_PHYSICAL_WRITES_IDX = 4;
	public static final int CACHE_MAX_COUNT_IDX = 5;
	public static final int SQLCACHING_REUSE_IDX = 6;
	public static final int SQLCACHING_COMPILATIONS_IDX = 7;
	public static final int SQLCACHING_MAX_COUNT_IDX = 8;
	public static final int LOCKS_ESCALATION_IDX = 9;
	public static final int LOCKS_CUMULATIVE_IDX = 10;
	public static final int LOCKS_WAIT_IDX = 11;
	public static final int LOCKS_DEADLOCK_IDX = 12;
	public static final int LOCKS_WAIT_TIME_IDX = 13;
	public static final int LOCKS_TIMEOUT_IDX = 14;
	public static final int LOCKS_CURRENT_IDX = 15;
	public static final int SORT_MAX_MEMORY_IDX = 16;
	public static final int SORT_MIN_MEMORY_IDX = 17;
	public static final int SORT_COUNT_IDX = 18;
	public static final int SORT_EXTERNAL_IDX = 19;
	public static final int HASH_MAX_MEMORY_IDX = 20;
	public static final int HASH_MIN_MEMORY_IDX = 21;
	public static final int HASH_COUNT_IDX = 22;
	public static final int BASELINE_NAME_IDX = 23;

	public static final long REFRESH_INTERVAL_DEFAULT = 5000;

	/**
	 * RES_MENU_ITEM_PREFIX itself starts with RES_MENU_PREFIX, so a key test on the shorter prefix
	 * alone also matches menu item keys.
	 */
	public static final String RES_MENU_PREFIX = "MENU_";
	public static final String RES_MENU_ITEM_PREFIX = "MENU_ITEM_";
	public static final String RES_LABEL_PREFIX = "LABEL_";
	public static final String RES_TITLE_PREFIX = "TITLE_";
	public static final String RES_BUTTON_PREFIX = "BUTTON_";

	/**
	 * Created once when the interface is initialized, and every user shares this one Font
	 * instance.
	 */
	public static final Font LABEL_TEXT_FONT = new Font("Courier new", Font.BOLD, 12);

	/**
	 * Passed as the width to TwoColumnPanel.setRightTexts, it turns a value such as "42" into
	 * eight spaces followed by "42"; longer values are left unpadded.
	 */
	public static final int VALUE_FORMAT_LENGTH_DEFAULT = 10;

	public static final String MONITOR_NAME = "Performance Monitor";

} // eof MonitorConstants.java
