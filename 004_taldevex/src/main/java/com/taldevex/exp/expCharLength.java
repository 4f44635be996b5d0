/*
 * Computes CHAR_LENGTH of the first source element as a new dtNumber. For a LOB the length comes
 * from its lob access, and a null LOB stays null; any other value is cast to dtString and its
 * toString() length is used.
 */
package com.taldevex.exp;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseConstants;

public class expCharLength extends expSQLFunction implements expISQLFunction
{

    public dtInterface generateResult(collxnVector source) throws dbexcpException
    {
        int pnum;
        Object dtob = source.elementAt(0);
        if (dtob instanceof dtLob) {
            dtLob dtlob = (dtLob) dtob;
            bufferRange br = dtlob.getLobAccess().getBufferRange();
            // A null LOB yields a null number rather than zero.
            if (br.isNull() == true) {
                /* a null create a numeric container and send it back */
                dtInterface nullLength = new dtNumber();
                nullLength.setNullBufferRange();
                return nullLength;
            }
            else {
                long lobLength = dtlob.getLobAccess().getLobLength();
                pnum = (int) lobLength;
            }
        } else {
            String sStringLit = ((dtString) dtob).toString();
            pnum = sStringLit.length();
        }
        // The count is passed as decimal text, e.g. "abc" gives dtNumber "3".
        return new dtNumber(new Integer(pnum).toString());
    }

    // get the function id for this SQL function
    public int getFunctionID()
    {
        return parseConstants.PARSE_TYPE_CHARLENGTH;
    }

}
