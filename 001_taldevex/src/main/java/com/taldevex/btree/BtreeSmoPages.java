package com.taldevex.btree;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.spmgr.spmgrSpaceManager;
import com.taldevex.transxn.transxnManager;

/**
 * Class for keeping track of pages for structure modification operations
 *
 */

public class BtreeSmoPages {
    private boolean topActionStarted = false;  //for top action
    private boolean restartFlag = false; //restart flag
    private btreePage pages[]; //array of modified pages by index, grown when full
    private int pageLsns[]; //array of LSNs of pages that got modified
    private int pageCount; //number of pages updated  
    private int depth; //no of levels in the tree
    private int freedPageCount = 0; //number of pages freed
    private btreePage latchedPage = null; //Assume that only one pages will be latched at a time
    BtreeSmoPages(int depth ) {
        // Both arrays start at twice the tree depth; addPage doubles them when full, so a depth of
        // 0 leaves length 0 and the first add still fails.
        pages =  new btreePage[depth*2];
        pageLsns =  new int[depth*2];
        pageCount = 0; 
        this.depth = 0; 
    }
    boolean isTopActionStarted() {return topActionStarted;}
    /**
     * Calling this again while a top action is open does nothing, so the transaction manager is
     * asked only once per action.
     */
    void startTopAction() throws dbexcpException{ 
        if (topActionStarted)
            return;
        /* Following is the critical piece of code that starts top Action
         */
         transxnManager.getTxnManager().setTopAction();
		 
        topActionStarted = true;
    }
    boolean isRestartFlag() {return restartFlag;}
    void setRestartFlag(boolean f) {restartFlag = f;}
    /**
     * Marked pages are freed and the top action ended inside try, so the latch taken by
     * freeMarkedPages is released even when either step throws.
     */
    void endTopAction2() throws dbexcpException{
        if (topActionStarted) {
            try {
               freeMarkedPages() ;
               transxnManager.getTxnManager().endTopAction();
            } finally {
                if (latchedPage != null) {
                    latchedPage.releaseLatch() ; //release page latch;
                    latchedPage = null;
                }

            }
            // Only reached when no exception escaped, so a failed end leaves topActionStarted
            // true.
            topActionStarted = false;
        }
    }
    void addPage(btreePage page) {
        if (page == null)
            return;
        // Growth doubles pageCount, so pages and pageLsns stay the same length and index i in one
        // always matches index i in the other.
        if (pageCount >= pages.length) {
            
            int newPageCount = pageCount*2;
            //create bigger array
            btreePage tempPages[] = new btreePage[newPageCount];
            System.arraycopy(pages,0, tempPages,0, pageCount);
            pages = tempPages;
            int tempPageLsns[] = new int[newPageCount];
            System.arraycopy(pageLsns,0, tempPageLsns,0, pageCount);
            pageLsns = tempPageLsns;
       }
        pages[pageCount] = page;
        // The LSN is captured at add time so pagesModified can later detect any change to the page
        // since it was tracked.
        pageLsns[pageCount] = page.getLsn();
        pageCount++;
    }
    int getPageCount() {return pageCount;}
    int getDepth() {return depth;}
    void incrementDepth() {++depth;}
    void decrementDepth() {--depth;}
    void incrementFreedCount() {++freedPageCount;}
    //
    // Determine whether any tracked page's LSN changed since it was added
    //
    boolean pagesModified() {
        // Scans the whole array rather than pageCount; unused slots are null and skipped.
        for (int i=0; i <pages.length; i++) {
            if (pages[i] != null)
                if (pages[i].getLsn() != pageLsns[i]) 
                    return true;
        }
        return false;
    }
    void releaseChildLatches() throws dbexcpException {
        // Starts at index 1, so the first tracked page is left held while every later page is
        // released.
        for (int i=1; i <pages.length; i++) 
            if (pages[i] != null) {
                pages[i].releasePage();
            }
    }
    //
    // free marked pages
    //
    void freeMarkedPages() throws dbexcpException{

        if (freedPageCount == 0)
            return;
            // Latch the last added page, then free the marked pages
            // starting from the end of the array.
        latchedPage = pages[pageCount-1];
        latchedPage.getLatch((byte) 2);
        // Frees pages[pageCount-1] down to pages[pageCount-freedPageCount]; with 5 pages and 2
        // freed, indexes 4 and 3 are freed.
        for (int i=1; i<=freedPageCount; i++)
            spmgrSpaceManager.getSpaceManager().freePage(pages[pageCount -i]);
    }
}
