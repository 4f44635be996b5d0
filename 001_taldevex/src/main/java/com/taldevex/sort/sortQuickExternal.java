package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expOperator;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.ref.refColumn;
import com.taldevex.session.sessionManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.Random;

/**
 * This class exernalizes quicksort algorithm in order to deal with sorting
 * large amounts of data. This is performed by quicksorting "runs" of numbers
 * which fit into memory, and then merging these runs. If the entire set of
 * values fits into memory, then internal quicksort is used. @see sortQuickInternal
 *
 */
public class sortQuickExternal implements sortISpecification
{
    /* current collection of rows. */
    collxnVector rows = null;
    /* list of run files */
    collxnVector runFiles = null;
    /* row count */
    long rowCount;
    /* enumerator, needed to store away for release */
    sortQuickExternalAscendingEnumerator enumerator;
    /* maximum rows in memory */
    int maxRows;
    /* classname of object being sorted */
    String sortableClassName = null;
    /** Used to create Collator for text-specific comparisons */
    Collator collator = null;
    /* estimated size of each data row (in bytes), not including overhead*/
    private int rowSize;
    /* sort statistics; monitors work done by quicksort */
    private sortStat stat;

    /**
     * Construct new external quicksort session.
     * @param c collator
     */
    public sortQuickExternal(Collator c)
    {
        collator = c;
    }

    /**
     * General initialization. This is distinct from the constructor in
     * order to provide an opportunity to check error conditions
     * and throw exceptions if they occur.
     * @param initialSize used to size underlying collection
     * @param maxRows max rows in memory: if exceeded then sort run to disk
     * @param rowSizeEstimate estimated size of each row in bytes
     */
    public void sortOpen(int initialSize, int maxRows, int rowSizeEstimate)
        throws dbexcpException
    {
        this.maxRows = maxRows;
        rows = new collxnVector(initialSize);
        runFiles = new collxnVector();
        rowCount = 0;
        enumerator = null;
        rowSize = rowSizeEstimate;
    }

    /**
     * Add a single key for sorting.
     * @param key object being sorted. It must implement sortISortable otherwise
     * a class cast exception is generated. It should also implement
     * sortIExternalSortable since the external version is being used.
     */
    public void sortAddKey(sortISortable key) throws dbexcpException
    {
        /* running out of memory is reported as a sort error */
        try {
            rows.addElement(key);
            rowCount++;
            /* If we've exceeded the limit, then sort run to disk and
               kill what we have on the collection */
            if (maxRows > -1 && rows.size() > maxRows) {
                // Spilling empties rows, so rows.size() afterwards counts only the unsorted tail
                // while rowCount keeps the total across all runs.
                sortRunToDisk();
            }
        } catch (java.lang.OutOfMemoryError e) {
            // Any OutOfMemoryError while buffering or spilling is turned into sort error 77000 so
            // the caller sees a database error rather than a JVM error.
            throw new dbexcpException(77000);
        }
    }

    /**
     * Add an array of keys for sorting. Since it is convienient
     * we just loop and use the first addKey method
     * @param keys objects being sorted. They must implement sortISortable otherwise
     * a class cast exception is generated.  They should also implement
     * sortIExternalSortable since the external version is being used.
     */
    public void sortAddKeys(sortISortable[] keys) throws dbexcpException
    {
        int i;
        for (i=0;i<keys.length;i++)
            sortAddKey(keys[i]);
    }

    /**
     * Perform sort. Since we have external sort, if any rows have already
     * been sorted to disk, then we must simply call "sortRunToDisk" in order to
     * guarantee that everything is sorted on disk. If nothing has been written
     * to disk, then we use the internal version of quicksort and leave the
     * quicksort collection in memory.
     */
    public void sortGo() throws dbexcpException
    {
        try {
            if (runFiles.size() == 0) {
                /* if small, do the insertion sort */
                if (rows.size() <= 100)
                    sortInsertion.sort(rows, 0, rows.size()-1);
                /* incremental quicksort */
                else
                    sortQuickInternal.sort(rows, 0, rows.size()-1, 0);
            } else {
                // Once any run is on disk, the rows still in memory must be written as a final run
                // too, because the enumerator merges only files and ignores the in-memory
                // collection.
                sortRunToDisk();
            }
        }catch (java.lang.OutOfMemoryError e) {
            throw new dbexcpException(77000);
        }
    }

