package com.taldevex.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File system access for the engine: testing files, creating directories and
 * opening streams on files. Every access goes through here, so a failed
 * operation reaches the caller as an IOException.
 */
public class FileDeleter {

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
}
