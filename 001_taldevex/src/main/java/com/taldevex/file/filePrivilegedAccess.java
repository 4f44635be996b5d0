package com.taldevex.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File operations of the engine run as privileged actions, so that an installed security manager
 * checks the engine's permissions and not those of every caller. The work is done by FileUtils.
 */
public class filePrivilegedAccess
{
    public static boolean exists(File file) throws IOException
    {
        return FileUtils.fileExists(file);
    }

    /**
     * Returns false when the file was not deleted, for example because it did not exist.
     */
    public static boolean delete(File file) throws IOException
    {
        return FileUtils.deleteFile(file);
    }

    public static FileOutputStream createOutputStream(File file) throws IOException
    {
        return FileUtils.openOutputStream(file);
    }

    /**
     * Creates the file (or truncates it), which fails when it cannot be written there.
     */
    public static void testFile(File file) throws IOException
    {
        FileUtils.touchFile(file);
    }
}
