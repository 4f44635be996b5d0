/*
 * A sortable row that can be written to a run file and read back; the merger treats any readFrom
 * failure as the end of that run.
 */
package com.taldevex.sort;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.Collator;

public interface SpillableSortable extends sortISortable {
    public void readFrom(DataInputStream in) throws IOException;

    public void writeTo(DataOutputStream out) throws IOException;

    public void setCollator(Collator collator);
}