    /**
     * Return the enumeration of sorted keys, in ascending order.
     * This is based on:
     * (1) no run files: this means that all the values
     * are stored in internal quicksort collection, which is enumerated directly.
     * (2) for run files we merge the runs
     * @return enumerator, enumerating the sorted elements
     */
    public collxnIEnumerator sortKeysAscending() throws dbexcpException
    {
        // Estimated kilobytes handled, for statistics only: with maxRows 1000 and rowSize 200 this
        // is 200000 bytes, recorded as 195 KB. An int product can overflow for very large
        // settings.
        int bytes_to_do = (maxRows <0 ? rows.size() : maxRows) * rowSize;
        bytes_to_do = (bytes_to_do/1024);
        sessionManager.getCurrentDatabase().getSortStat().recordSort(
                        bytes_to_do, (runFiles.size() != 0));
        // Passing rows and rowCount together lets the enumerator serve the in-memory case directly
        // and know how many merged elements to produce in the disk case.
        enumerator = new sortQuickExternalAscendingEnumerator(
                                runFiles, rows, rowCount, sortableClassName, collator);
        return enumerator;
    }

    /**
     * Do cleanup / no longer needed. This is called typically when sorted
     * elements have been returned. This closes enumerators and deletes run
     * files.
     */
    public void sortClose() throws dbexcpException
    {
        // cleanup enumerator //
        if (enumerator != null)
            enumerator.releaseResources();

        // delete run files //
        collxnIEnumerator i = runFiles.elements();
        while (i.hasMoreElements()) {
            // Delete failures are ignored so that one stuck file does not stop removal of the
            // rest.
            File f = (File)i.nextElement();
            try {
                filePrivilegedAccess.delete(f);
            } catch (IOException e) {}
        }
    }

    /**
     * This concerns in memory sort
     * Compute cost of in-memory quicksort algorithm. If not all values
     * can fit into memory (or, if it's being spilled to disk) then
     * cost will include the additional disk i/o. The is based on CPU
     * cost;  I/O cost; and the number of disk reads and writes.
     * @param rows estimated number of rows (e.g., from optimizer)
     * @param rowSize avg. rowsize estimate
     */
    public static double computeCost(long rows, int rowSize) throws dbexcpException
    {
        // compute cost using quicksort //
        double cost = sortQuickInternal.computeCost(rows);
        // Number of memory-sized runs; for example, 250000 rows with a capacity of 100000 gives 3.
        // This throws when rowSize is not positive.
        int runs = (int)Math.ceil((double)rows / (double)computeMaxInMemoryRows(rowSize));

        // if more than one run is necessary, then add cost for //
        // disk i/o and cpu cycles //
        if (runs > 1) {

            // compute memory size given average row size //
            long memsize = rows * rowSize;

            final double disk_seek_time = 0.0003; //
            final double avg_seeks_per_sort = 0.35; //

            // approximate number of 4K disk transfers //
            long disk_transfers = memsize / 4096;

            // Factor 2 counts one write and one read of every transfer; for example, 4096000 bytes
            // is 1000 transfers, giving a cost of 0.21.
            double disk_cost = 2.0 * disk_transfers * avg_seeks_per_sort * disk_seek_time;

            // half the elements times unit cost of performing each comparison //
            final double sort_elements_unit_cost_time = 3e-08; // 30ns
            // Merge CPU cost: 0.5 times 1000000 rows times 30ns gives 0.015.
            double cpu_cost = 0.5 * rows * sort_elements_unit_cost_time;

            cost = cost + disk_cost + cpu_cost;

        }

        return cost;
    }

