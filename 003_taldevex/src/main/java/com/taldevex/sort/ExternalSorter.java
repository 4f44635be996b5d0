/*
 * Sorts rows that may not fit in memory. Rows collect in a buffer, and whenever the buffer grows
 * past the limit it is sorted and written to a temporary run file. sort either sorts the buffer in
 * place when nothing was spilled, or spills the rest. getResults then hands the runs and the
 * buffer to a MergeEnumerator, which merges them in order, and cleanup closes that merger and
 * deletes the run files.
 */
package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.file.FileDeleter;
import com.taldevex.session.sessionManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.Random;

public class ExternalSorter implements Sorter {
    /**
     * Rows added since the last spill; the buffer is emptied after each run is written.
     */
    collxnVector inMemory;
    /**
     * Run files in the order they were written, which is also the merger's stream order.
     */
    collxnVector runFiles;
    /**
     * Count of all rows added, spilled or not; the merger uses it as its total.
     */
    long count;
    MergeEnumerator merger;
    /**
     * Largest buffer size allowed before a spill; a negative value never spills.
     */
    int limit;
    /**
     * Class name of the first spilled element, null until a run is written. The merger rebuilds
     * every read-back element from it, so all spilled rows must share that class.
     */
    String className;
    Collator collator;

    public ExternalSorter(Collator collator) {
        this.inMemory = null;
        this.runFiles = null;
        this.className = null;
        this.collator = null;
        this.collator = collator;
    }

    /**
     * Must be called before add; it resets the buffer, run list and count, using capacity as the
     * buffer's initial size.
     */
    public void open(int capacity, int limit) throws dbexcpException {
        this.limit = limit;
        this.inMemory = new collxnVector(capacity);
        this.runFiles = new collxnVector();
        this.count = 0L;
        this.merger = null;
    }

    public void add(sortISortable sortable) throws dbexcpException {
        try {
            this.inMemory.addElement(sortable);
            ++this.count;
            // Write a sorted run to disk once the in-memory limit is exceeded
            if (this.limit <= -1 || this.inMemory.size() <= this.limit) return;
            this.spillRun();
            return;
        } catch (OutOfMemoryError outOfMemoryError) {
            throw new dbexcpException(77000);
        }
    }

    public void addAll(sortISortable[] sortables) throws dbexcpException {
        for (int i = 0; i < sortables.length; ++i) {
            this.add(sortables[i]);
        }
    }

    /**
     * With no runs, the buffer is sorted in place, by insertion sort up to 100 rows and by
     * quicksort beyond. Otherwise the leftover buffer becomes the last run, leaving every row on
     * disk and the buffer empty.
     */
    public void sort() throws dbexcpException {
        try {
            if (this.runFiles.size() == 0) {
                if (this.inMemory.size() <= 100) {
                    InsertionSorter.insertionSort(this.inMemory, 0, this.inMemory.size() - 1);
                    return;
                }
                QuickSorter.quickSort(this.inMemory, 0, this.inMemory.size() - 1, 0);
                return;
            }
            this.spillRun();
            return;
        } catch (OutOfMemoryError outOfMemoryError) {
            throw new dbexcpException(77000);
        }
    }

    /**
     * Must follow sort. With no run files, the merger just walks the in-memory buffer, and it is
     * kept so that cleanup can release it.
     */
    public collxnIEnumerator getResults() throws dbexcpException {
        this.merger = new MergeEnumerator(this.runFiles, this.inMemory, this.count, this.className, this.collator);
        return this.merger;
    }

    public void cleanup() throws dbexcpException {
        // The merger's streams are closed before the files they read are deleted.
        if (this.merger != null) {
            this.merger.releaseResources();
        }
        collxnIEnumerator enumerator = this.runFiles.elements();
        while (enumerator.hasMoreElements()) {
            File file = (File)enumerator.nextElement();
            // A failed delete is ignored so the remaining files are still tried.
            try {
                FileDeleter.delete(file);
                continue;
            } catch (IOException iOException) {}
        }
    }

    /**
     * Estimates sort cost. Pages are rowCount times rowLength divided by 1024 times the configured
     * sort size: 10000 rows of length 100 with sort size 100 give 9 pages, so the cost is sqrt(9)
     * = 3 times QuickSorter.estimateCost. With no whole page, the quicksort estimate is returned
     * unscaled.
     */
    public static int computeRuns(long rowCount, int rowLength) {
        int runs = 0;
        int sortPages = (int)(rowCount * rowLength / (1024 * sessionManager.getCurrentDatabase().getDatabaseIniParams().getSortSize()));
        if (sortPages > 0) {
            runs = (int)((double)QuickSorter.estimateCost(rowCount, rowLength) * Math.sqrt(sortPages));
            return runs;
        }
        runs = QuickSorter.estimateCost(rowCount, rowLength);
        return runs;
    }

    protected void spillRun() throws dbexcpException {
        try {
            int size = this.inMemory.size();
            if (size > 0) {
                if (size <= 100) {
                    InsertionSorter.insertionSort(this.inMemory, 0, size - 1);
                } else {
                    QuickSorter.quickSort(this.inMemory, 0, size - 1, 0);
                }
                File file = this.createTempFile();
                // The file is listed before it is written, so cleanup also removes it if writing
                // fails.
                this.runFiles.addElement(file);
                FileOutputStream fileOutputStream = FileDeleter.openOutputStream(file);
                DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(fileOutputStream));
                collxnIEnumerator enumerator = this.inMemory.elements();
                while (enumerator.hasMoreElements()) {
                    Object object = enumerator.nextElement();
                    // The class of the first element is remembered so runs can be read back
                    if (this.className == null) {
                        // Later elements are cast without this check, so a non-spillable one
                        // surfaces as ClassCastException and is mapped to 77002 below.
                        if (!(object instanceof SpillableSortable)) {
                            throw new dbexcpException(77002);
                        }
                        this.className = object.getClass().getName();
                    }
                    ((SpillableSortable)object).writeTo(dataOutputStream);
                }
                // Flushing pushes the buffered bytes into the file stream before that stream is
                // closed.
                dataOutputStream.flush();
                fileOutputStream.close();
                // Emptying the buffer lets the next run start fresh and leaves the buffer empty
                // after the final spill in sort.
                this.inMemory.removeAllElements();
            }
            return;
        } catch (ClassCastException classCastException) {
            throw new dbexcpException(77002);
        } catch (IOException iOException) {
            sessionManager.getSessionManager();
            sessionManager.printDebugInfo(new StringBuffer().append("   IOEXCEPTION: ").append(iOException.getMessage()).toString());
            throw new dbexcpException(77003, iOException.toString());
        }
    }

    /**
     * Builds a name of the form srt<number>.tmp in the database home, adding a random int to the
     * current time and shifting off the low 16 bits. It retries until no file of that name exists,
     * and a failing existence check becomes 25419.
     */
    private File createTempFile() throws dbexcpException {
        String databaseHome = dbgaProperties.getGlobaldbgaProperties().getPropertiesDatabaseHome();
        try {
            File file;
            do {
                long now = System.currentTimeMillis();
                file = new File(databaseHome, new StringBuffer().append("srt").append(Long.toString(((long)new Random().nextInt() + now) >> 16)).append(".tmp").toString());
            } while (FileDeleter.exists(file));
            return file;
        } catch (IOException iOException) {
            throw new dbexcpException(25419, iOException.getMessage());
        }
    }
}
