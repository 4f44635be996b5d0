package com.taldevex.table;

import com.taldevex.buffer.bufferFieldArea;
import com.taldevex.buffer.bufferIRangeFactory;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.cache.cacheConstants;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.dbexcp.dbexcpException;

/**
 * tablePageFieldArea
 *  -> the field area of a table row page
 *  -> maps rows and fields to their offsets in the page
*/
class tablePageFieldArea extends bufferFieldArea
   implements tableConstants, cacheConstants {


   /**
    * One factory shared by every instance, so ranges carved from any field area come back as
    * tableField objects.
    */
   private static bufferIRangeFactory m_Factory
      = new tableFieldFactory();

   /** a wrapper around the FieldMap field enumeration */
   private collxnIEnumerator m_FieldEnum = null;

   /**
    * Offset in this row page where this field resides.
    * (rowId, fieldNumber) -> offset, plus per-row counters
   */
   private collxnIntToIntHashtable m_RowMap = null;

   /** associated RowPage */
   private tableRowPage m_RowPage = null;

   /** key-offset, where offset is the number of fields scanned in */
   private static final int ROW_NUMBER_OF_FIELDS_SCANNED_IN_PAGE = 1;

   /** key-offset, where offset is number of fields stored in row */
   private static final int ROW_NUMBER_OF_FIELDS_STORED_IN_ROW   = 2;

   /**
    * Multiplier that packs a row id and a small number into one int key. Field keys are rowId*1000
    * + fieldNum, counter keys rowId*1000 + 1000 - offset, so row 3 field 2 is 3002 and row 3's
    * scanned count is 3999. Field numbers must stay well below 998 or the two kinds of key
    * collide.
    */
   private static final int ROW_SHIFT = 1000;



   /**
    * Contstructor.
   */
   public tablePageFieldArea(
      byte []           buf,
      int               offset,
      int               length   )

      throws dbexcpException {

      // The base range must be set up before the maps, because the field enumerator is taken from
      // it.
      super(buf, offset, length);
      // Starts with an empty row map and an enumerator at the first field, so fields are scanned
      // lazily as rows are asked for.
      initializeMaps();
   }



   //*************************************************************************
   //**  Overide methods from bufferFieldArea                               **
   //*************************************************************************

   /** initialize field-map */
   public void removeFieldMap() {

      // The row map and enumerator describe the old field layout, so both are rebuilt together
      // with the field map; so is the page's row bitmap, as the rescan counts each row header again.
      super.removeFieldMap();
      initializeMaps();
      m_RowPage.m_RowIndex = null;
      m_RowPage.m_LastSlotUsed = 0;
      m_RowPage.setIndexDone(false);
   }


   //*************************************************************************
   //**  Public Methods                                                     **
   //*************************************************************************

   /** add additional information to field */
   public String toString() {

      try {

         String sDisplay = "\n\t\tFIELDS:";

         collxnIEnumerator e = elements();
         while (e.hasMoreElements()) {

            tableField field = (tableField)e.nextElement();
            if (!field.isFree()) {
               // Free fields carry no row or field numbers in the buffer, so only used fields are
               // decoded before printing.
               field.getFieldInformationFromBuffer();
            }
            sDisplay = sDisplay + "\n\t\t" + field;
         }
         return sDisplay;

      } catch(Exception e) {
         return "ERROR";
      }
   }


   /**
    *  return true if all fields have been found in this row
   */
   synchronized boolean allFieldsFound(int rowId) throws dbexcpException {

      // Once every field in the area has been scanned nothing more can turn up, so the page is
      // marked fully indexed and the row counts as complete.
      if (!m_FieldEnum.hasMoreElements()) {

         m_RowPage.setIndexDone(true);
         return true;

      } else {

         // A stored count of 0 means the row header has not been scanned yet, so the row is never
         // reported complete before its header is seen.
         int totalStoredFields = getCurrentNumberOfFieldsStoredInRow(rowId);
         return (totalStoredFields != 0 &&
                  totalStoredFields <= getNumberOfFieldsScannedInPage(rowId));
      }

   }


   /**
    * Undoes in the maps what processScannedField recorded, then frees the field's space and makes
    * it reusable.
    */
   void deleteField(tableField field) throws dbexcpException {

      int rowId = field.getRowNumber();

      // remove this RowId from RowBitmap if fieldNum is 1
      if (field.getFieldNumber() == TABLE_ROW_HEADER_FIELD_NUMBER) {
         // Field 1 is the row header, so losing it removes the row from the page's row bitmap.
         m_RowPage.removeFromRowBitmap(rowId);
      }

      // remove the mapping from RowMap
      m_RowMap.remove(generateRowFieldKey(field.getRowNumber(), field.getFieldNumber()));

      // if fieldNum is 1, remove RowNumOfFieldsStoredInRow entry
      if (field.getFieldNumber() == TABLE_ROW_HEADER_FIELD_NUMBER) {
         // The stored-field total came from the header, so it goes when the header goes.
         removeRowValue(rowId, ROW_NUMBER_OF_FIELDS_STORED_IN_ROW);
      }

      // update no. of fields stored in the page
      updateRowValue(rowId, ROW_NUMBER_OF_FIELDS_SCANNED_IN_PAGE, -1);

      // The map entries are removed first, because they are keyed by the row and field numbers
      // read from the field.
      field.deleteField();
      addFieldToFreeMap(field);
   }


   /**
    * Deletes the row's fields that sit on this page and returns how many were deleted. The loop
    * starts at field 0 and skips numbers with no field here, so gaps in the numbering are
    * tolerated.
    */
   int deleteRow(int rowId) throws dbexcpException {

      // When no field of the row is on this page this is -1 and the loop does not run.
      int noOfFields = getNumberOfFieldsStoredInPage(rowId);
      int fieldNum = 0;
      int fieldsDeleted = 0;

      while(fieldsDeleted < noOfFields) {

         tableField field = getTableField(rowId, fieldNum);
         if (field != null) {

            // delete this field
            deleteField(field);
            fieldsDeleted++;
         }
         fieldNum++;
      }

      return fieldsDeleted;
   }


	/**
	 * Enumerate the fields in this row.
	*/
	collxnIEnumerator fieldsInRow(int rowId) throws dbexcpException {

		// Lazy enumerator over this row's fields on this page.
		return new tableFieldsInRowEnum(this, rowId);
	}


   /**
    * return this table field stored in this row. If the field is not found
    * return false. Use field fieldNumber to set the field number
    * information.
   */
   synchronized boolean getField(
      int               rowId,
      tableField        field  )

      throws dbexcpException {

      // Looks in the map first, then scans one more field at a time until the field turns up, the
      // row is complete or the area is used up.
      do {

         if (getTableField(rowId, field)) {
            return true;
         }

      } while(!allFieldsFound(rowId) && processNextField());

      return false;
   }


   /**
    * Get the number of fields actually stored in this row.
   */
   synchronized int getNumberOfFieldsStoredInRow(int rowId) throws dbexcpException {

      // scan in the row header to get the number of fields for this row
      scanInRowHeader(rowId);
      // Returns 0 if the header was not found in this area.
      return getCurrentNumberOfFieldsStoredInRow(rowId);
   }


   /**
    * Get the number of fields for the given rowId that are stored on this page.
    * This can be less than or equal to the number of fields actually stored
    * in the row. Return -1 if none of the fields are stored on this page.
   */
   synchronized int getNumberOfFieldsStoredInPage(int rowId)
   	 throws dbexcpException {

   	// scan the rest of the row in this area
   	scanInRow(rowId);

   	// now check how many fields where found
   	int numberScannedInPage = getNumberOfFieldsScannedInPage(rowId);
   	// NOT_FOUND becomes -1 for callers.
   	return notFound(numberScannedInPage) ? -1 : numberScannedInPage;
   }


   /**
    * Insert field into page. If there isn't enough space in the page,
    * call reorganize.
   */
   boolean insertField(tableField field) throws dbexcpException {

   	// Space is requested for the field's full stored size.
   	int reqSize = field.getStorageSize();
   	boolean reorgAttempted = false;

   	while (true) {

         // allocate space for field
   		tableField allocField = (tableField)allocateSpace(reqSize);
   		if (allocField != null) {

   			// we found space
   			allocField.setRowPage(m_RowPage);
            allocField.putField(field);
   			// The new field is registered in the row map right away, so later lookups find it
   			// without a rescan.
   			processScannedField(allocField);
   			return true;

   		} else {

   			// The returned value is not used here.
   			getNumberOfFreeFields();

   			// if reorg already performed, then there isn't enough space
   			if (reorgAttempted) {
   				// Compaction has already been tried once, so this page cannot hold the field.
   				return false;
   			}

            // reorg page and try again (ONCE)
   			reorganize(reqSize);
   			reorgAttempted = true;
   		}
   	}
   }


	/**
	 * pack the allocated free area's into one contiguous area.
   */
	void reorganize(int reqSize) throws dbexcpException {

      // fast check
		if (!isSpaceAvailable(reqSize))
			return;

      // try upgrading the page-reorg latch
      if (!m_RowPage.getReorgLatchObj().tryUpgradeLatch()) {

			// we do not have the reorg latch so either somebody else
         // is doing a reorg or waiting to do a reorg
         // so just return
         return;
      }

      // Always true here, so the finally block always downgrades the latch taken above.
      boolean releaseReorgLatch = true;

      try {

         // remove the old FieldMap and initialize all maps
         removeFieldMap();

   		// go through the free area's and remove them at the same time
   		boolean foundFreeSpace  = false;
   		int fSpace              = 0;

         // Writes over this area itself: used fields are moved down over the free gaps in place.
         bufferOutputStream bufferOStream = new bufferOutputStream(this);

   		collxnIEnumerator e = elements();
   		while (e.hasMoreElements()) {

   			tableField field = (tableField)e.nextElement();
   			if (field.isFree()) {

               // Once a gap has been seen, every later used field has to move down.
               foundFreeSpace = true;
   				continue;

   			} else if (foundFreeSpace) {

               bufferOStream.putBuffer(field);

            } else {

               // Fields before the first gap are already in place and are stepped over.
               bufferOStream.skipBytes(field.getLength());
            }
   		}


         // set last ptr location and other info right
   		fSpace = bufferOStream.getRemaining();
         // A new range over the whole area, positioned below to cover only the trailing free
         // bytes.
         tableField freeArea = (tableField)duplicate(getFieldFactory());

         freeArea.seekRelative(getLength() - fSpace);
   		freeArea.setLength(fSpace);

         // A leftover under 2 bytes is not kept as a free field.
         if (fSpace >= 2) {
   			freeArea.free();
            addFieldToFreeMap(freeArea);

         } else {
            // recreate BufFreeFieldTable
            createBufFreeFieldTable();
         }
      } finally {

   		if (releaseReorgLatch) {

            // downgrade reorg latch to share to coexist with other threads
   			// that need to scan the page
   			m_RowPage.getReorgLatchObj().downgradeLatch();
   		}
		}
	}


   /**
    * scan in the rest of this row on this page.
   */
   synchronized void scanInRow(int rowId) throws dbexcpException {

   	// Stops once the row is complete or the area has no more fields, since allFieldsFound returns
   	// true when the enumerator is used up.
   	while (!allFieldsFound(rowId)) {

   		processNextField();
   	}
   }


   /** set associated RowPage */
   void setRowPage(tableRowPage page) {
      m_RowPage = page;
   }


   void updateNumberOfFieldsStoredInRow(int rowId, int delta) {
      // A negative delta decrements; a missing entry counts as 0.
      updateRowValue(rowId, ROW_NUMBER_OF_FIELDS_STORED_IN_ROW, delta);
   }


   /**
    * For the given rowId, return the current estimate of fields in this
    * row (page) till this point. Return -1 if no rows up to rowId have
    * a stored number of fields.
   */
   int getEsitmateOfFieldsPerRow(int rowId) {

      // loop through the rowids up to the given one
      for (int i = 0; i <= rowId; i++) {

         // get the no. of fields stored for this row
         int value = getRowValue(i, ROW_NUMBER_OF_FIELDS_STORED_IN_ROW);
         // Returns the stored field count of the lowest row id, from 0 up to rowId, whose header
         // has been scanned; later rows are not looked at.
         if (!notFound(value)) {
            return value;
         }
      }
      return -1;
   }


   //*************************************************************************
   //** Page Information methods
   //*************************************************************************


   /** return the number of elements in this free Map */
   public int getFreeMapSize() {

      return super.getFreeMapSize();
   }


   /** return the capacity of this free Map */
   public int getFreeMapCapacity() {

      return super.getFreeMapCapacity();
   }


   /** return the number of elements in this row Map */
   int getRowMapSize() {
      return m_RowMap.size();
   }


   /** return the capacity of this row Map */
   int getRowMapCapacity() {
      return m_RowMap.capacity();
   }


   /** return a table field factory */
   protected bufferIRangeFactory getFieldFactory() {
      return m_Factory;
   }


   //*************************************************************************
   //**  Private Methods                                                    **
   //*************************************************************************


   /**
    * private method to get fields from the map
   */
   private int getCurrentNumberOfFieldsStoredInRow(int rowId) {

      int value = getRowValue(rowId, ROW_NUMBER_OF_FIELDS_STORED_IN_ROW);
      // A row whose header has not been scanned counts as having 0 stored fields.
      return notFound(value) ? 0 : value;
   }


   /** generate a unique key */
   private int generateRowFieldKey(int rowId, int fieldNum) {
      // For example row 7, field 3 gives key 7003.
      return (rowId * ROW_SHIFT) + fieldNum;
   }


   /** return the number of fields of this row scanned in on this page */
   private int getNumberOfFieldsScannedInPage(int rowId) {
      return getRowValue(rowId, ROW_NUMBER_OF_FIELDS_SCANNED_IN_PAGE);
   }


   /** get the offset of this field */
   private int getFieldOffset(int rowId, int fieldNum) {

      // Returns NOT_FOUND when this row and field have not been scanned in.
      return m_RowMap.get(generateRowFieldKey(rowId, fieldNum));
   }


   /**
    *  return true on success, where field is a valid tableField object.
    *
    *  @param field
    *     tableField object with requested fieldNumber.
    *     the value object in the tableField may or may not be created.
   */
   private boolean getTableField(int rowId, tableField field)
      throws dbexcpException {

      int fieldOffset = getFieldOffset(rowId, field.getFieldNumber());
      if (notFound(fieldOffset)) {
         return false;
      }


      // Points field at the field's bytes in the buffer, then decodes its header information.
      getField(field, fieldOffset);
      field.setRowPage(m_RowPage);
      field.getFieldInformationFromBuffer();
      return true;
   }


   /**
    *  return tableField object for the given rowNumber and fieldNumber.
    *  the tableFiedvalue object in tableField is not created.
    *
    *  Return null object on failure
   */
   private tableField getTableField(int rowId, int fieldNum)
      throws dbexcpException {

      // get the field offset
      if (notFound(getFieldOffset(rowId, fieldNum))) {
         // Checked before building a tableField, so nothing is allocated for a miss.
         return null;
      }

      tableField field = new tableField();
      field.setFieldNumber(fieldNum);

      // get the index table field
      if (getTableField(rowId, field)) {
         return field;
      } else {
         return null;
      }
   }


   /**
    * Get the row header for the give rowId.
   */
   tableRowHeader getRowHeader(int rowId) throws dbexcpException {

      // Field number 1 is always the row header.
      tableField field = new tableField(TABLE_ROW_HEADER_FIELD_NUMBER);
      // The result is not checked, so the header must already be reachable through getField.
      getField(rowId, field);

      tableRowHeader rowHeader = new tableRowHeader(field.getValue());
      rowHeader.synchronizeDataBlock(0);

      return rowHeader;
   }


	/** return the value from the map */
	private int getRowValue(int rowId, int offset) {

		// NOT_FOUND if no counter was stored for this row.
		return m_RowMap.get(getRowValueKey(rowId, offset));
	}


	/** return the key to get the row value */
	private int getRowValueKey(int rowId, int offset) {

		// Counts down from the next row's base, e.g. row 2 offset 1 gives 2999 and offset 2 gives
		// 2998, so these keys sit above the field keys of the same row.
		return (rowId * ROW_SHIFT) + ROW_SHIFT - offset;
	}


   /** initialize field maps */
   private void initializeMaps() {

      // A fresh table, so nothing recorded under the old layout is left behind.
      m_RowMap   = new collxnIntToIntHashtable(107);
      // The enumerator walks the fields in buffer order and is used up once; only initializeMaps
      // restarts it.
      m_FieldEnum = elementsTable();
   }


   /** return if the value is not valid */
   private boolean notFound(int offset) {
      // NOT_FOUND is a sentinel value, so a stored value equal to it could not be told apart from
      // a missing one.
      return (offset == collxnIntToIntHashtable.NOT_FOUND);
   }


   /**
    *  process the next field. on success return true, else false.
    *  process stops when we run out of elements to process.
   */
   private synchronized boolean processNextField() throws dbexcpException {

      if (!m_FieldEnum.hasMoreElements()) {

         // no more fields to process in this pagearea
         m_RowPage.setIndexDone(true);
         return false;
      }

      tableField field = (tableField)m_FieldEnum.nextElement();
      if (field.isFree()) {
         // Free fields found while scanning are offered for reuse by later inserts.
         addFieldToFreeMap(field);
      } else {
   		field.getFieldInformationFromBuffer();
   		processScannedField(field);
      }

      return true;
   }


   /** process the scanned field */
   private void processScannedField(tableField processField)
      throws dbexcpException {

      // get the row and field numbers
      int rowId   = processField.getRowNumber();
      int fieldNum = processField.getFieldNumber();

      // check if this row,field has already been scanned
      if (!notFound(getFieldOffset(rowId, fieldNum))) {
   		// Prevents counting a field twice, as the counter would otherwise go over the stored-field
   		// total.
   		return;
      }

      // save off the offset of this field for the given rowId
      putOffset(rowId, fieldNum, processField.getOffset());

      // increment the number of fields in this page
      updateRowValue(rowId, ROW_NUMBER_OF_FIELDS_SCANNED_IN_PAGE, 1);

      // if the fieldnumber is that of a rowHeader, then save up the no.
      // of fields in this row.
      if (fieldNum == TABLE_ROW_HEADER_FIELD_NUMBER) {

         // get the number of fields in this row and save it up
         tableRowHeader rowHeader = getRowHeader(rowId);
         // The field count comes from the header itself, so allFieldsFound can tell when every
         // field of the row has been seen.
         putRowValue(rowId, ROW_NUMBER_OF_FIELDS_STORED_IN_ROW,
            rowHeader.getNumberOfFields());
      }
   }


   /** save off the offset of the field */
   private void putOffset(int rowId, int fieldNum, int offset) {

      // save offset of field for the given rowNumber and fieldNumber.
      m_RowMap.put(generateRowFieldKey(rowId, fieldNum), offset);

      // field number 1 implies that this is a row header
      if (fieldNum == TABLE_ROW_HEADER_FIELD_NUMBER) {
         // A row is marked present on the page only once its header field is known.
         m_RowPage.addToRowBitmap(rowId);
      }
   }


   /** remove the given offset from the map */
   private void removeRowValue(int rowId, int offset) {
      m_RowMap.remove(getRowValueKey(rowId, offset));
   }


	/** put the row value in the map */
	private void putRowValue(int rowId, int offset, int value) {

		m_RowMap.put(getRowValueKey(rowId, offset), value);
	}


   /**
    *  Scan in the header of this row.
   */
   private synchronized void scanInRowHeader(int rowId) throws dbexcpException {

   	// Scans forward one field at a time until the header is mapped. The loop returns quietly when
   	// the area runs out.
   	while (getTableField(rowId, TABLE_ROW_HEADER_FIELD_NUMBER) == null) {

   		if (!processNextField()) {
   			return;
   		}
   	}
   }


	/**
	 * increment or decrement the value for the map
	*/
	private void updateRowValue(int rowId, int offset, int value) {

    	int key     = getRowValueKey(rowId, offset);
		// A missing entry is taken as 0 before adding, so the first call stores just the delta.
		int scanned = m_RowMap.get(key);

		if (notFound(scanned)) {
			scanned = 0;
		}

		m_RowMap.put(key, scanned + value);
	}
}
