package com.taldevex.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * File operations of the engine run as privileged actions, so that an installed security manager
 * checks the engine's permissions and not those of every caller. Only checked IOExceptions come
 * out of the actions; they are passed on unwrapped.
 */
public class filePrivilegedAccess
{
    public static boolean exists(final File file) throws IOException
    {
        return ((Boolean)run(new PrivilegedExceptionAction() {
            public Object run() {
                return Boolean.valueOf(file.exists());
            }
        })).booleanValue();
    }

    /**
     * Returns false when the file was not deleted, for example because it did not exist.
     */
    public static boolean delete(final File file) throws IOException
    {
        return ((Boolean)run(new PrivilegedExceptionAction() {
            public Object run() {
                return Boolean.valueOf(file.delete());
            }
        })).booleanValue();
    }

    public static FileOutputStream createOutputStream(final File file) throws IOException
    {
        return (FileOutputStream)run(new PrivilegedExceptionAction() {
            public Object run() throws IOException {
                return new FileOutputStream(file);
            }
        });
    }

    /**
     * Creates the file (or truncates it), which fails when it cannot be written there.
     */
    public static void testFile(final File file) throws IOException
    {
        run(new PrivilegedExceptionAction() {
            public Object run() throws IOException {
                new RandomAccessFile(file, "rw").close();
                return null;
            }
        });
    }

    private static Object run(PrivilegedExceptionAction action) throws IOException
    {
        try
        {
            return AccessController.doPrivileged(action);
        }
        catch (PrivilegedActionException ex)
        {
            throw (IOException)ex.getException();
        }
    }
}