    /**
     * Compute estimate of row size, by inspecting expressions.
     * Returns avg. estimated size of row, in bytes.
     */
    public static final int computeRowSizeEstimate(collxnVector exps)
        throws dbexcpException
    {
        int rowSize = 0;

        // determine key size (in bytes) for column referenced //
        collxnIEnumerator i = exps.elements();
        while (i.hasMoreElements()) {
            expInterface exp = (expInterface)i.nextElement();
            int size_c = 0;

            // column reference //
            expColumn col_exp = expOperator.getFirstExpColumn(exp);

            // column reference //
            if (col_exp != null) {
                refColumn c = col_exp.getColumnRef();
                int pagesize =
                    c.getTableRef().getTableDef().getTablePageSizeInK() * 1024;
                defColumn dc = c.getRefDefColumn();
                // Column types 30 and 40 whose storage is at least a page are counted as half a
                // page instead of their declared length.
                if ((dc.getColumnType() == 30 ||
                     dc.getColumnType() == 40) &&
                     dc.getColumnStorageLength() >= pagesize) {
                    size_c = pagesize / 2; // estimate large data types.
                } else if (dc.getColumnType() == 1) {
                    // Type 1 columns use their full storage length; every other type is assumed
                    // half full on average.
                    size_c = dc.getColumnStorageLength();
                } else {
                    size_c = (int)((double)dc.getColumnStorageLength() * 0.5);
                }
            }

            // literal reference //
            else {
               expBase lit_exp = expOperator.getFirstExpLiteral(exp);
               // Literal size is its buffer length; expressions with neither a column nor a
               // literal default to 10 bytes.
               if (lit_exp != null)
                   size_c = lit_exp.getData().getBufferRange().getLength();
               else
                   size_c = 10;  // default is 10;
            }

            // increment rowsize //
            rowSize += size_c + 1; // add one byte for field delimiter //
        }

        return rowSize;

    }

    /**
     * Compute estimate of memory requirements for each row in sort.
     * Returns est. memory requirement for each record in sort.
     */
    public static final int computeRowMemEstimate(
        collxnVector exps, int numPaths) throws dbexcpException
    {

        // subtract one path for each expression in index list //
        int paths_reqd = 0;
        // Negative when there are more paths than expressions; only a positive value adds the
        // 40-byte path allowance.
        int pathsz = exps.size() - numPaths;

        // diminimus initial array size (@see sortQuickInternal) //
        int mem_consumed_c = 72 +            // byte array containing sort list
                             (numPaths * 44); // 44 bytes per path

        // each field need a path /./ //
        if (pathsz > 0)
            paths_reqd = 40;

        // the key itself //
        int k_c = computeRowSizeEstimate(exps);

        // the total memory consumed for a record in the sort //
        return mem_consumed_c + paths_reqd + k_c;
    }

    /**
     * Returns the sort's best estimate as to the number of rows
     * that can be handled in memory before having to sort to disk.
     */
    public static final int computeMaxInMemoryRows(int rowSize)
        throws dbexcpException
    {
        // if row size not computed or less than 0 then throw exception //
        if (rowSize <= 0)
            throw new dbexcpException(25033,
                "Sort row size estimate never computed");
        // container capacity //
        final int sortBytes = 1024 * sessionManager.getCurrentDatabase().getDbProps().getIntValue("sort.size");
        // Force minimum size //
        int capacity = (sortBytes / rowSize) ;
        // The 100-row floor guarantees progress even when rows are larger than sort.size: with
        // sort.size 64 (65536 bytes) and 1000-byte rows, capacity is still 100 rather than 65.
        if (capacity < 100) 
        	capacity = 100;
        return capacity;
    }

    /**
     * Set the stat object for purpose of monitoring work done in the quicksort
     * algorithm.
     */
    public void setStatParam(int rowSize, sortStat s)
    {
        this.rowSize = rowSize;
        this.stat = s;
    }

    /**
     * Get a sort specification given a collection of expressions,
     * their maximum capacity of the sort (in rows), and the estimated number
     * of rows being sorted.
     */
    public static final sortISpecification setupExprListSorter(
        collxnVector exps, int ksize, long rowEstimate) throws dbexcpException
    {
        /* compute the container capacity */
        int max_in_memory_rows = computeMaxInMemoryRows(ksize);

        // leave the expressions in the result for output //
        Collator c = null;
        collxnIEnumerator i = exps.elements();
        while (i.hasMoreElements()) {
            expInterface exp = (expInterface)i.nextElement();
            dtInterface d = exp.getData();
            // The first non-null collator found among the expressions is used for the whole sort.
            if (c == null && d != null && d.getCollator() != null)
                c = d.getCollator();
            // Expressions are switched to evaluate so their results are kept in the sorted rows
            // for output.
            exp.setEvaluate(true); // produce result //
        }

        sortISpecification sort = new sortQuickExternal(c);
        /* specify initial size as minimum/available */
        int initialSize = max_in_memory_rows;
        // The collection never starts larger than the expected row count, capped by the in-memory
        // limit.
        if (rowEstimate < max_in_memory_rows)
            initialSize = (int)rowEstimate;
        sort.sortOpen(initialSize, max_in_memory_rows, ksize);
        return sort;
    }

