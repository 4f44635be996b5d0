/*
 * A data page used for large-object storage, whose usable range is handed out as the lob area and
 * whose text form shows its own id with its previous and next page links.
 */
package com.taldevex.lob;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;

public class lobPage extends dpageDataPage 
{
	public lobPage(int page_id) throws dbexcpException
	{
		super(page_id);
	}

    public bufferRange getLobArea() throws dbexcpException
    {
        return getUsableRange();
    }

    public String toString()
    {
        return new StringBuffer().append("\tPage Id:").append(getPageId()).
            append("\tPreviousPage Id:").append(getPreviousPageId()).
            append("\tNextPage Id:").append(getNextPageId()).toString();
    }
}
