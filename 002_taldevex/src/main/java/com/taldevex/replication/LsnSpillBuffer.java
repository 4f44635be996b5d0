package com.taldevex.replication;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileUtils;
import com.taldevex.wal.WalPosition;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This is a element buffer for spilling log records
 */
public class LsnSpillBuffer {

/**
 * The number of elements in one arraylist
 */
private int capacity = 512;

/**
 * This stores all the elements till the array has to be spilled
 * Note that the newest element is at index zero
 */
private collxnVector buffer = null;

/**
 * The file to which elements are spilled
 */
private File spillFile = null;

/**
 * Mode
 */
private boolean readMode = false;

/**
 * The iterator for read
 */
private collxnIEnumerator readIterator = null;

/**
 * Stream
 */
private java.io.RandomAccessFile spillStream = null;

/**
 * Position of data elements
 */
private long writeOffset = -1;

/**
 * The number of bytes in one block
 */
private long blockBytes = -1;

/**
 * The MT list spill buffer, the capacity of each sub list
 * and the spill file that was created
 */
public LsnSpillBuffer(int size,
                      File spillFile) {
    // capacity is also the block size. The buffer never holds more than capacity LSNs.
    this.capacity = size;
    // Create the vector
    this.buffer = new collxnVector(size);
    this.spillFile = spillFile;
    try {
        // A leftover file of the same name is removed, and a failure to delete it is ignored.
        FileUtils.deleteFile(this.spillFile);
    } catch (java.io.IOException ioe) {
    }
}

/**
 * Add the LSN into the array
 */
public void addLsn(WalPosition lsn)
    throws dbexcpException {
    // After finishWriting, added LSNs are dropped.
    if (! this.readMode) {
        // Look if the array is exhausted
        if (buffer.size() < capacity) {
            // Add to the front of the buffer
            buffer.insertElementAt(lsn, 0);
        } else {
            // Spill to file
            spillToFile();
            // Insert
            buffer.insertElementAt(lsn, 0);
        }
    }
}

/**
 * This denotes that writing has finished, change mode
 * and reading can start off with iterating the buffer
 */
public void finishWriting()
    throws dbexcpException {
    // Reading starts with the in-memory tail, newest first, and then goes through the file blocks
    // from last to first. The whole sequence therefore comes out newest first.
    this.readMode = true;
    this.readIterator = this.buffer.elements();
}

/**
 * Pulls out the next element
 */
public WalPosition nextLsn()
    throws dbexcpException {
    // This from the memory
    if (this.readIterator.hasMoreElements())
        return (WalPosition)
            this.readIterator.nextElement();
    // This from the disk
    this.loadFromFile();
    if (this.readIterator.hasMoreElements())
        return (WalPosition)
            this.readIterator.nextElement();
    // Null once memory and every spilled block are used up, or when nothing was spilled.
    return null;
}

/**
 * Closes and deletes the spill file
 */
public void close()
    throws dbexcpException {
    try {
        // If the file exists and is open
        if (this.spillStream != null) {
            // Close
            this.spillStream.close();
            this.spillStream = null;
            // delete the file
            try {
                // The file is deleted only if something was spilled, and a failed delete is
                // ignored.
                FileUtils.deleteFile(spillFile);
            } catch (java.io.IOException ioe) {
            }
            this.spillFile = null;
        }
    } catch (IOException ioe) {
        throw new dbexcpException(
            75000,
            ioe.toString());
    }
}

/**
 * A test program
 */
public static void main(String[] args)
    throws Exception {
    // With capacity 5, the 13 LSNs fill two blocks and leave 3 in memory. They print as 13, 12,
    // 11, then 10 down to 6, then 5 down to 1.
    LsnSpillBuffer test =
        new LsnSpillBuffer(5, new java.io.File("test.tmp"));
    test.addLsn(new WalPosition(1, 1000));
    test.addLsn(new WalPosition(2, 2000));
    test.addLsn(new WalPosition(3, 3000));
    test.addLsn(new WalPosition(4, 4000));
    test.addLsn(new WalPosition(5, 5000));
    test.addLsn(new WalPosition(6, 6000));
    test.addLsn(new WalPosition(7, 7000));
    test.addLsn(new WalPosition(8, 8000));
    test.addLsn(new WalPosition(9, 9000));
    test.addLsn(new WalPosition(10, 10000));
    test.addLsn(new WalPosition(11, 11000));
    test.addLsn(new WalPosition(12, 12000));
    test.addLsn(new WalPosition(13, 13000));
    System.out.println("Stopping add...");
    test.finishWriting();
    WalPosition lsn = null;
    while ((lsn = test.nextLsn()) != null) {
        System.out.println("NextLSN = " + lsn);
    }
}

/**
 * Writes the buffered block to the file
 */
private void spillToFile()
    throws dbexcpException {
    try {
        // Open the file on the first spill
        if (this.spillStream == null) {
            this.spillStream =
                FileUtils.openRandomAccessFile(
                    spillFile, "rw");
            writeOffset = 0;
        }
        // Spill the elements to the file
        for (int i = 0; i < capacity; i++) {
            // Spilling simple integers here!
            WalPosition lsn = (WalPosition)
                buffer.elementAt(i);
            // Each LSN takes two ints (8 bytes), so a block is 8 * capacity bytes, e.g. 40 for
            // capacity 5.
            this.spillStream.writeInt(lsn.getRow());
            this.spillStream.writeInt(lsn.getCol());
        }
        // Clear the buffer
        this.buffer.removeAllElements();
        // Set the position
        if (blockBytes == -1) {
            // The block length is measured after the first block. Each later block moves
            // writeOffset to its own start, so writeOffset marks the last block written.
            this.blockBytes =
                (this.spillStream.getFilePointer() -
                 writeOffset);
        } else
            this.writeOffset += blockBytes;
    } catch (IOException ioe) {
        throw new dbexcpException(
            75000,
            ioe.toString());
    }
}

/**
 * Reads the last written block back from the file
 */
private void loadFromFile()
    throws dbexcpException {
    try {
        // Nothing was spilled or all blocks were read
        if (this.spillStream == null) {
            return;
        }
        if (writeOffset < 0) {
            return;
        }
        // Reads one block at writeOffset and then steps back one block. An offset below 0 ends the
        // reading.
        this.spillStream.seek(writeOffset);
        // Clear the buffer
        this.buffer.removeAllElements();
        // Read the elements from the file
        for (int i = 0; i < capacity; i++) {
            // Spilling simple integers here!
            int row = this.spillStream.readInt();
            int col = this.spillStream.readInt();
            WalPosition lsn =
                new WalPosition(row, col);
            buffer.addElement(lsn);
        }
        // Set the position
        writeOffset -= blockBytes;
        this.readIterator = this.buffer.elements();
    } catch (IOException ioe) {
        throw new dbexcpException(
            75000,
            ioe.toString());
    }
}

}
