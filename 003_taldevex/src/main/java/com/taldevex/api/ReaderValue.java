/*
 * Character-data value that either keeps the caller's Reader or, in streaming mode 4, copies it
 * into a temporary file and keeps the File instead. In the file case the object owns the file and
 * marks it done, so release deletes it. Either way release clears the value.
 */
package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileDeleter;
import com.taldevex.file.TempFileFactory;
import com.taldevex.session.sessionManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class ReaderValue extends DataValue implements dbexcpConstants {

    public ReaderValue(
        int ordinal,
        int tag,
        Reader reader,
        int size,
        int streamingMode)
        throws dbexcpException {

        super(ordinal, tag, null);

        if (reader != null) {

            try {

                // Mode 4 reads the reader fully now; any other mode stores the reader itself
                // without reading it.
                if (streamingMode == 4) { // temp file

                    if (getDone()) {
                        File file = (File) getValue();
                        if (file != null) {
                            FileDeleter.delete(
                                file);
                        }
                    }

                    setValue(writeReaderToTempFile(reader, size));
                    setDone(true);
                } else {
                    setValue(reader);
                }
            } catch (IOException e) {
                throw new dbexcpException(
                    82001,
                    e.toString());
            }

            // The caller's figure is recorded rather than a measured one; in mode 4 the optional
            // length check has already matched it.
            setSize(size);

        }
    }

    public Object getFile() {
        return getValue();
    }

    public int getType() {
        return ValueType.TYPE_READER_FILE;
    }

    /**
     * Deletes the file only when this object created it, ignores an IOException from the delete,
     * and clears the value in every case.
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
     * Copies the reader into a new temp file encoded as UTF-8. The count checked against len is of
     * characters read, not bytes written, so multibyte text passes when its character count
     * matches. On a mismatch the file is deleted before 25232 is thrown.
     */
    private File writeReaderToTempFile(Reader inputReader, int len)
        throws IOException, dbexcpException {

        File tempFile = null;
        tempFile = TempFileFactory.createTempFile("api");

        FileOutputStream fos = TempFileFactory.openOutputStream(tempFile);
        Writer writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));

        char buf[] = new char[1024];
        int size = 0;
        int n;

        while (true) {

            n = inputReader.read(buf, 0, buf.length);
            if (n == -1) {
                break;
            }
            writer.write(buf, 0, n);
            size += n;
        }
        writer.close();
        fos.close();

        // validate the length if needed
        if (sessionManager.getCurrentSession().getSettings().isLengthCheckEnabled()) {

            // are we too long?
            if (size > len) {
                FileDeleter.delete(tempFile);
                throw new dbexcpException(
                    25232,
                    new Object[] {
                        new Integer(size), " > ", new Integer(len)});
            } else if (size < len) {
                FileDeleter.delete(tempFile);
                throw new dbexcpException(
                    25232,
                    new Object[] {
                        new Integer(size), " < ", new Integer(len)});

            }
        }

        return tempFile;
    }
}
