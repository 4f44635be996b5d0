package com.taldevex.def;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;

/** This interface lets objects define themselves
  * within a compile context. 
  */

public interface defInterface
{
	/**
	* Define method
	* 
	*@param ctx the compile context
	*/
	void define (compileContext ctx)
	throws dbexcpException;

}
