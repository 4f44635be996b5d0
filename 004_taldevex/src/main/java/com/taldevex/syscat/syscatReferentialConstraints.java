package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Catalog row for one referential constraint. Three key fields identify the constraint, and eight
 * data fields hold the referenced schema, table, index and the rule settings.
 */
public class syscatReferentialConstraints extends syscatCatalog {


   private bufferRange m_range;


   /** all the fields for this catalog */

   int m_constraintSchemaId;
   int m_constraintTableId;
   int m_constraintId;
   int m_constraintIndexId;
   int m_referenceSchemaId;
   int m_referenceTableId;
   int m_referenceIndexId;
   /**
    * The column count and the rule fields are shorts, and matchOption is a single byte. These
    * widths set the byte layout used in constructData.
    */
   short m_referenceColumnCount;
   byte m_matchOption;
   short m_updateRule;
   short m_deleteRule;



   /** constants. The 'KEYS' variable denotes the number of fields which are keys.
    *  The 'FIELDS' variable denotes the number of fields/columns in this catalog.
    *  The subsequent public final ints denote the POSITION in key/column */
   public final int KEYS = 3;
   /**
    * FIELDS equals the three key columns plus eight data columns. Positions 0 to 2 are the key
    * columns and 3 to 10 are stored in the data range.
    */
   public final int FIELDS = 11;
   public final int constraintSchemaId_POS = 0;
   public final int constraintTableId_POS = 1;
   public final int constraintId_POS = 2;
   /**
    * constraintIndexId is the first data column, not part of the key, even though it is an id.
    */
   public final int constraintIndexId_POS = 3;
   public final int referenceSchemaId_POS = 4;
   public final int referenceTableId_POS = 5;
   public final int referenceIndexId_POS = 6;
   public final int referenceColumnCount_POS = 7;
   public final int matchOption_POS = 8;
   public final int updateRule_POS = 9;
   public final int deleteRule_POS = 10;



   /**
    * creates an empty syscatReferentialConstraints structure
    */

   public syscatReferentialConstraints() {
   }


   /**
    * creates a syscatReferentialConstraints structure
    * @param constraintSchemaId identifies the schema of the constraint
    * @param constraintTableId identifies the table of the constraint
    */

   public syscatReferentialConstraints(int constraintSchemaId,
                                       int constraintTableId,
                                       int constraintId,
                                       int constraintIndexId,
                                       int referenceSchemaId,
                                       int referenceTableId,
                                       int referenceIndexId,
                                       short referenceColumnCount,
                                       byte matchOption,
                                       short updateRule,
                                       short deleteRule) {
      m_constraintSchemaId = constraintSchemaId;
      m_constraintTableId = constraintTableId;
      m_constraintId = constraintId;
      m_constraintIndexId = constraintIndexId;
      m_referenceSchemaId = referenceSchemaId;
      m_referenceTableId = referenceTableId;
      m_referenceIndexId = referenceIndexId;
      m_referenceColumnCount = referenceColumnCount;
      m_matchOption = matchOption;
      m_updateRule = updateRule;
      m_deleteRule = deleteRule;
   }


   /**
    * gets the internalpageid which points to the root btree page associated
    * with this catalog
    */

   public int getInternalPageId() throws dbexcpException {
      // Slot 11 of the header page holds this catalog's root btree page id. Each catalog class
      // uses its own slot.
      return (syscatHeaderPageStatic.
              getSystemCatalogInternalPageId(11));
   }


   /**
    * gets the constraintschemaid for this constraint
    */

   public final int getConstraintSchemaId() {
      return m_constraintSchemaId;
   }

   /**
    * sets the constraintschemaid for this constraint
    */

   public final void putConstraintSchemaId(int constraintSchemaId) {
      m_constraintSchemaId = constraintSchemaId;
   }

   /**
    * gets the constrainttableid from this referentialconstraints catalog structure
    */

