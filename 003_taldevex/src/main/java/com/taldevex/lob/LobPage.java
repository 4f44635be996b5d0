/*
 * A DataPage that carries large-object bytes. It exposes the page's data buffer and gives a
 * readable dump of its id and chain links.
 */
package com.taldevex.lob;

import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;

// +----------------------------------------------------------------------+
//                          LobPage
// +----------------------------------------------------------------------+
public class LobPage extends DataPage {

    // +----------------------------------------------------------------------+
    //                            CONSTRUCTOR
    // +----------------------------------------------------------------------+
    public LobPage(int pageId) throws dbexcpException {

        super(pageId);
    }

    // +----------------------------------------------------------------------+
    //                            initBuffers
    // +----------------------------------------------------------------------+
    public ByteStream initBuffers() throws dbexcpException {
        // Returns the DataPage data area, which LobInputStream copies from and LobValue fills.
        return(getDataBuffer());
    }

    // +----------------------------------------------------------------------+
    //                            toString
    // +----------------------------------------------------------------------+
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Lists the page's own id, then its previous and next page ids, each label preceded by a
        // tab.
        sb.append("\tPage Id:");
        sb.append(this.getPageId());
        sb.append("\tPreviousPage Id:");
        sb.append(this.getPrevious());
        sb.append("\tNextPage Id:");
        sb.append(this.getNext());

        return sb.toString();
    }


}
