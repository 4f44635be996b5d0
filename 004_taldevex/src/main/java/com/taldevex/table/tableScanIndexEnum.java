package com.taldevex.table;

import com.taldevex.btree.btreeIndex;
import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.dt.dtNumber;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.tcheckAssignment;

//
// An open iterator over table scan based on an index
//
public class tableScanIndexEnum implements tableIScanEnum {

  //
  // private members
  //

  private tableControlPage 	   m_ControlPage   = null;
  private boolean			   m_IndexOnly	   = false;
  private int				   m_GroupPageId   = 0;
  private collxnIEnumerator	   m_IndexEnum	   = null;
  private tableRow			   m_Row		   = null;
  private tableRowPageGroup    m_RowGroup	   = null;
  private defIndex 			   m_IndexDef	   = null;
  private int[]				   m_ElementNumberCache = null;
  private boolean			   m_FirstRow 	   = true;
  private boolean			   m_IsSystemTable = false;
  private short				   m_NumPkeyColsInIndexKey = 1;


//
// constructor
//
  public tableScanIndexEnum(
    tableRow row,
    tableControlPage controlpage,
    int indextablepageid,
	btreeKey btkey,
    boolean indexonly,
	defIndex index,
	boolean forward
  )throws dbexcpException {

	m_Row 		  = row;
    m_ControlPage = controlpage;
    m_IndexOnly   = indexonly;
    m_IndexDef 	  = index;
	// One cache slot per row field. It is filled in field order on the first row and reused for
	// every later row, so every row from this enumeration must keep the same field layout.
	m_ElementNumberCache = new int[m_Row.getNumberOfFields()];
	// With no control page, the index table page id is passed in both page id positions.
	btreeIndex btree = new btreeIndex(indextablepageid,
					  (m_ControlPage == null) ?
                      indextablepageid : m_ControlPage.getPageId(),
					  m_Row);
	// The btree is told how many primary key columns the key carries before elements() opens the
	// enumeration.
	m_NumPkeyColsInIndexKey = m_IndexDef.getNumPkeyColsInIndexKey();
	btree.setNumPkeyCols(m_NumPkeyColsInIndexKey);
	m_IndexEnum   = btree.elements(btkey, forward);
	// table type 2 is a system table
	m_IsSystemTable =
		(m_IndexDef.getTableDef().getTableType() == 2);
  }

//
// public methods
//

  //
  // returns true if there are more elements
  //
  //
  public boolean hasMoreElements() throws dbexcpException {
	return m_IndexEnum.hasMoreElements();
  }

