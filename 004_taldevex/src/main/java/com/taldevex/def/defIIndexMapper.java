package com.taldevex.def;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Implementations take the current compile context and fill in the index maps.
 * defDefaultIndexMapper passes the work to buildCommandIndexMaps.
 */
public interface defIIndexMapper {

  /**
   * Build up the indexMap that describes how indexes are built for a given
   * table def. The source column to data row field mapping structure is used
   * to describe how the input stream from an insert or update is going to get 
   * turned into an index build object.
   * @param compilerContext the current compile context
   * @throws dbexcpException
   */
  public void buildIndexMaps(compileContext compilerContext) throws dbexcpException;
   
}
