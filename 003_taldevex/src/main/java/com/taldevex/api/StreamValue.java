/*
 * Binary-data value that either keeps the caller's InputStream or, when streamType is 4, copies it
 * into a temporary file and keeps that File. A copied file is owned by the object and flagged
 * done, so release deletes it. Release also clears the value in both modes.
 */
package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileDeleter;
import com.taldevex.file.TempFileFactory;
import com.taldevex.net.netLengthedInputStream;
import com.taldevex.session.sessionManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamValue extends DataValue implements dbexcpConstants {

    public StreamValue(
        int ordinal,
        int tag,
        InputStream stream,
        int size,
        int streamType)
        throws dbexcpException {

        super(ordinal, tag, null);

        if (stream != null) {

            try {

                if (streamType == 4) { // temp file

                    if (getDone()) {
                        File file = (File) getValue();
                        if (file != null) {
                            FileDeleter.delete(
                                file);
                        }
                    }

                    File tempFile = writeToTempFile(stream, size);

                    // After the copy, a netLengthedInputStream is closed here; any other stream is
                    // left open for its owner.
                    if (stream instanceof netLengthedInputStream) {
                        stream.close();
                    }
                    setValue(tempFile);
                    setDone(true);

                } else {
                    setValue(stream);
                }
            } catch (IOException e) {
                throw new dbexcpException(
                    82001,
                    e.toString());
            }

            // Records the caller's size; in the temp-file path the optional length check has
            // already matched it against the bytes copied.
            setSize(size);

        }
    }

    public Object getFile() {
        return getValue();
    }

    public int getType() {
        return ValueType.TYPE_FILE;
    }

    /**
     * Only a file this object created is deleted; an IOException from the delete is ignored, and
     * the value is cleared either way.
     */
    public void release() {

        if (getDone()) {

            File file = (File) getValue();
            if (file != null) {
                try {
                    FileDeleter.delete(file);
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        setValue(null);
    }

    /**
     * Copies the stream through a buffered output into a new temp file, counting bytes, and closes
     * it before the check so the file is complete. With checking on, a count other than len
     * deletes the file and throws 25231; for example, 2048 bytes against len 2000 reports 2048 >
     * 2000.
     */
    private File writeToTempFile(InputStream stream, int len)
        throws IOException, dbexcpException {
        File tempFile = null;

        tempFile = TempFileFactory.createTempFile("api");
        OutputStream os =
            new BufferedOutputStream(TempFileFactory.openOutputStream(tempFile));

        byte buf[] = new byte[1024];
        int size = 0;
        int n;

        while (true) {

            n = stream.read(buf, 0, buf.length);
            if (n == -1) {
                break;
            }
            os.write(buf, 0, n);
            size += n;
        }

        os.close();

        // validate the length if needed
        if (sessionManager.getCurrentSession().getSettings().isLengthCheckEnabled()) {

            // are we too long?
            if (size > len) {
                FileDeleter.delete(tempFile);
                throw new dbexcpException(
                    25231,
                    new Object[] {
                        new Integer(size), " > ", new Integer(len)});
            } else if (size < len) {
                FileDeleter.delete(tempFile);
                throw new dbexcpException(
                    25231,
                    new Object[] {
                        new Integer(size), " < ", new Integer(len)});
            }
        }

        return tempFile;
    }
}
