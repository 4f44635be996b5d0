package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.UnsupportedEncodingException;

/**
 * A row of the views catalog. The btree key is schemaId then viewName. The data record holds
 * viewId, isUpdateable, checkOption and viewDefinition in that order, shared by constructData and
 * extractDataFromBuffer.
 */
public class syscatViews extends syscatCatalog
{

	private bufferRange m_range;
	int m_schemaId;
	String m_viewName;
	int m_viewId;
	byte m_isUpdateable;
	String m_checkOption;
	String m_viewDefinition;
	/**
	 * KEYS counts the key fields and FIELDS all six. The _POS values give each field's place in
	 * genValueVector.
	 */
	public final int KEYS = 2;
	public final int FIELDS = 6;
	public final int schemaId_POS = 0;
	public final int viewName_POS = 1;
	public final int viewId_POS = 2;
	public final int isUpdateable_POS = 3;
	public final int checkOption_POS = 4;
	public final int viewDefinition_POS = 5;

	//public constructor
	public syscatViews ()
	{
	}

    //constructor
    public syscatViews (int i_schemaId , String i_viewName , int i_viewId , byte i_isUpdateable , String i_checkOption , String i_viewDefinition )
    {
        m_schemaId = i_schemaId;
        m_viewName = i_viewName;
        m_viewId = i_viewId;
        m_isUpdateable = i_isUpdateable;
        m_checkOption = i_checkOption;
        m_viewDefinition = i_viewDefinition;
    }

    //
    // Returns the internal pageId of this system catalog
    //
	public int getInternalPageId () throws dbexcpException
    {
       return syscatHeaderPageStatic.getSystemCatalogInternalPageId( 27 );
    }

	public final int getSchemaId()
    {
        return( m_schemaId );
    }

    public final void putSchemaId( int i_schemaId )
    {
        m_schemaId = i_schemaId;
    }

    public final String getViewName()
    {
        return( m_viewName );
    }

    public final void putViewName( String i_viewName )
    {
        m_viewName = i_viewName;
    }

    public final int getViewId()
    {
        return( m_viewId );
    }

    public final void putViewId( int i_viewId )
    {
        m_viewId = i_viewId;
    }

    public final byte getIsUpdateable()
    {
        return( m_isUpdateable );
    }

    public final void putIsUpdateable( byte i_isUpdateable )
    {
        m_isUpdateable = i_isUpdateable;
    }

    public final String getCheckOption()
    {
        return( m_checkOption );
    }

    public final void putCheckOption( String i_checkOption )
    {
        m_checkOption = i_checkOption;
    }

    public final String getViewDefinition()
    {
        return( m_viewDefinition );
    }

    public final void putViewDefinition( String i_viewDefinition )
    {
        m_viewDefinition = i_viewDefinition;
    }

	public final btreeKey constructKey()
                                 throws dbexcpException
	{
        btreeKey t_btreeKey = new btreeKey();

		//construct key for syscatViews
		t_btreeKey.addIntElement(m_schemaId);
       
        //construct key for syscatViews
		t_btreeKey.addStringElement(m_viewName);
       

        return(t_btreeKey);
	}

	/**
		Construct key with first <code>i_numKeys</code> keys only
	*/
	public final btreeKey constructKey(int i_numKeys ) 
                                 throws dbexcpException
	{
      btreeKey   t_btreeKey = new btreeKey();

      // Zero or a negative count yields the full key.
      if (i_numKeys <=0 ) return (constructKey());

      // FIELDNUM is the index of the last key element kept. Example: i_numKeys 1 gives schemaId
      // alone, and 2 or more gives the full key.
      int FIELDNUM = i_numKeys-1;
            

      //construct key for syscatViews
      t_btreeKey.addIntElement(m_schemaId);
      
      if (FIELDNUM == 0)
      {
              return ( t_btreeKey );
      }
            

      //construct key for syscatViews
      t_btreeKey.addStringElement(m_viewName);
      
      if (FIELDNUM == 1)
      {
              return ( t_btreeKey );
      }
             


       return(t_btreeKey);
	}

    /**
        Data Fields for Views Table 

        0       viewId          int                4
        1       isUpdateable    byte               1
        2       checkOption     Text               VARIABLE
        3       viewDefinition  Text               VARIABLE
         
    */