    /**********************************************************
     *              INTERNAL METHODS
     *********************************************************/

    /**
     * Sort current "run": sort the current collection and then
     * write to disk. Disk file is then added to runs file and
     * collection is removed from memory.
     */
    protected void sortRunToDisk() throws dbexcpException
    {
        try {
            // must be careful about the DBMS checking for timeouts from operations
            // that consume a lot of CPU (like sort). If time out is encountered
            // then a Statement Panic Error must be thrown
            sessionManager.getCurrentSession().validateStatement();

            // if something's there then create a run file //
            final int rowCount = rows.size();
            if (rowCount > 0) {

                /* if small, do the insertion sort */
                if (rowCount <= 100)
                    sortInsertion.sort(rows, 0, rowCount-1);
                /* incremental quicksort */
                else
                    sortQuickInternal.sort(rows, 0, rowCount-1, 0);

                File runfile = createRunFile();
                // The file is registered before writing so sortClose deletes it even if writing
                // fails.
                runFiles.addElement(runfile);
                FileOutputStream fos =
                    filePrivilegedAccess.createOutputStream(runfile);
                DataOutputStream os =
                    new DataOutputStream(
                    new BufferedOutputStream(fos, 4096));

                // write all elements in run to disk //

                collxnIEnumerator e = rows.elements();
                while (e.hasMoreElements()) {
                    Object row = e.nextElement();
                    // The class name is captured from the first spilled row, because the
                    // enumerator recreates rows from it reflectively. Every row must therefore be
                    // of that class.
                    if (sortableClassName == null) {
                        if (!(row instanceof sortIExternalSortable))
                            throw new dbexcpException(77002);
                        sortableClassName = row.getClass().getName();
                    }
                    sortIExternalSortable extrow = (sortIExternalSortable)row;
                    extrow.writeSortable(os);
                }
                // Flushing pushes the buffered bytes to fos before the stream is closed. Closing
                // fos directly does not flush os.
                os.flush();
                fos.close();
                // Clearing the collection frees memory and leaves rows empty, which sortGo and the
                // enumerator rely on once runs exist.
                rows.removeAllElements();
            }
        } catch (ClassCastException e) {
            throw new dbexcpException(77002);
        } catch (java.io.IOException io) {
            sessionManager.getSessionManager().printErrorInfo(
                "   IOEXCEPTION: " + io.getMessage());
            throw new dbexcpException(77003, io.toString());
        }
    }

    /**
     * Create file that we will use for storing this run to disk; the file
     * is stored in the database directory.
     */
    private File createRunFile() throws dbexcpException
    {
        String home = sessionManager.getCurrentDatabase().getDbProps().getStrValue(
                "database.home");
        do {
            String pb_temp = 
                sessionManager.getCurrentDatabase().getDatabaseName().concat("_").concat(
                        "srt").toLowerCase();

            long millis = System.currentTimeMillis();
            int r = (new Random()).nextInt();
            millis += r;
            // The current time plus a random int, shifted right by 16 bits, forms the name suffix;
            // collisions are handled by the existence check below.
            millis = (millis >> 16); // drop the low 16 bits //

            File f = new File(home,
                "PB_" + pb_temp + Long.toString(millis) + ".tmp");

            // make sure that the file does not exist //
            try {
                // The loop retries with a new name until an unused one is found. The check is not
                // atomic with the later file creation.
                if (!filePrivilegedAccess.exists(f))
                    return f;
            } catch (java.io.IOException io_ex) {
                throw new dbexcpException(25419, io_ex.getMessage());
            }
        } while (true);
    }
}
