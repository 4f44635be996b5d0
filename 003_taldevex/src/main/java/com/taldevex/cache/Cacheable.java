package com.taldevex.cache;

/**
* To support cacheManager, the elements in cache must be 
* aware of the mode under which the pages are written or read, 
* and as well, the file prefix pattern. 
*
*/
public interface Cacheable 
{
        /**
         * Modes passed through CachePage.serialize to PageHeader.ensureCapacity.
         */
        public final static int MODE_READ = 0;
        public final static int MODE_WRITE = 1;
        public final static int MODE_UPDATE_TYPE = 2;    

        /**
         * FileSet.closeAll deletes files whose names end in ".tmp", the same text as TEMP_EXT.
         */
        public final static String DATA_FILE_EXT = ".dbn";
        public final static String WRITE_LOG_EXT = ".wl";
        public final static String WAL_EXT = ".wal";
        public final static String TEMP_EXT = ".tmp";
        public final static String LOCK_EXT = ".lck";
}
