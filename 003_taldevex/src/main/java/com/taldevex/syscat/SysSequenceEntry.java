package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.UnsupportedEncodingException;

/**
 * Sequence Entry.
 */
public class SysSequenceEntry extends SyscatEntry
{
	//fields enumeration

	//number of fix fields
	public static final int FIXED_FIELD_COUNT = 3;

	/**
	 * Three key fields (schema, object, owner) plus eight payload fields make eleven.
	 */
	public static final int FIELD_COUNT = 11;
	/**
	 * Positions 0 to 2 are key fields for fromRecord; the rest are payload only and are laid out
	 * in a different order.
	 */
	public static final int FIELD_SCHEMA_ID = 0;
    public static final int FIELD_OBJECT_ID = 1;
    public static final int FIELD_OWNER_ID = 2;
	public static final int FIELD_START_VALUE = 3;
	public static final int FIELD_INCREMENT = 4;
	public static final int FIELD_MIN_VALUE = 5;
	public static final int FIELD_MAX_VALUE = 6;
	public static final int FIELD_CACHE_SIZE = 7;
    public static final int FIELD_NAME = 8;
	public static final int FIELD_CYCLE_FLAG = 9;
	public static final int FIELD_CURRENT_VALUE = 10;


	private ByteStream buffer = null;

    //data members
    int     schemaId;
    int     objectId;
	int     ownerId;
	int     startValue;
    int     increment; 
    int     minValue;  
    int     maxValue;  
    int     cacheSize;
    String  name;
    int     cycleFlag;
	int     currentValue;


    //Empty Constructor
	public SysSequenceEntry()
	{
		//empty
	}

    //constructor to set all the members
	public SysSequenceEntry(
	                int schemaId,
                    int objectId,
                    int ownerId,
                    int startValue,
                    int increment,
                    int minValue,
                    int maxValue,
                    int cacheSize,
                    String name,
                    int cycleFlag,
                    int currentValue)
    {
        this.schemaId = schemaId;
        this.objectId = objectId;
        this.ownerId = ownerId;
		this.startValue = startValue;
        this.increment = increment;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.cacheSize = cacheSize;
        this.name = name;
		this.cycleFlag = cycleFlag;
		this.currentValue = currentValue;
    }


    /**
     * Method	: getTypeId
     * @return      	The id of the entry type.
     * @exception	if failed to get type information.
     */
    public int getTypeId() throws dbexcpException
    {
        // The type id comes from the syscat page header.
        return SyscatPageAccess.getHeaderValue(29);
    }



     /**
     *  get the method for schemaId
     *
     *  int
     */
     public final int getSchemaId()
     {
         return schemaId;
     }

     /**
      *  set the method for schemaId
      *
      * int
      */
      public final void setSchemaId(int schemaId)
      {
          this.schemaId = schemaId;
      }

     /**
     *  get the method for objectId
     *
     *  int
     */
     public final int getObjectId()
     {
         return objectId;
     }

     /**
      *  set the method for objectId
      *
      * int
      */
      public final void setObjectId(int objectId)
      {
          this.objectId = objectId;
      }


     /**
     *  get the method for ownerId
     *
     *  int
     */
     public final int getOwnerId()
     {
         return ownerId;
     }

     /**
      *  set the method for ownerId
      *
      * int
      */
      public final void setOwnerId(int ownerId)
      {
          this.ownerId = ownerId;
      }

	/**
     *  get the method for startValue
     *
     *  int
     */
     public final int getStartValue()
     {
         return startValue;
     }

     /**
      *  set the method for startValue
      *
      * int
      */
      public final void setStartValue(int startValue)
      {
          this.startValue = startValue;
      }

     /**
     *  get the method for increment
     *
     *  int
     */
     public final int getIncrement()
     {
         return increment;
     }

     /**
      *  set the method for increment
      *
      * int
      */
      public final void setIncrement(int increment)
      {
          this.increment = increment;
      }


     /**
     *  get the method for minValue
     *
     *  int
     */
     public final int getMinValue()
     {
         return minValue;
     }

     /**
      *  set the method for minValue
      *
      * int
      */
      public final void setMinValue(int minValue)
      {
          this.minValue = minValue;
      }


     /**
     *  get the method for maxValue
     *
     *  int
     */
     public final int getMaxValue()
     {
         return maxValue;
     }

     /**
      *  set the method for maxValue
      *
      * int
      */
      public final void setMaxValue(int maxValue)
      {
          this.maxValue = maxValue;
      }


     /**
     *  get the method for cacheSize
     *
     *  int
     */
     public final int getCacheSize()
     {
         return cacheSize;
     }

     /**
      *  set the method for cacheSize
      *
      * int
      */
      public final void setCacheSize(int cacheSize)
      {
          this.cacheSize = cacheSize;
      }


      /**
      *  get the method for name
      *
      *  String
      */
      public final String getName()
      {
          return name;
      }

