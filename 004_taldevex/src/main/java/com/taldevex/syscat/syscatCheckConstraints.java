package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.UnsupportedEncodingException;

/**
 * System Catalog.  The following methods have the required implementation:
 *   getInternalPageId
 *   constructKey()
 *   constructKey(numKeyCols)
 *   constructData()
 *   extractDataFromBuffer(bufferRange data)
 *   extractKeyFlds(btreeKey key)
 */
public class syscatCheckConstraints extends syscatCatalog
{
   /**
    * Holds no value in the code here; data is built in a local range.
    */
   private bufferRange m_range;

   // system catalog fields
   int m_schemaId;
   int m_tableId;
   int m_constraintId;
   String m_checkText;

    // key fields
   public final int KEYS = 3;
   /**
    * FIELDS counts the key fields plus the one data field, the check text.
    */
   public final int FIELDS = 4;

    /**
     * Field positions.
     */
    public final int schemaId_POS  = 0;    
    public final int tableId_POS  = 1;    
    public final int constraintId_POS  = 2;    
    public final int checkText_POS  = 3;    

   /**
    * Default constructor, to help with inheritance uses of class.
    */
   public syscatCheckConstraints()
   {
   }

   /**
    * Constructor for class that initializes basic fields.
    */
   public syscatCheckConstraints(
      int p_schemaId,
      int p_tableId,
      int p_constraintId,
      String p_checkText)
   {
        m_schemaId = p_schemaId;
        m_tableId = p_tableId;
        m_constraintId = p_constraintId;
        m_checkText = p_checkText;
   }

   /**
    * Get the internal page id of this table.
    *
    * @return the internal page id for this table.
    */
   public int getInternalPageId() throws dbexcpException
   {
       // Catalog number 12 is mapped to its page through the header page.
       return syscatHeaderPageStatic.getSystemCatalogInternalPageId(12);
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
     * Get Table ConstraintId
     * @return int m_constraintId the current constraint id.
     */
    public final int getConstraintId()
    {                                     
       return m_constraintId;
    }

    /**
     * put ConstraintId
     * @param p_constraintId the constraint id.
     */
    public final void putConstraintId(int p_constraintId)
    {                                          
       m_constraintId = p_constraintId;
    }

    /**
     * Get Table CheckText
     * @return String m_checkText the current check text.
     */
    public final String getCheckText()
    {                                     
       return m_checkText;
    }

    /**
     * put CheckText
     * @param p_checkText the check text.
     */
    public final void putCheckText(String p_checkText)
    {                                          
       m_checkText = p_checkText;
    }

    public final btreeKey constructKey() throws dbexcpException
   {
      // create empty key structure
      btreeKey key = new btreeKey();

       // add key fields
       {                      
           key.addIntElement(m_schemaId);
           key.addIntElement(m_tableId);
           key.addIntElement(m_constraintId);
       }
       return key;
   }

    public final btreeKey constructKey(int numKeyCols) throws dbexcpException
    {
      // create empty key structure
      btreeKey key = new btreeKey();
      // A count of 0 or less means the full three-column key.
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
           key.addIntElement(m_schemaId);      
           if (numKeyCols == 0) 
           {
               return key; 
           }

           key.addIntElement(m_tableId);      
           if (numKeyCols == 1) 
           {
               return key; 
           }

           key.addIntElement(m_constraintId);      
           if (numKeyCols == 2) 
           {
               return key; 
           }
       }
       // Counts above 3 also give the full key.
       return key;
   }

   // ------------------------------------------------------------------------
   // Modifier Methods
   // These methods are entrusted with building the memory structure 
   // that will get inserted into the Btree.

   /**
    * Constructs data from actual field data.  The footprint of the data
    * will depend on the size of the string we have to store.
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

       
        // string variable 0
       {
          try 
          {
             // separate byte data from string data
             tmpStr = new String(getCheckText().getBytes("UTF8"), "UTF8");
          } 
          catch (UnsupportedEncodingException e)
          {
             Object oarg[] = {
                "UTF8"} ;
            throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, oarg);
          }

          strLen = new bufferRange(tmpStr).getLength();
          // Room for the length prefix; e.g. a 10 byte text needs 10 plus the prefix size.
          byteLen = bufferRange.sizeofVariableShort(strLen);
          dataLen = strLen + byteLen;
       }

      // allocate buffer for data
      byte b[] = new byte[dataLen] ;
      // The buffer is sized exactly, so the length prefix and text must fill it with nothing else
      // added.
      range = new bufferRange(b);
      bufferOutputStream outStream = new bufferOutputStream(range);

        // checkText field
        // NOTE: potential null problem
        if (tmpStr == null) tmpStr = "";
        // Guards only tmpStr; getCheckText() was already dereferenced above, so a null text fails
        // earlier.
        bufferRange checkTextBr = new bufferRange(tmpStr);
        outStream.putBufferWithLength(checkTextBr);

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

       bufferRange bufferRangeTmp = null;

        // checkText field
        bufferRangeTmp = inStream.getBufferWithLength();
        // Data holds only the check text; the ids come back through extractKeyFlds.
        m_checkText = bufferRangeTmp.convertToString();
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
        // schemaId field
        m_schemaId = key.getIntElement(0);

        // tableId field
        m_tableId = key.getIntElement(1);

        // constraintId field
        m_constraintId = key.getIntElement(2);
   }


    /**
     * Values in catalog column order: ids as decimal text, then the check text as stored.
     */
    public collxnVector genValueVector()
    {
        collxnVector valueVector = new collxnVector();

        valueVector.addElement(Integer.toString(m_schemaId));

        valueVector.addElement(Integer.toString(m_tableId));

        valueVector.addElement(Integer.toString(m_constraintId));

        valueVector.addElement(m_checkText);

        return valueVector;
    }

   public String genCSVString() throws dbexcpException
   {
      return syscatStatic.genCSVString(genValueVector());
   }
}
