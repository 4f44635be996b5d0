/*
 * Represents a position in the write-ahead log as a file number plus a byte offset within that
 * file. LSNs order by file number first, then by offset. They compare and hash by both fields and
 * are written as two ints.
 */
package com.taldevex.wal;

import com.taldevex.dbexcp.dbexcpException;

import java.io.DataOutputStream;
import java.io.IOException;

public class walLSN {

    int m_FileNumber;
    int m_BytesOffset;

    public walLSN(int fileNumber, int bytesOffset) {
        m_FileNumber = fileNumber;
        m_BytesOffset = bytesOffset;
    }
    
    public walLSN() {
        // Both parts start at -1 until they are set through the setters.
        this(-1, -1);
    }

    public int compareTo(walLSN compareTarget) {
        // The offset is consulted only when the file numbers match, so 2:500 against 3:10 gives -1
        // because file 2 precedes file 3.
        if(m_FileNumber == compareTarget.m_FileNumber) {
            if(m_BytesOffset == compareTarget.m_BytesOffset)
                return 0;
            else if(m_BytesOffset < compareTarget.m_BytesOffset)
                return -1;
            else
                return 1;
        } else {
            if(m_FileNumber < compareTarget.m_FileNumber)
                return -1;
            else
                return 1;
        }
    }

    // Two ints: file number and bytes offset
    public static int getLength() {
        // Must stay in step with writeToDisk, which writes two 4-byte ints.
        return 8;
    }

    public int getFileNumber() {
        return m_FileNumber;
    }

    public int getBytesOffset() {
        return m_BytesOffset;
    }

    public void setFileNumber(int fileNumber) {
        m_FileNumber = fileNumber;
    }

    public void setBytesOffset(int bytesOffset) {
        m_BytesOffset = bytesOffset;
    }

    public void writeToDisk(DataOutputStream out) throws dbexcpException {
        try {
            out.writeInt(m_FileNumber);
            out.writeInt(m_BytesOffset);
        } catch (java.io.IOException ioe) {
            throw new dbexcpException(dbexcpException.dbexcpLogMgrError, ioe.toString());
        }
    }

    public boolean equals(Object obj) {
        if (obj != null && obj instanceof walLSN) {
            walLSN other = (walLSN) obj;

            return (this.m_FileNumber == other.m_FileNumber && this.m_BytesOffset == other.m_BytesOffset);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Equal LSNs have equal products, so this agrees with equals; for example, 2:5 and 5:2
        // both hash to 10.
        return m_FileNumber * m_BytesOffset;
    }

    public String toString() {
        // Printed as file:offset, for example 3:128.
        return (new StringBuffer()).append(m_FileNumber).append(":").append(m_BytesOffset).toString();
    }
}