      /**
       *  set the method for name
       *
       * String
       */
       public final void setName(String name)
       {
           this.name = name;
       }


	 /**
      *  get the method for cycleFlag
      *
      *  int
      */
      public final int getCycleFlag()
      {
         return cycleFlag;
      }

      /**
       *  set the method for cycleFlag
       *
       * int
       */
       public final void setCycleFlag(int cycleFlag)
       {
           this.cycleFlag = cycleFlag;
       }

	 /**
      *  get the method for currentValue
      *
      *  int
      */
      public final int getCurrentValue()
      {
         return currentValue;
      }

      /**
       *  set the method for currentValue
       *
       * int
       */
       public final void setCurrentValue(int currentValue)
       {
           this.currentValue = currentValue;
       }





	//abstract methods
	public final BtreeKey toRecord() throws dbexcpException
    {
	    BtreeKey key = new BtreeKey();
	    // Key order is schema, object, owner; partial keys and fromRecord depend on it.
	    key.addInt(schemaId);
	    key.addInt(objectId);
	    key.addInt(ownerId);

	    return key;
    }


	public final BtreeKey toPartialRecord(int fields) throws dbexcpException
    {
	    BtreeKey key = new BtreeKey();

	    if (fields <=0)
	    {
		    return toRecord();
	    }

	    // After the decrement, fields is the index of the last column kept; counts above three
	    // give the full key.
	    fields--;

	    key.addInt(schemaId);

	    if (fields == 0)
	    {
		    return key;
	    }

        key.addInt(objectId);

	    if (fields == 1)
	    {
		    return key;
	    }

	    key.addInt(ownerId);

	    if (fields == 2)
	    {
		    return key;
	    }

	    return key;
    }



	public final ByteStream toBytes() throws dbexcpException
	{
	    String utf8_string_name = null;

	    // A null name becomes "" in the field itself, so it stays non-null after serializing.
	    if (name == null)
	    {
		    name = "";
	    }
	    try {
		// The encoding name is fixed, so the catch covers a case that is not expected.
		utf8_string_name = new String(name.getBytes(),"UTF8");
	    }
	    catch (UnsupportedEncodingException e) {
			throw new dbexcpException(75001, new Object[]{"UTF8"});
	    }

	    //find out the # of bytes needed to represent this
	    //entry which needs a ByteStream buffer.

	    //buffer size = 7 ints + (UTF8) string size + the size of its length header.
		int len = 7* 4 + utf8_string_name.length();
	    //alloc the byte stream.
	    byte[] stream = new byte[ByteStream.headerSize(utf8_string_name.length()) + len];

	    ByteStream buffer = new ByteStream(stream);
	    BufferWriter writer = new BufferWriter(buffer);

  	    // The name sits between cacheSize and cycleFlag; fromBytes must read in this same order.
  	    writer.writeInt(startValue);
  	    writer.writeInt(increment);
  	    writer.writeInt(minValue);
  	    writer.writeInt(maxValue);
  	    writer.writeInt(cacheSize);
        writer.writeByteStream(new ByteStream(utf8_string_name));
		writer.writeInt(cycleFlag);
		writer.writeInt(currentValue);

	    return buffer;

	}

	public final void fromBytes(ByteStream buffer) throws dbexcpException
    {
  	    BufferReader reader = new BufferReader(buffer);
  	    startValue = reader.readInt();
  	    increment = reader.readInt();
  	    minValue = reader.readInt();
  	    maxValue = reader.readInt();
  	    cacheSize = reader.readInt();
        // The name is variable length, so cycleFlag and currentValue can only be found after
        // reading it.
        name = reader.readByteStream().asString();
		cycleFlag = reader.readInt();
		currentValue = reader.readInt();
	}


	public final void fromRecord(BtreeKey record) throws dbexcpException
    {
  	    schemaId  = record.getInt(FIELD_SCHEMA_ID);
  	    objectId  = record.getInt(FIELD_OBJECT_ID);
  	    ownerId  = record.getInt(FIELD_OWNER_ID);
    } // end of fromRecord



    public collxnVector toStringList()
    {
	    collxnVector v = new collxnVector();

	    v.addElement(Integer.toString(this.schemaId));
	    v.addElement(Integer.toString(this.objectId));
        v.addElement(Integer.toString(this.ownerId));
	    v.addElement(Integer.toString(this.startValue));
	    v.addElement(Integer.toString(this.increment));
	    v.addElement(Integer.toString(this.minValue));
	    v.addElement(Integer.toString(this.maxValue));
	    v.addElement(Integer.toString(this.cacheSize));
	    v.addElement(this.name);
	    v.addElement(Integer.toString(this.cycleFlag));
	    v.addElement(Integer.toString(this.currentValue));

	    return v;
    }


	public String toText()
		throws dbexcpException
	{
		return EntryFormatter.format(toStringList());
	}


} // end of SysSequenceEntry
