package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnNonNullEnum;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 <P>The <B>tableRow</B> class is the class that represents a row in your
 table. A row is composed of tableFields. Each column values correspond to a single field.
 <P>
*/
public class tableRow implements cacheConstants, tableConstants
{


   /** print prefix */
   private String m_ToPrintPrefix = "";
   /** row number */
   private int m_RowNumber = 0;
   /** Vector of table FIelds */
   private collxnVector m_FieldVector = new collxnVector();
   /** table page id */
	private int m_PageId = 0;
   /** row of interest flag */
   private boolean m_RowOfInterest;
   /** row updated for deletion or update */
   private boolean m_RowDelUpdFlag;

	/** no. of fields in the row */
	protected short m_NumberOfFields = 0;


   /**
    * Column ids are shifted by 2 to give field numbers: field 1 is the row header, so column 0 is
    * field 2 and column -1 is field 1.
    */
   public void addField(int columnId, bufferRange field) {
   
      columnId += 2;
      tableField tabField = getField(columnId);
   
      if( tabField == null ) {
      
         // A field is created only for a new field number; otherwise the existing one gets the new
         // value.
         tabField = new tableField(columnId);
         addField (columnId, tabField);
      }
      tabField.setValue (field);

   }

   public void addField(int columnId, bufferRange field, boolean indexToData) {
   
      columnId += 2;
      tableField tabField = getField(columnId);
   
      if( tabField == null ) {
      
         tabField = new tableField(columnId);
         addField (columnId, tabField);
      
      }
   
      tabField.setValue (field);
      tabField.setIndexToDataFlag(indexToData);
   }

   public void addField(int columnId) {
   
      // Adds an empty field slot for the column.
      addField (columnId, (bufferRange)null);

   }


   /**
    * Compare two rows store in this tablerow object.It compares record to record
    * field by field.
    */   
   public boolean compareTo(tableRow rowToCompare) throws dbexcpException {
   
      // get enumerator for all the fields in the row
      collxnIEnumerator e = elements();
   
      while( e.hasMoreElements() ) {
      
       	tableField field    = (tableField)e.nextElement();
         tableField field1 = rowToCompare.getField(field.getFieldNumber());
   
         // A field missing from the other row is skipped, so the result is true when every field
         // the two rows share has an equal value.
         if( ( field1 != null ) &&
            ( field.getValue().compareTo(field1.getValue()) != 0 ) ) {
            return false;
         }
      }   
      return true;  
   }


   public collxnIEnumerator elements() {
   
      return new collxnNonNullEnum(m_FieldVector);
   
   }

   public collxnVector getFieldCollxnVectorCopyForUpdate()
      throws dbexcpException {
   
      // Holds the same field objects, not copies, so changes to them show in this row.
      collxnVector     vec               = new collxnVector(12);
      collxnIEnumerator enum_fields       = elements();
   
      while (enum_fields.hasMoreElements() ) {
   
         tableField field_ptr = (tableField)enum_fields.nextElement();
         vec.addElement ( field_ptr );
      }
   
      return vec;
   }


	/**
	 * return the rowNumber for this row
	*/
	int getRowNumber() {

      return m_RowNumber;
   }



   /**
    * get the value for a particular column
   */
   public bufferRange getFieldValue(int columnId) {
   
      // add two for the field indexes
      tableField field = getField(columnId + 2);
      return (field == null) ? null : field.getValue();
   }

   /**
    * set the value of the given field
   */
   public void setFieldValue(int columnId, bufferRange value) {
   
      // The field must already exist, otherwise this throws a NullPointerException.
      getField(columnId + 2).setValue(value);
   }

   /**
    * get the indextodata flag
   */
   public boolean getIndexToDataFlag(int columnId) {
   
      tableField field = getField(columnId + 2);
   
      // headers get created and we will see a null field
      if( field == null ) {
         return false;      
      }
   
      bufferRange value = field.getValue();
      return (value == null) ? false : value.isIndirect();
   }

