package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

import java.io.UnsupportedEncodingException;

/**
 * A row of the users catalog. The btree key is databaseId then userName. The data record holds
 * userId, Password, Creation and DefaultPath, written by constructData and read back by
 * extractDataFromBuffer in that same order.
 */
public class syscatUsers extends syscatCatalog
{

	private bufferRange m_range;
	int m_databaseId;
	String m_userName;
	int m_userId;
	String m_Password;
	dtDateTime m_Creation;
	String m_DefaultPath;
	/**
	 * KEYS is the number of key fields and FIELDS the number of all fields. The _POS values give
	 * each field's place in genValueVector.
	 */
	public final int KEYS = 2;
	public final int FIELDS = 6;
	public final int databaseId_POS = 0;
	public final int userName_POS = 1;
	public final int userId_POS = 2;
	public final int Password_POS = 3;
	public final int Creation_POS = 4;
	public final int DefaultPath_POS = 5;

	//public constructor
	public syscatUsers ()
	{
	}

    //constructor
    public syscatUsers (int i_databaseId , String i_userName , int i_userId , String i_Password , dtDateTime i_Creation , String i_DefaultPath )
    {
        m_databaseId = i_databaseId;
        m_userName = i_userName;
        m_userId = i_userId;
        m_Password = i_Password;
        m_Creation = i_Creation;
        m_DefaultPath = i_DefaultPath;
    }

    //
    // Returns the internal pageId of this system catalog
    //
	public int getInternalPageId () throws dbexcpException
    {
       return syscatHeaderPageStatic.getSystemCatalogInternalPageId( 7 );
    }

	public final int getDatabaseId()
    {
        return( m_databaseId );
    }

    public final void putDatabaseId( int i_databaseId )
    {
        m_databaseId = i_databaseId;
    }

    public final String getUserName()
    {
        return( m_userName );
    }

    public final void putUserName( String i_userName )
    {
        m_userName = i_userName;
    }

    public final int getUserId()
    {
        return( m_userId );
    }

    public final void putUserId( int i_userId )
    {
        m_userId = i_userId;
    }

    public final String getPassword()
    {
        return( m_Password );
    }

    public final void putPassword( String i_Password )
    {
        m_Password = i_Password;
    }

    public final dtDateTime getCreation()
    {
        return( m_Creation );
    }

    public final void putCreation( dtDateTime i_Creation )
    {
        m_Creation = i_Creation;
    }

    public final String getDefaultPath()
    {
        return( m_DefaultPath );
    }

    public final void putDefaultPath( String i_DefaultPath )
    {
        m_DefaultPath = i_DefaultPath;
    }

	public final btreeKey constructKey()
                                 throws dbexcpException
	{
        btreeKey t_btreeKey = new btreeKey();

		//construct key for syscatUsers
		t_btreeKey.addIntElement(m_databaseId);
       
        //construct key for syscatUsers
		t_btreeKey.addStringElement(m_userName);
       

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

      // FIELDNUM is the index of the last key element to include. Example: i_numKeys 1 gives
      // databaseId alone, and 2 or more gives the full two-element key.
      int FIELDNUM = i_numKeys-1;
            

      //construct key for syscatUsers
      t_btreeKey.addIntElement(m_databaseId);
      
      if (FIELDNUM == 0)
      {
              return ( t_btreeKey );
      }
            

      //construct key for syscatUsers
      t_btreeKey.addStringElement(m_userName);
      
      if (FIELDNUM == 1)
      {
              return ( t_btreeKey );
      }
             


       return(t_btreeKey);
	}

    /**
        Data Fields for Users Table 

        0       userId          int                4
        1       Password        Text               VARIABLE
        2       Creation        dtDateTime         VARIABLE
        3       DefaultPath     Text               VARIABLE
         
    */

	/** Construct a data range from the data fields
	*/
	public final bufferRange constructData()
                                throws dbexcpException
	{
	    // Each size is worked out before allocating, so the byte array fits the record exactly.
	    // Text and date fields take their own length plus the size of the length prefix that
	    // putBufferWithLength writes ahead of them.
	    int t_userIdSize         = 0;
        int t_PasswordSize       = 0;
        int t_CreationSize       = 0;
        int t_DefaultPathSize    = 0;
        
        
        // userId 
        t_userIdSize = 4;

        // Password 
        String t_Password = null;

        try
        {
            t_Password = new String ( m_Password.getBytes("UTF8"),"UTF8" );
            // The size comes from the same bufferRange form that is written below, so it counts
            // the bytes put into the stream rather than characters.
            t_PasswordSize = new bufferRange( t_Password ).getLength(); 
            t_PasswordSize += bufferRange.sizeofVariableShort(t_PasswordSize);
        }
        catch (UnsupportedEncodingException ue)
        {
          throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,
                                    new Object[] {"UTF8" });

        }
        
                
        // Creation 
        t_CreationSize = m_Creation.getBufferRange ().getLength ();
        // Measured on getBufferRange, the same range written below, plus its length prefix.
        t_CreationSize += bufferRange.sizeofVariableShort(t_CreationSize);

