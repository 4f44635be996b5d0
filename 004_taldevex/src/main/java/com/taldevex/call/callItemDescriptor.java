package com.taldevex.call;

import com.taldevex.api.apiResultMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Builds the result metadata of a CALL command.
 */
public class callItemDescriptor {

	public callItemDescriptor() { }

	/**
	 * Create List of MetaData for call command.
	 * @param cc Compile context.
	 */
	public void buildCallItemDescriptor(compileContext cc)
        throws dbexcpException {
        callCommand call = (callCommand) cc.getCommand();
        collxnIEnumerator column = call.buildItemDescriptorList();
        while (column.hasMoreElements()) 
            call.setCallItemDescriptor((apiResultMetaData)column.nextElement());
	}

}
