package com.taldevex.btree;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;

import java.util.Locale;

/**
 * BtreeIndexSchema holds the schema information of an index: the sort
 * flags, the column types, the locale and the flags of the key columns.
 * They are kept in the control page header: the sort flags in the last
 * key, the column types and the locale in the root key, and the flags in
 * the min key. Each vector is written as a short count followed by the
 * values (4 bytes per sort flag, 1 byte per column type or flag); the
 * column types are followed by the locale.
 */
public class BtreeIndexSchema extends BtreeControlPage
{
	/**
	 * Defaults describe one key column, so a schema that was never decoded still encodes a count
	 * of one.
	 */
	int sortFlags[ ]		= { 0 };                // sort flags, one per key column
	int columnTypes[ ]	= { 0 };      // data types, one per key column
	Locale locale					= null;// locale of the index
	int firstKey[ ]					= { 1 };            // flags, one per key column

	/**
	 * Constructs a new IndexSchema object.
	 */
	public BtreeIndexSchema( ByteStream bs ) throws dbexcpException
	{
		super( bs );
	}

	/**
	* indexSchema  initialize (create a page)
	*/
	public void initialize() throws dbexcpException
	{
			// The index argument comes second, and each setter ignores an index beyond its array,
			// so only slot 0 is set here.
			setSortFlag( 0, 0 );      // set defaults
			setColumnType( 0 ,0 );
			setFlag( 1, 0 ) ;

			// The encoded vectors are staged in the key fields before the base initialize runs,
			// and that call resets those fields to empty streams.
			setLastKey( encodeSortFlags() );     // set the lastKey field
			setRootKey( encodeColumnTypes() );   // set the rootKey field
			setMinKey( encodeFlags() );								 // set the minKey
			super.initialize();
	}

	/**
	 * Transfer the header's data between in-memory fields and the stream
	 * depending on the operation. This follows the standard Btree
	 * page transfer modes.
	 *
	 * @param mode The transfer mode. This determines the transfer direction.
	 * @exception dbexcpException is thrown if an error occurs.
	 */
	public void transferPage(int mode) throws dbexcpException
	{
			switch (mode)
			{
					// The base fields are read first, so the decoders see the key streams just
					// loaded from the page.
					case 0 :                   // to memory
							super.transferPage(mode);   // transfer base

							decodeSortFlags( getLastKey() );    // set up the sortflags
							decodeColumnTypes( getRootKey() );  // set up the column types
							decodeFlags( getMinKey() );                    // set Flags
							break;
					// The key fields are refreshed from the arrays first, so the base write stores
					// the current schema and not a stale encoding.
					case 1 :                     // to page
							setLastKey( encodeSortFlags() );    // set the lastKey field
							setRootKey( encodeColumnTypes() );  // set the rootKey field
							setMinKey( encodeFlags() );    // set the minKey field
							super.transferPage(mode);   // transfer base
							break;

					case 2 :                 // initialize page
							initialize();
							break;

			}
	}

	public String toString()
	{
			// The flags vector is appended straight after the locale, with no label or closing
			// bracket.
			String  s = super.toString()+"( SF = ";

			for (int i = 0; i < sortFlags.length ; ++i)
				{
						if (i > 0)
								s = s + " , ";
						s = s + Integer.toString(sortFlags[i]);
				}

			s = s + "), ( Type = ";

			for (int i = 0; i < columnTypes.length ; ++i)
				{
						if (i > 0) s = s + " , ";
						s = s + Integer.toString(columnTypes[i]);
				}

			s = s + ") Locale: " + ((locale == null)? "null": locale.toString());

			for (int i = 0; i < firstKey.length ; ++i)
			{
					if (i > 0)
							s = s + " , ";
					s = s + Integer.toString(firstKey[i]);
			}

			return s;
	}



	/*
	 * Functions to encode and decode the root, last and min key fields.
	 */