  //
  // returns the next element.
  //
  //
  public Object nextElement() throws dbexcpException {

	// The same m_Row is filled and returned on every call, so a caller that keeps values across
	// calls must copy them first.
	btreeKey bt_key      = (btreeKey) m_IndexEnum.nextElement();
	collxnVector vector  = null;
	int numcols			 = 0;

   // session property 6 decides whether an index only scan may skip the row read
   Boolean skipRead = (Boolean)((sessionManager.getSessionManager().
	  getCurrentSession()).getProperty(6));

	//
    // if this is a clustered index, then the index key is not used to
	// find the actual row. all data is in the index leaf record. therefore
	// we must make one pass through the actual data columns stored in the
	// index record and extract all of the columnarray entry into a
	// collxnVector and or btreebuffer. then for the next pass just look at
    // the
	// the columnarray of each field and add the data or setvalue from the
	// vector depending on whether columnarray represents the data portion
	// (nonkey) or the key portion.
	//

	if(m_IndexDef.isClustered())
	{
		numcols =  m_IndexDef.getNumNonKeyCols();
		if(numcols>0)
		{
			vector = new collxnVector(numcols);
			extractDataColumns(bt_key,vector);
			// The count is reset to what was actually extracted. Extraction stops when the data
			// portion runs out, so this can be less than getNumNonKeyCols(). Non-key fields past
			// it take the value built at the tcheckAssignment call below.
			numcols = vector.size();
		}
	}

		//
		// case where all data is in the index
		// clustered
		// both in actual row data and key data
		//
		if((m_IndexOnly&&skipRead!=null&&skipRead.booleanValue())||(m_IndexDef.isClustered())&&(m_IndexDef.isPrimary())){
			// colcount walks the cache in the same order as m_Row.elements().
			int colcount = 0;
			collxnIEnumerator coll_enum = m_Row.elements();
			while( coll_enum.hasMoreElements())
			{

				tableField field = (tableField) coll_enum.nextElement();

				//
				// is this the first row in this enumeration?
				// yes, then update the helper cache, which translates
				// from columnnumber to element number in the case of
				// clustered indexes because we need to know if we must
			        // cull the data from the vector of data columns or the
			        // key columns within the btreekey
				//
				if(m_FirstRow)
				{
					int column_number  = field.getColumnNumber();

					//
					// if this is a clustered index and the element number
					// is not one of the key columns then we must be culling
					// data columns.
					//
					if(m_IndexDef.isClustered()&&
					   !m_IndexDef.isIndexKeyColumn(column_number))
					{

						// Non-key elements are stored as -(n+1), so that non-key element 0 (stored
						// as -1) stays distinct from key element 0. For example, non-key element 2
						// is stored as -3 and read back from vector index 2.
						m_ElementNumberCache[colcount] =
                            -(m_IndexDef.getNonKeyElementNumber(column_number)+1);
					}
					else
					{
						m_ElementNumberCache[colcount] =
							m_IndexDef.getKeyElementNumber(column_number);
					}

				}

				bufferRange buffer = null;

				//
				// is it a key element or a data of include element?
				//
				if(m_ElementNumberCache[colcount]>=0)
				{

					//
					// user this element number to get the buffer range
					// represetning the data. each element off of the key
					// vector is represented by a bufferrange so we
					// just need to remember the element number
					//
					int elnum = m_ElementNumberCache[colcount];
			  	        // Key elements are read straight from the btree key's buffer ranges by
			  	        // element number.
			  	        buffer = bt_key.getBufferElement(elnum);

				    if (m_IsSystemTable) {

					 /* System table always have DTNUMBERS
					    either NUMBERI or NUMBERS
					    So lets convert them to buffer rangers
					  */

					if (m_IndexDef.getSQLDataTypeForElement(
					    m_ElementNumberCache[colcount]) == 4){

						// Element type 4 is read as a 4-byte int, type 5 as a short and type 50 as
						// a long. Each becomes a dtNumber buffer. The long goes through its
						// decimal string form.
						int intVal = buffer.getInt(0);
					        dtNumber val = new dtNumber(intVal);
						buffer = val.getBufferRange();
					    }

					else if (m_IndexDef.getSQLDataTypeForElement(
					    m_ElementNumberCache[colcount]) == 5) {

						short shortVal = buffer.getShort(0);
					        dtNumber val = new dtNumber(shortVal);
						buffer = val.getBufferRange();
					    }
					    else if (m_IndexDef.getSQLDataTypeForElement(
						         m_ElementNumberCache[colcount]) == 50) {

						    long longVal = buffer.getLong(0);
						    String longStr = Long.toString(longVal);
						  dtNumber val = new dtNumber(longStr);
						  buffer = val.getBufferRange();
						}

						 /* Dates in system table scan should be stored
					    in key format instead of date format,
					    datatype is different but value is same.
					    Do nothing - there is no need to convert dates
					    */
					}
					else {

						//
						// an empty key element on old media is
						// treated as null.
						//
						if(buffer.getLength()==0 && getCacheManager().isNewMedia()==false)
						{
							buffer.setNull(true);
						}

						//
						// if this is a descending column on the index, we cached
						// it decending but we will return ascending so return
						// the complement of the byte array.
						//
						if(m_IndexDef.isDescIndexCol(m_ElementNumberCache[colcount]))
						{
							buffer = buffer.makeCopyAndCompliment();
						}
					}

					//
					// set the row field to this buffer range
					//
					field.setValue(buffer);
				}
				else
				{

					//
					// here we have the case where the elementnumber is negative
					// a negative number for element number indicates that
					// the index is a clustered index and the field is an
					// data included field in the index record that is not
					// part of the key of the index. since it was culled
					// above simply go to the cache and get it and setvalue.
					// As you can see we are negating the negative element
					// number to get back to zero based or one based and then
					// later subtracting one if it is zero based.
					//
					if((-m_ElementNumberCache[colcount]) <= numcols)
					{

						buffer = (bufferRange) vector.elementAt(-m_ElementNumberCache[colcount] - 1);


					}
					else
					{
						// see if this is a non-key, not included column in the
						// index
						int column_number  = field.getColumnNumber();
						// The field gets the data of the expression built by tcheckAssignment from
						// the column definition, with a null first argument.
						buffer = tcheckAssignment.addTCheckExpression(null , m_IndexDef.getTableDef().getColDefOf(column_number)).getData().getBufferRange();
					}
					field.setValue(buffer);
				}
				colcount++;

			}

			//
			// set a flag.
			//
			m_FirstRow = false;

		}
		else if(!m_IndexDef.isClustered())
		{

			//
			// if we get here its a non indexonly case or it's an index only
			// (non-clustered) we read the row header for attributes.
			//

			//
			// side effect of getting the element that is the last element of the
			// key portion of the btreekey , which is the rowpointer
			// located on the data page(header page).
			//
			tableRowPointer pointer = new tableRowPointer(
			  bt_key.getBufferElement(bt_key.size()-1));

			//
			// read the row from its row page group
			//
			int rownumber = pointer.getRowNumber();
			// The row pointer is the last key element. Consecutive keys that point to the same
			// page reuse the cached row group.
			getRowPageGroup(pointer.getPageId()).getRow(rownumber, m_Row);
		}
		else
		{
		    //
			// if we get here then we have a clustered index and index only
			// case and nothing further is needed because the tablerow was
			// allocated by the new index code and it calls getvalue (in
			// tableField sense) on each object on the row
			// index row through each field on the row.
			//
			if(m_IndexDef.isNonUnique())
			{
				//
				// for non unique primary clustered indexes
				// we wrote out the uniquifier so we can throw that column (which is
				// the last column) on the floor.
				//
			}
		}

	return m_Row;
  }