   /**
    * get the page id of this row
   */
   public int getPageId() {
   
      return m_PageId;
   }

   /**
    * get the jdbc rowid
   */
   public bufferRange getRowPointer() throws dbexcpException {
      
      // The JDBC row id is built from the page id and the row number within the page.
      tableRowPointer pointer = new tableRowPointer(
         m_PageId, m_RowNumber);
   
      return pointer.getBuffer();
   }

   /**
    * get the row deleted or updated flag
   */
   public boolean getRowDelUpdFlag(){
   
      return m_RowDelUpdFlag;
   }

   /**
    * @Param fieldNumber The fieldNumber for the column
    *
    * convert the field number to the column id that
    * can be used as the index into the user column
    * array
   */
   public int convtFieldNumToColId(int fieldNumber) {
   
      // The reverse of the +2 shift used when adding columns.
      return (fieldNumber - 2);
   }     

   /**
    * set the row deleted or updated flag.
    * @param flag true indicates row updated
    *             false indicates row not updated
   */
   public void setRowDelUpdFlag(boolean flag) {
   
      this.m_RowDelUpdFlag = flag;
   }

   /**
    * Is the row marked as row of interest
   */
   public boolean getRowOfInterest(){
   
      return m_RowOfInterest;
   
   }

   /**
    * set the row of interest flag
    * @param flag true indicates row of interest
    *             false indicates row not of interest
   */
   public void setRowOfInterest(boolean flag) {
   
      m_RowOfInterest = flag;
   }


   /**
    * get the update value for a particular column
   */
   public bufferRange getFieldUpdateValue(int columnId) {
   
      // add two for the field indexes
      tableField field = getField(columnId + 2);
      return (field == null) ? null : field.getUpdateValue();
   }
   
   /**
    * set the update value for a particular column
   */
   public void setFieldUpdateValue(int columnId, bufferRange value) {
   
      tableField field = getField(columnId + 2);
   
      if( field == null ) {
      
         // The field number is the slot it is stored at, columnId + 2, as addField gives it.
         field = new tableField(columnId + 2);
      
         addField (columnId + 2, field);
      
      }
   
      field.setUpdateValue( value );
   }
   

   /**
    * Release field resources
   */
   public void releaseResources() {
      
      // for all the fields
       int size = m_FieldVector.size ();
   
       for(int i=0; i<size; i++) {    	         
          tableField field = (tableField)m_FieldVector.elementAt( i );
   		
   		if (field != null)
   			field.releaseResources();
      }        
   }

   /**
    * Generate a string representation of this row.
   */
   public String toString() {

      try {

         String sDisplay = "\n"+m_ToPrintPrefix+"TABLE ROW:";

         collxnIEnumerator e = elements();
         while (e.hasMoreElements()) {

            sDisplay = sDisplay + "\n\t"+m_ToPrintPrefix;
            sDisplay = sDisplay + e.nextElement();
         }

         return sDisplay;

      } catch(Exception e) {
         return "ERROR";
      }
   }


   //*************************************************************************
   //** package scope methods                                               **
   //*************************************************************************

   void addField(int fieldNum, tableField field) {

      int size = m_FieldVector.size ();
   
      // Pads with nulls so that fieldNum becomes a valid index.
      while ( fieldNum >= size ) {
      
         m_FieldVector.addElement(null);
         size = m_FieldVector.size ();
      }
   
      // The count goes up only when a slot is filled for the first time; replacing a field leaves
      // it unchanged.
      if ( m_FieldVector.elementAt(fieldNum) == null ) {
         m_NumberOfFields++;
      }
   
      m_FieldVector.setElementAt(field, fieldNum);
   
   }

   void addField ( int fieldNum, tableField field , boolean IndexToData) {
   
       
      int size  = m_FieldVector.size ();
   
      while ( fieldNum >= size ) {
      
         m_FieldVector.addElement(null);
         size =  m_FieldVector.size ();
      }
   
      if ( m_FieldVector.elementAt (fieldNum) == null ) {
         m_NumberOfFields++;
      }
   
      m_FieldVector.setElementAt (field, fieldNum);
   
   }


