/*
 * One LOB index entry, the offset of the last byte in a page plus that page's id, turned into a
 * two-int B-tree key with the offset first.
 */
package com.taldevex.lob;

import com.taldevex.btree.btreeKey;
import com.taldevex.dbexcp.dbexcpException;

public class lobIndexEntry
{
   private int     m_OffsetOfLastByteInPage = 0;
   private int     m_LobPageId = 0;

   public int getOffsetOfLastByteInPage()
   {
      return m_OffsetOfLastByteInPage;
   }

   public lobIndexEntry( int aOffsetOfLastByteInPage, int aLobPageId ){

      m_OffsetOfLastByteInPage = aOffsetOfLastByteInPage;
      m_LobPageId = aLobPageId;
   }

   lobIndexEntry( btreeKey   akey )
   {
      // The offset comes from key element 0, but the page id is read from the key's data at
      // position 0.
      m_OffsetOfLastByteInPage = akey.getIntElement(0);
      m_LobPageId = akey.getData().getInt( 0 );
   }


   public int getLobPageId()
   {
      return m_LobPageId;
   }


   btreeKey makeKey() throws dbexcpException
   {
      btreeKey key = new btreeKey();
      key.addIntElement( m_OffsetOfLastByteInPage );
      key.addIntElement( m_LobPageId );
      return key;
   }

}
