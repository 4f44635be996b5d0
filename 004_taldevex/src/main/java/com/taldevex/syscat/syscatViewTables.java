package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * A row linking a view to a table column. All five columns make up the btree key, so the data
 * record is empty and every value comes back through extractKeyFlds.
 */
public class syscatViewTables extends syscatCatalog
{

	private bufferRange m_range;
	int m_viewSchemaId;
	int m_viewId;
	int m_tableSchemaId;
	int m_tableId;
	int m_tableColumnId;
	/**
	 * KEYS equals FIELDS because every column is a key field.
	 */
	public final int KEYS = 5;
	public final int FIELDS = 5;
	public final int viewSchemaId_POS = 0;
	public final int viewId_POS = 1;
	public final int tableSchemaId_POS = 2;
	public final int tableId_POS = 3;
	public final int tableColumnId_POS = 4;

	//public constructor
	public syscatViewTables ()
	{
	}

    //constructor
    public syscatViewTables (int i_viewSchemaId , int i_viewId , int i_tableSchemaId , int i_tableId , int i_tableColumnId )
    {
        m_viewSchemaId = i_viewSchemaId;
        m_viewId = i_viewId;
        m_tableSchemaId = i_tableSchemaId;
        m_tableId = i_tableId;
        m_tableColumnId = i_tableColumnId;
    }

    //
    // Returns the internal pageId of this system catalog
    //
	public int getInternalPageId () throws dbexcpException
    {
       return syscatHeaderPageStatic.getSystemCatalogInternalPageId( 28 );
    }

	public final int getViewSchemaId()
    {
        return( m_viewSchemaId );
    }

    public final void putViewSchemaId( int i_viewSchemaId )
    {
        m_viewSchemaId = i_viewSchemaId;
    }

    public final int getViewId()
    {
        return( m_viewId );
    }

    public final void putViewId( int i_viewId )
    {
        m_viewId = i_viewId;
    }

    public final int getTableSchemaId()
    {
        return( m_tableSchemaId );
    }

    public final void putTableSchemaId( int i_tableSchemaId )
    {
        m_tableSchemaId = i_tableSchemaId;
    }

    public final int getTableId()
    {
        return( m_tableId );
    }

    public final void putTableId( int i_tableId )
    {
        m_tableId = i_tableId;
    }

    public final int getTableColumnId()
    {
        return( m_tableColumnId );
    }

    public final void putTableColumnId( int i_tableColumnId )
    {
        m_tableColumnId = i_tableColumnId;
    }

	public final btreeKey constructKey()
                                 throws dbexcpException
	{
        btreeKey t_btreeKey = new btreeKey();

		//construct key for syscatViewTables
		t_btreeKey.addIntElement(m_viewSchemaId);
       
        //construct key for syscatViewTables
		t_btreeKey.addIntElement(m_viewId);
       
        //construct key for syscatViewTables
		t_btreeKey.addIntElement(m_tableSchemaId);
       
        //construct key for syscatViewTables
		t_btreeKey.addIntElement(m_tableId);
       
        //construct key for syscatViewTables
		t_btreeKey.addIntElement(m_tableColumnId);
       

        return(t_btreeKey);
	}

	/**
		Construct key with first <code>i_numKeys</code> keys only
	*/
	public final btreeKey constructKey(int i_numKeys ) 
                                 throws dbexcpException
	{
      btreeKey   t_btreeKey = new btreeKey();

      // Zero or a negative count yields the full five-element key.
      if (i_numKeys <=0 ) return (constructKey());

      // FIELDNUM is the index of the last key element kept. Example: i_numKeys 3 gives
      // viewSchemaId, viewId and tableSchemaId, and 5 or more gives the full key.
      int FIELDNUM = i_numKeys-1;
            

      //construct key for syscatViewTables
      t_btreeKey.addIntElement(m_viewSchemaId);
      
      if (FIELDNUM == 0)
      {
              return ( t_btreeKey );
      }
            

      //construct key for syscatViewTables
      t_btreeKey.addIntElement(m_viewId);
      
      if (FIELDNUM == 1)
      {
              return ( t_btreeKey );
      }
             

            

      //construct key for syscatViewTables
      t_btreeKey.addIntElement(m_tableSchemaId);
      
      if (FIELDNUM == 2)
      {
              return ( t_btreeKey );
      }
             

            

      //construct key for syscatViewTables
      t_btreeKey.addIntElement(m_tableId);
      
      if (FIELDNUM == 3)
      {
              return ( t_btreeKey );
      }
             

            

      //construct key for syscatViewTables
      t_btreeKey.addIntElement(m_tableColumnId);
      
      if (FIELDNUM == 4)
      {
              return ( t_btreeKey );
      }
             


       return(t_btreeKey);
	}

	/** Construct a data range; this table has no data fields besides the key
	*/
	public final bufferRange constructData()
                                throws dbexcpException
	{
     
        // Zero-length record: there are no data fields to write, so the stream writes nothing.
        byte[] t_data = new byte[0];

        //create the buffer range for data field
        bufferRange  t_range = new bufferRange( t_data );
        
        //create the bufferOutputStream for data field
        bufferOutputStream s = new bufferOutputStream( t_range );
        
        
        return (t_range);
    }

    
    /** Extract fields from data stream
	*/
	public final void extractDataFromBuffer(bufferRange i_bufferRange )
                                     throws dbexcpException
	{
        //create the bufferInputStream for data field
        bufferInputStream s = new bufferInputStream( i_bufferRange );

        
       // There is nothing to read from the data record; extractKeyFlds fills all fields.
       return ;
    }

    /** Extract fields from key stream
	*/
	public final void extractKeyFlds(btreeKey i_key)
                              throws dbexcpException
	{
        //extract key   for syscatViewTables
		m_viewSchemaId = i_key.getIntElement(0);

        //extract key   for syscatViewTables
		m_viewId = i_key.getIntElement(1);

        //extract key   for syscatViewTables
		m_tableSchemaId = i_key.getIntElement(2);

        //extract key   for syscatViewTables
		m_tableId = i_key.getIntElement(3);

        //extract key   for syscatViewTables
		m_tableColumnId = i_key.getIntElement(4);

       // Elements 0 to 4 are read in the order constructKey adds them: viewSchemaId, viewId,
       // tableSchemaId, tableId, tableColumnId.
       return;
    }
    
	/** Generate a vector with the values of all fields as strings
	*/
	public collxnVector genValueVector()
	{
        collxnVector t_returnVector = new collxnVector();

		// Values follow the _POS order, all five as decimal text.
		t_returnVector.addElement(Integer.toString( m_viewSchemaId ) );
		t_returnVector.addElement(Integer.toString( m_viewId ) );
		t_returnVector.addElement(Integer.toString( m_tableSchemaId ) );
		t_returnVector.addElement(Integer.toString( m_tableId ) );
		t_returnVector.addElement(Integer.toString( m_tableColumnId ) );


        return t_returnVector;
	}

	/** Generate a CSV string with the values of all fields
	*/
	public String genCSVString() throws dbexcpException
	{
        return syscatStatic.genCSVString ( genValueVector() );
	}

}
