package com.taldevex.wal;

/**
* This class holds constants that are used by the Write Ahead Logging system
* for pointbase engine.
*/
public interface walConstants {

    /**
    * Log Record Types
    */
    public static final byte WAL_LOG_TYPE_ADD = 1;
    /**
     * Type codes are byte constants, so a new code must fit the byte range (up to 127) and must
     * not reuse a value already listed here.
     */
    public static final byte WAL_LOG_TYPE_DELETE = 2;
    public static final byte WAL_LOG_TYPE_UPDATE = 3;
    public static final byte WAL_LOG_TYPE_INCDEC = 4;
    public static final byte WAL_LOG_TYPE_COMPENSATION = 5;
    public static final byte WAL_LOG_TYPE_SAVEPOINT = 6;
    public static final byte WAL_LOG_TYPE_COMMIT = 7;
    public static final byte WAL_LOG_TYPE_ROLLBACK = 8;
    public static final byte WAL_LOG_TYPE_SPACE = 9;
    public static final byte WAL_LOG_TYPE_PAGESPLIT = 10;
    public static final byte WAL_LOG_TYPE_PAGESPLIT_NP = 11;
    public static final byte WAL_LOG_TYPE_PAGEALLOCATE = 12;
    public static final byte WAL_LOG_TYPE_ROWHDRMOD = 13; 
    public static final byte WAL_LOG_TYPE_ROWHDRPAGEMOD = 14; 
    public static final byte WAL_LOG_TYPE_BEGINCHECKPOINT = 15;
    public static final byte WAL_LOG_TYPE_ENDCHECKPOINT = 16;
    public static final byte WAL_LOG_TYPE_CHECKPOINT = 17;
    public static final byte WAL_LOG_TYPE_ROLLBACKEND = 18;
    public static final byte WAL_LOG_TYPE_PAGEFLAGS = 19; 
    public static final byte WAL_LOG_TYPE_CPMOD = 20; 
    public static final byte WAL_LOG_TYPE_DEFERFPCHAIN = 21; 
    public static final byte WAL_LOG_TYPE_DUMMYCLR = 22; 
    public static final byte WAL_LOG_TYPE_ALLOCATEDPAGEID = 23; 
    public static final byte WAL_LOG_TYPE_DEFERFP = 24; 
    public static final byte WAL_LOG_TYPE_BTREEHDR = 25;
    public static final byte WAL_LOG_TYPE_DATALOGOFF = 26;
    public static final byte WAL_LOG_TYPE_BEGIN_INCLUDE = 27; 
    public static final byte WAL_LOG_TYPE_END_INCLUDE = 28; 
    public static final byte WAL_LOG_TYPE_BEGINPREPARE = 29; 
    public static final byte WAL_LOG_TYPE_PREPARE = 30; 
    public static final byte WAL_LOG_TYPE_ENDPREPARE = 31; 
    /**
     * Max number of log records to store in memory.
     */
    public static final int WAL_MAX_IN_MEMORY_LOG_RECORDS = 512;

    /**
     * Max number of bytes log file can grow upto.
     */
    public static final int WAL_MAX_BYTES_IN_ONE_LOG_FILE = (10*1024); //10kb
    
    /**
    * Log Record Categories.
    */
    public static final byte WAL_REDO = 1;
    /**
     * Category codes are a separate number space from the type codes above: 1 is WAL_REDO here but
     * WAL_LOG_TYPE_ADD there, so the meaning depends on which field the byte came from.
     */
    public static final byte WAL_UNDO = 2;
    public static final byte WAL_REDOUNDO = 3;
    public static final byte WAL_CLR = 4;
    public static final byte WAL_END = 5;
    /**
     * Categories do not line up with the log class codes below: checkpoint is category 6 but class
     * 5, while replication is 7 in both.
     */
    public static final byte WAL_CHECKPOINT = 6;
    public static final byte WAL_REPLICATION = 7;
    
    /**
     * Base Log Record Type
     */
    public static final byte BASE_LOG_CLASS = 1;

    /**
     * Table Base Log Record Classes.
     */
    public static final byte TABLE_LOG_CLASS = 2;

    /**
     * Btree Index Log Record Classes.
     */
    public static final byte BTREE_LOG_CLASS = 3;

    /**
    * Space Management Log Record Classes
    */
    public static final byte SPACE_LOG_CLASS = 4;
    
    /**
    * Checkpoint Log Record Class
    */
    public static final byte CHECKPOINT_LOG_CLASS = 5;
    
    /**
    * Transaction Log Record Class
    */
    public static final byte TRANSXN_LOG_CLASS = 6;
    
    /**
    * Replication Log Record Class
    */
    public static final byte REPLICATION_LOG_CLASS = 7;
}
