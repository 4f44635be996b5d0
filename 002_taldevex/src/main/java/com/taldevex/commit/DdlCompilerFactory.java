/*
 * Supplies CommitParser as the parser and takes every other compile step from the
 * BaseCompilerFactory defaults.
 */
package com.taldevex.commit;

import com.taldevex.compile.BaseCompilerFactory;
import com.taldevex.compile.CompilerFactory;
import com.taldevex.parse.parseInterface;

public class DdlCompilerFactory extends BaseCompilerFactory implements CompilerFactory {
public parseInterface getParser()
{
  return new CommitParser();
}
}
