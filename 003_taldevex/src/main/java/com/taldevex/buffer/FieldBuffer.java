/*
 * Views a single field inside a larger byte range. A free field has byte 0 set to zero and stores
 * its total length as a compact short from byte 1. A used field begins with a compact length of
 * its value. loadField moves the view onto the field at an offset and sets the view's length to
 * that field's extent. detach splits one field into two, and format marks bytes as free. Every
 * skip is also added to usedBytes, so getOffset reports how far the view has moved.
 */
package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

/**
* FieldBuffer is a buffer over a single field, which is either free
* or holds a length-prefixed value.
*
*
*/
public class FieldBuffer extends ValueBuffer implements BufferConstants
{
        /**
         * Running total of skip distances, assigned directly by loadField, and returned by
         * getOffset.
         */
        private int usedBytes = 0;

        /**
        * FieldBuffer as byte[] with a given starting offset and for a given
        * length.
        */
        public FieldBuffer(byte[] copyFrom, int s, int len) 
                throws dbexcpException 
        {
                super(copyFrom, s, len);
        }

        public FieldBuffer() 
        {
        }

        public ValueBuffer detach(int length, int mode) throws dbexcpException 
        {
                ValueBuffer bufDelta = null;

                // A field that already has the requested length has nothing to split off, so null
                // is returned.
                if (length == getLength()) 
                {
                        return null;
                }

                if (mode == 2) 
                {
                    // format the bytes past length in place; nothing is returned
                    skip(length);
                    format();
                    skip(-length);
                } 
                else 
                {
                    // Worked example: a 30-byte field detached to 10. The first 20 bytes are
                    // formatted as a free field and returned as a clone, the view then moves 20
                    // bytes forward, and the next step leaves it holding the last 10 bytes.
                    int remainingBytes = getLength() - length;
                    setLength(remainingBytes);
                    format();
                    bufDelta = cloneRange();
                    skip(remainingBytes);
                }

                setLength(length);

                return bufDelta;
        }

        public void format() 
        {
                // A zero marker byte makes isFree true, and the compact length at byte 1 is the
                // value that loadField reads back as the free field's extent.
                setByte(0, (byte) 0);
                writeCompactShort(1, (short) getLength());
        }

        public short getFreeLength() 
        {
                int l = getLength();
                // The result is the field length minus the prefix width that sizeOfLength gives
                // for l - 1.
                return (short) (l - ValueBuffer.sizeOfLength(l - 1));
        }

        public int getOffset() 
        {
                return usedBytes;
        }

        public boolean isValidFor(int n) 
        {
                // The field must be free and at least n bytes long, but not exactly n + 1. For
                // example, n = 8 accepts lengths 8 and 10 but rejects 9.
                return isFree() && getLength() >= n && getLength() != n + 1;
        }

        public boolean isFree() 
        {
                return getByte(0) == 0;
        }

        /**
        * Tracks the total distance skipped.
        */
        public void skip(int n) throws NullPointerException 
        {
                // usedBytes is updated before delegating, so negative skips are subtracted from
                // the total too.
                usedBytes += n;
                super.skip(n);
        }

        void mergeFree(FieldBuffer free) 
        {

                if (isFree() && free != null && free.isFree()) 
                {
                        // This only happens when both this field and the non-null neighbour are
                        // free. The start moves back by the neighbour's length, and format
                        // rewrites the free header from there.
                        skip(-free.getLength());
                        format();
                }
        }

        /**
        * Position this buffer on the field at the given offset and set its
        * length to the length of that field.
        */
        public void loadField(int offset) throws dbexcpException 
        {
                String msg = null;

                // usedBytes is assigned, not added to, so getOffset reports exactly offset
                // whatever skips came before.
                super.skip(offset);
                usedBytes = offset;

                int tupleLength;

                if (isFree()) 
                {
                        tupleLength = getCompactShort(1);
                        // A free field whose recorded length is 0 is rejected with error 25033
                        // before any length check is made.
                        if (tupleLength == 0) 
                        {
                                msg = "bufferField: invalid field - a free field has a length of 0";
                                dbexcpException e = new dbexcpException(25033, msg);
                                sessionManager.getSessionManager().printErrorInfo(msg, e);
                                throw e;
                        }
                } 
                else 
                {
                        short  l = getCompactShort(0);
                        // A used field's extent is the value length plus the width of its own
                        // length prefix.
                        tupleLength = l + sizeOfLength(l);
                }

                // The field may not reach past the current view. The error message records the
                // free flag, the prefix value, the computed length and the length available.
                if (tupleLength > getLength()) 
                {
                        String tmpStr = 
                                new StringBuffer().append(
					"bufferField: invalid field -  Free Field ").append(isFree()).append(
                                        " ").append(getCompactShort(0)).append(" ").append(tupleLength).append(" > ").append(getLength()).toString();
                        msg = tmpStr;

                        dbexcpException e = new dbexcpException(25033, msg);
                        sessionManager.getSessionManager().printErrorInfo(msg, e);
                        throw e;
                }
                setLength(tupleLength);
        }
}
