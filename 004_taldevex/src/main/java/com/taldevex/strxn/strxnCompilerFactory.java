/*
 * Supplies the compiler pieces for SET TRANSACTION: a new strxnParser for each getParser call and
 * a new strxnDefiner for each getDefiner call.
 */
package com.taldevex.strxn;

import com.taldevex.compile.compileDefaultFactory;
import com.taldevex.compile.compileIFactory;
import com.taldevex.def.defInterface;
import com.taldevex.parse.parseInterface;

/**
 * Factory for the compiler pieces.
 *
*/
public class strxnCompilerFactory extends compileDefaultFactory implements compileIFactory 
{
  public defInterface getDefiner()
  { 
     return new strxnDefiner(); 
  } 
  
  public parseInterface getParser()
  { 
     return new strxnParser(); 
  } 
}
