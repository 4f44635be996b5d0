package com.taldevex.spmgr;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;
import com.taldevex.file.FileIdMap;
import com.taldevex.file.PageIdUtil;

//-----------------------------------------------------------
//	
//	SpaceAllocPage.java - The space allocation page keeps 
//	track of the next unallocated page of a segment and heads
//	the free chain of its pages.
//
public class SpaceAllocPage extends DataPage
{

//-----------------------------------------------------------
//	Data members
//

private int nextUnallocated; // Next page that can be allocated

/**
 * Runs during construction, so it uses the overriding getHeaderBuffer below.
 */
private ByteStream pageBuffer = getHeaderBuffer();
private static final int HEADER_SIZE = 4;
private BufferReader pageReader;
private BufferWriter pageWriter;

//-----------------------------------------------------------
//	Constructor to initialize data members
//

SpaceAllocPage( int pageId )
	throws dbexcpException
{
	super( pageId );

	// Link the page to itself

	int thisPage = getPageId();
	// A new space page starts self-linked, which means its free chain is empty.
	initLinks( thisPage, thisPage ); 
}

//-----------------------------------------------------------
// Get the id of the next page that can be allocated - note
// that we do the work of marking the page allocated
//

int allocNextPageId() throws dbexcpException
{
	markDirty();
	
	// At a segment end, the next id continues in the next segment; past the last segment error
	// 90004 is thrown.
	if( PageIdUtil.isSegmentEnd( nextUnallocated )) 
	{
		if( PageIdUtil.isLastSegment( nextUnallocated ))
			throw new dbexcpException( 90004 );
		else
			nextUnallocated = FileIdMap.getCurrent().nextPageId( nextUnallocated );
	}

	// The increment happens before return, so the returned id is one past the stored value it
	// replaces.
	nextUnallocated++; // Increment to the next unallocated page id
	return nextUnallocated ;
}

//-----------------------------------------------------------
//	Set the next unallocated page id
//

public void setNextUnallocated( int next )
{
	nextUnallocated = next ;
}

//-----------------------------------------------------------
//	Get the number of pages that have been allocated
//

int getPageCount()
{
	// Masks off the top five bits, leaving a count from 0 to 134217727.
	return nextUnallocated & 0x7FFFFFF ;
}

//-----------------------------------------------------------
//	Methods from observer
//

public void observe( int cmd ) throws dbexcpException
{
	super.observe( cmd );

	switch( cmd )
    {
	case 0 :	// read the header
		{
			// Reader and writer are made once and then pointed at the current buffer.
			if( pageReader == null )
				pageReader = new BufferReader( pageBuffer );
			else
				pageReader.setBuffer( pageBuffer );

			nextUnallocated = pageReader.readInt();
			break;
		}

	case 1 :	// write the header
		{
			if( pageWriter == null )
				pageWriter = new BufferWriter( pageBuffer );
			else
				pageWriter.setBuffer( pageBuffer );

			pageWriter.writeInt( nextUnallocated );
			break;
		}
	
	case 2 :
		{
			// Command 2 resets the next unallocated id to this page's own page number.
			nextUnallocated = getPageNumber();
			break;
		}
	}
}

//-----------------------------------------------------------
//	Dump the page and its contents
//

public String toString()
{
	StringBuffer buf = new StringBuffer();
	buf.append( "\tPage id: " ).append( getPageId());
	buf.append( ", Next Unallocated Page Id: " ).append( nextUnallocated );

	return buf.toString();
}

//-----------------------------------------------------------
//	Get the buffer to use when reading and writing the header data
//

protected ByteStream getHeaderBuffer() throws dbexcpException
{
  ByteStream buf = super.getHeaderBuffer() ;
  // The space page's int sits after HEADER_SIZE bytes of the base header.
  buf.advance( HEADER_SIZE ) ;
  return buf ;
}


}
