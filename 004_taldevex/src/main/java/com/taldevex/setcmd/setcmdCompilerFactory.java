package com.taldevex.setcmd;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.compile.compileIFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

/*
 *
 * SET command Compiler Factory
 *
 *
 */

 public class setcmdCompilerFactory extends compileDefaultFactory
  implements compileIFactory {

  // getDefiner
  // returns a specific definer type
  public defInterface getDefiner ()
  {
    // Each call builds a new definer or parser. getAssigner is not overridden, so the default from
    // compileDefaultFactory applies.
    return new setcmdDefiner ();
  }

  // returns the parser for the set command
  public parseInterface getParser ()
  {
    return new setcmdParser();
  }
}
