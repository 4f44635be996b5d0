/*
 * Hands the compile framework a new dindexParser on each getParser call for DROP INDEX.
 */
package com.taldevex.dindex;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.parse.parseInterface;

/**
 * Compiler factory for DROP INDEX.
 */
public class dindexCompilerFactory
  extends compileDefaultFactory
{
  public parseInterface getParser()
  {
    return new dindexParser();
  }
}
