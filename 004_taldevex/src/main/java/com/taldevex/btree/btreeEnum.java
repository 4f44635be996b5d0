package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.latch.latchConstants;
import com.taldevex.lock.lockConstants;
import com.taldevex.table.tableRow;
import com.taldevex.table.tableStatic;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * Enumerates the keys of a btree starting from a given key, optionally
 * taking row locks on the table rows they refer to.
 */
class btreeEnum implements collxnIEnumerator {

    /**
     * Set once the last page is passed or an equal-to scan ends. hasMoreElements returns its
     * negation.
     */
    private boolean m_EndFlag;

    // current index page
    private btreePage m_Page;
    /**
     * Index of the next key on m_Page. It may run past the page's key count until
     * adjustToRealPosition moves to later pages.
     */
    private int m_Position;
    // True when the key at m_Position was removed since the last key was read.
    private boolean m_CurrentKeyRemoved;

    // for row locking
    private int m_TableControlPageId;
    private int m_RootPageId;
    private boolean m_ResultSent;
    private boolean m_LatchFlag;
    /**
     * -1 means no row lock is held. Otherwise it holds the status returned by
     * tableStatic.getRowLock.
     */
    private int m_LockGrantStatus;
    private bufferRange m_LockKey;
    private boolean m_TableDelUpdFlag;
    private tableRow m_Row;
    private boolean m_SerializableTxn;

    //the key returned by the last call to hasMoreElements
    btreeKey m_Key;

    //true if the operation is equal to
    boolean m_EqualToOperation = false;

    //save the first key we get back for operation equal to...
    btreeKey m_FirstKey;

    //number of elements in the search key
    int m_pKeyCount;

    //Multi-Col Locking Support
    short m_NumPkeyColsInIndexKey = 1; //modifiable to accommodate indexes with > 1 PKEY cols


    public btreeEnum(int pageId, btreeKey key)
        throws dbexcpException {
        m_EndFlag = false;
        m_Page = null;
        m_Position = -1;

        m_TableControlPageId = 0;
        m_RootPageId = 0;
        m_ResultSent = false;
        m_LatchFlag = false;
        m_LockGrantStatus = -1;
        m_LockKey = null;
        m_TableDelUpdFlag = false;
        m_Row = null;

        m_RootPageId = pageId;
        // findLeafPage leaves the leaf latched and m_LatchFlag set.
        findLeafPage(key); //gets a leaf page and releases the root page
        // Registration lets the page call adjustPosition when keys are inserted or removed under
        // this scan.
        m_Page.addEnumeration(this);
        adjustToRealPosition();
    }

    public btreeEnum(int pageId, btreeKey key, int tablePageId, tableRow row, short numcols)
        throws dbexcpException {
        this(pageId, key);

        m_TableControlPageId = tablePageId;

        //btreeKey.generateMultiColLockKey uses this value.
        m_NumPkeyColsInIndexKey = numcols;

        m_Row = row;

        if (m_Row != null) {
            m_TableDelUpdFlag = m_Row.getRowDelUpdFlag();
            // releaseRowLock reads this to decide whether to keep a lock.
            m_SerializableTxn = getCurrentTransaction().isSerializable();
        }
    }

    public btreeEnum(int pageId, btreeKey key, int tablePageId, tableRow row,
                     boolean equalToOperation, short numcols)
        throws dbexcpException {
        this(pageId, key);

        m_EqualToOperation = equalToOperation;

        if (key != null) {
            m_pKeyCount = key.size();
        }

        m_TableControlPageId = tablePageId;

        //btreeKey.generateMultiColLockKey uses this value.
        m_NumPkeyColsInIndexKey = numcols;

        m_Row = row;

        if (m_Row != null) {
            m_TableDelUpdFlag = m_Row.getRowDelUpdFlag();
            m_SerializableTxn = getCurrentTransaction().isSerializable();
        }
    }

