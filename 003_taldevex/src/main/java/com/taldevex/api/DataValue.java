/*
 * Base for every value kind in this package, holding an ordinal, a tag, a value object and a size,
 * and sorting by ordinal. Subclasses report their kind through getType and free what they own in
 * release. The two protected helpers read a whole byte stream or character reader into memory.
 * They can check the count against an expected length, depending on the current session's
 * settings, and then store the size and the value. Subclass constructors pass null here and call a
 * helper afterwards.
 */
package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.sort.sortISortable;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public abstract class DataValue implements sortISortable, ValueType {

    // positional ordering
    private int ordinal;

    // the tag
    private int tag;

    /**
     * Subclasses set this to a String, Integer, byte array, File, Reader or InputStream; getType
     * tells the caller which cast applies.
     */
    private Object value;

    // the size of the value (bytes or characters)
    private int size;

    // whether the value is a temporary file that is deleted on release
    private boolean done = false;

    public DataValue(int ordinal, int tag, Object value) {
        this.ordinal = ordinal;
        this.tag = tag;
        this.value = value;
    }

    // get the actual stored value object
    public Object getValue() {
        return value;
    }

    // get the tag value
    public int getTag() {
        return tag;
    }

    // return whether the value is a temporary file owned by this object
    public boolean getDone() {
        return done;
    }

    public int getSize() {
        return size;
    }

    // get the ordinal value
    public int getOrdinal() {
        return ordinal;
    }

    // setters
    public void setValue(Object val) {
        value = val;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Orders by ordinal alone by subtracting: ordinals 3 and 5 give -2, so 3 sorts first; the
     * argument must be a DataValue or the cast fails.
     */
    public int compareTo(Object otherObject) throws dbexcpException {

        return getOrdinal() - ((DataValue) otherObject).getOrdinal();
    }

    // return the type of the value
    public abstract int getType();

    protected void setDone(boolean done) {
        this.done = done;
    }

    public abstract void release();

    /**
     * Drains the stream in 1024-byte chunks until read returns -1, then stores the raw bytes or,
     * when isString is set, a String decoded with the given encoding or the platform default. The
     * stream is not closed here, and any I/O failure, including an unknown encoding name, becomes
     * dbexcpException 82001.
     */
    protected void readStream(
        InputStream inputStream,
        int len,
        boolean isString,
        String encoding)
        throws dbexcpException {

        byte byteBuffer[] = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        // This local shadows the field and reaches it only through setSize below.
        int size = 0;
        try {

            for (;;) {
                int sizeRead = inputStream.read(byteBuffer, 0, byteBuffer.length);

                if (sizeRead == -1) {
                    break;
                }
                baos.write(byteBuffer, 0, sizeRead);
                size += sizeRead;
            }

            // validate the length if needed
            if (sessionManager.getCurrentSession().getSettings().isLengthCheckEnabled()) {
                // With checking on, the count must equal len exactly: 1500 bytes against len 1024
                // raises 25231 with 1500, " > ", 1024, and 900 bytes raises it with " < ".
                if (size > len) {
                    throw new dbexcpException(
                        25231,
                        new Object[] {
                            new Integer(size), " > ", new Integer(len)});
                }
                else if (size < len) {
                    throw new dbexcpException(
                        25231,
                        new Object[] {
                            new Integer(size), " < ", new Integer(len)});
                }
            }
            setSize(size);

            if (isString) {
                if (encoding != null) {
                    // assume we have a useful encoding.
                    setValue(new String(baos.toByteArray(), 0, size, encoding));
                } else {
                    setValue(new String(baos.toByteArray(), 0, size));
                }
            } else {
                setValue(baos.toByteArray());
            }

        } catch (IOException e) {
            throw new dbexcpException(
                82001,
                e.toString());
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Character counterpart of readStream: it reads in 1024-char chunks, checks the character
     * count against len the same way but with error 25232, and stores a String, leaving the reader
     * open.
     */
    protected void readReader(Reader reader, int len) throws dbexcpException {

        char charBuffer[] = new char[1024];
        CharArrayWriter caw = new CharArrayWriter(1024);
        int size = 0;
        try {

            for (;;) {
                int sizeRead = reader.read(charBuffer, 0, charBuffer.length);

                if (sizeRead == -1) {
                    break;
                }

                caw.write(charBuffer, 0, sizeRead);

                size += sizeRead;
            }

            // validate the length if needed
            if (sessionManager.getCurrentSession().getSettings().isLengthCheckEnabled()) {
                if (size < len) {
                    throw new dbexcpException(
                        25232,
                        new Object[] {
                            new Integer(size), " < ", new Integer(len)});
                }
                else if (size > len) {
                    throw new dbexcpException(
                        25232,
                        new Object[] {
                            new Integer(size), " > ", new Integer(len)});
                }
            }
            setSize(size);
            setValue(caw.toString());

        } catch (IOException e) {
            throw new dbexcpException(
                82001,
                e.toString());
        } finally {
            if (caw != null) {
                caw.close();
            }
        }
    }
}
