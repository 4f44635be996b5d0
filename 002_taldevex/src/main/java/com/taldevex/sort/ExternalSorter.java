package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.datatype.DataValue;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.FunctionCall;
import com.taldevex.exp.Operand;
import com.taldevex.file.FileUtils;
import com.taldevex.ref.ColumnReference;
import com.taldevex.session.sessionManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.Random;

/**
 * This class represents the external sorter, which spills sorted runs
 * to disk when memory is exceeded.
 */

public class ExternalSorter implements Sorter {

    /**
     * An memory vector.
     */
    collxnVector memory = null;

    /**
     * A spillFiles of type collxnVector.
     * Holds the run files spilled to disk.
     */
    collxnVector spillFiles = null;

    /**
     * A rowCount of type long.
     */
    long rowCount;

    /**
     * A runEnumerator of type MergeRunEnumerator.
     */
    MergeRunEnumerator runEnumerator;

    /**
     * Maximum rows to sort.
     */
    int maxRows;

    /**
     * Stores the class name for SortRecord.
     */
    String sorterClassName = null;

    /**
     * Collator for string comparisons.
     */
    Collator collator = null;

    /**
     * Instantiate a sorter.
     * @param coll The collator used by the sorter.
     */
    public ExternalSorter(Collator coll) {

        collator = coll;
    }

    /**
     * This method initializes the rows.
     * @param capacity The file capacity.
     * @param maxRows The maximum rows.
     * @throws dbexcpException Any initialization exception.
     */
    public void initialize(int capacity, int maxRows)
        throws dbexcpException
    {
	// maxRows is the run size: memory goes over it by one row before a spill.
	this.maxRows = maxRows;
	memory = new collxnVector(capacity);
	spillFiles = new collxnVector();
	rowCount = 0;
	runEnumerator = null;
   }

    /**
     * Add a row to the memory or spill to disk of necessary.
     * @param s The row to add.
     * @throws dbexcpException Exception occurs while adding.
     */
    public void add(sortISortable s) throws dbexcpException {

	try {
	    // The row is counted before a spill, so rowCount includes all spilled rows and becomes the
	    // merge limit.
	    memory.addElement(s);
	    rowCount++;

	    // A negative maxRows never spills. Otherwise, with maxRows 1000, the 1001st row spills all
	    // 1001 rows as one run.
	    if(maxRows > -1 &&
	       memory.size() > maxRows) {
		spillToDisk();
	    }
	    s = null;

	} catch (OutOfMemoryError e) {
	    throw new dbexcpException(77000);
	}
    }

    /**
     * Adds an item during sort.
     * @param sa Array of sortSortable entry.
     * @throws dbexcpException Exception occurs while adding sort element.
     */
    public void addAll(sortISortable[] sa)
	throws dbexcpException {

	for(int i = 0; i < sa.length; i++) {
	    add(sa[i]);
	}
    }

    /**
     * Sort the data in memory, writing results to disk as necessary.
     * @throws dbexcpException Exception occurs during sort.
     */
    public void sort() throws dbexcpException {

	try {
	    // If sorting in memory is required.
	    if(spillFiles.size() == 0 ) {

		// When nothing was spilled, the rows stay in memory; up to 100 rows use insertion sort,
		// more use quicksort.
		if(memory.size() <= 100) {

		    // Use insertion sort.
		    InMemorySorter.insertionSort(memory, 0, memory.size() - 1);
		}
		else {

		    // Use quicksort.
		    QuickSorter.quickSort(memory,
					 0,
					 memory.size() - 1,
					 0);
		}
	    }
	    else {
    
		// Sorted run was spilled to disk. Spill last sort run on to disk.
		spillToDisk();
	    }
	}
	catch (OutOfMemoryError e) {
	    throw new dbexcpException(77000);
	}
    }

    /**
     * Returns an enumerator over the sorted rows, merging the run files
     * if any were spilled.
     *
     * @return A collxnIEnumerator for the sorted data.
     */
    public collxnIEnumerator getEnumerator()
	throws dbexcpException
    {
	// Call only after sort; with run files, an unsorted last batch would be left out.
	runEnumerator = new MergeRunEnumerator(spillFiles,
                                               memory,
                                               rowCount,
                                               sorterClassName,
                                               collator);
	return runEnumerator;
    }

    /**
     * Cleanup the sort files.
     * @throws dbexcpException Exception occurs while cleaning the sort
     * files.
     */
    public void cleanup() throws dbexcpException {

	// Clean up run enumerator.
	if(runEnumerator != null) {
	    // Streams are closed before the files are deleted.
	    runEnumerator.releaseResources();
	}

	for(collxnIEnumerator e = spillFiles.elements(); e.hasMoreElements(); ) {
	    File f = (File)e.nextElement();

	    try {
		// Failed deletes are ignored, so temp files may stay behind.
		FileUtils.deleteFile(f);
	    } catch (IOException e1) {
		/// Ignore this. We can't recover from this.
	    }
	}
   }

