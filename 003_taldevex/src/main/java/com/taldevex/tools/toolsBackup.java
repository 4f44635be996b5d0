package com.taldevex.tools;

/**
 * A class named to BACKUP or RESTORE implements this interface; the command
 * creates it with its default constructor and hands it the parameter string.
 */
public interface toolsBackup {

    /**
     * Copy the database files.
     *
     * @param fileNames  the files to copy, or null
     * @param parameters the parameter string given to the command
     */
    public void copyDatabaseFiles(String[] fileNames, String parameters)
        throws Exception;
}
