package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * System Catalog.  The following methods have the required implementation:
 *   getInternalPageId
 *   constructKey()
 *   constructKey(numKeyCols)
 *   constructData()
 *   extractDataFromBuffer(bufferRange data)
 *   extractKeyFlds(btreeKey key)
 */
public class syscatColumnPrivileges extends syscatCatalog
{
   /**
    * Holds no value in the code here; data is built in a local range.
    */
   private bufferRange m_range;

   // system catalog fields
   int m_grantorId;
   int m_granteeId;
   String m_privilegeType;
   int m_schemaId;
   int m_tableId;
   int m_columnId;
   byte m_isGrantable;

    // key fields
   public final int KEYS = 6;
   /**
    * Six key columns plus the one data byte, isGrantable.
    */
   public final int FIELDS = 7;

    /**
     * Field positions.
     */
    public final int grantorId_POS  = 0;    
    public final int granteeId_POS  = 1;    
    public final int privilegeType_POS  = 2;    
    public final int schemaId_POS  = 3;    
    public final int tableId_POS  = 4;    
    public final int columnId_POS  = 5;    
    public final int isGrantable_POS  = 6;    

   /**
    * Default constructor, to help with inheritance uses of class.
    */
   public syscatColumnPrivileges()
   {
   }

   /**
    * Constructor for class that initializes basic fields.
    */
   public syscatColumnPrivileges(
      int p_grantorId,
      int p_granteeId,
      String p_privilegeType,
      int p_schemaId,
      int p_tableId,
      int p_columnId,
      byte p_isGrantable)
   {
        m_grantorId = p_grantorId;
        m_granteeId = p_granteeId;
        m_privilegeType = p_privilegeType;
        m_schemaId = p_schemaId;
        m_tableId = p_tableId;
        m_columnId = p_columnId;
        m_isGrantable = p_isGrantable;
   }

   /**
    * Get the internal page id of this table.
    *
    * @return the internal page id for this table.
    */
   public int getInternalPageId() throws dbexcpException
   {
       // Catalog number 13 is mapped to its page through the header page.
       return syscatHeaderPageStatic.getSystemCatalogInternalPageId(13);
   }

    /**
     * Get Table GrantorId
     * @return int m_grantorId the current grantor id.
     */
    public final int getGrantorId()
    {                                     
       return m_grantorId;
    }

    /**
     * put GrantorId
     * @param p_grantorId the grantor id.
     */
    public final void putGrantorId(int p_grantorId)
    {                                          
       m_grantorId = p_grantorId;
    }

    /**
     * Get Table GranteeId
     * @return int m_granteeId the current grantee id.
     */
    public final int getGranteeId()
    {                                     
       return m_granteeId;
    }

    /**
     * put GranteeId
     * @param p_granteeId the grantee id.
     */
    public final void putGranteeId(int p_granteeId)
    {                                          
       m_granteeId = p_granteeId;
    }

    /**
     * Get Table PrivilegeType
     * @return String m_privilegeType the current privilege type.
     */
    public final String getPrivilegeType()
    {                                     
       return m_privilegeType;
    }

    /**
     * put PrivilegeType
     * @param p_privilegeType the privilege type.
     */
    public final void putPrivilegeType(String p_privilegeType)
    {                                          
       m_privilegeType = p_privilegeType;
    }

    /**
     * Get Table SchemaId
     * @return int m_schemaId the current schema id.
     */
    public final int getSchemaId()
    {                                     
       return m_schemaId;
    }

    /**
     * put SchemaId
     * @param p_schemaId the schema id.
     */
    public final void putSchemaId(int p_schemaId)
    {                                          
       m_schemaId = p_schemaId;
    }

    /**
     * Get Table TableId
     * @return int m_tableId the current table id.
     */
    public final int getTableId()
    {                                     
       return m_tableId;
    }

    /**
     * put TableId
     * @param p_tableId the table id.
     */
    public final void putTableId(int p_tableId)
    {                                          
       m_tableId = p_tableId;
    }

    /**
     * Get Table ColumnId
     * @return int m_columnId the current column id.
     */
    public final int getColumnId()
    {                                     
       return m_columnId;
    }

    /**
     * put ColumnId
     * @param p_columnId the column id.
     */
    public final void putColumnId(int p_columnId)
    {                                          
       m_columnId = p_columnId;
    }

    /**
     * Get Table IsGrantable
     * @return byte m_isGrantable the current grantable flag.
     */
    public final byte getIsGrantable()
    {                                     
       return m_isGrantable;
    }

    /**
     * put IsGrantable
     * @param p_isGrantable the grantable flag.
     */
    public final void putIsGrantable(byte p_isGrantable)
    {                                          
       m_isGrantable = p_isGrantable;
    }

