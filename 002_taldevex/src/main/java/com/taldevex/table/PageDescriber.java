/*
 * Builds a one-line diagnostic text for a cached page of type 10 (row page) or 11 (extent page).
 * toString reads the page type, casts the page to IndexEntryPage to append its page number, map
 * and free-map sizes and capacities and free space, and for type 10 also casts it to HeapPage to
 * append row totals and estimated fields per row. Any other type gives a single space. The public
 * getters pass straight through to the page object they are given.
 */
package com.taldevex.table;

import com.taldevex.cache.CachedPage;
import com.taldevex.dbexcp.dbexcpException;

public class PageDescriber
{
    private CachedPage page;
    public PageDescriber(CachedPage page)
    {
        this.page = page;
    }
    public String toString()
    {
        try {
            StringBuffer desc = new StringBuffer();
            // 10: table row page, 11: table extent page
            int type = page.getPageType();            
            if (type == 10) {
                desc.append("TableRowPage ");
            } else if (type == 11) {
                desc.append("TableExtPage ");
            } else {
                // not interested in pages other than these
                return " ";
            }
            // The cast relies on pages of type 10 or 11 being IndexEntryPage instances; only
            // dbexcpException is caught below.
            IndexEntryPage  ip = (IndexEntryPage) page;
            desc.append(page.getPageNumber());
            desc.append(" Map Size ");
            desc.append(ip.getMapSize());
            desc.append(" Cap ");
            desc.append(ip.getMapCapacity());
            desc.append(" Free Map Size ");
            desc.append(ip.getFreeMapSize());
            desc.append(" Cap ");
            desc.append(ip.getFreeMapCapacity());
            desc.append(" Free Space ");
            desc.append(ip.getFreeSpace());
            
            // output heap specific page info
            if (type == 10) {
                // Only type 10 reaches this cast, so row figures come from the HeapPage view of
                // the same page.
                HeapPage    hp = (HeapPage) ip;
                desc.append(" Total Rows ");
                desc.append(hp.getTotalRows());
                desc.append(" Last Row #");
                desc.append(hp.getLastRowNumber());
                desc.append(" Est. Fields/Row ");
                desc.append(getFieldsPerRow(hp));
            }
            return desc.toString();
        } catch (dbexcpException ex) {
            // A failure while reading any figure gives the same single space as an ignored page
            // type, so callers cannot tell the two apart.
            return " ";
        }
    }
    
    public int getMapSize(IndexEntryPage page)
    {
        return page.getMapSize();

    }
    public int getMapCapacity(IndexEntryPage page)
    {
        return page.getMapCapacity();
    }
    public int getFieldsPerRow(HeapPage page) throws dbexcpException
    {
        return page.getEstimatedFieldsPerRow();
    }
    public int getFreeMapSize(IndexEntryPage page)
    {
        return page.getFreeMapSize();
    }
    public int getFreeMapCapacity(IndexEntryPage page)
    {
        return page.getFreeMapCapacity();
    }
}
