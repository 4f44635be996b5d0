package com.taldevex.cindex;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

  /**
  * IndexCompiler builds a compiler object that creates
  * index commands to be executed.
  *
  */

public class IndexCompiler
  extends DefaultCompiler
{
  /**
  * Returns the executor of the index command.
  * @return IndexDefinition
  */
  public Preparable getExecutor()
  {
    // A new executor is returned on every call, so statements share no prepare state.
    return new IndexDefinition();
  }

  /**
  * Returns the parser for the index command.
  * @return IndexDdlParser
  */
  public parseInterface getParser()
  {
    // A new parser is returned on every call.
    return new IndexDdlParser();
  }
}
