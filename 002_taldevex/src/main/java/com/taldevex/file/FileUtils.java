/*
 * Runs file, system-property and socket operations inside AccessController.doPrivileged, so they
 * are checked against this code's own permissions rather than those of every caller on the stack.
 * Each public method builds a PrivilegedFileAction holding an operation code and the arguments
 * that operation reads, passes it to doPrivileged, and casts the returned Object to the type it
 * expects, unboxing Boolean and Long results. A checked exception thrown inside the action arrives
 * wrapped in PrivilegedActionException and is unwrapped and rethrown as IOException. The methods
 * share no state, build a fresh action per call, and can be called in any order.
 */
package com.taldevex.file;

import com.taldevex.util.utilFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.AccessController;
import java.security.PrivilegedActionException;

/**
 * Privileged file system access methods
 */
public class FileUtils {

    /**
     * Create the file, or truncate it if it already exists
     *
     * @param file file to create
     */
    public static void touchFile(File file) throws IOException {
        try {
            // The action returns null for this operation, so nothing is read back; the work is
            // opening a FileOutputStream, which creates the file or cuts existing content to zero
            // bytes, and closing it at once.
            AccessController.doPrivileged(
                    new PrivilegedFileAction(
                            PrivilegedFileAction.OP_TOUCH_FILE,
                            file));
        } catch (PrivilegedActionException ex) {
            // The cast holds because PrivilegedFileAction.run declares only IOException, so any
            // checked exception wrapped here is an IOException; unchecked ones such as
            // SecurityException or NullPointerException leave doPrivileged unwrapped and skip this
            // catch.
            throw (IOException) ex.getException();
        }
    }

    /**
     * Delete the given file.  Return true if the delete succeeded and
     * false otherwise
     *
     * @param file file to delete
     */
    public static boolean deleteFile(File file) throws IOException {
        try {
            Boolean value = (Boolean)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_DELETE_FILE,
                                    file));
            // The flag comes from File.delete, so a missing file or a directory that still has
            // entries gives false rather than an exception.
            return value.booleanValue();
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    /**
     * Creates the directory and any missing parents through File.mkdirs; false means nothing was
     * created, which also happens when the directory already exists.
     */
    public static boolean makeDirectories(File file) throws IOException {
        try {
            Boolean value = (Boolean)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_MAKE_DIRECTORIES,
                                    file));
            return value.booleanValue();
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    /**
     * Open a FileOutputStream on this file
     *
     * @param file file to open
     */
    public static FileOutputStream openOutputStream(File file)
            throws IOException {
        try {
            // The File constructor leaves fileName null and the action takes its file branch,
            // which opens without append, so existing content is replaced; the caller owns the
            // stream and must close it.
            FileOutputStream fos = (FileOutputStream)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_OUTPUT_STREAM,
                                    file));
            return fos;
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    /**
     * Open a FileOutputStream on this file
     *
     * @param fileName name of file to open
     */
    public static FileOutputStream openNamedOutputStream(String fileName, boolean append)
            throws IOException {
        try {
            // Uses the same operation code as openOutputStream, but this constructor leaves the
            // file field null, so the action falls through to the name-and-append branch; append
            // true adds to the end, false truncates the file first.
            FileOutputStream fos = (FileOutputStream)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_OUTPUT_STREAM,
                                    fileName, append));
            return fos;
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    /**
     * Open a FileInputStream on this file
     *
     * @param file the file to open
     */
    public static FileInputStream openInputStream(File file)
            throws IOException {
        try {
            // A missing file or a directory gives FileNotFoundException, an IOException; the
            // caller must close the returned stream.
            FileInputStream fis = (FileInputStream)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_INPUT_STREAM,
                                    file));
            return fis;
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    /**
     * Opens a character reader that decodes with the platform default charset; the caller must
     * close it.
     */
    public static FileReader openFileReader(File file)
            throws IOException {
        try {
            FileReader fis = (FileReader)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_FILE_READER,
                                    file));
            return fis;
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    public static RandomAccessFile openRandomAccessFile(File file, String mode)
            throws IOException {
        try {
            // The -1 lands in pageSize, which the random-access branch never reads; mode goes to
            // RandomAccessFile, where a value other than "r", "rw", "rws" or "rwd" throws
            // IllegalArgumentException, which is unchecked and escapes without passing through the
            // catch.
            RandomAccessFile rf = (RandomAccessFile)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_RANDOM_ACCESS_FILE,
                                    file, -1, mode));
            return rf;
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    /**
     * As with the random-access opener, mode travels in the mode field and the -1 page size is
     * ignored.
     */
    public static TempFileUtil openDataFile(File file, String mode)
            throws IOException {
        try {
            // The TempFileUtil is built from file and mode inside the action, so whatever its
            // constructor does runs under this code's permissions.
            TempFileUtil rf = (TempFileUtil)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_DATA_FILE,
                                    file, -1, mode));
            return rf;
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    /**
     * Determine if this File can be written.
     *
     * @param file file to check.
     */
    public static boolean canWrite(File file)
            throws IOException {
        try {
            // File.canWrite gives false for a file that does not exist, not only for one that is
            // read-only.
            Boolean value = (Boolean)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_CAN_WRITE, file));
            return value.booleanValue();
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    /**
     * Returns an array of Strings naming the files and directories in the
     * directory denoted by the File object <CODE>fileObject</CODE> that
     * satisfy the specified filter <CODE>filterObject</CODE>.
     */
    public static String[] listNames(File fileObject, FilenameFilter filterObject)
            throws IOException {
        try {
            // File.list returns null instead of throwing when fileObject is not a directory or the
            // listing fails, so callers must check for null; a null filter accepts every name.
            return (String[])
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_LIST_NAMES,
                                    fileObject, filterObject));
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    /**
     * Returns an array of File objects naming the files and directories in the
     * directory denoted by the File object <CODE>fileObject</CODE> that
     * satisfy the specified filter <CODE>filterObject</CODE>.
     */
    public static File[] listFiles(File fileObject, FilenameFilter filterObject)
            throws IOException {
        try {
            // As with listNames, a null array means fileObject is not a listable directory, and a
            // null filter keeps every entry.
            return (File[])
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_LIST_FILES,
                                    fileObject, filterObject));
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    /**
     * Renames the File object <CODE>fileObject</CODE> with the File object <CODE>fileRenameObject</CODE>.
     */
    public static boolean renameFile(File fileObject, File fileRenameObject)
            throws IOException {
        try {
            // File.renameTo reports failure as false rather than throwing; whether it can replace
            // an existing target or move across file systems depends on the platform.
            Boolean value = (Boolean)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_RENAME_FILE,
                                    fileObject,
                                    fileRenameObject));
            return value.booleanValue();
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    /**
     * Returns true if the File object <CODE>fileObject</CODE> exists.
     */
    public static boolean fileExists(File fileObject)
            throws IOException {
        try {
            // The result is read fresh from the file system on each call, so it can change between
            // this check and a later open.
            Boolean value = (Boolean)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_FILE_EXISTS,
                                    fileObject));
            return value.booleanValue();
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    /**
     * Same as fileExists.
     */
    public static boolean exists(File fileObject)
            throws IOException {
        // Adds no behaviour: it returns exactly what fileExists returns, exceptions included.
        return fileExists(fileObject);
    }

