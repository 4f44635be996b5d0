/*
 * Builds a one-line text summary of a cached page for debugging. Only pages reporting type 10 or
 * 11 are described: both are read through SpaceMapPage for map sizes, capacities and free space,
 * and type 10 also adds row totals from TableRowPage. Any other type, or any dbexcpException
 * raised while reading, yields a single space instead of a partial line.
 */
package com.taldevex.table;

import com.taldevex.cache.CachePage;
import com.taldevex.dbexcp.dbexcpException;

public class PageDumper {

    private CachePage page;

    public PageDumper(CachePage page) {
        this.page = page;
    }

    public String toString() {
        try {
            StringBuffer sb = new StringBuffer();

            int pageType = page.getPageType();

            // Types other than 10 and 11 return a single space before anything is cast.
            if (pageType == 10)
                sb.append("TableRowPage ");
            else if (pageType == 11)
                sb.append("TableExtPage ");
            else
                return " ";

            // The cast assumes a page of type 10 or 11 is a SpaceMapPage; a ClassCastException is
            // not caught here, because only dbexcpException is.
            SpaceMapPage tsmp = (SpaceMapPage) page;

            sb.append(page.getPageId()); // appends page number
            sb.append(" Map Size ");
            sb.append(tsmp.getMapSize());
            sb.append(" Cap ");
            sb.append(tsmp.getMapCapacity());
            sb.append(" Free Map Size ");
            sb.append(tsmp.getFreeMapSize());
            sb.append(" Cap ");
            sb.append(tsmp.getFreeMapCapacity());
            sb.append(" Free Space ");
            sb.append(tsmp.getFreeSpace());

            if (pageType == 10) { // TableRowPage
                TableRowPage trp = (TableRowPage) tsmp;

                sb.append(" Total Rows ");
                sb.append(trp.getTotalRows());
                sb.append(" Last Row #");
                sb.append(trp.getLastRowNumber());
                sb.append(" Est. Fields/Row ");
                sb.append(getEstFieldsPerRow(trp));
            }

            return sb.toString();
        } catch (dbexcpException e) {
            return " ";
        }
    }

    /**
     * These helpers only forward to the page; toString calls getEstFieldsPerRow and reads the
     * other values directly.
     */
    public int getMapSize(SpaceMapPage smp) {
        return smp.getMapSize();
    }

    public int getMapCapacity(SpaceMapPage smp) {
        return smp.getMapCapacity();
    }

    public int getEstFieldsPerRow(TableRowPage trp) {
        return trp.getEstFieldsPerRow();
    }

    public int getFreeMapSize(SpaceMapPage smp) {
        return smp.getFreeMapSize();
    }

    public int getFreeMapCapacity(SpaceMapPage smp) {
        return smp.getFreeMapCapacity();
    }
}
