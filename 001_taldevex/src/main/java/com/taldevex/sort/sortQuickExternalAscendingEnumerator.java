package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.session.sessionManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.Collator;

/**
 * Enumerator for external quicksort. Works is based on merging "runs".
 * Each partially sorted run is maintained by heads[i].
 * position keeps track of the position of the enumerator
 */
class sortQuickExternalAscendingEnumerator implements collxnIEnumerator
{
  /* the (current) in-memory quicksort collection */
  collxnVector files;

  /* the list of sorted elements */
  sortIExternalSortable[] heads = null;
  DataInputStream[] streams = null;

  /**
   * Number of elements already returned, in either mode.
   */
  long position;
  long totalCount;
  String className;

  Collator collator;

  /**
   * Construct quick external enumerator form current quicksort collection
   * (sorted) and a list of file "runs".
   */
  sortQuickExternalAscendingEnumerator(
    collxnVector runFiles,
    collxnVector rows, /* the (current) quicksort collection */
    long totalCount,
    String className, Collator collator) throws dbexcpException
  {
    // The in-memory collection is used only when there are no run files; after a spill it is
    // empty.
    files = rows;
    position = 0;
    this.totalCount = totalCount;
    this.className = className;
    this.collator = collator;

    /* need to sort away every run file */
    try {

      // setup all input streams //

      streams = new DataInputStream[runFiles.size()];
      for (int i = 0; i < runFiles.size(); i++) {
        File f = (File)runFiles.elementAt(i);
        FileInputStream input =
          filePrivilegedAccess.createInputStream(f);
        DataInputStream is =
          new DataInputStream(
            new BufferedInputStream(input, 4096));
        streams[i] = is;
      }

      // set first element //

      heads = new sortIExternalSortable[streams.length];
      for (int i=0;i<streams.length;i++) {
        // Every run starts with its first record as its head; this needs at least one row in each
        // run, which sortRunToDisk guarantees by writing only non-empty runs.
        heads[i] = (sortIExternalSortable)
          Class.forName(this.className).newInstance();
        heads[i].setCollator(collator);
        heads[i].readSortable(streams[i]);
      }

    } catch (java.lang.Exception io) {
      sessionManager.getSessionManager().printErrorInfo(
        "   IOEXCEPTION: " + io.getMessage());
      throw new dbexcpException(77003, io.toString());
    }
  }

  /**
   * If there are more elements in this collection, then returns true.
   */
  public boolean hasMoreElements() throws dbexcpException
  {
    // INTERNAL ENUMERATOR
    if (streams.length == 0) {
        // With no runs, the sorted in-memory collection is enumerated directly.
        return (position < files.size());
    }
    // E-SORT
    return (position < totalCount);
  }

  /**
   * Return next element in the sorted list.
   */
  public Object nextElement() throws dbexcpException
  {
    // INTERNAL ENUMERATOR
    if (streams.length == 0) {
        if (position < files.size())
            return files.elementAt((int)(position++));
    }
    // E-SORT

    else if (position < totalCount) {

      /* need to find the next smallest by further incremental sort */

      try {

        /* find the next element, and then retrieve the next element from stream */
        int i = indexOfSmallest(heads);

        sortIExternalSortable s = heads[i];

        heads[i] = null;
        try {
            heads[i] = (sortIExternalSortable)
                        Class.forName(className).newInstance();
            heads[i].setCollator(collator);
            heads[i].readSortable(streams[i]);
        } catch (Exception e) {
            // run is exhausted: drop its head and close its stream //
            heads[i] = null;
            streams[i].close();
        }

        // The merge ends by count rather than by exhausting the heads, so totalCount must equal
        // the number of rows written to the runs.
        position++;

        return s;

      } catch (java.io.IOException io) {
        sessionManager.getSessionManager().printErrorInfo(
            "   IOEXCEPTION: " + io.getMessage());
        throw new dbexcpException(77003, io.toString());
      }
    }

    // Reached when the enumerator is called past its end.
    throw new dbexcpException(77001);
  }

  /**
   * Free resources: drop the in-memory collection and close input streams.
   */
  public void releaseResources() throws dbexcpException
  {
      try {
          // release files //
          if (files != null)
              files = null;

          // close input streams (if any are open //
          for (int i=0;i < streams.length;i++)
              if (streams[i] != null) {
                  streams[i].close();
                  streams[i] = null;
              }
      } catch (java.io.IOException io) {
        sessionManager.getSessionManager().printErrorInfo(
            "   IOEXCEPTION: " + io.getMessage());
        throw new dbexcpException(77003, io.toString());
      }
  }

  /**
   * Finds index of smallest value in array, returning the
   * index. Null elements are treated as a special case
   * (they're not included in the search)
   */
  static int indexOfSmallest(sortISortable[] array) throws dbexcpException
  {
    int ix = -1;
    sortISortable smallest = null;

    // The outer loop only locates the first non-null slot and then breaks; the inner loop scans
    // the rest. The method returns -1 when every slot is null.
    for (int i=0;i<array.length;i++) {
      if (array[i] == null)
        continue;
      ix = i;
      smallest = array[i];
      for (int j=i+1; j < array.length; j++) {
        if (array[j] == null)
          continue;
        // Only strictly smaller values replace the current choice, so ties go to the lowest run
        // index.
        if (array[j].compareTo(smallest) < 0) {
          ix = j;
          smallest = array[j];
        }
      }
      break;
    }

    smallest = null;
    return ix;
  }
}