        // DefaultPath 
        String t_DefaultPath = null;

        try
        {
            t_DefaultPath = new String ( m_DefaultPath.getBytes("UTF8"),"UTF8" );
            t_DefaultPathSize = new bufferRange( t_DefaultPath ).getLength(); 
            t_DefaultPathSize += bufferRange.sizeofVariableShort(t_DefaultPathSize);
        }
        catch (UnsupportedEncodingException ue)
        {
          throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,
                                    new Object[] {"UTF8" });

        }
        
                

        // Example: a Password range of 6 bytes, a Creation range of 8 and a DefaultPath range of
        // 10 give 4 + 24 bytes, plus the three prefix sizes.
        byte[] t_data = new byte[t_userIdSize+t_PasswordSize+t_CreationSize+t_DefaultPathSize];

        //create the buffer range for data field
        bufferRange  t_range = new bufferRange( t_data );
        
        //create the bufferOutputStream for data field
        bufferOutputStream s = new bufferOutputStream( t_range );
        
        
        // user ID
        s.putInt( m_userId );

        // Password 
        if ( t_Password == null ) 
        {
            t_Password = "";
        }
        // Fields go in the order extractDataFromBuffer reads them: userId, Password, Creation,
        // DefaultPath. Reordering one side without the other misreads every stored row.
        s.putBufferWithLength(new bufferRange (t_Password));
        
        // Creation
        s.putBufferWithLength(m_Creation.getBufferRange());
        
        // DefaultPath
        if ( t_DefaultPath == null ) 
        {
            t_DefaultPath = "";
        }
        s.putBufferWithLength(new bufferRange (t_DefaultPath));
                 
        return (t_range);
    }

    
    /** Extract fields from data stream
	*/
	public final void extractDataFromBuffer(bufferRange i_bufferRange )
                                     throws dbexcpException
	{
        // Reads the fields in the order constructData wrote them. Each getBufferWithLength takes
        // the prefix and then that many bytes.
        bufferRange t_range = null;

        //create the bufferInputStream for data field
        bufferInputStream s = new bufferInputStream( i_bufferRange );

        //put the 1st data field from bufferInputStream to class field
        m_userId = s.getInt();

        //put the 2nd data field from bufferInputStream to class field
        t_range = s.getBufferWithLength();
        m_Password = t_range.convertToString( );

        //put the 3rd data field from bufferInputStream to class field
        t_range = s.getBufferWithLength();
        // Creation is rebuilt as a new dtDateTime from its stored range.
        m_Creation = new dtDateTime(); 
        m_Creation.setBufferRange (t_range);

        //put the 4th data field from bufferInputStream to class field
        t_range = s.getBufferWithLength();
        m_DefaultPath = t_range.convertToString( );

        
       return ;
    }

    /** Extract fields from key stream
	*/
	public final void extractKeyFlds(btreeKey i_key)
                              throws dbexcpException
	{
        //extract key   for syscatUsers
		m_databaseId = i_key.getIntElement(0);

        //extract key   for syscatUsers
		m_userName = i_key.getStringElement(1);

       // Key element 0 is databaseId and 1 is userName, the order in which constructKey adds them.
       return;
    }
    
	/** Generate a vector with the values of all fields as strings
	*/
	public collxnVector genValueVector()
	{
        collxnVector t_returnVector = new collxnVector();

		// Key fields come first, then data fields, at the positions the _POS constants name.
		t_returnVector.addElement(Integer.toString( m_databaseId ) );
		t_returnVector.addElement( m_userName );
		t_returnVector.addElement(Integer.toString( m_userId ) );
		t_returnVector.addElement( m_Password );
		// m_Creation must be set, since a null Creation throws here.
		t_returnVector.addElement( m_Creation.toString() );
		t_returnVector.addElement( m_DefaultPath );


        return t_returnVector;
	}

	/** Generate a CSV string with the values of all fields
	*/
	public String genCSVString() throws dbexcpException
	{
        return syscatStatic.genCSVString ( genValueVector() );
	}

}
