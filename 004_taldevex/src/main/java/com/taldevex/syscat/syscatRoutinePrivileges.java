package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Catalog row for one privilege on a routine. Every column except isGrantable is part of the key.
 */
public class syscatRoutinePrivileges extends syscatCatalog {


   private bufferRange m_range;


   /** all the fields for this catalog */

   int m_grantorId;
   int m_granteeId;
   String m_privilegeType;
   int m_schemaId;
   int m_routineId;
   /**
    * isGrantable is the only data field, held as a single byte.
    */
   byte m_isGrantable;



   /** constants. The 'KEYS' variable denotes the number of fields which are keys.
    *  The 'FIELDS' variable denotes the number of fields/columns in this catalog.
    *  The subsequent public final ints denote the POSITION in key/column */
   public final int KEYS = 5;
   /**
    * KEYS 5 of FIELDS 6 leaves a single data column, at isGrantable_POS.
    */
   public final int FIELDS = 6;
   public final int grantorId_POS = 0;
   public final int granteeId_POS = 1;
   public final int privilegeType_POS = 2;
   public final int schemaId_POS = 3;
   public final int routineId_POS = 4;
   public final int isGrantable_POS = 5;



   /**
    * creates an empty syscatRoutinePrivileges structure
    */

   public syscatRoutinePrivileges() {
   }


   /**
    * creates a syscatRoutinePrivileges structure
    * @param grantorId is the granting authid
    */

   public syscatRoutinePrivileges(int grantorId,
                                  int granteeId,
                                  String privilegeType,
                                  int schemaId,
                                  int routineId,
                                  byte isGrantable) {
      m_grantorId = grantorId;
      m_granteeId = granteeId;
      m_privilegeType = privilegeType;
      m_schemaId = schemaId;
      m_routineId = routineId;
      m_isGrantable = isGrantable;
   }


   /**
    * gets the internalpageid which points to the root btree page associated
    * with this catalog
    */

   public int getInternalPageId() throws dbexcpException {
      // Slot 15 of the header page holds the root btree page id for this catalog.
      return (syscatHeaderPageStatic.
              getSystemCatalogInternalPageId(15));
   }


   /**
    * gets the grantorid for this routine privilege
    */

   public final int getGrantorId() {
      return m_grantorId;
   }

   /**
    * sets the grantorid for this routine privilege
    */

   public final void putGrantorId(int grantorId) {
      m_grantorId = grantorId;
   }

   /**
    * gets the granteeid from this routineprivileges catalog structure
    */

   public final int getGranteeId() {
      return m_granteeId;
   }

   /**
    * puts the granteeid into this routineprivileges catalog structure
    */

   public final void putGranteeId(int granteeId) {
      m_granteeId = granteeId;
   }

   /**
    * gets the privilegetype from this routineprivileges catalog structure
    */

   public final String getPrivilegeType() {
      return m_privilegeType;
   }

   /**
    * puts the privilegetype into this routineprivileges catalog structure
    */

   public final void putPrivilegeType(String privilegeType) {
      m_privilegeType = privilegeType;
   }

   /**
    * gets the schemaid from this routineprivileges catalog structure
    */

   public final int getSchemaId() {
      return m_schemaId;
   }

   /**
    * puts the schemaid into this routineprivileges catalog structure
    */

   public final void putSchemaId(int schemaId) {
      m_schemaId = schemaId;
   }

   /**
    * gets the routineid from this routineprivileges catalog structure
    */

   public final int getRoutineId() {
      return m_routineId;
   }

   /**
    * puts the routineid into this routineprivileges catalog structure
    */

   public final void putRoutineId(int routineId) {
      m_routineId = routineId;
   }

   /**
    * gets the isgrantable flag from this routineprivileges catalog structure
    */

   public final byte getIsGrantable() {
      return m_isGrantable;
   }

   /**
    * puts the isgrantable into this routineprivileges catalog structure
    */

   public final void putIsGrantable(byte isGrantable) {
      m_isGrantable = isGrantable;
   }



   /**
    * builds the btree key from all the key fields of this structure
    */

   public final btreeKey constructKey() throws dbexcpException {

      btreeKey tkey;
      tkey = new btreeKey();

      // The key leads with grantor and then grantee, not with the routine. A prefix search
      // therefore narrows by grantor first, and looking up all privileges on one routine needs the
      // full key or a scan.
      tkey.addIntElement(m_grantorId);
      tkey.addIntElement(m_granteeId);
      // The privilege type is a string element placed third in the key, between the two ints that
      // lead the key and the two that follow it.
      tkey.addStringElement(m_privilegeType);
      tkey.addIntElement(m_schemaId);
      tkey.addIntElement(m_routineId);

      return tkey;
   }



   /**
    * builds a btree key from the leading key fields of this structure
    * @param ncols indicates how many key columns to use; zero or less uses
    *        all of them
    */

   public final btreeKey constructKey(int ncols) throws dbexcpException {
      btreeKey key = new btreeKey();
      // A count of zero or negative builds the full five-column key.
      if (ncols <= 0) return constructKey();
      // After the decrement, each check compares against the columns beyond grantorId. For
      // example, ncols 3 returns grantor, grantee and privilege type.
      --ncols;
      key.addIntElement(m_grantorId);
      if (ncols == 0) return key;
      key.addIntElement(m_granteeId);
      if (ncols == 1) return key;
      key.addStringElement(m_privilegeType);
      if (ncols == 2) return key;
      key.addIntElement(m_schemaId);
      if (ncols == 3) return key;
      key.addIntElement(m_routineId);
      // Counts of 5 or more give the same key as constructKey().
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
      // The data range holds exactly one byte, for the isGrantable flag.
      byte[] b = new byte[0x1];   // size of the data fields
      r = new bufferRange(b);
      s = new bufferOutputStream(r);

      s.putByte(m_isGrantable);


      return r;
   }



   /**
    * reads the non-key fields of this structure from a data range
    */

   public final void extractDataFromBuffer(bufferRange in) throws dbexcpException {
      bufferInputStream s = new bufferInputStream(in);
      // Reads the single byte that constructData wrote. A shorter range has nothing here to read.
      m_isGrantable = s.getByte();

   }



   /**
    * fills the key fields of this structure from a btree key
    */

   public final void extractKeyFlds(btreeKey key) throws dbexcpException {

      // Indexes 0 to 4 follow constructKey's element order. Index 2 is the string element.
      m_grantorId = key.getIntElement(0);
      m_granteeId = key.getIntElement(1);
      m_privilegeType = key.getStringElement(2);
      m_schemaId = key.getIntElement(3);
      m_routineId = key.getIntElement(4);

   }



   /**
    * produces the string values of all fields, in column order
    */


   public collxnVector genValueVector() {

      collxnVector v = new collxnVector();

      v.addElement(Integer.toString(m_grantorId));
      v.addElement(Integer.toString(m_granteeId));
      v.addElement(m_privilegeType);
      v.addElement(Integer.toString(m_schemaId));
      v.addElement(Integer.toString(m_routineId));

      // Any nonzero byte reads as TRUE, and only zero reads as FALSE. This matches how the
      // referential constraints catalog displays matchOption.
      v.addElement(m_isGrantable == 0 ? "FALSE" : "TRUE");


      return v;

   }



   /**
    * generates a CSV string from the values of genValueVector()
    */

   public String genCSVString() throws dbexcpException {
      return (syscatStatic.genCSVString(genValueVector()));
   }


} // end class
