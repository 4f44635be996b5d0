/*
 * Builds a one-line summary of a cached page: the sizes and capacities of its row map and free
 * map, and its free space, plus row counts for one page type. toString reads everything through
 * the page given to the constructor. The public getters instead delegate to whatever page the
 * caller passes in.
 */
package com.taldevex.table;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.dbexcp.dbexcpException;

public class tablePageStatInfo {

   /**
    * Held as the general cache page type; toString narrows it by casting only after the page type
    * has been checked.
    */
   private cacheCorePage m_RowPage;

   public tablePageStatInfo(cacheCorePage rowPage) {

      m_RowPage = rowPage;
   }

   //**************************************************************************
   //** Public Methods                                                       **
   //**************************************************************************

   /**
    * Generate a string representation of this table row page.
   */
   public String toString() {

      try {

         StringBuffer moreInfo = new StringBuffer();

         int pageType = m_RowPage.getInternalPageType();
         // Only types 10 and 11 get a summary; any other type yields a single space, so callers
         // can append the result without checking for null.
         if (pageType == 10) {
            moreInfo.append("TableRowPage ");
         } else if (pageType == 11) {
            moreInfo.append("TableExtPage ");
         } else {
            return " ";
         }

         // The cast relies on pages of type 10 or 11 being tableRowPage instances.
         tableRowPage rowPage = (tableRowPage)m_RowPage;
         moreInfo.append(m_RowPage.getPageId());
         moreInfo.append(" Map Size ").append(rowPage.getRowMapSize());
         moreInfo.append(" Cap ").append(rowPage.getRowMapCapacity());
         moreInfo.append(" Free Map Size ").append(rowPage.getFreeMapSize());
         moreInfo.append(" Cap ").append(rowPage.getFreeMapCapacity());
         moreInfo.append(" Free Space ").append(rowPage.getFreeSpaceAvailable());

         if (pageType == 10) {

            // Row total, last row number and the fields-per-row estimate come from the header
            // page, so only type 10 reports them.
            tableRowHeaderPage headerPage = (tableRowHeaderPage)rowPage;
            moreInfo.append(" Total Rows ").append(
               headerPage.getNumberOfRows());

            moreInfo.append(" Last Row #").append(
               headerPage.getLastRowNumber() );

            moreInfo.append(" Est. Fields/Row ").append(
               getEstimateOfFieldsPerRow(headerPage));
         }
         return moreInfo.toString();

      } catch(dbexcpException e) {
         // A dbexcpException from any lookup gives the same single-space result as an unknown page
         // type.
         return " ";
      }
   }

   /**
    * Return the number of elements in RowMap.
   */
   public int getRowMapSize(tableRowPage rowPage) {

      return rowPage.getRowMapSize();
   }


   /**
    * Return the capacity of RowMap.
   */
   public int getRowMapCapacity(tableRowPage rowPage) {

      return rowPage.getRowMapCapacity();
   }

   /**
    * Return the current estimate of number of fields per row.
   */
   public int getEstimateOfFieldsPerRow(tableRowHeaderPage headerPage) {

      return headerPage.getEstimateOfFieldsPerRow();
   }

   /**
    * Return the number of elements in freeFieldMap.
   */
   public int getFreeMapSize(tableRowPage rowPage) {

      return rowPage.getFreeMapSize();
   }

   /**
    * Return the capacity of free Field Map.
   */
   public int getFreeMapCapacity(tableRowPage rowPage) {

      return rowPage.getFreeMapCapacity();
   }

}
