/*
 * Hands the GRANT compiler a new grantDefiner and grantParser each time one is requested.
 */
package com.taldevex.grant;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

/**
 * Grant Compiler Factory
 *
 */
public class grantCompilerFactory extends compileDefaultFactory {


  public defInterface getDefiner() {
    return new grantDefiner();
  }

  public parseInterface getParser() {
    return new grantParser();
  }
}