	/**
	 * get the number of fields in this row
	*/
	int getNumberOfFields() {

		return m_NumberOfFields;
	}


   /**
    * get row's size on disk including header
   */
   int getStorageSize() throws dbexcpException {
   
      int  storageSize = 0;
      // get enumeration of fields
      collxnIEnumerator e = elements();
   
      while( e.hasMoreElements() ) {
      
         tableField field = (tableField) e.nextElement();
         storageSize +=  (field.getStorageSize());
      }
   
      return storageSize;
   }


   /**
    *  prepare this row for insert by the table manager.
    *  this row should not be referenced after this.
    */
   boolean prepareForInsert(
      tableControlPage  controlPage,
      tableRowHeaderPage  rowHeaderPage   ) throws dbexcpException {

      // fill out the row header
      bufferRange bufHeader = new bufferRange(new byte[tableRowHeader.sizeOf()]);
      // The header is written through bufHeader, the same buffer the new field 1 holds.
      tableRowHeader rowHeader = new tableRowHeader(bufHeader);

      // add a row header to the field list (column -1 is field number 1)
      addField(-1 , bufHeader);
      // Counted after the header is added, so the header's own field is included in the check.
      short numNullFields = getNumberOfNullFields();
      
      // initialize the row header
      rowHeader.putNumberOfFields((short)(m_NumberOfFields - numNullFields));
      rowHeader.putUpdateSequenceNumber(controlPage.getUpdateSequenceNumber());
      
      // sync up 
      rowHeader.synchronizeDataBlock(1);

      // get the new row-number in this header page and update field objects with it
      // this row number will now be the row reference that we return to the
      // client using the pointer.  
      m_RowNumber = rowHeaderPage.getNextRowNumber(); 
      // A next row number of 32767 means the page cannot take another row, so the insert fails
      // before any field is changed.
      if (m_RowNumber == 32767) {
         return false;
      }

      // update all fields with the row number
      collxnIEnumerator es = elements();
      while (es.hasMoreElements()) {
         ((tableField)es.nextElement()).setRowNumber(m_RowNumber);
      }

      // set the pageid
      m_PageId= rowHeaderPage.getPageId();
      return true;
   }


	/** remove the field having a given fieldNumber */
	void removeField(int fieldNumber)
   {
		// Clearing an empty slot leaves the field count alone; an index past the end throws.
		if (m_FieldVector.elementAt(fieldNumber) == null) {
			return;
      }
      
		m_FieldVector.setElementAt(null, fieldNumber);
      m_NumberOfFields--;
	}


   
   //*************************************************************************
   //** Setter/getter methods                                               **
   //*************************************************************************
   /**
    * Set the row number for this row
   */
   public void setRowNumber( int rowNumber ) {
   
      m_RowNumber = rowNumber;
   }


	/**
	 * set the pageId for this row
	*/
	public void setPageId( int pageId ) {

		m_PageId = pageId;
	}


	/**
	 * set the printPrefix 
	*/
	public void setToPrintPrefix(String toPrintPrefix) {

		m_ToPrintPrefix = toPrintPrefix;
	}


	/**
	 * get the field for the given fieldNumber
	*/
	tableField getField(int fieldNum)
   {
		// Numbers beyond the vector return null instead of throwing.
		return (fieldNum >= m_FieldVector.size()) ? null :
							(tableField)m_FieldVector.elementAt(fieldNum);
	}

   //**************************************************************************
   //** Private Methods                                                      **
   //**************************************************************************

   /**
    * get the number of null fields in this row
   */
   private short getNumberOfNullFields() throws dbexcpException {

      short nullFields = 0;

      // get enumeration of fields
      collxnIEnumerator e = elements();
      while( e.hasMoreElements() ) {

         tableField field = (tableField) e.nextElement();
         // Counts fields whose value is SQL null.
         if (field.fieldIsNull())
            nullFields++;
      }
      return nullFields;
   }
}
