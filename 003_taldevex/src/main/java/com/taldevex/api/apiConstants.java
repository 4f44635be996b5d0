package com.taldevex.api;

/**
 * Constants for the kinds of values held by a DataValue.
 * @see IntegerValue
 * @see StringValue
 */
public interface apiConstants {

    /**
     * The value is of type String.
     */
    public final static int TYPE_STRING      = 1;

    /**
     * The value is of type File.  StreamValue implements this type.
     * @see StreamValue
     */
    public final static int TYPE_FILE        = 2;

    /**
     * The value is of type Byte Array.
     */
    public final static int TYPE_BYTES       = 3;

    /**
     * The value is of type Integer.
     */
    public final static int TYPE_INTEGER     = 4;

    /**
     * The value is of type Reader.
     */
    public final static int TYPE_READER_FILE = 5;
}
