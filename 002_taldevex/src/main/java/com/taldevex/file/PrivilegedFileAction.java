/*
 * Packages one privileged call as a command object for FileUtils to pass to
 * AccessController.doPrivileged. Each constructor records an operation code plus only the fields
 * that operation reads, and run switches on the code to a private helper that makes a single
 * java.io, java.net or System call. Fields a constructor does not set stay null, zero or false, so
 * code and constructor must match: a helper reading an unset field fails with
 * NullPointerException. run hands back the helper's result as an Object, with primitive results
 * boxed, or null for operations that produce nothing and for codes without a case.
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
import java.security.PrivilegedExceptionAction;

/**
 * PrivilegedAction to perform privileged file actions
 */
class PrivilegedFileAction
        implements PrivilegedExceptionAction {
    /**
     * Starts at -1, which matches no case in run, but every constructor overwrites it.
     */
    private int operation = -1;
    private File file;
    private String mode;
    /**
     * Set only by the four-argument constructor; no helper reads it.
     */
    private int pageSize;
    private String fileName;
    private boolean append;
    private FilenameFilter filter;
    private File target;
    private TempFileUtil source;
    private String propertyKey;
    private String propertyValue;
    private ServerSocket serverSocket;
    private InetAddress address;
    private int port;

    /**
     * Codes 1 to 20 are file operations, 31 and 32 system properties, 41 to 43 network calls; the
     * values only have to be distinct and match the cases in run.
     */
    public static final int OP_RANDOM_ACCESS_FILE = 1;
    public static final int OP_LOG_FILE = 2;
    public static final int OP_PAGED_FILE = 3;
    public static final int OP_TOUCH_FILE = 4;
    public static final int OP_OUTPUT_STREAM = 5;
    public static final int OP_INPUT_STREAM = 6;
    public static final int OP_FILE_READER = 7;
    public static final int OP_RECORD_READER = 8;
    public static final int OP_DELETE_FILE = 9;
    public static final int OP_MAKE_DIRECTORIES = 10;
    public static final int OP_CAN_WRITE = 11;
    public static final int OP_LIST_NAMES = 12;
    public static final int OP_LIST_FILES = 13;
    public static final int OP_RENAME_FILE = 14;
    public static final int OP_FILE_EXISTS = 15;
    public static final int OP_IS_DIRECTORY = 16;
    public static final int OP_CREATE_NEW_FILE = 17;
    public static final int OP_UTIL_INPUT_STREAM = 18;
    public static final int OP_FILE_LENGTH = 19;
    public static final int OP_DATA_FILE = 20;

    public static final int OP_SET_PROPERTY = 31;
    public static final int OP_GET_PROPERTY = 32;

    public static final int OP_OPEN_SOCKET = 41;
    public static final int OP_ACCEPT_SOCKET = 42;

    public static final int OP_LOCAL_HOST = 43;

    public PrivilegedFileAction(int operation) {
        this.operation = operation;
    }

    public PrivilegedFileAction(int operation, File file) {
        this.operation = operation;
        this.file = file;
    }

    /**
     * Leaving file null here is what makes openOutputStream take the name-and-append branch.
     */
    public PrivilegedFileAction(int operation, String fileName,
                                boolean append) {
        this.operation = operation;
        this.fileName = fileName;
        this.append = append;
    }

    /**
     * Used by the random-access and data-file operations, whose helpers read file and mode.
     */
    public PrivilegedFileAction(int operation, File file, int pageSize,
                                String mode) {
        this.operation = operation;
        this.file = file;
        this.pageSize = pageSize;
        this.mode = mode;
    }

    /**
     * Used by the two listing operations; filter may be null, which keeps every entry.
     */
    public PrivilegedFileAction(int operation, File file, FilenameFilter filter) {
        this.operation = operation;
        this.file = file;
        this.filter = filter;
    }

    /**
     * file is the current path and target the new one for a rename.
     */
    public PrivilegedFileAction(int operation, File file, File target) {
        this.operation = operation;
        this.file = file;
        this.target = target;
    }

    /**
     * Only the record-reader operation reads source; file stays null.
     */
    public PrivilegedFileAction(int operation, TempFileUtil source) {
        this.operation = operation;
        this.source = source;
    }

    /**
     * For a get the value is null and unused; for a set both fields go to System.setProperty.
     */
    public PrivilegedFileAction(int operation, String key, String value) {
        this.operation = operation;
        propertyKey = key;
        propertyValue = value;
    }

    public PrivilegedFileAction(int operation, ServerSocket server) {
        this.operation = operation;
        serverSocket = server;
    }

    public PrivilegedFileAction(int operation, InetAddress addr, int port) {
        this.operation = operation;
        address = addr;
        this.port = port;
    }

    /**
     * @exception IOException I/O error
     */
    public Object run() throws IOException {
        // Stays null for the touch and set-property operations, which call helpers that return
        // nothing.
        Object result = null;
        switch (operation) {
            case OP_RANDOM_ACCESS_FILE:
                result = openRandomAccessFile();
                break;
            case OP_TOUCH_FILE:
                touchFile();
                break;
            case OP_OUTPUT_STREAM:
                result = openOutputStream();
                break;
            case OP_INPUT_STREAM:
                result = openInputStream();
                break;
            case OP_FILE_READER:
                result = openFileReader();
                break;
            case OP_RECORD_READER:
                result = openRecordReader();
                break;
            case OP_DELETE_FILE:
                result = deleteFile();
                break;
            case OP_MAKE_DIRECTORIES:
                result = makeDirectories();
                break;
            case OP_CAN_WRITE:
                result = canWrite();
                break;
            case OP_LIST_NAMES:
                result = listNames();
                break;
            case OP_LIST_FILES:
                result = listFiles();
                break;
            case OP_RENAME_FILE:
                result = renameFile();
                break;
            case OP_FILE_EXISTS:
                result = fileExists();
                break;
            case OP_IS_DIRECTORY:
                result = isDirectory();
                break;
            case OP_CREATE_NEW_FILE:
                result = createNewFile();
                break;
            case OP_UTIL_INPUT_STREAM:
                result = openUtilInputStream();
                break;
            case OP_FILE_LENGTH:
                result = fileLength();
                break;
            case OP_DATA_FILE:
                result = openDataFile();
                break;
            case OP_SET_PROPERTY:
                setSystemProperty();
                break;
            case OP_GET_PROPERTY:
                result = getSystemProperty();
                break;
            case OP_OPEN_SOCKET:
                result = openSocket();
                break;
            case OP_ACCEPT_SOCKET:
                result = acceptSocket();
                break;
            case OP_LOCAL_HOST:
                result = localHost();
                break;
        }
        return result;
    }

    private void touchFile() throws IOException {
        // FileOutputStream creates the file or truncates it, and closing at once keeps no handle
        // open.
        FileOutputStream fos = new FileOutputStream(file);
        fos.close();
    }

    private Object openOutputStream() throws IOException {
        // file is tested first, so an action built with a File ignores fileName and append, and a
        // named action needs file left null.
        if (file != null)
            return new FileOutputStream(file);
        else
            return new FileOutputStream(fileName, append);
    }

    private Object openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    private Boolean deleteFile() {
        return new Boolean(file.delete());
    }

    private Boolean makeDirectories() {
        return new Boolean(file.mkdirs());
    }

    private RandomAccessFile openRandomAccessFile() throws IOException {
        return new RandomAccessFile(file, mode);
    }

    private TempFileUtil openDataFile() throws IOException {
        return new TempFileUtil(file, mode);
    }

    private Boolean canWrite() {
        return new Boolean(file.canWrite());
    }

    private String[] listNames() {
        // The filter is applied by File.list to each name; the result is null if file is not a
        // directory.
        return file.list(filter);
    }

    private File[] listFiles() {
        return file.listFiles(filter);
    }

    private Boolean renameFile() {
        return new Boolean(file.renameTo(target));
    }

    private Boolean fileExists() {
        return new Boolean(file.exists());
    }

    private Boolean isDirectory() {
        return new Boolean(file.isDirectory());
    }

    private Object openFileReader() throws IOException {
        return new FileReader(file);
    }

    private Object openRecordReader() throws IOException {
        // Reads source, not file, so this operation needs the TempFileUtil constructor.
        return new ManagedFileInputStream(source);
    }

    private Object openUtilInputStream() throws IOException {
        return new utilFileInputStream(file);
    }

    private Object createNewFile() throws IOException {
        // Atomic create-if-absent; false when the file already exists.
        return new Boolean(file.createNewFile());
    }

    private Object fileLength() throws IOException {
        return new Long(file.length());
    }

    private void setSystemProperty() {
        // Changes the property for the whole JVM, not just for the caller.
        System.setProperty(propertyKey, propertyValue);
    }

    private String getSystemProperty() {
        return System.getProperty(propertyKey);
    }

    private Socket openSocket() throws IOException {
        return new Socket(address, port);
    }

    private Socket acceptSocket() throws IOException {
        // Waits for an incoming connection on the server socket held by this action.
        return serverSocket.accept();
    }

    private InetAddress localHost() throws IOException {
        return InetAddress.getLocalHost();
    }
}
