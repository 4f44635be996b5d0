package com.taldevex.cache;

/**
 * Defines constants used by the file system
 *
 */

public interface FileConstants
{

    /** 
     * Level zero
     */
    int LEVEL_NONE  = 0;

    /**
     * Level one
     */
    int LEVEL_ONE   = 1;

    /**
     * Level two
     */
    int LEVEL_TWO   = 2;

    /**
     * Data file extension
     */
    String DATA_FILE_EXT    = ".dbn";

    /**
     * Write log extension
     */
    String WRITE_LOG_EXT    = ".wl";

    /** 
     * WAL log extension
     */
    String WAL_EXT          = ".wal";

    /**
     * Temp file extension
     */
    String TEMP_FILE_EXT    = ".tmp";

    /**
     * Lock file extension
     */
    String LOCK_FILE_EXT    = ".lck";

    /**
     * Control file extension
     */
    String CONTROL_FILE_EXT = ".ctl";

}
