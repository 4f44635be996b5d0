/*
 * Hands the compiler a fresh AtableAlterParser for parsing and a fresh AtableDefinitionChecker for
 * analysis on each call, and keeps no state itself.
 */
package com.taldevex.atable;

import com.taldevex.compile.BaseCompilerFactory;
import com.taldevex.compile.CompilerFactory;
import com.taldevex.def.Compilable;
import com.taldevex.parse.parseInterface;

public class AlterTableCompilerFactory extends BaseCompilerFactory
  implements CompilerFactory
{
  public Compilable getAnalyzer()
  {
    return new AtableDefinitionChecker();
  }

  public parseInterface getParser()
  {
    return new AtableAlterParser();
  }
}
