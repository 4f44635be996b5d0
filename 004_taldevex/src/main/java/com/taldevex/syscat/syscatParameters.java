package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Catalog row for one routine parameter. The first KEYS fields form the btree key, and the
 * remaining fields are stored as the row's data range.
 */
public class syscatParameters extends syscatCatalog {


   private bufferRange m_range;


   /** all the fields for this catalog */

   int m_schemaId;
   int m_routineId;
   /**
    * Field declaration order matches the *_POS constants and the column order used by
    * genValueVector.
    */
   int m_ordinalPosition;
   String m_parameterName;
   int m_parameterType;
   int m_parameterMode;
   int m_parameterCode;
   int m_parameterLength;
   int m_parameterScale;



   /** constants. The 'KEYS' variable denotes the number of fields which are keys.
    *  The 'FIELDS' variable denotes the number of fields/columns in this catalog.
    *  The subsequent public final ints denote the POSITION in key/column */
   public final int KEYS = 5;
   /**
    * KEYS plus four data fields gives FIELDS. The positions below split at parameterType_POS: 0 to
    * 4 are key columns and 5 to 8 are data columns.
    */
   public final int FIELDS = 9;
   public final int schemaId_POS = 0;
   public final int routineId_POS = 1;
   public final int ordinalPosition_POS = 2;
   public final int parameterName_POS = 3;
   public final int parameterType_POS = 4;
   /**
    * This is the first data column. Positions from here on map onto the fixed-size data range
    * written by constructData.
    */
   public final int parameterMode_POS = 5;
   public final int parameterCode_POS = 6;
   public final int parameterLength_POS = 7;
   public final int parameterScale_POS = 8;



   /**
    * creates an empty syscatParameters structure
    */

   public syscatParameters() {
   }


   /**
    * creates a syscatParameters structure
    * @param schemaId identifies the schema to which the routine belongs
    * @param routineId identifies the routine within its schema
    */

   public syscatParameters(int schemaId,
                           int routineId,
                           int ordinalPosition,
                           String parameterName,
                           int parameterType,
                           int parameterMode,
                           int parameterCode,
                           int parameterLength,
                           int parameterScale) {
      m_schemaId = schemaId;
      m_routineId = routineId;
      m_ordinalPosition = ordinalPosition;
      m_parameterName = parameterName;
      m_parameterType = parameterType;
      m_parameterMode = parameterMode;
      m_parameterCode = parameterCode;
      m_parameterLength = parameterLength;
      m_parameterScale = parameterScale;
   }


   /**
    * gets the internalpageid which points to the root btree page associated
    * with this catalog
    */

   public int getInternalPageId() throws dbexcpException {
      // Each catalog class passes its own fixed slot number to the header page to find its root
      // btree page. Two catalogs sharing a slot would mix their rows in one tree.
      return (syscatHeaderPageStatic.
              getSystemCatalogInternalPageId(16));
   }


   /**
    * gets the schemaid for this routine
    */

   public final int getSchemaId() {
      return m_schemaId;
   }

   /**
    * sets the schemaid for this routine
    */

   public final void putSchemaId(int schemaId) {
      m_schemaId = schemaId;
   }

   /**
    * gets the routineid from this parameters catalog structure
    */

   public final int getRoutineId() {
      return m_routineId;
   }

   /**
    * puts the routineid into this parameters catalog structure
    */

   public final void putRoutineId(int routineId) {
      m_routineId = routineId;
   }

   /**
    * gets the position of this parameter in relation to other parameters
    */

   public final int getOrdinalPosition() {
      return m_ordinalPosition;
   }

   /**
    * puts the ordinalPosition into this parameters catalog structure
    */

   public final void putOrdinalPosition(int ordinalPosition) {
      m_ordinalPosition = ordinalPosition;
   }

   /**
    * gets the parameterName from this parameters catalog structure
    */

   public final String getParameterName() {
      return m_parameterName;
   }

   /**
    * puts the parameterName into this parameters catalog structure
    */

   public final void putParameterName(String parameterName) {
      m_parameterName = parameterName;
   }

   /**
    * gets the parameterType from this parameters catalog structure
    */

   public final int getParameterType() {
      return m_parameterType;
   }

   /**
    * puts the parameterType into this parameters catalog structure
    */

   public final void putParameterType(int parameterType) {
      m_parameterType = parameterType;
   }

   /**
    * gets the parameterMode from this parameters catalog structure
    */

   public final int getParameterMode() {
      return m_parameterMode;
   }

   /**
    * puts the parameterMode into this parameters catalog structure
    */

   public final void putParameterMode(int parameterMode) {
      m_parameterMode = parameterMode;
   }

   /**
    * gets the parameterCode from this parameters catalog structure
    */

   public final int getParameterCode() {
      return m_parameterCode;
   }

   /**
    * puts the parameterCode into this parameters catalog structure
    */

   public final void putParameterCode(int parameterCode) {
      m_parameterCode = parameterCode;
   }

   /**
    * gets the parameterLength from this parameters catalog structure
    */

