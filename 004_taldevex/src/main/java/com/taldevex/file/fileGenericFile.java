package com.taldevex.file;

import com.taldevex.dbga.dbgaProperties;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file of the engine opened for random access; the database file and the temporary files
 * extend it. Its static helpers give the database home directory and the names of the files in
 * it: the lower-cased base name followed by the extension.
 */
public class fileGenericFile extends RandomAccessFile
{
    /**
     * Opens the file in the mode of java.io.RandomAccessFile ("r", "rw", ...).
     */
    public fileGenericFile(File file, String mode) throws IOException
    {
        super(file, mode);
    }

    /**
     * The database home directory of the global properties.
     */
    public static File getHomeDir()
    {
        return getHomeDir(dbgaProperties.getPropertiesDatabaseHome());
    }

    /**
     * The directory of the path; the current directory when no path is given.
     */
    public static File getHomeDir(String dirPath)
    {
        if (dirPath == null || dirPath.length() == 0)
        {
            dirPath = ".";
        }
        return new File(dirPath);
    }

    /**
     * The file of the base name, lower-cased, with the extension, in the database home directory.
     */
    public static File constructFile(String baseName, String extension)
    {
        return new File(getHomeDir(), baseName.toLowerCase() + extension);
    }
}
