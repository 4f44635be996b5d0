package com.taldevex.syscat;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * SYSCAT assistant
 * Looks up the indexes of a table in the system catalog.
 */


public class syscatAssistant {

    /**
     * Returns true when the requested column ids appear in the index column list in the same
     * order, with other index columns allowed between them. An empty request always matches.
     */
    private boolean compareIxColIDs(syscatIndexes l_index,short[] l_coll_ids)
        throws dbexcpException {
        syscatIxColList l_coll_list = new syscatIxColList();
        l_coll_list.extractData(l_index.getColListBuf());
        int l_matched = 0;

        //comparison of coll IDs

        collxnIEnumerator l_enum = l_coll_list.getColList();

        while (l_enum.hasMoreElements()) {
            syscatIxCol coll = (syscatIxCol)l_enum.nextElement();
            //count the requested ids found in order among the index columns

            if ((l_matched < l_coll_ids.length) &&
                (l_coll_ids[l_matched] == coll.getColId())) {
                    l_matched++;
            }
        } //while

        if (l_matched == l_coll_ids.length) {
            return true;
        }
        return false;
    }

    // PUBLIC INTERFACE

    public collxnVector getIndexes(int l_tbl_id)
        throws dbexcpException {
        syscatIndexes l_index = new syscatIndexes();
        l_index.putTableId(l_tbl_id);
        // One key field selects every index row whose first key part is this table id.
        return (l_index.selectRowArray(1));
    }

    /**
     * Returns the id of the first index whose columns contain the requested ids in order, or 0
     * when none does, so 0 cannot be a valid index id for callers.
     */
    public int findMatchingIndex(int l_tbl_id,short[] l_coll_ids)
        throws dbexcpException {
        collxnVector l_ics = getIndexes(l_tbl_id);

        syscatIndexes l_idx = null;
        collxnIEnumerator l_enum = l_ics.elements();

        while (l_enum.hasMoreElements()) {
            l_idx = (syscatIndexes) l_enum.nextElement();
            if (compareIxColIDs(l_idx,l_coll_ids) == true) {
                return (l_idx.getIndexId()); //match found
            }
        }

        return 0; //no match
    }
}