    public final btreeKey constructKey() throws dbexcpException
   {
      // create empty key structure
      btreeKey key = new btreeKey();

       // add key fields
       {                      
           key.addIntElement(m_grantorId);
           key.addIntElement(m_granteeId);
           // The privilege type is a string element between integers, so extractKeyFlds must read
           // index 2 as a string.
           key.addStringElement(m_privilegeType);
           key.addIntElement(m_schemaId);
           key.addIntElement(m_tableId);
           key.addIntElement(m_columnId);
       }
       return key;
   }

    public final btreeKey constructKey(int numKeyCols) throws dbexcpException
    {
      // create empty key structure
      btreeKey key = new btreeKey();
      // A count of 0 or less means the full six-column key.
      if (numKeyCols <= 0)
      {
          return constructKey();
      }

        // number of key columns.  Note that
        // we map this number to a position index so all we need to do
        // is decrement by 1 so States match 
        numKeyCols--;                      

       // add first level key units requested
       {
           // Prefix order is grantor, grantee, privilege type, schema, table, column; a prefix
           // scan can only narrow in this order.
           key.addIntElement(m_grantorId);      
           if (numKeyCols == 0) 
           {
               return key; 
           }

           key.addIntElement(m_granteeId);      
           if (numKeyCols == 1) 
           {
               return key; 
           }

           key.addStringElement(m_privilegeType);      
           if (numKeyCols == 2) 
           {
               return key; 
           }

           key.addIntElement(m_schemaId);      
           if (numKeyCols == 3) 
           {
               return key; 
           }

           key.addIntElement(m_tableId);      
           if (numKeyCols == 4) 
           {
               return key; 
           }

           key.addIntElement(m_columnId);      
           if (numKeyCols == 5) 
           {
               return key; 
           }
       }
       // Counts above 6 also give the full key.
       return key;
   }

   // ------------------------------------------------------------------------
   // Modifier Methods
   // These methods are entrusted with building the memory structure 
   // that will get inserted into the Btree.

   /**
    * Constructs data from actual field data.
    * This method is the inverse operation of extractDataFromBuffer. 
    */
   public final bufferRange constructData()
      throws dbexcpException
   {
       // reset state
       bufferRange range = null;
       int pos = 0;               // position -- for dynamic buffer building
       int dataLen = 0;           // total length of data members
       int strLen = 0;            // utility variable shared
       int byteLen = 0;           // string byte length
       String tmpStr = null;  // utility variable

       
       // calculate total length of data structure: one byte for isGrantable.
       dataLen += 1;

      // allocate buffer for data
      byte b[] = new byte[dataLen] ;
      range = new bufferRange(b);
      bufferOutputStream outStream = new bufferOutputStream(range);

        // isGrantable field
        outStream.putByte(m_isGrantable);

      // return byte buffer
      return range;
   }

   // ------------------------------------------------------------------------
   // Data Extraction Methods
   //
   // These methods return derived data tuples that can be used to construct
   // composit objects.

   /**
    * Data extraction method.  The data buffer passed to this method is
    * the same data constructed with constructData().  Not all fields are
    * extracted from this method.
    */
   public final void extractDataFromBuffer(bufferRange range)
      throws dbexcpException
   {
        // setup data input stream
        bufferInputStream inStream = new bufferInputStream(range);

        // isGrantable field
        m_isGrantable = inStream.getByte();
   }

   // ------------------------------------------------------------------------
   // Key Extraction Methods
   //
   // These methods return derived key tuples that can be used to construct
   // composit objects.

   /**
    * Key extraction method.  The key passed to this method is the same 
    * as constructed by constructKey().
    */
   public final void extractKeyFlds(btreeKey key)
      throws dbexcpException
   {
        // grantorId field
        m_grantorId = key.getIntElement(0);

        // granteeId field
        m_granteeId = key.getIntElement(1);

        // privilegeType field
        m_privilegeType = key.getStringElement(2);

        // schemaId field
        m_schemaId = key.getIntElement(3);

        // tableId field
        m_tableId = key.getIntElement(4);

        // columnId field
        m_columnId = key.getIntElement(5);
   }


    public collxnVector genValueVector()
    {
        collxnVector valueVector = new collxnVector();

        valueVector.addElement(Integer.toString(m_grantorId));

        valueVector.addElement(Integer.toString(m_granteeId));

        valueVector.addElement(m_privilegeType);

        valueVector.addElement(Integer.toString(m_schemaId));

        valueVector.addElement(Integer.toString(m_tableId));

        valueVector.addElement(Integer.toString(m_columnId));

        // Any nonzero value is shown as TRUE; only 0 is FALSE.
        String tmpStr = m_isGrantable == 0 ? "FALSE" : "TRUE";
        valueVector.addElement(tmpStr);

        return valueVector;
    }

   public String genCSVString() throws dbexcpException
   {
      return syscatStatic.genCSVString(genValueVector());
   }
}
