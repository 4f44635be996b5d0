package com.taldevex.file;

/**
   A PageId identifies a page on disk; it encodes a file number and a page index.
*/

public class PageId
{
	private int fileNumber;
	private int pageIndex;
	private int packedId;
	private static final int MAX_FILE_NUMBER = 127;

	//////////////////////////////////////////////////////////////
	//
	// CONSTRUCTOR
	//
	//////////////////////////////////////////////////////////////

	/**
	   Looks a little strange! But we need it so we can unpack a fileNumber, for example. The client will then
	   query the fileNumber and pageIndex fields.
	 */
	public PageId( int packedId )
	{
	  // The stored id is the argument shifted right by 20 bits, and unpack then splits it as file
	  // number times 128 plus page index.
	  this.packedId = unpackFileNumber( packedId );
	  unpack();
	}

	///////////////////////////////////////////////////////////////
	//
	// MINIONS
	//
	///////////////////////////////////////////////////////////////

	PageId( int fileNumber, int pageIndex )
	{
		this.fileNumber = fileNumber;
		this.pageIndex = pageIndex;
		pack();
	}

	/*
	   Shift the packed id into the file number bits and add the given page number to it.
	 */
	public int toPageNumber( int shiftedFileNumber )
	{
	  // This shifts the whole packed id left by 20 bits and adds the argument, despite the
	  // parameter's name.
	  return shiftedFileNumber() + shiftedFileNumber;
	}

	public int getPackedId() { return packedId; }
	public final String describe()
	{
		// A zero file number or zero page index is left out, so a PageId of 0 and 0 describes as
		// an empty string.
		return "" +
			( (fileNumber == 0) ? "" : ("$" + Integer.toString(fileNumber)) ) +
			( (pageIndex == 0) ? "" : ("$$" + Integer.toString(pageIndex)) );
	}
      public final int getFileNumber() {  return fileNumber; }
      public int getPageIndex() {  return pageIndex; }
	/**
	   Is this the maximum page for its file?
	*/
	public static boolean isMaxPage( int blockNumber )
	{
		boolean result = false;
		blockNumber &= 0xFFFFF;
		// Only the low 20 bits are tested, so 0xFFFFF is the largest index a file can hold.
		if (blockNumber >= 0xFFFFF) result = true;
		return result;
	}

	/**
	   Is this a special page reserved for ensuring atomicity of the master record?
	*/
	public static boolean isSpecialPage( int packedId )
	{
		// Special pages carry the top file number, 127, in bits 20 to 26.
		return ( ( (packedId >> 20) & 0x7F ) == MAX_FILE_NUMBER );
	}

	/**
	   Get the file number encoded in a page id, just by un-packing it.
	 */
	public static int fileNumberOf( int packedId )
	{
		return unpackFileNumber( packedId );
	}

	/**
	   Make a value which we can later on combine with a PageId value (by adding or oring values).
	 */
	public static int  packFileNumber( int fileNumber )
	{
		// This shifts the argument right and then left by 20 bits, which clears the low 20 bits
		// rather than moving a small file number up.
		return unpackFileNumber( fileNumber ) << 20;
	}

	/**
	   Return the base for the group of pages which has the same first page as the indicated page.

		   @param        pageNumber                     Page number to use to orient ourselves
		*/
	public static int pageBaseOf( int pageNumber )
	{
		int bitsPerGroup = 27;

		// Shifting by 27 bits clears the file-number field and the page bits beneath it, keeping
		// only the bits above them.
		pageNumber >>= bitsPerGroup;			// trash the low order bits...
		pageNumber <<= bitsPerGroup;			// ...leaving 0's in them

		return pageNumber;
	}

	private void pack()
	{
		// The page index takes the low 7 bits, so it must be below 128 or it overlaps the file
		// number.
		packedId = fileNumber << 7;
		packedId += pageIndex;
	}

	private int shiftedFileNumber()
	{
		return packedId << 20;
	}

	private void unpack()
	{
		fileNumber = packedId >> 7;
		pageIndex = packedId & 0x7F;
	}

	private static int unpackFileNumber( int packedId )
	{
		return packedId >> 20;
	}
}