   public final int getConstraintTableId() {
      return m_constraintTableId;
   }

   /**
    * puts the constrainttableid into this referentialconstraints catalog structure
    */

   public final void putConstraintTableId(int constraintTableId) {
      m_constraintTableId = constraintTableId;
   }

   /**
    * gets the constraintid from this referentialconstraints catalog structure
    */

   public final int getConstraintId() {
      return m_constraintId;
   }

   /**
    * puts the constraintid into this referentialconstraints catalog structure
    */

   public final void putConstraintId(int constraintId) {
      m_constraintId = constraintId;
   }

   /**
    * gets the constraintindexid from this referentialconstraints catalog structure
    */

   public final int getConstraintIndexId() {
      return m_constraintIndexId;
   }

   /**
    * puts the constraintindexid into this referentialconstraints catalog structure
    */

   public final void putConstraintIndexId(int constraintIndexId) {
      m_constraintIndexId = constraintIndexId;
   }

   /**
    * gets the referenceschemaid from this referentialconstraints catalog structure
    */

   public final int getReferenceSchemaId() {
      return m_referenceSchemaId;
   }

   /**
    * puts the referenceschemaid into this referentialconstraints catalog structure
    */

   public final void putReferenceSchemaId(int referenceSchemaId) {
      m_referenceSchemaId = referenceSchemaId;
   }

   /**
    * gets the referencetableid from this referentialconstraints catalog structure
    */

   public final int getReferenceTableId() {
      return m_referenceTableId;
   }

   /**
    * puts the referencetableid into this referentialconstraints catalog structure
    */

   public final void putReferenceTableId(int referenceTableId) {
      m_referenceTableId = referenceTableId;
   }

   /**
    * gets the referenceindexid from this referentialconstraints catalog structure
    */

   public final int getReferenceIndexId() {
      return m_referenceIndexId;
   }

   /**
    * puts the referenceindexid into this referentialconstraints catalog structure
    */

   public final void putReferenceIndexId(int referenceIndexId) {
      m_referenceIndexId = referenceIndexId;
   }

   /**
    * gets the referencecolumncount from this referentialconstraints catalog structure
    */

   public final short getReferenceColumnCount() {
      return m_referenceColumnCount;
   }

   /**
    * puts the referencecolumncount into this referentialconstraints catalog structure
    */

   public final void putReferenceColumnCount(short referenceColumnCount) {
      m_referenceColumnCount = referenceColumnCount;
   }

   /**
    * gets the matchoption from this referentialconstraints catalog structure
    */

   public final byte getMatchOption() {
      return m_matchOption;
   }

   /**
    * puts the matchoption into this referentialconstraints catalog structure
    */

   public final void putMatchOption(byte matchOption) {
      m_matchOption = matchOption;
   }

   /**
    * gets the updaterule from this referentialconstraints catalog structure
    */

   public final short getUpdateRule() {
      return m_updateRule;
   }

   /**
    * puts the updaterule into this referentialconstraints catalog structure
    */

   public final void putUpdateRule(short updateRule) {
      m_updateRule = updateRule;
   }

   /**
    * gets the deleterule from this referentialconstraints catalog structure
    */

   public final short getDeleteRule() {
      return m_deleteRule;
   }

   /**
    * puts the deleterule into this referentialconstraints catalog structure
    */

   public final void putDeleteRule(short deleteRule) {
      m_deleteRule = deleteRule;
   }



   /**
    * builds the btree key from all the key fields of this structure
    */

   public final btreeKey constructKey() throws dbexcpException {

      btreeKey tkey;
      tkey = new btreeKey();

      // The key sorts by constraint schema, then table, then constraint id. All rows for one table
      // are therefore contiguous, and a prefix search can find them.
      tkey.addIntElement(m_constraintSchemaId);
      tkey.addIntElement(m_constraintTableId);
      tkey.addIntElement(m_constraintId);

      return tkey;
   }



