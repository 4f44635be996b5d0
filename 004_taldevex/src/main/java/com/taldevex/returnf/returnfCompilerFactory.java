/*
 * Gives the compiler a new returnfDefiner or returnfParser on each call, so no state carries over
 * between compilations.
 */
package com.taldevex.returnf;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

public class returnfCompilerFactory extends compileDefaultFactory {
  public defInterface getDefiner() {
    return (new returnfDefiner());
  }

  public parseInterface getParser() {
    return (new returnfParser());
  }
}
