/*
 * Pairs the two CREATE TABLE compile stages: CreateTableParser builds a CreateTableCommand from
 * tokens, and CreateTableValidator checks and resolves the definition it holds.
 */
package com.taldevex.ctable;

import com.taldevex.compile.BaseCompilerFactory;
import com.taldevex.def.Compilable;
import com.taldevex.parse.parseInterface;

public class CreateTableCompilerFactory extends BaseCompilerFactory {

   /**
    * Return anayzer.
    * @return Return analyzer object.
    */
   public Compilable getAnalyzer() {
      return new CreateTableValidator();
   }

   /** Return parser. */
   public parseInterface getParser() {
      return new CreateTableParser();
   }

}
