package com.taldevex.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetAddress;

/**
 * File system access for the engine: testing, listing and deleting files,
 * creating directories and opening streams on files. Every access goes through
 * here, so a failed operation reaches the caller as an IOException.
 */
public class FileDeleter {

    /**
     * Delete the given file. Return true if the delete succeeded.
     */
    public static boolean delete(File file) throws IOException {
        return file.delete();
    }

    /**
     * Return true if the given file exists.
     */
    public static boolean exists(File file) throws IOException {
        return file.exists();
    }

    /**
     * Return true if the given file is a directory.
     */
    public static boolean isDirectory(File file) throws IOException {
        return file.isDirectory();
    }

    /**
     * Create the directory and any missing parent directories.
     */
    public static boolean mkdirs(File file) throws IOException {
        return file.mkdirs();
    }

    /**
     * Return the names in the directory that the filter accepts, or null if the
     * directory cannot be read.
     */
    public static String[] list(File dir, FilenameFilter filter) throws IOException {
        return dir.list(filter);
    }

    /**
     * Return the length of the file in bytes.
     */
    public static long length(File file) throws IOException {
        return file.length();
    }

    /**
     * Open an input stream on the file.
     */
    public static FileInputStream openInputStream(File file) throws IOException {
        return new FileInputStream(file);
    }

    /**
     * Open an output stream on the file, creating or truncating it.
     */
    public static FileOutputStream openOutputStream(File file) throws IOException {
        return new FileOutputStream(file);
    }

    /**
     * Return the address of the local host.
     */
    public static InetAddress getLocalHost() throws IOException {
        return InetAddress.getLocalHost();
    }
}