	/** Construct a data range from the data fields
	*/
	public final bufferRange constructData()
                                throws dbexcpException
	{
	    // Sizes are summed before allocating so the record fits exactly. viewId takes 4 bytes,
	    // isUpdateable 1, and each text its length plus the size of its length prefix.
	    int t_viewIdSize           = 0;
        int t_isUpdateableSize     = 0;
        int t_checkOptionSize      = 0;
        int t_viewDefinitionSize   = 0;
        
        
        // viewId 
        t_viewIdSize = 4;

        // isUpdateable 
        t_isUpdateableSize = 1;
                

        // checkOption 
        String t_checkOption = null;

        try
        {
            t_checkOption = new String ( m_checkOption.getBytes("UTF8"),"UTF8" );
            t_checkOptionSize = t_checkOption.length(); 
            t_checkOptionSize += bufferRange.sizeofVariableShort(t_checkOptionSize);
        }
        catch (UnsupportedEncodingException ue)
        {
          throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,
                                    new Object[] {"UTF8" });

        }
        
                

        // viewDefinition 
        String t_viewDefinition = null;

        try
        {
            t_viewDefinition = new String ( m_viewDefinition.getBytes("UTF8"),"UTF8" );
            t_viewDefinitionSize = new bufferRange( t_viewDefinition ).getLength(); 
            t_viewDefinitionSize += bufferRange.sizeofVariableShort(t_viewDefinitionSize);
        }
        catch (UnsupportedEncodingException ue)
        {
          throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,
                                    new Object[] {"UTF8" });

        }
        
           

        // Example: with checkOption taking 7 bytes and viewDefinition 40, both including prefixes,
        // the array is 4 + 1 + 7 + 40 = 52 bytes.
        byte[] t_data = new byte[t_viewIdSize+t_isUpdateableSize+t_checkOptionSize+t_viewDefinitionSize];

        //create the buffer range for data field
        bufferRange  t_range = new bufferRange( t_data );
        
        //create the bufferOutputStream for data field
        bufferOutputStream s = new bufferOutputStream( t_range );
        
        
        // view ID
        s.putInt( m_viewId );

        // isUpdateable 
        s.putByte( m_isUpdateable );


        // checkOption 
        if ( t_checkOption == null ) 
        {
            t_checkOption = "";
        }
        // Write order must match the reads in extractDataFromBuffer: viewId, isUpdateable,
        // checkOption, viewDefinition.
        s.putBufferWithLength(new bufferRange (t_checkOption));

        
        // viewDefinition
        if ( t_viewDefinition == null ) 
        {
            t_viewDefinition = "";
        }
        s.putBufferWithLength(new bufferRange (t_viewDefinition));

                 
        return (t_range);
    }

    
    /** Extract fields from data stream
	*/
	public final void extractDataFromBuffer(bufferRange i_bufferRange )
                                     throws dbexcpException
	{
        // Reads in the order constructData wrote. Each getBufferWithLength takes the prefix and
        // then that many bytes.
        bufferRange t_range = null;

        //create the bufferInputStream for data field
        bufferInputStream s = new bufferInputStream( i_bufferRange );

        //put the 1st data field from bufferInputStream to class field
        m_viewId = s.getInt();

        //put the 2nd data field from bufferInputStream to class field
        m_isUpdateable = s.getByte();

        //put the 3rd data field from bufferInputStream to class field
        t_range = s.getBufferWithLength();
        m_checkOption = t_range.convertToString( );

        //put the 4th data field from bufferInputStream to class field
        t_range = s.getBufferWithLength();
        m_viewDefinition = t_range.convertToString( );

        
       return ;
    }

    /** Extract fields from key stream
	*/
	public final void extractKeyFlds(btreeKey i_key)
                              throws dbexcpException
	{
        //extract key   for syscatViews
		m_schemaId = i_key.getIntElement(0);

        //extract key   for syscatViews
		m_viewName = i_key.getStringElement(1);

       // Element 0 is schemaId and 1 is viewName, the order in which constructKey adds them.
       return;
    }
    
	/** Generate a vector with the values of all fields as strings
	*/
	public collxnVector genValueVector()
	{
        collxnVector t_returnVector = new collxnVector();

		// Key fields come first, then data fields, at the _POS positions.
		t_returnVector.addElement(Integer.toString( m_schemaId ) );
		t_returnVector.addElement( m_viewName );
		t_returnVector.addElement(Integer.toString( m_viewId ) );
		// Byte 0 is shown as FALSE; any other value, not only 1, is shown as TRUE.
		t_returnVector.addElement( (m_isUpdateable==0 ? "FALSE" : "TRUE") );
		t_returnVector.addElement( m_checkOption );
		t_returnVector.addElement( m_viewDefinition );


        return t_returnVector;
	}

	/** Generate a CSV string with the values of all fields
	*/
	public String genCSVString() throws dbexcpException
	{
        return syscatStatic.genCSVString ( genValueVector() );
	}

}