  //
  // resources
  //
  // release all btree resources
  //
  public void releaseResources() throws dbexcpException {

	 //
	 // release the row group
	 //
	 releaseRowGroup();

    //
	// release the enumeration of the index
    //
	if (m_IndexEnum != null)
	{
      m_IndexEnum.releaseResources();
      // Nulled so that a second release does nothing.
      m_IndexEnum = null;
	}
  }

 //
 // Right now this just returns the current tableRowPageGroup
 //
 public tableRowPageGroup getRowPageGroup() {
   return m_RowGroup;
 }


 //
 // Set the tableRow state as RowOfInterest to be used for
 // checking saveposition controlled locks.
 //
 public void setRowOfInterest() {

   m_Row.setRowOfInterest(true);
 }

  //
  // Set the tableRow state
  //
  public void setRowOfInterest(boolean flag) {

    m_Row.setRowOfInterest(true);
  }

  //
  // Get the tableRow state
  //
  public boolean getRowOfInterest() {

    return m_Row.getRowOfInterest();
  }

  //
  // private functions
  //

  //
  // getrowpagegroup
  //
  // common method for allocating and caching a rowpagegroup
  //
  tableRowPageGroup getRowPageGroup (int pageid)
	throws dbexcpException {

	// A page id of 0 means no group is held. The group is reopened only when the page changes.
	if (m_GroupPageId != pageid) {

	  //
	  // release the old row group and its resources
	  //
	  releaseRowGroup();

	  //
	  // locate and allocate new row group
	  //
	  m_RowGroup = new tableRowPageGroup(m_ControlPage,pageid);
	  m_GroupPageId = pageid;
	}

	return m_RowGroup;
  }

  //
  // releaserowgroup
  //
  // helper function
  //
  private void releaseRowGroup() throws dbexcpException {

	// Only a held group is released, so this can be called repeatedly.
	if (m_GroupPageId != 0) {

	  m_GroupPageId = 0;
	  m_RowGroup.releaseResources();
	  m_RowGroup = null;
	}
  }

  //
  // getcachemanager
  //
  // central access to the cache manager.
  //
  private cacheManager getCacheManager() {

  return cacheManager.getCacheManager();
  }

  /**
  * extract the non key values out of a key
  */
  public void extractDataColumns(btreeKey bt_key, collxnVector vector)
		 throws dbexcpException {

    int len;
    short colcnt = 0;

    // The data portion is read in sequence. Each non-key column's length picks the decoding: -1 is
    // a length-prefixed buffer, 4 an int, 2 a short, and anything else a getBuffer(1) read.
    bufferRange bufDataPortion = bt_key.getData();
    bufferInputStream datainsbuf = new bufferInputStream(
      bufDataPortion);

    // The loop ends when the data runs out, not at the column count, so trailing columns may be
    // absent.
    while (datainsbuf.getRemaining() > 0) {

       defIndex indexcfg = m_IndexDef;
      len = indexcfg.getNonKeyColLen(colcnt++);

      if (len == -1)
      {
	  // System tables read plain length-prefixed buffers; all other tables read btree-format
	  // buffers.
	  if (m_IsSystemTable)
            vector.addElement(datainsbuf.getBufferWithLength());
          else
            vector.addElement(datainsbuf.getBtreeBufferWithLength());
      }
      else if (len == 4)
      {
	  int newInt = datainsbuf.getInt();
	  dtNumber dtnum = new dtNumber(newInt);
	  vector.addElement(dtnum.getBufferRange());
      }
      else if (len == 2)
      {
	  short newShort = datainsbuf.getShort();
	  dtNumber dtnum = new dtNumber(newShort);
	  vector.addElement(dtnum.getBufferRange());
      }
      else
      {
      	  //
          // handle dates and times and dates too
          //
         vector.addElement(datainsbuf.getBuffer(1));
      }
    }
  }
}
