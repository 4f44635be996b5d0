package com.taldevex.btree;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;

/**
 *
 * The BtreeRootPage class is used to manage the root page of
 * a btree.
 */

public class btreeRootPage extends btreePage {

    public btreeRootPage(int pageId) throws dbexcpException {
        super(pageId);
    }

    /**
     * A fresh tree is one page that is at once root, leaf and end page.
     */
    public void initialize()
        throws dbexcpException {
        super.initialize();
        setRootPageFlag(true);
        setLeafPageFlag(true);
        setEndPageFlag(true);
    }

    /**
     * The page is made modifiable before initialize() runs, because initialize() writes to the
     * page.
     */
    public void redoInitialize()
        throws dbexcpException {
        prepareForModify();
        initialize();
    }

    /**
     * Splits the root page. The keys of the root page are moved to a new
     * left side page and a new right side page. The root page keeps its
     * page id and receives the propagated keys of both side pages.
     *
     * The END PAGE flag is reset on the left side page.
     */

    protected btreeKey pageSplit(btreeKey key, transxnBase currentTxn, BtreeSmoPages pages)
        throws dbexcpException {
        // Marks the root page for change before any move; the split rewrites it in place, so the
        // root keeps its page id.
        prepareForModify();
        cacheCorePage aboveSidePage  = null;
        btreeControlPage controlPage = null;
        try {
            // Read before setLeafPageFlag(false) below. Both the insert of the new key and the
            // page count delta depend on what the root was before the split.
            boolean wasLeafPage = getLeafPageFlag();
            // if this root was initially both a leaf and root page get a control page
            if (wasLeafPage == false)
                aboveSidePage = getNextPage(btreeStatic.m_PageFactory);
            else
                aboveSidePage = getNextPage(btreeStatic.m_ControlPageFactory);

            // Held only until both side pages are cloned, then let go early. The finally block
            // releases it only if it is still non-null.
            aboveSidePage.getLatch((byte) 2);
            // increment split count
            incrementSplitCount();
            // first create a left side page
            btreePage leftSide   = clonePage(this, btreeStatic.m_PageFactory);

            // get rightside page
            btreePage rightSide  = leftSide.clonePage(leftSide, btreeStatic.m_PageFactory);
            // need to add these pages to the vector of pages that
            // will later be used for logging smo operations
            pages.addPage(rightSide);
            // Both new pages must be in the list before keys move, so the structure change logging
            // covers them.
            pages.addPage(leftSide);

            // reset END_PAGE flag for left side page
            leftSide.setEndPageFlag(false);

            // release the above side page
            if (aboveSidePage != null) {
                aboveSidePage.releaseLatchAndPage();
                aboveSidePage = null;
            }
            // perform a balanced move
            int indexKeyCount = getNumberOfKeys();
            // true means balancedMove already placed the new key. Only then is the later insert
            // into the left page skipped.
            boolean inserted = balancedMove(rightSide, key, currentTxn, pages);
            // some of the keys from the root have gone to the right side page.
            // Now move the remaining keys to the left side page.
            m_PageSplitPoint = 0;
            // These two fields hold a split point and a target page only while the loop runs. Both
            // go back to -1 straight after it.
            m_SplitedNewPageId = leftSide.getPageId();

            int numberOfKeys = getNumberOfKeys();
            // The count is read once before the loop. Each pass moves from position 0 of the root
            // to position i of the left page.
            for (int i=0; i<numberOfKeys; i++) {
                moveKey(0, i, leftSide, key);
            }

            m_PageSplitPoint = -1;
            m_SplitedNewPageId = -1;

            // log the moved keys and the page link
            if (m_LogOff == false) {
                // The moved keys are logged before the page link that joins the root to the left
                // page.
                btreeLog tmpLog = new btreeLog();
                tmpLog.logSplitKeys(this, leftSide);
                tmpLog = new btreeLog();
                tmpLog.logSplitPageLink(this, leftSide);
            }

            // this root page is no longer a leaf page
            setLeafPageFlag(false);

            // log that we changed this root page to a non-leaf root page
            if (m_LogOff == false) {
                btreeLog tmpLog = new btreeLog();
                tmpLog.logNonLeafRoot(this);
            }

            // insert the new key into the left page if the balanced move did not insert it
            if (wasLeafPage == true && inserted == false) {
                // This runs only when the root was a leaf. A non-leaf root gets no new key here.
                int keyPosition = leftSide.getKeyPosition(key);
                try {
                    leftSide.insertHere(key, keyPosition, currentTxn, pages);
                } catch (btreeException bte) {
                    // if an exception is thrown here, insufficient room was available after the root page split
                    String errMsg = new StringBuffer()
                             .append("Insufficient room to insert new key in left page after root page split! ")
                             .append(numberOfKeys).append(" keys moved to left page out of ")
                             .append(indexKeyCount).append(" existing keys. Root page id: ")
                             .append(getPageId()).append(" Left page id: ").append(leftSide.getPageId())
                             .append(" Index first page id: ").append(getControlPageId())
                             .append(" New key: ").append(key).toString();
                  // A failed insert becomes dbexcpException 25033 with page ids and key counts. It
                  // is printed before it is thrown.
                  dbexcpException dbex = new dbexcpException(25033, errMsg, bte);
                  sessionManager.printErrorInfo(errMsg, dbex);
                  throw dbex;
                }

                // if the key went to the end of the left page, adjust the positions on the right page
                if (keyPosition == leftSide.getNumberOfKeys() - 1) {
                    // The key landed in the last slot of the left page, so positions on the right
                    // page are adjusted. The split fields are set only for that call.
                    rightSide.m_PageSplitPoint = 1;
                    rightSide.m_SplitedNewPageId = leftSide.getPageId();
                    rightSide.adjustPositions(0, key, currentTxn);
                    rightSide.m_PageSplitPoint = -1;
                    rightSide.m_SplitedNewPageId = -1;
                }

                if (m_LogOff == false) {
                    // log the insertion into the left page
                    btreeLog tmpLog = new btreeLog();
                    // The insert log record goes to the transaction's deferred log vector. It is
                    // not written at this point.
                    tmpLog.logKeyInsert(key, leftSide);
                    // add it to the defer log records vector
                    currentTxn.addToDeferLogVec(tmpLog);
                }

            }

            // adjust the number of index pages in the control page
            controlPage = btreeStatic.getControlPageForModify(getControlPageId());
            controlPage.getLatch((byte) 2);
            // The delta tracks leaf pages. A leaf root split into two leaves gives -1 + 1 + 1 =
            // +1. A non-leaf root split into two non-leaf pages gives 0.
            int increment = 0;
            if (wasLeafPage == true)
                increment--;
            if (leftSide.getLeafPageFlag() == true)
                increment++;
            if (rightSide.getLeafPageFlag() == true)
                increment++;
            controlPage.adjustCounter(2, increment);

            if (m_LogOff == false) {
                btreeLog tmpLog = new btreeLog();
                // Logged with the same delta just applied to counter 2.
                tmpLog.logControlPageChange(controlPage, (byte) 4, 2, increment);
            }
            // reset the important flag in the control page
            controlPage.resetImportantFlag();
            if (m_LogOff == false) {
                btreeLog tmpLog = new btreeLog();
                tmpLog.logControlPageChange(controlPage, (byte) 5, 0, 0);
            }
            // Set to null so the finally block does not release the page a second time.
            controlPage.releaseLatchAndPage();
            controlPage = null;

            // insert the propagated keys of the left and right pages into the root page
            btreeKey leftKey = leftSide.getPropagatedKey();

            // carry over the complimented flags of the new key
            key.copyComplimentedFlags(leftKey);
            try {
                // The move loop emptied the root. The left separator goes to position 0 and the
                // right one to position 1.
                insertHere(leftKey, 0, currentTxn, pages);
            } catch (btreeException bte) {
                // if an exception is thrown here, insufficient room was available after the root page split
                String errMsg = new StringBuffer()
                         .append("Insufficient room to insert propagated key from left page after root page split! ")
                         .append(" Root page id: ").append(getPageId()).append(" Left page id: ").append(leftSide.getPageId())
                         .append(" Index first page id: ").append(getControlPageId()).append(" Propagated key: ")
                         .append(leftKey).toString();
                dbexcpException dbex = new dbexcpException(25033, errMsg, bte);
                sessionManager.printErrorInfo(errMsg, dbex);
                throw dbex;
            }
            if (m_LogOff == false) {
                btreeLog tmpLog = new btreeLog();
                tmpLog.logPropagatedKeyInsert(leftSide.getPropagatedKey(), this);
            }

            // the right key is converted to the highest key
            btreeKey rightKey = rightSide.getPropagatedKey();
            // The right separator becomes the highest key, so the root's last entry bounds all
            // keys above the left separator.
            rightKey.convertToHighestKey();

            // carry over the complimented flags of the new key
            key.copyComplimentedFlags(rightKey);
            try {
                insertHere(rightKey, 1, currentTxn, pages);
            } catch (btreeException bte) {
                // if an exception is thrown here, insufficient room was available after the root page split
                String errMsg = new StringBuffer()
                         .append("Insufficient room to insert propagated key from right page after root page split! ")
                         .append(" Root page id: ").append(getPageId()).append(" Right page id: ").append(rightSide.getPageId())
                         .append(" Index first page id: ").append(getControlPageId()).append(" Propagated key: ")
                         .append(rightKey).toString();
                dbexcpException dbex = new dbexcpException(25033, errMsg, bte);
                sessionManager.printErrorInfo(errMsg, dbex);
                throw dbex;
            }
            if (m_LogOff == false) {
                btreeLog tmpLog = new btreeLog();
                tmpLog.logPropagatedKeyInsert(rightKey, this);
            }

            // return the fake key
            return new btreeKey(1);
        } finally {
            // check to see if the aboveSidePage is still latched
            if (aboveSidePage != null)
                aboveSidePage.releaseLatchAndPage();
            // Releases only what an exception left latched. Pages released on the normal path were
            // set to null.
            if (controlPage != null)
                controlPage.releaseLatchAndPage();
        }

    }
}
