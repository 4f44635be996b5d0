/*
 * Wraps a B-tree whose entries pair the LOB offset of each page's last byte with that page's id,
 * so a reader can find the page holding a given offset. A new index is built with the no-argument
 * constructor and then create; an existing one is opened by its page id.
 */
package com.taldevex.lob;

import com.taldevex.btree.btreeCreate;
import com.taldevex.btree.btreeIndex;
import com.taldevex.btree.btreeKey;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

public class lobIndex
{

   private int     m_BtreePageId = 0;
   private btreeIndex m_BtreeIndex = null;
   private boolean m_NewlyCreated = false;


   public void create( int atrace_id )
       throws dbexcpException
   {
      btreeCreate btree_create = new btreeCreate();
      btree_create.create( 1, atrace_id );
      m_BtreePageId = btree_create.getPageId();
      m_NewlyCreated = true;
      m_BtreeIndex = new btreeIndex( m_BtreePageId );
   }


   public lobIndex( )
   {
   }


   public lobIndex( int aBtreePageId )
   {
      m_BtreePageId = aBtreePageId;
      m_BtreeIndex = new btreeIndex( m_BtreePageId );
   }

   public lobIndexEntry getEntry( int aoffset )
      throws dbexcpException
   {

      lobIndexEntry ret_lob_index_entry = null;

      // The search key pairs the offset with page id 0; only the first enumerated key becomes the
      // returned entry.
      btreeKey key = new lobIndexEntry( aoffset, 0 ).makeKey();
      collxnIEnumerator enumerator = null;
      try{
         // A negative offset, or an enumeration with no keys, returns null.
         if(aoffset >= 0){
            enumerator = m_BtreeIndex.elements( key );

            if( enumerator.hasMoreElements() ){
               btreeKey elem = (btreeKey) enumerator.nextElement();
               ret_lob_index_entry = new lobIndexEntry( elem );
            }
         }
      }
      finally{
         // The enumerator is released even when the lookup throws.
         if( enumerator != null ) enumerator.releaseResources();
      }

      return ret_lob_index_entry;

   }


   public int getIndexPageId()
   {
      return m_BtreePageId;
   }


   public void drop()
       throws dbexcpException
   {
       {
        btreeCreate btCreate = new btreeCreate( m_BtreePageId );
        btCreate.drop();
       }

      // After a drop the index must not be used again until create is called.
      m_BtreePageId = 0;
      m_BtreeIndex = null;
   }


   protected void finalize()
        throws Throwable
   {
      releaseResources();
   }


   /**
    * Nothing is held that needs releasing.
    */
   public void releaseResources()
   {
   }

   public void addEntry( lobIndexEntry aentry )
      throws dbexcpException
   {
      // Entries are added as keys built from the entry's offset and page id.
      m_BtreeIndex.insertKey( aentry.makeKey() );
   }

}
