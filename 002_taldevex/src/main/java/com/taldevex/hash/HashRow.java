package com.taldevex.hash;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Represents a row to be inserted into the hash table.  The values are
// held as an array of BufferPages and may also be packed into a byte array.

public class HashRow {

    // The values in a HashRow
    BufferPage[] values = null;

    // The row values, packed as a byte array
    byte[] bytes = null;

    public HashRow(int nValues) {
        this.values = new BufferPage[nValues];
        this.bytes = null;
    }

    // Clear cached byte[] value
    public void clearBytes() {
        // Drops the packed form so that getSizeInBytes and writeTo no longer include it.
        this.bytes = null;
    }

    // Set the value at the specified index
    public void setValue(BufferPage value, int index) {
        this.values[index] = value;
    }

    // Get the value at the specified index
    public BufferPage getValue(int index) {
        return this.values[index];
    }

    // Get the number of values in the HashRow
    public int getSize() {
        return this.values.length;
    }

    // Write contents to a stream
    public void writeTo(DataOutputStream dos) throws IOException {
        // Write out bytes
        if (this.bytes != null) {
            // Layout: a presence flag, then a length and the packed bytes, then the value count
            // and each BufferPage.
            dos.writeBoolean(true);
            dos.writeInt(this.bytes.length);
            dos.write(this.bytes);
        }
        else {
            dos.writeBoolean(false);
        }

        // Write out BufferPages
        int nValues = this.values.length;
        dos.writeInt(nValues);
        BufferPage value;
        for (int ii = 0; ii < nValues; ++ii) {
            value = this.values[ii];
            // A flag is written before each page that tells whether the page has a buffer.
            dos.writeBoolean(value.getBuffer() != null);
            value.writeTo(dos);
        }
    }

    // Fill contents from a stream
    public void readFrom(DataInputStream dis) throws IOException {
        // Read in bytes
        BufferPage value;
        // Fields must be read in the same order writeTo wrote them.
        if (dis.readBoolean()) {
            this.bytes = new byte[dis.readInt()];
            // readFully keeps reading until the array is filled.
            dis.readFully(this.bytes);
        }
        else {
            this.bytes = null;
        }

        // Read in BufferPages
        int nValues = dis.readInt();
        this.values = new BufferPage[nValues];
        for (int ii = 0; ii < nValues; ++ii) {
            value = new BufferPage();
            dis.readBoolean();
            value.readFrom(dis);
            this.values[ii] = value;
        }
    }

    // Unpack this HashRow's values
    public void unpackValues(collxnVector values) throws dbexcpException {
        // Check for rows with no packed values
        if (this.bytes == null) {
            // A row that was never packed adds nothing to the vector.
            return;
        }

        // Wrap the packed bytes in a BufferPage
        BufferPage valueTemp = null;
        BufferPage row = new BufferPage(this.bytes);

        // Use a reader to read the Buffer Pages
        BufferReader reader = new BufferReader(row);

        // For each buffer in the stream
        while (reader.available() > 0) {
            // Each packed value is a flag byte (1 means SQL null) followed by the page written by
            // writeBufferPage.
            boolean isNull = (reader.readByte() == 1);
            // Get the value
            valueTemp = reader.readBufferPage();
            valueTemp.setNull(isNull);
            values.addElement(valueTemp);
        }
    }

    // Pack this HashRow's values into a byte array
    public void packValues(collxnVector values) throws dbexcpException {
        // Compute the total length needed to
        // store all the Buffer pages

        BufferWriter writer = null;
        int val_len = 0;
        int total_len = 0;

        BufferPage val;
        for (int i = 0; i < values.size(); i++) {
            val = (BufferPage)values.elementAt(i);
            // Each value needs its data size, plus the size of its length prefix, plus one byte
            // for the null flag. The array must be sized exactly, because unpackValues reads until
            // no bytes are left.
            val_len = val.getSize();
            val_len += BufferPage.sizeOfLength(val_len + 1);
            ++val_len; // amt for the null flag
            total_len += val_len;
        }

        this.bytes = new byte[total_len];

        // Create and write the byte array
        BufferPage tempVal = new BufferPage(this.bytes);

        writer = new BufferWriter(tempVal);

        for (int i = 0; i < values.size(); i++) {
            val = (BufferPage)values.elementAt(i);
            // The flag byte is written before each page, which is the order unpackValues expects.
            writer.writeByte(val.isNull() ? (byte)1 : (byte)0);
            writer.writeBufferPage(val);
        }
    }

    // Equality tests on vector of values
    public boolean equals(Object other) {
        // A non-HashRow argument throws ClassCastException rather than returning false.
        return valuesEqual((HashRow)other);
    }

    public boolean valuesEqual(HashRow other) {
        try {
            BufferPage valOther;
            BufferPage valThis;

            int nValues = this.values.length;
            if (nValues != other.getSize()) {
                return false;
            }
    
            // Compare values
            for (int ii = 0; ii < nValues; ++ii) {
                valThis = this.values[ii];
                valOther = other.getValue(ii);
                // The values must compare equal position by position; a length mismatch was
                // already ruled out above.
                if (valThis.compareTo(valOther) != 0) {
                    return false;
                }
            }
    
            return true;
        }
        /**
         * @internal This catch clause is here because of equals method.
         */
        catch (dbexcpException e) {
            // A failed comparison counts as not equal, because equals cannot throw
            // dbexcpException.
            return false;
        }
    }

    public int hashCode() {
        // Each value's hash is seeded with the previous result, so the same values in a different
        // order usually hash differently.
        int hashval = 0;
        int offset = 0;
        BufferPage val;

        // For each buffer in the stream
        for (int i = 0; i < this.values.length; i++) {
            val = (BufferPage)this.values[i];
            try {
                // If getLength fails, the previous value's length is reused.
                offset = val.getLength();
            }
            catch (dbexcpException e) {
            }
            hashval = JenkinsHash.hash(val.getData(), 
                                       val.getOffset(), 
                                       offset, 
                                       hashval);
        }

        return hashval;
    }

    // Compute the total size of this row in bytes
    public int getSizeInBytes() {
        // Adds the logical sizes of the pages plus the packed copy, if one is held.
        int nrvalues = 0;
        BufferPage val;

        int size = 0;

        // For each buffer in the stream
        nrvalues = this.values.length;
        for (int i = 0; i < nrvalues; i++) {
            val = (BufferPage)this.values[i];
            size += val.getSize();
        }

        // Add the bytes that compose this row
        if (this.bytes != null) {
            size += this.bytes.length;
        }

        return size;
    }
}
