package com.taldevex.command;

import com.taldevex.api.apiBindParameter;
import com.taldevex.api.apiBindParameterInputStream;
import com.taldevex.api.apiBindParameterInteger;
import com.taldevex.api.apiBindParameterReader;
import com.taldevex.api.apiBindParameterString;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBinary;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expMarker;
import com.taldevex.optmzr.optmzrIQueryBlockContainer;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.tcheck.tcheckContainerArray;

/**
 * Base for DML and query commands, which bind markers to values and own a query expression.
 */
public abstract class commandDMLDQL
    extends commandBase
    implements tcheckContainerArray, optmzrIQueryBlockContainer
{

    /**
    * Bind a Value for Dynamic SQL execution.
    *
    */
    public void bind(apiBindParameter parms[])
        throws dbexcpException
    {
        // Get the marker vector and the number of markers
        collxnVector markerVector = getMarkerList();
        int bindSize = parms.length;
        int numMarkers = getMarkerListSize();
        // A count mismatch always throws, so the null-vector return below is reached only when
        // there are no markers and no parameters.
        if(numMarkers != bindSize) {
            bindError(numMarkers,bindSize);
        }
        if(markerVector == null) {
            return;
        }
        // Get the enumerator from the vector
        collxnIEnumerator markerEnum = markerVector.elements();
        // Iterate through the vector
        int paramIndex = -1;
        int count = 0;
        expMarker markerExpObj;
        apiBindParameter bindParmObj;
        while(markerEnum.hasMoreElements()) {
            markerExpObj = (expMarker)markerEnum.nextElement();
            markerExpObj.getBindValueInitFlag();
            // Parameters match markers by position: the first marker takes parms[0].
            paramIndex++;
            bindParmObj = parms[paramIndex];
            // A null parameter is a marker with no value, and fails the final check.
            if(bindParmObj == null) {
                continue;
            }
            dtInterface dtObj;
            switch(bindParmObj.getBindParameterType()) {
                // DataString
                case 1:
                {
                    if(bindParmObj.getData() == null) {
                        dtObj = new dtString();
                        dtObj.setNull(true);
                    } else {
                        dtObj = new dtString(((apiBindParameterString)bindParmObj).getStringData());
                    }
                    break;
                }
                // Input Stream
                case 2:
                {
                    if(bindParmObj.getData() == null) {
                        dtObj = new dtLob();
                        dtObj.setNull(true);
                    } else {
                        dtObj = new dtLob(((apiBindParameterInputStream)bindParmObj).getInputStreamData(), bindParmObj.getLength());
                    }
                    break;
                }
                // Reader
                case 5:
                {
                    if(bindParmObj.getData() == null) {
                        dtObj = new dtLob();
                        dtObj.setNull(true);
                    } else {
                        dtObj = new dtLob(((apiBindParameterReader)bindParmObj).getInputStreamData(), bindParmObj.getLength());
                    }
                    break;
                }
                // Data Integer
                case 4:
                {
                    if(bindParmObj.getData() == null) {
                        dtObj = new dtNumber();
                        dtObj.setNull(true);
                    } else {
                        dtObj = new dtNumber(((apiBindParameterInteger)bindParmObj).getIntData());
                    }
                    break;
                }
                // Data Byte
                case 3: {
                    if(bindParmObj.getData() == null) {
                        dtObj = new dtBinary();
                        dtObj.setNull(true);
                    } else {
                        dtObj = new dtBinary((byte[])bindParmObj.getData(), bindParmObj.getLength());
                    }
                    break;
                }
                default: {
                    // A type code outside 1 to 5 leaves dtObj null, and the setSQLType call below
                    // then throws a NullPointerException.
                    dtObj = null;
                    } 
            }
            // Now set the SQL type of the bound value
            dtObj.setSQLType(bindParmObj.getDataType());
            // Now set the data in the expression marker object
            markerExpObj.setData(dtObj);
            markerExpObj.setBindValueInitFlag(true);
            count++;
        }
        // Check to make sure all markers have values
        if(count != markerVector.size()) {
            bindError(bindSize,count);
        }
    }

    /**
    * Public Method to describe the item.
    * In commandDMLDQL : This defaults to returning null 
    *
    */
    public collxnIEnumerator describe(int stmtId)
        throws dbexcpException
    {
        return null;
    }

    /**
     * Public Method to fetch an item from the result set
     * This defaults to returning null 
     *
     */
    public collxnIEnumerator fetch(int beginPosition, int numberOfRows)
        throws dbexcpException
    {
        return null;
    }

    /**
     * Returns 0 by default.
     */
    public int getResultSetCount()
        throws dbexcpException
    {
        return 0;
    }

    public qexpInterface getQueryExp() {
        return m_QueryExp;
    }

    /**
    * Releases the resources held by the query expression.
    */
    public void releaseResources()
        throws dbexcpException
    {
        // Fails with a NullPointerException when no query expression was set.
        m_QueryExp.releaseResources();
    }

    public void setQueryExp(qexpInterface select) {
        m_QueryExp = select;
    }
    
    public abstract java.lang.Object[] getTypeCheckArray();

    /**
     * Throws 25004 only when the two counts differ, with both counts as message arguments.
     */
    private void bindError(int numMarkers, int bindSize)
        throws dbexcpException
    {
        if(numMarkers != bindSize) {
            Object[] args = {Integer.toString(numMarkers), Integer.toString(bindSize)};
            throw new dbexcpException(dbexcpException.dbexcpMarkerMismatch, args);
        }
    }

    /* Member Variables */
    private qexpInterface m_QueryExp;    // Select Operator
}
