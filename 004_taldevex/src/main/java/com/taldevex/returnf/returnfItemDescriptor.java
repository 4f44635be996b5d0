/*
 * Copies the column descriptors built by a RETURN command into that command's own list, which
 * describe later reads.
 */
package com.taldevex.returnf;

import com.taldevex.api.apiResultMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;

public class returnfItemDescriptor  {
  public returnfItemDescriptor() {
  }
  public void buildReturnfItemDescriptor(compileContext context) throws dbexcpException {
    collxnIEnumerator itemEnum = null;
    // The context's command must be a returnfCommand, otherwise this cast throws
    // ClassCastException.
    returnfCommand cmd = (returnfCommand)context.getCommand();
    itemEnum = cmd.buildItemDescriptorList();    
    while (itemEnum.hasMoreElements()){
      apiResultMetaData descriptor = (apiResultMetaData)itemEnum.nextElement();
      cmd.setReturnfItemDescriptor(descriptor);
    }	
  }
}