    public boolean hasMoreElements()
        throws dbexcpException {
        // The lock on the previous row is dropped only once nextElement has handed that row out.
        if (m_ResultSent) {
            releaseRowLock();
        }

        if (!m_LatchFlag) {
            cacheCorePage page = m_Page;

            // latch until the latched page is still the current page
            while (true) {
                // adjustPosition can switch m_Page while this thread waits for the latch. The loop
                // repeats until the latched page is still current.
                page.getLatch(latchConstants.SHARE);

                if (m_Page == page) {
                    m_LatchFlag = true;
                    break;
                }

                page.releaseLatch();

                page = m_Page;
            }

        }

        adjustToRealPosition();

        // Cleared before fetching, so the next call does not release the new lock as if it were
        // already consumed.
        m_ResultSent = false;

        m_Key = nextElementLocal();

        // The first key returned becomes the reference for ending an equal-to scan.
        if ((m_FirstKey == null) && m_EqualToOperation) {
            m_FirstKey = m_Key;
        }

        return !m_EndFlag;
    }

    public Object nextElement()
        throws dbexcpException {
        // Marks the key as consumed so the next hasMoreElements releases its row lock.
        m_ResultSent = true;

        return m_Key;
    }

    public void releaseResources()
        throws dbexcpException {
        releaseRowLock();

        if (m_Page != null) {
            m_Page.removeEnumeration(this);

            if (m_LatchFlag) {
                m_Page.releaseLatch();
            }

            m_Page.releasePage();
            m_Page = null;
        }
    }

    void adjustPosition(int position, boolean increase)
        throws dbexcpException {
        if (m_Page == null) {
            return;
        }

        if (increase) {
            // An insert at or before the current key shifts it right by one, but not the current
            // key put back after its removal (its row written through another scan). With 5 keys,
            // position 2 and an insert at 1, the position becomes 3.
            if ((position < m_Position || (position == m_Position && !m_CurrentKeyRemoved)) &&
                    (m_Position < m_Page.getNumberOfKeys() - 1)) {
                ++m_Position;
            }
            m_CurrentKeyRemoved = false;
        } else {
            m_CurrentKeyRemoved = (position == m_Position) && !m_Page.m_PageSpliting;
            // An empty page resets the position to 0. A removal before the current key shifts it
            // left.
            if (m_Page.getNumberOfKeys() == 0) {
                m_Position = 0;
            } else if (m_Position > position) {
                --m_Position;
            } else if ((position == 0) && (m_Position == 0) &&
                    m_Page.m_PageSpliting) {
                // move to the page created by the split
                m_Page.removeEnumeration(this);
                m_Page.releasePage();

                m_Page = (btreePage) cacheManager.getCacheManager()
                        .getPage(m_Page.m_SplitedNewPageId, btreeStatic.m_PageFactory);
                m_Position = m_Page.getNumberOfKeys() - 1;
                m_Page.addEnumeration(this);

                return;
            }
        }

        // Page hopping is skipped while the page is splitting, and after the current key left a
        // page that stays in the tree, so that the key put back is still read.
        if ((m_Page != null) && !m_Page.m_PageSpliting && !(m_CurrentKeyRemoved
                && (m_Page.getNumberOfKeys() > 0 || m_Page.getEndPageFlag()))) {
            adjustToRealPosition();
        }
    }

    private void adjustToRealPosition()
        throws dbexcpException {
        // move forward over pages until the position is inside a page
        while (m_Position >= m_Page.getNumberOfKeys()) {
            if (m_Page.getEndPageFlag()) {
                m_EndFlag = true;

                return;
            }

            btreePage nextPage = (btreePage) m_Page.getNextPage(btreeStatic.m_PageFactory);
            m_Page.removeEnumeration(this);

            if (m_LatchFlag) {
                // The next page is latched before the current one is released, so a latch is held
                // throughout the hop.
                nextPage.getLatch(latchConstants.SHARE);
                m_Page.releaseLatchAndPage();
            } else {
                m_Page.releasePage();
            }

            m_Page = nextPage;
            m_Page.addEnumeration(this);
            m_Position = 0;
        }
    }

