package com.taldevex.setassign;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;
import com.taldevex.tcheck.tcheckAssignment;
import com.taldevex.tcheck.tcheckAssignmentInterface;

/*
 *
 * SET column = value, ...... Compiler Factory
 *
 *
 */

 public class setassignCompilerFactory extends compileDefaultFactory {

  // getDefiner
  // returns a specific definer type
  public defInterface getDefiner ()
   {
     // Each call returns a new object, so no definer, parser or assigner is shared between
     // compilations.
     return new setassignDefiner ();
   }

  // returns the parser for the set command
  public parseInterface getParser ()
   {
     return new setassignParser();
   }

  // returns the assigner for the set command
  public tcheckAssignmentInterface getAssigner ()
    {
      // Assignments use the generic tcheckAssignment.
      return new tcheckAssignment();
    }
 }