	/**
	 * Encode the sort flag chararacteristics for each column in this IndexObject.
	 */
	public ByteStream encodeSortFlags() throws dbexcpException
	{
			// The count is written as a short, so more than 32767 entries would wrap the count
			// written to the stream.
			short size = (short) sortFlags.length;
			// The stream is 2 count bytes plus 4 per flag, so three flags take 14 bytes.
			ByteStream stream = new ByteStream(new byte [ 2 + 4 * sortFlags.length ]);
			BufferWriter writer = new BufferWriter( stream );

			writer.write( size ) ;   // # of keys

			for (int i = 0; i < size; ++i)
			{
		writer.write( sortFlags[i] );
			}
			return stream;
	}
	/**
	 * Encode the column data types for each column in this IndexObject. Encoding is as short # of column numbers, then the data types vector,
	 * then the locale.
	 */

	public ByteStream encodeColumnTypes() throws dbexcpException
	{
			short size;
			// The locale is stored as language plus country, for example "en" and "US" give
			// "enUS"; a null locale gives an empty stream.
			ByteStream streamLocale = (locale == null ? new ByteStream() :
																 new ByteStream (
	   locale.getLanguage() + locale.getCountry() ));

			size = (short) columnTypes.length;

		ByteStream stream;

	 // The buffer is 2 count bytes, 1 byte per column type and the locale bytes, so two types with
	 // "enUS" take 8 bytes.
	 stream = new ByteStream(new byte [2 + 1 * (columnTypes.length + streamLocale.getLength()) ]);

		BufferWriter writer = new BufferWriter( stream );

			writer.write( size ) ;   // # of keys

			for (int i = 0; i < size; ++i)
			{
		// Each type is narrowed to one byte, so only values that fit in a byte survive a write and
		// a read.
		writer.write((byte) columnTypes[i]) ;       // column types first
		}

	   writer.writeStream( streamLocale );             // then the locale
			return stream;
	}

	/**
	 * Encode the firstKey fields for each column in this IndexObject.
	 */

	public ByteStream encodeFlags() throws dbexcpException
	{
			short size;
			size = (short) firstKey.length;

	ByteStream stream;
	// The buffer is 2 count bytes plus 1 byte per flag.
	stream = new ByteStream(new byte [ 2 +
											1 * firstKey.length ]);
			BufferWriter writer = new BufferWriter( stream );

			writer.write( size ) ;   // # of keys

			for (int i = 0; i < size; ++i)
			{
		writer.write((byte) firstKey[i]);
			}
			return stream;
	}



	/**
	 * Decode the ByteStream representation of the sort flag entries and set the member array sortflags.
	 * If no items, then allocate and set sortFlags[0] = 0;
	 */

	public void decodeSortFlags( ByteStream aStream ) throws dbexcpException
	 {

			   BufferReader reader = new BufferReader( aStream );
		int size ;

	 // An empty stream, as on a new page, falls back to a single flag of 0.
	 if ( reader.remaining() > 0 )
	 {
				size = reader.readShort();

			resizeSortFlags( size );

			// A short loop counter is enough because the count itself was read as a short.
			for (short i = 0; i < size; ++i)
			{
		sortFlags[i] = reader.readInt();
			}
	 }
	   else
	   {
				size = 1;
			resizeSortFlags( size );
		sortFlags[0] = 0 ;
	  }
  }

	/**
	 * Decode the ByteStream representation of the column type entries and the locale entry and set the member array columnTypes
	 * and the locale. If no items, then allocate and set columnTypes[0] = 1;
	 */

	public void decodeColumnTypes( ByteStream aStream ) throws dbexcpException
	{

			   BufferReader reader = new BufferReader( aStream );
		int size ;

	 if ( reader.remaining() > 0 )
	 {
				size = reader.readShort();

			resizeColumnTypes( size );

			for (short i = 0; i < size; ++i)
			{
		columnTypes[i] = reader.readByte();
	 }

		// The locale comes after the column types, matching the order encodeColumnTypes writes
		// them.
		ByteStream streamLocale = reader.readStream();

		if ( streamLocale .getSize() > 0)
		{
				String loc = streamLocale.asString() ;
				// The language is the leading run of lower case letters and the country is the
				// rest, which may be empty.
				int split = 0;
				while (split < loc.length() && Character.isLowerCase(loc.charAt(split))) ++split;
				locale = new Locale(loc.substring(0, split), loc.substring(split));
		}
	 }
	   else
	   {
				// An empty stream falls back to one column type of 1 and leaves the locale
				// unchanged.
				size = 1;
			resizeColumnTypes( size );
			this.columnTypes[0] = 1 ;
	  }
  }