    private btreeKey nextElementLocal()
        throws dbexcpException {
        // Finds the next key and, when a table is given, locks its row. If the
        // lock would block, the latch is released while waiting and taken again.

        btreeKey keyToBeTaken = null;
        Object lockCookie = null;

        if (!m_LatchFlag) {
            m_Page.getLatch(latchConstants.SHARE);
            m_LatchFlag = true;
        }

        while (true) {
            adjustToRealPosition();

            if (m_EndFlag) {
                break;
            }

            keyToBeTaken = m_Page.getKey(m_Position);

            // Without a table control page id, no row is locked and the key is returned as is.
            if (m_TableControlPageId <= 0) {
                break;
            }

            bufferRange keyToLock = null;

            // lock key: the last key element for one primary key column,
            // the whole key data for none, otherwise a multi-column key
            if (m_NumPkeyColsInIndexKey == 1) {
                keyToLock = keyToBeTaken.getBufferElement(keyToBeTaken.size() - 1);
            } else if (m_NumPkeyColsInIndexKey == 0) {
                keyToLock = keyToBeTaken.getData();
            } else {
                keyToLock = keyToBeTaken.generateMultiColLockKey(m_NumPkeyColsInIndexKey);
            }

            // A lock that is still held for the same key was obtained while waiting, so that key
            // is returned. A different key means the page changed, so the lock is dropped and the
            // loop retries.
            if (m_LockGrantStatus >= 0) {
                if (keyToLock.equals(m_LockKey)) {
                    break;
                } else {
                    releaseRowLock();
                }
            }

            m_LockKey = keyToLock;

            // This check comes before locking, so the key that ends the scan is never locked.
            if (m_EqualToOperation && (m_FirstKey != null) &&
                    (m_FirstKey.compareToAndIndex(keyToBeTaken) <= m_pKeyCount)) {
                m_EndFlag = true;

                break;
            }

            // A no-wait request is tried first, while the page latch is still held.
            getRowLock(false); //no wait

            // 5: the lock would block
            if (m_LockGrantStatus != lockConstants.LOCK_WAIT) {
                break;
            }

            // The latch is released before waiting for the lock. The page may change meanwhile, so
            // the loop re-reads the position afterwards.
            m_Page.releaseLatch();
            m_LatchFlag = false;

            bufferRange indexRowKey;

            indexRowKey = m_LockKey;

            //get the lock in wait mode
            getRowLock(true);

            cacheCorePage page = m_Page;

            //get the latch again on the current page
            while (true) {
                page.getLatch(latchConstants.SHARE);

                if (m_Page == page) {
                    m_LatchFlag = true;
                    break;
                }

                page.releaseLatch();
                page = m_Page;
            }
        }

        //advance to next position
        m_Position++;
        m_CurrentKeyRemoved = false;
        m_LatchFlag = false;
        m_Page.releaseLatch();

        return keyToBeTaken;
    }

    private void findLeafPage(btreeKey key)
        throws dbexcpException {
        int currPageId = m_RootPageId;

        btreePage page = btreeStatic.getRootPage(m_RootPageId);

        while (true) {
            try {
                // If this throws btreeException, the descent restarts from the root.
                page.latchThisAndReleaseParent(m_Page, false);

                if (m_Page != null) {
                    m_Page.releasePage();
                }

                m_Page = page;
                m_LatchFlag = true;

                if (key == null) {
                    m_Position = 0;
                } else {
                    m_Position = m_Page.getKeyPosition(key);
                }

                if (m_Page.getLeafPageFlag()) {
                    return;
                }

                // Descends to the child chosen by the key position on this page.
                page = btreeStatic.getPage(m_Page.getChildPageId(m_Position));
            } catch (btreeException ex) {
                // start again from the root
                page.releasePage();

                if (m_Page != null) {
                    m_Page.releasePage();
                    m_Page = null;
                }

                page = btreeStatic.getRootPage(m_RootPageId);
            }
        }
    }

    private void getRowLock(boolean waitMode)
        throws dbexcpException {
        // The lock mode depends on the row's delete/update flag.
        m_LockGrantStatus = tableStatic.getRowLock(m_TableControlPageId, m_LockKey,
                m_TableDelUpdFlag ? lockConstants.LOCK_UPDATE
                        : lockConstants.LOCK_SHARE, waitMode);
    }

    private void releaseRowLock() {
        if (m_LockGrantStatus >= 0) {
            // Locks are kept for rows of interest that will be deleted or updated, or in
            // serializable transactions; a scan without a row releases each lock. Either way the
            // status is reset to -1.
            if (m_Row != null && m_Row.getRowOfInterest() &&
                    (m_Row.getRowDelUpdFlag() || m_SerializableTxn)) {
                //lock was obtained for deletion...so keep up
            } else {
                tableStatic.releaseRowLock(m_TableControlPageId, m_LockKey, m_LockGrantStatus);
            }
        }

        m_LockGrantStatus = -1;

        if (m_Row != null) {
            m_Row.setRowOfInterest(false);
        }
    }

    private transxnBase getCurrentTransaction() {
        return transxnManager.getTxnManager().getCurrentTransaction();
    }
}