   /**
    * builds a btree key from the leading key fields of this structure
    * @param ncols indicates how many key columns to use; zero or less uses
    *        all of them
    */

   public final btreeKey constructKey(int ncols) throws dbexcpException {
      btreeKey key = new btreeKey();
      // A count of zero or negative falls back to the full three-column key.
      if (ncols <= 0) return constructKey();
      // After the decrement, the checks below compare against the number of columns beyond the
      // first. For example, ncols 2 returns schema and table only.
      --ncols;
      key.addIntElement(m_constraintSchemaId);
      if (ncols == 0) return key;
      key.addIntElement(m_constraintTableId);
      if (ncols == 1) return key;
      key.addIntElement(m_constraintId);
      // Counts of 3 or more all give the full key, because only three key columns exist.
      if (ncols == 2) return key;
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
      // The size is four ints, three shorts and one byte: 16 + 6 + 1 = 23 = 0x17. This total must
      // change whenever a data field is added or its width changes.
      byte[] b = new byte[0x17];   // size of the data fields
      r = new bufferRange(b);
      s = new bufferOutputStream(r);

      s.putInt(m_constraintIndexId);
      s.putInt(m_referenceSchemaId);
      s.putInt(m_referenceTableId);
      s.putInt(m_referenceIndexId);
      // The short and byte writes keep their declared widths. Writing any of them as an int would
      // overrun the 23-byte array.
      s.putShort(m_referenceColumnCount);
      // matchOption is written as one raw byte between the column count and the update rule.
      s.putByte(m_matchOption);
      s.putShort(m_updateRule);
      s.putShort(m_deleteRule);


      return r;
   }



   /**
    * reads the non-key fields of this structure from a data range
    */

   public final void extractDataFromBuffer(bufferRange in) throws dbexcpException {
      bufferInputStream s = new bufferInputStream(in);
      // Reads must mirror constructData in both order and width, including the single byte before
      // the two shorts. A mismatch shifts every later field.
      m_constraintIndexId = s.getInt();
      m_referenceSchemaId = s.getInt();
      m_referenceTableId = s.getInt();
      m_referenceIndexId = s.getInt();
      m_referenceColumnCount = s.getShort();
      m_matchOption = s.getByte();
      m_updateRule = s.getShort();
      m_deleteRule = s.getShort();

   }



   /**
    * fills the key fields of this structure from a btree key
    */

   public final void extractKeyFlds(btreeKey key) throws dbexcpException {

      // Key element indexes follow the order that constructKey adds them.
      m_constraintSchemaId = key.getIntElement(0);
      m_constraintTableId = key.getIntElement(1);
      m_constraintId = key.getIntElement(2);

   }



   /**
    * produces the string values of all fields, in column order
    */


   public collxnVector genValueVector() {

      collxnVector v = new collxnVector();

      v.addElement(Integer.toString(m_constraintSchemaId));
      v.addElement(Integer.toString(m_constraintTableId));
      v.addElement(Integer.toString(m_constraintId));

      v.addElement(Integer.toString(m_constraintIndexId));
      v.addElement(Integer.toString(m_referenceSchemaId));
      v.addElement(Integer.toString(m_referenceTableId));
      v.addElement(Integer.toString(m_referenceIndexId));
      // The short is widened to int for formatting, so negative values print with their sign.
      v.addElement(Integer.toString(m_referenceColumnCount));
      // Any nonzero byte is shown as TRUE. Only zero is shown as FALSE.
      v.addElement(m_matchOption == 0 ? "FALSE" : "TRUE");
      v.addElement(Integer.toString(m_updateRule));
      v.addElement(Integer.toString(m_deleteRule));


      return v;

   }



   /**
    * generates a CSV string from the values of genValueVector()
    */

   public String genCSVString() throws dbexcpException {
      // The output follows genValueVector's column order, so it also follows the *_POS order.
      return (syscatStatic.genCSVString(genValueVector()));
   }


} // end class