   public final int getParameterLength() {
      return m_parameterLength;
   }

   /**
    * puts the parameterLength into this parameters catalog structure
    */

   public final void putParameterLength(int parameterLength) {
      m_parameterLength = parameterLength;
   }

   /**
    * gets the parameterScale from this parameters catalog structure
    */

   public final int getParameterScale() {
      return m_parameterScale;
   }

   /**
    * puts the parameterScale into this parameters catalog structure
    */

   public final void putParameterScale(int parameterScale) {
      m_parameterScale = parameterScale;
   }



   /**
    * builds the btree key from all the key fields of this structure
    */

   public final btreeKey constructKey() throws dbexcpException {

      btreeKey tkey;
      tkey = new btreeKey();

      // Element order sets the sort order of the tree: schema, then routine, then ordinal
      // position. This order has to stay in step with extractKeyFlds and with constructKey(int).
      tkey.addIntElement(m_schemaId);
      tkey.addIntElement(m_routineId);
      tkey.addIntElement(m_ordinalPosition);
      // The parameter name is the only string element in this key. The other four elements are
      // ints.
      tkey.addStringElement(m_parameterName);
      tkey.addIntElement(m_parameterType);

      return tkey;
   }



   /**
    * builds a btree key from the leading key fields of this structure
    * @param ncols indicates how many key columns to use; zero or less uses
    *        all of them
    */

   public final btreeKey constructKey(int ncols) throws dbexcpException {
      btreeKey key = new btreeKey();
      // A count of zero or negative builds the full five-column key instead of an empty prefix.
      if (ncols <= 0) return constructKey();
      // After the decrement, ncols counts the columns still to add beyond the first. For example,
      // ncols 2 adds schemaId and routineId and returns at the check for 1.
      --ncols;
      key.addIntElement(m_schemaId);
      if (ncols == 0) return key;
      key.addIntElement(m_routineId);
      if (ncols == 1) return key;
      key.addIntElement(m_ordinalPosition);
      if (ncols == 2) return key;
      key.addStringElement(m_parameterName);
      if (ncols == 3) return key;
      key.addIntElement(m_parameterType);
      // Any count of 5 or more returns the same full key as constructKey().
      if (ncols == 4) return key;
      return key;


   }



   /**
    * writes the non-key fields of this structure into a data range
    */


   public final bufferRange constructData() throws dbexcpException {
      bufferRange r;
      bufferOutputStream s;
      int p = 0;
      int n = 0;
      int l = 0;
      // The array is sized for exactly four ints of 4 bytes each: 4 * 4 = 16 = 0x10. Adding or
      // widening a data field means resizing this array as well.
      byte[] b = new byte[0x10];   // size of the data fields
      r = new bufferRange(b);
      s = new bufferOutputStream(r);

      // The write order here is the on-disk layout. extractDataFromBuffer reads the fields back in
      // this same sequence.
      s.putInt(m_parameterMode);
      s.putInt(m_parameterCode);
      s.putInt(m_parameterLength);
      s.putInt(m_parameterScale);


      return r;
   }



   /**
    * reads the non-key fields of this structure from a data range
    */

   public final void extractDataFromBuffer(bufferRange in) throws dbexcpException {
      bufferInputStream s = new bufferInputStream(in);
      // Reads must follow the exact order and widths that constructData wrote, because the stream
      // has no field markers.
      m_parameterMode = s.getInt();
      m_parameterCode = s.getInt();
      m_parameterLength = s.getInt();
      m_parameterScale = s.getInt();

   }



   /**
    * fills the key fields of this structure from a btree key
    */

   public final void extractKeyFlds(btreeKey key) throws dbexcpException {

      // Indexes 0 to 4 match the element order used in constructKey, so keys built by that method
      // round-trip here.
      m_schemaId = key.getIntElement(0);
      m_routineId = key.getIntElement(1);
      m_ordinalPosition = key.getIntElement(2);
      m_parameterName = key.getStringElement(3);
      m_parameterType = key.getIntElement(4);

   }



   /**
    * produces the string values of all fields, in column order
    */


   public collxnVector genValueVector() {

      collxnVector v = new collxnVector();

      // Values are added in *_POS order, key columns first and then data columns. That makes the
      // vector index equal to the column position.
      v.addElement(Integer.toString(m_schemaId));
      v.addElement(Integer.toString(m_routineId));
      v.addElement(Integer.toString(m_ordinalPosition));
      // The name is added as is, without conversion. A null name goes into the vector unchanged.
      v.addElement(m_parameterName);
      v.addElement(Integer.toString(m_parameterType));

      v.addElement(Integer.toString(m_parameterMode));
      v.addElement(Integer.toString(m_parameterCode));
      v.addElement(Integer.toString(m_parameterLength));
      v.addElement(Integer.toString(m_parameterScale));


      return v;

   }



   /**
    * generates a CSV string from the values of genValueVector()
    */

   public String genCSVString() throws dbexcpException {
      // The CSV text is built from genValueVector, so it follows the same column order.
      return (syscatStatic.genCSVString(genValueVector()));
   }


} // end class
