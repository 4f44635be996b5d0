package com.taldevex.util;

import com.taldevex.btree.btreeIndex;
import com.taldevex.btree.btreeKey;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.syscatHeaderPageStatic;

/**
 * Converts the system catalog contents of a 3.x database to the 4.0 layout, as the last step of
 * cdbaseCommand.upgradeTo4_0: the rows of the SYSINDEXES catalog (header page slot 4) get their
 * five fields in the 4.0 order (0, 1, 4, 2, 3), each row keeping its data.
 */
public class utilConvSyscatTo40
{
    public static void convSyscatTo40() throws dbexcpException
    {
        btreeIndex catalog =
            new btreeIndex(syscatHeaderPageStatic.getSystemCatalogInternalPageId(4));

        // All rows are read first, so that the tree is not changed under its enumeration.
        collxnVector rows = new collxnVector();
        collxnIEnumerator iter = catalog.elements(null);
        while (iter.hasMoreElements())
        {
            rows.addElement(iter.nextElement());
        }
        iter.releaseResources();

        collxnIEnumerator rowIter = rows.elements();
        while (rowIter.hasMoreElements())
        {
            btreeKey oldKey = (btreeKey)rowIter.nextElement();
            if (oldKey.size() != 5)
            {
                continue;
            }

            btreeKey newKey = new btreeKey();
            newKey.addBufferElement(oldKey.getBufferElement(0));
            newKey.addBufferElement(oldKey.getBufferElement(1));
            newKey.addBufferElement(oldKey.getBufferElement(4));
            newKey.addBufferElement(oldKey.getBufferElement(2));
            newKey.addBufferElement(oldKey.getBufferElement(3));
            newKey.addData(oldKey.getData());

            catalog.deleteKey(oldKey);
            catalog.insertKey(newKey);
        }
    }
}