    /**
     * Estimates the cost based on rows and rowsize given.
     * @param rows Estimated rows.
     * @param rowSize The size of a row.
     * @return Cost of ite sort.
     * @throws dbexcpException Exception occurs while estimating sort cost.
     */
    public static double estimateCost(long rows, int rowSize)
	throws dbexcpException
    {
	double ic = 0.0;

	// In memory sort operation.
	double cost = QuickSorter.estimateCost(rows);

	// Runs = rows / run size, rounded up. E.g. 5000 rows with run size 1000 gives 5 runs; 1 or
	// fewer means no merge cost.
	int runCount = (int)Math.ceil((double)rows/(computeRunSize(rowSize)));

	if(runCount <= 1) {
	    return(cost);
	}
	else {
	    //external merge sort
	    ic += 2*((double)((rows*rowSize)/4096))*
		0.35*0.0003;

	    ic += 0.5*rows*3e-08;
	}
	return(cost + ic);
    }

    /**
     * Estimates the size of a sort row: for each expression one null
     * indicator byte plus the estimated size of its value.
     * @param expressions Stores various expressions to be sorted.
     * @return Row size of the sort expression vector.
     * @throws dbexcpException Exception occurs while estimating row size.
     */
    public static final int estimateRowSize(collxnVector expressions)
	throws dbexcpException
    {
          int rowSize = 0;
          collxnIEnumerator e = expressions.elements();

          while (e.hasMoreElements()) {

              Operand op = (Operand)e.nextElement();

              // 10 bytes is the default when the operand is neither a column nor a function
              // expression.
              int colLen = 10;

	      // consider column expressions
	      ColumnExpression ce = FunctionCall.getColumnExpression(op);
	      if(ce != null) {

		  ColumnReference ref = ce.getColumnReference();
		  // Page size in bytes, e.g. 4 KB gives 4096.
		  int pageSize = ref.getTable().getStorage().getPageSizeInKB()  * 1024;

		  // get the column definition
		  ColumnDefinition cdef = ref.getColumnDefinition();

		  // columns of type 30 or 40 at least a page long count as
		  // half a page
		  if((cdef.getType2()  == 30 ||
		      cdef.getType2()  == 40) &&
		     (cdef.getStorageSize() >= pageSize)) {

		      // E.g. a 4096-byte page gives 2048.
		      colLen= pageSize/2;
		  }
		  else if(cdef.getType2() == 1) {

		      colLen = cdef.getStorageSize();
		  }
		  else {

		      // Other columns count as half their storage size, rounded down, e.g. 25 becomes 12.
		      colLen = (int)(0.5*cdef.getStorageSize());
		  }
	      }
	      else {

		  // consider other expressions
		  Expression exp = FunctionCall.getFunctionExpression(op);
		  if(exp != null) {

		      colLen = exp.getResultValue().getDataType().getLength();
		  }
              }

              //<null indicator byte> + <column size>
              rowSize += 1 + colLen;
          }

	  return rowSize;
    }


    /**
     * Estimates the byte size of a sort entry: a fixed part of 72 bytes,
     * 44 bytes for each of numRows, 40 more bytes when there are more
     * expressions than numRows, plus the estimated row size.
     *
     * @param expressions The sort expressions.
     * @param numRows The count used for the per-entry part.
     * @return The estimated byte size.
     */
    public static final int estimateTotalSize(collxnVector expressions,
				       int numRows)
	throws dbexcpException {

	int size = 0;
	// Negative when there are fewer expressions than numRows; then no extra 40 bytes are added.
	int extraCount = expressions.size() - numRows;
	// E.g. numRows 2 gives 72 + 88 = 160 bytes before the extra and row parts.
	int fixedSize = 72 + 44 * numRows;
	int extraSize = 0;

	if (extraCount > 0) {
	    extraSize = 40;
	}

	return fixedSize + extraSize + estimateRowSize(expressions);
    }

    /**
     * This method returns a runSize estimate taken from the number
     * of bytes allocated for a Sort.
     * @param rowSize Size of a row.
     * @return A runSize estimate taken from the number
     * of bytes allocated for a Sort.
     * @throws dbexcpException RowSize not set.
     */
    public static final int computeRunSize(int rowSize)
	throws dbexcpException
    {
	// We cannot compute run size without rowSize.
	if(rowSize <= 0) {
	    // A zero or negative row size would break the division below.
	    throw new dbexcpException(25033,
				      "Sort row size estimate never computed");
	}

	int sortSize = sessionManager.getCurrentDatabase().getDbProps().
	    getIntValue("sort.size");

	// sort.size is read in KB. E.g. 512 KB and 200-byte rows gives 2621 rows; the result is never
	// below 100.
	int runSize = (1024 * sortSize)/ rowSize;
	if (runSize < 100) {
	    runSize = 100;
	}
	return runSize;
    }

