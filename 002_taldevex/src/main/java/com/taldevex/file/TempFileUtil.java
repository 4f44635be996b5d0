package com.taldevex.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A temporary file opened for the streams that read it (ManagedFileInputStream).
 * Each reader acquires it and releases it when closed; when the last one
 * releases it, the file is closed and deleted. The static methods make a new
 * temporary file and open a stream to fill it.
 */
public class TempFileUtil extends RandomAccessFile
{
    private File file;
    private int count = 0;

    public TempFileUtil(File file, String mode) throws IOException
    {
        super(file, mode);
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    public synchronized void acquire()
    {
        count++;
    }

    public synchronized void release() throws IOException
    {
        count--;
        if (count <= 0) {
            close();
            FileUtils.deleteFile(file);
        }
    }

    /**
     * Makes a new, empty temporary file whose name starts with prefix, in the
     * given directory, or in the system's temporary directory when it is null.
     */
    public static File createTempFile(String prefix, String directory) throws IOException
    {
        File dir = directory == null ? null : new File(directory);
        return File.createTempFile(prefix, ".tmp", dir);
    }

    public static FileOutputStream openOutputStream(File file) throws IOException
    {
        return FileUtils.openOutputStream(file);
    }
}
