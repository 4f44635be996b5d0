package com.taldevex.table;

import com.taldevex.dbexcp.dbexcpException;

/**
 * A row extent page.
*/
class tableRowExtentPage extends tableRowPage
{

   // constructor
   // creates new page
   public tableRowExtentPage(int pageId)	throws dbexcpException 
   {
      super(pageId);
      // Extent pages place their areas from offset 0.
      locateAreas(0);
   }


   public void redoInitialize() throws dbexcpException
   {
   	// Prepares the page for modification before it is initialized again.
   	prepareForModify();
   	initialize();
   }
}
