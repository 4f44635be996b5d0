package com.taldevex.sort;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.Collator;

/**
 * This interface represents a sortable record that can be written to and
 * read from a sort run file.
 */

public interface SortRecord extends sortISortable {

    /**
     * This method reads the DataInputStream strm.
	 * @param strm The sort stream.
     * @throws IOException If cant read the sort record.
     */
    public void readFrom(DataInputStream strm) throws IOException ;

    /**
     * This method writes the DataOuputStream strm.
	 * @param strm The sort stream.
     * @throws IOException If cant write this sort record.
     */
    public void writeTo(DataOutputStream strm) throws IOException ;

    /**
     * This method sets the collator in SortRecord.
     * @param collator The collator.
     */
    public void setCollator(Collator collator) ;

}
