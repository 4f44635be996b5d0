/*
 * Keeps one table data page: a per-page count of which row numbers have rows here, plus a field
 * area carved out of the page's usable range, to which every field call is passed. The row map is
 * two parallel arrays sorted from index 0. m_RowIndex holds the first row number of each 30-row
 * block, and m_RowBitmap holds that block's row counts in two nibbles. addToRowBitmap and
 * removeFromRowBitmap keep them ordered through sequentialSearch, expandBitmap and reorgBitmap,
 * and getNextRN walks them. locateAreas must run before any field method, since only it sets
 * m_FieldArea.
 */
package com.taldevex.table;

import com.taldevex.buffer.bufferConstants;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;

/*package*/ class tableRowPage extends dpageDataPage implements bufferConstants
{
    /**
     * Whole usable range of the page, recorded by locateAreas; the reserved head and the field
     * area are both duplicates of it.
     */
    bufferRange m_AvailableArea = null;
    tablePageFieldArea m_FieldArea = null;
    /**
     * Start row of each block present (1, 31, 61, ...), ascending; 0 marks an unused entry.
     */
    short m_RowIndex[] =null;
    /**
     * High nibble counts rows at offsets 0 to 14 of the block, low nibble rows at offsets 15 to
     * 29; these are counts, not per-row bits, so adding the same row twice counts it twice.
     */
    byte m_RowBitmap[] =null;
    /**
     * Index of the last entry in use; searches and scans read up to and including it, and it drops
     * to -1 when the only block at index 0 is removed.
     */
    short m_LastSlotUsed = 0;
    /**
     * Number of entries the arrays are created with and grown by.
     */
    static int M_EXPAND_SIZE =5;
    boolean m_RowIndexDone = false;


    public tableRowPage(int iPageId) throws dbexcpException
    {
        super(iPageId);
    }

    public String toString()
    {
        return "\t\tPageId=" + getPageId()
             + m_FieldArea ;
    }
    /**
     * Records one row in its block's half count, creating the block entry in sorted position when
     * absent; row numbers at or below 0 are ignored.
     */
    void addToRowBitmap(int iRowNumber)
    {
         if (iRowNumber <= 0)
               return;
        
         if ( m_RowIndex == null )
         {
              m_RowIndex = new short[M_EXPAND_SIZE];
              m_RowBitmap = new byte[M_EXPAND_SIZE];
              for(int i=0;i<M_EXPAND_SIZE;i++)
                  m_RowIndex[i] = m_RowBitmap[i] = 0;
         }
         // Rows 1 to 30 map to 1, 31 to 60 to 31; e.g. row 47 gives (46/30)*30+1 = 31 at offset
         // 16, so the low nibble goes up by 1.
         int iRowSlot = ((iRowNumber-1)/30) *30 + 1;
         int iSlotNumber = sequentialSearch(iRowNumber,iRowSlot ) ;
         // A new entry is opened when the insert position is past the array end or held by a
         // different nonzero block; a zero entry there is simply reused.
         if ( iSlotNumber == m_RowIndex.length ||
              m_RowIndex[iSlotNumber] != iRowSlot&&
              m_RowIndex[iSlotNumber] != 0 )
              expandBitmap(iSlotNumber ) ;
 
         if ( m_RowIndex[iSlotNumber] == 0  )
              m_RowIndex[iSlotNumber] = (short)iRowSlot;
         if ( iRowNumber-iRowSlot >=15 )
              m_RowBitmap[iSlotNumber] += 1 ;
         else
              m_RowBitmap[iSlotNumber] += 16 ;
         if ( iSlotNumber > m_LastSlotUsed )
              m_LastSlotUsed = (short) iSlotNumber;
    } 
 

    /**
     * Undoes one addToRowBitmap, returning false without change when the row number is not
     * positive, its block is absent, or its half already counts zero.
     */
    boolean removeFromRowBitmap(int iRowNumber)
    {
         //If m_RowIndex is null ,we can not delete anything 
         if (iRowNumber <= 0 || m_RowIndex == null )
              return false ; 
         int iRowSlot = ((iRowNumber-1)/30) *30 + 1;
         int iSlotNumber = sequentialSearch(iRowNumber,iRowSlot ) ;
         if ( iSlotNumber == m_RowIndex.length || m_RowIndex[iSlotNumber] != iRowSlot )
              return false ;
         if ( iRowNumber-iRowSlot >=15 )
         {
              if ( (m_RowBitmap[iSlotNumber] & 0x0F) == 0)
                   return false; 
              m_RowBitmap[iSlotNumber] -= 1 ;
         }
         else
         {
              if ( (m_RowBitmap[iSlotNumber] >> 4 & 0x0F) == 0)
                   return false; 
              m_RowBitmap[iSlotNumber] -= 16 ;
         }
       
         // Once both halves are zero the entry is cleared and reorgBitmap closes the gap so
         // sequentialSearch still sees a packed, sorted run.
         if ( m_RowBitmap[iSlotNumber] == 0)
         {
              m_RowIndex[iSlotNumber] =  0  ;
              if (iSlotNumber == m_LastSlotUsed ) 
                  m_LastSlotUsed--;
              reorgBitmap();
         }
         return true;
    }

    boolean isIndexDone()
    {
         return m_RowIndexDone;
    }  
    
    void setIndexDone(boolean iRowIndexDone)
    {
         m_RowIndexDone=iRowIndexDone;
    }


    /**
     * Returns iRowNumber when its half holds a row, else the first row of the next populated half,
     * or -1 if none; the counts cannot tell which rows in a half exist, so the result is a
     * candidate half start, not a confirmed row.
     */
    int getNextRN(int iRowNumber)
    {
        //If m_RowIndex is null ,we can not find next row number 
         if ( m_RowIndex == null )
              return -1; 

         int iRowSlot = ((iRowNumber-1)/30) *30 + 1;
         int iSlotNumber = sequentialSearch(iRowNumber,iRowSlot ) ;
         if ( iSlotNumber == m_RowIndex.length )
              return -1;

         if ( m_RowIndex[iSlotNumber] == iRowSlot )
         {
              // The else belongs to the inner if: an empty first half moves to offset 15 of the
              // same block. Example: block 31 with byte 0x01, getNextRN(35) sees high count 0,
              // moves to 46, sees low count 1 and returns 46.
              if ( iRowNumber-iRowSlot < 15 )
                   if ( (m_RowBitmap[iSlotNumber] >> 4 & 0x0F) >0)
                        return iRowNumber;
                  else
                        //May have hole in between
                        iRowNumber = m_RowIndex[iSlotNumber]+15 ;
             if ( (m_RowBitmap[iSlotNumber] & 0x0F) > 0)
                   return iRowNumber ;
             else
                   iSlotNumber++; //May have hole in between 
        } 
        // Scans later blocks, starting at the insert position when the block was absent, and
        // returns the first populated half.
        for(int i=iSlotNumber ;  i <= m_LastSlotUsed ;i++ )
        {
             if ( (m_RowBitmap[i] >> 4 & 0x0F) > 0 )
                   return m_RowIndex[i] ;
             if ( (m_RowBitmap[i] & 0x0F) > 0 )
                   return m_RowIndex[i] + 15 ;   
        }
        return -1;
    }
 
    int getSizeOfBitmap()
    {
         return m_LastSlotUsed * 30 ;
    }
 

    void addFieldToFreeMap(tableField field ) throws dbexcpException
    {
         m_FieldArea.addFieldToFreeMap(field);
    }


    /**
     * The only method here that calls the page's prepareForModify before passing the change to the
     * field area.
     */
    void deleteField(tableField field) throws dbexcpException
    {
         prepareForModify();
         m_FieldArea.deleteField(field);
    }

    collxnIEnumerator fieldsInRow(int iRowNumber) throws dbexcpException
    {
         return m_FieldArea.fieldsInRow(iRowNumber);
    }


    void getAllFields(int iRowNumber) throws dbexcpException
    {
         m_FieldArea.scanInRow(iRowNumber);
    }

    boolean getField(int iRowNumber, tableField field ) throws dbexcpException
    {
         return m_FieldArea.getField(iRowNumber,field);
    }

    int getFreeMapSize()
    {
        return m_FieldArea.getFreeMapSize();
    }

    int getFreeMapCapacity()
    {
        return m_FieldArea.getFreeMapCapacity();
    }

    int getRowMapSize()
    {
        return m_FieldArea.getRowMapSize();
    }

    int getRowMapCapacity()
    {
        return m_FieldArea.getRowMapCapacity();
    }

    boolean insertField(tableField field) throws dbexcpException
    {
         return m_FieldArea.insertField(field);
    }


    void removeFieldMap()
    {
         m_FieldArea.removeFieldMap();
    }


    protected int getFreeSpaceAvailable() throws dbexcpException
    {
    	return m_FieldArea.getFreeSpaceAvailable();
    }


    protected boolean isSpaceAvailable( int iSpaceNeeded ) throws dbexcpException
    {
    	return m_FieldArea.isSpaceAvailable(iSpaceNeeded);
    }


    public void initialize() throws dbexcpException
    {
         m_FieldArea.initialize();
    }


    /**
     * Returns a duplicate of the usable range cut to its first iInitialSpaceNeeded, while
     * m_FieldArea is another duplicate built by tablePageFieldAreaFactory, moved past that space
     * and linked back to this page.
     */
    protected bufferRange locateAreas(int iInitialSpaceNeeded) throws dbexcpException
    {
        m_AvailableArea = super.getUsableRange();

        bufferRange spaceNeeded = m_AvailableArea.duplicate();
        spaceNeeded.setLength(iInitialSpaceNeeded);


		m_FieldArea = (tablePageFieldArea) m_AvailableArea.duplicate(new tablePageFieldAreaFactory());
		m_FieldArea.seekRelative(iInitialSpaceNeeded);

        m_FieldArea.setRowPage(this);

        return spaceNeeded;
    }


   	/**
   	 * Returns the index of the entry equal to iRowSlot, else the index just after the last smaller
   	 * nonzero entry, where the block would go, or 0 when none is smaller. Example: entries [1, 61]
   	 * with last used 1, searching 31 returns 1 and 91 returns 2. It stops at the first larger
   	 * entry, so it relies on sorted order.
   	 */
   	private int sequentialSearch(int iRowNumber,int iRowSlot )
    {
         int iSlotFound = -1 ;//0 not found but insert here 
         int iPosition = -1;
         for(short i=0 ; i<=m_LastSlotUsed ; i++)
         {
             if (m_RowIndex[i]== iRowSlot)
             {
                 // This i-1 plus the final +1 yields i; a match at index 0 gives -1, which falls
                 // to the return of 0, the same index.
                 iSlotFound = i-1;
                 break ;
             }
             else if ( m_RowIndex[i] > iRowSlot )
             { 
                 iPosition = i;
                 break;
             }
             else if ( m_RowIndex[i] < iRowSlot && m_RowIndex[i] != 0)
              	 iSlotFound = i;
         }
         if (iSlotFound != -1)
               return iSlotFound+1;
         else
               return 0;
     }


    /**
     * Opens an empty entry at array index iRowSlot by shifting later entries up one, first growing
     * both arrays by M_EXPAND_SIZE when the index is past the end or the final array entry is in
     * use, then increments m_LastSlotUsed.
     */
    private void expandBitmap(int iRowSlot)
    {
         if (iRowSlot > m_RowBitmap.length || m_RowBitmap.length == m_LastSlotUsed+1)
         {
              int i = 0;
              int iOldBitmapLength = m_RowBitmap.length;
              short iOldSlotBitmap[] = m_RowIndex;
              byte  iOldMapBitmap[] = m_RowBitmap;
              m_RowIndex = new short[iOldBitmapLength + M_EXPAND_SIZE];
              m_RowBitmap = new byte[iOldBitmapLength + M_EXPAND_SIZE];
              for(i=0;i<iOldBitmapLength;i++)
              {  
                  m_RowIndex[i] = iOldSlotBitmap[i];
                  m_RowBitmap[i] = iOldMapBitmap[i];
              } 
              for(i=iOldBitmapLength ; i <m_RowBitmap.length; i++)
                  m_RowIndex[i] = m_RowBitmap[i] = 0;
              
         }
         
         // Shifting stops at the first empty entry after iRowSlot, which gets overwritten.
         // Example: [1, 61] with last used 1, opening index 1 moves 61 to index 2 and last used
         // becomes 2.
         int iNumberElement =  m_LastSlotUsed ;
         for (int i = iRowSlot; i < m_LastSlotUsed ; i++)
         {
            if (m_RowIndex[i] == 0)
            {
                iNumberElement = i - 1;
            	break ;
            } 
         }
         for (int i = iNumberElement ; i >= iRowSlot ; i--)
                  m_RowIndex[i + 1] = m_RowIndex[i] ;
         for (int i = iNumberElement ; i >= iRowSlot ; i--)
                  m_RowBitmap[i + 1] = m_RowBitmap[i] ;
         m_RowIndex[iRowSlot] = 0 ;
         m_RowBitmap[iRowSlot] = 0 ;
         m_LastSlotUsed++ ;
    }


    /**
     * Moves nonzero entries down over zero entries in order, iSlotIndexPoint being the next place
     * to fill and iSlotIndexForward scanning ahead; m_LastSlotUsed becomes the index of the last
     * entry moved, or stays as is when none moved. Example: [1, 0, 61] with last used 2 becomes
     * [1, 61, 0] with last used 1.
     */
    private void reorgBitmap()
    {
         int iSlotIndexPoint = 0;
         int iSlotIndexForward = 1;
         int iRowMax =  m_LastSlotUsed ;

         while (iSlotIndexForward <= m_LastSlotUsed)
         {
              while (m_RowIndex[iSlotIndexPoint] == 0)
              {
                  if ( m_RowIndex[iSlotIndexForward] !=0)
                  {
                      m_RowIndex[iSlotIndexPoint]  = m_RowIndex[iSlotIndexForward];
                      m_RowBitmap[iSlotIndexPoint] = m_RowBitmap[iSlotIndexForward];
                      m_RowIndex[iSlotIndexForward] =0;
                      m_RowBitmap[iSlotIndexForward]=0;
                      iRowMax = iSlotIndexPoint ;
                  }
                  iSlotIndexForward++;
              }
              if (iSlotIndexForward <= ++iSlotIndexPoint )
                   iSlotIndexForward = iSlotIndexPoint +1 ; 
         }
         m_LastSlotUsed = (short) iRowMax ;
    }

}
