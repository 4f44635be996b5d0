package com.taldevex.btree;

import com.taldevex.cache.CachePage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.spmgr.SpaceManager;
import com.taldevex.transxn.transxnManager;

/** UndoLog
  * Records the pages touched while a top action is open, together
  * with their change counts, and frees the recorded pages when the
  * top action ends.
  */
public class UndoLog {
    /**
     * Cleared only after the top action ends without an exception; if unlinking or ending throws,
     * the log stays active.
     */
    private boolean active = false;         // inside a top action
    private BtreePage[] pages;              // recorded pages
    private int[] pageVersions;             // page change counts when recorded
    private int[] ids;                      // recorded ids
    private int idCount = 0;                // number of recorded ids
    private int pageCount;

    /** constructor
      */
    UndoLog(int n) {
        // Starting capacity is twice the given count; addPage doubles it when full.
        pages = new BtreePage[n*2];
        pageVersions = new int[n*2];
        pageCount = 0;
    }

    /** is active
      */
    public boolean isActive() {
        return active;
    }

    /** begin top action
      */
    public void beginTopAction() throws dbexcpException {
        // Calling this again while active does not open a second top action.
        if (active) return;
        transxnManager.getTxnManager().setTopAction();
        active = true;
    }

    /** end top action
      */
    public void endTopAction2() throws dbexcpException {
        if (!active) return;
        CachePage np = null;
        // The latch on the returned page is released in finally, even when ending the top action
        // throws.
        try {
            np = unlinkPages();
            transxnManager.getTxnManager().endTopAction();
        } finally {
            if (np != null) {
                np.releaseLatch();
            }
        }
        active = false;
    }

    /** add page
      */
    public void addPage(BtreePage p) {
        if (p == null) return;
        if (pageCount >= pages.length) {
            // Doubles the capacity, e.g. 8 recorded pages grow the arrays to 16.
            int n = pageCount * 2;
            BtreePage[] tmpPgs = new BtreePage[n];
            System.arraycopy(pages,0,tmpPgs,0,pageCount);
            pages = tmpPgs;
            int[] tmpVers = new int[n];
            System.arraycopy(pageVersions,0,tmpVers,0,pageCount);
            pageVersions = tmpVers;
        }
        pages[pageCount] = p;
        // The change count is taken now so isModified can detect later changes to the page.
        pageVersions[pageCount] = p.getChangeCount();
        pageCount++;
    }

    /** add object id
      */
    public void addId(int objId) {
        if (ids == null) {
            ids = new int[30];
        } else if (idCount >= ids.length) {
            int[] tmpIds = new int[idCount * 2];
            System.arraycopy(ids,0,tmpIds,0,idCount);
            ids = tmpIds;
        }
        ids[idCount++] = objId;
    }

    /** was modified
      */
    public boolean isModified() {
        // Scans the whole array; slots past pageCount are null and skipped.
        for (int i = 0;  i < pages.length; i++) {
            if (pages[i] != null) {
                int n = pages[i].getChangeCount();
                if (n != pageVersions[i]) return true;
            }
        }
        return false;
    }

    /** release buffered pages
      */
    public void releasePages() throws dbexcpException {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null)
                pages[i].unpin();
        }
    }

    /** free the last idCount recorded pages
      * @return the last recorded page, or null if no ids were recorded
      */
    public BtreePage unlinkPages() throws dbexcpException {
        // With no ids recorded, nothing is freed and null is returned, so no latch is released
        // afterwards.
        if (idCount == 0) return null;

        // The newest page is returned to the caller, which must release its latch.
        BtreePage np = pages[pageCount-1];
        np.setType((byte) 2);
        // Frees the newest idCount pages, e.g. pageCount 5 and idCount 2 frees pages[4] and
        // pages[3]; idCount must not exceed pageCount.
        for (int i = 1; i <= idCount; i++) {
            SpaceManager.getCurrent().freePage(pages[pageCount-i]);
        }
        return np;
    }


}