    /**
     * Returns true if the File object <CODE>fileObject</CODE> is a directory.
     */
    public static boolean isDirectory(File fileObject)
            throws IOException {
        try {
            // False both for a plain file and for a path that does not exist.
            Boolean value = (Boolean)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_IS_DIRECTORY,
                                    fileObject));
            return value.booleanValue();
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    /**
     * This takes an already opened TempFileUtil rather than a File, and the reader is built from it
     * inside the privileged block.
     */
    public static ManagedFileInputStream openRecordReader(TempFileUtil f)
            throws IOException {
        try {
            // This is the only method using the TempFileUtil constructor, which sets the action's
            // source field and leaves its file field null.
            ManagedFileInputStream rf = (ManagedFileInputStream)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_RECORD_READER, f));
            return rf;
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    /**
     * The utilFileInputStream is built from the file inside the privileged block; the caller owns
     * the returned stream.
     */
    public static utilFileInputStream openUtilInputStream(File file)
            throws IOException {
        try {
            utilFileInputStream rf = (utilFileInputStream)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_UTIL_INPUT_STREAM, file));
            return rf;
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    public static boolean createNewFile(File fileObject)
            throws IOException {
        try {
            // File.createNewFile creates the file only if it is absent, as one atomic step, and
            // returns false if it already exists; a missing parent directory gives IOException.
            Boolean value = (Boolean)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_CREATE_NEW_FILE,
                                    fileObject));
            return value.booleanValue();
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    public static long fileLength(File fileObject)
            throws IOException {
        try {
            // File.length gives 0 for a file that does not exist, so 0 alone cannot tell an empty
            // file from a missing one.
            Long value = (Long)
                    AccessController.doPrivileged(
                            new PrivilegedFileAction(
                                    PrivilegedFileAction.OP_FILE_LENGTH,
                                    fileObject));
            return value.longValue();
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    public static void setSystemProperty(String key, String value)
            throws IOException {
        try {
            // The action returns null here; System.setProperty throws NullPointerException for a
            // null key or value, which is unchecked and leaves doPrivileged unwrapped.
            AccessController.doPrivileged(
                    new PrivilegedFileAction(
                            PrivilegedFileAction.OP_SET_PROPERTY, key, value));
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    public static String getSystemProperty(String key)
            throws IOException {
        try {
            // Passing null as the value selects the (int, String, String) constructor, since null
            // cannot convert to the boolean of the (int, String, boolean) one; the result is null
            // when the property is not set.
            return (String) AccessController.doPrivileged(
                    new PrivilegedFileAction(
                            PrivilegedFileAction.OP_GET_PROPERTY, key, null));
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    public static Socket openSocket(InetAddress addr, int port)
            throws IOException {
        try {
            // The Socket constructor connects before returning, so this blocks until the
            // connection is made or fails; the caller must close the socket.
            return (Socket) AccessController.doPrivileged(
                    new PrivilegedFileAction(
                            PrivilegedFileAction.OP_OPEN_SOCKET, addr, port));
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    public static Socket acceptSocket(ServerSocket ss)
            throws IOException {
        try {
            // Blocks until a client connects to ss, or until its timeout, if one is set, expires
            // with an exception.
            return (Socket) AccessController.doPrivileged(
                    new PrivilegedFileAction(
                            PrivilegedFileAction.OP_ACCEPT_SOCKET, ss));
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    public static InetAddress localHost()
            throws IOException {
        try {
            // A host name that cannot be resolved raises UnknownHostException, a subclass of
            // IOException, so the cast in the catch still holds.
            return (InetAddress) AccessController.doPrivileged(
                    new PrivilegedFileAction(
                            PrivilegedFileAction.OP_LOCAL_HOST));
        } catch (PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }
}
