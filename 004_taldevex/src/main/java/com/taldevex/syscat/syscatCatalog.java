package com.taldevex.syscat;

import com.taldevex.btree.btreeIndex;
import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.table.tableStatic;

/**
 * Base system catalog class that defines abstract methods each system 
 * catalog must implement.  All system catalogs must extend this class.  
 *
 * To use this class you must provide an implementation of the following
 * abstract methods:
 *    getInternalPageId     - return the internal page id for this catalog
 *    constructKey()        - construct key from instance data fields 
 *    constructData()       - construct data from instance data fields
 *    extractKeyFlds(key)   - extract fields from the key 
 *    extractDataFromBuffer(data) - extract fields from the data
 *
 * Each concrete catalog class must also contain data fields as
 * well as field constructors.
 *
 */
public abstract class syscatCatalog 
   implements syscatICatalog
{
   /**
    * Open scan between start() and the end of next(); null when no scan is active.
    */
   private collxnIEnumerator m_btreeEnum;

   /**
    * Insert a row into this system table.
    * returns true if successful, false if the key is already present.
    *
    * @throws dbexcpException
    */
   public boolean insertRow()
   throws dbexcpException
   {
      int pageId = getInternalPageId();  
      // Writers take the table lock on the catalog page before changing the btree.
      tableStatic.getTableLock(pageId, null, (byte)2, true);
      btreeIndex btree = new btreeIndex(pageId, pageId);
      btreeKey key = constructKey();
      key.addData(constructData());
      // Every column of the built key is treated as a primary-key column, so uniqueness covers the
      // whole key.
      btree.setNumPkeyCols((short)key.size());
      // Returns false instead of throwing when the key already exists.
      return btree.insertUniqueKey(key);
   }

   /**
    * Delete a row in this system table.
    *
    * @param numKeyCols number of columns in the key to use in this call
    *
    * @throws dbexcpException
    */
   public void deleteRow(int numKeyCols)
   throws dbexcpException
   {
      int pageId = getInternalPageId();  
      tableStatic.getTableLock(pageId, null, (byte)2, true);
      btreeIndex btree = new btreeIndex(pageId, pageId);
      // numKeyCols of 0 or less builds the full key, so only one exact row is removed.
      btreeKey key = constructKey(numKeyCols);
      btree.setNumPkeyCols((short)key.size());
      btree.deleteKey(key);
   }

   /**
    * Delete all rows that match the key prefix specified by 
    * numKeyCols from this system table.
    *
    * @param numKeyCols number of columns in the key to use in this call
    *
    * @throws dbexcpException
    */
   public void deleteSuperRows(int numKeyCols)
   throws dbexcpException
   {
      int pageId = getInternalPageId();  
      tableStatic.getTableLock(pageId, null, (byte)2, true);
      btreeIndex btree = new btreeIndex(pageId, pageId);
      btreeKey key = constructKey(numKeyCols);
      btree.setNumPkeyCols((short)key.size());
      // Removes every row whose key starts with the prefix, e.g. numKeyCols 1 removes all rows for
      // one schema id.
      btree.deleteSuperKeys(key);
   }

   /**
    * Select a row in this system catalog.
    *
    * @param numKeyCols number of columns in the key to use in this call
    * @return true if a matching row was found, otherwise false
    * @throws dbexcpException
    */
   public boolean selectRow(int numKeyCols)
   throws dbexcpException
   {
      boolean ret = false; 

      // scope
      {
         int pageId = getInternalPageId();
         btreeKey key = constructKey(numKeyCols);
         // Reads use the one-argument btreeIndex and take no table lock, unlike insert and delete.
         btreeIndex btree = new btreeIndex(pageId);
         btree.setNumPkeyCols((short)key.size());
         collxnIEnumerator btreeEnum = btree.elements(key);
         
         if (btreeEnum.hasMoreElements())
         {
            btreeKey newKey = (btreeKey)btreeEnum.nextElement();
            bufferRange data = newKey.getData();
            // The scan starts at the prefix but may land on a following key, so the prefix is
            // checked before fields are copied.
            if (key.isSubkey(newKey))
            {
               extractKeyFlds(newKey);
               extractDataFromBuffer(data);
               ret = true;
            }
         }
         // The enumerator is released on both the found and not-found paths.
         btreeEnum.releaseResources();
      }
      return ret;
   }

   public collxnVector selectRowArray(int numKeyCols)
   throws dbexcpException
   {
      btreeKey key = null;
      String classErr = "selectRowArray: Can't create new instance of syscatCatalog.";
      // Starts with room for 16 entries and grows by 16.
      collxnVector retVector = new collxnVector(16, 16); 

      // scope
      {
         int pageId = getInternalPageId();
         // With numKeyCols 0 or less the key stays null and the whole catalog is scanned.
         if (numKeyCols > 0) key = constructKey(numKeyCols);

         btreeIndex btree = new btreeIndex(pageId);

         if (key != null)
         {
            btree.setNumPkeyCols((short)key.size());
         }

         collxnIEnumerator btreeEnum = btree.elements(key);

         syscatCatalog retObj;
         while (btreeEnum.hasMoreElements())
         {
            btreeKey newKey = (btreeKey)btreeEnum.nextElement();
            bufferRange data = newKey.getData();
            if (key != null)
            {
               // Keys come in index order, so the first key outside the prefix ends the matching
               // run.
               if (!key.isSubkey(newKey))
                  break;
            }

            // Create the object.  This is unavoidable at some point.
            try
            {
               // Each row needs its own object; the concrete catalog class therefore must have a
               // public no-argument constructor.
               retObj = (syscatCatalog)getClass().newInstance();
            }
            catch (InstantiationException e)
            {
               throw new dbexcpException(dbexcpException.dbexcpCatalogsIntErr, classErr);
            }
            catch (IllegalAccessException e)
            {
               throw new dbexcpException(dbexcpException.dbexcpCatalogsIntErr, classErr);
            }
            retObj.extractKeyFlds(newKey);
            retObj.extractDataFromBuffer(data);
            retVector.addElement(retObj);
         }
         btreeEnum.releaseResources();
      }
      return retVector;
   }

   // Enumeration-like interface

   /**
    * Start for beginning of index scan
    *
    * @throws dbexcpException
    */
   public void start()
   throws dbexcpException
   {
      int pageId = getInternalPageId();
      btreeIndex btree = new btreeIndex(pageId);
      // A null key scans the entire catalog from the first entry.
      m_btreeEnum = btree.elements(null);
   }

   /**
    * Position to next element in Index.  Uses instance variables to
    * return the object.
    *
    * @throws dbexcpException
    */
   public boolean next()
   throws dbexcpException
   {
       boolean ret = false; 
       // Requires start() to have been called first; otherwise m_btreeEnum is null.
       if (m_btreeEnum.hasMoreElements())
       {
          btreeKey btreeKey = (btreeKey)m_btreeEnum.nextElement();
          extractKeyFlds(btreeKey);
          extractDataFromBuffer(btreeKey.getData()); 
          ret = true; 
       }
       else
       {
          // Reaching the end frees the scan, so a caller that finishes the loop needs no separate
          // release.
          releaseResources();
       }
       return ret;
   }

   /**
    * Release resources if needed.
    *
    * @throws dbexcpException
    */
   public void releaseResources()
   throws dbexcpException
   {
       // Catch All
       if (m_btreeEnum != null)
       {
          m_btreeEnum.releaseResources();
          // Clearing the field makes repeated release calls harmless.
          m_btreeEnum = null;
       }
   }

   /**
    * Update row information; currently only works on those classes whose
    * key fields do not get changed.   For now, go with this constraint.
    * 
    */
   public void updateRow()
   throws dbexcpException
   {
      int pageid = getInternalPageId();
      // Updates only the data part for an existing key, so the key fields must not change.
      btreeIndex btree = new btreeIndex(pageid);
      btreeKey key = constructKey();
      key.addData(constructData());
      btree.updateData(key);
   }

   /**
    * Extract Data from buffer.  Each class must reconstruct concrete
    * field data from data packed with constructData().
    *
    * @param data packed data from constructData()
    */
   abstract public void extractDataFromBuffer(bufferRange data)
   throws dbexcpException;

   /**
    * Extract key fields from key.  Each class must reconstruct concrete
    * field data from key as packed by constructKey().
    *
    * @param key constructed by constructKey().
    */
   abstract public void extractKeyFlds(btreeKey key)
   throws dbexcpException;

   /**
    * Construct data.  This method will take all instance fields and
    * construct the btree data object used by this system catalog.
    * This data is used whenever the catalog is inserted.
    *
    * @return the packed data buffer
    */
   abstract public bufferRange constructData()
   throws dbexcpException;

   /**
    * Construct key.  This method will take certain instance fields and
    * construct the btree key used by this system catalog.  Only numKeyCols
    * number of elements will be added to key structure.
    *
    * NOTE - matching is always based on the first in a series of key
    * columns, and the column ordering specified in the internal page
    * definition.
    *
    * @param numKeyCols number of key column elements to construct
    * @return btreeKey 
    */
   abstract public btreeKey constructKey(int numKeyCols)
   throws dbexcpException;

   /**
    * Construct key.  This method will take all instance fields and
    * construct the btree key used by this system catalog.
    *
    * @return btreeKey
    */
   abstract public btreeKey constructKey()
   throws dbexcpException;

   /**
    * Get the internal page id for this system catalog.
    *
    * @return internal page id.
    */
   abstract public int getInternalPageId()
   throws dbexcpException;
}
