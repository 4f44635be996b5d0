/*
 * A space-map page allocated when it is built; save marks it dirty first so flush writes it.
 */
package com.taldevex.table;

import com.taldevex.dbexcp.dbexcpException;

class FixedPage extends SpaceMapPage {

    public FixedPage(int pageNumber) throws dbexcpException {
        super(pageNumber);
        allocate(0);
    }

    public void save() throws dbexcpException {
        markDirty();
        flush();
    }
}
