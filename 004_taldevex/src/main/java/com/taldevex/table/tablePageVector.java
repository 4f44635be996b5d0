package com.taldevex.table;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.latch.latch;
import com.taldevex.latch.latchConstants;

/**
 * Extended vector to store row pages fetched.
 * 
 * This class also maintains the status of the latch acquired.
*/
public class tablePageVector extends collxnVector 
{
   /**
    * add a row page at the given position
   */
   void addPage(int pageNum, tableRowPage rowPage) {

      // Grows the vector with nulls so any page number can be set; missing slots stay null.
      if (size() <= pageNum) {
         setSize(pageNum + 1);
      }

      pageVecElement pvElement = new pageVecElement(rowPage);
      setElementAt(pvElement, pageNum);
   }


   /**
    * return the row page at the given position
   */
   tableRowPage getPageAt(int pageNum) {

      // The slot must be filled; an empty slot causes a NullPointerException here.
      pageVecElement pvElement = (pageVecElement)elementAt(pageNum);
      return pvElement.getPage();
   }


   /**
    * return page latch status
   */
   boolean getLatchStatus(int pageNum) {

      pageVecElement pvElement = (pageVecElement)elementAt(pageNum);
      return pvElement.getLatchStatus();
   }


   /**
    * return reorg latch status
   */
   boolean getReorgLatchStatus(int pageNum) {

      pageVecElement pvElement = (pageVecElement)elementAt(pageNum);
      return pvElement.getReorgLatchStatus();
   }


   void setLatchStatus(int pageNum, boolean status) {

      pageVecElement pvElement = (pageVecElement)elementAt(pageNum);
      pvElement.setLatchStatus(status);
   }


   void setReorgLatchStatus(int pageNum, boolean status) {

      pageVecElement pvElement = (pageVecElement)elementAt(pageNum);
      pvElement.setReorgLatchStatus(status);
   }


   /**
    * get latch on a row page and update internal status for this page
    */
   void getLatch(int pageNum, byte mode) {

      // if there is no latch on this page then get one
      if (!getLatchStatus(pageNum)) {

         // get the latch
         getPageAt(pageNum).getLatch(mode);
         setLatchStatus(pageNum, true);

         // check for reorg latch
         if (!getReorgLatchStatus(pageNum)) {

            // The reorg latch is taken in mode 1 after the page latch. reorganize later tries to
            // upgrade it and downgrades it afterwards.
            getPageAt(pageNum).getReorgLatchObj().getLatch(latchConstants.SHARE);
            setReorgLatchStatus(pageNum, true);
         }
      }
   }


   latch getReorgLatchObj(int pageNum) {
      return getPageAt(pageNum).getReorgLatchObj();
   }


   /**
    * release the latch on the page and update internal
    * status for this page
   */
   void releasePageLatch(int pageNum) {

      if (getLatchStatus(pageNum)) {
         getPageAt(pageNum).releaseLatch();
         setLatchStatus(pageNum, false);
      }

   }


   /**
    * release the reorg latch on the page and update internal
    * status for this page
   */
   void releaseReorgLatch(int pageNum) {

      if (getReorgLatchStatus(pageNum)) {


         getReorgLatchObj(pageNum).releaseLatch();
         setReorgLatchStatus(pageNum, false);
      }
   }


   /**
    * get latches on all extent pages
   */
   void getExtentPageLatches(byte mode) {

      // Starts at 1: slot 0 is the header page and is left out.
      for (int i=1; i<size(); i++) {

         // not every extent page is necessarily present
         if (elementAt(i) != null)
            getLatch(i, mode);
      } 
   }


   /**
    * release latches on all extent pages
   */
   void releasePageLatches(boolean includeHeaderPage) {

      // Slot 0 is the header page and is released only when asked for.
      for (int i= ((includeHeaderPage) ? 0 : 1); i<size(); i++) {

         if (elementAt(i) != null)
            releasePageLatch(i);
      }
   }

   
   /**
    * Release all reorg latches including header page 
   */
   void releaseReorgLatches() {

      for (int i=0; i< size(); i++) {

         if (elementAt(i) != null)
            releaseReorgLatch(i);
      }
   }
   

   /**
    * release all cached resources
   */
   void releaseResources() throws dbexcpException {

      // release all the latches
      releaseLatches();

      // release all the reorg latches
      releaseReorgLatches();

      // Pages are released only after all their latches are let go.
      for (int i=0; i<size(); i++) {

         // release this page
         if (elementAt(i) != null)
            getPageAt(i).releasePage();
      }

      // set size to 0 to release all references cached
      setSize(0);
   }


   /**
    * release latches 
   */
   void releaseLatches() {

      // The latch status flags are left as they are, unlike releasePageLatch.
      for (int i=0; i< size(); i++) {

         if (elementAt(i) != null && getLatchStatus(i)) {

            getPageAt(i).releaseLatch();
         }
      }
   }


   //*************************************************************************
   //** inner class  
   //*************************************************************************


   /**
    * To store the per page latch information
   */
   class pageVecElement  {

      /** the row page in the element */
      tableRowPage m_Page;

      /** status of the latch */
      boolean m_LatchStatus;

      /** status of the reorg latch */
      boolean m_ReorgLatchStatus;

      /**
       * Both latch flags start false, so the first getLatch call acquires both latches.
       */
      pageVecElement(tableRowPage inPage) {

         m_Page = inPage;
      }


      final tableRowPage getPage() {

         return m_Page;
      } 


      final boolean getLatchStatus() {

         return m_LatchStatus;
      }


      final void setLatchStatus(boolean latchStatus) {

         m_LatchStatus = latchStatus;
      }


      final boolean getReorgLatchStatus() {

         return m_ReorgLatchStatus;
      }


      final void setReorgLatchStatus(boolean reorgLatchStatus) {

         m_ReorgLatchStatus = reorgLatchStatus;
      }
   }      
}
