package com.taldevex.update;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defIIndexMapper;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;
import com.taldevex.tcheck.tcheckAssignment;
import com.taldevex.tcheck.tcheckAssignmentInterface;

/**
 * <P>
 * This class implements the compiler factory for the update command
 * <p>
 *
 */

public class updateCompilerFactory extends compileDefaultFactory
{
/**
 * Get the type checker of the engine
 * @return tcheckAssignmentInterface
 */
  public tcheckAssignmentInterface getAssigner()
  {
      // Each call builds a new assignment type checker.
      return (tcheckAssignmentInterface)(new tcheckAssignment());
  }
/**
 * Get the Index Mapper of the engine
 * @see defIIndexMapper
 * @return defIIndexMapper
 */
  public defIIndexMapper getIndexMapper()
  {
      // The index mapper limits index maintenance to indexes on updated columns.
      return new updateIndexMapper();
  }
/**
 * Get the parser for a command
 * @see parseInterface
 * @return the command parser
 */
  public parseInterface getParser()
  {
      // Each call returns a new parser and definer, so no parse state is shared between
      // statements.
      return ((parseInterface)(new updateParser()));
  }
/**
 * Get The definer for a command
 * @see defInterface
 * @return defInterface the command definer
 */
  public defInterface getDefiner()
  {
      return ((defInterface)(new updateDefiner()));
  }
}
