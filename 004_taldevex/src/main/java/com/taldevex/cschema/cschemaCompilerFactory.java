/*
 * Hands the compile framework a new cschemaParser on each call.
 */
package com.taldevex.cschema;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.parse.parseInterface;

public class cschemaCompilerFactory extends compileDefaultFactory
{
  public parseInterface getParser()
  {
    return new cschemaParser();
  }
}