    /**
     * Creates a sorter for the given sort key expressions, estimated row
     * size and number of rows. The run size computed from the row size
     * limits how many rows are kept in memory before spilling to disk.
     *
     * @param elements shall be the sort key expressions for this sorter
     * @param rowSize shall determine the estimate of rowSize for this Sorter
     * @param rows shall determine how many rows will be added.
     * @throws dbexcpException shall indicate a problem.
     */
    public static final Sorter createSorter(collxnVector elements,
                                            int rowSize, long rows)
        throws dbexcpException {

        Sorter sorter;
	int runSize = computeRunSize(rowSize);

	// For each expression.
	Collator collator = null;
	collxnIEnumerator e = elements.elements();
	while (e.hasMoreElements()) {
	    Operand operand = (Operand)e.nextElement();
	    // A null value is skipped when looking for a collator.
	    DataValue sortvalue = operand.getValue();

	    // Use the first non null collator.
	    if (collator == null &&
		sortvalue != null &&
		sortvalue.getCollator() != null) {

		// Only the first collator found is kept; later ones are not compared with it.
		collator = sortvalue.getCollator();
	    }

	    // Every operand is marked as a sort key, whether or not it has a collator.
	    operand.setSortKey(true);
	}

	// Allocate the sorter
	sorter = new ExternalSorter(collator);

	int numRows = runSize;
	// The start capacity shrinks to the expected row count; the spill limit stays runSize.
	if(rows < runSize) {
	    numRows = (int)rows;
	}

	sorter.initialize(numRows, runSize);

        return sorter;
    }

    /**
     * Spill the contents of SORTABLE collxnVector memory currently on
     * memory to disk.
     * @throws dbexcpException Exception occurs while spilling to disk.
     */
    protected void spillToDisk() throws dbexcpException {

	try {
	    // Throw exception if statement timeout occurs.
	    sessionManager.getCurrentSession().checkStatementTimeout();

	    int spillCount = memory.size();
	    if (spillCount > 0) {
		if(spillCount <= 100) {

		    // Use insertion sort.
		    InMemorySorter.
			insertionSort(memory, 0, spillCount - 1);
		}
		else {

		    // Use quicksort.
		    QuickSorter.quickSort(memory,
					 0,
					 spillCount - 1,
					 0);
		}
		// The file is listed before writing, so cleanup still removes a partly written run.
		File temp = newTempFile();
		spillFiles.addElement(temp);

		FileOutputStream ros = FileUtils.openOutputStream(temp);

		// Write *all* records to disk through a 4096 byte buffer.
		DataOutputStream bos = new DataOutputStream(
					new BufferedOutputStream(ros,
								 4096));

		for (collxnIEnumerator e = memory.elements();
		     e.hasMoreElements();) {

		    Object obj = e.nextElement();

		    // Cache the class name of the first record; it is used
		    // to create the records when the runs are read back.
		    if(sorterClassName == null) {

			// Only the first record's class is checked; later records of another class fail the
			// cast below.
			if(obj instanceof SortRecord) {
			    sorterClassName = obj.getClass().getName();
			}
			else {

			    throw new  dbexcpException(77002);
			}
		    }

		    SortRecord sr = (SortRecord)obj;
		    sr.writeTo(bos);
		}

		// Flush and close so all elements in the buffered stream flush
		// out.
		bos.flush();
		// The buffer is flushed first, so all records reach the file before it closes.
		ros.close();
		// Memory is cleared only after a good write; on failure the rows stay in memory.
		memory.removeAllElements();
	    }
	}
	catch(ClassCastException e) {

	    throw new  dbexcpException(77002);
	}
	catch (IOException e) {

            sessionManager.getSessionManager().printDebugInfo("   IOEXCEPTION: " + e.getMessage());
	    throw new dbexcpException(77003,
                    e.toString());
	}
    }

    /**
     * This method picks a temporary file name srt<number>.tmp in the
     * database home directory that does not exist yet.
     * @return New temporary file.
     * @throws dbexcpException New temporary file failed.
     */
    private File newTempFile() throws dbexcpException
    {
	String dbName = null;

	dbName = sessionManager.getCurrentDatabase().
	    getDbProps().getStrValue("database.home");

	try {

            File f = null;

	    // Try to find a unique file.
	    while (true) {

		// Compute a time-based random number.
		long r = System.currentTimeMillis() +
		    (new Random()).nextInt();
		// The shift drops the low 16 bits, so nearby numbers can collide; the loop retries until a
		// name is free.
		r = r >> 16;

		String fileName = "srt" + Long.toString(r) + ".tmp";

		// Create the file object that is only a name.
		f = new File(dbName,fileName);

		// A free name is picked but not created, so another caller could take it before the file
		// is opened.
		if(!FileUtils.fileExists(f)) break;
	    }

	    return(f);
	} 
	catch (IOException ioe) {

	    throw new dbexcpException(25419, ioe.getMessage());
	}
    }
}
