/*
 * Pairs a LOB page id with an offset and converts the pair to and from a B-tree key for LobIndex.
 */
package com.taldevex.lob;

import com.taldevex.btree.BtreeKey;
import com.taldevex.dbexcp.dbexcpException;

// +----------------------------------------------------------------------+
//                            LobKey
// +----------------------------------------------------------------------+
public class LobKey {

    // +----------------------------------------------------------------------+
    //                            FIELDS
    // +----------------------------------------------------------------------+
    private int pageId = 0;

    /**
     * Offset paired with pageId. LobIndex.find searches with 0 here.
     */
    private int offset = 0;

    // +----------------------------------------------------------------------+
    //                            CONSTRUCTOR
    // +----------------------------------------------------------------------+
    public LobKey(int pageId, int offset) {

        this.pageId = pageId;
        this.offset = offset;

    }

    // +----------------------------------------------------------------------+
    //                            getPageId
    // +----------------------------------------------------------------------+
    public int getPageId() {
        return(this.pageId);
    }

    // +----------------------------------------------------------------------+
    //                            getOffset
    // +----------------------------------------------------------------------+
    public int getOffset() {
        return(offset);
    }

    // +----------------------------------------------------------------------+
    //                            LobKey
    // +----------------------------------------------------------------------+
    LobKey(BtreeKey key) {

        // The page id comes from the first int of the key itself, while the offset comes from the
        // first int of the key's data part. A BtreeKey passed here must therefore carry the offset
        // in its data.
        this.pageId = key.getInt(0);
        this.offset = key.getData().getInt(0);
    }

    // +----------------------------------------------------------------------+
    //                            toKey
    // +----------------------------------------------------------------------+
    BtreeKey toKey() throws dbexcpException {

        // Adds pageId and then offset as two ints. LobIndex.add stores this key, and LobIndex.find
        // builds its search key the same way.
        BtreeKey key = new BtreeKey();
        key.addInt(this.pageId);
        key.addInt(this.offset);

        return(key);
    }

}