	/**
	 * Decode the ByteStream representation of the firstKey entries and  set the member array firstKey.
	 * If no items, then allocate and set firstKey[0] = 1; */
	public void decodeFlags( ByteStream aStream ) throws dbexcpException
	{

			   BufferReader reader = new BufferReader( aStream );
			int size ;
	byte flag;

	 if ( reader.remaining() > 0 )
	 {
				size = reader.readShort();

			resizeFlags( size );

			for (int i = 0; i < size; ++i)
			{
		flag =  reader.readByte();
		firstKey[i] = flag;
	 }
	 }
	   else
	   {
				 // An empty stream falls back to a single flag of 1, the same as the field
				 // default.
				 size = 1;
			 resizeFlags( size );
		 firstKey[0] = 1;
	  }
  }

	/**
	 * Return the number of sort flags for this indexSchema obj.
	 */
	public int getSortFlagCount()
	{
			return sortFlags.length;
	}

/**
 * Return a copy of the sort flags for this indexSchema obj.
 */
	public int[] getSortFlags()
	{
			// Callers get a copy, so changing it leaves the schema untouched. getColumnTypes and
			// getFlags instead hand out the live arrays.
			int[] copy = new int[ sortFlags.length ];
			System.arraycopy( sortFlags, 0, copy, 0, sortFlags.length );

			return copy;
	}

	/**
	 * Set a sort flag (for the index)
	 */

	public void setSortFlag( int sortflag, int index )
	{
			if (index < sortFlags.length) sortFlags[ index ] = sortflag;
	}

	/**
	 * Set a column type (as a dataType)
	 */

	public void setColumnType( int columnType, int index )
	{
			if (index < columnTypes.length) columnTypes[index] = columnType;
	}

	/**
	 * Set the flag value (for the index)
	 */

	public void setFlag( int flag, int index)
	{
			if (index < firstKey.length) firstKey[index] = flag;
	}

	/**
	 * Set the locale ojbect  (for the entire index)
	 */

	public void setLocale( Locale j )
	{
			locale = j;
	}


	/**
	 * Get the locale ojbect  (for the entire index)
	 */

	public Locale getLocale()
	{
			return locale;
	}

	public int[] getColumnTypes()
	{
			return columnTypes;
	}

	public int[] getFlags()
	{
			return firstKey;
	}


	/**
	 * Resize the internal sort flags to new size.
	 */
	public void resizeSortFlags(int size)
	{
			// A new array is zero filled and the old values are dropped; every caller then fills
			// every slot.
			if ( sortFlags.length != size)
			sortFlags = new int[size]; // just allocate a new one with default size
	}

	/**
	 * Resize the internal column types to new size.
	 */
	public void resizeColumnTypes(int size)
	{
			if ( columnTypes.length != size)
			columnTypes = new int[size]; // just allocate a new one with default size
	}


	/**
	 * Resize the internal flags to new size.
	 */
	public void resizeFlags(int size)
	{
			if ( firstKey.length != size)
			firstKey = new int[size]; // just allocate a new one with default size
	}

	/**
	 * addToSortFlags( int startingCol, int amount)
	 * Add the amount to each value in the sortFlags vector from startingCol to end.
	 */
	void addToSortFlags( int startingCol, int amount )
	{
			// The amount is added to every flag from startingCol to the last one, so a startingCol
			// past the end changes nothing.
			for (int i = startingCol; i < sortFlags.length ; ++i)
			{
					sortFlags[ i ] += amount;
			}
	}

}
