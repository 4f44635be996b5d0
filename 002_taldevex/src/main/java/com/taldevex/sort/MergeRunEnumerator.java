package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileUtils;
import com.taldevex.session.sessionManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.Collator;

/**
 * This class enumerates sorted rows, either from memory or by merging
 * the sorted run files spilled to disk.
 */
class MergeRunEnumerator implements collxnIEnumerator {

    /** The rows kept in memory; enumerated when no run files exist.
     */
    collxnVector memoryVector;

    /** The current record of each run file.  A null entry marks a
     *  run that has been taken from and not yet refilled.
     */
    SortRecord[]              		currentRecords          = null;

    /**
     * One stream per run file, same index as currentRecords. A stream is closed when its run is
     * used up.
     */
    DataInputStream[] 			streams            = null;


    /** This is a sequential count of all items returned by nextElement()
     *  during the lifetime of the MergeRun.
     */
    long                      position;

    /** The number of rows to return when reading from run files.
     */
    long                      limit;

    /**
     * Is the class name for the SortRecord.
     */
    String sorterClassName;

    /**
     * Collator used for comparisons.
     */
    Collator collator;


    /**
     * Create a new MergeRun that merges all the file up to the limit
     * specified.
     *
     * @param whichFiles The sorted files that require merging.
     * @param limit The number of elements to read in the file.
     */
    MergeRunEnumerator(collxnVector whichFiles,
		       collxnVector vec,
		       long limit,
		       String sorterClassName,
		       Collator collator)
	throws dbexcpException
    {
	memoryVector = vec;
	position     = 0;
	this.limit    = limit;

        this.sorterClassName = sorterClassName;
        this.collator = collator;

	// Open each sorted file for reading.
	try {
	    streams = new DataInputStream[whichFiles.size()];

	    for (int i = 0; i < whichFiles.size(); i++) {
		FileInputStream ris = FileUtils.openInputStream(
				      (File)whichFiles.elementAt(i));
		DataInputStream bis = new DataInputStream(
                    new BufferedInputStream(ris, 4096));
		streams[i] = bis;
	    }

	    currentRecords= new SortRecord[streams.length];

	    // Read the first entry from every file.
	    for (int i = 0; i < streams.length; i++) {
		// Records are built by reflection from the class name saved at spill time, so that class
		// needs a public no-argument constructor.
		currentRecords[i] = (SortRecord)(Class.forName(this.sorterClassName).newInstance());
		currentRecords[i].setCollator(this.collator);
		// Reading an empty run file throws, so the whole enumerator fails to open.
		currentRecords[i].readFrom(streams[i]);
	    }

	}
	catch (Exception e) {
            sessionManager.getSessionManager().printDebugInfo("   IOEXCEPTION: " + e.getMessage());
	    throw new dbexcpException(dbexcpException.dbexcpSortIOException,
			    e.toString());
	}
    }


    /**
     * Determine if there is anymore to process
     *
     * @return True if this MergeRun enumerator has more
     */
    public boolean hasMoreElements()
	throws dbexcpException
    {
        // With no run files, rows come from memory and limit is not used.
        if(streams.length == 0) {

            return(position < memoryVector.size());
        }
        else {

            // With run files, limit (the total row count) sets the end, not the file data.
            return(position < limit);
        }
    }


    /**
     * Get the next lowest element in the group of files to merge.
     *
     * @return The next lowest sorted element.
     */
    public Object nextElement()
	throws dbexcpException
    {
        if (streams.length == 0) {

            if (position < memoryVector.size()) {

                Object temp = memoryVector.elementAt((int)position);
                position++;
                return temp;
            }
        }
        else {

            if (position < limit) {

                try {
                    // Returns -1 if all entries are null, so limit must not exceed the rows in the
                    // files.
                    int index = indexOfMin(currentRecords);

                    // Capture the index and value of the line.
                    SortRecord ret = currentRecords[index];
                    // Cleared, and set null again if the run is exhausted, so indexOfMin skips it.
                    currentRecords[index] = null;

                    // Attempt to read another line from this file.  If the
                    // file contains no more data, close the stream for this
                    // file.
                    try {
                        // Any failure here, end of file included, counts as that run being
                        // exhausted.
                        currentRecords[index] = (SortRecord)(Class.forName(this.sorterClassName).newInstance());
                        currentRecords[index].setCollator(this.collator);
                        currentRecords[index].readFrom(streams[index]);
                    }
                    catch (Exception e) {
			// A closed stream is still in the array, so releaseResources closes it again.
			currentRecords[index] = null;
			streams[index].close();
                    }

                    // Increment the position counter for hasMoreElements().
                    position++;

                    return ret;
                }
                catch (IOException e) {
                    sessionManager.getSessionManager().
                        printDebugInfo("   IOEXCEPTION: " + e.getMessage());
	            throw new dbexcpException(dbexcpException.dbexcpSortIOException,
			    e.toString());
	        }
            }
        }

	// Reached when the enumeration is finished; also for memory-only enumerations.
	throw new dbexcpException(dbexcpException.dbexcpSortNoSuchElement);
    }


    /**
     * Drops the memory rows and closes all run files.
     */
    public void releaseResources()
	throws dbexcpException
    {
	try {
	    if(memoryVector != null) {

		// Only the reference is cleared; hasMoreElements on the memory path would then fail.
		memoryVector = null;
	    }

	    // Close all readers.
	    for (int i = 0; i < streams.length; i++) {

		if(streams[i] != null) {
		    streams[i].close();
		    streams[i] = null;
		}
	    }
	}
	catch(IOException e) {

            sessionManager.getSessionManager().printDebugInfo("   IOEXCEPTION: " + e.getMessage());
	    throw new dbexcpException(dbexcpException.dbexcpSortIOException,
			    e.toString());
	}
    }

    /**
     * Returns the index of the element in items whose sortISortable is less
     * than or equal to all others, or -1 if all entries are null.
     */
    static int indexOfMin(sortISortable[] items)		
	throws dbexcpException
    {
        // Stays -1 if items is empty or holds only nulls.
        int minIndex = -1;
        sortISortable min = null;

        // Start looking at items[0].
        int i = 0; 

        // Skip to the first non-null entry.
        while (i < items.length) {
	    min = items[i];

	    if(min == null) {

                i++;
                continue;
	    }

	    minIndex = i;

	    i++;

	    // Look for a lesser entry in the rest of the array.
	    for (; i < items.length; i++) {
		if( items[i] == null) {
		    continue;
		}

		// Only a strictly smaller record replaces the minimum, so on ties the lowest index wins.
		if (items[i].compareTo(min) < 0) {
		    // Remember the new minimum and its index.
		    min = items[i];
		    minIndex = i;
		}
	    } 
        
	    // The inner loop already scanned the rest, so one pass is enough.
	    break;
        }

        min = null;
        return minIndex;
    }
    
}
