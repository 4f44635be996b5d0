/*
 * Integer codes for the UniSync command kinds, numbered consecutively from 0 to 8, for classes
 * that implement or reference this interface.
 */
package com.taldevex.unisynccmds;

/**
 * This class contains the constants specific to UniSync Commands
 */
public interface unisynccmdsConstants {

    public static final int SNAPSHOT_COMMAND = 0;	
    public static final int UPDATE_COMMAND = 1;
    public static final int GETLASTLSN_COMMAND = 2;
    public static final int SETEARLIESTLSN_COMMAND = 3;
    public static final int LOGMARKER_COMMAND = 4;
    public static final int NEWSNAPSHOT_COMMAND = 5;
    public static final int NEWUPDATE_COMMAND = 6;
    public static final int TRANSACTION_NAME_COMMAND = 7;
    public static final int JOINSNAPSHOT_COMMAND = 8;
    
}
