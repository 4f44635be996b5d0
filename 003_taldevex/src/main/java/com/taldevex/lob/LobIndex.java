/*
 * Wraps a B-tree, known by its id, whose entries are LobKey pairs of page id and offset. create
 * builds a new tree and records its id, add inserts a key, find scans from a page id and returns
 * the first entry found, and drop truncates the tree and forgets it. add and find use the
 * KeyMatcher. That matcher is made only by the one-argument constructor or by create, so an index
 * from the no-argument constructor, or one after drop, needs create first.
 */
package com.taldevex.lob;

import com.taldevex.btree.BTreeCreator;
import com.taldevex.btree.BtreeKey;
import com.taldevex.btree.KeyMatcher;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

public class LobIndex {

    private int id = 0;

    private KeyMatcher tree = null;

    private boolean dirty = false;

    // +----------------------------------------------------------------------+
    //                            CONSTRUCTOR
    // +----------------------------------------------------------------------+
    public LobIndex() {
    }

    // +----------------------------------------------------------------------+
    //                            CONSTRUCTOR
    // +----------------------------------------------------------------------+
    public LobIndex(int id) {

        this.id = id;

        this.tree = new KeyMatcher(this.id);
    }

    // +----------------------------------------------------------------------+
    //                            create
    // +----------------------------------------------------------------------+
    public void create(int typeId) throws dbexcpException {

        BTreeCreator btreeCreator = new BTreeCreator();
        btreeCreator.build(1,
                            typeId);
        // The id is read from the builder after build, so the KeyMatcher below is opened on the
        // newly built tree.
        this.id = btreeCreator.getId();
        this.dirty = true;

        this.tree = new KeyMatcher(this.id);
    }

    // +----------------------------------------------------------------------+
    //                            drop
    // +----------------------------------------------------------------------+
    public void drop() throws dbexcpException {

        BTreeCreator btreeCreator = new BTreeCreator(this.id);
        btreeCreator.truncate();
        // Zeroing the id and the tree makes getId return 0 once the tree is gone.
        this.id = 0;
        this.tree = null;
    }

    // +----------------------------------------------------------------------+
    //                            getId
    // +----------------------------------------------------------------------+
    public int getId() {
        return(this.id);
    }

    // +----------------------------------------------------------------------+
    //                            add
    // +----------------------------------------------------------------------+
    public void add(LobKey key) throws dbexcpException {

        this.tree.insertNew(key.toKey());
    }

    // +----------------------------------------------------------------------+
    //                            find
    // +----------------------------------------------------------------------+
    public LobKey find(int pageId) throws dbexcpException {

        // The search key pairs the page id with offset 0, and the scan starts from this key.
        BtreeKey key = new LobKey(pageId, 0).toKey();
        LobKey result = null;

        // A negative page id skips the scan and returns null.
        if (pageId >= 0) {
            // open a scan
            collxnIEnumerator keyEnum = this.tree.openScan(key);

            try {

                if (keyEnum.hasMoreElements()) {
                    // Only the first entry the scan yields is converted. An empty scan leaves
                    // result null.
                    BtreeKey foundKey = (BtreeKey)keyEnum.nextElement();
                    result = new LobKey(foundKey);
                }
            } finally {
                // Released in finally so that a failure while reading the entry does not leave the
                // scan open.
                keyEnum.releaseResources();
            }
        }

        return(result);
    }

    // +----------------------------------------------------------------------+
    //                            close
    // +----------------------------------------------------------------------+
    public void close() {
    }


}
